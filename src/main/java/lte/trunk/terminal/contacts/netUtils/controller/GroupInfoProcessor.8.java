package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Fetches and saves group and cluster data, checks for group changes, and manages
 * UIS server settings and the database update status.
 */
public class GroupInfoProcessor extends AbstractGroupInfoProcessor {
    private static final String TAG = "GroupInfoProcessor";

    /* Maximum number of operations applied in one batch by handleContentProviderOperations */
    private static final int OPERATION_LIMIT_PER_TIME = 480;

    private static final String PROPERTY_UIS_IP = "gproperty_uis_ip";
    private static final String PROPERTY_GETAG = "gproperty_getag";
    private static final String INCREMENTAL_OP_TYPE_DELETE = "2";
    private static final String INCREMENTAL_OP_TYPE_ADD = "0";

    private EGroupRadioManager mEGroupRadioManager = null;

    private ContentResolver mContentResolver = null;

    private Context mContext = null;

    private int fetchAndUpdateBtruncGroupOrClusterList(ArrayList<String> clusterDnList, ArrayList<String> clusterModifyIdList) {
        ECLog.i(TAG, "fetchAndUpdateBtruncGroupOrClusterList");
        ArrayList<ClusterInfo> updateClusterList = new ArrayList<ClusterInfo>();
        ArrayList<ClusterMembersInfo> updateClusterMembersList = new ArrayList<ClusterMembersInfo>();
        ArrayList<String> updateClusterDnList = new ArrayList<String>();
        String selection = "ecluster_dn = ? ";
        if (clusterDnList == null || clusterDnList.size() == 0) {
            ECLog.i(TAG, "clusterDnList==null||clusterDnList.size()==0)");
            return -1;
        } else {
            for (int i = 0; i < clusterDnList.size(); i++) {
                String[] selectionArgs = { clusterDnList.get(i) };
                Cursor cursor = mContentResolver.query(EContactsContract.BtruncECluster.CONTENT_URI,
                        null, selection, selectionArgs, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {

                        // Stepping back before the first row lets the while (moveToNext) loop
                        // visit every row, the first one included.
                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        // Every matching row queues the dn once more, so a dn with three rows in
                        // the cluster table is queued three times. The modify id is read only for
                        // the log line.
                        while (cursor.moveToNext()) {
                            // gets clustermodifyid from db
                            String modifyId = cursor.getString(cursor.getColumnIndex("ecluster_modify_id"));
                            // clusterModifyIdList is read at index i, so it must be at least as
                            // long as clusterDnList.
                            ECLog.i(TAG, "modifyId is: " + modifyId + ", clusterModifyIdList.get(i) is: "
                                    + clusterModifyIdList.get(i));
                            updateClusterDnList.add(clusterDnList.get(i));
                        }
                    } else {
                        // A dn with no rows, or a null cursor, is still queued once. So every dn
                        // reaches updateClusterDnList at least once, and the list is non-empty
                        // after the loop.
                        updateClusterDnList.add(clusterDnList.get(i));
                    }
                } catch (RuntimeException e) {
                    ECLog.i(TAG, "Exception in fetchAndUpdateGroupOrClusterList " + e.toString());
                    return -1;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            ECLog.i(TAG, "updateClusterDnList is: " + updateClusterDnList );
            if ( updateClusterDnList.size() > 0){
                int errCode = EcontactFactory.getInstance()
                        .getGroupInfoClient()
                        .getUpdateGroupClusterList(updateClusterDnList, updateClusterList, updateClusterMembersList);
                // A server error is returned as is, before either database write. The stored
                // clusters stay unchanged.
                if (0 != errCode) {
                    ECLog.e(TAG, "fetchAndUpdateGroupOrClusterList failed errCode is: " + errCode +
                            "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)"
                            + "/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)"
                            + "/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    return errCode;
                }
            }

            // Clusters are written before their members. If writing the clusters fails, the
            // members are not written and -1 is returned.
            if (!EcontactFactory.getInstance().getGroupInfoDb()
                    .updatetGroupClusterToBtruncDb(mContentResolver, updateClusterList, updateClusterDnList)) {
                return -1;
            }
            if (!EcontactFactory.getInstance().getGroupInfoDb()
                    .updatetGroupClusterMembersToBtruncDb(mContentResolver, updateClusterMembersList)) {
                return -1;
            }
            return 0;
        }
    }

    private boolean isBtruncGroupInfoChanged(ArrayList<GroupBasicInfo> groupBasicInfoList,
            ArrayList<String> grpnumInDb, ArrayList<Integer> grpDetailInfoUpdateFlagsInDb) {
        // A null database list means nothing to compare, so it counts as unchanged.
        // groupBasicInfoList itself must not be null.
        if (grpnumInDb == null) {
            return false;
        }
        // An empty database with a non-empty server list counts as changed. If both are empty, the
        // loops below find nothing and the result is false.
        if (grpnumInDb.size() == 0 && groupBasicInfoList.size() != 0) {
            ECLog.i(TAG, "isBtruncGroupInfoChanged: group list changed");
            return true;
        } else {
            boolean isExisted = false;
            // Any group stored in the database but missing from the server list counts as a
            // change. Server groups that are new to the database do not count here.
            for (String groupdn : grpnumInDb) {
                for (GroupBasicInfo group : groupBasicInfoList) {
                    if (groupdn.equals(group.getGroupDN())) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    ECLog.i(TAG, "isBtruncGroupInfoChanged: group list changed");
                    return true;
                } else {
                    isExisted = false;
                }
            }
            // The flags are matched by index, so grpDetailInfoUpdateFlagsInDb must be at least as
            // long as groupBasicInfoList and in the same order. A differing attr update id counts
            // only if the group is also in the database. Example: flag 3 against id 4 for a stored
            // group returns true.
            for (int i = 0; i < groupBasicInfoList.size(); i++) {
                ECLog.i(TAG, "isBtruncGroupInfoChanged, versionInDb = "
                        + String.valueOf(grpDetailInfoUpdateFlagsInDb.get(i)) + ", BasicInfoOPId = "
                        + groupBasicInfoList.get(i).getGroupAttrUpdateId());
                if (grpDetailInfoUpdateFlagsInDb.get(i).intValue() != groupBasicInfoList.get(i).getGroupAttrUpdateId()) {
                    String GrpNum = groupBasicInfoList.get(i).getGroupDN();
                    ECLog.i(TAG, "isBtruncGroupInfoChanged: GrpNum is" + IoUtils.getConfusedText(GrpNum));
                    if (grpnumInDb.contains(GrpNum)) {
                        ECLog.i(TAG, "isBtruncGroupInfoChanged: group detail changed");
                        return true;
                    }
                }
            }
        }

        return false;
    }


    private void handleContentProviderOperations(ContentResolver contentResolver, String authority,
            ArrayList<ContentProviderOperation> operations) {
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        // The caller's list is consumed, 480 operations at a time. Example: 1000 operations go as
        // batches of 480, 480 and 40, and the list ends empty only after the last batch is
        // applied.
        while (operations.size() > OPERATION_LIMIT_PER_TIME) {
            maxOperations.clear();
            for (int i = 0; i < OPERATION_LIMIT_PER_TIME; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            // A failed batch is logged and skipped. Later batches still run, so the changes apply
            // per batch and not all or nothing.
            try {
                ECLog.i(TAG, "handleContentProviderOperations, maxOperations size is: " + maxOperations.size());
                contentResolver.applyBatch(authority, maxOperations);
            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        // After the loop at most 480 operations remain, so this branch always runs, even with an
        // empty list. Exactly 480 operations go as one batch here.
        if (operations.size() <= OPERATION_LIMIT_PER_TIME) {
            try {
                ECLog.i(TAG, "handleContentProviderOperations, operations size is: " + operations.size());
                contentResolver.applyBatch(authority, operations);
            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }

    public boolean checkSmallScreenTerminal() {
        boolean isSmallScreen = false;
        isSmallScreen = TDUtils.isSmallScreenTerminal();
        ECLog.i(TAG, "isSmallScreen = " + isSmallScreen);
        return isSmallScreen;
    }

    private boolean getCapabilityFromDb(String columnName) {
        Boolean hasCapabilty = false;
        String capabilty = EcontactFactory.getInstance().getGroupInfoDb()
                .getGroupPropertyFromDb(mContentResolver, columnName);
        ECLog.i(TAG, "getCapabilityFromDb : columnName is " + columnName +",capabilty is "+capabilty);
        // Only the exact value "1" grants the capability. Null, empty or any other value gives
        // false.
        if (!TextUtils.isEmpty(capabilty) && "1".equals(capabilty)) {
            hasCapabilty = true;
        }
        return hasCapabilty;
    }

    private boolean checkUISIPchanged() {
        String ipIndb = getGroupPropertyFromDb(PROPERTY_UIS_IP);
        String appServer = getUISServerHttpUrl();
        boolean ipChanged = false;
        // With no stored IP (null) the result is "not changed". A stored IP compared against a
        // null server URL counts as changed.
        if (ipIndb != null && !ipIndb.equals(appServer)) {
            ipChanged = true;
        } else {
            ipChanged = false;
        }
        return ipChanged;
    }

    private String getUISServerHttpUrl() {
        String appServer = null;
        // Any failure while reading the server info yields null instead of throwing.
        try {
            appServer = AppServerInfo.getInstance().getGroupServer().getHttpUrl();
            ECLog.i(TAG, "getUISServerHttpUrl appServer=" + IoUtils.getConfusedText(appServer));
        } catch (Exception e) {
            ECLog.e(TAG, "getUISServerHttpUrl, exception: " + Arrays.toString(e.getStackTrace()));
        }
        return appServer;
    }

    private String getGroupPropertyFromDb(String columnName) {
        String columnValue = EcontactFactory.getInstance().getGroupInfoDb()
                .getGroupPropertyFromDb(mContentResolver, columnName);
        ECLog.i(TAG, "getGroupPropertyFromDb columnName=" + columnName + ",columnValue="
                + IoUtils.getConfusedText(columnValue));
        return columnValue;
    }

    private int saveUISIpToDb(String value) {
        ContentValues values = new ContentValues();
        values.put(PROPERTY_UIS_IP, value);
        ECLog.i(TAG, "saveUISIpToDb UIS_IP=" + IoUtils.getConfusedText(value));
        // With no selection, every row of the property table is updated. update does not insert,
        // so the count is 0 if no row exists yet.
        return mContext.getContentResolver().update(EContactsContract.GroupsProperty.CONTENT_URI, values, null, null);
    }

    private int saveGEtagToDb(String GEtag) {
        // Null is stored as an empty string. An empty stored ETag is later read as "0", which
        // forces the next fetch to be full.
        if (GEtag == null) {
            GEtag = "";
        }
        ContentValues values = new ContentValues();
        values.put(PROPERTY_GETAG, GEtag);
        ECLog.i(TAG, "saveGEtagToDb GEtag=" + GEtag);
        return mContext.getContentResolver().update(EContactsContract.GroupsProperty.CONTENT_URI, values, null, null);
    }

    private int groupListDowloadFullOrIncrementInPush(String sGEtagPush,
            ArrayList<ClusterInfo> clusterInfoListInFull,
            ArrayList<ClusterMembersInfo> clusterMembersInfoListInFull,
            ArrayList<GroupBasicInfo> groupBasicInfoListInFull,
            ArrayList<GroupBasicInfo> groupBasicInfoListInIncrement,
            ArrayList<Boolean> isFetchFromUdc) {
        boolean fetchGroupListRequstAPI = true;
        boolean fetchGroupListFull = true;
        int errCode = 0;
        String sGEtagInDB = getGroupPropertyFromDb(PROPERTY_GETAG);

        // An empty stored ETag is treated as "0", which selects a full fetch below.
        if (TextUtils.isEmpty(sGEtagInDB)) {
            sGEtagInDB = "0";
        }

        // Full fetch when the pushed ETag is empty or "0", or when nothing is stored. Incremental
        // fetch only when both ETags are set, they differ, and the delta capability is present.
        // Equal ETags mean no request at all.
        if (TextUtils.isEmpty(sGEtagPush)) {
            fetchGroupListRequstAPI = true;
            fetchGroupListFull = true;
        } else if (sGEtagPush.equals("0")) {
            fetchGroupListRequstAPI = true;
            fetchGroupListFull = true;
        } else if (sGEtagInDB.equals("0")) {
            fetchGroupListRequstAPI = true;
            fetchGroupListFull = true;
        } else {
            boolean hasGroupDeltaCapability = checkHasGroupDeltaCapability();
            boolean bGEtagChanged = false;
            if (!sGEtagPush.equals(sGEtagInDB)) {
                bGEtagChanged = true;
                ECLog.i(TAG, "handleInfoChange. sGEtagPush is not equal sGEtagInDB");
            }
            if (bGEtagChanged) { // Etag changed
                fetchGroupListRequstAPI = true;
                if (hasGroupDeltaCapability) {
                    fetchGroupListFull = false;
                } else {
                    fetchGroupListFull = true;
                }
            } else { // Etag no changed
                fetchGroupListRequstAPI = false;
                fetchGroupListFull = true;
                ECLog.i(TAG, "handleInfoChange. sGEtagPush is equal sGEtagInDB , do nothing");
            }
        }
        ArrayList<Boolean> isRequestByFull;
        if (fetchGroupListRequstAPI) {
            if (fetchGroupListFull) {
                ECLog.i(TAG, "handleInfoChange. getGroupListFromFullAPI");
                errCode = fetchBasicInfoOfGroupList(clusterInfoListInFull,
                        clusterMembersInfoListInFull, groupBasicInfoListInFull);

            } else {
                ECLog.i(TAG, "handleInfoChange. getGroupListFromIncrementalAPI");
                // The incremental call reports through isRequestByFull whether it fell back to a
                // full download. That result replaces fetchGroupListFull.
                isRequestByFull = new ArrayList<Boolean>();
                errCode = fetchBasicInfoOfGroupListIncremental(groupBasicInfoListInIncrement,
                        clusterInfoListInFull, clusterMembersInfoListInFull,
                        groupBasicInfoListInFull, isRequestByFull);
                if (isRequestByFull.size() > 0) {
                    fetchGroupListFull = isRequestByFull.get(0);
                }

            }
        }
        // The output is always two entries: [request made, full fetch]. With unchanged ETags it is
        // [false, true], with errCode 0 and the output lists left untouched.
        isFetchFromUdc.clear();
        isFetchFromUdc.add(fetchGroupListRequstAPI);
        isFetchFromUdc.add(fetchGroupListFull);
        return errCode;
    }

    private int fetchBasicInfoOfGroupListIncremental(
            ArrayList<GroupBasicInfo> groupBasicInfoListInIncrement,
            ArrayList<ClusterInfo> clusterInfoListInFull,
            ArrayList<ClusterMembersInfo> clusterMembersInfoListInFull,
            ArrayList<GroupBasicInfo> groupBasicInfoListInFull, ArrayList<Boolean> isRequestByFull) {
        // Preset to false so the caller always finds one entry, even on early returns.
        isRequestByFull.clear();
        isRequestByFull.add(false);

        String GEtagInDB = getGroupPropertyFromDb(PROPERTY_GETAG);
        if (TextUtils.isEmpty(GEtagInDB)) {
            GEtagInDB = "0";
        }

        ArrayList<String> GEtag = new ArrayList<String>();
        int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .getGroupListIncremental(groupBasicInfoListInIncrement, GEtagInDB, GEtag);

        // 102: invalid sessionId, 103: sessionId expired
        if (102 == errCode || 103 == errCode) {
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
            if (0 != errCode) {
                ECLog.e(TAG, "fetchBasicInfoOfGroupListIncremental: cookie failed and relogin failed, errCode is: "
                        + errCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)"
                        + "/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)"
                        + "/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }
            errCode = EcontactFactory.getInstance().getGroupInfoClient()
                    .getGroupListIncremental(groupBasicInfoListInIncrement, GEtagInDB, GEtag);
        }

        if (0 != errCode) {
            ECLog.e(TAG,
                    "failed to fetch basic info of group list, errStr = "
                            + EcontactFactory.getInstance().getGroupInfoClient().getErrStrByErrCode(errCode));

            // Error 205 turns into a full fetch. That fetch's code is returned, and
            // isRequestByFull becomes true. Any other error is returned without saving an ETag.
            if (errCode == 205) { // groups need full download
                ECLog.i(TAG,
                        "fetchBasicInfoOfGroupListIncremental: errCode is 205(Groups need full download),so request full");
                isRequestByFull.clear();
                isRequestByFull.add(true);
                return fetchBasicInfoOfGroupList(clusterInfoListInFull,
                        clusterMembersInfoListInFull, groupBasicInfoListInFull);
            }
        } else if (GEtag.size() > 0) {
            String GEtagString = GEtag.get(0);
            ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental,parse GEtag, value is " + GEtagString);
            saveGEtagToDb(GEtagString);
            ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental,set db GEtag is " + GEtagString);
        } else {
            ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental,not parse GEtag, don't save to db");

        }

        ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental succ. count = "
                + groupBasicInfoListInIncrement.size());

        ECLog.i(TAG, "fetchBasicInfoOfGroupListIncremental end");
        return errCode;
    }

    private void getDeleteAndAddGroupListOfIncremental(ArrayList<GroupBasicInfo> groupBasicInfoList,
            ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        // The results reach the caller only through non-null lists. A null argument is replaced by
        // a local list the caller never sees.
        if (deleteGroupBasicInfoList == null) {
            deleteGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        }
        if (addGroupBasicInfoList == null) {
            addGroupBasicInfoList = new ArrayList<GroupBasicInfo>();
        }

        if (groupBasicInfoList != null && groupBasicInfoList.size() > 0) {
            for (GroupBasicInfo groupBasicIncrementInfo : groupBasicInfoList) {
                // Null entries, null op types and op types other than "0" and "2" are skipped.
                if (groupBasicIncrementInfo != null && groupBasicIncrementInfo.getOpType() != null) {
                    if (groupBasicIncrementInfo.getOpType().equals(INCREMENTAL_OP_TYPE_DELETE)) // 2
                                                                                                // is
                                                                                                // delete
                                                                                                // operation
                    {
                        deleteGroupBasicInfoList.add(groupBasicIncrementInfo);
                    } else if (groupBasicIncrementInfo.getOpType().equals(INCREMENTAL_OP_TYPE_ADD)) // 0
                                                                                                     // is
                                                                                                     // add
                                                                                                     // operation
                    {
                        addGroupBasicInfoList.add(groupBasicIncrementInfo);
                    }
                }
            }
        }

        ECLog.e(TAG, "getDeleteAndAddGroupListOfIncremental,deleteGroupBasicInfoList:"
                + deleteGroupBasicInfoList.size());
        ECLog.e(TAG, "getDeleteAndAddGroupListOfIncremental,addGroupBasicInfoList:"
                + addGroupBasicInfoList.size());
    }

    private void saveIncrementGroupBasicInfoListToDb(
            ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList, boolean isBtruncPOCMode) {

        EcontactFactory
                .getInstance()
                .getGroupInfoDb()
                .saveIncrementGroupBasicInfoListToDb(mContentResolver, deleteGroupBasicInfoList,
                        addGroupBasicInfoList);

        // The main group table is always updated. The Btrunc POC table is updated in addition,
        // with the same delete and add lists.
        if (isBtruncPOCMode) {
            EcontactFactory
                    .getInstance()
                    .getGroupInfoDb()
                    .saveBtruncPocIncrementGroupBasicInfoListToDb(mContentResolver,
                            deleteGroupBasicInfoList, addGroupBasicInfoList);
        }
    }

    public void setDbUpdating() {
        ECLog.i(TAG, "setDbUpdating.");
        // 1 marks the cluster data as being updated, and 0 marks it done.
        setDbUpdateStatus(1);
    }

    public void setDbUpdateDone() {
        ECLog.i(TAG, "setDbUpdateDone.");
        setDbUpdateStatus(0);
    }

    public void setDbUpdateStatus(int status) {
        ECLog.i(TAG, "setDbUpdateStatus. status : " + status);

        // The two writes sit in separate try blocks, so a failure in the first still lets the
        // Btrunc status be written.
        try {
            EcontactFactory.getInstance().getGroupInfoDb()
                    .setEclusterUpdateStatus(mContentResolver, status);
        } catch (Exception e) {
            ECLog.e(TAG, "setDbUpdateStatus, exception : " + Arrays.toString(e.getStackTrace()));
        }


        boolean isBtruncPOC = false;
        try {
            // The Btrunc status is written only in Btrunc mode with POC on air. A null radio
            // manager skips it.
            if (mEGroupRadioManager != null) {
                isBtruncPOC = TDUtils.isBtruncMode() && mEGroupRadioManager.pocOnAir();
            }

            if (isBtruncPOC) {
                EcontactFactory.getInstance().getGroupInfoDb()
                .setBtruncEclusterUpdateStatus(mContentResolver, status);
            }

        } catch (Exception e) {
            ECLog.e(TAG, "setDbUpdateStatus, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    private boolean checkGroupListIsChanged(ArrayList<GroupBasicInfo> deleteGroupBasicInfoList,
            ArrayList<GroupBasicInfo> addGroupBasicInfoList) {
        // Null lists count as empty, so the result is true only if at least one add or delete is
        // present.
        if ((addGroupBasicInfoList != null && addGroupBasicInfoList.size() > 0)
                || (deleteGroupBasicInfoList != null && deleteGroupBasicInfoList.size() > 0)) {
            ECLog.i(TAG, "checkGroupListIsChanged, return true");
            return true;
        } else {
            ECLog.i(TAG, "checkGroupListIsChanged, return false");

            return false;
        }
    }

}
