/*
 * Generates the expected group file on a worker thread while a wake lock is held, through
 * IntentServiceWithWakeLock. doWakefulWork first requires a logged-in user.
 * handleGroupFileGenerate then rechecks the cluster update status in the group database and the
 * expectation flags in GroupFileManager. Only when both checks pass does GroupFileGenerateHelper
 * produce a file, and its path is broadcast to receivers holding the receive permission. The
 * incoming intent's extras are not read; GroupFileManager's status listener starts this service
 * without any.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;

public class GroupFileGenerateService extends IntentServiceWithWakeLock {
    private static final String TAG = "GroupSync.GroupFileGenerateService";

    /**
     * Set at the start of each doWakefulWork run to the service itself, so the helper methods
     * below have a Context to use.
     */
    private Context mContext;

    public GroupFileGenerateService() {
        super("GroupSync.GroupFileGenerateService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        ECLog.i(TAG, "==========================doWakefulWork===============================");
        // Any exception from the login check or the generation is caught and logged here, so it
        // does not propagate out of the worker.
        try {
            mContext = this;

            if (!TDUtils.isUserLogin()) {
                ECLog.i(TAG, "user not login,return");
                return;
            }
            handleGroupFileGenerate();
        } catch (Exception e) {
            ECLog.e(TAG, "doWakefulWork exception", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ECLog.i(TAG, "==========================onDestroy===============================");
    }

    /* 处理组文件生成 */
    private void handleGroupFileGenerate() {
        //再次检查update_status，如果不为0，则直接返回
        boolean isUpdateDown = reCheckUpdateStatus();

        // Both conditions are required: the update status must read 0, and at least one
        // expectation flag must still be set. If a newer expect broadcast cleared all flags after
        // this service was started, nothing is generated.
        boolean isExpectGenerateFile = GroupFileManager.getInstance(mContext).isExpectGenerateFile();
        ECLog.i(TAG, "handleGroupFileGenerate, isUpdateDown : " + IoUtils.getConfusedText(String.valueOf(isUpdateDown))
                + " , isExpectGenerateFile : "  + IoUtils.getConfusedText(String.valueOf(isExpectGenerateFile)));
        if (!isUpdateDown || !isExpectGenerateFile) {
            return;
        }

        GroupFileGenerateHelper groupFileGenerateHelper = new GroupFileGenerateHelper(mContext);
        // A null or empty path from the helper means no file was produced, and no result broadcast
        // is sent.
        String filePath = groupFileGenerateHelper.generateFile();
        if (TextUtils.isEmpty(filePath)) {
            ECLog.i(TAG, "handleGroupFileGenerate, filePath is null or empty. ");
        } else {
            ECLog.i(TAG, "handleGroupFileGenerate, filePath : " + IoUtils.getConfusedText(filePath));
            notifyFileGenerated(filePath);
        }
    }

    /* 如果预期生成了组文件（分组、组成员、关联组），通过广播通知预期组管理特性 */
    private void notifyFileGenerated(String filePath) {
        // The result broadcast carries only the file path.
        Intent intent = new Intent("lte.trunk.action.EXPECT_GROUP_FILE_RESULT");
        //给Intent加上0x01000000 flag（FLAG_RECEIVER_INCLUDE_BACKGROUND），使广播也能发送到后台的接收者
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(0x01000000);
        }
        intent.putExtra("filePath", filePath);
        try {
            if (mContext == null) {
                ECLog.e(TAG, "notifyFileGenerated, mContext is null.");
            } else {
                // Passing the permission string restricts delivery to receivers that hold
                // RECEIVE_EXPECT_GROUP_FILE.
                mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_EXPECT_GROUP_FILE");
                ECLog.i(TAG,"notifyFileGenerated, success.");
            }
        } catch (Exception e)
        {
            // Send failures are logged and swallowed, and no retry happens here.
            ECLog.i(TAG, "notifyFileGenerated, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    /* 根据组文件接收组状态，再次检查update_status，如果不为0，则直接返回 */
    private boolean reCheckUpdateStatus() {
        // Starts as false, so a null context, resolver, factory or group database makes the caller
        // skip generation.
        boolean isUpdateDown = false;

        if (mContext == null) {
            ECLog.e(TAG, "reCheckUpdateStatus mContext is null");
        } else if (mContext.getContentResolver() == null) {
            ECLog.e(TAG, "reCheckUpdateStatus mContext.getContentResolver() is null");
        } else if (EcontactFactory.getInstance() == null) {
            ECLog.e(TAG, "reCheckUpdateStatus EcontactFactory.getInstance() is null");
        } else if (EcontactFactory.getInstance().getGroupInfoDb() == null) {
            ECLog.e(TAG, "reCheckUpdateStatus EcontactFactory.getInstance().getGroupInfoDb() is null");
        } else {
            int updateStatus;
            // In btrunc mode the status comes from a separate query on the same group database;
            // otherwise the standard cluster status is read.
            if (TDUtils.isBtruncMode()) {
                ECLog.i(TAG, "reCheckUpdateStatus btrunc");
                updateStatus = EcontactFactory.getInstance().getGroupInfoDb().getBtruncEclusterUpdateStatus(mContext.getContentResolver());
            } else {
                updateStatus = EcontactFactory.getInstance().getGroupInfoDb().getEclusterUpdateStatus(mContext.getContentResolver());
            }

            ECLog.i(TAG, "reCheckUpdateStatus, updateStatus : " + IoUtils.getConfusedText(String.valueOf(updateStatus)));
            // Only 0 counts as finished. For example, a status of 1 returns false and generation
            // is skipped.
            if (updateStatus == 0) {
                isUpdateDown = true;
            } else {
                isUpdateDown = false;
            }
        }
        return isUpdateDown;
    }
}
