/*
 * Receives transport callbacks from the service through a binder stub and replays them on the
 * thread that created the object. The stub parses each incoming string into a NasMessage and posts
 * it, or a result code, to a Handler. The Handler then calls the overridable onNewMsgArraied and
 * onNotifyProcessResult.
 */
package lte.trunk.ecomm.common.transport;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.ecomm.common.transport.nasparser.NasParser;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 传输状态监听，将收到的消息通过Handler回调
 * 
 */
public class TransportStateListener
{
	private static final String TAG = "TransportStateListener";
	private static final int EVENT_NEW_MSG_ARRIAVED = 0;
	private static final int EVENT_RESULT_ERROR = 1;

	/**
	 * Empty by default so subclasses override only what they need; it runs on the Handler's
	 * thread, not the binder thread.
	 */
	public void onNewMsgArraied(NasMessage nm)
	{
	}
	
    public void onNotifyProcessResult(int result)
    {
    	
    }

	/**
	 * This stub is what TransportManager registers with the service; its methods run on a binder
	 * thread and only hand the work to mHandler.
	 */
	private final ITransportStateListener stateListener = new ITransportStateListener.Stub()
	{
		@Override
		public void onNewMsgArraied(String data) throws RemoteException
		{
			// Null or empty data is logged and dropped, and the subclass gets no callback.
			if (TextUtils.isEmpty(data))
			{
				MyLog.e(TAG, "input pdu string from ap is empty");
				return;
			}

			NasMessage mm = NasParser.parseStringToMsg(data);
			mHandler.obtainMessage(EVENT_NEW_MSG_ARRIAVED, mm).sendToTarget();
		}

		@Override
		public void onNotifyProcessResult(int result) throws RemoteException
		{
            mHandler.obtainMessage(EVENT_RESULT_ERROR, result).sendToTarget();
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this listener
	 * must be created on a thread that has a Looper.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case EVENT_NEW_MSG_ARRIAVED:
				onNewMsgArraied((NasMessage) msg.obj);
				break;
			case EVENT_RESULT_ERROR:
			    onNotifyProcessResult((Integer) msg.obj);
			    break;
			default:
			}
		}
	};

	public final ITransportStateListener getStateListener()
    {
    	return stateListener;
    }
}
