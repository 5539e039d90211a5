package lte.trunk.tapp.poc.service.tbcp;

/**
 * TBCPMessage拦截器
 *
 */
public interface TbcpMessageInterceptor<T extends TbcpMessageInterceptor.Request> {
    /**
     * 添加需要拦截的请求类
     *
     * @param req 被拦截类的特征，会最长维护3s
     */
    void addRequest(T req);

    /**
     * 询问是否需要拦截
     *
     * @param req 询问参数
     * @return 是否应该拦截
     */
    boolean shouldIntercept(T req);

    /**
     * Marker type; each implementation decides which fields identify a request.
     */
    interface Request {}
}
