/*
 * Base class for push clients. getCallbackStub returns a binder stub that can be handed to the
 * push service. Each incoming call on that stub is posted as a message to a Handler on the main
 * looper. The Handler then calls the matching abstract method, so subclass implementations run on
 * the main thread and not on the binder thread that received the call.
 */
package lte.trunk.tapp.sdk.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class PushCallback {

    /**
     * Message codes used only inside this class. They have the same values as the public constants
     * in PushManager.
     */
    private static final int MSG_ON_TOKEN_OBTAIN = 7730;

    private static final int MSG_ON_TOKEN_RELEASE = 7731;

    private static final int MSG_PROCESS_MESSAGE = 7732;

    /**
     * Bound to the main looper, so the abstract callbacks always run on the main thread, whichever
     * thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_ON_TOKEN_OBTAIN:
                    onTokenObtained((Token)msg.obj);
                    break;

                case MSG_ON_TOKEN_RELEASE:
                    onTokenReleased((ReturnInfo) msg.obj);
                    break;

                case MSG_PROCESS_MESSAGE:
                    processMessage((PushMsg)msg.obj);
                    break;

                default:
                    break;
            }
            // Called after dispatch. The base Handler implementation does nothing.
            super.handleMessage(msg);
        }
    };

    /**
     * Each PushCallback has its own stub. Field initializers run in order, so mHandler already
     * exists when the stub is created.
     */
    private IPushCallback mCallback = new PushCallbackStub();

    public IPushCallback getCallbackStub() {
        return mCallback;
    }

    private class PushCallbackStub extends IPushCallback.Stub {

        @Override
        public void processMessage(PushMsg msg) {

            Log.i("Push", "receive callback of processMessage");

            if (mHandler == null) {
                throw new RuntimeException("exception in PushCallback.processMessage,handler is null");
            }

            if (mCallback == null) {
                throw new RuntimeException("exception in PushCallback.processMessage,callback is null");
            }

            // sendMessage only queues the message, so the binder call returns before
            // processMessage runs. The argument travels as msg.obj and may be null.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_MESSAGE, msg));
        }

        @Override
        public void onTokenReleased(ReturnInfo rtInfo) {

            Log.i("Push", "receive callback of onTokenReleased");

            if (mHandler == null) {
                throw new RuntimeException("exception in PushCallback.onTokenReleased,handler is null");
            }

            if (mCallback == null) {
                throw new RuntimeException("exception in PushCallback.onTokenReleased,callback is null");
            }

            // The release info is passed as-is, and a null from the sender reaches onTokenReleased
            // as null.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_TOKEN_RELEASE, rtInfo));
        }

        @Override
        public void onTokenObtained(Token token) {

            Log.i("Push", "receive callback of onTokenObtained");

            if (mHandler == null) {
                throw new RuntimeException("exception in PushCallback.onTokenObtained,handler is null");
            }

            if (mCallback == null) {
                throw new RuntimeException("exception in PushCallback.onTokenObtained,callback is null");
            }

            // The token is posted the same way and reaches onTokenObtained on the main thread.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_TOKEN_OBTAIN, token));
        }
        
    }

    public abstract void processMessage(PushMsg msg);

    public abstract void onTokenReleased(ReturnInfo rtInfo);

    public abstract void onTokenObtained(Token token);
}
