/*
 * Session-Expires header: an interval in seconds with an optional refresher parameter. getTimer
 * parses the text before the first ';', so "1800;refresher=uac" gives 1800, and getRefresher
 * returns "uac".
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Session-Expires header "seconds;refresher=uac|uas".
 */
public class SessionExpiresHeader extends Header
{
    public SessionExpiresHeader(int seconds, String refresher)
    {
        super("Session-Expires", String.valueOf(seconds));
        if (refresher != null)
        {
            setParameter("refresher", refresher);
        }
    }

    public SessionExpiresHeader(Header header)
    {
        super(header);
    }

    public int getTimer()
    {
        int semi = mValue.indexOf(';');
        return Integer.parseInt(((semi < 0) ? mValue : mValue.substring(0, semi)).trim());
    }

    public String getRefresher()
    {
        return getParameter("refresher");
    }
}
