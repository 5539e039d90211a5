/*
 * Default call priorities: 0 for emergency calls, 15 for other calls.
 */
package lte.trunk.ecomm.common.constants;

public class CallPriority {

	public final static int DEFAULT_EMERGENCY = 0;

	public final static int DEFAULT = 15;
}
