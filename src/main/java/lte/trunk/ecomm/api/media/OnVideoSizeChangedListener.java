/*
 * Moves video size callbacks from the IVideoSizeChangedListener Binder stub onto the Handler's
 * thread, then calls the overridable onSizeChanged. Width and height travel as the message's arg1
 * and arg2. The stub is handed out through getListner.
 */
package lte.trunk.ecomm.api.media;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

public class OnVideoSizeChangedListener {
    private static final int EVENT_VIDEO_SIZE_CHANGED_CALL_BACK = 1;

    private final IVideoSizeChangedListener mListener = new IVideoSizeChangedListener.Stub() {
        @Override
        public void onSizeChanged(int width, int height)
                throws RemoteException {
            mHandler.obtainMessage(EVENT_VIDEO_SIZE_CHANGED_CALL_BACK, width, height).sendToTarget();
        }
    };
    /**
     * Binds to the Looper of the thread that constructs this object, where onSizeChanged then
     * runs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_VIDEO_SIZE_CHANGED_CALL_BACK:
                    handleVideoSizeChangedCallBack(msg);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public void onSizeChanged(int width, int height) {
    }

    public final IVideoSizeChangedListener getListner() {
        return mListener;
    }

    private void handleVideoSizeChangedCallBack(Message msg) {
        int width = msg.arg1;
        int height = msg.arg2;
        onSizeChanged(width, height);
    }
}
