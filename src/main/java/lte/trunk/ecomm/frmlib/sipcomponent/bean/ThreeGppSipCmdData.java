/*
 * Mirrors a few data-center values (local IP, TUN and the video conversation switch) into cached
 * fields and forwards their changes to registered callbacks; video group switch changes go out as
 * a broadcast instead. The constructor resolves the URIs, starts a dedicated handler thread and
 * sets up one callback list per index. loadData must be called afterwards: it attaches the
 * DataObserver, reads the current values and posts a replay of them. Every cache update and
 * callback delivery happens on the handler thread, while the observer runs on whatever thread the
 * DataManager notifies on and only posts messages. The getters and isTAPPAvaiable read the
 * DataManager or SMManager directly rather than the caches.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.bean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * ThreeGppSipCmdData
 */
public final class ThreeGppSipCmdData
{
    private static final String TAG = "VideoServiceData";

    /**
     * These INDEX_DATA_* values are used both as Handler message codes and as positions in
     * mDataChangedList.
     */
    public final int INDEX_DATA_LOCAL_IP = 0;

    public final int INDEX_DATA_TUN = 1;

    /**
     * Written by loadData and by the handler thread; the observer compares fresh reads against
     * them so that unchanged values are not posted again.
     */
    private String mLocalIp = null;

    private String mTUN = null;

    /**
     * The URIs are resolved once in the constructor and are both registered on the observer and
     * matched against the changed-URI set.
     */
    final String uriIP;

    final String uriTUN;

    final String uriVideoConvSwitch;

    final String uriVideoConvSwitch_UDC;

    String uriVideoGroupSwitch; ///< 视频群组能力开关，分为pltf的OTA和UDC两个类型

    /**
     * 视频群呼开关，默认关闭
     */
    private Boolean mVideoConvSwitch = false;

    /**
     * Holds only the result of the most recent isTAPPAvaiable call.
     */
    private boolean isLogin;

    public final int INDEX_DATA_CONV_SWITCH = 4;

    /**
     * Serves both as the number of callback lists (indexes 0 to 4) and as the message code that
     * asks the handler to replay every cached value.
     */
    public final int INDEX_DATA_NUM = 5;

    /**
     * This index is above INDEX_DATA_NUM, so it has no callback list; its changes reach listeners
     * only through notifyUIToRefreshVideoGroupShortCut.
     */
    public final int INDEX_DATA_VIDEO_GROUP_SWITCH = 6; ///< 视频群组能力开关


    /**
     * The outer list is indexed by INDEX_DATA_* code, and each inner list holds the callbacks run
     * on the handler thread when that value changes.
     */
    private List<List<StringDataChangedCallback>> mDataChangedList;

    private DataObserver mObserver = null;

    private HandlerThread mHandlerThd = null;

    private Handler mHandler = null;

    /**
     * 构造函数<br/>
     */
    public ThreeGppSipCmdData()
    {
        uriIP = DataManager.getUriFor("runtime", "KEY_LOCAL_IP");
        uriTUN = DataManager.getUriFor("storedata", "KEY_TUN");

        uriVideoConvSwitch = DataManager.getUriFor("cm_tapp_config", "T1402");
        uriVideoGroupSwitch = DataManager.getUriFor("cm_tapp_config", "T1603");
        uriVideoConvSwitch_UDC = DataManager.getUriFor("profile_user", "VideoGroupLaunchable");
        // A dedicated looper thread serializes cache writes and callback delivery, so every
        // StringDataChangedCallback runs on this thread.
        mHandlerThd = new HandlerThread(TAG);
        mHandlerThd.start();


        mHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case INDEX_DATA_LOCAL_IP:
                    {
                        String newIp = (String)msg.obj;

                        MyLog.i(TAG, "receive INDEX_DATA_LOCAL_IP:" + Utils.toSafeText(newIp));

                        // The cache is written before the callbacks run, so the next observer
                        // comparison already sees the new IP.
                        mLocalIp = newIp;

                        updateOneIndexConfig(INDEX_DATA_LOCAL_IP, newIp);
                    }
                        break;

                    case INDEX_DATA_TUN:
                    {
                        String newTun = (String)msg.obj;

                        MyLog.i(TAG, "receive INDEX_DATA_TUN:" + Utils.toSafeText(newTun));

                        mTUN = newTun;

                        updateOneIndexConfig(INDEX_DATA_TUN, newTun);
                    }
                        break;

                    // Unlike IP and TUN, this case is posted on every change the DataManager
                    // reports for the switch, so callbacks can receive the same value repeatedly.
                    case INDEX_DATA_CONV_SWITCH:
                    {
                        mVideoConvSwitch = (Boolean)msg.obj;

                        MyLog.i(TAG, "receive INDEX_DATA_CONV_SWITCH:" + String.valueOf(mVideoConvSwitch));

                        updateOneIndexConfig(INDEX_DATA_CONV_SWITCH, mVideoConvSwitch);
                    }
                        break;

                    // Posted by loadData so that the values it read are pushed to all registered
                    // callbacks.
                    case INDEX_DATA_NUM:
                    {
                        MyLog.i(TAG, "receive INDEX_DATA_NUM");

                        updateAllDataConfig();
                    }

                        break;

                    case INDEX_DATA_VIDEO_GROUP_SWITCH:
                    {
                        MyLog.i(TAG, "receive INDEX_DATA_VIDEO_GROUP_SWITCH");
                        // This value is not cached; it goes straight into the broadcast.
                        Boolean temp_video_group_switch = (Boolean)msg.obj;
                        notifyUIToRefreshVideoGroupShortCut(temp_video_group_switch);
                    }
                        break;
                    default:
                    {
                        MyLog.i(TAG, "handleMessage id:" + msg.what + " unknown");

                        // Returning false lets the Handler fall back to its own handleMessage,
                        // which does nothing for this plain Handler.
                        return false;
                    }
                }

