/*
 * Bound service that downloads the members of one group on request and reports the outcome through
 * a client callback. A client first registers an IDownloadCallBack and then passes a group DN.
 * Only once a callback is present does that start a new thread, which runs under a lock shared
 * through CommonUnit. The thread decides between a full and an incremental fetch. When 100 groups
 * already have stored members and the group is new, it first deletes the members of the first
 * listed group. It then calls OnProgressChanged unless the client has unbound. The binder stubs
 * and the download thread share mGroupDN, mCallBack and mUnbind.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.netUtils.controller.GroupInfoProcessor;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * 下载单个群成员列表
 */
public class GroupMembersDownLoadService extends Service {

    private final String TAG = "GroupMembersUtils";

    /**
     * Cap on how many groups may have members stored; when it is reached for a new group, one
     * stored group's members are deleted first.
     */
    private static final int GROUP_OPTION_DOWNLOAD_MAX = 100;

    /**
     * Holds at most one entry, because initGroupDN clears it before adding; the download thread
     * reads index 0.
     */
    private ArrayList<String> mGroupDN = new ArrayList<String>();
    /**
     * Single client callback; a later registerCallback replaces it, and unregisterCallback leaves
     * it in place.
     */
    private IDownloadCallBack mCallBack;
    private Context mContext;

    private IDownloadService.Stub mBinder = new IDownloadService.Stub() {

        @Override
        public void unregisterCallback(IDownloadCallBack db) {
        }

        @Override
        public void registerCallback(IDownloadCallBack db) {
            ECLog.d(TAG, "registerCallback  ----");
            mCallBack = db;

        }

        @Override
        public void setCurentGroupDN(String groupDNList) {
            // The DN is always stored, but the download runs only when a callback was registered
            // beforehand; otherwise nothing starts until a later call.
            initGroupDN(groupDNList);
            if (mCallBack != null) {
                ECLog.d(TAG, "setCurentGroupDN: mCallBack is not null,startDownload");
                startDownload();
            }
        }
    };

    /**
     * Set in onUnbind and cleared in onBind and onRebind; the download thread checks it before
     * each callback.
     */
    private boolean mUnbind;

    @Override
    public IBinder onBind(Intent intent) {
        ECLog.d(TAG, "DownLoadService  onBind----");
        mContext = this;
        mUnbind = false;
        return mBinder;
    }

    @Override
    public void onCreate() {
        ECLog.d(TAG, "DownLoadService  onCreate----");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ECLog.d(TAG, "DownLoadService  onStartCommand----");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        ECLog.d(TAG, "DownLoadService  onRebind----");
        mUnbind = false;
        super.onRebind(intent);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        ECLog.d(TAG, "DownLoadService  onStart----");
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ECLog.d(TAG, "DownLoadService  onUnbind----");
        mUnbind = true;
        return super.onUnbind(intent);
    }

    /**
     * Each call starts a fresh thread, and runs started back to back wait on the shared lock in
     * run and execute one after another.
     */
    public void startDownload() {
        // run the download task.
        DownMembersRunnable member = new DownMembersRunnable();

        Thread thread = new Thread(member);
        thread.start();
    }

