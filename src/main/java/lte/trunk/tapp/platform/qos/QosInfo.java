/*
 * Carries one QoS request as public mutable fields: type, responseName, qci and address. The
 * three-argument constructor leaves address null, so callers fill it in separately before use.
 */
package lte.trunk.tapp.platform.qos;

/**
 * QosInfo
 */
public class QosInfo
{
    /** 网能传过来的qos配置的type值，与QosType无关 */
    public int type;
    /** 网能传过来的qos配置的标识，需要生成sessionId所以需要 */
    public String responseName;
    /** ip ,port */
    public String address;
    /** QCI */
    public int qci;
    
    
    /**
     * constructor
     */
    public QosInfo()
    {
    
    }
    
    /**
     * constructor
     * @param type int
     * @param responseName String
     * @param qci int
     */
    public QosInfo(int type, String responseName, int qci)
    {
        this.type = type;
        this.responseName = responseName;
        this.qci = qci;
    }
    
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("QosInfo{");
        sb.append("type=").append(type);
        sb.append(", responseName='").append(responseName).append('\'');
        // qci is not printed, and an unset address or responseName is written as the text null.
        sb.append(", address='").append(address);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
