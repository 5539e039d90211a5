/*
 * Decides whether group audio is heard over multicast or unicast, and keeps the modem's TMGI list,
 * the media proxy's multicast streams and the owner's listening status in step with that choice.
 * MBMS callbacks (SAI changes, lost TMGIs, MTCH status, MAP data) are posted to a private
 * HandlerThread and handled by dispatchMessage. Public calls bring announcements, MAP info, group
 * changes and RTP quality. The state these paths share is mostly changed inside synchronized(this)
 * blocks: the SAI list, announcements keyed by SAID, per-group MAP info, TMGI status and the
 * current group. After each change refreshMulticastInfo recomputes the mode pair, and
 * processModeChanged reports the transition to messageHandler as message 39.
 */
package lte.trunk.tapp.poc.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.tapp.poc.base.utils.PlatformInfo;
import lte.trunk.tapp.poc.media.PocMediaProxy;
import lte.trunk.tapp.poc.service.multicast.MtchOtaInfo;
import lte.trunk.tapp.poc.service.multicast.MulticaseLinkManagement;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IMediaListener;
import lte.trunk.tapp.sdk.sip.AnnounceMentData;
import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.AudioCodeFormat;
import lte.trunk.telephony.mbms.MbmsListener;
import lte.trunk.telephony.mbms.MbmsManager;

/**
 * 多播控制器
 *
 */
public class MulticastController
{
    private static final String TAG = "MulticastController";

    /**
     * 内部消息定义
     */
    private static final int MSG_MEDIA_CALLBACK = 100;

    /**
     * Carries the new SAI list from the MBMS listener as obj. This code and the others from 100 to
     * 106 are consumed only by dispatchMessage on mHandler's thread, never by messageHandler.
     */
    private static final int MSG_SAI_LIST_CHANGE = 101;

    /**
     * Posted by tmgiLost with the lost TMGI list as obj; handled exactly like
     * MSG_QUERY_TMGI_AND_UPDATE_MULTICASTINFO, since both end in onTmgiLost.
     */
    private static final int MSG_TMGI_LIST_CHANGE = 102;

    /**
     * Posted once by registerMbmsListener with a null obj, so the first SAI query runs on the
     * worker thread rather than the caller's.
     */
    private static final int MSG_QUERY_SAI_LIST = 103;

    /**
     * obj is an autoboxed int; dispatchMessage unboxes it with a cast, so a null obj would throw
     * there.
     */
    private static final int MSG_MTCH_STATUS_CHANGE = 104;

    /**
     * Posted by queryLostTmgi with the TMGIs the MBMS layer reports lost at that moment.
     */
    private static final int MSG_QUERY_TMGI_AND_UPDATE_MULTICASTINFO = 105;

    /**
     * obj is the raw MAP data string list, parsed later by rtcpDataParser in onMapDataChanged.
     */
    private static final int MSG_MAP_DATA_CHANGED = 106;

    /**
     * MODE_NONE||MODE_UNICAST||MODE_MULTICAST
     */
    public static final int MODE_NONE = 0;

    /**
     * computeMulticastMode returns only MODE_UNICAST or MODE_MULTICAST, so MODE_NONE is held only
     * after construction or resetMulticastState.
     */
    public static final int MODE_UNICAST = 1;

    public static final int MODE_MULTICAST = 2;

    /**
     * GROUP_NONE||GROUP_UNICAST||GROUP_MULTICAST
     */
    public static final int GROUP_NONE = 3;

    /**
     * Group values 3 to 5 do not overlap the MODE_ values 0 to 2, so getString can name any of
     * them from one switch.
     */
    public static final int GROUP_UNICAST = 4;

    public static final int GROUP_MULTICAST = 5;

    /**
     * NONE_MODE_NONE_GROUP||MULTICAST_MODE_MULTICAST_GROUP||MULTICAST_MODE_UNICAST_GROUP||UNICAST_MODE_UNICAST_GROUP
     */
    private static final int COMBINED_MODE_NONE = 6;

    /**
     * combineMode folds a mode pair into one of these codes; for example MODE_MULTICAST with
     * GROUP_UNICAST gives 8. processModeChanged chooses its branch from the old and new combined
     * codes.
     */
    private static final int COMBINED_MODE_MULTICAST_GROUP = 7;

    private static final int COMBINED_MODE_UNICAST_GROUP = 8;

    /**
     * Any pair not covered, such as MODE_UNICAST with GROUP_MULTICAST or anything containing a
     * NONE value, combines to COMBINED_MODE_NONE.
     */
    private static final int COMBINED_UNICAST_MODE_UNICAST_GROUP = 9;

    /**
     * Used for both int arguments of message 34 and as the reset value of lostRate.
     */
    private static final int DEFAULT_ZERO = 0;

    /**
     * Mode decisions are logged under this tag rather than TAG, so they can be filtered
     * separately.
     */
    private static final String LOG_TAG_KPI = "SP_KPI";

    /**
     * 缺省的said
     */
    private static final String DEFAULT_SAID = "0";

    /**
     * TMGI状态
     */
    private static final String STATUS_OK = "OK";

    /**
     * Every TMGI in tmgiStatusMap is OK or LOST; isTmgiEnabled treats a TMGI with no entry the
     * same as LOST.
     */
    private static final String STATUS_LOST = "LOST";

    /**
     * SAIs last accepted from the MBMS layer. Every assignment below substitutes an empty list for
     * null, so updateGpmsTmgiToModem and getTmgiList can iterate it directly.
     */
    private ArrayList<String> saiList = new ArrayList<String>();

    /**
     * Registered with the default DataManager for CONFIG_URI in initDataObserver.
     */
    private DataObserver dataObserver = null;

    /**
     * Configuration entry whose changes trigger updateRtpSwitchStatus through dataObserver.
     */
    private static final String CONFIG_URI = DataManager.getUriFor("cm_tapp_config", "T1611");

    /**
     * Maps each TMGI the modem was asked to watch, from announcements and from the current group's
     * MAP, to OK or LOST. computeMulticastMode and computeListeningGroupMode read it to decide
     * whether multicast is usable.
     */
    private Map<String, String> tmgiStatusMap = new HashMap<String, String>();

    /**
     * Announcements whose multicast has been started. startAnnouncementMulticast appends and
     * stopAnnouncementMulticast removes, so the contents follow what the media proxy was asked to
     * open.
     */
    private List<AnnounceMentData> announcementList = new ArrayList<AnnounceMentData>();

    /**
     * Latest received announcement per SAID, replaced whole by cacheAnnouncements. Unlike
     * announcementList, it may hold SAIDs that are not in the cached SAI list.
     */
    private HashMap<String, AnnounceMentData> announcementMap = new HashMap<String, AnnounceMentData>();

    /**
     * 按组ID缓存的MapGroupInfo，收到map消息时更新，收到unmap消息时删除
     */
    private Map<String, MapGroupInfo> mapGroupInfoMap = new HashMap<String, MapGroupInfo>();

    /**
     * An empty string, not null, marks "no current group"; isGroupIdEmpty accepts both.
     */
    private String currentGroupId = "";

    /**
     * Last mode stored by processModeChanged; it changes only when the new combined mode is not
     * COMBINED_MODE_NONE.
     */
    private int unicastMulticastMode = MODE_NONE;

    private int listeningGroupMode = GROUP_NONE;

    /**
     * RTP quality as seen by computeListeningGroupMode: false keeps the group at GROUP_UNICAST
     * even when its TMGIs are OK.
     */
    private boolean isRtpEnable = true;

    /**
     * 多播能力是否支持
     */
    private boolean isSupportMulticast = false;

    /**
     * 当前组变化后置位，禁止此次监听状态上报
     */
    private boolean skipListeningStatusReport = false;

    /**
     * 切换到UU模式后置位
     */
    private boolean isModeSwitchPending = false;

    /**
     * Gpms和affiliated groups接口状态使能
     */
    private boolean isPowerSaveModeEnabled = false;

    /**
     * Last list received while power-save mode was on; it is sent to MbmsManager again each time
     * power-save is switched on.
     */
    private ArrayList<String> affiliatedGroups = new ArrayList<String>();

    /**
     * When false, setRtpStatus pins isRtpEnable to true and reports that the status was not taken.
     */
    private boolean isRtpSwitchOn = true;

    /**
     * 当前组的map信息尚未收到，收到后需要再配置多播和tmgi
     */
    private boolean pendingMapProcess = false;

    /**
     * RtpListener acts on a callback only while this is true or the reported lost rate is not
     * 10000.
     */
    private boolean isSpeakingOrListening = false;

    /**
     * Lost packet rate from the latest RTP callback, stored after integer division by 100.
     */
    private int lostRate = 0;

    /**
     * The owner's handler. It receives message 34 with the SAI list, 35 with parsed MAP info and
     * 39 with a listening-status bundle.
     */
    private final Handler messageHandler;

    private final PocMediaProxy mediaProxy;

    /**
     * Bound to handlerThread's looper. MBMS callbacks and RTP changes are funnelled through it, so
     * their processing runs one message at a time on that thread.
     */
    private Handler mHandler = null;

    private HandlerThread handlerThread = null;

    private MulticaseLinkManagement multicastLinkManagement = null;

    /**
     * Package-private field created in the constructor; the codec comparisons below use the shared
     * PocAudioCodeManagement instance.
     */
    PocAudioCodeManagement audioCodeManagement;

    /**
     * Turns MAP data strings into a MapGroupInfo and exposes the TBCP name and subtype of the last
     * parsed message.
     */
    private RtcpDataPaserUnit rtcpDataParser = null;

    /**
     * mtch query ota info
     */
    private MtchOtaInfo mtchOtaInfo = null;

    /**
     * mtch status, 0 is ok
     */
    private int mtchStatus = 0;

    /**
     * receive announcement message
     */
    private boolean isReceiveAnnouncementFlag = false;

    /**
     * Gate for updateMtchOtaInfo and setReceiveAnnouncemnetFlag; both return at once while it is
     * false.
     */
    private boolean isVersionSupported = false;

    /**
     * Session id kept when an empty SAI list clears all MAP info. A later switch to UU can then
     * still report the session that stopped listening.
     */
    private String pendingSessionId;

