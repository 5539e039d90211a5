/*
 * Turns the IMediaListener Binder callback into an overridable method that runs on the Handler's
 * thread. The stub packs the buffer and four integers into a Bundle and posts it as a message.
 * handleMediaCallBack then unpacks the Bundle and calls onMediaCallback. The path is active only
 * once getMediaListener has been handed to the remote side.
 */
package lte.trunk.ecomm.api.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

public class MediaListener {
    public static final int EVENT_MEDIA_CALL_BACK = 2;

    private final IMediaListener mMediaListener = new IMediaListener.Stub() {
        @Override
        public void onMediaCallback(byte[] buffer, int arg1, int arg2, int arg3, int arg4)
                throws RemoteException {
            Bundle bundle = new Bundle();
            bundle.putByteArray("buffer", buffer);
            bundle.putInt("arg1", arg1);
            bundle.putInt("arg2", arg2);
            bundle.putInt("arg3", arg3);
            bundle.putInt("arg4", arg4);

            mHandler.obtainMessage(EVENT_MEDIA_CALL_BACK, bundle)
                    .sendToTarget();
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs a Looper and is where onMediaCallback runs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_MEDIA_CALL_BACK:
                    handleMediaCallBack(msg);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Empty by default; subclasses override it to receive the values in the order the stub got
     * them.
     */
    public void onMediaCallback(byte[] buffer, int param2, int param3, int param4, int param5) {
    }

    public final IMediaListener getMediaListener() {
        return mMediaListener;
    }

    private void handleMediaCallBack(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        if (bundle == null) {
            return;
        }

        byte[] buffer = bundle.getByteArray("buffer");
        int arg1 = bundle.getInt("arg1");
        int arg2 = bundle.getInt("arg2");
        int arg3 = bundle.getInt("arg3");
        int arg4 = bundle.getInt("arg4");
        onMediaCallback(buffer, arg1, arg2, arg3, arg4);
    }
}
