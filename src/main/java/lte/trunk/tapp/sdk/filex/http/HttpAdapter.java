/*
 * Converts a stored file transfer task into the HTTP request object that the HTTP executor runs.
 * createRequest picks a download or upload request from the transfer type and copies the URL and
 * local path. It copies the extra head, body and text fields only when the transfer info is the
 * matching HTTP-specific subclass.
 */
package lte.trunk.tapp.sdk.filex.http;

import android.text.TextUtils;

import java.io.File;

import lte.trunk.tapp.sdk.filex.TransferInfo;
import lte.trunk.tapp.sdk.filex.TransferTaskInfo;
import lte.trunk.tapp.sdk.https.task.HttpDownloadInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpUploadInfo;

/**
 * 文件传输适配，将文件传输任务转为http请求任务
 */
public class HttpAdapter
{
    
    public static final String EXTRA_KEY_HEAD = "head";
    
    public static final String EXTRA_KEY_BODY = "body";
    
    public static final String EXTRA_KEY_TEXTMAP = "text_map";
    
    /**
     * 文件传输任务生产http任务
     * 
     * @param taskinfo
     * @return
     */
    public static HttpRequestInfo createRequest(TransferTaskInfo taskinfo)
    {
        if (null == taskinfo)
        {
            return null;
        }
        // Type 0 is the download case, which is the type HttpDownloadTransInfo sets in its
        // constructor; every other type value falls through to the upload branch.
        TransferInfo transInfo = taskinfo.getTransInfo();
        
        // 下载
        if (transInfo.getType() == 0)
        {
            HttpDownloadInfo request = new HttpDownloadInfo();
            request.setUrl(transInfo.getServerUrl());
            request.setFilepath(transInfo.getLocalPath());
            // The offset is the byte count already recorded on the task, so a resumed download
            // continues from there rather than from zero.
            request.setOffset(taskinfo.getCurrentSize());
            request.setClose(transInfo.isClose());
            
            if (transInfo instanceof HttpDownloadTransInfo)
            {// 说明有extra 头和body 补填
                HttpDownloadTransInfo downloadTransInfo = (HttpDownloadTransInfo)transInfo;
                request.setBody(downloadTransInfo.getBody());
                request.setHead(downloadTransInfo.getHead());
            }
            return request;
        }
        
        // 上传
        HttpUploadInfo request = new HttpUploadInfo();
        request.setUrl(transInfo.getServerUrl());
        String filepath = transInfo.getLocalPath();
        if (!TextUtils.isEmpty(filepath))
        {
            File file = new File(filepath);
            // The file part is keyed by the bare file name, e.g. "/sdcard/x/a.jpg" is added under
            // "a.jpg"; an empty or null path adds no file part.
            request.putFile(file.getName(), filepath);
        }
        if (transInfo instanceof HttpUploadTransInfo)
        {// 说明有extra 头和body 补填
            HttpUploadTransInfo uploadTransInfo = (HttpUploadTransInfo)transInfo;
            request.setTextlist(uploadTransInfo.getExtraText());
            request.setBody(uploadTransInfo.getBody());
            request.setHead(uploadTransInfo.getHead());
        }
        return request;
    }
    
}
