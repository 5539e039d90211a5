/*
 * Sends an ELbsMsg's text as a SIP option through a SipManager built from the application context
 * when the singleton is first created. sendMessage follows the same order as the other senders:
 * check, prepare, convert, network check, send. Only the message text travels: checkValidity
 * rejects a null message or empty text, conversion copies the text into a SipPacket, and the
 * network check always passes. The result is whatever the SipManager returns, or -1 when it
 * reports itself unavailable.
 */
package lte.trunk.tapp.lbs.gismessage.sender;

import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tapp.lbs.gismessage.packet.SipPacket;
import lte.trunk.tapp.lbs.gismessage.receiver.ReceiveRouter;
import lte.trunk.tapp.lbs.gismessage.receiver.SipReceiveRouter;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.sip.SipManager;

public class SipMessageSender implements IMessageSender<ELbsMsg,SipPacket>{
	private static final String TAG = "SipMessageSender";
	private ReceiveRouter router;
	private static volatile SipMessageSender sender = null;
	private final SipManager sipManager = new SipManager(RuntimeEnv.appContext,null,TAG);
	
	private SipMessageSender() {

	}
	
	public static SipMessageSender getInstance() {

		if (sender == null) {
			synchronized (BtrancMessageSender.class) {
				if (sender == null) {
					sender = new SipMessageSender();
				}
			}
		}
		return sender;
	}
	
	@Override
	public int sendMessage(ELbsMsg msg, Intent inPendingIntent) {
		if (checkValidity(msg, inPendingIntent) < 0) {
			return -1;
		}
		
		prepareForSend();
		
		SipPacket sipPacket = converToPacket(msg);
		
		if (sipPacket == null) {
			return -1;
		}
		
		if (checkNetStatus() < 0) {
			return -1;
		}
		return sendPacket(sipPacket);
	}

	@Override
	public int checkValidity(ELbsMsg eLbsMsg, Intent inPendingIntent) {
		if (eLbsMsg == null || TextUtils.isEmpty(eLbsMsg.getMsgText())) {
			return -1;
		}
		return 0;
	}

	@Override
	public int checkNetStatus() {
		return 0;
	}

	@Override
	public int prepareForSend() {
		return 0;
	}

	@Override
	public SipPacket converToPacket(ELbsMsg msg) {
		SipPacket packet = new SipPacket();
		packet.setOptionInfo(msg.getMsgText());
		return packet;
	}

	@Override
	public int sendPacket(SipPacket packet) {
		// Availability is decided only by SipManager.isAvailable; checkNetStatus adds no check of
		// its own.
		if (sipManager != null && sipManager.isAvailable()) {
			return sipManager.begintoSendOption(packet.getOptionInfo());
		}
		return -1;
	}

	/**
	 * Stores the router on the shared singleton. In this class, only getRouter reads it; the send
	 * path does not.
	 */
	public static IMessageSender getInstance(SipReceiveRouter router) {
		sender = getInstance();
		sender.setRouter(router);
		return sender;
	}
	
	public void setRouter(ReceiveRouter router) {
		this.router = router;
	}
	
	public ReceiveRouter getRouter() {
		return router;
	}
}
