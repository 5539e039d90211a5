/*
 * Holds one server entry from a registration result: its type, port and IP address, fixed at
 * construction because there are no setters.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 注册结果中下发的一个服务器地址
 */
public class ServerListInfo {
    /**
     * 服务器类型
     */
    private int serverType;

    private int port;

    private String ipAddr;

    public ServerListInfo(int serverType, int port, String ipAddr) {
        this.serverType = serverType;
        this.port = port;
        this.ipAddr = ipAddr;
    }

    public int getServerType() {
        return serverType;
    }

    public int getPort() {
        return port;
    }

    public String getIpAddr() {
        return ipAddr;
    }
}
