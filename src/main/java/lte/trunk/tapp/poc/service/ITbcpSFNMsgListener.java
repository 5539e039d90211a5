package lte.trunk.tapp.poc.service;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;

/**
 * Receives TBCP map, unmap, connect, disconnect and group status reports. Every callback gets the
 * same MapGroupInfo type, so only the method name tells the messages apart.
 */
public interface ITbcpSFNMsgListener
{


    /**
     * tbcpmap消息上报;
     *
     * @param mapgroupinfo map消息信息
     */
    void rcvTbcpMap(MapGroupInfo mapgroupinfo);

    /**
     * tbcpUnmap消息上报;
     *
     * @param mapgroupinfo unmap消息信息
     */
    void rcvTbcpUnMap(MapGroupInfo mapgroupinfo);

    /**
     * tbcpDisConnect消息上报;
     *
     * @param mapgroupinfo disconnect消息信息
     */
    void rcvTbcpDisConnect(MapGroupInfo mapgroupinfo);

    /**
     * tbcpConnect消息上报;
     *
     * @param mapgroupinfo connect消息信息
     */
    void rcvTbcpConnect(MapGroupInfo mapgroupinfo);

    /**
     * tbcpGroupStatus消息上报;
     *
     * @param mapgroupinfo groupstatus消息信息
     */
    void rcvTbcpGroupStatus(MapGroupInfo mapgroupinfo);

}
