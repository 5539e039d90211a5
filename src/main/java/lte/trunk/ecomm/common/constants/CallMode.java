/*
 * Call mode values: normal is 0 and emergent is 1.
 */
package lte.trunk.ecomm.common.constants;

public class CallMode {

	public final static int NORMAL = 0;

	public final static int EMERGENT = 1;
}
