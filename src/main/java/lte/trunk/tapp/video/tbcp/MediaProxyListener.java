package lte.trunk.tapp.video.tbcp;

/**
 * 媒体事件监听<br>
 */
public interface MediaProxyListener {

    /**
     * 媒体链路中断<br>
     */
    void mediaLinkDown();

    /**
     * 媒体服务中断<br>
     */
    void mediaServiceDie();
}
