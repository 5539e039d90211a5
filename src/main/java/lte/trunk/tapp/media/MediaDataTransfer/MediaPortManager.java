/*
 * Process-wide singleton registry mapping socket index strings to MediaPortAttributes.
 * registerMediaPorts adds up to four entries per MediaPorts, one for each audio/video and RTP/RTCP
 * pair, all tagged with one engine id. Receive threads are attached per index through
 * setMediaDataThread, and unregisterMediaPorts releases each thread before dropping its entry.
 * Lookups by index return the attributes, the engine id or the thread, and the check-then-act map
 * steps are serialized on one static lock.
 */
package lte.trunk.tapp.media.MediaDataTransfer;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.MediaPorts;
import lte.trunk.tapp.media.utils.MediaLog;

public class MediaPortManager {
    private static final String TAG = "MediaPortManager";
    private static final Object mManagerLock = new Object();
    /**
     * Being volatile lets the double-checked creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile MediaPortManager mInstance = null;
    private static final Object mMediaPortMapsLock = new Object();
    private ConcurrentHashMap<String,MediaPortAttributes> mMediaPortMaps = new ConcurrentHashMap<String,MediaPortAttributes>();
    
    public static MediaPortManager getInstance() {
        if (mInstance == null) {
            synchronized (mManagerLock) {
                if (mInstance == null) {
                    mInstance = new MediaPortManager();
                    MediaLog.i(TAG, "getInstance, create a new MediaManager");
                }
            }
        }
        
        return mInstance;
    }

    public void registerMediaPorts(MediaPorts ports, int engineId) {
        if (null == ports) {
            MediaLog.i(TAG, "registerMediaPorts, ERR, ports is null");
            return;
        }
        
        MediaLog.i(TAG, "registerMediaPorts, engineId:" + engineId + ", ports:" + ports);
        
        // An index that is already present keeps its first registration, including its engine id,
        // so registering again with another engine changes nothing.
        putMediaPortAttribute(ports, engineId, true, true); // audio, rtp
        putMediaPortAttribute(ports, engineId, false, true); // video, rtp
        putMediaPortAttribute(ports, engineId, true, false); // audio, rtcp
        putMediaPortAttribute(ports, engineId, false, false); // video, rtcp
    }
    
    public void unregisterMediaPorts(MediaPorts ports) {
        if (null == ports) {
            MediaLog.i(TAG, "unregisterMediaPorts, ERR, ports is null");
            return;
        }
        
        MediaLog.i(TAG, "unregisterMediaPorts, ports:" + ports);
        // audio, rtp
        removeMediaPortAttribute(ports, true, true);
        // video, rtp
        removeMediaPortAttribute(ports, false, true);
        // audio, rtcp
        removeMediaPortAttribute(ports, true, false);
        // video, rtcp
        removeMediaPortAttribute(ports, false, false);
    }
    
    /**
     * Returns null for a null index, an empty map or an unknown key; callers treat null as "not
     * registered".
     */
    public MediaPortAttributes getMediaPortAttribute(String index){
    	if(index == null){
			MediaLog.i(TAG, "getEngineByPort, ERR, index = null ");
			return null;
    	}
    	
    	synchronized (mMediaPortMapsLock) {
    		if(mMediaPortMaps.size() == 0){
    			MediaLog.i(TAG, "getEngineByPort, ERR, mEnginePortMap.size is 0.");
    			return null;
    		}
    		MediaPortAttributes attr = mMediaPortMaps.get(index);
			if(attr == null){
				MediaLog.i(TAG, " getMediaPortAttribute is null , index = " + index);
				return null;
			}
			return attr;
    	}
    }
    
    public int getMediaEngineId(String index){
    	MediaPortAttributes attr = this.getMediaPortAttribute(index);
    	// -1 signals that the index is not registered.
    	if(attr == null) 
    		return -1;
    	return attr.getEngineId();
    }
    
    /**
     * Passing null stops and releases the thread already stored for the index; an unknown index is
     * logged and ignored.
     */
    public void setMediaDataThread(String index, MediaDataThread thread){
    	if(index == null) return;
    	MediaPortAttributes tmpAttr = getMediaPortAttribute(index);
    	if(tmpAttr != null)
    		tmpAttr.setThread(thread);
    	else
    		MediaLog.i(TAG, "setMediaDataThread: tmpAttribute is null");
    }
    
    public MediaDataThread getMediaDataThread(String index){
    	MediaPortAttributes tmpAttr = getMediaPortAttribute(index);
    	if(tmpAttr != null)
    		return tmpAttr.getThread();
    	else
    		MediaLog.i(TAG, " getMediaDataThread, tmpAttribute is null");
		return null;
    }
    
    public void putMediaPortAttribute(MediaPorts ports, int engineId, boolean isAudio, boolean isRTP){
    	if (null == ports) {
            MediaLog.i(TAG, "addMediaPortToMap, ERR, ports is null");
            return;
        }
    	// Nothing is stored when getSocketInfo returns null for this audio/RTP pair.
    	String socketIndex = ports.getSocketInfo(isAudio, isRTP);
    	if(socketIndex != null){
    		// The entry is built outside the lock; the existence check and the put both run under
    		// it, so two concurrent registrations of one index cannot both insert.
    		MediaPortAttributes mPAttr = new MediaPortAttributes(engineId)
			.setAudio(isAudio)
			.setRtp(isRTP)
			.setMulticast(ports.isMulticast())
			.setPort(ports.getSocketPort(isAudio, isRTP));
    		synchronized(mMediaPortMapsLock){
    			MediaPortAttributes tmpAttribute = mMediaPortMaps.get(socketIndex);
    			if(tmpAttribute != null){
    				MediaLog.i(TAG, "tmpSocketIndex attributes already existed.");
    				return;
    			}
	    		mMediaPortMaps.put(socketIndex, mPAttr);
    		}
    	}
    }
    
    private void removeMediaPortAttribute(MediaPorts ports, boolean isAudio, boolean isRTP) {
    	if (null == ports) {
            MediaLog.i(TAG, "unregisterMediaPorts, ERR, ports is null");
            return;
        }
    	
    	String socketIndex = ports.getSocketInfo(isAudio, isRTP);
    	if(socketIndex != null){
    		// 停止线程、释放资源，但是相应的Socket还在占用
    		setMediaDataThread(socketIndex, null);
    		synchronized(mMediaPortMapsLock){
    			if (mMediaPortMaps.size() == 0) {
    	            MediaLog.i(TAG, "unregisterMediaPorts, ERR, mEnginePortMap.size is 0");
    	            return;
    	        }
    			
    			mMediaPortMaps.remove(socketIndex);
    		}
    	}
    }
}
