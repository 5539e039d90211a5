/*
 * Integer audio status codes: allowed, rejected, rejected for multiline, and hijacked.
 */
package lte.trunk.ecomm.common.constants;

public class AudioStatusCode {
	public final static int ALLOWED = 2;

	public final static int REJECTED = 1;
	
	public static final int REJECTED_MULTILINE = 4;

	public static final int HIJACKED = 11;
}
