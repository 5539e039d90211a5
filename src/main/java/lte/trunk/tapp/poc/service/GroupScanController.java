/*
 * Tracks the known groups, the scan or affiliated group numbers and the received map group-call
 * info, and picks the highest-priority map info that concerns this terminal. Group data is loaded
 * from GroupCluster on a private HandlerThread when getGroupScanInfo or the GroupDataManager
 * observer triggers it, and each load posts the affiliated list to pocHandler as message 40. Map
 * and unmap notifications update mapInfoMap and recompute currentMapGroupInfo, dropping entries
 * that no longer belong to a relevant group or to the current group. mapLock guards groupItemMap,
 * mapInfoMap and the current map info, and affiliatedLock guards the two number lists.
 */
package lte.trunk.tapp.poc.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.GroupCluster;
import lte.trunk.tapp.sdk.dc.contacts.GroupDataManager;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.dc.contacts.IGroupDataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupScanController {
    /**
     * 标志
     */
    private static final String TAG = "GroupScanController";

    /**
     * Every known group keyed by group number, rebuilt by loadGroups and guarded by mapLock rather
     * than affiliatedLock.
     */
    private Map<String, GroupItem> groupItemMap = new HashMap<String, GroupItem>();

    /**
     * Numbers of groups with the scan flag set or of broadcastCallType type, plus the current
     * group when it is in groupItemMap; scanNumList holds the same numbers without the current
     * group.
     */
    private List<String> affiliatedGroups = new ArrayList<String>();
    private List<String> scanNumList = new ArrayList<String>();

    /**
     * Received map info keyed by group ID; a newer info for the same group replaces the older one.
     */
    private Map<String, MapGroupInfo> mapInfoMap = new HashMap<String, MapGroupInfo>();

    private final Object affiliatedLock = new Object();
    private final Object mapLock = new Object();

    /*
     * 当前优先级最高的MAP组呼消息缓存
     */
    private MapGroupInfo currentMapGroupInfo = null;
    private String currentGroup = "";

    private IGroupDataObserver groupDataObserver = null;
    private Handler scanHandler = null;/* 和业务动态查询线程交互的handle */
    private HandlerThread scanThread = null;
    private Handler pocHandler = null; /* 和poc主线程交互的handle */

    private final int msgGroupInfoGet = 0;
    private final int msgGroupInfoUpdate = 1;
    private final int msgCurrentGroupUpdate = 2;

    /**
     * When 1, an emergency map call counts only for affiliated groups; any other value accepts it
     * for any group in groupItemMap.
     */
    private int  emerGroupCallRangeSwitch = 0;


    private GroupCluster groupCluster = null;

    private final int broadcastCallType = 0xFF;//将255定义为All组的calltype

    /**
     * pocHandler receives message 40 with group number lists and is used without a null check.
     */
    public GroupScanController(Handler pocHandler) {
        this.pocHandler = pocHandler;
        scanThread = new HandlerThread("ThreadGroupScanController");
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        handleThreadMessage(msg);
                        return true;
                    }
                });
    }

    private void handleThreadMessage(Message msg) {
        switch (msg.what) {
        case msgGroupInfoGet:
            MyLog.i(TAG, "threadProcess MSG_GROUP_INFO_GET");
            // true makes loadGroups retry after two seconds while the group query returns null.
            loadGroups(true);
            synchronized (affiliatedLock) {
                // update group members to show					
                pocHandler.obtainMessage(40, affiliatedGroups).sendToTarget();
            }
            break;
        case msgGroupInfoUpdate:
            MyLog.i(TAG, "threadProcess MSG_GROUP_INFO_UPDATA");
            // No retry here; the stored map info is rechecked against the new groups, so entries
            // that no longer belong are dropped.
            loadGroups(false);
            updateHigherPriorityMapInfo();
            // Copied under affiliatedLock so the poc thread gets a snapshot that later loads
            // cannot change.
            List<String> groupScanNumListTemp = new ArrayList<String>();
            synchronized (affiliatedLock) {
                groupScanNumListTemp.addAll(affiliatedGroups);
            }
            pocHandler.obtainMessage(40, groupScanNumListTemp).sendToTarget();
            break;
        case msgCurrentGroupUpdate: {
            MyLog.i(TAG, "threadProcess MSG_GROUP_CURRENT_GROUP_UPDATA");				
            List<String> groupScanListTemp = new ArrayList<String>();
            synchronized (affiliatedLock) {
                groupScanListTemp.addAll(affiliatedGroups);
            }
            // update group members to show
            pocHandler.obtainMessage(40, groupScanListTemp).sendToTarget();
        }
        break;
        default:
            break;
        }

    }

    /**
     * 本方法用于保存新收到的MapInfo到list中，并且设置当前收到的最高优先级map组呼信息<br>
     * 方法体内的同步锁只为保护map队列
     *
     * @param mapGroupInfo：新收到的mapinfo
     */
    public void inComingMapInfo(MapGroupInfo mapGroupInfo) {
        /* 当前无map组呼，返回 */
        if (null == mapGroupInfo) {
            MyLog.i(TAG, "inComingMapInfo mapGroupInfo is null, return");
            return;
        }
        synchronized (mapLock) {
            /* 只处理最新的map消息，旧的消息直接覆盖*/
            // 将map queue的信息放入queue
            mapInfoMap.put(mapGroupInfo.groupID, mapGroupInfo);
        }
        // The recompute may drop the entry just stored if it belongs to no relevant group.
        updateHigherPriorityMapInfo();
    }

    /**
     * 本方法用于处理新收到的UnmapInfo，如果为激活中的组呼展示则进行清空
     *
     * @param mapGroupInfo：新收到的unmapinfo
     */
    public boolean inComingUnmapInfo(MapGroupInfo mapGroupInfo) {
        /* 当前无map组呼，返回 */
        if (null == mapGroupInfo) {
            MyLog.i(TAG, "inComingUnmapInfo mapGroupInfo is null, return");
            return false;
        }

        boolean ret = false;
        synchronized (mapLock) {
            // Returns true only when an entry for the group existed, and only then is the current
            // map info recomputed.
            if (mapInfoMap.containsKey(mapGroupInfo.groupID)){
                MyLog.i(TAG, "inComingUnmapInfo rmv mapGroupInfo = " + Utils.toSafeText(mapGroupInfo.groupID));
                mapInfoMap.remove(mapGroupInfo.groupID);
                ret = true;
            } else {
                MyLog.i(TAG, "the new unmap is already removed out from list ,discard it");
            }
        }
        if (ret) {
            updateHigherPriorityMapInfo();
        }
        return  ret;
    }

    /**
     * 本方法用于判断收到的map组呼是否是我所属的组呼
     *
     * @param mapGroupInfo ：收到的map组呼
     */
    public boolean isMapBelongToAffiliatedGroups(MapGroupInfo mapGroupInfo) {
        // Accepts an emergency call within range, a broadcast call for a known group, any call for
        // an affiliated group, or any temporary call whatever its group. Example: callType 0x1000
        // for a known but unaffiliated group is accepted when emerGroupCallRangeSwitch is 0 and
        // refused when it is 1.
        if (null == mapGroupInfo) {
            MyLog.i(TAG, "isMapBelongToAffiliatedGroups mapGroupInfo is null");
            return false;
        }


        boolean isEmergencyBelongToAffiliatedGroups = false;
        if (1 == emerGroupCallRangeSwitch) {
            synchronized (affiliatedLock) {
                isEmergencyBelongToAffiliatedGroups = affiliatedGroups.contains(mapGroupInfo.groupID) && isEmergencyGroup(mapGroupInfo.callType);
            }
        } else {
            synchronized (mapLock) {
                isEmergencyBelongToAffiliatedGroups = groupItemMap.containsKey(mapGroupInfo.groupID) && isEmergencyGroup(mapGroupInfo.callType);
            }
        }
        MyLog.i(TAG, "isEmergencyBelongToAffiliatedGroups = " + isEmergencyBelongToAffiliatedGroups);

        // Also called from updateHigherPriorityMapInfo while it holds mapLock; Java monitors are
        // reentrant, so taking the lock again here does not block.
        synchronized (mapLock) {
            if ((groupItemMap.containsKey(mapGroupInfo.groupID) && isBroadcastGroup(mapGroupInfo.callType))|| isEmergencyBelongToAffiliatedGroups) {
                MyLog.i(TAG, "isMapBelongToAffiliatedGroups mapGroupInfo 1 groupID is :" + Utils.toSafeText(mapGroupInfo.groupID) + "; callType is: " + mapGroupInfo.callType);
                return true;
            }
        }

        //对于added temporary group call，不会保存在队列中，这里特殊处理
        synchronized (affiliatedLock) {
            if (affiliatedGroups.contains(mapGroupInfo.groupID) || isTemporaryGroup(mapGroupInfo.callType)) {
                MyLog.i(TAG, "isMapBelongToAffiliatedGroups mapGroupInfo 2 groupID is :" + Utils.toSafeText(mapGroupInfo.groupID) + "; callType is: " + mapGroupInfo.callType);
                return true;
            }
        }

        return false;
    }

    /**
     * 本方法用于判断是否是紧急组呼
     *
     * @param callType
     * @return
     */
    public boolean isEmergencyGroup(int callType) {
        // Each flag is one bit, so a single call type can carry several; for example, 0x1100 is
        // both emergency and temporary.
        return (0 != (callType & 0x1000));
    }

    /**
     * 本方法用于判断是否是保时组呼
     *
     * @param callType
     * @return
     */
    public boolean isTemporaryGroup(int callType) {
        return (0 != (callType & 0x0100));
    }

    /**
     * 本方法用于判断是否是广播组呼
     *
     * @param callType
     * @return
     */
    public boolean isBroadcastGroup(int callType){
        return (0 != (callType & 0x4000));
    }

    public MapGroupInfo getmCurrentMapGroupInfo() {
        synchronized (mapLock) {
            return currentMapGroupInfo;
        }
    }

    /**
     * 更新当前优先级最高的map到mCurrentMapGroupInfo 如果已经没有和我相关联的map组呼,则设置当前map组呼为空
     * <p>
     * 同时，清空当前无法收到的组呼
     */
    public void updateHigherPriorityMapInfo() {
        // Removes, through the iterator, entries that neither belong nor match currentGroup, and
        // keeps whichever remaining entry getHigherPriorityOne prefers.
        synchronized (mapLock) {
            if (mapInfoMap.size() > 0) {
                Map.Entry<String, MapGroupInfo> retEntry = null;
                Iterator<Map.Entry<String, MapGroupInfo>> iterator = mapInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MapGroupInfo> entry = iterator.next();
                    // A null entry ends the method early, leaving currentMapGroupInfo as it was.
                    if (entry == null) {
                        MyLog.i(TAG, "entry is null");
                        return;
                    }
                    boolean isInGroupScanNumList = isMapBelongToAffiliatedGroups(entry.getValue());
                    if (! (isInGroupScanNumList || currentGroup.equals(entry.getKey()))){
                        /* 跟我无关的，删除*/
                        iterator.remove();
                        continue;
                    }

                    // The current winner stays only when getHigherPriorityOne returns its value
                    // object; otherwise the new entry takes its place.
                    if (null != retEntry && (retEntry.getValue() == MapGroupInfo.getHigherPriorityOne(entry.getValue(), retEntry.getValue()))){
                        continue;
                    } else {
                        retEntry = entry;
                    }
                }

                if (null != retEntry) {
                    currentMapGroupInfo = retEntry.getValue();
                } else {
                    // Reached when every entry was removed as unrelated.
                    currentMapGroupInfo = null;
                }
            } else {
                MyLog.i(TAG, "getNextHigherPriorityMap no more Map info, return null");
                currentMapGroupInfo = null;
            }
        }
    }

    /**
     * 判断是否收到了输入的group map info
     *
     * @param groupNum ： 输入的group num
     * @return
     */
    public boolean isReceivedInputMapInfo(String groupNum) {
        boolean ret = false;
        if (null == groupNum) {
            MyLog.i(TAG, "isReceivedInputMapInfo mapGroupInfo is null,return");
            return ret;
        }
        synchronized (mapLock) {
            ret = mapInfoMap.containsKey(groupNum);
        }
        return ret;
    }

    /**
     * 根据组号获取到mapGroupInfo,保护map组独立
     *
     * @param groupNum ：输入的组号
     * @return
     */
    public MapGroupInfo getMapGroupInfoByGroupNum(String groupNum) {
        if (null == groupNum) {
            MyLog.i(TAG, "getMapGroupInfoByGroupNum mapGroupInfo is null,return");
            return null;
        }
        synchronized (mapLock) {
            return mapInfoMap.get(groupNum);
        }
    }


    /**
     * 设置当前组是否需要加入到组扫描队列中
     *
     * @param currentGroup   ：当前组
     * @param isDefaultSet 当前组是否为默认组，刷新组订阅列表
     */
    public void setCurrentGroup(String currentGroup, boolean isDefaultSet) {
        MyLog.i(TAG, "setCurrentGroup currentGroup = " + Utils.toSafeText(currentGroup) + ";isDefaultSet = " + isDefaultSet);
        // A null group is ignored and the stored current group keeps its old value.
        if (null == currentGroup) {
            return;
        }
        this.currentGroup = currentGroup;
        // Only a default setting adds the current group here, and pocHandler is told only when the
        // group was newly added.
        if (isDefaultSet && addCurrentGroupToAffiliated()) {
            MyLog.i(TAG, "setCurrentGroup need to update AffiliatedGroups");
            synchronized (affiliatedLock) {
                pocHandler.obtainMessage(40, affiliatedGroups).sendToTarget();
            }
        }
    }

    /**
     * 重新获取所有组扫描信息和组订阅信息
     */
    public void getGroupScanInfo() {
        // The load runs on scanThread, and its result reaches pocHandler as message 40.
        scanHandler.sendEmptyMessage(msgGroupInfoGet);
    }

    /**
     * Created lazily on first use, from scanThread or from an observer thread.
     */
    private GroupCluster getGroupCluster() {
        if (null == groupCluster) {
            groupCluster = new GroupCluster();
        }
        return groupCluster;
    }

    /**
     * 添加组订阅及新增组扫描号码监听
     */
    public void pocAddGroupDataObserver() {
        groupDataObserver = new IGroupDataObserver() {

            @Override
            public void dataChangeCallBack() {
                // Each callback queries on a new thread; only update status 0 queues a reload on
                // scanThread.
                new Thread() {
                    @Override
                    public void run() {
                        int updatestatus = getGroupCluster().queryUpdatestatus();

                        if (updatestatus == 0) {
                            scanHandler.sendEmptyMessage(msgGroupInfoUpdate);
                        }

                    }
                }.start();
            }
        };

        MyLog.i(TAG, "pocAddGroupDataObserver groupDataObserver = " + groupDataObserver.toString());
        GroupDataManager.getInstance().addGroupListener(groupDataObserver);
    }

    /**
     * 删除添加到组管理器的组信息监听
     */
    public void pocRmvGroupDataObserver() {
        if (null != groupDataObserver) {
            MyLog.i(TAG, "pocRmvGroupDataObserver groupDataObserver = " + groupDataObserver.toString());
            GroupDataManager.getInstance().removeGroupListener(groupDataObserver);
            groupDataObserver = null;
        }
    }

    /**
     * 查询组订阅及组扫描号码
     */
    private void loadGroups(boolean isNeedLoopQuery) {

        List<GroupItem> groupItemList = getGroupCluster().queryAllGroups();

        // A null result empties both group tables and the number lists.
        if (null == groupItemList) {
            synchronized (mapLock) {
                groupItemMap.clear();
            }
            synchronized (affiliatedLock) {
                scanNumList.clear();            
                affiliatedGroups.clear();
            }
            MyLog.i(TAG, "threadProcess groupItemList is null");

            if (isNeedLoopQuery) {
                // Retries after 2 * 1000 ms, repeating for as long as the query keeps returning
                // null.
                scanHandler.sendEmptyMessageDelayed(msgGroupInfoGet, 2 * 1000);
            }
        } else {
            // 保存全局组映射表
            synchronized (mapLock) {
                groupItemMap.clear();
                for (GroupItem item : groupItemList) {
                    groupItemMap.put(item.getGroupNumber(), item);
                }
            }

            // 获取所有组扫描类组
            synchronized (affiliatedLock) {
                scanNumList.clear();
                affiliatedGroups.clear();
                for (GroupItem item : groupItemList) {
                    int calltype = item.getGroupType();
                    if (calltype == broadcastCallType) {
                        MyLog.i(TAG, "update all network broadcast gorup, groupnumber = " + Utils.toSafeText(
                                item.getGroupNumber()));
                    }
                    // Broadcast-type groups are scanned even without the scan flag.
                    if (item.getGroupScan() || calltype == broadcastCallType) {                        
                        scanNumList.add(item.getGroupNumber());
                        affiliatedGroups.add(item.getGroupNumber());
                    }
                }             
                MyLog.i(TAG, "mGroupScanNumList.size() = " + scanNumList.size());
            }
        }

        // 获取当前选中组是否需要加入组扫描队列
        addCurrentGroupToAffiliated();
    }

    /**
     * 一键删除所有组订阅消息/组扫描号码/MAP组呼信息
     */
    public void clearGroupsAndMapInfo() {
        // currentMapGroupInfo keeps its value until the next updateHigherPriorityMapInfo.
        MyLog.i(TAG, "clearGroupsAndMapInfo");
        synchronized (mapLock) {
            groupItemMap.clear();   
            mapInfoMap.clear();
        }
        synchronized (affiliatedLock) {
            scanNumList.clear();            
            affiliatedGroups.clear();
            currentGroup = "";
        }
    }

    /**
     * 一键删除所有MAP组呼信息
     */
    public void clearGroupMapInfo() {
        MyLog.i(TAG, "clearGroupMapInfo");
        synchronized (mapLock) {  
            mapInfoMap.clear();
        }
    }

    /**
     * 若当前组在组列表中，则添加当前组到组订阅队列中<br>
     * <p>
     * 此方法内的同步锁只为保护组扫描队列<br>
     * <p>
     *
     * @return 是否成功更新组扫描组
     */
    private boolean addCurrentGroupToAffiliated() {
        MyLog.i(TAG, "updateCurrentGroupScanInfo");
        // Needs a non-empty current group that is in groupItemMap; returns true only when the
        // group was newly added, so callers notify pocHandler only on a change.
        if (TextUtils.isEmpty(currentGroup)) {
            return false;
        }

        // The two locks are taken one after the other, never nested, so mapLock is not held while
        // waiting for affiliatedLock.
        synchronized (mapLock) {
            if (!groupItemMap.containsKey(currentGroup)) {
                MyLog.i(TAG, "updateCurrentGroupScanInfo err ");
                return false;
            }
        }
        synchronized (affiliatedLock) {
            if (!affiliatedGroups.contains(currentGroup)) {
                affiliatedGroups.add(currentGroup);
                MyLog.i(TAG, "mAffiliatedGroups.size() = " + affiliatedGroups.size());
                return true;
            }
            return false;
        }
    }

    /**
     * 一键清除所有map组呼，但是可以限定在清除队列之后保存进去一条map组呼</br>
     * 若要保存某条时候，需要在新到来的map消息之后调用
     *
     * @param mapGroupInfo 若不为空，则保存这条map
     */
    public void removeAllButOneGroupMapInfo(MapGroupInfo mapGroupInfo) {
        MyLog.i(TAG, "removeAllButOneGroupMapInfo" + ((mapGroupInfo == null) ? "" : ",but don't remove " + mapGroupInfo.toString()));
        List<MapGroupInfo> mGroupTempGroupMapList = new ArrayList<MapGroupInfo>();

		// Temporary-call entries are saved before the clear so that they survive, then fed back
		// through inComingMapInfo after mapGroupInfo.
		synchronized (mapLock) {
			/* 需要特殊处理added temp card的组呼 */
			Iterator<Map.Entry<String, MapGroupInfo>> iterator = mapInfoMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MapGroupInfo> entry = iterator.next();
				if (isTemporaryGroup(entry.getValue().callType)) {
					mGroupTempGroupMapList.add(entry.getValue());
				}
			}
			mapInfoMap.clear();
        }
        // With the map empty, this sets currentMapGroupInfo to null.
        updateHigherPriorityMapInfo();

        /* 去掉map无法收到的map消息*/
        if (null != mapGroupInfo) {
            inComingMapInfo(mapGroupInfo);
        }
        
        // Each re-add recomputes the winner, and temporary entries go in after mapGroupInfo.
        // Example: a kept info for group G and a saved temporary info for G leave only the
        // temporary one.
        for (MapGroupInfo info : mGroupTempGroupMapList) {
            inComingMapInfo(info);
        }
        mGroupTempGroupMapList.clear();
    }

    public void setEmerGroupCallRangeSwitchFlag(int emerGroupCallRangeSwitchFlag) {
        // isMapBelongToAffiliatedGroups reads the new value on its next call.
        emerGroupCallRangeSwitch = emerGroupCallRangeSwitchFlag;
        MyLog.i(TAG, "Set mEmerGroupCallRangeSwitch to " + emerGroupCallRangeSwitch);
    }
}
