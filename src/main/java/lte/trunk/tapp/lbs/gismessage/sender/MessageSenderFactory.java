/*
 * Chooses the sender singleton for a network mode: 1 gives BtrancMessageSender, 0
 * WittenMessageSender and 2 SipMessageSender. Any other value gives null, which MessageSendRouter
 * turns into -1.
 */
package lte.trunk.tapp.lbs.gismessage.sender;

public class MessageSenderFactory {
	private static final int WITEN_MODE = 0;
	private static final int NAS_MODE = 1;
	private static final int SIP_MODE = 2;
	
	public static IMessageSender getMessageSender(int mode) {
		if (NAS_MODE == mode) {
			return BtrancMessageSender.getInstance();
		} else if (mode == WITEN_MODE) {
			return WittenMessageSender.getInstance();
		} else if (SIP_MODE == mode) {
			return SipMessageSender.getInstance();
		} else {
			return null;
		}
	}

}
