/*
 * Copies one file, addressed by a content URI, to a local destination path on whatever thread runs
 * it, reporting progress and a result code to an IExTransferListenter. The constructor takes the
 * source URI, name, expected size and destination from a LocalFileTransferInfo, and assigns a
 * random UUID as the task id that every callback carries. run opens the stream through the
 * ContentResolver, and copyToFile writes it out and checks the byte count. At the end of each copy
 * attempt, a message with what = 1 and the task id goes to the owning Handler, and stop sets a
 * flag that the copy loop checks after each block.
 */
package lte.trunk.tapp.lbs.map;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.filex.IExTransferListenter;
import lte.trunk.tapp.sdk.log.MyLog;

public class FileTransferTask implements Runnable {
    private static final String TAG = "FileTransferTask";

    public static final int RESULT_FILE_NOT_FOUND = 1;
    public static final int RESULT_FILE_COPY_FAILED = 2;
    public static final int RESULT_FILE_COPY_SUC = 3;
    public static final int RESULT_FILE_COPY_CANCELED = 4;
    /**
     * 5 MiB = 5,242,880 bytes, the progress step for large files.
     */
    private static final int SIZE_5M = 5 * 1024 * 1024;
    private Context mContext = null;
    private String mSourceFileUrl = null;
    private String mSourceFileName = null;
    private String mDestinationDir = null;
    private String taskID;
    private IExTransferListenter mlistener;
    private Handler mTaskHandler;
    /**
     * Start offset for both the skip on the source and the progress count; nothing in this class
     * changes it from 0.
     */
    private long mInputOffset = 0;
    private long mTotalSize;

    protected boolean onStop = false;

    public FileTransferTask(Context mcontext, LocalFileTransferInfo localFileTransferInfo,
                            IExTransferListenter mlistener, Handler mTaskHandler) {
        mContext = mcontext;
        taskID = UUID.randomUUID().toString();
        mSourceFileName = localFileTransferInfo.getmFileName();
        mSourceFileUrl = localFileTransferInfo.getServerUrl();
        mTotalSize = localFileTransferInfo.getmTotalSize();
        mDestinationDir = localFileTransferInfo.getLocalPath();
        this.mlistener = mlistener;
        this.mTaskHandler = mTaskHandler;
    }

    public void stop() {
        onStop = true;
    }

    public String getTaskID() {
        return taskID;
    }

    @Override
    public void run() {
        transferFile();
    }

    private void handleResultCode(int resultcode) {
        if (mlistener != null) {
            mlistener.onResult(taskID, resultcode);
            MyLog.i(TAG, "resultCode =" + resultcode);
        }
    }

    private void handleProgress(long downLoadFileSize) {
        if (mlistener != null) {
            mlistener.onProgress(taskID, downLoadFileSize, mTotalSize);
            MyLog.i(TAG, "downloadedSize=" + downLoadFileSize);
        }
    }

    public void transferFile() {
        MyLog.i(TAG, "HttpDownloadTask run taskid=" + Utils.toSafeText(taskID));

        InputStream in = null;

        long downLoadFilePosition = mInputOffset;
        MyLog.i(TAG, "downLoadFilePosition=" + downLoadFilePosition);
        try {

            ContentResolver cr = mContext.getContentResolver();
            File destinationFile = new File(mDestinationDir);

            try {
                in = cr.openInputStream(Uri.parse(mSourceFileUrl));
            } catch (FileNotFoundException e) {
                // A missing source leaves in null, so no copy is attempted and the listener gets
                // only RESULT_FILE_NOT_FOUND.
                handleResultCode(RESULT_FILE_NOT_FOUND);
            }

            if (null != in) {
                in.skip(downLoadFilePosition);
                copyToFile(in, destinationFile);
            }
        } catch (IOException e) {
            // copyToFile catches its own IOExceptions, so this branch covers a failing skip.
            handleResultCode(RESULT_FILE_COPY_FAILED);
            MyLog.e(TAG, "downloadFile Exception: " + Utils.toSafeException(e));
        } finally {
            if (in != null) {
                safeCloseInputStream(in);
            }
        }

    }

