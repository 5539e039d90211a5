/*
 * Copies the upload media folder from its old user_de location to the new one at startup, but only
 * when the feature flag, the uploadFileRestore property and VideoFileUtil's move switch all allow
 * it. executeUploadFileCopy sets a budget of thread launches, and startFileCopy spends one launch
 * for each FileCopyThread. A thread that dies with an uncaught exception launches the next one
 * from its handler. Each thread alternates copy and verify steps and stores the final state (2
 * done, -1 discarded) through VideoFileUtil.setFileTaskState.
 */
package lte.trunk.ecomm.common.video.file;

import android.content.Context;

import lte.trunk.ecomm.common.video.adapter.FeatureInfo;
import lte.trunk.ecomm.common.video.utils.VideoFileUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 客户端升级时,源文件拷贝工具类
 * 用于客户端数据在 data_ce 和 data_de同步拷贝,可参考 VideoFileUtil中的代码说明
 */

public class FileMigration {

    private static final String TAG = "FileMigration";
    private Context mContext;
    private int maxThreadRunTimes = 0;

    private static volatile FileMigration ins = null;

    private FileMigration(Context context) {
        mContext = context;
    }

    /**
     * Uses double-checked locking on the volatile field; the context from the first call is kept
     * and contexts passed later are ignored.
     */
    public static FileMigration getInstance(Context context) {
        if (ins == null) {
            synchronized (FileMigration.class) {
                if (ins == null){
                    ins = new FileMigration(context);
                }
            }
        }
        return ins;
    }

    /**
     * 开机执行源文件拷贝逻辑
     */
    public void executeUploadFileCopy() {
        boolean uploadFileRestore = FeatureInfo.isSupportUploadFileRestore();
        if (!uploadFileRestore) {
            MyLog.i(TAG, "executeUploadFileCopy not need!");
            return;
        }

        String dataRestore = RuntimeEnv.getTAppProperty("uploadFileRestore", "false");
        if (!"true".equals(dataRestore)) {
            MyLog.i(TAG, "executeUploadFileCopy dataRestore: " + dataRestore + ", not need!");
            return;
        }

        boolean launchFileMoveEnable = VideoFileUtil.isFileMoveEnable(mContext);
        if (!launchFileMoveEnable) {
            MyLog.i(TAG, "executeUploadFileCopy launchFileMoveEnable is false");
            return;
        }

        // Ten launches in all: startFileCopy decrements before it checks, so the values 9 down to
        // 0 each start a thread. The eleventh call, after ten crashed threads, reaches -1 and
        // discards.
        maxThreadRunTimes = 10;
        startFileCopy();

    }

    /**
     * 启动我们自己的拷贝任务
     * 从原路径上将源文件拷贝到新路径, 可参考 VideoFileUtil 中的注释说明
     */
    private void startFileCopy() {
        maxThreadRunTimes = maxThreadRunTimes - 1;
        if (maxThreadRunTimes >= 0) {
            FileCopyThread thread = new FileCopyThread();
            // The handler runs on the dying thread and calls startFileCopy again, which spends
            // another launch. The new thread starts over at state 0 with a fresh error budget.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    MyLog.i(TAG, "startFileCopy uncaughtException e: " + e.getMessage());
                    startFileCopy();
                }
            });
            thread.start();
        } else {
            MyLog.i(TAG, "startFileCopy discard old file");
            // -1: 丢弃
            VideoFileUtil.setFileTaskState(mContext, -1);
        }
    }

    /**
     * 从原 path 路径拷贝到新的 path 路径, 如原数据在 data_de 下将 /data/user_de/0/lte.trunk.tapp.telephony/files/lte_pix
     * 下的数据拷贝到 /data/user_de/0/lte.trunk.tapp/files/lte_pix 下
     */
    private class FileCopyThread extends Thread {
        /**
         * Each thread gets 20 failed copy or verify attempts; a failed verify also sends the
         * thread back to copying.
         */
        private static final int MAX_OF_ERRORS = 20;
        // 0: 待拷贝, 1: 已拷贝待校验, 2: 校验完成, -1: 丢弃
        private int state = 0;
        private int errCount = MAX_OF_ERRORS;

        @Override
        public void run() {
            MyLog.i(TAG, "FileCopyThread run errCount: " + errCount);
            // Attempts run back to back, e.g. copy ok (state 1), verify fails (state 0, errCount
            // 19), copy ok, verify ok (state 2), after which the state is stored and the loop
            // exits.
            while (errCount > 0) {
                switch(state) {
                    case 0: {
                        //execute copy file
                        boolean copySuccess = VideoFileUtil.copyFolder("/data/user_de/0/lte.trunk.tapp.telephony/files/lte_pix",
                                "/data/user_de/0/lte.trunk.tapp/files/lte_pix");
                        MyLog.i(TAG, "copySuccess: " + copySuccess);
                        if (copySuccess) {
                            state = 1;
                        } else {
                            errCount--;
                        }
                        break;
                    }
                    case 1: {
                        boolean check = VideoFileUtil.checkFolder("/data/user_de/0/lte.trunk.tapp.telephony/files/lte_pix",
                                "/data/user_de/0/lte.trunk.tapp/files/lte_pix");
                        if (check) {
                            state = 2;
                        } else {
                            state = 0;
                            errCount--;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Once the budget is spent, -1 is stored and the while condition ends the loop.
                // The thread then returns normally, so no further thread is launched.
                if (errCount <= 0) {
                    state = -1;
                    VideoFileUtil.setFileTaskState(mContext, state);
                }

                MyLog.i(TAG, VideoFileUtil.stateToString(state));
                if (state == 2) {
                    VideoFileUtil.setFileTaskState(mContext, state);
                    break;
                }
            }
        }
    }

}
