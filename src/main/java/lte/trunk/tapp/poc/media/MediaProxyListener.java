package lte.trunk.tapp.poc.media;

/**
 * Lifecycle callbacks from MediaProxy to PocService. The die and link-down callbacks are exception
 * paths, while start and stop bracket a reconnection.
 */
public interface MediaProxyListener
{
    /**
     * 媒体服务死掉时回调
     * <p>
     * 用于当MediaProxy发现媒体服务死亡时，用Listener回调，通知pocservice来处理。
     * 属于异常处理
     */
    void mediaServiceDie();

    /**
     * 媒体服务断链时回调
     * <p>
     * 用于当MediaProxy发现媒体服务断链时，用Listener回调，通知pocservice来处理。
     * 属于异常处理
     */
    void mediaLinkDown();

    /**
     * 媒体启动后回调
     *
     * <p>通知PocService MediaProxy 重新连接成功了，
     * 可以调用媒体服务进行相应业务处理
     */
    void onPostMediaStart();

    /**
     * 媒体停止前回调
     *
     * <p>通知PocService MediaProxy 即将断链，可能会导致呼叫异常，
     * PocService可以做相关的处理
     */
    void onPreMediaStop();
}
