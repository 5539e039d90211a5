/*
 * Wraps an InetAddress resolved from a host name or a literal address. getByName may block on a
 * DNS lookup and throws UnknownHostException when the name cannot be resolved.
 */
package lte.trunk.tapp.sip.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address resolved from a host name or a dotted address.
 */
public class IpAddress
{
    private InetAddress mInetAddress;

    private IpAddress(InetAddress inetAddress)
    {
        mInetAddress = inetAddress;
    }

    public static IpAddress getByName(String hostName) throws UnknownHostException
    {
        return new IpAddress(InetAddress.getByName(hostName));
    }

    public InetAddress getInetAddress()
    {
        return mInetAddress;
    }

    @Override
    public String toString()
    {
        return mInetAddress.getHostAddress();
    }
}
