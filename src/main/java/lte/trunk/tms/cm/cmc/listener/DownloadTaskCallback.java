package lte.trunk.tms.cm.cmc.listener;

import lte.trunk.tms.cm.cmc.DownloadTask;

/**
 * 下载回调
 */

public interface DownloadTaskCallback {
    /**
     * http异步任务回调
     *
     * @param task       http异步类
     * @param statusCode http状态码
     */
    void downloadTaskResult(DownloadTask task, int statusCode);
}
