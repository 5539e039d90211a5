/*
 * Routes callbacks from the media engines to listeners registered by remote clients of the call
 * service. At construction, init builds one service-side adaptor per engine id in
 * MediaEngineId.MediaEngineIds for media data, video size, recorder error, recorder info and link
 * state. initRegister installs these adaptors on the engines through MediaOperation. It runs at
 * once if MediaManager reports the service available, and again when the media-ready broadcast
 * arrives. Each adaptor packs its arguments and its own engine id into a Bundle and posts it to
 * mHandler, as do client register and unregister calls and binder-death notices. handleMessage
 * runs on that handler's thread, which is the only place the four record lists are changed, and
 * fans each engine event out to the records whose engine id matches.
 */
package lte.trunk.ecomm.callservice.logic.mediaoperation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.api.media.ILinkStateChangedListener;
import lte.trunk.ecomm.api.media.IRecorderStateListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.callservice.logic.binder.ClientDeathRecipient;
import lte.trunk.ecomm.callservice.logic.binder.record.DfxListenerRecorder;
import lte.trunk.ecomm.callservice.logic.binder.record.LinkStateChangedListenerRecorder;
import lte.trunk.ecomm.callservice.logic.binder.record.VideoRecordStateListenerRecorder;
import lte.trunk.ecomm.callservice.logic.binder.record.VideoSizeChangedListenerRecorder;
import lte.trunk.ecomm.common.constants.MediaEngineId;
import lte.trunk.ecomm.media.api.MediaManager;
import lte.trunk.ecomm.media.api.listener.IMediaListener;
import lte.trunk.ecomm.media.api.listener.LinkStateChangedAdaptor;
import lte.trunk.ecomm.media.api.listener.OnRecorderErrorAdaptor;
import lte.trunk.ecomm.media.api.listener.OnRecorderInfoAdaptor;
import lte.trunk.ecomm.media.api.listener.OnVideoSizeChangedAdaptor;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Uses two layers of state: SparseArrays keyed by engine id hold the fixed service-side adaptors
 * built once by init, while Lists hold one record per client registration, each with its binder,
 * listener, engine id and death recipient.
 */
public class MediaCallBackManager
{
    
    private static final String TAG = "MediaCallBackManager";
    
    /**
     * Records for key-tagged media data listeners, one per client binder and engine id pair; mType
     * is the key a record accepts in handleMediaCallBack.
     */
    private List<DfxListenerRecorder> mDfxRecorderLists = new ArrayList<DfxListenerRecorder>();

    /**
     * Filled once by init with one IMediaListener per engine id, and then only read when listeners
     * are installed on the engines.
     */
    private SparseArray<IMediaListener> mMediaListenerMaps = new SparseArray<IMediaListener>();

    /**
     * Client records for video size changes; the SparseArray below holds the matching per-engine
     * adaptors that feed them.
     */
    private List<VideoSizeChangedListenerRecorder> mVideoChangedListeners =
            new ArrayList<VideoSizeChangedListenerRecorder>();

    private SparseArray<OnVideoSizeChangedAdaptor> mVideoSizeChangedMaps =
            new SparseArray<OnVideoSizeChangedAdaptor>();

    /**
     * Client records for recorder state; both the error adaptors and the info adaptors below
     * deliver to this single list.
     */
    private List<VideoRecordStateListenerRecorder> mRecorderStateListeners =
            new ArrayList<VideoRecordStateListenerRecorder>();

    private SparseArray<OnRecorderErrorAdaptor> mRecorderErrorAdapterMaps =
            new SparseArray<OnRecorderErrorAdaptor>();

    private SparseArray<OnRecorderInfoAdaptor> mRecorderInfoAdapterMaps =
            new SparseArray<OnRecorderInfoAdaptor>();

    /**
     * Client records for link state changes, fed by the per-engine adaptors in
     * mRecorderLinkStateChangedMaps.
     */
    private List<LinkStateChangedListenerRecorder> mLinkStateChangedListeners =
            new ArrayList<LinkStateChangedListenerRecorder>();

    private SparseArray<LinkStateChangedAdaptor> mRecorderLinkStateChangedMaps =
            new SparseArray<LinkStateChangedAdaptor>();

    /**
     * Reinstalls this manager's per-engine player adaptors for one call type, looking the adaptor
     * up by the engine id that MediaOperation maps the call type to. If that id has no entry,
     * SparseArray.get returns null and null is passed on.
     */
    public void setPlayerListener(int callType)
    {
        // Call type 10 is left out here and in setRecorderListener, so nothing is installed for
        // it.
        if (callType != 10)
        {
            // The same per-engine media listener is installed in each of the three slots 0, 1 and
            // 2, as initRegister also does.
            MediaOperation.setMediaRtpListener(callType, 0,
                    mMediaListenerMaps.get(MediaOperation.convertCallTypeToEngineId(callType)));
            MediaOperation.setMediaRtpListener(callType, 1,
                    mMediaListenerMaps.get(MediaOperation.convertCallTypeToEngineId(callType)));
            MediaOperation.setMediaRtpListener(callType, 2,
                    mMediaListenerMaps.get(MediaOperation.convertCallTypeToEngineId(callType)));
            
            MediaOperation.setOnVideoSizeChangedListener(callType, mVideoSizeChangedMaps
                    .get(MediaOperation.convertCallTypeToEngineId(callType)));
        }
    }

