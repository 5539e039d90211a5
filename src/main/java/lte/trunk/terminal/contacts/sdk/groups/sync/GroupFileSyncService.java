/*
 * Processes a group-list update on a worker thread while a wake lock is held. doWakefulWork
 * requires a logged-in user; handleGroupFileSync then reads the contacts_uri extra, checks it
 * still equals the sync URL cached in GroupFileManager, and passes it to GroupFileSyncHelper.
 * Because of that comparison, when several update broadcasts arrive in quick succession, only runs
 * whose URL matches the latest cached one do the work. Queued runs carrying an older URL are
 * skipped.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

public class GroupFileSyncService extends IntentServiceWithWakeLock {
    private static final String TAG = "GroupSync.GroupFileSyncService";

    private Context mContext;

    public GroupFileSyncService() {
        super("GroupSync.GroupFileSyncService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        ECLog.i(TAG, "==========================doWakefulWork===============================");
        try {
            mContext = this;

            if (!TDUtils.isUserLogin()) {
                ECLog.i(TAG, "user not login,return");
                return;
            }
            handleGroupFileSync(intent);
        } catch (Exception e) {
            ECLog.e(TAG, "doWakefulWork exception", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ECLog.i(TAG, "==========================onDestroy===============================");
    }

    /**
     * 处理组同步
     */
    private void handleGroupFileSync(Intent intent) {
        // The key matches the extra that GroupFileUpdateReceiver puts on the intent.
        String url = intent.getStringExtra("contacts_uri");
        boolean urlCheckResult = reCheckUrl(url);

        ECLog.i(TAG, "handleGroupFileSync, urlCheckResult : " + IoUtils.getConfusedText(String.valueOf(urlCheckResult)));
        if (urlCheckResult) {
            GroupFileSyncHelper groupFileHelper = new GroupFileSyncHelper(mContext);
            // The helper's result is only logged; a failure is not retried by this service.
            boolean handleSuccess = groupFileHelper.handleGroupFileFromUrl(url);

            ECLog.i(TAG, "handleGroupFileGenerate, handleSuccess : " + IoUtils.getConfusedText(String.valueOf(handleSuccess)));
        }
    }

    /* 收到广播存入缓存的组地址进行对比，如果相等，则返回true，否则返回false */
    private boolean reCheckUrl(String url) {
        // A null or empty URL, or a cached URL that is null or different, gives false. For
        // example, cached "b" and incoming "a" gives false.
        boolean ret = false;

        if (TextUtils.isEmpty(url)) {
            ECLog.i(TAG, "reCheckUrl, url is null or empty.");
        } else {
            String cacheUrl = GroupFileManager.getInstance(mContext).getSyncUrl();
            if (url.equals(cacheUrl)) {
                ECLog.i(TAG, "reCheckUrl, url is equal with sync url.");
                ret = true;
            } else {
                ECLog.i(TAG, "reCheckUrl, url is not equal with sync url.");
            }
        }

        ECLog.i(TAG, "reCheckUrl, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        return ret;
    }

}
