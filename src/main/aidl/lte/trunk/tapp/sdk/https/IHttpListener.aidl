package lte.trunk.tapp.sdk.https;

import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;

/**
 * Progress and result of one HTTP task, by task id.
 */
interface IHttpListener
{
    void onProgress(String taskId, long currentSize, long totalSize);

    void onResult(String taskId, in HttpResponseInfo info);
}
