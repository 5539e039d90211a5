/*
 * Relays link state changes from the ILinkStateChangedListener Binder stub to onLinkStateChanged
 * on the Handler's thread. The event travels as the message's arg1 and the extra as its arg2.
 */
package lte.trunk.ecomm.api.media;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

public class OnLinkStateChangedListener {
    private static final int EVENT_LINK_STATE_CHANGED = 0;

    private final ILinkStateChangedListener mListener = new ILinkStateChangedListener.Stub() {
        @Override
        public void onLinkStateChanged(int linkStateEvent, int extra) throws RemoteException {
            mHandler.obtainMessage(EVENT_LINK_STATE_CHANGED, linkStateEvent, extra).sendToTarget();
        }
    };

    /**
     * Bound to the Looper of the constructing thread, which is where onLinkStateChanged is called.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_LINK_STATE_CHANGED:
                    onLinkStateChanged(msg.arg1, msg.arg2);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public void onLinkStateChanged(int linkStateEvent, int extra) {
    }

    public final ILinkStateChangedListener getListener() {
        return mListener;
    }
}
