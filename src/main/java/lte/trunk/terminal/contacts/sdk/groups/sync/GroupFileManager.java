/*
 * A process-wide singleton holding the group-file sync state shared by this package's receivers
 * and services: three expectation flags, the latest sync URL and a group status listener.
 * GroupFileExpectReceiver sets the flags and then calls startOrStopGroupStatusListener. That call
 * registers a listener with GroupStatusUtils when any flag is set and tears it down otherwise.
 * When the listener reports a finished group update and a flag is still set, the manager starts
 * GroupFileGenerateService. GroupFileUpdateReceiver stores the sync URL, which
 * GroupFileSyncService later compares against.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class GroupFileManager
{
    private static final String TAG = "GroupSync.GroupFileManager";

    /**
     * The stored context is the application context taken in getInstance, not the context of a
     * receiver or service.
     */
    @SuppressLint("StaticFieldLeak")//可以忽略掉内存泄漏的
    private static volatile GroupFileManager mInstance;//静态对象引用

    /**
     * Guards creation of the single instance in getInstance.
     */
    private static final Object mLock = new Object();

    /**
     * The three flags default to false until an expect broadcast arrives, and afterwards hold the
     * values from the most recent one.
     */
    private boolean expectGroups = false;//缓存是否预期拉组结果
    private boolean expectClusters = false;//缓存是否预期拉组结果
    private boolean expectClusterMembers = false;//缓存是否预期拉组结果

    private GroupStatusUtils mGroupStatusUtils;
    private GroupStatusUtils.OnGroupStatusChangeListener mOnGroupStatusChangeListener;

    /**
     * Holds the last URL stored by GroupFileUpdateReceiver. It stays null until the first update
     * broadcast, and while it is null GroupFileSyncService rejects every URL.
     */
    private String mSyncUrl;//缓存组同步URL

    private Context mContext;
    private GroupFileManager(Context context)
    {
        mContext = context;

    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The first caller's
     * context is converted to its application context and kept; contexts passed on later calls are
     * used only for this lookup. If the first call passes null, mContext stays null, and
     * startGroupFileGenerateService then only logs an error.
     */
    public static GroupFileManager getInstance(Context context)
    {
        Context mContext = null;
        if (context != null)
        {
            mContext = context.getApplicationContext();
        }

        if (mInstance == null)
        {
            synchronized (mLock)
            {
                if (mInstance == null)
                {
                    mInstance = new GroupFileManager(mContext);
                }
            }
        }
        return mInstance;
    }

    public void init() {
        ECLog.i(TAG,"init");
    }

    public void destroy() {
        ECLog.i(TAG, "init");
        stopGroupStatusListener();
    }

    /**
     * Returns true if any of the three flags is set. For example, groups false, clusters true and
     * members false gives true.
     */
    public boolean isExpectGenerateFile() {
        boolean isExpect = isExpectGroups() || isExpectClusters() || isExpectClusterMembers();

        ECLog.i(TAG, "isExpectGenerateFile : " + IoUtils.getConfusedText(String.valueOf(isExpect)));

        return isExpect;
    }

    public boolean isExpectGroups() {
        ECLog.i(TAG, "isExpectGroups : " + IoUtils.getConfusedText(String.valueOf(expectGroups)));

        return expectGroups;
    }

    public void setExpectGroups(boolean expectGroups) {
        ECLog.i(TAG, "setExpectGroups, expectGroups : " + IoUtils.getConfusedText(String.valueOf(expectGroups)));
        this.expectGroups = expectGroups;
    }

    public boolean isExpectClusters() {
        ECLog.i(TAG, "isExpectClusters : " + IoUtils.getConfusedText(String.valueOf(expectClusters)));

        return expectClusters;
    }

    public void setExpectClusters(boolean expectClusters) {
        ECLog.i(TAG, "setExpectClusters, expectClusters : " + IoUtils.getConfusedText(String.valueOf(expectClusters)));
        this.expectClusters = expectClusters;
    }

    public boolean isExpectClusterMembers() {
        ECLog.i(TAG, "isExpectClusterMembers : " + IoUtils.getConfusedText(String.valueOf(expectClusterMembers)));

        return expectClusterMembers;
    }

    public void setExpectClusterMembers(boolean expectClusterMembers) {
        ECLog.i(TAG, "setExpectClusterMembers, expectClusterMembers : " + IoUtils.getConfusedText(String.valueOf(expectClusterMembers)));
        this.expectClusterMembers = expectClusterMembers;
    }

    public String getSyncUrl() {
        ECLog.i(TAG, "getSyncUrl : " + IoUtils.getConfusedText(String.valueOf(mSyncUrl)));

        return mSyncUrl;
    }

    public void setSyncUrl(String mSyncUrl) {
        ECLog.i(TAG, "setSyncUrl : " + IoUtils.getConfusedText(String.valueOf(mSyncUrl)));
        this.mSyncUrl = mSyncUrl;
    }

    /**
     * 根据是否预期生成组文件，开启或关闭组更新状态监听特性
     */
    public void startOrStopGroupStatusListener() {

        // A repeated call while flags stay set reuses the existing GroupStatusUtils and listener
        // objects and calls startGroupStatusListen again.
        if (isExpectGenerateFile()) {
            startGroupStatusListener();
        } else {
            stopGroupStatusListener();
        }
    }

    private void startGroupStatusListener() {
        ECLog.i(TAG, "startGroupStatusListener");
        // The helper and listener are created lazily and kept until stopGroupStatusListener clears
        // them, so a start that follows a stop builds fresh instances.
        if (mGroupStatusUtils == null) {
            mGroupStatusUtils = new GroupStatusUtils(mContext);
        }
        if (mOnGroupStatusChangeListener == null) {
            mOnGroupStatusChangeListener = new MyOnGroupStatusChangeListener(mContext);
        }
        mGroupStatusUtils.startGroupStatusListen(mOnGroupStatusChangeListener);
    }

    private void stopGroupStatusListener() {
        ECLog.i(TAG, "stopGroupStatusListener");
        // Both references are cleared, so the next start creates new objects. A stop when nothing
        // was started only logs.
        if (mGroupStatusUtils != null) {
            mGroupStatusUtils.stopGroupStatusListen();
            mGroupStatusUtils = null;
        }
        if (mOnGroupStatusChangeListener != null) {
            mOnGroupStatusChangeListener = null;
        }
    }

    /**
     * 启动组文件生成Service
     */
    private void startGroupFileGenerateService() {
        // A null context is logged and no service is started. Exceptions from startService are
        // caught and logged.
        if (mContext == null) {
            ECLog.e(TAG, "startGroupFileGenerateService, mContext is null.");
        } else {
            try {
                Intent intent = new Intent(mContext, GroupFileGenerateService.class);
                mContext.startService(intent);
                ECLog.i(TAG,"startGroupFileGenerateService, success.");
            } catch (Exception e) {
                ECLog.e(TAG, "startGroupFileGenerateService, exception : " + Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /**
     * Declared as a static nested class, so it holds no reference to the manager. It looks up the
     * singleton again on each callback and therefore sees flag changes made after it was
     * registered.
     */
    private static class MyOnGroupStatusChangeListener implements GroupStatusUtils.OnGroupStatusChangeListener
    {
        private Context context;

        MyOnGroupStatusChangeListener(Context context) {
            this.context = context;
        }

        @Override
        public void onGroupUpdateDown() {
            boolean expectGroups = GroupFileManager.getInstance(context).isExpectGroups();
            boolean expectClusters = GroupFileManager.getInstance(context).isExpectClusters();
            boolean expectClusterMembers  = GroupFileManager.getInstance(context).isExpectClusterMembers();
            ECLog.i(TAG, "MyOnGroupStatusChangeListener, onGroupUpdateDown, expectGroups : " + IoUtils.getConfusedText(String.valueOf(expectGroups))
            + " , expectClusters : " + IoUtils.getConfusedText(String.valueOf(expectClusters))
            + " , expectClusterMembers : " + IoUtils.getConfusedText(String.valueOf(expectClusterMembers)));

            // The flags are reread at callback time, so an expect broadcast that clears all of
            // them before the update finishes prevents the service from starting.
            if (expectGroups || expectClusters || expectClusterMembers) {
                if (context == null) {
                    ECLog.e(TAG, "MyOnGroupStatusChangeListener, onGroupUpdateDown, mContext is null.");
                } else {
                    GroupFileManager.getInstance(context).startGroupFileGenerateService();
                }
            }
        }
    }
}
