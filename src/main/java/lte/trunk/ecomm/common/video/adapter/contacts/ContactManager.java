/*
 * Answers video-call questions about groups and contacts by combining content-provider reads made
 * through a ContactProc with the SDK's group cluster. One lazily created instance owns the
 * ContactProc, while the name cache and its two locks are static and shared. Name lookups go
 * through a cache of at most 100 entries that serves stored names while they are under five
 * seconds old and refreshes them in the background once they are over one second old. Group checks
 * and terminal-type lookups read the providers without caching.
 */
package lte.trunk.ecomm.common.video.adapter.contacts;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.common.video.utils.VideoThreadPoolManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.GroupCluster;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.utils.GroupManager;

/**
 * 数据获取查询，提供内存缓存的基本能力
 *
 */
public class ContactManager
{
    private static final String TAG = "ContactManager";

    private static volatile ContactManager mInstance = null;

    /**
     * Held across the whole check-and-reload in queryNameByNum so two callers missing the same key
     * do not both block on a query; mMapLock is only ever taken inside it or alone, never the
     * other way round.
     */
    private static final Object mContactLock = new Object();              // 读取联系人锁

    private static final Object mMapLock = new Object();              // 内存锁

    /**
     * On the 101st distinct key the removeEldestEntry override drops the entry inserted first; the
     * map keeps insertion order, and re-putting an existing key does not move it.
     */
    private static final int MAXIMUM_SIZE = 100;

    /**
     * A cache hit older than this many milliseconds still returns the stored name but also queues
     * a background refresh.
     */
    private static final long FAST_QUERY_TIME_MS = 1000;

    /**
     * An entry older than this is ignored, and the name is read synchronously before returning.
     */
    private static final long MAX_SAVE_TIME_MS = 5000; // 5s缓存时间

