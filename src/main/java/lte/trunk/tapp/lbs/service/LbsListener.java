/*
 * Receives XMPP packets and turns those carrying location traffic into calls on the facade or on
 * the "Gis.Subscribe" reporter. onReceive hands XmppMessage packets to processMessage, which
 * queues them on a dedicated background thread; ProcessXMsgHandler then sorts them by their
 * "MsgType" property: error-typed messages go to processErrorMessage, and ack and location
 * messages go to the facade or the reporter. EappMoc packets are only inspected for GISCFG items,
 * which are logged. onStateChange records the link state in the static xmppState and posts to a
 * main-looper handler, which re-subscribes on state 1 and switches the subscribe reporter off on
 * state 0.
 */
package lte.trunk.tapp.lbs.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisGroupSubscribeReporter;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.utils.XmppMessageUtils;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.BatchElbsMsg;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppListener;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.XmppError;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

public class LbsListener extends XmppListener
{
	private static final String TAG = "LbsListener";
	private static final String GIS_ISDN = "ISDN";
	private static final String GIS_CFG = "GISCFG";
	private static final String GIS_DISTANCE = "GISRptDis";
	private static final String GIS_SWITCH = "GISRptSwt";
	private static final String GIS_EVENT = "GISEvt";
	private static final String GIS_PERIOD = "GISRptPrd";
	private LbsFacade mLbsFacade = null;
	private HandlerThread mProcessXMsgHThread;
	private Handler mProcessXMsgHandler;
	/**
	 * Static, so one value is shared by every instance and read through getXmppState without a
	 * reference; it stays -1 until the first state 0 or 1 arrives.
	 */
	private static int xmppState = -1;

	private static final int WHAT_GIS_INIT = 1;
	private static final int WHAT_GIS_FINIT = 2;

	public LbsListener(LbsFacade lbsFacade)
	{
		mLbsFacade = lbsFacade;
		mProcessXMsgHThread = new HandlerThread("processXmppMessage");
		mProcessXMsgHThread.start();
		// getLooper waits until the started thread has prepared its looper, which is why start()
		// must come first; all queued messages then run on that one thread in arrival order.
		mProcessXMsgHandler = new ProcessXMsgHandler(mProcessXMsgHThread.getLooper());
	}

	/**
	 * receive message
	 */
	@Override
	public void onReceive(XmppPacket smackPacket)
	{
		MyLog.w(TAG,"Receive smackPacket:" + Utils.toSafeText(smackPacket.getPacketID()));
		if (smackPacket instanceof XmppMessage)
		{
			XmppMessage smsMsg = (XmppMessage) smackPacket;
			processMessage(smsMsg);
		}
		else if (smackPacket instanceof EappMoc)
		{
			EappMoc myEappMoc = (EappMoc) smackPacket;
			List<EappMoc.Moc> myMocs = myEappMoc.getMocs();
			for(EappMoc.Moc moc : myMocs)
			{
				if (GIS_CFG.equals(moc.getName()))
				{

					for(Bundle item : moc.getItems())
					{

						// Each report value is parsed to int only for this log line; nothing else
						// is done with the configuration here.
						MyLog.i(TAG,"receive a message for " + moc.getName() + " with xmmp service.GIS_DISTANCE=" + Integer.parseInt(item.getString(GIS_DISTANCE)) + ",GIS_SWITCH=" + Integer.parseInt(item.getString(GIS_SWITCH)) + ",GIS_EVENT=" + Integer.parseInt(item.getString(GIS_EVENT)) + ",GIS_PERIOD=" + Integer.parseInt(item.getString(GIS_PERIOD)) + ",");
					}
				}
			}
		}
	}

	/**
	 * set xmppstate
	 *
	 * @see lte.trunk.tapp.sdk.xmpp.XmppListener#onStateChange(int)
	 */
	@Override
	public void onStateChange(int newState)
	{
		MyLog.i(TAG, "LBS onStateChange newState=" + newState);
		// Only states 0 and 1 are acted on; any other state leaves xmppState unchanged and posts
		// nothing.
		switch (newState)
		{
		case 0:
			xmppState = newState;
			// The reporter and facade work is posted to the main looper instead of being run on
			// the caller's thread.
			mHandler.sendEmptyMessage(WHAT_GIS_FINIT);
			break;
		case 1:
			xmppState = newState;
			mHandler.sendEmptyMessage(WHAT_GIS_INIT);
			break;
		}
	}

