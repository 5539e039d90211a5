package lte.trunk.tapp.sip.sip.provider;

/**
 * Reads the "name=value" parameters of a ';' separated header value.
 */
public class SipParser
{
    private String mValue;

    public SipParser(String value)
    {
        mValue = (value == null) ? "" : value;
    }

    /**
     * The parameter value, "" for a bare parameter, null when absent.
     */
    public String getParameter(String name)
    {
        for (String param : mValue.split(";"))
        {
            int eq = param.indexOf('=');
            String key = ((eq < 0) ? param : param.substring(0, eq)).trim();
            if (key.equalsIgnoreCase(name))
            {
                return (eq < 0) ? "" : param.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
