/*
 * Reads and writes Digest-style values of the form scheme name=value, name="value". Each getter
 * parses mValue again through getAuthParameter. Each add method appends one parameter: the first
 * after a space and later ones after ", ", with the quoting fixed per parameter.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * Base of the Digest challenge and credential headers: "Digest name=value, name="value", ...".
 */
public class AuthHeader extends Header
{
    public AuthHeader(String name, String value)
    {
        super(name, value);
    }

    public AuthHeader(Header header)
    {
        super(header);
    }

    /**
     * The value of a comma separated parameter, without quotes, or null.
     */
    public String getAuthParameter(String name)
    {
        String text = mValue;
        int space = text.indexOf(' ');
        // The first word counts as a scheme only when it holds no '='. So "Digest realm=..." loses
        // "Digest ", while a value without a scheme, such as "nextnonce=x, qop=auth", is kept
        // whole.
        if (space > 0 && text.substring(0, space).indexOf('=') < 0)
        {
            text = text.substring(space + 1);
        }
        boolean quoted = false;
        int begin = 0;
        // The loop runs up to i == length so the last parameter is closed without a trailing
        // comma. Commas inside quotes do not split, so in realm="a,b", qop=auth the realm is a,b.
        for (int i = 0; i <= text.length(); i++)
        {
            if (i == text.length() || (!quoted && text.charAt(i) == ','))
            {
                String param = text.substring(begin, i).trim();
                int eq = param.indexOf('=');
                // Names are compared ignoring case, and the first match wins.
                if (eq > 0 && param.substring(0, eq).trim().equalsIgnoreCase(name))
                {
                    return unquote(param.substring(eq + 1).trim());
                }
                begin = i + 1;
            }
            else if (text.charAt(i) == '"')
            {
                quoted = !quoted;
            }
        }
        return null;
    }

    public String getScheme()
    {
        int space = mValue.indexOf(' ');
        return (space < 0) ? mValue : mValue.substring(0, space);
    }

    protected void addAuthParameter(String name, String value, boolean quoted)
    {
        // A null value adds nothing, so optional fields can be passed straight through.
        if (value == null)
        {
            return;
        }
        String param = name + "=" + (quoted ? "\"" + value + "\"" : value);
        // No '=' yet means only the scheme is present: "Digest" plus a username gives Digest
        // username="u", and a realm then appends , realm="r".
        mValue = (mValue.indexOf('=') < 0) ? mValue + " " + param : mValue + ", " + param;
    }

    public String getRealmParameter()
    {
        return getAuthParameter("realm");
    }

    public String getNonceParameter()
    {
        return getAuthParameter("nonce");
    }

    public String getOpaqueParameter()
    {
        return getAuthParameter("opaque");
    }

    /**
     * Both getters read "qop": on a challenge it lists the options, on credentials it is the
     * chosen one.
     */
    public String getQopOptionsParameter()
    {
        return getAuthParameter("qop");
    }

    public String getUsernameParameter()
    {
        return getAuthParameter("username");
    }

    public String getUriParameter()
    {
        return getAuthParameter("uri");
    }

    public String getQopParameter()
    {
        return getAuthParameter("qop");
    }

    public String getNcParameter()
    {
        return getAuthParameter("nc");
    }

    public String getCnonceParameter()
    {
        return getAuthParameter("cnonce");
    }

    public String getResponseParameter()
    {
        return getAuthParameter("response");
    }

    public void addUsernameParameter(String username)
    {
        addAuthParameter("username", username, true);
    }

    public void addRealmParameter(String realm)
    {
        addAuthParameter("realm", realm, true);
    }

    public void addNonceParameter(String nonce)
    {
        addAuthParameter("nonce", nonce, true);
    }

    public void addUriParameter(String uri)
    {
        addAuthParameter("uri", uri, true);
    }

    /**
     * qop, nc and algorithm are written unquoted; every other add method quotes its value.
     */
    public void addQopParameter(String qop)
    {
        addAuthParameter("qop", qop, false);
    }

    public void addNcParameter(String nc)
    {
        addAuthParameter("nc", nc, false);
    }

    public void addCnonceParameter(String cnonce)
    {
        addAuthParameter("cnonce", cnonce, true);
    }

    public void addOpaqueParameter(String opaque)
    {
        addAuthParameter("opaque", opaque, true);
    }

    public void addAlgorithmParameter(String algorithm)
    {
        addAuthParameter("algorithm", algorithm, false);
    }

    public void addResponseParameter(String response)
    {
        addAuthParameter("response", response, true);
    }
}