                return true;

            }

        });

        mDataChangedList = new ArrayList<List<StringDataChangedCallback>>();

        int size = INDEX_DATA_NUM;

        // Creates exactly INDEX_DATA_NUM (5) empty lists, so indexes 0 to 4 are valid from the
        // start.
        for (int i = 0; i < size;i++)
        {

            mDataChangedList.add(new ArrayList<StringDataChangedCallback>());
        }

    }

    /**
     * 加载数据
     *
     * @return 是否成功
     *
     */
    public boolean loadData()
    {
        // The observer is built only once; later calls reuse the same instance.
        if (mObserver == null)
        {

            mObserver = new DataObserver()
            {

                @Override
                public void onDataChanged(Set<String> uri)
                {
                    if (uri.contains(uriIP))
                    {
                        String ip = DataManager.getDefaultManager().getString(uriIP, null);

                        // The value counts as unchanged when both are null or both are equal. For
                        // example, a cached null and a non-null read post INDEX_DATA_LOCAL_IP,
                        // while two equal strings only log.
                        if ((ip == null && mLocalIp == null) || (ip != null && ip.equals(mLocalIp))
                                || (mLocalIp != null && mLocalIp.equals(ip)))
                        {
                            MyLog.i(TAG, "onDataChanged, no data change ip:" + Utils.toSafeText(ip));
                        }
                        else
                        {
                            MyLog.i(TAG, "onDataChanged, new local ip:" + Utils.toSafeText(ip));

                            mHandler.obtainMessage(INDEX_DATA_LOCAL_IP, ip).sendToTarget();

                        }
                    }

                    if (uri.contains(uriTUN))
                    {
                        String tun = DataManager.getDefaultManager().getString(uriTUN, null);

                        // The same null-aware comparison as for the IP, applied to the TUN cache.
                        if ((tun == null && mTUN == null) || (tun != null && tun.equals(mTUN))
                                || (mTUN != null && mTUN.equals(tun)))
                        {
                            MyLog.i(TAG, "onDataChanged, no data change tun:" + Utils.toSafeText(tun));
                        }
                        else
                        {
                            MyLog.i(TAG, "onDataChanged, new tun:" + Utils.toSafeText(tun));

                            mHandler.obtainMessage(INDEX_DATA_TUN, tun).sendToTarget();

                        }
                    }

                    if (uri.contains(uriVideoConvSwitch))
                    {
                        Boolean videoConvSwitch;
                        // Only a stored 1 turns the switch on; 0, a missing key (default 0) or any
                        // other number yields false.
                        int iVideoConvSwitch = DataManager.getDefaultManager().getInt(uriVideoConvSwitch, 0);
                        if (iVideoConvSwitch == 1)
                        {
                            videoConvSwitch = true;
                        }
                        else
                        {
                            videoConvSwitch = false;
                        }
                        MyLog.i(TAG, "onDataChanged, new video video conv switch:" + String.valueOf(videoConvSwitch));
                        mHandler.obtainMessage(INDEX_DATA_CONV_SWITCH, videoConvSwitch).sendToTarget();
                    }

                    if (uri.contains(uriVideoGroupSwitch))
                    {
                        Boolean isVideoGroupSwitchOpen;
                        MyLog.i(TAG, "onDataChanged, video group switch change OTA");

                        // The user profile decides whether the platform OTA switch applies at all.
                        Bundle bundle = SMManager.getDefaultManager().getUserProfile();
                        if (bundle == null)
                        {
                            MyLog.i(TAG, "onDataChanged, video group switch change OTA , but userprofile bundle is null");
                            // For the OTA key the sense is inverted: a stored 0 (or a missing key,
                            // default 0) means open, and any other value means closed.
                            isVideoGroupSwitchOpen = DataManager.getDefaultManager().getInt(uriVideoGroupSwitch, 0)
                                    == 0;
                            mHandler.obtainMessage(INDEX_DATA_VIDEO_GROUP_SWITCH, isVideoGroupSwitchOpen)
                                    .sendToTarget();


                        }
                        else
                        {
                            // A missing VideoGroupLaunchable entry reads as "-1", so the platform
                            // OTA value is used; any other value means the UDC key governs, and
                            // this OTA change is only logged.
                            if ("-1".equals(bundle.getString("VideoGroupLaunchable", "-1")))
                            {
                                // -1的情况，说明UDC没有配置这个FLAG，直接走平台OTA开关
                                isVideoGroupSwitchOpen = DataManager.getDefaultManager().getInt(uriVideoGroupSwitch, 0)
                                        == 0;

                                mHandler.obtainMessage(INDEX_DATA_VIDEO_GROUP_SWITCH, isVideoGroupSwitchOpen)
                                        .sendToTarget();
                            }
                            else
                            {
                                MyLog.i(TAG, "onDataChanged,"
                                        + "video group switch change OTA,"
                                        + "VIDEO_GROUP_LAUNCHABLE is not -1 , OTA video group switch unavailable");
                            }
                        }
                    }

                    if (uri.contains(uriVideoConvSwitch_UDC))
                    {
                        Boolean isVideoGroupSwitchOpen;
                        MyLog.i(TAG, "onDataChanged, video group switch change UDC");
                        // The UDC key has the opposite sense from the OTA key: any nonzero value
                        // means open, so 1 gives true and 0 gives false.
                        isVideoGroupSwitchOpen = DataManager.getDefaultManager().getInt(uriVideoConvSwitch_UDC, 0) != 0;
                        mHandler.obtainMessage(INDEX_DATA_VIDEO_GROUP_SWITCH, isVideoGroupSwitchOpen).sendToTarget();
                    }

                }

            };

            mObserver.addUri(uriIP);
            mObserver.addUri(uriTUN);
            mObserver.addUri(uriVideoConvSwitch);
            mObserver.addUri(uriVideoGroupSwitch);
            mObserver.addUri(uriVideoConvSwitch_UDC);

        }

        // Runs on every call, including repeat calls that pass the same observer instance.
        DataManager.getDefaultManager().addDataObserver(mObserver);

        // The initial values are read synchronously on the caller's thread, before any replay is
        // posted.
        mLocalIp = DataManager.getDefaultManager().getString(uriIP, null);

        MyLog.i(TAG, "VideoServiceData mLocalIp:" + Utils.toSafeText(mLocalIp));

        mTUN = DataManager.getDefaultManager().getString(uriTUN, null);

        MyLog.i(TAG, "VideoServiceData mTUN:" + Utils.toSafeText(mTUN));

        int iVideoConvSwitch = DataManager.getDefaultManager().getInt(uriVideoConvSwitch, 0);

        if (iVideoConvSwitch == 1)
        {
            mVideoConvSwitch = true;
        }
        else
        {
            mVideoConvSwitch = false;
        }
        MyLog.i(TAG, "VideoServiceData mVideoConvSwitch:" + mVideoConvSwitch);

        // The replay goes through the handler, so the callbacks run on the handler thread after
        // the caches above have been set.
        mHandler.obtainMessage(INDEX_DATA_NUM).sendToTarget();

        return true;

    }

    /**
     * updateOneIndexConfig <br/>
     *
     * @param index 索引
     * @param newValue newValue
     */
    private void updateOneIndexConfig(int index, Object newValue)
    {
        try
        {
            // An index outside 0 to 4 has no list; the resulting IndexOutOfBoundsException is
            // logged and no callback runs.
            List<StringDataChangedCallback> callbackList = mDataChangedList.get(index);

            for (StringDataChangedCallback callback : callbackList)
            {
                // Callbacks run in registration order; one that throws anything other than
                // IndexOutOfBoundsException skips the ones after it.
                callback.onChanged(newValue);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            MyLog.e(TAG, e.toString());
        }
    }

    /**
     * Replays the cached values: IP and TUN are skipped while null, but the conversation switch is
     * always sent because it starts as false and is only ever set to non-null Booleans.
     */
    private void updateAllDataConfig()
    {
        if (mLocalIp != null)
        {
            updateOneIndexConfig(INDEX_DATA_LOCAL_IP, mLocalIp);
        }

        if (mTUN != null)
        {
            updateOneIndexConfig(INDEX_DATA_TUN, mTUN);
        }
        updateOneIndexConfig(INDEX_DATA_CONV_SWITCH, mVideoConvSwitch);
    }

    /**
     * regDataChangedCallback <br/>
     *
     * @param index 索引
     * @param callback callback
     */
    public void regDataChangedCallback(int index, StringDataChangedCallback callback)
    {
        // A null callback is ignored. Any index other than 0 to 4 makes get throw
        // IndexOutOfBoundsException, and a callback added twice runs twice.
        if (callback != null)
        {
            mDataChangedList.get(index).add(callback);
        }
    }

    /**
     * getLocalIp <br/>
     *
     * @return ip的字符串
     */
    public String getLocalIp()
    {
        // Reads the DataManager directly instead of returning mLocalIp, so it can return a value
        // the handler has not yet delivered.
        return DataManager.getDefaultManager().getString(uriIP, null);
    }

    /**
     * getTUN <br/>
     *
     * @return TUN的字符串
     */
    public String getTUN()
    {
        return DataManager.getDefaultManager().getString(uriTUN, null);
    }

    /**
     * isTAPPAvaiable <br/>
     *
     * @return true登录tapp成功，否则是false
     */
    public boolean isTAPPAvaiable()
    {
        // Login status 0 means logged in; every other status gives false.
        if (SMManager.getDefaultManager().getLoginStatus() == 0)
        {
            isLogin = true;
        }
        else
        {
            isLogin = false;
        }
        MyLog.i(TAG, "==##isTAPPAvaiable,isLogin=" + isLogin);
        return isLogin;

    }

    /**
     * getFrontCameraFmt <br/>
     *
     * @return 相机格式的字符串
     */
    public static String getFrontCameraFmt()
    {
        // The URI is resolved on each call, and the result is null when the DataManager has no
        // format stored.
        String uriFrontFormat = DataManager.getUriFor("runtime", "FRONT_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriFrontFormat, null);
    }

    /**
     * getBackCameraFmt <br/>
     *
     * @return 相机格式的字符串
     */
    public static String getBackCameraFmt()
    {
        String uriBackFormat = DataManager.getUriFor("runtime", "BACK_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriBackFormat, null);
    }

    /**
     * getExtraCameraFmt <br/>
     *
     * @return 相机格式的字符串
     */
    public static String getExtraCameraFmt()
    {
        String uriExtraFormat = DataManager.getUriFor("runtime", "EXTRA_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriExtraFormat, null);
    }

    /**
     * 功能：从DC中获取是否自动上传的开关状态
     * @return int <br/>
     */
    public int getAutoUploadSwitchFromDC()
    {
        String uriSwitch = DataManager.getUriFor("userdata", "VIDEOUPLOAD_REQUEST_CONFIRM");
        // Returns 0 when the DataManager has no stored value.
        return DataManager.getDefaultManager().getInt(uriSwitch, 0);
    }

    /**
     * getEappVideoVer <br/>
     *
     * @return 字符串
     */
    public String getEappVideoVer()
    {
        MyLog.i(TAG, "getEappVideoVer");
        String uriVer = DataManager.getUriFor("runtime", "KEY_EAPP_VIDEO_VER");
        return DataManager.getDefaultManager().getString(uriVer, null);
    }



    /**
     * notifyUIToRefreshVideoGroupShortCut <br/>
     *
     * @param isSwitchOn boolean
     */
    public void notifyUIToRefreshVideoGroupShortCut(Boolean isSwitchOn)
    {
        MyLog.i(TAG, "----notifyUIToRefreshVideoGroupShortCut");
        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.tapp.VIDEO_GROUP_SWITCH");
        // 0x01000000: also deliver to receivers of background apps
        intent.addFlags(16777216);
        // The extra is the Boolean computed by the video group branches of the observer, passed
        // unchanged through the handler.
        intent.putExtra("isSwitchOn", isSwitchOn);
        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

    }

    /**
     * StringDataChangedCallback <br/>
     *
     */
    public interface StringDataChangedCallback
    {
        /**
         * onChanged <br/>
         *
         * @param newValue newValue
         */
        void onChanged(Object newValue);
    }

}
