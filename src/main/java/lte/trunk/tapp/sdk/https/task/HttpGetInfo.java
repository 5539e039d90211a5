/*
 * Adds no fields or behavior to HttpRequestInfo; only its type differs.
 */
package lte.trunk.tapp.sdk.https.task;

/**
 * HTTP GET请求信息<BR>
 * 
 */
public class HttpGetInfo extends HttpRequestInfo
{
    /**
     * 构造函数
     */
    public HttpGetInfo()
    {
        super();
    }
}
