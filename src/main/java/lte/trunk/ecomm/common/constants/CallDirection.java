/*
 * Call direction values, incoming 0 and outgoing 1, plus two reject-type codes.
 */
package lte.trunk.ecomm.common.constants;

public class CallDirection {
	public final static int VIDEO_CALL_REJECT_TYPE = 0x75;

	public static final int TYPE_VOIP_REJECT_TYPE = 0x77;

	public final static int INCOMING = 0;

	public final static int OUT_GOINGING = 1;
}