    /**
     * Reinstalls the recorder error and info adaptors of the engine that the call type maps to,
     * skipping call type 10 like setPlayerListener.
     */
    public void setRecorderListener(int callType)
    {
        if (callType != 10)
        {
            MediaOperation.setOnRecorderErrorAdaptor(callType,
                    mRecorderErrorAdapterMaps.get(MediaOperation.convertCallTypeToEngineId(callType)));
            MediaOperation.setOnRecorderInfoAdaptor(callType,
                    mRecorderInfoAdapterMaps.get(MediaOperation.convertCallTypeToEngineId(callType)));
        }
    }

    /**
     * Unlike the two methods above, this has no call type 10 check, so the link state adaptor is
     * set for every call type passed in.
     */
    public void setMediaEngineListener(int callType)
    {
        MediaOperation.setLinkStateChangedListener(callType,
                mRecorderLinkStateChangedMaps.get(MediaOperation.convertCallTypeToEngineId(callType)));
    }
    
    /**
     * new Handler() binds to the Looper of the thread that builds this manager, and all event
     * handling below runs there. Field initializers run before the constructor body, so this
     * handler, mBinderCallBack and mMediaReadyReceiver are already set when the constructor runs.
     */
    private Handler mHandler = new MainHandler(this);
    
    /**
     * Builds the adaptors first, then makes sure initRegister runs once the media service can take
     * them, either now or on the broadcast. The receiver stays registered, so every later ready
     * broadcast installs the adaptors again.
     */
    public MediaCallBackManager(Context context)
    {
        // Must come before initRegister, which reads the maps that init fills; without it, null
        // listeners would be installed.
        init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.tapp.action.MEDIA_SERVICE_READY");
        // The permission argument means the broadcast is only delivered from senders that hold
        // that permission. The null scheduler means onReceive runs on the main thread.
        context.registerReceiver(mMediaReadyReceiver, intentFilter, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST", null);
        // When the service is already up, engines for every known engine id are released before
        // the fresh adaptors are installed. The broadcast path below only installs and does not
        // release.
        if (MediaManager.getInstance().isServiceAvailable())
        {
            MyLog.i(TAG, "MediaCallBackManager isServiceAvailable()=true");
            releaseMediaSource();
            initRegister();
        }
        else
        {
            MyLog.i(TAG, "media Service not ready.");
        }
    }
    
    /**
     * Maps each known engine id back to its call type, because MediaOperation.releaseEngine takes
     * a call type.
     */
    private void releaseMediaSource()
    {
        for (int engineId : MediaEngineId.MediaEngineIds)
        {
            MediaOperation.releaseEngine(MediaOperation.convertEngineIdToCallType(engineId));
        }
    }
    
    /**
     * Shared by every ClientDeathRecipient made in the register handlers. It gets the dead
     * client's binder and hands it to the handler thread instead of touching the lists from the
     * notifying thread.
     */
    private ClientDeathRecipient.BinderRecipientCallBack mBinderCallBack = new ClientDeathRecipient.BinderRecipientCallBack()
    {
        
        @Override
        public void binderDied(IBinder who)
        {
            mHandler.obtainMessage(MediaRegistEvent.EVENT_BINDER_DIED, who).sendToTarget();
        }
    };
    
    /**
     * The loop variable engineId is captured by each anonymous adaptor, so every adaptor knows
     * which engine it serves. For example, the adaptor stored under id E later posts bundles with
     * "engineId" set to E, and the handler uses that value to choose records.
     */
    private void init()
    {
        for (int engineId : MediaEngineId.MediaEngineIds)
        {
            mMediaListenerMaps.put(engineId, new IMediaListener()
            {
                
                @Override
                public void onMediaCallbackByKey(int key, byte[] buffer, int arg1, int arg2, int arg3,
                        int arg4) throws RemoteException
                {
                    // Engine callbacks can arrive on other threads, so the arguments are copied
                    // into a Bundle and handled later on the handler thread, where
                    // mDfxRecorderLists is read.
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", key);
                    bundle.putByteArray("buffer", buffer);
                    bundle.putInt("arg1", arg1);
                    bundle.putInt("arg2", arg2);
                    bundle.putInt("arg3", arg3);
                    bundle.putInt("arg4", arg4);
                    bundle.putInt("engineId", engineId);
                    
                    MyLog.i(TAG,
                            "onMediaCallbackByKey() engineid = " + engineId + ", key ="
                                    + key);
                    
                    mHandler.obtainMessage(MediaRegistEvent.EVENT_MEDIA_CALL_BACK, bundle).sendToTarget();
                }
            });
            mVideoSizeChangedMaps.put(engineId, new OnVideoSizeChangedAdaptor()
            {
                
                @Override
                public void onSizeChanged(int width, int height)
                {
                    // The Bundle keys used in these adaptors must match the keys read back in the
                    // handle*CallBack methods below; a renamed key would read as 0.
                    Bundle bundle = new Bundle();
                    bundle.putInt("engineId", engineId);
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    mHandler.obtainMessage(MediaRegistEvent.EVENT_VIDEO_CHANGED_CALL_BACK, bundle)
                            .sendToTarget();
                }
            });
            // Error and info adaptors store the callback type under "what". Both feed
            // mRecorderStateListeners, told apart only by the message code.
            mRecorderErrorAdapterMaps.put(engineId, new OnRecorderErrorAdaptor()
            {
                
                @Override
                public void onError(int type, int taskId)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("engineId", engineId);
                    bundle.putInt("what", type);
                    bundle.putInt("taskId", taskId);
                    mHandler.obtainMessage(MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_ERROR_CALL_BACK,
                            bundle).sendToTarget();
                }
            });
            mRecorderInfoAdapterMaps.put(engineId, new OnRecorderInfoAdaptor()
            {
                
                @Override
                public void onInfo(int type, int taskId)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("engineId", engineId);
                    bundle.putInt("what", type);
                    bundle.putInt("taskId", taskId);
                    mHandler.obtainMessage(MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_INFO_CALL_BACK,
                            bundle).sendToTarget();
                }
            });
            mRecorderLinkStateChangedMaps.put(engineId, new LinkStateChangedAdaptor()
            {
                
                @Override
                public void onLinkStateChanged(int linkStateEvent, int extra)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("engineId", engineId);
                    bundle.putInt("linkStateEvent", linkStateEvent);
                    bundle.putInt("extra", extra);
                    MyLog.i(TAG,
                            "onLinkStateChanged() " + "linkStateEvent=" + linkStateEvent
                                    + " extra=" + extra + " engineId=" + engineId);
                    mHandler.obtainMessage(MediaRegistEvent.EVENT_LINK_CHANGED_CALL_BACK, bundle)
                            .sendToTarget();
                }
            });
        }
    }
    
    /**
     * Installs every per-engine adaptor on the engine of the matching call type. Calling it again,
     * as the ready broadcast does, just sets the same adaptor objects once more.
     */
    private void initRegister()
    {
        MyLog.i(TAG, "initRegister()");
        for (int engineId : MediaEngineId.MediaEngineIds)
        {
            MediaOperation.setMediaRtpListener(MediaOperation.convertEngineIdToCallType(engineId),
                    0, mMediaListenerMaps.get(engineId));
            MediaOperation.setMediaRtpListener(MediaOperation.convertEngineIdToCallType(engineId),
                    1, mMediaListenerMaps.get(engineId));
            MediaOperation.setMediaRtpListener(MediaOperation.convertEngineIdToCallType(engineId),
                    2, mMediaListenerMaps.get(engineId));
            
            MediaOperation.setOnVideoSizeChangedListener(
                    MediaOperation.convertEngineIdToCallType(engineId), mVideoSizeChangedMaps.get(engineId));
            
            MediaOperation.setOnRecorderErrorAdaptor(
                    MediaOperation.convertEngineIdToCallType(engineId),
                    mRecorderErrorAdapterMaps.get(engineId));
            MediaOperation.setOnRecorderInfoAdaptor(
                    MediaOperation.convertEngineIdToCallType(engineId), mRecorderInfoAdapterMaps.get(engineId));
            
            // 连接状态相关
            MediaOperation.setLinkStateChangedListener(
                    MediaOperation.convertEngineIdToCallType(engineId),
                    mRecorderLinkStateChangedMaps.get(engineId));
        }
    }
    
    /**
     * Listens only for the media-ready action and repeats the adaptor installation whenever the
     * media service announces it is ready.
     */
    private BroadcastReceiver mMediaReadyReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("lte.trunk.tapp.action.MEDIA_SERVICE_READY".equals(action))
            {
                // Posted to the handler so initRegister runs on the same thread as all other event
                // handling, in order after any messages already queued.
                mHandler.post(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        MyLog.i(TAG, "mMediaReadyReceiver receive ACTION_MEDIA_SERVICE_READY");
                        initRegister();
                    }
                });
            }
        }
    };
    
    /**
     * Static, and holds the manager only through a WeakReference, so queued messages don't keep
     * the manager reachable.
     */
    private static class MainHandler extends Handler
    {
        private final WeakReference<MediaCallBackManager> weakReference;
        
        MainHandler(MediaCallBackManager outter)
        {
            this.weakReference = new WeakReference<MediaCallBackManager>(outter);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            MediaCallBackManager outerClass = this.weakReference.get();
            // Once the manager has been collected, pending messages are dropped.
            if (outerClass == null)
            {
                return;
            }
            outerClass.handleMessage(msg);
            super.handleMessage(msg);
        }
    }
    
    /**
     * Message codes for mHandler: 0 and 1 are media data listener register and unregister, -1 is
     * client death, 2 is media data delivery, 3 to 5 are video size, 6 to 9 are recorder state and
     * 10 to 12 are link state.
     */
    private class MediaRegistEvent
    {
        // 注册DTF回调事件
        public static final int EVENT_REGIST_DTF = 0;
        
        // 反注册DTF回调事件
        public static final int EVENT_UNREGIST_DTF = 1;
        
        // Binder 死亡监听
        public static final int EVENT_BINDER_DIED = -1;
        
        // DTF数据回调
        public static final int EVENT_MEDIA_CALL_BACK = 2;
        
        public static final int EVENT_REGIST_VIDEO_CHANGED = 3;
        
        public static final int EVENT_UNREGIST_VIDEO_CHANGED = 4;
        
        public static final int EVENT_VIDEO_CHANGED_CALL_BACK = 5;
        
        public static final int EVENT_VIDEO_RECORD_STATE_REGIST = 6;
        
        public static final int EVENT_VIDEO_RECORD_STATE_UNREGIST = 7;
        
        public static final int EVENT_VIDEO_RECORD_STATE_ERROR_CALL_BACK = 8;
        
        public static final int EVENT_VIDEO_RECORD_STATE_INFO_CALL_BACK = 9;
        
        public static final int EVENT_LINK_CHANGED_REGIST = 10;
        
        public static final int EVENT_LINK_CHANGED_UNREGIST = 11;
        
        public static final int EVENT_LINK_CHANGED_CALL_BACK = 12;
    }
    
    // 从client注册监听
    public void registerMediaDtfListener(lte.trunk.ecomm.api.media.IMediaListener listener, int callType, int type)
    {
        // Only queues the request: arg1 carries the call type, arg2 the key type and obj the
        // listener. The list changes later on the handler thread, so the record may not exist yet
        // when this returns.
        mHandler.obtainMessage(MediaRegistEvent.EVENT_REGIST_DTF, callType, type, listener).sendToTarget();
    }
    
    // 从client反注册监听
    public void unRegisterMediaDtfListener(lte.trunk.ecomm.api.media.IMediaListener listener, int callType, int type)
    {
        // Queued like registration. The handler removes only records whose binder, key type and
        // engine all match.
        mHandler.obtainMessage(MediaRegistEvent.EVENT_UNREGIST_DTF, callType, type, listener).sendToTarget();
    }
    
    public void registerVideoSizeChangedListener(int callType, IVideoSizeChangedListener listener)
    {
        // arg2 is unused for these listeners and set to 0. The unregister and the other listener
        // kinds below follow the same layout.
        mHandler.obtainMessage(MediaRegistEvent.EVENT_REGIST_VIDEO_CHANGED, callType, 0, listener)
                .sendToTarget();
    }
    
    public void unRegisterVideoSizeChangedListener(int callType, IVideoSizeChangedListener listener)
    {
        mHandler.obtainMessage(MediaRegistEvent.EVENT_UNREGIST_VIDEO_CHANGED, callType, 0, listener)
                .sendToTarget();
    }
    
    public void registerRecorderInfoListener(int callType, IRecorderStateListener listener)
    {
        mHandler.obtainMessage(MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_REGIST, callType, 0, listener)
                .sendToTarget();
    }
    
    public void unRegisterRecorderInfoListener(int callType, IRecorderStateListener listener)
    {
        mHandler.obtainMessage(MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_UNREGIST, callType, 0, listener)
                .sendToTarget();
    }
    
    public void registerLinkStateChangedListener(int callType, ILinkStateChangedListener listener)
    {
        mHandler.obtainMessage(MediaRegistEvent.EVENT_LINK_CHANGED_REGIST, callType, 0, listener)
                .sendToTarget();
    }
    
    public void unRegisterLinkStateChangedListener(int callType, ILinkStateChangedListener listener)
    {
        mHandler.obtainMessage(MediaRegistEvent.EVENT_LINK_CHANGED_UNREGIST, callType, 0, listener)
                .sendToTarget();
    }
    
    /**
     * Runs on the handler thread for each queued message and dispatches on msg.what to one handler
     * method. Keeping all list access here keeps the lists free of concurrent changes.
     */
    private void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MediaRegistEvent.EVENT_REGIST_DTF:
            {
                handleRegisteDtfListener(msg);
                break;
            }
            case MediaRegistEvent.EVENT_UNREGIST_DTF:
            {
                handleUnregisteDtfListener(msg);
                break;
            }
            case MediaRegistEvent.EVENT_BINDER_DIED:
            {
                handleBinderDied(msg);
                break;
            }
            
            case MediaRegistEvent.EVENT_MEDIA_CALL_BACK:
            {
                handleMediaCallBack(msg);
                break;
            }
            
            case MediaRegistEvent.EVENT_REGIST_VIDEO_CHANGED:
            {
                handleRegisteVideoChangedListener(msg);
                break;
            }
            case MediaRegistEvent.EVENT_UNREGIST_VIDEO_CHANGED:
            {
                handleunRegisteVideoChangedListener(msg);
                break;
            }
            case MediaRegistEvent.EVENT_VIDEO_CHANGED_CALL_BACK:
            {
                handleVideoChangedCallBack(msg);
                break;
            }
            case MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_REGIST:
            {
                handleVideoRecorderStateListenerRegister(msg);
                break;
            }
            case MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_UNREGIST:
            {
                handleVideoRecorderStateListenerUnregister(msg);
                break;
            }
            case MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_ERROR_CALL_BACK:
            {
                handleVideoRecorderStateErrorCallback(msg);
                break;
            }
            case MediaRegistEvent.EVENT_VIDEO_RECORD_STATE_INFO_CALL_BACK:
            {
                handleVideoRecorderStateInfoCallback(msg);
                break;
            }
            case MediaRegistEvent.EVENT_LINK_CHANGED_REGIST:
            {
                handleLinkStateChangedListenerRegister(msg);
                break;
            }
            case MediaRegistEvent.EVENT_LINK_CHANGED_UNREGIST:
            {
                handleLinkStateChangedListenerUnregister(msg);
                break;
            }
            case MediaRegistEvent.EVENT_LINK_CHANGED_CALL_BACK:
            {
                handleLinkStateChangedCallBack(msg);
                break;
            }
            // Unknown codes are ignored.
            default:
                break;
        }
    }
    
    /**
     * Adds or refreshes the client's record for one engine. A null listener is ignored.
     */
    private void handleRegisteDtfListener(Message msg)
    {
        int callType = msg.arg1;
        int type = msg.arg2;
        lte.trunk.ecomm.api.media.IMediaListener listener = (lte.trunk.ecomm.api.media.IMediaListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        // Lookup is by binder and engine only; the key type is not part of it.
        DfxListenerRecorder recorder = fetchDfxListenerRecorder(listener, callType);
        if (recorder != null)
        {
            // A repeat registration from the same binder for the same engine swaps in the new
            // listener but keeps the record's original mType. For example, registering with type 1
            // and then type 2 leaves mType at 1, and unregister must then pass 1.
            recorder.mListener = listener;
        }
        else
        {
            recorder = new DfxListenerRecorder();
            // The death recipient carries mBinderCallBack, so this client's death posts
            // EVENT_BINDER_DIED with its binder.
            recorder.mCdr = new ClientDeathRecipient(listener.asBinder(), mBinderCallBack);
            recorder.mBinder = listener.asBinder();
            recorder.mType = type;
            recorder.mListener = listener;
            recorder.mMediaEngineId = MediaOperation.convertCallTypeToEngineId(callType);
            // If linkToDeath throws, the exception is only printed and the record is still added
            // below.
            try
            {
                recorder.mBinder.linkToDeath(recorder.mCdr, 0);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                
            }
            
            mDfxRecorderLists.add(recorder);
        }
    }
    
    /**
     * Returns the first record whose binder is the same object as the listener's binder and whose
     * engine id matches the call type's engine, or null.
     */
    private DfxListenerRecorder fetchDfxListenerRecorder(lte.trunk.ecomm.api.media.IMediaListener listener,
            int callType)
    {
        for (DfxListenerRecorder recorder : mDfxRecorderLists)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                return recorder;
            }
        }
        return null;
    }
    
    /**
     * Removes the matching records and detaches their death recipients, so a later death of the
     * same client posts nothing for them.
     */
    private void handleUnregisteDtfListener(Message msg)
    {
        int callType = msg.arg1;
        int type = msg.arg2;
        lte.trunk.ecomm.api.media.IMediaListener listener = (lte.trunk.ecomm.api.media.IMediaListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        // Matches are gathered first and removed after the loop, because removing from an
        // ArrayList inside a for-each would throw ConcurrentModificationException.
        List<DfxListenerRecorder> temps = new ArrayList<DfxListenerRecorder>();
        for (DfxListenerRecorder recorder : mDfxRecorderLists)
        {
            // Unlike the register lookup, this match also needs the key type.
            if (recorder.mBinder == listener.asBinder() && recorder.mType == type
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mDfxRecorderLists.removeAll(temps);
            temps.clear();
        }
    }
    
    /**
     * Same pattern as the media data registration, but without a key type: one record per binder
     * and engine, and a repeat call only replaces the listener.
     */
    private void handleRegisteVideoChangedListener(Message msg)
    {
        int callType = msg.arg1;
        IVideoSizeChangedListener listener = (IVideoSizeChangedListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        VideoSizeChangedListenerRecorder recorder =
                fetchVideoSizeChangedListenerRecorder(listener, callType);
        if (recorder != null)
        {
            recorder.mListener = listener;
        }
        else
        {
            recorder = new VideoSizeChangedListenerRecorder();
            recorder.mBinder = listener.asBinder();
            recorder.mListener = listener;
            recorder.mMediaEngineId = MediaOperation.convertCallTypeToEngineId(callType);
            recorder.mCdr = new ClientDeathRecipient(listener.asBinder(), mBinderCallBack);
            try
            {
                recorder.mBinder.linkToDeath(recorder.mCdr, 0);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                
            }
            
            mVideoChangedListeners.add(recorder);
        }
        
    }
    
    /**
     * Matches by binder reference and engine id, so the same client can hold one record for each
     * engine.
     */
    private VideoSizeChangedListenerRecorder fetchVideoSizeChangedListenerRecorder(
            IVideoSizeChangedListener listener, int callType)
    {
        for (VideoSizeChangedListenerRecorder recorder : mVideoChangedListeners)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                return recorder;
            }
        }
        return null;
    }
    
    /**
     * Removes every record of this binder for the call type's engine and detaches its death
     * recipient, using the same gather-then-remove pattern as the media data unregister.
     */
    private void handleunRegisteVideoChangedListener(Message msg)
    {
        int callType = msg.arg1;
        IVideoSizeChangedListener listener = (IVideoSizeChangedListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        List<VideoSizeChangedListenerRecorder> temps = new ArrayList<VideoSizeChangedListenerRecorder>();
        for (VideoSizeChangedListenerRecorder recorder : mVideoChangedListeners)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mVideoChangedListeners.removeAll(temps);
            temps.clear();
        }
        
    }
    
    /**
     * One client binder may hold records in all four lists, so all four are purged. A null binder
     * in the message does nothing.
     */
    private void handleBinderDied(Message msg)
    {
        IBinder binder = (IBinder)msg.obj;
        if (binder == null)
        {
            return;
        }
        handleBinderDiedRemoveDtf(binder);
        
        handleBinderDiedRemoveVideoChangedListener(binder);
        
        handleBinderDiedRemoveVideoRecorderStateListener(binder);
        
        handleBinderDiedRemoveLinkStateChangedListener(binder);
    }
    
    /**
     * Drops every media data record of the dead binder, whatever its engine or type, and unlinks
     * its death recipient.
     */
    private void handleBinderDiedRemoveDtf(IBinder binder)
    {
        List<DfxListenerRecorder> temps = new ArrayList<DfxListenerRecorder>();
        for (DfxListenerRecorder recorder : mDfxRecorderLists)
        {
            if (recorder.mBinder == binder)
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mDfxRecorderLists.removeAll(temps);
            temps.clear();
        }
    }
    
    /**
     * Same purge for video size records.
     */
    private void handleBinderDiedRemoveVideoChangedListener(IBinder binder)
    {
        List<VideoSizeChangedListenerRecorder> temps = new ArrayList<VideoSizeChangedListenerRecorder>();
        for (VideoSizeChangedListenerRecorder recorder : mVideoChangedListeners)
        {
            if (recorder.mBinder == binder)
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mVideoChangedListeners.removeAll(temps);
            temps.clear();
        }
    }
    
    /**
     * Same purge for recorder state records.
     */
    private void handleBinderDiedRemoveVideoRecorderStateListener(IBinder binder)
    {
        List<VideoRecordStateListenerRecorder> temps = new ArrayList<VideoRecordStateListenerRecorder>();
        for (VideoRecordStateListenerRecorder recorder : mRecorderStateListeners)
        {
            if (recorder.mBinder == binder)
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mRecorderStateListeners.removeAll(temps);
            temps.clear();
        }
    }
    
    /**
     * Same purge for link state records.
     */
    private void handleBinderDiedRemoveLinkStateChangedListener(IBinder binder)
    {
        List<LinkStateChangedListenerRecorder> temps = new ArrayList<LinkStateChangedListenerRecorder>();
        for (LinkStateChangedListenerRecorder recorder : mLinkStateChangedListeners)
        {
            if (recorder.mBinder == binder)
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mLinkStateChangedListeners.removeAll(temps);
            temps.clear();
        }
    }
    
    /**
     * Delivers one engine's key-tagged data to each client record of that engine whose mType
     * equals the key. For example, key 2 from engine E reaches only records with engine E and type
     * 2.
     */
    private void handleMediaCallBack(Message msg)
    {
        Bundle bundle = (Bundle)msg.obj;
        if (bundle == null)
        {
            return;
        }
        
        int key = bundle.getInt("key");
        byte[] buffer = bundle.getByteArray("buffer");
        int arg1 = bundle.getInt("arg1");
        int arg2 = bundle.getInt("arg2");
        int arg3 = bundle.getInt("arg3");
        int arg4 = bundle.getInt("arg4");
        int engineId = bundle.getInt("engineId");
        
        for (DfxListenerRecorder recorder : mDfxRecorderLists)
        {
            if (recorder.mMediaEngineId == engineId && recorder.mType == key)
            {
                // A RemoteException from one client is printed and the loop goes on to the rest;
                // the failing record stays until unregister or its binder's death removes it.
                try
                {
                    recorder.mListener.onMediaCallback(buffer, arg1, arg2, arg3, arg4);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    
                }
            }
        }
        
    }
    
    /**
     * Sends the new width and height to every video size record of the engine that posted them; a
     * missing bundle is logged as an error.
     */
    private void handleVideoChangedCallBack(Message msg)
    {
        Bundle bundle = (Bundle)msg.obj;
        if (bundle == null)
        {
            MyLog.e(TAG, "handleVideoChangedCallBack bundle is null");
            return;
        }
        
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");
        int engineId = bundle.getInt("engineId");
        MyLog.i(TAG, "handleVideoChangedCallBack  size = " + mVideoChangedListeners.size());
        for (VideoSizeChangedListenerRecorder recorder : mVideoChangedListeners)
        {
            if (recorder.mMediaEngineId == engineId)
            {
                try
                {
                    MyLog.i(TAG,
                            "engineID = " + engineId + " width = " + width + " height = " + height);
                    recorder.mListener.onSizeChanged(width, height);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    
                }
            }
        }
        
    }
    
    /**
     * Registers a recorder state listener per binder and engine. A repeat call only replaces the
     * listener, and one record receives both error and info callbacks.
     */
    private void handleVideoRecorderStateListenerRegister(Message msg)
    {
        int callType = msg.arg1;
        IRecorderStateListener listener = (IRecorderStateListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        VideoRecordStateListenerRecorder recorder =
                fetchVideoRecorderStateListenerRecorder(listener, callType);
        if (recorder != null)
        {
            recorder.mListener = listener;
        }
        else
        {
            recorder = new VideoRecordStateListenerRecorder();
            recorder.mBinder = listener.asBinder();
            recorder.mListener = listener;
            recorder.mMediaEngineId = MediaOperation.convertCallTypeToEngineId(callType);
            recorder.mCdr = new ClientDeathRecipient(listener.asBinder(), mBinderCallBack);
            try
            {
                recorder.mBinder.linkToDeath(recorder.mCdr, 0);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                
            }
            
            mRecorderStateListeners.add(recorder);
        }
    }
    
    /**
     * Returns the first recorder state record with the same binder object and the engine of the
     * given call type, or null.
     */
    private VideoRecordStateListenerRecorder fetchVideoRecorderStateListenerRecorder(
            IRecorderStateListener listener, int callType)
    {
        for (VideoRecordStateListenerRecorder recorder : mRecorderStateListeners)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                return recorder;
            }
        }
        return null;
    }
    
    /**
     * Removes this binder's recorder state records for the call type's engine and detaches their
     * death recipients after the loop.
     */
    private void handleVideoRecorderStateListenerUnregister(Message msg)
    {
        int callType = msg.arg1;
        IRecorderStateListener listener = (IRecorderStateListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        List<VideoRecordStateListenerRecorder> temps = new ArrayList<VideoRecordStateListenerRecorder>();
        for (VideoRecordStateListenerRecorder recorder : mRecorderStateListeners)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mRecorderStateListeners.removeAll(temps);
            temps.clear();
        }
    }
    
    /**
     * Unlike media data, there is no type filter here: every recorder state record of the engine
     * gets onError with the code and task id.
     */
    private void handleVideoRecorderStateErrorCallback(Message msg)
    {
        MyLog.i(TAG, "handleVideoRecorderStateErrorCallback");
        Bundle bundle = (Bundle)msg.obj;
        if (bundle == null)
        {
            return;
        }
        
        int what = bundle.getInt("what");
        int taskId = bundle.getInt("taskId");
        int engineId = bundle.getInt("engineId");
        for (VideoRecordStateListenerRecorder recorder : mRecorderStateListeners)
        {
            if (recorder.mMediaEngineId == engineId)
            {
                try
                {
                    recorder.mListener.onError(what, taskId);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    
                }
            }
        }
        
    }
    
    /**
     * Mirrors the error path but calls onInfo on every recorder state record of the engine.
     */
    private void handleVideoRecorderStateInfoCallback(Message msg)
    {
        MyLog.i(TAG, "handleVideoRecorderStateInfoCallback");
        Bundle bundle = (Bundle)msg.obj;
        if (bundle == null)
        {
            return;
        }
        
        int what = bundle.getInt("what");
        int taskId = bundle.getInt("taskId");
        int engineId = bundle.getInt("engineId");
        for (VideoRecordStateListenerRecorder recorder : mRecorderStateListeners)
        {
            if (recorder.mMediaEngineId == engineId)
            {
                try
                {
                    recorder.mListener.onInfo(what, taskId);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    
                }
            }
        }
        
    }
    
    /**
     * Registers a link state listener per binder and engine; a repeat call from the same binder
     * for the same engine only replaces the listener.
     */
    private void handleLinkStateChangedListenerRegister(Message msg)
    {
        int callType = msg.arg1;
        ILinkStateChangedListener listener = (ILinkStateChangedListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        LinkStateChangedListenerRecorder recorder =
                fetchLinkStateChangedListenerRecorder(listener, callType);
        if (recorder != null)
        {
            recorder.mListener = listener;
        }
        else
        {
            recorder = new LinkStateChangedListenerRecorder();
            recorder.mBinder = listener.asBinder();
            recorder.mListener = listener;
            recorder.mMediaEngineId = MediaOperation.convertCallTypeToEngineId(callType);
            recorder.mCdr = new ClientDeathRecipient(listener.asBinder(), mBinderCallBack);
            try
            {
                recorder.mBinder.linkToDeath(recorder.mCdr, 0);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                
            }
            
            mLinkStateChangedListeners.add(recorder);
        }
        
    }
    
    /**
     * Returns the first link state record matching binder reference and engine, or null.
     */
    private LinkStateChangedListenerRecorder fetchLinkStateChangedListenerRecorder(
            ILinkStateChangedListener listener, int callType)
    {
        for (LinkStateChangedListenerRecorder recorder : mLinkStateChangedListeners)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                return recorder;
            }
        }
        return null;
    }
    
    /**
     * Removes this binder's link state records for the call type's engine and detaches their death
     * recipients after the loop.
     */
    private void handleLinkStateChangedListenerUnregister(Message msg)
    {
        int callType = msg.arg1;
        ILinkStateChangedListener listener = (ILinkStateChangedListener)msg.obj;
        if (listener == null)
        {
            return;
        }
        
        List<LinkStateChangedListenerRecorder> temps = new ArrayList<LinkStateChangedListenerRecorder>();
        for (LinkStateChangedListenerRecorder recorder : mLinkStateChangedListeners)
        {
            if (recorder.mBinder == listener.asBinder()
                    && recorder.mMediaEngineId == MediaOperation.convertCallTypeToEngineId(callType))
            {
                temps.add(recorder);
                recorder.mBinder.unlinkToDeath(recorder.mCdr, 0);
            }
        }
        if (!temps.isEmpty())
        {
            mLinkStateChangedListeners.removeAll(temps);
            temps.clear();
        }
        
    }
    
    /**
     * Logs the event first through handleOnLinkStateChanged, then forwards it to every link state
     * record of the engine.
     */
    private void handleLinkStateChangedCallBack(Message msg)
    {
        MyLog.i(TAG, "handleLinkStateChangedCallBack()");
        Bundle bundle = (Bundle)msg.obj;
        if (bundle == null)
        {
            return;
        }
        
        int engineId = bundle.getInt("engineId");
        int linkStateEvent = bundle.getInt("linkStateEvent");
        int extra = bundle.getInt("extra");
        handleOnLinkStateChanged(engineId, linkStateEvent, extra);
        for (LinkStateChangedListenerRecorder recorder : mLinkStateChangedListeners)
        {
            if (recorder.mMediaEngineId == engineId)
            {
                try
                {
                    recorder.mListener.onLinkStateChanged(linkStateEvent, extra);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    
                }
            }
        }
    }
    
    // 0: link timeout, 210: link paused, 211: link resumed
    private void handleOnLinkStateChanged(int engineId, int linkStateEvent, int extra)
    {
        // Only writes log lines and changes no state. Event values other than the three listed
        // above get just this first line.
        MyLog.i(TAG, "onLinkStateChanged called by Media:" + linkStateEvent);
        if (linkStateEvent == 0)
        {
            MyLog.i(TAG, "MediaConstants.LINK_STATE_TIMEOUT,"
                    + "resetMediaToDefault engineId = " + engineId);
        }
        else if (210 == linkStateEvent)
        {
            MyLog.i(TAG, "MediaConstants.LINK_STATE_PAUSE");
        }
        else if (211 == linkStateEvent)
        {
            MyLog.i(TAG, "MediaConstants.LINK_STATE_RESUME");
        }
    }
    
}
