package lte.trunk.terminal.contacts.netUtils.controller;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import lte.trunk.terminal.contacts.FailureRetryAlarmManager;
import lte.trunk.terminal.contacts.FailureRetryDataManager;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * 群组适配主要类，处理所有群组业务
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor
{
    /**
     * application context环境
     */
    private Context mContext;
    
    /**
     * ContentResolver
     */
    private ContentResolver mContentResolver;
    
    /**
     * 检查是否需要下载本群的群成员
     * 1.不支持群成员增量下载时,版本号与opid不一致,需要下载
     * 2.本地GMEtagVersion为空,需要下载
     * 3.本地GMEtag为空,需要下载
     * 4.GMEtag和GMEtagVersion不相等,需要增量下载
     * @param groupDn 待判断的群组
     * @param needDownloadGroupDnList 需要下载群成员的群组列表
     * @param needGMEtagsList 需要增量下载的群组GMEtagVersion列表
     * @return true 需要下载 false 不需要下载
     */
    public boolean needDownloadGroupMembers(final String groupDn, final ArrayList<String> needDownloadGroupDnList, final ArrayList<String> needGMEtagsList)
    {
        Cursor groupInfo = null;
        
        try
        {
            final String[] projection = { "group_number", "group_member_version", "group_member_opid", "gmetag_version", "gmetag" };
            final String selection = "group_number = ?";
            String groupId = "";
            // Looks up the group by number, and only the first matching row is read.
            groupInfo = mContext.getContentResolver().query(EContactsContract.Groups.CONTENT_URI, projection, selection, new String[] { groupDn }, null);
            
            // A group with no local row counts as needing a download, but it is not added to
            // needDownloadGroupDnList.
            if (groupInfo == null || groupInfo.getCount() == 0)
            {
                ECLog.i("GroupInfoProcessor", "needDownloadGroupMembers : cursor is null or size  is 0. retrun false");
                return true;
            }
            
            // 判断该群是否需要下载群员
            groupInfo.moveToFirst();
            
            groupId = groupInfo.getString(groupInfo.getColumnIndex("group_number"));
            
            // 从数据库中获取GMEtagVersion
            String GMEtagVersion = groupInfo.getString(groupInfo.getColumnIndex("gmetag_version"));
            
            // 从数据库中获取GMEtag
            String GMEtag = groupInfo.getString(groupInfo.getColumnIndex("gmetag"));
            
            ECLog.i("GroupInfoProcessor", "needDownloadGroupMembers : GMEtagVersion is " + GMEtagVersion + " GMEtag is " + GMEtag);
            
            int versionInDB = groupInfo.getInt(groupInfo.getColumnIndex("group_member_version"));
            int groupMemberOPId = groupInfo.getInt(groupInfo.getColumnIndex("group_member_opid"));
            ECLog.i("GroupInfoProcessor", "needDownloadGroupMembers : versionInDB is " + versionInDB + " groupMemberOPId is " + groupMemberOPId);
            
            // 不支持群成员增量下载时，比较版本号和opid
            boolean hasGroupMemberDeltaCapability = checkHasGroupMemberDeltaCapability();
            // Without delta capability the etag columns are ignored. The group is up to date only
            // when the stored version equals the stored opid.
            if (hasGroupMemberDeltaCapability == false)
            {
                if (versionInDB == groupMemberOPId)
                {
                    return false;
                }
                
                else
                {
                    needDownloadGroupDnList.add(groupId);
                    return true;
                }
            }
            
            // 本地GMEtagVerion 为空,则添加到需要下载群员列表中
            if (TextUtils.isEmpty(GMEtagVersion))
            {
                needDownloadGroupDnList.add(groupId);
                return true;
            }
            
            // 本地GMEtag 为空,则添加到需要下载群员列表中
            if (TextUtils.isEmpty(GMEtag))
            {
                needDownloadGroupDnList.add(groupId);
                return true;
            }
            
            // GMEtag is non-empty at this point, so calling equals on it cannot hit null.
            if (!GMEtag.equals(GMEtagVersion))
            {
                // GMEtagVersion和GMEtag不一致，需要增量请求
                needDownloadGroupDnList.add(groupId);
                // Only this delta path adds to needGMEtagsList; the full-download paths add a DN
                // without an etag, so the two lists are not aligned by index. The stored
                // GMEtagVersion is the base the delta request starts from.
                needGMEtagsList.add(GMEtagVersion);
                ECLog.i("GroupInfoProcessor", "GMEtag not equal GMEtagVersion, will increment request");
                return true;
            }
            else
            {
                ECLog.i("GroupInfoProcessor", "GMEtag is equal with GMEtagVersion, don't request");
            }
        }
        catch (IllegalArgumentException ex)
        {
            ECLog.e("GroupInfoProcessor", "exception caught in getGroups, is " + Arrays.toString(ex.getStackTrace()));
            // A failure while reading the row is treated as needing a download, without adding the
            // group to either list.
            return true;
        }
        finally
        {
            // Closes the cursor on every exit, including the early returns inside the try block.
            if (groupInfo != null)
            {
                groupInfo.close();
            }
        }
        // Reached only when both etags are non-empty and equal.
        return false;
    }
    
    public void checkStartGroupMembersAlarm(int errorCode, int retryCount)
    {
        ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartGroupMembersAlarm, errCode=" + errorCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)"
                + "/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)"
                + "/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)"
                + "/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others] nowRetryCount="
                + retryCount);
        // Codes 0 and 207 never schedule a retry. Every other code stores the retry flag and
        // starts an alarm.
        if (errorCode == 0)
        {
            ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartGroupMembersAlarm, errCode is 0(OK), dont't FailureRetry");
            return;
        }
        else if (errorCode == 207)
        {
            ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartGroupMembersAlarm, errCode is 207(Member download is not supported), dont't FailureRetry");
            return;
        }
        
        // 存储群成员下载失败数据
        FailureRetryDataManager.setNeedGroupMembersFailRetry();
        FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(mContext);
        // A positive count continues an existing retry sequence. Zero starts a new one.
        if (retryCount > 0)
        {
            failureRetryAlarm.startGroupMembersFailureRetryAlarmAgain(retryCount);
        }
        else
        {
            failureRetryAlarm.startGroupMembersFailureRetryAlarm();
        }
    }
    
    public void checkStartGroupMembersAlarm(int errorCode)
    {
        // A first failure starts the retry sequence from count 0.
        checkStartGroupMembersAlarm(errorCode, 0);
    }
    
    /**
     * 推送处理失败时，按推送类型存储重试数据并启动失败重试定时器
     * @param errorCode 处理结果码，0表示成功
     * @param intent 推送的intent，其中type表示推送类型
     */
    private void checkStartFailureRetryAlarmForPush(int errorCode, Intent intent)
    {
        // A missing type gives -1, which falls to the default branch, so nothing is stored and no
        // alarm starts.
        int updateType = intent.getIntExtra("type", -1);
        
        ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartFailureRetryAlarmForPush, updateType=" + updateType + ", errCode=" + errorCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)"
                + "/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)"
                + "/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)"
                + "/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
        if (errorCode != 0)
        {
            FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(mContext);
            switch (updateType)
            {
                // Push types handled here: 1 group list (with its GEtag), 2 group attributes, 3
                // members, 4 scanning, 7 cluster.
                case 1:
                    String sGEtagPush = intent.getStringExtra("GEtag");
                    // 存储拉取群列表数据
                    FailureRetryDataManager.setPushGroupListFailRetry(sGEtagPush);
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                case 3:
                    // 存储群成员拉取下载数据
                    int nowRetryCount = intent.getIntExtra("retrycount", 0);
                    // Goes through the member-specific check, so a 207 result for a member push is
                    // not retried either. The retry count comes from the intent and defaults to 0.
                    checkStartGroupMembersAlarm(errorCode, nowRetryCount);
                    break;
                case 2:
                    // 存储群拉取群名片数据
                    List<String> groupIdList = getUpdateGroupIdListFromIntent(intent);
                    FailureRetryDataManager.setPushGroupAttributeFailRetry(groupIdList);
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                case 4:
                	// 存储普通扫群
                    FailureRetryDataManager.setPushScaningGroupListFailRetryData();
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                case 7:
                	// 存储cluster群组数据
                	ArrayList<String> clusterDnRiggerLowUsageList = getClusterColumnListFromIntent(intent, 0);
                	ArrayList<String> clusterModifyIdLowUsageList = getClusterColumnListFromIntent(intent, 2);
                	// Both lists are stored together so that a retry can replay them as a pair.
                	FailureRetryDataManager.setPushClusterGroupFailRetryData(clusterDnRiggerLowUsageList, clusterModifyIdLowUsageList);
                    failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
                    break;
                default:
                    break;
            }
        }
        else
        {
            ECLog.i("GroupInfoProcessor", "WFailureRetry, checkStartFailureRetryAlarmForPush ,code is success, don't retry");
        }
    }
    
    /**
      * 增量拉取群组后，处理新增群组所属的cluster
      * @param addGroupBasicInfoList 新增的群组信息列表
      */
    private void handleClusterForIncrementGroupResp(ArrayList<GroupBasicInfo> addGroupBasicInfoList)
    {
        // A null or empty list only logs and writes nothing.
        if (addGroupBasicInfoList != null && addGroupBasicInfoList.size() > 0)
        {
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp addGroupBasicInfoList.size() = " + addGroupBasicInfoList.size());
            // Groups whose response carries no usable cluster data end up here and go to the
            // default cluster.
            ArrayList<String> groupDnListNoCluster = new ArrayList<String>();
            ArrayList<ClusterMembersInfo> needSaveClusterMembersInfoList = new ArrayList<ClusterMembersInfo>();
            ArrayList<String> noExistClusterDnList = new ArrayList<String>();
            ArrayList<String> clusterDnListInDb = EcontactFactory.getInstance().getGroupInfoDb().getClusterDnListFromDb(mContentResolver);
            // A null result counts as no known clusters, so every incoming cluster DN is treated
            // as not in the DB.
            if (clusterDnListInDb == null)
            {
                clusterDnListInDb = new ArrayList<String>();
            }
            
            for (GroupBasicInfo groupBasicInfo : addGroupBasicInfoList)
            {
                String groupDN = groupBasicInfo.getGroupDN();
                List<String> incrementClusterDnList = groupBasicInfo.getIncrementClusterDnList();
                // Null lists from the response are treated as empty, which sends the group to the
                // default cluster.
                if (incrementClusterDnList == null)
                {
                    incrementClusterDnList = new ArrayList<String>();
                }
                List<String> incrementClusterSortList = groupBasicInfo.getIncrementClusterSortList();
                if (incrementClusterSortList == null)
                {
                    incrementClusterSortList = new ArrayList<String>();
                }
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,  groupDN=" + IoUtils.getConfusedText(groupDN) + " , incrementClusterDnList.size() = "
                        + incrementClusterDnList.size() + " , incrementClusterDnList = " + IoUtils.getConfusedText(incrementClusterDnList.toString())
                        + " , incrementClusterSortList.size() = " + incrementClusterSortList.size() + " , incrementClusterSortList = "
                        + IoUtils.getConfusedText(incrementClusterSortList.toString()));
                if (incrementClusterDnList.size() > 0)
                {
                    // The DN and sort lists are paired by index, so they must have equal length.
                    // If they differ, for example two DNs and one sort value, the group is treated
                    // as having no cluster and goes to the default cluster.
                    if (incrementClusterDnList.size() == incrementClusterSortList.size())
                    {
                        for (int i = 0; i < incrementClusterDnList.size(); i++)
                        {
                            String incrementClusterDn = incrementClusterDnList.get(i);
                            String incrementClusterSort = incrementClusterSortList.get(i);
                            if (incrementClusterDn != null && clusterDnListInDb.contains(incrementClusterDn))
                            {
                                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,  this clusterDn is exist in DB. incrementClusterDn="
                                        + IoUtils.getConfusedText(incrementClusterDn));
                                ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                                clusterMembersInfo.setClusterDN(incrementClusterDn);
                                clusterMembersInfo.setGroupDN(groupDN);
                                // A null sort value leaves the sort flag unset. A value that does
                                // not parse as a long is stored as 0.
                                if (incrementClusterSort != null)
                                {
                                    Long sortFlagLong = Long.valueOf(0);
                                    try
                                    {
                                        sortFlagLong = Long.parseLong(incrementClusterSort);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        ECLog.e("GroupInfoProcessor", "NumberFormatException exception:" + e.getMessage());
                                    }
                                    clusterMembersInfo.setGroupSortFlag(sortFlagLong);
                                }
                                needSaveClusterMembersInfoList.add(clusterMembersInfo);
                            }
                            else
                            {
                                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,  this clusterDn is not exist in DB. incrementClusterDn="
                                        + IoUtils.getConfusedText(incrementClusterDn));
                                // A cluster that is not yet in the DB is not linked to the group
                                // in this pass. It is only fetched further down, with modify id
                                // "0".
                                noExistClusterDnList.add(incrementClusterDn);
                            }
                        }
                    }
                    else
                    {
                        groupDnListNoCluster.add(groupDN);
                    }
                }
                else
                {
                    groupDnListNoCluster.add(groupDN);
                }
            }
            
            boolean isNeedProcessImplicitECluster = false;
            // Read once and used to filter both the cluster-member list and the no-cluster list. A
            // group already in the cluster_member table belongs to some cluster and is never
            // written again here.
            ArrayList<String> groupDnExistInClusterMemberDb = EcontactFactory.getInstance().getGroupInfoDb().getGroupDnListExistInClusterMemberDb(mContentResolver);
            if (needSaveClusterMembersInfoList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,saveClusterMembersListToDb  needSaveClusterMembersInfoList.size=" + needSaveClusterMembersInfoList.size());
                // Groups that already appear in the cluster_member table are dropped before
                // saving.
                if (groupDnExistInClusterMemberDb != null && groupDnExistInClusterMemberDb.size() > 0)
                {
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDnExistInClusterMemberDb size=" + groupDnExistInClusterMemberDb.size() + ","
                            + IoUtils.getConfusedText(groupDnExistInClusterMemberDb.toString()));
                    Iterator<ClusterMembersInfo> iterator = needSaveClusterMembersInfoList.iterator();
                    String groupDN;
                    while (iterator != null && iterator.hasNext())
                    {
                        ClusterMembersInfo clusterMembersInfo = iterator.next();
                        groupDN = null;
                        if (clusterMembersInfo != null)
                        {
                            groupDN = clusterMembersInfo.getGroupDN();
                        }
                        if (groupDN != null && groupDnExistInClusterMemberDb.contains(groupDN))
                        {
                            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDN[" + IoUtils.getConfusedText(groupDN)
                                    + "] exist in cluster member table,it belong to some cluster,so don't save this groupdn to cluster_member table");
                            iterator.remove();
                        }
                    }
                }
                // Runs even if filtering removed every entry, and the implicit-cluster processing
                // below is still flagged.
                EcontactFactory.getInstance().getGroupInfoDb().addClusterMembersListToDb(mContentResolver, needSaveClusterMembersInfoList);
                isNeedProcessImplicitECluster = true;
            }
            
            if (noExistClusterDnList.size() > 0)
            {
                ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,fetchAndUpdateGroupOrClusterList  noExistClusterDnList.size=" + noExistClusterDnList.size());
                ArrayList<String> clusterModifyIdList = new ArrayList<String>();
                for (int i = 0; i < noExistClusterDnList.size(); i++)
                {
                    // One "0" per unknown DN keeps both lists the same length.
                    clusterModifyIdList.add("0");
                }
                fetchAndUpdateGroupOrClusterList(noExistClusterDnList, clusterModifyIdList);
            }
            
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDnListNoCluster.size=" + groupDnListNoCluster.size());
            if (groupDnListNoCluster.size() > 0)
            {
                if (groupDnExistInClusterMemberDb != null && groupDnExistInClusterMemberDb.size() > 0)
                {
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDnExistInClusterMemberDb size=" + groupDnExistInClusterMemberDb.size() + ","
                            + IoUtils.getConfusedText(groupDnExistInClusterMemberDb.toString()));
                    Iterator<String> iterator = groupDnListNoCluster.iterator();
                    String groupDN;
                    while (iterator != null && iterator.hasNext())
                    {
                        groupDN = iterator.next();
                        if (groupDN != null && groupDnExistInClusterMemberDb.contains(groupDN))
                        {
                            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,groupDN[" + IoUtils.getConfusedText(groupDN)
                                    + "] exist in cluster member table,it belong to some cluster,so don't save this groupdn to cluster_member table");
                            iterator.remove();
                        }
                    }
                }
                // Filtering may have emptied the list. Checking again avoids an empty insert into
                // the default cluster.
                if (groupDnListNoCluster.size() > 0)
                {
                    ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp ,insertGroupToDefaultCluster  groupDnListNoCluster.size=" + groupDnListNoCluster.size());
                    EcontactFactory.getInstance().getGroupInfoDb().addGroupToDefaultCluster(mContentResolver, groupDnListNoCluster);
                    isNeedProcessImplicitECluster = true;
                }
            }
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp isNeedProcessImplicitECluster = " + isNeedProcessImplicitECluster);
            // Implicit cluster processing runs once at the end, and only if something was written
            // above.
            if (isNeedProcessImplicitECluster)
            {
                EcontactFactory.getInstance().getGroupInfoDb().processImplicitECluster(mContentResolver);
            }
        }
        else
        {
            ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp addGroupBasicInfoList.size() = 0");
        }
        ECLog.i("GroupInfoProcessor", "handleClusterForIncrementGroupResp end");
    }
    
    /** 
     * BTrunc模式下，把群UDC返回的群列表中开头的国家码去掉
     * @param scanGroupListFromUDC 群UDC返回的群列表
     * @return 去掉国家码之后的群列表
     */
    private ArrayList<String> getScanGroupListFromUdcNoCountryCode(ArrayList<String> scanGroupListFromUDC)
    {
        // 去掉国家码之后的群列表
        ArrayList<String> udcScanGroupExistNoCC = new ArrayList<String>();
        // Null or empty input returns a new empty list.
        if (scanGroupListFromUDC != null && scanGroupListFromUDC.size() > 0)
        {
            if (TDUtils.isBtruncMode())
            {
                // 进行国家码清洗处理
                String cc = CommonUnit.getInstance().getCountryCode();
                String groupDN;
                for (String udcScanGroupExist : scanGroupListFromUDC)
                {
                    // A null entry is kept as an empty string, so the output always has the same
                    // size as the input.
                    groupDN = udcScanGroupExist != null ? udcScanGroupExist : "";
                    // indexOf(cc) == 0 means the DN starts with the country code. For example,
                    // with cc "86" the DN "86123" becomes "123".
                    if (cc != null && groupDN.indexOf(cc) == 0)
                    {
                        // 如果是国内群，把开头的国家码清洗掉
                        groupDN = groupDN.substring(cc.length());
                        udcScanGroupExistNoCC.add(groupDN);
                    }
                    else
                    {
                        // 如果是国外群或者cc为null，不做清洗
                        udcScanGroupExistNoCC.add(groupDN);
                    }
                }
            }
            else
            {
                // Outside BTrunc mode the input list itself is returned, not a copy.
                udcScanGroupExistNoCC = scanGroupListFromUDC;
            }
        }
        return udcScanGroupExistNoCC;
    }
}
