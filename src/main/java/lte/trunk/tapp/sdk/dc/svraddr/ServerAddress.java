/*
 * Holds a host and port that cannot change after construction; neither is validated, so a null
 * host or an out-of-range port is kept as given.
 */
package lte.trunk.tapp.sdk.dc.svraddr;

/**
 * 服务器地址：主机名（或IP）和端口
 */
public class ServerAddress
{
    private final String hostname;

    private final int port;

    public ServerAddress(String hostname, int port)
    {
        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname()
    {
        return hostname;
    }

    public int getPort()
    {
        return port;
    }
}
