/*
 * Listens for the group-list update broadcast and caches its contacts_uri extra in
 * GroupFileManager as the current sync URL. It then starts GroupFileSyncService with the same URL.
 * Caching before starting the service lets the service tell whether its URL is still the latest
 * one when it runs.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class GroupFileUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "GroupSync.GroupFileUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            ECLog.i(TAG, "onReceive action:" + IoUtils.getConfusedText(action));
            if ("lte.trunk.action.machine.GROUP_LIST_UPDATE".equals(action)) {
                String url = intent.getStringExtra("contacts_uri");
                ECLog.i(TAG, "url : " + IoUtils.getConfusedText(url));
                // A broadcast without a URL is ignored and leaves the previously cached URL in
                // place.
                if (!TextUtils.isEmpty(url)) {
                    //缓存新的同步地址
                    GroupFileManager.getInstance(context).setSyncUrl(url);
                    //启动服务去处理地址
                    startGroupFileSyncService(context, url);
                }
            }
        }
    }

    /**
     * The URL is passed under the same contacts_uri key that GroupFileSyncService reads. Start
     * failures are printed and logged, and the cached URL stays set, so a later broadcast with the
     * same URL still passes the service's check.
     */
    private void startGroupFileSyncService(Context mContext, String url) {
        if (mContext == null) {
            ECLog.e(TAG, "startGroupFileSyncService, mContext is null.");
        } else {
            try {
                Intent intent = new Intent(mContext, GroupFileSyncService.class);
                intent.putExtra("contacts_uri", url);
                mContext.startService(intent);
                ECLog.i(TAG,"startGroupFileSyncService, success.");
            } catch (Exception e) {
                e.printStackTrace();
                ECLog.e(TAG, "startGroupFileSyncService, exception : " + Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
