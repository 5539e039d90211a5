/*
 * Mutable record of one media socket: the engine that owns it, its audio/RTP/multicast flags, its
 * port and the receive thread bound to it. Setters return this, so MediaPortManager can build an
 * entry in one chained expression.
 */
package lte.trunk.tapp.media.MediaDataTransfer;

import lte.trunk.tapp.media.utils.MediaLog;

public class MediaPortAttributes {
    private int mEngineId = -1;
    private boolean isAudio = false; // 是否为音频
    private boolean isRtp = false;  // 是否是RTP口
    private boolean isMulticast = false; // 是否是组播
    private int port = -1;
    private MediaDataThread mThread = null;
    public MediaPortAttributes(int id) {
        mEngineId = id;
    }
    
    public int getEngineId() {
        return mEngineId;
    }
    
    public boolean isAudio() {
        return this.isAudio;
    }
    
    public MediaDataThread getThread(){
    	if(mThread == null){
    		MediaLog.i("MediaPortAttributes", " getThread, mThread is null");
    		return null;
    	}
		return mThread;
    }
    
    /**
     * Passing null stops and releases the current thread before clearing the field; a non-null
     * argument just replaces the reference and leaves the previous thread untouched.
     */
    public void setThread(MediaDataThread thread){
    	if(thread == null && this.mThread != null){
    		this.mThread.release();
    	}
    	this.mThread = thread;
    }
    
    public MediaPortAttributes setAudio(boolean isAudio) {
        this.isAudio = isAudio;
        return this;
    }
    
    public boolean isRtp() {
        return isRtp;
    }
    
    public MediaPortAttributes setRtp(boolean isRtp) {
        this.isRtp = isRtp;
        return this;
    }
    
    public boolean isMulticast() {
        return isMulticast;
    }
    
    public MediaPortAttributes setMulticast(boolean isMulticast) {
        this.isMulticast = isMulticast;
        return this;
    }
    
    public int getPort() {
        return port;
    }
    
    public MediaPortAttributes setPort(int port) {
        this.port = port;
        return this;
    }
}