    /**
     * 构造函数
     *
     * @param handler
     * @param proxy 多媒体代理对象
     */
    public MulticastController(Handler handler, PocMediaProxy proxy)
    {
        MyLog.i(TAG, "MulticastController");
        messageHandler = handler;
        mediaProxy = proxy;

        // The data observer only reads configuration, so registering it before the worker thread
        // exists is fine.
        initDataObserver();
        audioCodeManagement = new PocAudioCodeManagement();

        // The thread is started before the Handler is built because getLooper waits for the
        // started thread's looper. registerMbmsListener posts to mHandler, so it must not run
        // before this constructor finishes.
        handlerThread = new HandlerThread("ThreadMulticastController");
        handlerThread.start();
        // The callback returns true for every message, so dispatchMessage is the only place these
        // messages are handled.
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                dispatchMessage(msg);
                return true;
            }
        });

        multicastLinkManagement = new MulticaseLinkManagement();
        mtchOtaInfo = new MtchOtaInfo();

        rtcpDataParser = new RtcpDataPaserUnit();
    }

    /**
     * 当前是否处于上讲和收听状态
     *
     * @param status
     */
    public void setSpeakingOrListeningStatus(boolean status)
    {
        // RtpListener.onMediaCallback reads this flag to decide whether a callback reporting lost
        // rate 10000 is still acted on.
        MyLog.i(TAG, "setSpeakingOrListeningStatus: " + status);
        isSpeakingOrListening = status;
    }

    private void initDataObserver()
    {
        dataObserver = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> uri)
            {
                // The observer may be told about several URIs at once; only a change that includes
                // CONFIG_URI triggers the re-read.
                if (uri.contains(CONFIG_URI))
                {
                    updateRtpSwitchStatus();
                }
            }
        };
        dataObserver.addUri(CONFIG_URI);
        DataManager.getDefaultManager().addDataObserver(dataObserver);
    }

    /**
     * 从配置中读取RTP检测开关的状态
     */
    public void updateRtpSwitchStatus()
    {
        // Defaults to 1 when the entry has no value; the value read is written to the log.
        int unicastAlgorithmSwitch = DataManager.getDefaultManager().getInt(CONFIG_URI, 1);
        MyLog.i(TAG, "onDataChanged unicastAlgorithmSwitch: " + unicastAlgorithmSwitch);
    }

    /**
     * 多播能力状态设置
     *
     * @param capability 多播是否支持
     */
    public void setMulticastCapacity(boolean capability)
    {
        // Read by computeMulticastMode; false forces MODE_UNICAST whatever the SAI and TMGI state.
        isSupportMulticast = capability;
    }

    /**
     * 读取SfnSAIDList
     *
     * @return 当前SAIList String
     */
    public ArrayList<String> getCurrentSai()
    {
        // Queries MbmsManager directly on the caller's thread and leaves the cached saiList
        // unchanged.
        return MbmsManager.getDefault().getCurrentSai();
    }

    /***
     * 注册对mbmservice的监听
     */
    public void registerMbmsListener()
    {
        // Each callback only logs and posts to mHandler, so no controller logic runs on the MBMS
        // side's thread. The lists are passed on as received.
        MbmsListener listener = new MbmsListener() {

            @Override
            public void saiChanged(ArrayList<String> saiList)
            {
                MyLog.i(TAG, "saiChanged saiList:" + listToString(saiList));
                // obj may be null; onSaiChanged treats null like an empty list.
                mHandler.obtainMessage(MSG_SAI_LIST_CHANGE, saiList).sendToTarget();
            }

            @Override
            public void tmgiLost(ArrayList<String> tmgiList)
            {
                MyLog.i(TAG, "tmgiLost tmgiList:" + listToString(tmgiList));
                mHandler.obtainMessage(MSG_TMGI_LIST_CHANGE, tmgiList).sendToTarget();
            }

            @Override
            public void onMtchStatusChanged(int status)
            {
                MyLog.i(TAG, "mtchStatusChanged: status = " + status);
                // The int status is autoboxed into obj.
                mHandler.obtainMessage(MSG_MTCH_STATUS_CHANGE, status).sendToTarget();
            }

            @Override
            public void onMapDataChanged(List<String> mapDataList)
            {
                MyLog.i(TAG, "onMapDataChanged");
                mHandler.obtainMessage(MSG_MAP_DATA_CHANGED, mapDataList).sendToTarget();
            }
        };

        // The initial query is posted after registration, so it and any callback messages are
        // handled in order on mHandler's thread.
        MbmsManager.getDefault().register(listener);
        mHandler.obtainMessage(MSG_QUERY_SAI_LIST, null).sendToTarget();
    }

    /***
     * 查询当前SAI列表并按SAI变化处理
     */
    private void refreshSaiList()
    {
        // updateSaidList replaces saiList with the current list before onSaiChanged compares them,
        // so this comparison finds no added or removed SAIs. The call still reopens announcement
        // multicast for those SAIs, reports location and reports listening status, or clears
        // everything if the list is empty.
        updateSaidList();
        onSaiChanged(saiList);
    }

    /**
     * 读取SfnSAIDList,存储已配置的SAIDList
     */
    public void updateSaidList()
    {
        // Logs the old cached list before it is replaced.
        MyLog.i(TAG, "updateSaidList mSfnSaidList: " + listToString(saiList));
        // This local shadows the field; the cache is written through this.saiList.
        ArrayList<String> saiList = MbmsManager.getDefault().getCurrentSai();
        if (saiList == null)
        {
            this.saiList = new ArrayList<>();
        }
        else
        {
            this.saiList = saiList;
        }
    }

    private String listToString(List<String> list)
    {
        // Null becomes an empty string, so log lines built from a missing list do not throw.
        if (list == null)
        {
            return "";
        }

        return list.toString();
    }

    /**
     * 查询丢失的TMGI信息
     */
    private void queryLostTmgi()
    {
        // The result is not acted on here but posted, so onTmgiLost runs later as its own message
        // on mHandler.
        ArrayList<String> TmgiList = MbmsManager.getDefault().getLostTmgi();
        MyLog.i(
            TAG,
            "Query TMGI Lost Status,after updateTmgi to modem in SA Change,TmgiList = "
                + listToString(TmgiList));
        mHandler.obtainMessage(MSG_QUERY_TMGI_AND_UPDATE_MULTICASTINFO, TmgiList).sendToTarget();
    }

    /**
     * SAI列表变化处理
     */
    private void onSaiChanged(ArrayList<String> newSaiList)
    {
        MyLog.i(TAG, "saiChangedOperation saiList: " + listToString(newSaiList) + " mSfnSaidList: "
            + listToString(saiList));

        // Set only when the modem was told about new TMGIs. It decides between querying lost TMGIs
        // and reporting status straight away.
        boolean needQueryLostTmgi = false;
        synchronized (this)
        {
            // 首先对比之前的SAI List，把删除的SAI关联的TMGI停止多播，然后把新增SAI和TMGI进行多播，同时调用API更新modem的TMGI，向MBMS请求TMGI状态信息
            if (isSaiListEmpty(newSaiList))
            {
                // 执行删除所有操作，保存session id中后续需要上报
                MyLog.i(TAG, "saiChangedOperation said list is null");
                // Null and empty lists both land here. Every MAP and announcement multicast is
                // stopped and all tracked TMGIs are deleted at the modem. The current group's
                // session id is kept for the next report into UU.
                pendingSessionId = clearAllAndGetSessionId();
            }
            else
            {
                // Example: old [a, b] and new [b, c] give added [c] and removed [a].
                List<String> addSaidList = subtractSaiList(newSaiList, saiList);
                List<String> delSaidList = subtractSaiList(saiList, newSaiList);

                // 加载新增SAI对应的TMGI 和 删除SAI对应的TMGI
                MyLog.i(TAG, "saiChangedOperation first del old sad then add new sai");

                // Removed SAIs are processed first, so their multicast stops and their TMGIs leave
                // tmgiStatusMap before the added ones start.
                ArrayList<String> delTmgiList = collectTmgis(delSaidList, false);
                ArrayList<String> addTmgiList = collectTmgis(addSaidList, true);

                MyLog.i(TAG, "saiChangedOperation addTmgiList: " + listToString(addTmgiList)
                    + " delTmgiList: " + listToString(delTmgiList));
                // 通知Modem需要关注的TMGI新增或者删除了
                if (addTmgiList.size() != 0 || delTmgiList.size() != 0)
                {
                    // One call carries additions and deletions together; it is skipped when both
                    // lists are empty.
                    MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);

                    // 更新modem的TMGI,如果新增TMGI需要向MBMS获取状态信息
                    if (addTmgiList.size() != 0)
                    {
                        needQueryLostTmgi = true;
                    }
                }
            }

            /**
             * 保存新的SAI 有效则配置，无效则清空
             */
            if (newSaiList == null)
            {
                saiList = new ArrayList<String>();
            }
            else
            {
                // The incoming list object itself becomes the cache.
                saiList = newSaiList;

                MyLog.i(TAG, "saiChangedOperation ReConfig MediaMulticast");
                // 需对新SAI配置多播
                for (String said : newSaiList)
                {
                    // Every new SAI with a cached announcement gets startMediaMulticast again,
                    // including those just started by collectTmgis. Announcements pass -1 as the
                    // third argument, while MAP multicast passes an RTP port there.
                    if (announcementMap.containsKey(said))
                    {
                        AnnounceMentData announcement = announcementMap.get(said);
                        mediaProxy.startMediaMulticast(announcement.getIp(),
                            Integer.parseInt(announcement.getPort()), -1);
                    }
                }
            }

            // 上报位置
            sfnReportLocation();

            // 新增了TMGI时先查询丢失的TMGI，否则直接上报监听状态
            if (needQueryLostTmgi)
            {
                // onTmgiLost runs later on mHandler and calls reportListeningStatus itself, so the
                // status report waits until lost TMGIs are known.
                queryLostTmgi();
            }
            else
            {
                reportListeningStatus();
            }
            // Called on every SAI change, but it returns at once unless power-save mode is on.
            updateGpmsTmgiToModem();
        }
    }

    /**
     * Builds the TMGI list for the given SAIDs, skipping SAIDs with no cached announcement. As a
     * side effect it starts (isAdd) or stops each announcement's multicast and adds the TMGI to
     * tmgiStatusMap as OK or removes it.
     */
    private ArrayList<String> collectTmgis(List<String> saidList, boolean isAdd)
    {
        ArrayList<String> tmgiList = new ArrayList<String>();
        for (String said : saidList)
        {
            if (announcementMap.containsKey(said))
            {
                AnnounceMentData announcement = announcementMap.get(said);
                String tmgi = announcement.getTmgi();
                tmgiList.add(tmgi);

                if (isAdd)
                {
                    tmgiStatusMap.put(tmgi, STATUS_OK);
                    startAnnouncementMulticast(announcement);
                }
                else
                {
                    tmgiStatusMap.remove(tmgi);
                    stopAnnouncementMulticast(announcement);
                }
            }
        }
        return tmgiList;
    }

    private void startAnnouncementMulticast(AnnounceMentData announcement)
    {
        MyLog.i(TAG, "startMediaMulticast announcement: " + announcement.toString());
        // The announcement is tracked before the proxy call, so clearAllAndGetSessionId and
        // resetAnnouncementsMediaPorts can reach it later.
        announcementList.add(announcement);
        // The port is a string; Integer.parseInt throws NumberFormatException for a non-numeric
        // port, and the exception reaches the caller.
        mediaProxy.startMediaMulticast(announcement.getIp(),
            Integer.parseInt(announcement.getPort()), -1);
    }

    private void stopAnnouncementMulticast(AnnounceMentData announcement)
    {
        MyLog.i(TAG, "stopMediaMulticast announcement: " + announcement.toString());
        // List.remove drops only the first entry equal to this announcement.
        announcementList.remove(announcement);
        mediaProxy.stopMediaMulticast(announcement.getIp(),
            Integer.parseInt(announcement.getPort()), -1);
    }

    private void startMapMulticast(MapGroupInfo mapInfo)
    {
        MyLog.i(TAG, "startMediaMulticast mapInfo: " + mapInfo.toString());
        // MAP multicast needs the IP, the RTCP port and the RTP port. If any is empty, nothing
        // starts and no RTP listener is installed.
        if (TextUtils.isEmpty(mapInfo.ip) || TextUtils.isEmpty(mapInfo.floorRtcpPort)
            || TextUtils.isEmpty(mapInfo.mediaRtpPort))
        {
            MyLog.i(TAG, "startMediaMulticast mapInfo is erro , return ");
            return;
        }
        // Ports are passed RTCP first, then RTP. Afterwards a new RtpListener is installed with
        // first argument 2, replacing any earlier one, so this group's RTP quality reaches
        // onMediaCallback.
        mediaProxy.startMediaMulticast(mapInfo.ip, Integer.parseInt(mapInfo.floorRtcpPort),
            Integer.parseInt(mapInfo.mediaRtpPort));
        // 启动MAP多播后监听rtp状态
        mediaProxy.setRtpListener(2, new RtpListener());
    }

    private void stopMapMulticast(MapGroupInfo mapInfo)
    {
        MyLog.i(TAG, "stopMediaMulticast mapInfo: " + mapInfo.toString());
        // Same completeness check as startMapMulticast, so a MAP that could not be started is not
        // stopped. The listener is cleared only when the stop goes ahead.
        if (TextUtils.isEmpty(mapInfo.ip) || TextUtils.isEmpty(mapInfo.floorRtcpPort)
            || TextUtils.isEmpty(mapInfo.mediaRtpPort))
        {
            MyLog.i(TAG, "startMediaMulticast mapInfo is erro , return ");
            return;
        }
        mediaProxy.stopMediaMulticast(mapInfo.ip, Integer.parseInt(mapInfo.floorRtcpPort),
            Integer.parseInt(mapInfo.mediaRtpPort));
        // 停止MAP多播后取消监听rtp状态
        mediaProxy.setRtpListener(2, null);
    }

    /**
     * Returns the items of list1 that are not in list2, in list1's order. A null list1 gives a new
     * empty list; a null list2 returns list1 itself, not a copy.
     */
    private List<String> subtractSaiList(ArrayList<String> list1, ArrayList<String> list2)
    {
        List<String> diff = new ArrayList<>();

        if (list1 == null)
        {
            return diff;
        }

        if (list2 == null)
        {
            return list1;
        }

        for (String item : list1)
        {
            if (!list2.contains(item))
            {
                diff.add(item);
            }
        }

        return diff;
    }

    private boolean isSaiListEmpty(ArrayList<String> list)
    {
        // Null and a size of zero both count as empty.
        return list == null || list.size() == 0;
    }

    /**
     * 清理所有SAID关联的TMGI多播停止 并清空map信息
     */
    public void clearAllTmgiMediaConfigInfo()
    {
        // Unlike the empty-SAI path in onSaiChanged, this drops the session id and also clears the
        // announcement cache and the current group.
        clearAllAndGetSessionId();
        announcementMap.clear();
        currentGroupId = "";
    }

    /**
     * 停止所有多播并清空map、announcement和tmgi状态，返回当前组的session id
     */
    private String clearAllAndGetSessionId()
    {
        // 停Map group
        if (!isGroupIdEmpty(currentGroupId))
        {
            // The MAP multicast is stopped only if at least one of the group's TMGIs is still
            // tracked in tmgiStatusMap.
            MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
            if (info != null && !isTmgiListEmpty(info.mTMGIList) && hasCachedTmgi(info))
            {
                stopMapMulticast(info);
                MyLog.i(TAG, "clearAllTmgiMediaConfigInfo stopMediaMulticast MapGroupInfo" + info.toString());
            }
        }
        String sessionId = null;
        // Read before mapGroupInfoMap is cleared below; after the clear, the current group's
        // session id could no longer be found.
        MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
        if (info != null)
        {
            sessionId = info.getSessionIdInfo().id;
        }
        // clear map info
        mapGroupInfoMap.clear();

        // Each announcement's multicast is stopped and its entry removed through the iterator. A
        // ConcurrentModificationException from those two steps is logged, and the loop goes on to
        // the next entry.
        synchronized (announcementList)
        {
            // 停Announcement
            Iterator<AnnounceMentData> iterator = announcementList.iterator();
            while (iterator.hasNext())
            {
                AnnounceMentData announce = iterator.next();
                try
                {
                    mediaProxy.stopMediaMulticast(announce.getIp(),
                        Integer.parseInt(announce.getPort()), -1);
                    iterator.remove();
                }
                catch (ConcurrentModificationException exception)
                {
                    MyLog.e(TAG, "clearAllTmgiMediaConfigInfo Exception: ", exception);
                }
                MyLog.i(TAG, "clearAllTmgiMediaConfigInfo stopMediaMulticast MapGroupInfo" + announce.toString());
            }
        }
        // clear announcement info
        announcementList.clear();

        // addTmgiList stays empty. The modem is asked only to delete every TMGI tmgiStatusMap
        // held, whether it came from an announcement or a MAP.
        ArrayList<String> addTmgiList = new ArrayList<String>();
        ArrayList<String> delTmgiList = new ArrayList<String>();

        synchronized (tmgiStatusMap)
        {
            for (String key : tmgiStatusMap.keySet())
            {
                delTmgiList.add(key);
            }
        }
        // clear tmgi status info
        tmgiStatusMap.clear();
        MyLog.i(TAG, "clearAllTmgiMediaConfigInfo addTmgiList: " + addTmgiList.toString()
            + " delTmgiList: " + delTmgiList.toString());
        // No modem call is made when no TMGI was tracked.
        if (delTmgiList.size() > 0)
        {
            MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
        }
        return sessionId;
    }

    /**
     * 清理Audio码流对应的TMGI
     */
    private void clearAudioTmgi()
    {
        // Removes only the current group's MAP TMGIs at the modem and stops its multicast.
        // Announcement TMGIs and all tmgiStatusMap entries stay in place.
        ArrayList<String> addTmgiList = new ArrayList<String>();
        ArrayList<String> delTmgiList = new ArrayList<String>();
        if (!isGroupIdEmpty(currentGroupId))
        {
            MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
            if (info != null && !isTmgiListEmpty(info.mTMGIList) && hasCachedTmgi(info))
            {
                delTmgiList.addAll(info.mTMGIList);
                stopMapMulticast(info);
            }
        }
        MyLog.i(TAG, "clearAudioTmgiMediaConfigInfo addTmgiList: " + addTmgiList.toString()
            + " delTmgiList: " + delTmgiList.toString());
        if (delTmgiList.size() != 0)
        {
            MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
        }
    }

    /**
     * 判断是否关联的Tmgi 和Current组关联的Tmgi列表 是否有相同的
     *
     * @param info
     * @return
     */
    private boolean hasCachedTmgi(MapGroupInfo info)
    {
        // Returns true as soon as one tracked TMGI belongs to the group; an empty status map gives
        // false.
        for (String tmgi : tmgiStatusMap.keySet())
        {
            if (info.hasTmgi(tmgi))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * tmgi lost process
     */
    private void onTmgiLost(ArrayList<String> tmgiList)
    {
        // Stays empty; this path only deletes TMGIs at the modem.
        ArrayList<String> addTmgiList = new ArrayList<String>();
        MyLog.i(TAG, "tmgiLostOperation tmgiList: " + listToString(tmgiList));
        synchronized (this)
        {
            // Example: tracked {T1, T2} and lost [T2, T3]. T1 becomes OK, T2 becomes LOST and is
            // removed from the list, which leaves [T3]. Any tracked TMGI missing from a later
            // report goes back to OK.
            for (String tmgi : tmgiStatusMap.keySet())
            {
                if (tmgiList != null && tmgiList.contains(tmgi))
                {
                    // put on an existing key does not change the map's structure, so updating
                    // values while iterating keySet is allowed.
                    tmgiStatusMap.put(tmgi, STATUS_LOST);
                    tmgiList.remove(tmgi);
                }
                else
                {
                    tmgiStatusMap.put(tmgi, STATUS_OK);
                }
            }
            // What remains are lost TMGIs that this controller does not track; they are sent to
            // the modem as deletions.
            if (!isTmgiListEmpty(tmgiList))
            {
                MbmsManager.getDefault().updateTmgi(addTmgiList, tmgiList);
            }
            // The status report follows every lost-TMGI update, whether or not any status changed.
            reportListeningStatus();
        }
    }

    /**
     * 当前内存是否缓存过该SAID信息
     *
     * @param said
     * @return
     */
    private boolean isSaidConfigured(String said)
    {
        // Checks the cached SAI list, not the one MbmsManager reports now.
        return saiList != null && saiList.contains(said);
    }

    /**
     * 上报位置信息
     */
    public void sfnReportLocation()
    {
        MyLog.i(TAG, "sfnReportLocation saids: " + saiList);
        // Message 34 carries the cached list object itself as obj, with both int arguments zero.
        messageHandler.obtainMessage(34, DEFAULT_ZERO,
            DEFAULT_ZERO, saiList).sendToTarget();
    }

    /**
     * 从缓存list提取该组需要上报的SAID list
     *
     * @return 字符串 "saidA/saidB/saidC" 如果 saidList 为空返回 "NA"
     */
    private String assembleSaidString(ArrayList<String> saidList)
    {
        // A null or empty list gives "NA"; otherwise the SAIDs are joined with slashes, so [a, b,
        // c] becomes "a/b/c".
        if (isTmgiListEmpty(saidList))
        {
            MyLog.i(TAG, "AssembleSaidList saidList is null, return NA");
            return "NA";
        }
        MyLog.i(TAG, "AssembleSaidList saidList: " + saidList.toString());
        String locationInfo = saidList.get(0);
        String tempSaid;

        for (int loop = 1; loop < saidList.size(); loop++)
        {
            tempSaid = saidList.get(loop);

            locationInfo = locationInfo + "/" + tempSaid;
        }
        return locationInfo;
    }

    /**
     * 快速调用监听状态上报
     */
    private void reportListeningStatus()
    {
        // Forces processModeChanged even when neither mode changed. The skip flag is cleared only
        // afterwards, so a skip set by onCurrentGroupChanged still applies during this call.
        refreshMulticastInfo(true);
        // 对于上报监听状态Message需要重置skip标志
        skipListeningStatusReport = false;
    }

    /**
     * Same as reportListeningStatus, except the caller decides whether to force, and the entry is
     * logged under the KPI tag.
     */
    private void updateMulticastInfo(boolean forceReportListeningStatus)
    {
        MyLog.i(LOG_TAG_KPI, "[MulticastController] updateMulticastInfo forceReportListeningStatus: " + forceReportListeningStatus);
        refreshMulticastInfo(forceReportListeningStatus);
        skipListeningStatusReport = false;
    }

    private void refreshMulticastInfo(boolean forceReportListeningStatus)
    {
        // The group mode is computed from the multicast mode just derived, so these two calls must
        // stay in this order.
        int newMulticastMode = computeMulticastMode();
        int newListeningGroupMode = computeListeningGroupMode(newMulticastMode);

        MyLog.i(LOG_TAG_KPI, "[MulticastController]updateMulticastInfo newMulticastMode: "
            + getString(newMulticastMode) + " currentUnicastMulticastMode: "
            + getString(unicastMulticastMode) + " newListeningGroupMode: "
            + getString(newListeningGroupMode) + " currentListeningGroupMode: "
            + getString(listeningGroupMode));

        /*
         * 对比模式和当前保存的模式是否有变化，有变化或强制上报时处理模式变化
         */
        if (newMulticastMode != unicastMulticastMode
            || newListeningGroupMode != listeningGroupMode || forceReportListeningStatus)
        {
            // Without force, an unchanged pair does nothing. The compute methods yield only
            // (UNICAST, GROUP_UNICAST), (MULTICAST, GROUP_UNICAST) or (MULTICAST,
            // GROUP_MULTICAST), so the COMBINED_MODE_NONE guard in processModeChanged is not hit
            // from here.
            processModeChanged(newMulticastMode, newListeningGroupMode);
        }
    }

    /**
     * Checks run in order and the first one that fails gives GROUP_UNICAST: multicast mode, a
     * current group, a MAP for it, TMGIs in that MAP, a codec matching the preestablished one.
     * GROUP_MULTICAST then needs at least one OK TMGI together with good RTP.
     */
    private int computeListeningGroupMode(int unicastMulticastMode)
    {
        if (unicastMulticastMode != MODE_MULTICAST)
        {
            MyLog.i(TAG, "updateListeningGroupMode unicastMulticastMode: "
                + getString(unicastMulticastMode));
            return GROUP_UNICAST;
        }

        if (isGroupIdEmpty(currentGroupId))
        {
            MyLog.i(TAG, "updateListeningGroupMode group id is null");
            return GROUP_UNICAST;
        }

        if (!mapGroupInfoMap.containsKey(currentGroupId))
        {
            MyLog.i(TAG, "updateListeningGroupMode map info is null, groupId: "
                + Utils.toSafeText(currentGroupId));
            return GROUP_UNICAST;
        }

        final MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
        if (info != null && isTmgiListEmpty(info.mTMGIList))
        {
            MyLog.i(TAG, "updateListeningGroupMode tmgi in map info is null groupId: "
                + Utils.toSafeText(currentGroupId));
            return GROUP_UNICAST;
        }

        // A non-null info that reaches here has a non-empty TMGI list, so isRealMapInfo adds only
        // the null check before the codec comparison.
        if (isRealMapInfo(info)
            && !PocAudioCodeManagement.getInstance().pocCheckCodeTypeWithPreestablish(
                info.audioMLineNumber))
        {
            MyLog.i(TAG,
                "audioMLineNumber info diffrent from preestablish, return GROUP_UNICAST");
            return GROUP_UNICAST;
        }

        if (info != null)
        {
            for (String tmgi : info.mTMGIList)
            {
                // One OK TMGI is enough. isRtpEnable does not change inside the loop, so when it
                // is false no TMGI can select GROUP_MULTICAST.
                if (isTmgiEnabled(tmgi) && isRtpEnable)
                {
                    MyLog.i(TAG, "updateListeningGroupMode tmgi is enable, tmgi: " + tmgi);
                    return GROUP_MULTICAST;
                }
            }
        }
        return GROUP_UNICAST; // default
    }

    /**
     * MODE_MULTICAST needs multicast capability, an MTCH status of 0, and at least one cached SAI
     * whose announcement's TMGI is OK. SAIs without an announcement are skipped, and every other
     * case gives MODE_UNICAST.
     */
    private int computeMulticastMode()
    {
        if (!isSupportMulticast)
        {
            MyLog.i(TAG, "updateMulticastMode isSupportMulticast: " + isSupportMulticast);
            return MODE_UNICAST;
        }

        // 如果收到多播状态不好的上报，则返回单播
        if (mtchStatus != 0)
        {
            MyLog.i(TAG, "updateMulticastMode mMtchStatus is bad, return unicast");
            return MODE_UNICAST;
        }

        if (saiList != null && saiList.size() > 0)
        {
            for (String said : saiList)
            {
                if (!announcementMap.containsKey(said))
                {
                    continue;
                }
                AnnounceMentData announce = announcementMap.get(said);
                String tmgi = announce.getTmgi();
                MyLog.i(TAG, "updateMulticastMode said: " + said + " tmgi: " + tmgi);
                if (isTmgiEnabled(tmgi))
                {
                    return MODE_MULTICAST;
                }
            }
        }
        MyLog.i(TAG, "updateMulticastMode tmgi is disable");
        return MODE_UNICAST;
    }

    /**
     * A TMGI with no entry in tmgiStatusMap counts as disabled, the same as one marked LOST.
     */
    private boolean isTmgiEnabled(String tmgi)
    {
        if (!tmgiStatusMap.containsKey(tmgi))
        {
            return false;
        }
        else
        {
            return STATUS_OK.equals(tmgiStatusMap.get(tmgi));
        }
    }

    /**
     * 模式变化时的状态处理
     *
     * @param multiMode
     * @param groupMode
     */
    private void processModeChanged(int multiMode, int groupMode)
    {
        // Example: current (MULTICAST, GROUP_MULTICAST) is 7 and new (UNICAST, GROUP_UNICAST) is
        // 9, which selects the MM to UU branch.
        int newMode = combineMode(multiMode, groupMode);
        int curMode = combineMode(unicastMulticastMode, listeningGroupMode);

        // 如果新模式为none，不予处理
        if (COMBINED_MODE_NONE == newMode)
        {
            MyLog.e(TAG, "processModeChanged new mode group be none, return");
            return;
        }

        // The modes are stored before any branch runs, so an early return inside a branch still
        // leaves them recorded. Transitions with no matching branch only store the modes.
        unicastMulticastMode = multiMode;
        listeningGroupMode = groupMode;
        MyLog.i(TAG, "processModeChanged curMode: " + getString(curMode) + " newMode: " + getString(newMode));

        // Filled only by the MM to MU and MU to MM branches, with the current group's MAP TMGIs.
        ArrayList<String> tmgiList = new ArrayList<String>();

        // MM->MU
        if (curMode == COMBINED_MODE_MULTICAST_GROUP && newMode == COMBINED_MODE_UNICAST_GROUP)
        {
            // Without a current group nothing is reported, but the new modes are already stored.
            if (isGroupIdEmpty(currentGroupId))
            {
                MyLog.i(TAG, "processModeChanged current group id is null");
                return;
            }
            MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
            if (info != null && !isTmgiListEmpty(info.mTMGIList))
            {
                tmgiList.addAll(info.mTMGIList);
            }
            String sessionId = getCurrentGroupSessionId();
            // Reports isListening false and isApplication false with the group's MAP TMGIs and
            // session id.
            sendMulticastStatus(false, sessionId, false, tmgiList);
        }
        else if (curMode == COMBINED_MODE_MULTICAST_GROUP
            && newMode == COMBINED_UNICAST_MODE_UNICAST_GROUP)
        {
            // MM->UU
            String sessionId;
            // A session id saved by an emptied SAI list takes priority and is used only once,
            // because the MAP info it came from has already been cleared.
            if (pendingSessionId == null)
            {
                sessionId = getCurrentGroupSessionId();
            }
            else
            {
                sessionId = pendingSessionId;
                pendingSessionId = null;
            }
            // This report lists announcement TMGIs, not the group's.
            sendMulticastStatus(false, sessionId, true, collectAnnouncedTmgis());

            MyLog.i(TAG, "processModeChanged MM to UU sleep 500ms then clear tmgi");
            // 适当延时保证状态消息先被处理，再操作Modem更新tmgi列表
            try
            {
                Thread.currentThread();
                // The 500 ms sleep blocks the calling thread, together with any lock it holds.
                // When called from onCurrentGroupChanged or onSaiChanged, that includes the
                // controller's own monitor.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                MyLog.e(TAG, "", e);
            }
            // clearAudioTmgi reads the current group's MAP, so it must run before mapGroupInfoMap
            // is cleared below.
            clearAudioTmgi();

            // 清理所有map信息
            mapGroupInfoMap.clear();

            // With the RTP switch on, this marks RTP bad, so computeListeningGroupMode stays at
            // GROUP_UNICAST until a good RTP callback sets it back.
            setRtpStatus(false);

            // 切换为UU模式置标志
            isModeSwitchPending = true;

            // 全U模式不对Announcement操作
        }
        else if (curMode == COMBINED_MODE_UNICAST_GROUP
            && newMode == COMBINED_MODE_MULTICAST_GROUP)
        {
            // MU->MM
            isModeSwitchPending = false;
            // Set by onCurrentGroupChanged for plain group changes, so a group switch that lands
            // in MM sends no report. isModeSwitchPending has already been cleared either way.
            if (skipListeningStatusReport)
            {
                MyLog.i(TAG, "only current group changed, not send listening status");
                return;
            }
            MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
            if (info != null && !isTmgiListEmpty(info.mTMGIList))
            {
                tmgiList.addAll(info.mTMGIList);
            }
            String sessionId = getCurrentGroupSessionId();
            // Even with a report due, multicastLinkManagement can suppress it.
            if (multicastLinkManagement.isAllowedReportAudioListening())
            {
                sendMulticastStatus(true, sessionId, false, tmgiList);
            }
        }
        else if ((curMode == COMBINED_MODE_UNICAST_GROUP || curMode == COMBINED_MODE_NONE)
            && newMode == COMBINED_UNICAST_MODE_UNICAST_GROUP)
        {
            // MU/NUNM->UU
            String sessionId = getCurrentGroupSessionId();

            // The pending id is used here but not cleared, unlike in the MM to UU branch.
            if (sessionId == null)
            {
                sessionId = pendingSessionId;
            }
            sendMulticastStatus(false, sessionId, true, collectAnnouncedTmgis());

            MyLog.i(TAG, "processModeChanged MU to UU sleep 500ms then clear tmgi");
            // 适当延时保证状态消息先被处理，再操作Modem更新tmgi列表
            try
            {
                Thread.currentThread();
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                MyLog.e(TAG, "", e);
            }
            clearAudioTmgi();

            // 清理所有map信息
            mapGroupInfoMap.clear();

            setRtpStatus(false);

            // 切换为UU模式置标志
            isModeSwitchPending = true;

            // 全U模式不对Announcement操作
        }
        else if (curMode == COMBINED_UNICAST_MODE_UNICAST_GROUP
            && newMode == COMBINED_MODE_MULTICAST_GROUP)
        {
            // UU->MM
            MyLog.i(TAG, "processModeChanged !!!!!!!");
            isModeSwitchPending = false;
            String sessionId = getCurrentGroupSessionId();
            // Passes null for the TMGI list, so the bundle's tmgiList entry is null.
            sendMulticastStatus(true, sessionId, true, null);
        }
        else if ((curMode == COMBINED_UNICAST_MODE_UNICAST_GROUP || curMode == COMBINED_MODE_NONE)
            && newMode == COMBINED_MODE_UNICAST_GROUP)
        {
            // UU/NUNM->MU
            // 当前组没有收到map时需要等待
            if (!TextUtils.isEmpty(currentGroupId))
            {
                // If the current group's MAP has not arrived, pendingMapProcess makes
                // addMapGroupInfo configure the group once it does.
                if (mapGroupInfoMap.containsKey(currentGroupId))
                {
                    // 如果当前组存在map配置tmgi到modem
                    configMapAndTmgi(currentGroupId);
                }
                else
                {
                    MyLog.i(TAG, "need process map info later");
                    pendingMapProcess = true;
                }
            }

            // The report that follows has no session id and lists announcement TMGIs.
            isModeSwitchPending = false;

            // 全U->MU需要上报Announcement相关tmgi
            sendMulticastStatus(true, null, true, collectAnnouncedTmgis());
        }
    }

    /**
     * Unique TMGIs of started announcements in start order; for example [T1, T2, T1] gives [T1,
     * T2].
     */
    private ArrayList<String> collectAnnouncedTmgis()
    {
        ArrayList<String> tmgiList = new ArrayList<String>();
        for (AnnounceMentData announce : announcementList)
        {
            if (tmgiList.contains(announce.getTmgi()))
            {
                continue;
            }
            tmgiList.add(announce.getTmgi());
        }
        return tmgiList;
    }

    private String getCurrentGroupSessionId()
    {
        // No group, or no cached MAP for it, gives null.
        if (TextUtils.isEmpty(currentGroupId))
        {
            MyLog.i(TAG, "getCurrentGroupSessionId group is null");
            return null;
        }
        String sessionId = null;
        MapGroupInfo info = mapGroupInfoMap.get(currentGroupId);
        if (info != null)
        {
            sessionId = info.getSessionIdInfo().id;
        }
        // Only a UUID-shaped id is masked in the log: groups two to four become asterisks, and
        // other formats are logged unchanged.
        MyLog.i(
            TAG,
            "getCurrentGroupSessionId sessionId: "
                + (sessionId == null ? sessionId
                    : sessionId
                        .replaceAll(
                            "([0-9a-fA-F]{8})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{12})",
                            "$1-****-****-****-$5")));
        return sessionId;
    }

    /**
     * (MULTICAST, MULTICAST) gives 7, (MULTICAST, UNICAST) gives 8, (UNICAST, UNICAST) gives 9,
     * and anything else gives 6.
     */
    private int combineMode(int multiMode, int groupMode)
    {
        if (multiMode == MODE_MULTICAST && groupMode == GROUP_MULTICAST)
        {
            return COMBINED_MODE_MULTICAST_GROUP;
        }
        else if (multiMode == MODE_MULTICAST && groupMode == GROUP_UNICAST)
        {
            return COMBINED_MODE_UNICAST_GROUP;
        }
        else if (multiMode == MODE_UNICAST && groupMode == GROUP_UNICAST)
        {
            return COMBINED_UNICAST_MODE_UNICAST_GROUP;
        }
        else
        {
            return COMBINED_MODE_NONE;
        }
    }

    /**
     * 复位多播状态后对所有的Announcement重新配置多播
     */
    public void resetAnnouncementsMediaPorts()
    {
        MyLog.i(TAG, "resetAnnouncementsMediaPorts start");
        // After the reset, the stored pair combines to COMBINED_MODE_NONE. The next refresh
        // therefore always sees a change, and for UU or MU targets it takes the branches that
        // accept COMBINED_MODE_NONE as the current mode.
        resetMulticastState();

        synchronized (announcementList)
        {
            Iterator<AnnounceMentData> iterator = announcementList.iterator();
            while (iterator.hasNext())
            {
                AnnounceMentData announce = iterator.next();
                MyLog.i(TAG, "resetAnnouncementsMediaPorts : " + announce.toString());
                try
                {
                    // Announcements are reopened without being removed or re-added, and the
                    // modem's TMGI list is not touched.
                    mediaProxy.startMediaMulticast(announce.getIp(),
                        Integer.parseInt(announce.getPort()), -1);
                }
                catch (ConcurrentModificationException exception)
                {
                    MyLog.e(TAG, "resetAnnouncementsMediaPorts Exception", exception);
                }
            }
        }
    }

    /**
     * 复位多播相关数据
     */
    public void resetMulticastState()
    {
        // RTP state, caches and the current group are kept; only mode and flag state is reset.
        unicastMulticastMode = MODE_NONE;
        listeningGroupMode = GROUP_NONE;
        skipListeningStatusReport = false;
        isModeSwitchPending = false;
        mtchStatus = 0;
        isReceiveAnnouncementFlag = false;
    }

    // -----------------------------------------------------------------------------
    // ------------------------external method start--------------------------------
    // -----------------------------------------------------------------------------
    /**
     * 其他方法可调用上报监听状态
     */
    public void handleListeningStatusReport()
    {
        // Forces processModeChanged even when the mode pair has not changed.
        reportListeningStatus();
    }

    /**
     * 收到Announcement消息
     *
     * @param msg
     */
    public void updateAnnouncementInfo(Message msg)
    {
        MyLog.i(LOG_TAG_KPI, "[MulticastController]MulticastController process announcement message");
        // msg.obj must be an AnnouncementInfo; any other type throws ClassCastException.
        AnnouncementInfo announcementInfo = (AnnouncementInfo) msg.obj;

        ArrayList<AudioCodeFormat> allformatinfo = announcementInfo.getAudioCodeFormatInfo();

        // Codec formats are updated even when the announcement list turns out to be empty.
        PocAudioCodeManagement.getInstance().updateAllAudioCodeFormat(allformatinfo);

        ArrayList<AnnounceMentData> list = announcementInfo.getAnnounceMentDatas();
        synchronized (this)
        {
            ArrayList<String> addTmgiList = new ArrayList<String>();
            ArrayList<String> delTmgiList = new ArrayList<String>();
            // A missing or empty list clears all multicast, TMGIs, caches and the current group.
            if (list == null || list.size() == 0)
            {
                MyLog.e(TAG, "updateAnnouncementInfo announcement info is null");
                clearAllTmgiMediaConfigInfo();
                announcementMap.clear();
                return;
            }

            // Both maps are keyed by getSaids; if two announcements share a SAID, the later one
            // wins.
            HashMap<String, AnnounceMentData> configedAnnounce = new HashMap<String, AnnounceMentData>();
            HashMap<String, AnnounceMentData> newAnnounce = new HashMap<String, AnnounceMentData>();
            // 新老缓存数据进行对比，如果老的有，新的没有则停多播，同时更新tmgi；如果老的没有，新的有则起多播，同时更新tmgi；如果新老都有，则需要进行IP、PORT、TMGI比对，如果有变化则先停老的、起新的、更新TMGI
            for (AnnounceMentData announce : announcementList)
            {
                configedAnnounce.put(announce.getSaids(), announce);
                MyLog.i(TAG, "updateAnnouncementInfo configed announcement: " + announce.toString());
            }
            for (AnnounceMentData announce : list)
            {
                newAnnounce.put(announce.getSaids(), announce);
                MyLog.i(TAG, "updateAnnouncementInfo received announcement: " + announce.toString());
            }
            // Example: old {a, b} and new {b', c}, where b' has a different port. a is stopped and
            // its TMGI deleted; b is stopped and b' started. c is left for the next loop.
            for (String said : configedAnnounce.keySet())
            {
                AnnounceMentData data = configedAnnounce.get(said);
                if (!newAnnounce.containsKey(said))
                {
                    MyLog.i(TAG, "updateAnnouncementInfo remove said: " + said);
                    // 新的没有原有存在的SAID 需要停止组播、更新TMGI、移除TMGI状态
                    stopAnnouncementMulticast(data);
                    delTmgiList.add(data.getTmgi());
                    tmgiStatusMap.remove(data.getTmgi());
                }
                else
                {
                    // A changed entry is replaced whether or not its SAID is in the cached SAI
                    // list.
                    if (!isAnnouncementSame(configedAnnounce.get(said), newAnnounce.get(said)))
                    {
                        MyLog.i(TAG, "updateAnnouncementInfo announce changed said: " + said);
                        // 新的存在老的同样SAID对应数据改变，需要停止当前多播，更新TMGI关联，替换数据，起多播
                        stopAnnouncementMulticast(data);
                        delTmgiList.add(data.getTmgi());
                        tmgiStatusMap.remove(data.getTmgi());
                        AnnounceMentData newData = newAnnounce.get(said);
                        startAnnouncementMulticast(newData);
                        addTmgiList.add(newData.getTmgi());
                        tmgiStatusMap.put(newData.getTmgi(), STATUS_OK);
                        // Removing from newAnnounce, not from the map being iterated, leaves only
                        // SAIDs with no old entry for the next loop.
                        newAnnounce.remove(said);
                    }
                    else
                    {
                        MyLog.i(TAG, "updateAnnouncementInfo announce not changed said: " + said);
                        newAnnounce.remove(said);
                    }

                }
            }

            for (String said : newAnnounce.keySet())
            {
                // A new SAID is started only if it is in the cached SAI list or equals
                // DEFAULT_SAID. Other SAIDs are cached below but stay closed until an SAI change
                // adds them through collectTmgis.
                if (!configedAnnounce.containsKey(said)
                    && (isSaidConfigured(said) || DEFAULT_SAID.equals(said)))
                {
                    AnnounceMentData data = newAnnounce.get(said);
                    // 配置当前SAI中新增的SAID
                    MyLog.i(TAG, "updateAnnouncementInfo new config announcement: " + data);
                    startAnnouncementMulticast(data);
                    addTmgiList.add(data.getTmgi());
                    tmgiStatusMap.put(data.getTmgi(), STATUS_OK);
                }
            }
            MyLog.i(TAG, "updateAnnouncementInfo ReConfig MediaMulticast");
            // Every tracked announcement, including those just started, is passed to
            // startMediaMulticast again.
            for (AnnounceMentData announce : announcementList)
            {
                mediaProxy.startMediaMulticast(announce.getIp(),
                    Integer.parseInt(announce.getPort()), -1);
            }
            /**
             * 更新当前的Announcement缓存
             */
            cacheAnnouncements(list);
            // Runs after cacheAnnouncements, so the power-save TMGI list reflects the new
            // announcements.
            updateGpmsTmgiToModem();

            MyLog.i(TAG, "addTmgiList=" + addTmgiList.toString() + ";delTmgiList="
                + delTmgiList.toString());
            if (addTmgiList.size() != 0 || delTmgiList.size() != 0)
            {
                // The lost-TMGI query that follows posts to onTmgiLost, which also sends the
                // listening status report.
                MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
            }
            // 查询LostTmgi
            queryLostTmgi();
        }
    }

    /**
     * 比较同一SAID的Announcement变化
     *
     * @param oldAnnounce
     * @param newAnnounce
     * @return
     */
    private boolean isAnnouncementSame(AnnounceMentData oldAnnounce, AnnounceMentData newAnnounce)
    {
        // A null argument counts as changed. Each field is compared via equals on the old value,
        // so a null old TMGI, IP or port also counts as changed, even when the new value is null
        // too.
        if (oldAnnounce == null || newAnnounce == null)
        {
            MyLog.i(TAG, "isAnnouncementEquals announce is null");
            return false;
        }

        boolean isTmgiEquals;
        if (oldAnnounce.getTmgi() != null && oldAnnounce.getTmgi().equals(newAnnounce.getTmgi()))
        {
            isTmgiEquals = true;
        }
        else
        {
            isTmgiEquals = false;
        }

        boolean isIpEquals;
        if (oldAnnounce.getIp() != null && oldAnnounce.getIp().equals(newAnnounce.getIp()))
        {
            isIpEquals = true;
        }
        else
        {
            isIpEquals = false;
        }
        boolean isPortEquals;
        if (oldAnnounce.getPort() != null && oldAnnounce.getPort().equals(newAnnounce.getPort()))
        {
            isPortEquals = true;
        }
        else
        {
            isPortEquals = false;
        }

        MyLog.i(TAG, "isAnnouncementEquals isTmgiEquals: " + isTmgiEquals + " isIpEquals: "
            + isIpEquals + " isPortEquals: " + isPortEquals);

        return isTmgiEquals && isIpEquals && isPortEquals;
    }

    /**
     * 缓存Announcement列表信息
     *
     * @param list
     */
    private void cacheAnnouncements(ArrayList<AnnounceMentData> list)
    {
        // Full replacement: SAIDs missing from the new list disappear from the lookup used by
        // onSaiChanged, computeMulticastMode and getTmgiList.
        announcementMap.clear();
        for (AnnounceMentData announce : list)
        {
            announcementMap.put(announce.getSaids(), announce);
        }
    }

    /**
     * 存储组的媒体面多播信息
     *
     * @param mapGroupInfo
     */
    public void addMapGroupInfo(MapGroupInfo mapGroupInfo)
    {
        // A null MAP is ignored.
        if (mapGroupInfo == null)
        {
            MyLog.i(TAG, "addMapGroupInfo: mapGroupInfo is null ");
            return;
        }

        // Only an update to the current group's cached MAP reaches updateMapGroupInfo, and only if
        // its TMGI set differs or its codec line differs for a MAP with TMGIs. That path returns
        // without the put below, leaving the stored entry to updateMapGroupInfo.
        synchronized (this)
        {
            // 添加缓存map信息的时候 如果当前组已经存在缓存并tmgi不一致，直接把当前多播和tmgi切换过去
            if (!TextUtils.isEmpty(currentGroupId)
                && mapGroupInfo.groupID.equals(currentGroupId)
                && mapGroupInfoMap.containsKey(currentGroupId)
                && (isTmgiListChanged(mapGroupInfoMap.get(currentGroupId), mapGroupInfo) || (isRealMapInfo(mapGroupInfo) && mapGroupInfo.audioMLineNumber != mapGroupInfoMap
                    .get(currentGroupId).audioMLineNumber)))
            {
                MyLog.i(TAG, "addMapGroupInfo: mCurrentGroupId: " + currentGroupId
                    + ", newTmgiList: " + mapGroupInfo.mTMGIList + ", oldTmgiList: "
                    + mapGroupInfoMap.get(currentGroupId).mTMGIList);
                updateMapGroupInfo(mapGroupInfoMap.get(currentGroupId), mapGroupInfo);
                pendingMapProcess = false;
                skipListeningStatusReport = false;
                // The skip flag is cleared first so the forced report goes out for the new TMGI
                // set.
                reportListeningStatus();
                return;
            }

            // Any other MAP replaces the cached entry without touching multicast; this includes
            // one for another group or an unchanged one for the current group.
            mapGroupInfoMap.put(mapGroupInfo.groupID, mapGroupInfo);

            // 当前组的map之前未处理，收到后配置多播和tmgi
            if (pendingMapProcess && currentGroupId != null
                && currentGroupId.equals(mapGroupInfo.groupID))
            {
                // Completes the UU or NONE to MU branch that earlier found no MAP for the current
                // group.
                configMapAndTmgi(currentGroupId);
                pendingMapProcess = false;
                skipListeningStatusReport = false;
                reportListeningStatus();
            }
        }
    }

    /**
     * 判断tmgi list是否有变化
     *
     * @param oldMapGroupInfo
     * @param newMapGroupInfo
     * @return false if tmgi list not changed, true if tmgi list changed
     */
    private boolean isTmgiListChanged(MapGroupInfo oldMapGroupInfo, MapGroupInfo newMapGroupInfo)
    {
        // True when either list has a non-empty TMGI missing from the other. Order is ignored and
        // null lists count as empty: [T1, T2] against [T2, T1] gives false, [T1] against [T1, T3]
        // gives true.
        List<String> currentTmgiList = oldMapGroupInfo.mTMGIList;
        List<String> newTmgiList = newMapGroupInfo.mTMGIList;

        if (null == currentTmgiList)
        {
            currentTmgiList = new ArrayList<>();
        }

        if (null == newTmgiList)
        {
            newTmgiList = new ArrayList<>();
        }

        // 新增tmgi
        for (String tmgi : newTmgiList)
        {
            if (!TextUtils.isEmpty(tmgi) && !currentTmgiList.contains(tmgi))
            {
                return true;
            }
        }

        // 删除tmgi
        for (String tmgi : currentTmgiList)
        {
            if (!TextUtils.isEmpty(tmgi) && !newTmgiList.contains(tmgi))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除map信息，如果是当前组则停止多播并通知modem删除对应的TMGI
     *
     * @param mapGroupInfo
     */
    public void removeGroupMapInfo(MapGroupInfo mapGroupInfo)
    {
        // A null argument throws NullPointerException at this log line.
        MyLog.i(TAG, "removeGroupMapInfo: mapInfo: " + mapGroupInfo.toString());
        synchronized (this)
        {
            // 需要移除的MAP是否是针对当前组
            if (mapGroupInfo.groupID.equals(currentGroupId))
            {
                // For the current group, multicast and modem TMGIs are released and the group is
                // cleared before the report, so the refresh sees no current group.
                releaseGroupMulticast(currentGroupId);
                currentGroupId = "";
                reportListeningStatus();
            }
            mapGroupInfoMap.remove(mapGroupInfo.groupID);
        }
    }

    /**
     * 对比map信息更新存在tmgi列表的变化，通知modem
     *
     * @param oldMapGroupInfo
     * @param newMapGroupInfo
     */
    private void updateMapGroupInfo(MapGroupInfo oldMapGroupInfo, MapGroupInfo newMapGroupInfo)
    {
        if (oldMapGroupInfo == null || newMapGroupInfo == null)
        {
            MyLog.i(TAG, "oldMapGroupInfo or newMapGroupInfo is null, return");
            return;
        }

        List<String> currentTmgiList = oldMapGroupInfo.mTMGIList;
        List<String> newTmgiList = newMapGroupInfo.mTMGIList;

        if (null == currentTmgiList)
        {
            currentTmgiList = new ArrayList<>();
        }

        if (null == newTmgiList)
        {
            newTmgiList = new ArrayList<>();
        }

        ArrayList<String> addTmgiList = new ArrayList<>();
        ArrayList<String> delTmgiList = new ArrayList<>();

        // A MAP with TMGIs whose codec differs from the preestablished one stops the old multicast
        // and drops TMGIs no longer listed from tmgiStatusMap. It then returns and leaves the
        // cached entry as it was.
        if (isRealMapInfo(newMapGroupInfo)
            && !PocAudioCodeManagement.getInstance().pocCheckCodeTypeWithPreestablish(
                newMapGroupInfo.audioMLineNumber))
        {
            stopMapMulticast(oldMapGroupInfo);
            for (String tmgi : currentTmgiList)
            {
                if (!TextUtils.isEmpty(tmgi) && !newTmgiList.contains(tmgi))
                {
                    delTmgiList.add(tmgi);
                    // 移除
                    tmgiStatusMap.remove(tmgi);
                }
            }
            return;
        }

        // 新的map如果没有任何Tmgi 属无效MAP
        if (!isTmgiListEmpty(newTmgiList))
        {
            // 判断group map的ip、port、rtcp port是否一致
            if ((oldMapGroupInfo.ip.equals(newMapGroupInfo.ip)
                && oldMapGroupInfo.mediaRtpPort.equals(newMapGroupInfo.mediaRtpPort) && oldMapGroupInfo.floorRtcpPort
                    .equals(newMapGroupInfo.floorRtcpPort)))
            {
                // ip、port没变化，仅tmgi有变化：不停止旧有的多播，只添加新增的tmgi，然后更新tmgi到modem

                // 如果之前map未处理 增加对应多播
                if (pendingMapProcess)
                {
                    // With an unchanged address the stream runs already, so it is started here
                    // only when pendingMapProcess is set. addMapGroupInfo clears that flag after
                    // this returns.
                    startMapMulticast(newMapGroupInfo);
                }

                for (String tmgi : newTmgiList)
                {
                    // 新增
                    if (!TextUtils.isEmpty(tmgi) && !currentTmgiList.contains(tmgi))
                    {
                        // Old TMGIs are kept even if the new MAP omits them, so with an unchanged
                        // address the list only grows. Example: old [T1, T2] and new [T2, T3] give
                        // [T1, T2, T3] and a modem add of [T3]. The old object's own list is
                        // extended in place when it was non-null.
                        currentTmgiList.add(tmgi);
                        addTmgiList.add(tmgi);
                        // 新增
                        tmgiStatusMap.put(tmgi, STATUS_OK);
                    }
                }
                newMapGroupInfo.mTMGIList = currentTmgiList;// 保留以前的Tmgi
            }
            else
            {
                // ip、port发生变化：停旧有的多播、起新的多播、更新tmgi
                stopMapMulticast(oldMapGroupInfo);
                // A changed address stops the old stream before starting the new one, and both
                // additions and removals go to the modem. Example: old [T1, T2] and new [T2, T3]
                // add T3 and delete T1.
                startMapMulticast(newMapGroupInfo);

                for (String tmgi : newTmgiList)
                {
                    // 新增
                    if (!TextUtils.isEmpty(tmgi) && !currentTmgiList.contains(tmgi))
                    {
                        addTmgiList.add(tmgi);
                        // 新增
                        tmgiStatusMap.put(tmgi, STATUS_OK);
                    }
                }
                for (String tmgi : currentTmgiList)
                {
                    if (!TextUtils.isEmpty(tmgi) && !newTmgiList.contains(tmgi))
                    {
                        delTmgiList.add(tmgi);
                        // 移除
                        tmgiStatusMap.remove(tmgi);
                    }
                }
            }
            if (addTmgiList.size() != 0 || delTmgiList.size() != 0)
            {
                MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
            }
            MyLog.i(TAG, "updateMediaMulticastAndTmgi new map info after update: " + newMapGroupInfo);
            // The new object, possibly carrying the merged TMGI list, replaces the cache entry.
            mapGroupInfoMap.put(newMapGroupInfo.groupID, newMapGroupInfo);
        }
        else
        {
            // A new MAP without TMGIs leaves both the multicast and the cache unchanged.
            MyLog.i(TAG, "updateMediaMulticastAndTmgi map info is invalid");
        }
    }

    /**
     * 发送监听状态变化消息
     *
     * @param sessionId
     * @param isListening
     * @param isApplicationTmgiChanged
     * @param tmgiList
     */
    private void sendMulticastStatus(boolean isListening, String sessionId,
        boolean isApplicationTmgiChanged, ArrayList<String> tmgiList)
    {
        // Builds message 39 with the keys isListening, sessionId, isApplication and tmgiList;
        // sessionId and tmgiList may be null. The log masks the session id the same way as
        // getCurrentGroupSessionId.
        MyLog.i(
            TAG,
            "sendMulticastStatusChanged isListening: "
                + isListening
                + " sessionId: "
                + (sessionId == null ? sessionId
                    : sessionId
                        .replaceAll(
                            "([0-9a-fA-F]{8})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{12})",
                            "$1-****-****-****-$5")) + " isApplicationTmgiChanged: "
                + isApplicationTmgiChanged);
        if (!isTmgiListEmpty(tmgiList))
        {
            MyLog.i(TAG, "sendMulticastStatusChanged tmgiList: " + tmgiList.toString());
        }

        Message msg = messageHandler.obtainMessage();
        msg.what = 39;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isListening", isListening);
        bundle.putString("sessionId", sessionId);
        bundle.putBoolean("isApplication", isApplicationTmgiChanged);
        bundle.putStringArrayList("tmgiList", tmgiList);
        msg.setData(bundle);
        // The message is queued and handled later on messageHandler's thread.
        messageHandler.sendMessage(msg);

    }

    public void sendListeningStatusChangedRetry()
    {
        // Resends the status with no session id and the announcement TMGIs. isListening depends
        // only on the stored multicast mode, not on the group mode.
        MyLog.i(TAG, "sendListeningStatusChangedRetry mode: " + getUnicastMulticastMode());

        Message msg = messageHandler.obtainMessage();
        msg.what = 39;
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", null);
        bundle.putBoolean("isApplication", true);
        bundle.putStringArrayList("tmgiList", collectAnnouncedTmgis());
        if (MODE_MULTICAST == getUnicastMulticastMode())
        {
            bundle.putBoolean("isListening", true);
        }
        else
        {
            bundle.putBoolean("isListening", false);
        }
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * 返回当前监听模式，多播或单播
     */
    public int getUnicastMulticastMode()
    {
        return unicastMulticastMode;
    }

    private void setUnicastMulticastMode(int mode)
    {
        unicastMulticastMode = mode;
    }

    public int getListeningGroupMode()
    {
        return listeningGroupMode;
    }

    private void setListeningGroupMode(int status)
    {
        listeningGroupMode = status;
    }

    /**
     * 当前组变化
     *
     * @param newGroupId
     */
    public void onCurrentGroupChanged(String newGroupId)
    {
        // Group ids are logged through Utils.toSafeText.
        MyLog.i(TAG, "onCurrentGroupChanged: newGroupId: " + Utils.toSafeText(newGroupId)
            + " mCurrentGroupId: " + Utils.toSafeText(currentGroupId));

        synchronized (this)
        {
            // 目标组的map audio信息和preestablish不一致时强制上报不监听
            boolean forceReportNotListening = false;
            // Looked up for the target group. A MAP with TMGIs whose codec differs from the
            // preestablished one sets forceReportNotListening, which skips configuring that group
            // and forces the later refresh.
            MapGroupInfo mapGroupInfoinfo = mapGroupInfoMap.get(newGroupId);

            if (isRealMapInfo(mapGroupInfoinfo)
                && !PocAudioCodeManagement.getInstance().pocCheckCodeTypeWithPreestablish(
                    mapGroupInfoinfo.audioMLineNumber))
            {
                forceReportNotListening = true;
            }

            MyLog.i(TAG, "forceReportNotListening = " + forceReportNotListening);

            // Leaving for no group releases the old group, and joining from none configures the
            // new one. Switching between two groups releases the old and configures the new. Two
            // empty ids, or the same group again, return without any report.
            if (isGroupIdEmpty(newGroupId) && !isGroupIdEmpty(currentGroupId))
            {
                // 停止当前组对应多播
                releaseGroupMulticast(currentGroupId);
            }
            else if (!isGroupIdEmpty(newGroupId) && isGroupIdEmpty(currentGroupId))
            {
                // 如果切换的目标组的有效MAP 配置tmgi到modem
                if (!forceReportNotListening)
                {
                    configMapAndTmgi(newGroupId);
                }
            }
            else if (isGroupIdEmpty(newGroupId) || isGroupIdEmpty(currentGroupId))
            {
                MyLog.w(TAG, "onCurrentGroupChanged groupid is invalid");
                return;
            }
            else if (!newGroupId.equals(currentGroupId))
            {
                releaseGroupMulticast(currentGroupId);

                if (!forceReportNotListening)
                {
                    configMapAndTmgi(newGroupId);
                }
            }
            else
            {
                return; // 当前组未发生变化直接返回
            }

            // 切换为UU模式后新组非空时允许上报监听状态，否则禁止上报
            if (isModeSwitchPending && !TextUtils.isEmpty(newGroupId))
            {
                // After a switch into UU, a change to a real group may report. Every other group
                // change sets the skip flag, which only the MU to MM branch checks.
                skipListeningStatusReport = false;
            }
            else
            {
                skipListeningStatusReport = true;
            }
            isModeSwitchPending = false;
            // Updated before the refresh, so computeListeningGroupMode and
            // getCurrentGroupSessionId see the new group.
            currentGroupId = newGroupId;

            // Forced only when the codec mismatched; updateMulticastInfo clears the skip flag
            // afterwards.
            updateMulticastInfo(forceReportNotListening);
        }
    }

    private boolean isGroupIdEmpty(String currentGroupId)
    {
        return TextUtils.isEmpty(currentGroupId);
    }

    private boolean isTmgiListEmpty(List<String> list)
    {
        return list == null || list.isEmpty();
    }

    /**
     * Starts the group's MAP multicast, asks the modem to add all its TMGIs and marks them OK. A
     * missing MAP or an empty TMGI list does nothing.
     */
    private void configMapAndTmgi(String groupId)
    {
        MapGroupInfo info = mapGroupInfoMap.get(groupId);
        if (info != null && !isTmgiListEmpty(info.mTMGIList))
        {
            startMapMulticast(info);

            ArrayList<String> addTmgiList = new ArrayList<String>();
            ArrayList<String> delTmgiList = new ArrayList<String>();
            addTmgiList.addAll(info.mTMGIList);
            // The list cannot be empty here because the MAP's TMGI list was checked above.
            if (addTmgiList.size() != 0)
            {
                MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
            }

            addAllTmgiToStatusMap(info.mTMGIList);
        }
        else
        {
            MyLog.i(TAG, "configMediaMulticastAndTmgi map info is invalid");
        }
    }

    private void addAllTmgiToStatusMap(List<String> tmgiList)
    {
        // tmgiList must be non-null; both callers pass a list already checked to be non-empty.
        MyLog.i(TAG, "addAllToTmgiStatusHashMap tmgiList: " + tmgiList.toString());
        // 将TMGI加入状态表
        for (String item : tmgiList)
        {
            tmgiStatusMap.put(item, STATUS_OK);
        }
    }

    private void removeAllTmgiFromStatusMap(List<String> tmgiList)
    {
        MyLog.i(TAG, "removeAllToTmgiStatusHashMap tmgiList: " + tmgiList.toString());
        // 将TMGI从状态表移除
        for (String item : tmgiList)
        {
            tmgiStatusMap.remove(item);
        }
    }

    /**
     * Reverse of configMapAndTmgi: stops the multicast, deletes the group's TMGIs at the modem and
     * drops them from tmgiStatusMap. The MAP itself stays cached.
     */
    private void releaseGroupMulticast(String groupId)
    {
        // 停Map group
        MapGroupInfo info = mapGroupInfoMap.get(groupId);
        if (info != null && !isTmgiListEmpty(info.mTMGIList))
        {
            stopMapMulticast(info);

            ArrayList<String> addTmgiList = new ArrayList<String>();
            ArrayList<String> delTmgiList = new ArrayList<String>();
            delTmgiList.addAll(info.mTMGIList);
            if (delTmgiList.size() != 0)
            {
                MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
            }

            removeAllTmgiFromStatusMap(info.mTMGIList);
        }
    }

    /**
     * Names mode codes for logging only; an unknown value gives an empty string.
     */
    private String getString(int temp)
    {
        String res = "";
        switch (temp)
        {
            case MODE_NONE:
            {
                res = "MODE_NONE";
                break;
            }
            case MODE_UNICAST:
            {
                res = "MODE_UNICAST";
                break;
            }
            case MODE_MULTICAST:
            {
                res = "MODE_MULTICAST";
                break;
            }
            case GROUP_NONE:
            {
                res = "GROUP_NONE";
                break;
            }
            case GROUP_UNICAST:
            {
                res = "GROUP_UNICAST";
                break;
            }
            case GROUP_MULTICAST:
            {
                res = "GROUP_MULTICAST";
                break;
            }
            case COMBINED_MODE_NONE:
            {
                res = "NONE_MODE_NONE_GROUP";
                break;
            }
            case COMBINED_MODE_MULTICAST_GROUP:
            {
                res = "MULTICAST_MODE_MULTICAST_GROUP";
                break;
            }
            case COMBINED_MODE_UNICAST_GROUP:
            {
                res = "MULTICAST_MODE_UNICAST_GROUP";
                break;
            }
            case COMBINED_UNICAST_MODE_UNICAST_GROUP:
            {
                res = "UNICAST_MODE_UNICAST_GROUP";
                break;
            }
            default:
                break;
        }
        return res;
    }

    /**
     * update gpms tmgi to modem
     */
    private void updateGpmsTmgiToModem()
    {
        MyLog.i(TAG, "updateGpmsTmgiToModem mIsPowerSaveModeEnable: " + isPowerSaveModeEnabled);
        // Only when power-save is on are the TMGIs of announcements for cached SAIs sent to the
        // modem; this may be an empty list.
        if (!isPowerSaveModeEnabled)
        {
            return;
        }

        ArrayList<String> tmgiList = new ArrayList<String>();
        for (String said : saiList)
        {
            if (announcementMap.containsKey(said))
            {
                AnnounceMentData announce = announcementMap.get(said);
                String tmgi = announce.getTmgi();
                tmgiList.add(tmgi);
            }
        }
        MyLog.i(TAG, "updateGpmsTmgiToModem tmgiList: " + tmgiList.toString());
        MbmsManager.getDefault().setGpmsTmgi(tmgiList);
    }

    /**
     * user switch gpms on/off
     *
     * @param isEnable
     */
    public void setPowerSaveModeSwitch(boolean isEnable)
    {
        MyLog.i(TAG, "setPowerSaveModeSwitch isEnable: " + isEnable);
        isPowerSaveModeEnabled = isEnable;
        // Enabling sends the current TMGIs and the last affiliated groups after the mode is
        // switched on. Disabling only informs MbmsManager and keeps the cached groups.
        if (isEnable)
        {
            MbmsManager.getDefault().enablePowerSaveMode();
            updateGpmsTmgiToModem();
            applyAffiliatedGroups();
        }
        else
        {
            MbmsManager.getDefault().disablePowerSaveMode();
        }
    }

    /**
     * set affiliated groups
     *
     * @param groupList
     */
    public void setAffiliatedGroups(ArrayList<String> groupList)
    {
        MyLog.i(TAG, "setAffiliatedGroups mIsPowerSaveModeEnable: " + isPowerSaveModeEnabled);
        // Groups given while power-save is off are dropped, not stored for later.
        if (!isPowerSaveModeEnabled)
        {
            return;
        }

        affiliatedGroups = groupList;
        applyAffiliatedGroups();
    }

    private void applyAffiliatedGroups()
    {
        MbmsManager.getDefault().setAffiliatedGroups(affiliatedGroups);
    }

    /**
     * 设置rtp状态，RTP开关关闭时rtp状态保持为正常
     *
     * @param status
     */
    public boolean setRtpStatus(boolean status)
    {
        MyLog.i(TAG, "setRtpStatus isRtpEnable: " + status + " isRtpSwitchOn: " + isRtpSwitchOn);
        // The return value tells RtpListener whether the status was taken; false means the switch
        // is off and RTP counts as good.
        if (!isRtpSwitchOn)
        {
            isRtpEnable = true;
            return false;
        }

        isRtpEnable = status;
        return true;
    }

    /**
     * 检测MapInfo是否包含tmgi
     *
     * @param mMapInfo
     * @return
     */
    public boolean isRealMapInfo(MapGroupInfo mMapInfo)
    {
        // A MAP counts as real only when it exists and lists at least one TMGI.
        return mMapInfo != null && mMapInfo.mTMGIList != null && mMapInfo.mTMGIList.size() != 0;
    }

    /**
     * map的audio信息跟preestablish不同时，上报不监听
     *
     * @param mapGroupInfo
     */
    public void processMapCodeInfoDiffrentWithPre(MapGroupInfo mapGroupInfo)
    {
        // Sends a not-listening report for the MAP's session and TMGIs when its codec differs from
        // the preestablished one. Otherwise nothing happens, and no state changes either way.
        if (isRealMapInfo(mapGroupInfo)
            && !PocAudioCodeManagement.getInstance().pocCheckCodeTypeWithPreestablish(
                mapGroupInfo.audioMLineNumber))
        {
            MyLog.i(TAG,
                "processMapCodeInfoDiffrentWithPre, mapinfo audiofonfo diffrent from preestablis, report not listening");

            ArrayList<String> tmgiList = new ArrayList<String>();
            if (!isTmgiListEmpty(mapGroupInfo.mTMGIList))
            {
                tmgiList.addAll(mapGroupInfo.mTMGIList);
            }
            sendMulticastStatus(false, mapGroupInfo.getSessionIdInfo().id, false, tmgiList);
            return;
        }
    }

    /**
     * 收到第一条map 但rtp状态不好，直接上报不监听
     *
     * @param mapGroupInfo
     */
    public void processRtpIsBadWhenReceiveMapFirst(MapGroupInfo mapGroupInfo)
    {
        // Message 39 is sent only when the link manager says a not-listening report is due and the
        // MAP has TMGIs; no state here changes.
        if (multicastLinkManagement.isNeedReportAudioNotlistening())
        {
            MyLog.i(TAG,
                "processRtpIsBadWhenReceiveMapFirst, receive map first but rtp is bad, report not listening");
            ArrayList<String> tmgiList = new ArrayList<String>();
            if (mapGroupInfo == null || isTmgiListEmpty(mapGroupInfo.mTMGIList))
            {
                return;
            }
            tmgiList.addAll(mapGroupInfo.mTMGIList);
            sendMulticastStatus(false, mapGroupInfo.getSessionIdInfo().id, false, tmgiList);
        }
    }

    /**
     * 重建多播后 同时更新相应的tmgi到modem
     */
    public void reconfigAnnouncement()
    {
        MyLog.i(TAG, "reconfigAnnouncement");
        // Reopens every tracked announcement and asks the modem to add every TMGI in
        // tmgiStatusMap, MAP TMGIs included; nothing is deleted.
        synchronized (this)
        {
            // 对所有的Announcement进行重新多播
            for (AnnounceMentData announce : announcementList)
            {
                mediaProxy.startMediaMulticast(announce.getIp(),
                    Integer.parseInt(announce.getPort()), -1);
            }

            ArrayList<String> addTmgiList = new ArrayList<String>();
            ArrayList<String> delTmgiList = new ArrayList<String>();

            synchronized (tmgiStatusMap)
            {
                for (String key : tmgiStatusMap.keySet())
                {
                    addTmgiList.add(key);
                }
            }

            if (addTmgiList.size() > 0)
            {
                MbmsManager.getDefault().updateTmgi(addTmgiList, delTmgiList);
            }
            MyLog.i(TAG, "reconfigAnnouncement addTmgiList: " + addTmgiList.toString()
                + " delTmgiList: " + delTmgiList.toString());
        }
    }

    /**
     * 获取当前的多播组合模式
     *
     * @return 当前的多播组合模式
     */
    public int getCurrentMode()
    {
        // Combined code of the stored pair; it is 6 until a mode has been processed.
        return combineMode(unicastMulticastMode, listeningGroupMode);
    }

    /**
     * 获取当前的多播丢包率
     *
     * @return 当前的多播丢包率
     */
    public int getLostRate()
    {
        return lostRate;
    }

    /**
     * 复位多播丢包率
     */
    public void resetLostRate()
    {
        lostRate = DEFAULT_ZERO;
    }

    /**
     * 获取当前TMGI列表
     *
     * @return 当前TMGI列表
     */
    public List<String> getTmgiList()
    {
        // TMGIs of announcements for cached SAIs in SAI order. An empty result is returned as null
        // rather than an empty list.
        List<String> tmgiList = new ArrayList<String>();
        for (String said : saiList)
        {
            if (announcementMap.containsKey(said))
            {
                AnnounceMentData announce = announcementMap.get(said);
                String tmgi = announce.getTmgi();
                tmgiList.add(tmgi);
            }
        }
        if (tmgiList.isEmpty())
        {
            tmgiList = null;
        }
        return tmgiList;
    }

    private void dispatchMessage(Message msg)
    {
        // Runs only on handlerThread and casts obj according to the message type.
        // MSG_MEDIA_CALLBACK has no obj and comes from RtpListener via sendEmptyMessage.
        ArrayList<String> tmgilist;
        switch (msg.what)
        {
            case MSG_MEDIA_CALLBACK:
            {
                MyLog.i(TAG, "handlerProcess MSG_MEDIA_CALLBACK");
                reportListeningStatus();
                break;
            }
            case MSG_SAI_LIST_CHANGE:
            {
                MyLog.i(TAG, "handlerProcess MSG_SAI_LIST_CHANGE");
                // The local shadows the field; onSaiChanged compares it against the cached
                // saiList.
                ArrayList<String> saiList = (ArrayList<String>) msg.obj;
                onSaiChanged(saiList);
                break;
            }
            case MSG_TMGI_LIST_CHANGE:
            {
                MyLog.i(TAG, "handlerProcess MSG_TMGI_LIST_CHANGE");

                tmgilist  = (ArrayList<String>) msg.obj;
                onTmgiLost(tmgilist);
                break;
            }
            case MSG_QUERY_SAI_LIST:
            {
                MyLog.i(TAG, "handlerProcess MSG_QURY_SAI_LIST");
                refreshSaiList();
                break;
            }
            case MSG_MTCH_STATUS_CHANGE:
            {
                MyLog.i(TAG, "handlerProcess MSG_MTCH_STATUS_CHANGE");
                onMtchStatusChange((int) msg.obj);
                break;
            }
            case MSG_QUERY_TMGI_AND_UPDATE_MULTICASTINFO:
            {
                MyLog.i(TAG, "handlerProcess MSG_QUERY_TMGI_AND_UPDATE_MULTICASTINFO");
                tmgilist  = (ArrayList<String>) msg.obj;
                onTmgiLost(tmgilist);
                break;
            }
            case MSG_MAP_DATA_CHANGED:
            {
                MyLog.i(TAG, "handlerProcess MSG_MAP_DATA_CHANGED");
                List<String> mapDataList = (List)msg.obj;
                onMapDataChanged(mapDataList);
                break;
            }
            default:
            {
                MyLog.e(TAG, "handlerProcess unknow msg: " + msg.what);
                break;
            }
        }
    }

    /**
     * RTP codec channel status listener class
     */
    public class RtpListener extends IMediaListener
    {
        /**
         * Each callback stores the lost rate divided by 100, so 2500 becomes 25 by integer
         * division. A good status goes to the link manager at once. A bad one goes only while
         * speaking or listening, or when the rate is not 10000.
         */
        @Override
        public void onMediaCallback(byte[] streamSid, int status, int lostPacketsRate,
            int jitter, int mediaTrunOnOff) throws RemoteException
        {
            /**
             * save lost rate, before rtp status judge
             */

            lostRate = lostPacketsRate / 100;
            MyLog.i(TAG, "onMediaCallback: rtpstatus: " + status + " 1 is bad, 0 is good;lostRate:"+ lostRate);

            /**
             * set good rtp status to multicast link manager
             */
            if (status == 0) {
                multicastLinkManagement.setRtpStatus(status);
            }

            // The local shadows the outer field, which is reached as
            // MulticastController.this.isRtpEnable. Status values other than 0 and 1 leave it
            // false.
            boolean isRtpEnable = false;

            // Here this is the RtpListener instance.
            synchronized (this) {
                if (status == 1) {
                    isRtpEnable = false;
                } else if (status == 0) {
                    isRtpEnable = true;
                }

                // 仅在收听上讲或者lostRate值非10000时处理
                if ((isSpeakingOrListening) || (lostPacketsRate != 10000)) {
                    if (1 == status) {
                        multicastLinkManagement.setRtpStatus(status);
                    }

                    // 旧有状态和当前状态一致不处理
                    if (MulticastController.this.isRtpEnable == isRtpEnable) {
                        // An unchanged quality posts nothing.
                        return;
                    }

                    if (!setRtpStatus(isRtpEnable)) {
                        // RTP开关关闭时不处理
                        return;
                    }

                    // The mode refresh happens later on handlerThread, where MSG_MEDIA_CALLBACK
                    // calls reportListeningStatus.
                    mHandler.sendEmptyMessage(MSG_MEDIA_CALLBACK);
                }
            }
        }
    }

    /**
     * set rtp bad and not bad status recover time
     *
     * @param timeS
     */
    public void setRtpBadStatusRecoverTime(long timeS) {
        // The value is passed to the link manager unchanged.
        multicastLinkManagement.setRtpBadStatusRecoverTimeS(timeS);
    }

    // -----------------------------------------------------------------------------
    // ------------------------external method end----------------------------------
    // -----------------------------------------------------------------------------

    // -----------------------------------------------------------------------------
    // ------------------------------mtch 5.1---------------------------------------
    // -----------------------------------------------------------------------------

    /**
     * update mtch ota info
     *
     * @param mIsSuportMulticastDetect mtch switch
     * @param mMulticastAbnormalTime
     * @param mMulticastRecoveryTime
     * @param mMulticastRecoveryThreshold
     */
    public void updateMtchOtaInfo(boolean mIsSuportMulticastDetect, int mMulticastAbnormalTime,
        int mMulticastRecoveryTime, int mMulticastRecoveryThreshold) {
        // Four gates in order: version support, a TD terminal, a real change, then the 5.1 version
        // check. New values are stored after the change check even if the version check then
        // returns. The modem is updated only once an announcement has been received.
        if (!isVersionSupported) {
            MyLog.i(TAG, "updateMtchOtaInfo, current version do not suport, return");
            return;
        }

        if (!PlatformInfo.isTDTerminal()) {
            MyLog.i(TAG, "updateMtchOtaInfo, no TD terminal, return");
            return;
        }

        // A null mtchOtaInfo also returns here; the constructor always creates one.
        if (mtchOtaInfo == null || mtchOtaInfo.isEquals(mIsSuportMulticastDetect,
            mMulticastAbnormalTime, mMulticastRecoveryTime, mMulticastRecoveryThreshold)) {
            MyLog.i(TAG, "updateMtchOtaInfo, no data change, return");
            return;
        }

        mtchOtaInfo.setIsSuportMulticastDetect(mIsSuportMulticastDetect);
        mtchOtaInfo.setMulticastAbnormalTime(mMulticastAbnormalTime);
        mtchOtaInfo.setMulticastRecoveryTime(mMulticastRecoveryTime);
        mtchOtaInfo.setMulticastRecoveryThreshold(mMulticastRecoveryThreshold);

        /**
         * 根据eapp版本判断是否下发
         */
        if (!mtchOtaInfo.isEappVersionBiggerThan510()) {
            MyLog.i(TAG, "updateMtchOtaInfo, eappversion < 5.1, return");
            return;
        }

        if (isReceiveAnnouncementFlag) {
            MyLog.i(TAG, "updateMtchOtaInfo, mMtchOtaInfo = " + mtchOtaInfo.toString());
            MbmsManager.getDefault().setMtchStatusSwitch(
                mtchOtaInfo.isSuportMulticastDetect() ? 1 : 0,
                mtchOtaInfo.getMulticastAbnormalTime(),
                mtchOtaInfo.getMulticastRecoveryTime(),
                mtchOtaInfo.getMulticastRecoveryThreshold());
        }
    }

    /**
     * set receive announcement flag
     *
     * @param status
     */
    public void setReceiveAnnouncemnetFlag(boolean status) {
        if (!isVersionSupported) {
            MyLog.i(TAG, "setReceiveAnnouncemnetFlag, current version do not suport, return");
            return;
        }

        if (mtchOtaInfo == null) {
            MyLog.i(TAG, "setReceiveAnnouncemnetFlag, mMtchOtaInfo is null, return");
            return;
        }

        // The flag is stored even if the version check below returns. The value sent is 1 only
        // when an announcement has been received and detection is enabled.
        isReceiveAnnouncementFlag = status;

        // 三条件同时满足才开启
        int flag =  (isReceiveAnnouncementFlag && mtchOtaInfo != null
            && mtchOtaInfo.isSuportMulticastDetect()) ? 1 : 0;

        if (!mtchOtaInfo.isEappVersionBiggerThan510()) {
            MyLog.i(TAG, "setReceiveAnnouncemnetFlag, eappversion < 5.1, return");
            return;
        }
        MyLog.i(TAG, "setmSipPreEsSuccessFlag: flag = " + flag + "; mMtchOtaInfo" +
            mtchOtaInfo.toString());

        MbmsManager.getDefault().setMtchStatusSwitch(flag,
            mtchOtaInfo.getMulticastAbnormalTime(),
            mtchOtaInfo.getMulticastRecoveryTime(),
            mtchOtaInfo.getMulticastRecoveryThreshold());
    }

    /**
     * MTCH状态变化处理，状态变化时上报监听状态
     *
     * @param status
     */
    private void onMtchStatusChange(int status) {
        MyLog.i(TAG, "mtchStatusChangeOperation: status = " + status
            + " (0 is ok, " + "1 is bad, 2 is nuknown)");

        // A repeated status is ignored. A new one is stored and forces a status report, in which
        // any non-zero value makes computeMulticastMode return MODE_UNICAST.
        if (mtchStatus == status) {
            return;
        }

        mtchStatus = status;

        reportListeningStatus();
    }

    /**
     * 切换组时需要rtp状态复位,看是否是同一组
     *
     * @param groupId
     * @return
     */
    public boolean needToResetRtpStatus(String groupId) {
        boolean result;
        // An empty group id gives false; otherwise the result is true only when the id differs
        // from the current group.
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }

        if (TextUtils.equals(groupId, currentGroupId)) {
            result = false;
        } else {
            result = true;
        }
        MyLog.i(TAG, "needToResetRtpStatus =  " + result);
        return result;
    }

    /**
     * 收到map数据，转换为MapGroupInfo后发送给消息处理
     *
     * @param mapDataList
     */
    private void onMapDataChanged(List<String> mapDataList) {
        if (mapDataList == null) {
            MyLog.i(TAG, "onMapDataChanged: mapDataList is null");
            return;
        }

        // The parse result may be null, which is logged below; a non-null MAP that fails
        // isMapValid is dropped.
        MapGroupInfo mMapGroupInfo = rtcpDataParser.convertDataListToMapGroupInfo(mapDataList);
        // 过滤无效的Map信息
        if (mMapGroupInfo != null && !mMapGroupInfo.isMapValid()) {
            MyLog.i(TAG, "onMapDataChanged: mMapGroupInfo is inValid, ignore MAP and return");
            return;
        }

        int name = rtcpDataParser.getTbcpMsgName();
        int subType = rtcpDataParser.getTbcpMsgSubType();
        // 判断是否是MAP或者UNMAP消息
        if (mMapGroupInfo != null) {
            // Only these two TBCP name values are accepted, and only subtype 0 is forwarded to
            // messageHandler as message 35. Subtype 1 is logged and ignored, and other names are
            // dropped without a log.
            if (name == 1296253776 || name == 1296256323) {
                if (subType == 0) {
                    messageHandler.obtainMessage(35, mMapGroupInfo)
                        .sendToTarget();
                } else if (1 == subType) {
                    MyLog.i(TAG, "Messag is UNMAP,do nothing" + subType);
                } else {
                    MyLog.i(TAG, "unkown TBCPHandler.subType:" + subType);
                }

            }
        }
        else {
            MyLog.i(TAG, "onMapDataChange: Can't Convert MapGroupInfo from mapDataList");
        }
    }
}