    public void copyToFile(InputStream inputStream, File destFile) {
        long downLoadFilePosition = mInputOffset;
        FileOutputStream out = null;
        long downLoadFileSize = downLoadFilePosition;

        if (inputStream == null) {
            MyLog.w(TAG, "inputStream == null");
            return;
        }
        try {

            // Any existing file is removed first so the copy starts from an empty file; a failed
            // delete is only logged, and FileOutputStream then truncates the file anyway.
            if (destFile.exists()) {
                boolean deleteOk = destFile.delete();
                if (!deleteOk) {
                    MyLog.w(TAG, "delete file failed : filepath " + "");
                }
            }

            out = new FileOutputStream(destFile);

            byte[] buf = new byte[1024 * 8];
            int len = 0;

            long lastHandleProgress = downLoadFileSize;
            int percent;
            // A non-positive expected size cannot give a percentage, so the counter starts at 100;
            // otherwise it starts from the offset, giving 0 for offset 0.
            if (0 >= mTotalSize) {
                percent = 100;
            } else {
                percent = (int) (downLoadFilePosition * 100 / mTotalSize);
            }

            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);

                downLoadFileSize += len;

                // small files report per percent, large files every 5 MB
                if (mTotalSize / 100 < SIZE_5M) {
                    // With mTotalSize = 1,000,000 the step is 10,000 bytes, so the first report
                    // fires once more than 10,000 bytes are written and percent moves to 1; at
                    // most one step is taken per 8 KB read. Sizes of 524,288,000 bytes and up take
                    // the 5 MB branch instead.
                    if (downLoadFileSize > (percent + 1) * (mTotalSize / 100)) {
                        handleProgress(downLoadFileSize);
                        percent++;
                    }
                } else {

                    if ((downLoadFileSize - lastHandleProgress) > SIZE_5M) {
                        handleProgress(downLoadFileSize);
                        // The mark advances by exactly 5 MB rather than to the current count, so
                        // reports stay on a 5 MB grid.
                        lastHandleProgress = lastHandleProgress + SIZE_5M;
                    }
                }

                // Cancellation is seen only between blocks, after the block just read has been
                // written and counted.
                if (onStop == true) {
                    MyLog.i(TAG, "stop download success, taskid is " + Utils.toSafeText(taskID));
                    handleResultCode(RESULT_FILE_COPY_CANCELED);
                    break;
                }
            }

            // A final report is always sent, so listeners see the last count even when it falls
            // between steps.
            handleProgress(downLoadFileSize);

            // Success needs the written count to equal the expected size exactly; a shorter or a
            // longer source both yield RESULT_FILE_COPY_FAILED.
            if (downLoadFileSize != mTotalSize)
            {
                handleResultCode(RESULT_FILE_COPY_FAILED);
                MyLog.i(TAG,"download failed,the download file is incomplete!");
                return;
            }

            handleResultCode(RESULT_FILE_COPY_SUC);
            MyLog.i(TAG, "download succ!");

        } catch (IOException e) {
            MyLog.e(TAG, "copyToFile occur an exception:" + Utils.toSafeText(e.toString()));
            handleResultCode(RESULT_FILE_COPY_FAILED);
        } finally {
            // Runs on every exit after the null-stream check, including the early return and
            // exceptions, so the handler learns that the task ended.
            popRunningList();

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "output Stream", e);
                }
            }
            // A stopped copy leaves a partial file, which is removed after the stream is closed.
            if (onStop == true) {
                deleteTrashFile(destFile);
            }
        }
    }

    private void popRunningList() {
        Bundle taskidbundle = new Bundle();
        taskidbundle.putString("taskid", taskID);
        Message msg = this.mTaskHandler.obtainMessage();
        msg.what = 1;
        msg.setData(taskidbundle);
        this.mTaskHandler.sendMessage(msg);
    }

    private void safeCloseInputStream(InputStream mInputStream) {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                MyLog.e(TAG,
                        "safeCloseOutputStream stream.close fail Exception "
                                + Utils.toSafeText(e.toString()));
            }
        }

    }

    public void deleteTrashFile(File file) {
        if (file.exists()) {
            file.delete();
        }

    }
}