	/**
	 * Although declared below the constructor, this field initializer runs before the constructor
	 * body, so the handler exists before any onStateChange call.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case WHAT_GIS_INIT:
				if (mLbsFacade != null)
				{
					try
					{
						// Re-subscribes with the current login user name; a RemoteException is
						// only printed, so a failed attempt is not retried here.
						mLbsFacade.reSubscribeOnXmppConnect(MessageDataCenterAgent.getUsername());
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
				break;
			case WHAT_GIS_FINIT:
				// When the link drops, the subscribe reporter is switched off so it stops acting
				// until the next connect.
				GisReportManager.getInstance().GetReporterByType(
						"Gis.Subscribe").setSwitch(false);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static int getXmppState()
	{
		return xmppState;
	}

	public void processMessage(XmppMessage message)
	{
		// String concatenation turns a null message into the text "null", so this log line runs
		// before the null check without failing.
		MyLog.i("LbsListener","message:" + Utils.toSafeText("" + message));
		if (null == message)
		{
			MyLog.e("LbsListener","args err: message=null");
			return;
		}
		// Only obj is set; what stays 0, since this handler does not branch on it.
		Message msg = Message.obtain();
		msg.obj = message;
		mProcessXMsgHandler.sendMessage(msg);
	}

	private class ProcessXMsgHandler extends Handler
	{
		public ProcessXMsgHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MyLog.i("LbsListener","handleMessage:" + Utils.toSafeText("" + msg));
			XmppMessage message = (XmppMessage) msg.obj;
			if (null == message)
			{
				MyLog.e("LbsListener","args err: message=null");
				return;
			}
			String msgType = (String) message
					.getProperty("MsgType");
			// Error-typed messages are handled before the type filter, so they reach
			// processErrorMessage whatever MsgType they carry.
			if (XmppMessage.Type.error == message.getType())
			{
				processErrorMessage(message);
				return;
			}
			if (!ELbsMsg.isLbsMsgType(msgType))
			{
				MyLog.e("LbsListener","Not is eLbsMsg. msgType=" + msgType);
				return;
			}
			ELbsMsg eLbsMsg = XmppMessageUtils.getSmsMsgFromAsmack(message, 0);
			MyLog.i("LbsListener","eLbsMsg:" + eLbsMsg.toString());
			if (msgType.equals("17")
					|| msgType.equals("18"))
			{
				MyLog.i("LbsListener","is MSG_TYPE_ACK");
				// Types "17" and "18" are acks; the packet ID must be a decimal number, and the
				// same value is passed as both alarm arguments.
				long packageId = Long.valueOf(message.getPacketID());
				// 1、set timer for ack
				mLbsFacade.setAckAlarm(0,
						"lte.trunk.tapp.lbs.ACION_SEND_LBS_TIMER_TIMEOUT",
						packageId, packageId);
				// The ack is handed to the facade with code 1 only after its timer has been set.
				mLbsFacade.dealSubscribeAck(1,
						packageId, eLbsMsg, msgType);
			}
			else if ("0006"
					.equals(msgType))
			{
				// notify the gis subscribe reporter
				((GisGroupSubscribeReporter) GisReportManager.getInstance()
						.GetReporterByType("Gis.Subscribe")).gisInfoProcess(eLbsMsg);

			}
			else if ("0019".equals(msgType))
			{
				((GisGroupSubscribeReporter) GisReportManager.getInstance()
						.GetReporterByType("Gis.Subscribe")).batchGisInfoProcess((BatchElbsMsg) eLbsMsg);
			}
			else
			{
				// Types that pass isLbsMsgType but match none of "17", "18", "0006" or "0019" are
				// only logged.
				MyLog.e("LbsListener","other msg type");
			}
		}
	};

	/**
	 * 上报信息错误处理
	 */
	private void processErrorMessage(XmppMessage message)
	{
		//[01]获取错误信息
		XmppError er = message.getError();
		String msg = er.getMessage();
		String body = "";
		// The log body falls back to the error condition when the error carries no message text.
		if (null == msg)
		{
			body = er.getCondition();
		}
		else
		{
			body = msg;
		}
		String errCondition = er.getCondition();
		MyLog.e("LbsListener","smackMsg.getType()=error: "
				+ Utils.toSafeText(body) + ", " + "msg:" + Utils.toSafeText(msg));
		MyLog.e("LbsListener","errcode: " + errCondition);
		//[02]错误处理
		if ("not-allowed".equals(errCondition))
		{
			MyLog.e("LbsListener","smackMsg.getType()=error: "
					+ Utils.toSafeText(body));
			MyLog.e("LbsListener","errcode: " + errCondition);
			{
				// Only the "not-allowed" condition is reported to the facade, with code 3, the
				// numeric packet ID and no message or type; every other condition is only logged.
				long packageId = Long.valueOf(message.getPacketID());
				MyLog.i("LbsListener","is MSG_TYPE_ACK of single-sms");
				mLbsFacade.dealSubscribeAck(3, packageId,
						null, null);
			}
		}
	}
}