    private static final LinkedHashMap<String, UserNumInfo> mMap =
        new LinkedHashMap<String, UserNumInfo>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, UserNumInfo> eldest)
        {
            return size() > MAXIMUM_SIZE;
        }
    };

    private final ContactProc mContactProc;

    public static ContactManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (ContactManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ContactManager();
                }
            }
        }

        return mInstance;
    }

    private ContactManager()
    {
        mContactProc = new ContactProc();
    }

    /**
     * Returns true when the group cannot be resolved, so an empty number or missing provider row
     * never blocks video; otherwise a global or currently active group passes, and any other group
     * needs the scan switch ON and its own scannable flag.
     */
    public boolean isVideoGroupCallSupported(boolean isBtruncMode, String groupNum)
    {
        if (TextUtils.isEmpty(groupNum))
        {
            MyLog.i(TAG, "isVideoGroupCallSupported: WARNING, groupNum is null");
            return true;
        }

        GroupItem groupItem;

        groupItem = mContactProc.getGroupItemByGroupDn(isBtruncMode, groupNum);
        if (groupItem == null)
        {
            MyLog.i(TAG, "isVideoGroupCallSupported: WARNING, groupItem is null, isBtruncMode:"
                + isBtruncMode);
            return true;
        }

        // 组不可见为全局组,支持可视对讲
        if (groupItem.getInvisiable() == true)
        {
            return true;
        }

        // 当前活动组,支持可视对讲
        if (UserNumberUtil.isSameUser(groupNum, mContactProc.getActiveGroupNumberFromDb(isBtruncMode)))
        {
            return true;
        }

        // 非全局组,扫描开关打开且组设置可被扫描,支持可视对讲
        boolean ret = mContactProc.queryGroupsScanbleSwitch() && (groupItem.getGroupScan() == true);

        return ret;
    }

    public String getCurrentGroupNumber()
    {
        String currentGroupNum;

        GroupCluster groupCluster = GroupManager.getInstance().getGroupCluster();

        GroupItem currentGroupItem = groupCluster.queryActiveGroup();
        if (currentGroupItem == null)
        {
            MyLog.i(TAG, "curGroupItem is null , return null");
            return null;
        }
        currentGroupNum = currentGroupItem.getGroupNumber();
        if (currentGroupNum == null)
        {
            MyLog.i(TAG, "groupNum is null , return null");
            return null;
        }

        MyLog.i(TAG, "getCurrentGroupNumber , currentGroupNum:" + Utils.toSafeText(currentGroupNum));

        return currentGroupNum;
    }

    /** 根据号码从联系人获取名称
     * 根据一个号码获取名称
     * @param phoneNumber
     * @return
     */
    public String queryNameByNum(final String phoneNumber, final boolean isTmo)
    {
        if (TextUtils.isEmpty(phoneNumber))
        {
            return null;
        }

        MyLog.i(TAG, "queryNameByNum phoneNumber = " + Utils.toSafeText(phoneNumber) + ", isTmo = " + isTmo);

        // Entries are keyed by number and TMO flag together, so one number looked up in both modes
        // takes two entries.
        final String key = UserNumInfo.getKey(phoneNumber, isTmo);

        UserNumInfo info = null;

        synchronized (mContactLock)
        {
            boolean isNeedUpdateNow = true;

            synchronized (mMapLock)
            {
                info = mMap.get(key);
            }

            if ((info != null)
                    && (SystemClock.elapsedRealtime() - info.getLastUpdateTime() <= MAX_SAVE_TIME_MS))
            {
                isNeedUpdateNow = false;
            }

            if (isNeedUpdateNow)
            {
                // The entry is cached even when no name was found, so a null name is remembered
                // and returned like any other.
                info = getInfoByQuery(phoneNumber, isTmo);

                synchronized (mMapLock)
                {
                    mMap.put(key, info);
                }

                return info.getName();
            }
        }

        long currentTime = SystemClock.elapsedRealtime();

        // Example: an entry stamped at t=0 and read at t=3000 is 3000 ms old, so a background
        // query replaces it while this call returns the old name; read again at t=3500 it is 500
        // ms old and nothing is queued.
        if (currentTime - info.getLastUpdateTime() > FAST_QUERY_TIME_MS)
        {
            // 在线程池中异步刷新缓存
            VideoThreadPoolManager.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    UserNumInfo asyncUserNumInfo = getInfoByQuery(phoneNumber, isTmo);
                    synchronized (mMapLock)
                    {
                        mMap.put(key, asyncUserNumInfo);
                    }

                }
            }, "UI_VIDEO");
        }
        else
        {
            MyLog.i(TAG, "queryNameByNum not > FAST_QUERY_TIME_MS");
        }

        // Restamping a served entry keeps it inside the five-second window, so a number read at
        // least every 5000 ms is never reloaded synchronously and stays current only through the
        // background refreshes.
        info.setLastUpdateTime(currentTime);

        return info.getName();
    }

    @NonNull
    private UserNumInfo getInfoByQuery(String phoneNumber, final boolean isTmo)
    {
        UserNumInfo info = new UserNumInfo();
        String name = mContactProc.queryContactNameFormPhoneNUM(phoneNumber, isTmo);

        info.setNumber(phoneNumber);
        info.setTmo(isTmo);
        info.setName(name);
        info.setLastUpdateTime(SystemClock.elapsedRealtime());
        return info;
    }

    /**
     * 获取终端分型号
     *
     * @param phoneNumber
     */
    public int queryContactUnTypeByNum(String phoneNumber)
    {
        try
        {
            MyLog.i(TAG, "queryContactsUnTypeByNum");
            int ret = mContactProc.queryContactUnTypeByNum(phoneNumber);
            return ret;
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "queryContactsUnTypeByNum" + " e=" + e.getMessage());
        }
        // Any exception from the provider lookup is logged and becomes -1, the same value
        // ContactProc gives for an empty number or no matching row.
        return -1;
    }
}
