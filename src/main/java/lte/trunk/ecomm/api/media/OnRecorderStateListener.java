/*
 * Forwards recorder error and info callbacks from the IRecorderStateListener Binder stub to the
 * overridable onError and onInfo on the Handler's thread. Each stub method posts a message whose
 * what field picks the target method. The message's arg1 and arg2 carry the code and the task id.
 */
package lte.trunk.ecomm.api.media;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

public class OnRecorderStateListener {
    private static final int EVENT_RECORDER_ERROR = 0;
    private static final int EVENT_RECORDER_INFO = 1;

    private final IRecorderStateListener mListener = new IRecorderStateListener.Stub() {
        @Override
        public void onError(int what, int taskId) throws RemoteException {
            mHandler.obtainMessage(EVENT_RECORDER_ERROR, what, taskId).sendToTarget();
        }

        @Override
        public void onInfo(int what, int taskId) throws RemoteException {
            mHandler.obtainMessage(EVENT_RECORDER_INFO, what, taskId).sendToTarget();
        }
    };
    /**
     * Created with the constructing thread's Looper, so both callbacks run on that thread in the
     * order the stub posted them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_RECORDER_ERROR:
                    onError(msg.arg1, msg.arg2);
                    break;
                case EVENT_RECORDER_INFO:
                    onInfo(msg.arg1, msg.arg2);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public void onError(int errorCode, int taskId) {
    }

    public void onInfo(int what, int taskId) {
    }

    public final IRecorderStateListener getListener() {
        return mListener;
    }

}
