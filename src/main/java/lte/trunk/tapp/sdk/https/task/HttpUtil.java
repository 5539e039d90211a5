/*
 * Static helpers that read and write well-known headers on the request and response holders and
 * classify responses by their status code. Each helper does nothing, returns null or returns false
 * when given a null request or response.
 */
package lte.trunk.tapp.sdk.https.task;

/**
 * HTTP请求工具类<BR>
 * 
 */
public class HttpUtil
{
	
    /** 状态码描述 */
    public static final String STATUS_CODE_MEAN = "  Ok(200)" + "/Partial content(206)" + "/Unauthorized(401)" + "/No Find(404)" + "/Others.";
    
    /**
     * 设置X-HTTP-Method-Override头为GET
     * 
     * @param request HTTP请求
     */
    public static void setGetOverride(HttpPostInfo request)
    {
        if (request == null)
        {
            return;
        }
        
        // The request is still sent as a POST, while this header names GET as the intended method.
        request.setHeadValue("X-HTTP-Method-Override", "GET");
    }
    
    /**
     * 获取会话标识
     * 
     * @param response HTTP响应
     * 
     * @return 会话标识
     */
    public static String getSessionId(HttpResponseInfo response)
    {
        if (response == null)
        {
            return null;
        }
        // Returns the Set-Cookie value as received. The lookup uses this exact key, so a map
        // holding "set-cookie" in another case would give null.
        return response.getHeadValue("Set-Cookie");
    }
    
    /**
     * 设置会话标识
     * 
     * @param request HTTP请求
     * 
     * @param sessionid 会话标识
     */
    public static void setSessionId(HttpRequestInfo request, String sessionid)
    {
        if (request == null)
        {
            return;
        }
        // Stored under the lower-case key "cookie", so a value returned by getSessionId can be
        // passed straight through.
        request.setHeadValue("cookie", sessionid);
    }
    
    /**
     * HTTP响应是否成功，根据状态判断
     * 
     * @param response HTTP响应
     * 
     * @return HTTP响应是否成功
     */
    public static boolean isSuccess(HttpResponseInfo response)
    {
        if (response == null)
        {
            return false;
        }
        
        String statuCode = response.getStatusCode();
        // Either 200 or 206 counts as success. A null status code gives false, because
        // equalsIgnoreCase returns false for null.
        return "200".equalsIgnoreCase(statuCode)
                || "206".equalsIgnoreCase(statuCode);
    }
    
    /**
     * HTTP下载响应是否成功，根据状态判断
     * 
     * @param response HTTP响应
     * 
     * @return HTTP响应是否成功
     */
    public static boolean isDownloadSuccess(HttpResponseInfo response)
    {
        if (response == null)
        {
            return false;
        }
        
        String statuCode = response.getStatusCode();
        // Only 206 counts here, so a download answered with 200 is reported as not successful.
        return "206".equalsIgnoreCase(statuCode);
    }
    
    /**
     * 设置User-Agent
     * 
     * @param request HTTP请求
     * @param value HTTP请求值
     */
    public static void setUserAgent(HttpRequestInfo request, String value)
    {
        if (request == null)
        {
            return;
        }
        
        request.setHeadValue("User-Agent", value);
    }
}
