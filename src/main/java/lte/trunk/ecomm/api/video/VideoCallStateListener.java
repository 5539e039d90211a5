/*
 * Turns IVideoCallStateListener binder callbacks into calls of the two overridable methods below:
 * the stub wraps each callback in a Message, and MainHandler delivers it through handleMessage on
 * the thread whose Looper the Handler was built on. The remote side is given getStateListener(),
 * and a subclass overrides the empty methods to react.
 */
package lte.trunk.ecomm.api.video;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

public class VideoCallStateListener {

    private final IVideoCallStateListener stateListener;
    private Handler mHandler;

    private static final int EVENT_STATE_CHANGE = 0;
    private static final int EVENT_STATE_NOTIFY = 1;
    public VideoCallStateListener(){
        stateListener = new IVideoCallStateListener.Stub() {
            @Override
            public void onVideoCallInfoChanged(VideoCallInfo callInfo) throws RemoteException {
                Message msg = mHandler.obtainMessage(EVENT_STATE_CHANGE);
                msg.obj = callInfo;
                msg.sendToTarget();
            }

            @Override
            public void onNotifyProcessEvent(int nf, int errcause) throws RemoteException {
                mHandler.obtainMessage(EVENT_STATE_NOTIFY, nf, errcause).sendToTarget();
            }
        };

        // The no-argument Handler constructor binds to the current thread's Looper, so this object
        // must be built on a thread that has one.
        mHandler = new MainHandler(this);
    }
    public void onVideoCallInfoChanged(VideoCallInfo callInfo){

    }
    public void onNotifyProcessEvent(int nf, int errcause){

    }
    public final IVideoCallStateListener getStateListener() {
        return stateListener;
    }


    private static class MainHandler extends Handler {
        /**
         * Queued messages hold the listener only weakly, so once it has been collected a message
         * is dropped.
         */
        private final WeakReference<VideoCallStateListener> weakReference;

        MainHandler(VideoCallStateListener stateListener){
            weakReference = new WeakReference<>(stateListener);
        }
        @Override
        public void handleMessage(Message msg) {
            VideoCallStateListener videoCallState = weakReference.get();
            if (videoCallState == null) {
                return;
            }
            videoCallState.handleMessage(msg);
        }
    }

    private void handleMessage(Message msg){
        // Any other message type is ignored.
        switch (msg.what) {
            case EVENT_STATE_CHANGE:
                onVideoCallInfoChanged((VideoCallInfo) msg.obj);
                break;
            case EVENT_STATE_NOTIFY:
                onNotifyProcessEvent(msg.arg1, msg.arg2);
                break;
        }
    }
}
