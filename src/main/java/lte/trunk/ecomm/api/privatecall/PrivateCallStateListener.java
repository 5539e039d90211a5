/*
 * Turns remote private-call callbacks into calls on two overridable methods. The binder stub from
 * getStateListener packs each callback into a Message, and MainHandler delivers it on the thread
 * whose Looper was current when the listener was built. Subclasses override the two empty methods
 * to react.
 */
package lte.trunk.ecomm.api.privatecall;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

public class PrivateCallStateListener {

	/**
	 * Message codes: a state change carries the PrivateCallInfo in obj, and a notification carries
	 * event and reson in arg1 and arg2.
	 */
	private static final int EVENT_STATE_CHANGE = 0;
	private static final int EVENT_STATE_NOTIFY = 1;

	/**
	 * The no-argument Handler constructor binds to the constructing thread's Looper, so the
	 * listener must be created on a thread that has one.
	 */
	private Handler mHandler = new MainHandler(this);

	public void onPrivateCallInfoChanged(PrivateCallInfo info) {

	}

	public void onNotifyProcessEvent(int event, int reson) {

	}

	private final IPrivateCallStateListener stateListener = new IPrivateCallStateListener.Stub() {

		@Override
		public void onPrivateCallInfoChanged(PrivateCallInfo privateCallInfo) throws RemoteException {
			Message m = mHandler.obtainMessage(EVENT_STATE_CHANGE);
			m.obj = privateCallInfo;
			m.sendToTarget();
		}

		@Override
		public void onNotifyProcessEvent(int event, int reson) throws RemoteException {
			// event goes into arg1 and reson into arg2; handleMessage unpacks them in that order.
			mHandler.obtainMessage(EVENT_STATE_NOTIFY, event, reson).sendToTarget();
		}

	};

	public final IPrivateCallStateListener getStateListener() {
		return this.stateListener;
	}

	/**
	 * Any other message code is ignored.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
			case EVENT_STATE_CHANGE:
				onPrivateCallInfoChanged((PrivateCallInfo) msg.obj);
				break;
			case EVENT_STATE_NOTIFY:
				onNotifyProcessEvent(msg.arg1, msg.arg2);
				break;
		}
	}

	/**
	 * Static, and holding the listener weakly, so queued messages do not keep a discarded listener
	 * alive.
	 */
	private static class MainHandler extends Handler {

		private final WeakReference<PrivateCallStateListener> weakReference;

		MainHandler(PrivateCallStateListener stateListener) {
			weakReference = new WeakReference<PrivateCallStateListener>(stateListener);
		}

		@Override
		public void handleMessage(Message msg) {
			PrivateCallStateListener stateListener = weakReference.get();
			// The listener has been garbage-collected, so the message is dropped.
			if (stateListener == null) {
				return;
			}

			stateListener.handleMessage(msg);
		}
	}

}
