/*
 * Bridges media-engine PCM audio to channel-recording listeners, one per call type. Clients
 * register an ISessionDataListener per call type. onPrivateCallInfoChanged then watches the
 * foreground call's state and, for a call type that has a listener, installs or removes a
 * forwarding listener on that type's media engine. A second map remembers the call id each
 * forwarder was installed for, so one call does not install it twice. Both maps live in a lazily
 * created singleton shared by every caller.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import android.os.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.api.privatecall.CallSessionInfo;
import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.api.SessionDataListenerAdapter;

/**
 * 通道录音模块适配器。
 */
public class ChannelRecordAdapter
{

    private final String TAG = "ChannelRecordAdapter";

    private static ChannelRecordAdapter mInstance = null;

    /**
     * Client listeners keyed by call type. They are looked up on every PCM callback, so replacing
     * an entry redirects audio without reinstalling the media listener.
     */
    private ConcurrentHashMap<Integer, ISessionDataListener> mRecordListenerMap = null;

    /**
     * Per call type, the single call id whose forwarder is installed; a newer call id for the same
     * type overwrites it.
     */
    private ConcurrentHashMap<Integer, Integer> mCallIdMap = null;

    private ChannelRecordAdapter()
    {
        mRecordListenerMap = new ConcurrentHashMap<Integer, ISessionDataListener>();
        mCallIdMap = new ConcurrentHashMap<Integer, Integer>();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ChannelRecordAdapter getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new ChannelRecordAdapter();
        }
        return mInstance;
    }

    /**
     * Only empties the maps. Forwarders already set on media engines stay attached, and their
     * callbacks then find no listener and drop the data.
     */
    public void clear()
    {
        ConcurrentHashMap<Integer, ISessionDataListener> listenerMap = getListenerMap();
        if (null != listenerMap)
        {
            listenerMap.clear();
        }
        ConcurrentHashMap<Integer, Integer> callIdMap = getCachedCallIdMap();
        if (null != callIdMap)
        {
            callIdMap.clear();
        }
    }

    private ConcurrentHashMap<Integer, ISessionDataListener> getListenerMap()
    {
        return mRecordListenerMap;
    }

    /**
     * 设置通道录音的回调更新
     * 
     * @param callType
     * @param listener
     */
    public void setListener(int callType, ISessionDataListener listener)
    {
        ConcurrentHashMap<Integer, ISessionDataListener> listenerMap = getListenerMap();
        if (null == listenerMap)
        {
            MyLog.e(TAG, "listenerMap is null");
            return;
        }

        // A null listener is skipped rather than stored, since ConcurrentHashMap rejects null
        // values; clearListener is the way to remove an entry.
        if (null != listener)
        {
            listenerMap.put(callType, listener);
        }
    }

    /**
     * 清除回调
     * 
     * @param callType
     */
    public void clearListener(int callType)
    {
        ConcurrentHashMap<Integer, ISessionDataListener> listenerMap = getListenerMap();
        if (null == listenerMap)
        {
            MyLog.e(TAG, "listenerMap is null");
            return;
        }

        // Removing the client listener does not detach the media forwarder; later PCM callbacks
        // for this type are logged and dropped.
        listenerMap.remove(callType);
    }

    /**
     * 直接获取当前的callType对应的回调，不做空判断，只判断了listenerMap是否为空。
     * 
     * @param callType
     * @return
     */
    private ISessionDataListener getListener(int callType)
    {
        if (null == getListenerMap())
        {
            MyLog.e(TAG, "listenerMap is null");
            return null;
        }
        // Yields null when no listener is registered for the call type.
        return getListenerMap().get(callType);
    }

    /**
     * 获取MediaEngine
     * 
     * @param callType
     * @return
     */
    private IProxyMediaEngine getMediaEngine(int callType)
    {
        return MediaOperation.getMediaEngine(callType);
    }

    /**
     * 这里获取sessionId, 统一用时间戳。
     * 
     * @return
     */
    private long getSessionId()
    {
        // Millisecond wall-clock time, so two installations in the same millisecond get the same
        // id.
        long sessionId = System.currentTimeMillis();
        return sessionId;
    }

    /**
     * 获取请求设置过监听的callId
     */
    private ConcurrentHashMap<Integer, Integer> getCachedCallIdMap()
    {
        return mCallIdMap;
    }

    /**
     * 缓存请求过设置监听的callId
     * 
     * @param callType
     */
    private void setCacheListenerId(int callType, int callId)
    {
        ConcurrentHashMap<Integer, Integer> callIdMap = getCachedCallIdMap();
        if (null != callIdMap)
        {
            callIdMap.put(callType, callId);
        }
    }

    /**
     * 删除缓存的callId
     * 
     * @param callType
     * @param callId
     */
    private void removeCachedListenerId(int callType, int callId)
    {
        ConcurrentHashMap<Integer, Integer> callIdMap = getCachedCallIdMap();
        if (null == callIdMap)
        {
            return;
        }
        // An entry is removed only when the cached id equals callId. With 5 cached, an end report
        // for call 4 leaves the entry in place.
        Integer mapCallId = callIdMap.get(callType);
        if (null == mapCallId)
        {
            return;
        }
        if (mapCallId.intValue() != callId)
        {
            return;
        }
        // 移除监听的callId
        callIdMap.remove(callType);
    }

    /**
     * 判断请求过录音的callId。
     * 
     * @return
     */
    private boolean isCachedListenerId(int callType, int callId)
    {
        ConcurrentHashMap<Integer, Integer> callIdMap = getCachedCallIdMap();
        if (null == callIdMap)
        {
            return false;
        }
        // Only an exact match counts. With 5 cached, call 4 is treated as not yet handled.
        Integer mapCallId = callIdMap.get(callType);
        if (null == mapCallId)
        {
            return false;
        }
        if (mapCallId.intValue() != callId)
        {
            return false;
        }
        return true;
    }

    /**
     * 设置MediaEngine的监听接口，进行数据回调通知。
     * 
     * @param callType
     */
    private void setMediaListener(final int callType)
    {
        final IProxyMediaEngine proxyMediaEngine = getMediaEngine(callType);
        if (null == proxyMediaEngine)
        {
            MyLog.e("ChannelRecordAdapter", "proxyMediaEngine is null");
            return;
        }
        MyLog.i("ChannelRecordAdapter", "setMediaListener callType = " + callType);
        SessionDataListenerAdapter callbackSessionDataListener = new SessionDataListenerAdapter()
        {
            @Override
            public void onPcmData(byte[] rawDataArray, long sessionId, boolean isUp, int sampleRate,
                    long timeStamp) throws RemoteException
            {
                // The client listener is fetched on each frame rather than captured, so the
                // current map entry receives the data.
                ISessionDataListener listener = getListener(callType);
                if (null == listener)
                {
                    MyLog.e("ChannelRecordAdapter", "ISessionDataListener is null");
                    return;
                }
                listener.onPcmData(rawDataArray, sessionId, isUp, sampleRate, timeStamp);
            }
        };
        // Each installation gets a fresh timestamp id. The forwarded PCM data carries the
        // sessionId the engine passes back, not this value.
        final long sessionId = getSessionId();
        proxyMediaEngine.setSessionDataListener(callbackSessionDataListener, sessionId);
    }

    /**
     * 清除MediaEngine的监听回调。
     * 
     * @param callType
     */
    private void clearMediaListener(int callType)
    {
        IProxyMediaEngine proxyMediaEngine = getMediaEngine(callType);
        if (null == proxyMediaEngine)
        {
            MyLog.e(TAG, "proxyMediaEngine is null");
            return;
        }
        // Detaching means setting a null listener with session id -1.
        proxyMediaEngine.setSessionDataListener(null, -1L);
    }

    /**
     * 状态回调更新处理
     * 
     * @param callInfo
     * @param callId
     * @param direction
     */
    public void onPrivateCallInfoChanged(PrivateCallInfo callInfo, int callId, int direction)
    {
        if (null == callInfo)
        {
            MyLog.e(TAG, "callInfo is null");
            return;
        }
        CallSessionInfo callSession = callInfo.getForegroundCall();
        if (null == callSession)
        {
            MyLog.e(TAG, "foregroundCall is null");
            return;
        }
        // 呼叫状态
        int state = callSession.getState();
        int callType = callSession.getCallType();

        // For a call type with no registered client listener, nothing is installed or removed.
        ISessionDataListener listener = getListener(callType);
        if (null == listener)
        {
            MyLog.e(TAG, "No registered event listener ,callType = " + callType);
            return;
        }

        // Only states 7, 1 and 3 are acted on. For example, state 1 for call 5 attaches the
        // forwarder and caches 5, and a repeated 1 or 3 for call 5 then does nothing. State 3
        // attaches only when direction is 0 and the id is not cached. State 7 for call 5 detaches
        // the forwarder and removes the cached 5.
        switch (state)
        {
            // 清除录音监听
            case 7:
                clearMediaListener(callType);
                removeCachedListenerId(callType, callId);
                break;
            case 1:
                // 保证一通电话只设置一次监听处理。
                if (!isCachedListenerId(callType, callId))
                {
                    setMediaListener(callType);
                    setCacheListenerId(callType, callId);
                }
                break;
            case 3:
                if (!isCachedListenerId(callType, callId) && direction == 0)
                {
                    setMediaListener(callType);
                    setCacheListenerId(callType, callId);
                }
                break;
            default:
                // 除上面处理的外，其它忽略。
                break;
        }
    }
}