    class DownMembersRunnable implements Runnable {
        @Override
        public void run() {
            // Everything below holds this monitor, so downloads and any other code that locks the
            // same object never overlap.
            synchronized (CommonUnit.getInstance().getGroupMemberLock()) {
                ECLog.i(TAG, "begin to download group members");
                GroupInfoProcessor processor = EcontactFactory.getInstance().getGroupLogManager()
                        .getGroupInfoProcessor();
                String groupDN = mGroupDN.get(0);
                ECLog.i(TAG, "groupDN=" + IoUtils.getConfusedText(groupDN));
                // 转换下发的群信息
                if (groupDN != null && TDUtils.isBtruncMode()) {
                    groupDN = groupDN.replace(CommonUnit.getInstance().getCountryCode(), "");
                    ECLog.i(TAG, "BTRUNC groupDN No CC=" + IoUtils.getConfusedText(groupDN));
                }
                ContentResolver resolver = getContentResolver();
                // 获取已下载群成员的群,目前只支持100个功能
                ArrayList<String> hasMemberGroupDNInDb = new ArrayList<String>();
                hasMemberGroupDNInDb = EcontactFactory.getInstance().getGroupInfoDb().getHasMemberGrpDnList(resolver);
                ECLog.i(TAG, "GROUP_MEMBER_DOWNLOAD, hasMemberGroupDNInDb.size() = " + hasMemberGroupDNInDb.size());
                boolean needDownload = false;
                ArrayList<String> needDownloadGroupDnList = new ArrayList<String>();
                ArrayList<String> needGMEtagsList = new ArrayList<String>();
                int errCode = 0;
                // 判断本地是否已有该群成员
                if (!hasMemberGroupDNInDb.contains(groupDN)) {
                    needDownloadGroupDnList.add(groupDN);
                    needDownload = true;
                } else {
                    needDownload = processor.needDownloadGroupMembers(groupDN, needDownloadGroupDnList, needGMEtagsList);
                }
                ECLog.i(TAG, "needDownload:" + needDownload);
                // If nothing needs downloading, errCode stays 0 and the success report below is
                // still sent.
                if (needDownload && needDownloadGroupDnList.size() > 0) {
                    // 如果已有100个群，应该先删除本地数据库第一个群成员
                    if (hasMemberGroupDNInDb.size() == GROUP_OPTION_DOWNLOAD_MAX
                            && !hasMemberGroupDNInDb.contains(groupDN)) {
                        ECLog.i(TAG, "deleteGroupMembersInDb, hasMemberGroupDNInDb.get(0) = "
                                + IoUtils.getConfusedText(hasMemberGroupDNInDb.get(0)));
                        EcontactFactory.getInstance().getGroupInfoDb()
                                .deleteGroupMembersInDb(resolver, hasMemberGroupDNInDb.get(0), TDUtils.isBtruncMode());
                    }
                    // Etags collected by needDownloadGroupDnList's check select an incremental
                    // fetch; without them the fetch is full.
                    if (needGMEtagsList.size() > 0) {
                        ECLog.i(TAG, "fetchAndUpdateMembersOfGroupListIncrement");
                        errCode = processor.getGroupMembersByGroupList(null, needDownloadGroupDnList, needGMEtagsList);
                    } else {
                        ECLog.i(TAG, "fetchAndUpdateMembersOfGroupListFull");
                        errCode = processor.fetchAndUpdateMembersOfGroupListFull(needDownloadGroupDnList);
                    }
                }
                // Any nonzero code from either fetch method lands here; the client is told with
                // counts (0, 0), and then a retry alarm is checked.
                if (errCode != 0) {
                    ECLog.e(TAG, "reLoginUser or download group member failed.");
                    try {
                        if (!mUnbind) {
                            // 是否处理登录失败,目前不处理 处理成失败
                            ECLog.d(TAG, "OnProgressChanged   totalCount--- 0");

                            mCallBack.OnProgressChanged(mGroupDN.get(0), 0, 0);
                        } else {
                            ECLog.e(TAG, "is Unbind,so OnProgressChanged not be called");
                        }
                    } catch (RemoteException e) {
                        ECLog.e("GroupMembersUtils", e);
                        // A failed callback returns here, so checkStartGroupMembersAlarm is not
                        // reached in that case.
                        return;
                    }
                    // 检查重试时钟
                    processor.checkStartGroupMembersAlarm(errCode);
                    return;
                }

                try {
                    if (!mUnbind) {
                        // The success report also passes 0 for both counts.
                        int totalCount = 0;// 0表示下载成功
                        ECLog.d(TAG, "OnProgressChanged   totalCount---" + totalCount);
                        mCallBack.OnProgressChanged(mGroupDN.get(0), totalCount, totalCount);
                    } else {
                        ECLog.e(TAG, "is Unbind,so OnProgressChanged not be called");
                    }
                } catch (RemoteException e) {
                    ECLog.e("GroupMembersUtils", e);
                    return;
                }

                ECLog.i(TAG, "download group members end");
            }
        }
    }

    /**
     * The whole argument is stored as one element, without splitting it on any separator.
     */
    protected void initGroupDN(String groupDNList) {

        mGroupDN.clear();
        mGroupDN.add(groupDNList);

    }
}
