/*
 * Holds SIP request method names as string constants, with one static check per name that tells
 * whether a given method string matches it. Each check delegates to same, so matching ignores
 * letter case.
 */
package lte.trunk.tapp.sip.sip.message;

public abstract class BaseSipMethods
{
	public static final String MSG_INVITE = "INVITE";
	
	public static final String MSG_ACK = "ACK";
	
	public static final String MSG_CANCEL = "CANCEL";
	
	public static final String MSG_BYE = "BYE";
	
	public static final String MSG_INFO = "INFO";
	
	public static final String MSG_OPTION = "OPTION";
	
	public static final String MSG_OPTIONS = "OPTIONS";
	
	public static final String MSG_REGISTER = "REGISTER";
	
	public static final String MSG_UPDATE = "UPDATE";
	
	public static final String[] METHODS = { MSG_INVITE, MSG_ACK, MSG_CANCEL, MSG_BYE, MSG_INFO, MSG_OPTION, MSG_REGISTER, MSG_UPDATE };
	
	// 必须在dialog中传送的方法类型
	public static final String[] DIALOG_METHODS = { MSG_INVITE };
	
	public static boolean isInvite(String req)
	{
		// For example, isInvite("invite") returns true, because same compares without regard to
		// case.
		return same(req, MSG_INVITE);
	}
	
	public static boolean isAck(String req)
	{
		return same(req, MSG_ACK);
	}
	
	public static boolean isCancel(String req)
	{
		return same(req, MSG_CANCEL);
	}
	
	public static boolean isBye(String req)
	{
		return same(req, MSG_BYE);
	}
	
	public static boolean isInfo(String req)
	{
		return same(req, MSG_INFO);
	}
	
	public static boolean isOption(String req)
	{
		return same(req, MSG_OPTION);
	}
	
	/**
	 * Matches only the full name OPTIONS; the string "OPTION" gives false here and true in
	 * isOption, since apart from case the names must be equal.
	 */
	public static boolean isOptions(String req)
	{
		return same(req, MSG_OPTIONS);
	}
	
	public static boolean isRegister(String req)
	{
		return same(req, MSG_REGISTER);
	}
	
	public static boolean isUpdate(String req)
	{
		return same(req, MSG_UPDATE);
	}
	
	/**
	 * src must not be null because equalsIgnoreCase is called on it, while a null dest simply
	 * yields false.
	 */
	protected static boolean same(String src, String dest)
	{
		return src.equalsIgnoreCase(dest);
	}
}
