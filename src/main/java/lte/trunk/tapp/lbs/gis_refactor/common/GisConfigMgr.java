/*
 * Builds DataManager URIs for GIS settings, the user profile's report authority, the stored TUN
 * and desk readiness, then registers one DataObserver. A GIS settings change reloads switch,
 * period, event list and distance into gpsCfgInfo_2 and pushes them to the Gis.Subscribe reporter.
 * A profile change re-reads report authority, hands it to the GisReportManager adapter and reloads
 * the settings. A desk change records isDeskAvailable and replays any deferred GPS prompt. Static
 * helpers decide report authority from the EApp version and user profile, and read the no-remind
 * flag.
 */
package lte.trunk.tapp.lbs.gis_refactor.common;

import android.content.Context;
import android.os.Bundle;

import java.util.Set;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisGroupSubscribeReporter;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class GisConfigMgr {
    private DataObserver observer;
    private static final String TAG = "GisCfgManager";
    private String uriSwitch;
    private String uriPeriod;
    private String uriEvent;
    private String uriDistance;
    private String uriIsdn;
    private String uriGis;
    private String keyTUN;
    private String tun_str;
    private String uriProfile;
    private String uriDeskState;
    private Boolean isDeskAvailable = false;
    /**
     * Static because isOpenGisNoRemind reads it; it holds the value set by the most recently
     * constructed instance.
     */
    private static String uriGisDataNoRemindSwitch;
    /**
     * Holds parsed GIS settings; isopen defaults to 1 until the first reload.
     */
    public class gpsCfgInfo{
        private int isopen = 1;
        private long period;
        private int eventlist;
        private float distance;
    }

    gpsCfgInfo gpsCfgInfo_2 = null;

    public GisConfigMgr(Context context) {


        MyLog.i(TAG, "GisCfgManger");
        gpsCfgInfo_2 = new gpsCfgInfo();

        uriSwitch = DataManager.getUriFor("mdcconfig","GIS/GPSMSG_001");
        uriPeriod = DataManager.getUriFor("mdcconfig","GIS/GPSMSG_002");
        uriEvent = DataManager.getUriFor("mdcconfig","GIS/GPSMSG_003");
        uriDistance = DataManager.getUriFor("mdcconfig","GIS/GPSMSG_004");
        uriIsdn = DataManager.getUriFor("mdcconfig","GIS/GPSMSG_000");
        uriGis = DataManager.getUriFor("mdcconfig","GIS/");
        keyTUN = DataManager.getUriFor("storedata","KEY_TUN");
        uriProfile = DataManager.getUriFor("profile_user", "GISRptAuthor");
        uriGisDataNoRemindSwitch = DataManager.getUriFor("userdata","KEY_GIS_DATA_NO_REMIND");
        uriDeskState = DataManager.getUriFor("runtime", "LOGIN_READY");
        // Registered last, because the observer compares incoming URIs against the fields set
        // above.
        regDataChangedListener();
    }

    private void regDataChangedListener() {
        observer = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> uri) {
                for (String string : uri) {
                    MyLog.w(TAG,
                            "onDataChanged: uri=" + Utils.toSafeText(string));
                }
                // Branches are exclusive. A batch holding both uriGis and uriProfile only reloads
                // settings and does not re-read report authority.
                if (uri.contains(uriGis)) {
                    updateGroupSubscribeDataFromDC();
                } else if (uri.contains(uriProfile)) {
                	MyLog.i(TAG, "GisRptAuthor change");
                	boolean isGisRptAuthor = GisConfigMgr.isGisRptAuthor();
                	GisReportManager.getInstance().mAdapter.SetGisRptAuthor(isGisRptAuthor);
                	updateGroupSubscribeDataFromDC();
                } else if (uri.contains(uriDeskState)) {
                    MyLog.i(TAG, "uriDeskState change");
                    boolean deskState = DataManager.getDefaultManager().getBoolean(uriDeskState, false);
                    if (deskState)
                    {
                        isDeskAvailable = true;
                        GisReportManager.getInstance().mAdapter.NotifyOpenGpsOrSwitchDelay();
                    } else {
                        isDeskAvailable = false;
                    }
                }
            }
            @Override
			public void onDataDeleted(Set<String> uri) {
            	
            }
        };
        observer.addUri(uriGis);
        observer.addUri(uriProfile);
        // Desk state is only watched on other devices; getIsDeskAvailable answers true on TD
        // terminals without it.
        if (!DeviceInfo.isTDTerminal()) {
            observer.addUri(uriDeskState);
        }
        DataManager.getDefaultManager().addDataObserver(observer);
        MyLog.i(TAG, "addDataObserver");
    }

    private void updateGroupSubscribeDataFromDC()
    {
        DataManager dm = DataManager.getDefaultManager();
        if (dm != null)
        {
            tun_str = dm.getString(keyTUN, "");
            // Missing keys fall back to "1", "30", "0" and "0". Each value must be an integer
            // string, since Integer.valueOf throws on anything else. Distance is parsed as int and
            // widened to float.
            gpsCfgInfo_2.isopen = Integer.valueOf(dm.getString(uriSwitch, "1"));
            gpsCfgInfo_2.period = Integer.valueOf(dm.getString(uriPeriod,"30"));
            gpsCfgInfo_2.eventlist = Integer.valueOf(dm.getString(uriEvent,"0"));
            gpsCfgInfo_2.distance = Integer.valueOf(dm.getString(uriDistance, "0"));
        }
        MyLog.i(TAG, "queryGiscfgFromDC giscfg : , isopen = "
                + gpsCfgInfo_2.isopen + ", period = " + gpsCfgInfo_2.period
                + ", eventlist = " + gpsCfgInfo_2.eventlist + ", distance = "
                + gpsCfgInfo_2.distance);
        ((GisGroupSubscribeReporter)GisReportManager.getInstance().GetReporterByType("Gis.Subscribe"))
                .updateFromCfg(gpsCfgInfo_2.isopen == 0, (int)gpsCfgInfo_2.distance, (int)gpsCfgInfo_2.period);

    }

    /**
     * 
     * 获取GIS上报权限<br>.
     * 
     * @return boolean
     */
    public static boolean isGisRptAuthor()
    {
        // 获取Eapp版本号
        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
        // Without a readable EApp version, authority is denied.
        if (null == mEAppVersion)
        {
            MyLog.i(TAG, "eappversin is null");
            return false;
        }
        // 如果Eapp版本小于400，则直接视为有GIS上报权限
        if (mEAppVersion.compareVersion(400) < 0) {
            MyLog.i(TAG, "EApp version < 4.0, getGisRptAuthor is true.");
            return true;
        }

        // A missing SMManager or user profile also denies authority.
        SMManager sm = SMManager.getDefaultManager();
        if (sm == null)
        {
            MyLog.i(TAG, "getGisRptAuthor, sm is null.");
            return false;
        }

        Bundle profile = sm.getUserProfile();
        if (profile == null)
        {
            MyLog.i(TAG, "getGisRptAuthor, profile is null.");
            return false;
        }

        // 获取gis权限
        String strGisAuthor = profile.getString("GISAuthor", "0");
        MyLog.i(TAG, "strGisAuthor:" + strGisAuthor);

        // 获取gis上报权限
        String strGisRptAuthor = profile.getString("GISRptAuthor", "0");
        MyLog.i(TAG, "strGisRptAuthor:" + strGisRptAuthor);

        // Only the exact string "1" grants report authority; the default "0" and any other value
        // deny it.
        if ((null != strGisRptAuthor) && (strGisRptAuthor.equals("1")))
        {
            return true;
        }
        else
        {
            MyLog.i("LbsFacade", "have no GISRptAuthor promission");
            return false;
        }
    }


    /**
     * 判断是否勾选开启GIS总闸不再提醒<br>
     *
     * @return boolean
     */
    public static boolean isOpenGisNoRemind()
    {
        boolean noRemind = DataManager.getDefaultManager().getBoolean(uriGisDataNoRemindSwitch, false);
        MyLog.i(TAG, "isOpenGisDataSwitch, noRemind=" + noRemind);
        if (noRemind)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * 查询TAPPDESK状态<br>
     *
     * @return boolean
     */
    public Boolean getIsDeskAvailable() {
        // TD terminals always count the desk as available; elsewhere the runtime LOGIN_READY value
        // is read, defaulting to false.
        if (DeviceInfo.isTDTerminal()) {
            return true;
        }
        // 获取TAPPDESK状态
        return DataManager.getDefaultManager().getBoolean(uriDeskState, false);
    }
}
