/*
 * Adds no fields or behavior to HttpRequestInfo; only its type differs.
 */
package lte.trunk.tapp.sdk.https.task;

/**
 * HTTP POST请求信息<BR>
 * 
 */
public class HttpPostInfo extends HttpRequestInfo
{
    /**
     * 构造函数
     */
    public HttpPostInfo()
    {
        super();
    }
}
