/*
 * Two call confirmation modes: manual is 0 and automatic is 1.
 */
package lte.trunk.ecomm.common.constants;

public class CallConfirmMode {

	public final static int MANU = 0;

	public final static int AUTO = 1;
}
