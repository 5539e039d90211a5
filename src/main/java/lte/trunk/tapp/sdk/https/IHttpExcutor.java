/*
 * Contract for starting an HTTP request with a listener and cancelling it by id.
 */
package lte.trunk.tapp.sdk.https;

import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;

public interface IHttpExcutor
{
    String excuteTask(HttpRequestInfo request, IHttpListener listener);
    
    void cancelTask(String taskid);
}
