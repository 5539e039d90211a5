/*
 * Maps a request description to the task that runs it by checking its runtime type against the
 * post, get, download and upload info classes in that order. The first match wins, and the
 * request, listener, handler and context are passed through unchanged.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;
import android.os.Handler;

import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpDownloadInfo;
import lte.trunk.tapp.sdk.https.task.HttpGetInfo;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpUploadInfo;

public class TaskFactory {
    public static HttpTask createTask(HttpRequestInfo request, IHttpListener listener, Handler handler, Context context) {
        if (request instanceof HttpPostInfo) {
            return new HttpPostTask(request, listener, handler, context);
        } else if (request instanceof HttpGetInfo) {
            return new HttpGetTask(request, listener, handler, context);
        } else if (request instanceof HttpDownloadInfo) {
            return new HttpDownloadTask(request, listener, handler, context);
        } else if (request instanceof HttpUploadInfo) {
            return new HttpUploadTask(request, listener, handler, context);
        }
        // Any other request type, or a null request, yields null, so callers must check the
        // result.
        return null;
    }
}
