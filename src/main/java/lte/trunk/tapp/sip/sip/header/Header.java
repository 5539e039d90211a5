/*
 * Stores a SIP header as a name and a raw value string. Every typed header in this package keeps
 * its data in these two fields and reads the value again on each call. Parameters begin at the
 * first ';' outside angle brackets and quotes, so in "<sip:a@h;transport=tcp>;tag=1" only tag
 * counts as a parameter. toString gives the wire line, ending in CRLF.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * A SIP header "Name: value". Parameters are the ";name=value" parts after the value.
 */
public class Header
{
    protected String mName;

    /**
     * Every setter replaces this string rather than editing it, so a copy made with the copy
     * constructor changes independently.
     */
    protected String mValue;

    public Header(String name, String value)
    {
        mName = name;
        mValue = value;
    }

    public Header(Header header)
    {
        mName = header.mName;
        mValue = header.mValue;
    }

    protected Header()
    {
    }

    public String getName()
    {
        return mName;
    }

    public String getHeaderValue()
    {
        return mValue;
    }

    public void setValue(String value)
    {
        mValue = value;
    }

    /**
     * The value of ";name=value" (outside any <...> or quotes), "" for a bare ";name", null when
     * absent.
     */
    public String getParameter(String name)
    {
        int start = paramsStart();
        if (start < 0)
        {
            return null;
        }
        // Example: for "<sip:a@h>;tag=12;lr" the pieces after the start are "tag=12" and "lr", so
        // getParameter("lr") returns "".
        for (String param : mValue.substring(start + 1).split(";"))
        {
            int eq = param.indexOf('=');
            String key = ((eq < 0) ? param : param.substring(0, eq)).trim();
            // Names are compared ignoring case, and the first matching piece wins.
            if (key.equalsIgnoreCase(name))
            {
                return (eq < 0) ? "" : unquote(param.substring(eq + 1).trim());
            }
        }
        return null;
    }

    public boolean hasParameter(String name)
    {
        return getParameter(name) != null;
    }

    /**
     * Replaces or appends ";name=value"; a null value gives a bare ";name".
     */
    public void setParameter(String name, String value)
    {
        // Removing first keeps a single occurrence, and the parameter always moves to the end of
        // the value.
        removeParameter(name);
        mValue = mValue + ";" + name + ((value == null) ? "" : "=" + value);
    }

    public void removeParameter(String name)
    {
        int start = paramsStart();
        if (start < 0)
        {
            return;
        }
        StringBuilder sb = new StringBuilder(mValue.substring(0, start));
        for (String param : mValue.substring(start + 1).split(";"))
        {
            int eq = param.indexOf('=');
            String key = ((eq < 0) ? param : param.substring(0, eq)).trim();
            // Empty pieces left by ";;" or a trailing ';' are dropped while the value is rebuilt.
            if (!key.equalsIgnoreCase(name) && param.length() > 0)
            {
                sb.append(';').append(param);
            }
        }
        mValue = sb.toString();
    }

    /**
     * Index of the first ';' that is outside <...> and quotes, or -1.
     */
    private int paramsStart()
    {
        boolean quoted = false;
        int angle = 0;
        // A null value yields -1, so getParameter returns null and removeParameter does nothing.
        for (int i = 0; mValue != null && i < mValue.length(); i++)
        {
            char c = mValue.charAt(i);
            if (c == '"')
            {
                quoted = !quoted;
            }
            else if (!quoted && c == '<')
            {
                // The angle depth counts nesting, and quotes suspend both the angle counting and
                // the ';' detection.
                angle++;
            }
            else if (!quoted && c == '>')
            {
                angle--;
            }
            else if (!quoted && angle == 0 && c == ';')
            {
                return i;
            }
        }
        return -1;
    }

    protected static String unquote(String text)
    {
        // Strips one pair of double quotes only when both ends have one; a lone quote character
        // stays as it is.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
        {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    @Override
    public String toString()
    {
        return mName + ": " + mValue + "\r\n";
    }
}
