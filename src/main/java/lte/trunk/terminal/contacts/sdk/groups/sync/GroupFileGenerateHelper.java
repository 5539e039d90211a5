/*
 * Builds a JSON snapshot of the group, group property, cluster and cluster member tables read
 * through a ContentResolver, and writes it as UTF-8 to a new file in the app's private group_file
 * directory. generateFile drives the flow: getGenerateJSON fills four bean lists, wraps them in a
 * GroupFileSyncInfo and serializes it with Gson; newFile creates a file named by the millisecond
 * clock; writeFile stores the text. Each step logs and swallows its exceptions, so failures show
 * up as empty lists, an empty JSON string or an empty returned path. deleteOldGenerateFile removes
 * that directory tree.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.ClusterInfo;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.ClusterMembers;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.GroupFileSyncInfo;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.GroupInfo;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.GroupPropertyInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;
import lte.trunk.terminal.contacts.utils.StringParseUtils;

/**
 * Holds only the Context, so one instance can produce several files in a row, each under a fresh
 * timestamp name, and can also clear them all through deleteOldGenerateFile.
 */
public class GroupFileGenerateHelper {
    private static final String TAG = "GroupSync.GroupFileGenerateHelper";

    /**
     * Name passed to Context.getDir by both newFile and deleteOldGenerateFile, so generated files
     * and the cleanup target the same private directory.
     */
    private static final String PATH_NAME = "group_file";

    /**
     * Charset for the OutputStreamWriter in writeFile, so the Gson text lands on disk as UTF-8.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Source of the private directory, of the ContentResolver used by the four list queries, and
     * of the GroupFileManager instance that decides which tables are read; the list methods check
     * it for null and then return empty lists.
     */
    private Context mContext;

    public GroupFileGenerateHelper(Context context) {
        mContext = context;
    }

    /**
     * 生成文件，返回文件绝对路径
     */
    public String generateFile() {
        // Start time for the duration logged at the end; it covers JSON building, file creation
        // and writing.
        long startTime = System.currentTimeMillis();
        // The JSON is built before the file exists, so a failed query still produces a file,
        // holding whatever lists were read, possibly all empty.
        String json = getGenerateJSON();
        File file = null;
        try {
            // The file name is the millisecond clock as a decimal string; two calls within the
            // same millisecond resolve to the same name, and newFile then returns the existing
            // file, which writeFile overwrites.
            file = newFile(mContext, "" + System.currentTimeMillis());
        } catch (Exception e) {
            ECLog.e(TAG, "generateFile, newFile, exception : " + Arrays
                    .toString(e.getStackTrace()));
        }
        // Stays empty unless both the write succeeds and the canonical path resolves, so callers
        // see an empty string on every failure path.
        String filePath = "";
        if (file != null) {
            try {
                boolean isWriteSuccess = writeFile(file, json == null ? "" : json);
                if (isWriteSuccess) {
                    // getCanonicalPath can throw an IOException, caught below; in that case the
                    // file has been written but an empty path is still returned.
                    filePath = file.getCanonicalPath();
                } else {
                    ECLog.i(TAG, "generateFile, writeFile failed. ");
                }
            } catch (Exception e) {
                ECLog.e(TAG, "generateFile, getCanonicalPath is exception.");
            }
        } else {
            ECLog.i(TAG, "generateFile, file is null. ");
        }
        long endTime = System.currentTimeMillis();
        // The path is logged through IoUtils.getConfusedText rather than in plain form, and the
        // log is written on success and failure alike.
        ECLog.i(TAG, "generateFile, filePath : " + IoUtils.getConfusedText(filePath) + " , coast time : "
                + (endTime - startTime));
        return filePath;
    }

    /**
     * 方法描述： 删除老旧的文件夹
     */
    public void deleteOldGenerateFile() {
        ECLog.i(TAG, "deleteOldGenerateFile");
        try {
            // getDir returns the directory and creates it if absent, so an empty directory may be
            // created here only to be deleted; the isDirectory check skips anything that is not a
            // directory.
            File dir = mContext.getDir(PATH_NAME, Context.MODE_PRIVATE);
            if (dir != null && dir.isDirectory()) {
                // Removes every generated file and then the group_file directory itself; the next
                // newFile call recreates it through getDir.
                deleteDirWithFile(dir);
            }
        } catch (Exception e) {
            ECLog.e(TAG, "deleteOldGenerateFile, exception");
        }
    }

    /**
     * Depth-first delete: files are removed, subdirectories recurse, and only then is dir itself
     * deleted, because File.delete fails on a non-empty directory. Delete results are ignored, so
     * a file that cannot be removed leaves its parent in place without any error being logged.
     */
    private void deleteDirWithFile(File dir) {
        // Returns at once for null, missing or non-directory input, which also ends the recursion
        // at each leaf directory.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                try {
                    ECLog.i(TAG, "delete file name : " + IoUtils.getConfusedText(file.getName()));
                    file.delete();
                } catch (Exception e) {
                    ECLog.e(TAG, "delete file exception.");
                }
            } else if (file.isDirectory()) {

                try {
                    ECLog.i(TAG, "delete dir name : " + IoUtils.getConfusedText(file.getName()));
                    deleteDirWithFile(file);
                } catch (Exception e) {
                    ECLog.e(TAG, "delete dir exception.");
                }
            }
        }
        // Runs after the loop so the directory is already empty when delete is attempted; the
        // per-entry try blocks above keep one failing entry from stopping the rest.
        try {
            ECLog.i(TAG, "delete dir name : " + IoUtils.getConfusedText(dir.getName()));
            dir.delete();
        } catch (Exception e) {
            ECLog.e(TAG, "delete dir exception.");
        }
    }

    /**
     * 方法功能: 写文件方法
     *
     * @param file  写入的文件
     * @param datas 写入的数据
     * @return boolean 写入文件成功与否
     */
    public boolean writeFile(File file, String datas) {
        // Becomes true only after the write, the flush and all three closes complete without an
        // exception.
        boolean isWriteSuccess = false;
        FileOutputStream fos;
        try {
            // FileOutputStream truncates an existing file, so a reused timestamp name is
            // overwritten rather than appended to.
            fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
            // 开始对文件流进行写操作
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(datas);
            // flush pushes buffered characters through the encoder to the stream; closing the
            // BufferedWriter also closes the wrapped writer and stream, so the two following
            // closes act on streams that are already closed.
            bw.flush();
            bw.close();
            osw.close();
            fos.close();
            isWriteSuccess = true;
        } catch (Exception e) {
            // Any encoding or I/O error ends here and the method returns false; generateFile then
            // logs the failure and returns an empty path.
            ECLog.e(TAG, "writeFile, exception.");
        }
        return isWriteSuccess;
    }

    /**
     * @param context 写文件所用的上下文路径
     * @param pathNew 文件名
     * @return File
     */
    private File newFile(Context context, String pathNew) throws Exception {
        // getDir supplies the private group_file directory, creating it if needed, and pathNew
        // becomes the child file name.
        File file = new File(context.getDir(PATH_NAME, Context.MODE_PRIVATE), pathNew);
        // An existing file is returned unchanged; writeFile later replaces its content.
        if (!file.exists()) {
            File parent = file.getParentFile();
            // mkdirs runs only when the parent is missing; a false result means it could not be
            // created, and the RuntimeException reaches generateFile's catch, which leaves the
            // file null.
            if (!parent.exists() && !parent.mkdirs()) { // 先创建目录
                throw new RuntimeException(
                        "can't mkdirs by:" + IoUtils.getConfusedText(parent.getCanonicalPath()));
            }
            // createNewFile returns false if the file appeared after the exists check; that is
            // treated as a failure, and generateFile then logs that the file is null and returns
            // an empty path.
            if (!file.createNewFile()) { // 再创建文件
                throw new Exception(
                        "can't createNewFile by:" + IoUtils.getConfusedText(file.getCanonicalPath()));
            }
        }
        return file;
    }

    /**
     * Reads the four tables in a fixed order, groups, group properties, clusters, cluster members,
     * each through its own query. The logged time covers all four queries plus serialization, and
     * the JSON length is logged at error level.
     */
    private String getGenerateJSON() {
        long startTime = System.currentTimeMillis();
        List<GroupInfo> groups = getGroupInfoList();
        List<GroupPropertyInfo> groupPropertys = getGroupPropertyInfoList();
        List<ClusterInfo> clusters = getClusterInfoList();
        List<ClusterMembers> clusterMembers = getClusterMembersInfoList();
        // Each list reaching the serializer is a list object, empty when its table was skipped,
        // had no rows or failed to read.
        String generateJSON = getGenerateJSON(groups, groupPropertys, clusters, clusterMembers);
        long endTime = System.currentTimeMillis();
        ECLog.e(TAG, "getGenerateJSON, json length : " + generateJSON.length()
                + " , coast time : " + (endTime - startTime));
        return generateJSON;
    }

    /**
     * 方法功能: 根据传入的参数获得要生成JSON的字符串
     *
     * @param groups         需要传入的组的信息
     * @param groupPropertys 需要传入的组属性的信息
     * @param clusters       需要传入的群簇群的信息
     * @param clusterMembers 需要传入的群簇群成员关联信息
     * @return String
     */
    public String getGenerateJSON(List<GroupInfo> groups,
            List<GroupPropertyInfo> groupPropertys,
            List<ClusterInfo> clusters,
            List<ClusterMembers> clusterMembers) {
        // Wraps the four lists in one bean so Gson emits them together as a single JSON object.
        GroupFileSyncInfo fileSyncInfo = new GroupFileSyncInfo();
        fileSyncInfo.setGroups(groups);
        fileSyncInfo.setGroupPropertys(groupPropertys);
        fileSyncInfo.setClusterMembers(clusterMembers);
        fileSyncInfo.setClusters(clusters);

        String generateJSON = null;
        try {
            // Serialization is attempted only when the Gson class can be loaded at runtime;
            // otherwise generateJSON stays null and becomes an empty string below.
            if (hasGsonClass()) {
                Gson gson = new Gson();
                generateJSON = gson.toJson(fileSyncInfo);
            }
        } catch (Exception e) {
            ECLog.e(TAG, "getGenerateJSON, exception : " + Arrays
                    .toString(e.getStackTrace()));
        }
        // This also covers the missing Gson case, so the method never returns null and
        // getGenerateJSON() can call length() on the result safely.
        if (generateJSON == null) { // Empty string if exception happen
            generateJSON = "";
        }
        return generateJSON;
    }

    /**
     * Returns a new list that is empty when the context or resolver is null, groups are not
     * expected, the query yields no rows, or an exception occurs; rows read before an exception
     * stay in the list.
     */
    @SuppressWarnings("checkstyle:TypeName")
    private List<GroupInfo> getGroupInfoList() {
        List<GroupInfo> list = new ArrayList<GroupInfo>();
        long startTime = System.currentTimeMillis();
        if (mContext == null) {
            ECLog.e(TAG, "getGroupInfoList, mContext is null");
        } else if (mContext.getContentResolver() == null) {
            ECLog.e(TAG, "getGroupInfoList, mContext.getContentResolver() is null");
        } else {
            // Group rows are read only when GroupFileManager reports that groups are expected;
            // otherwise the method skips straight to the timing log.
            boolean isExpectGroups = GroupFileManager.getInstance(mContext).isExpectGroups();
            ECLog.e(TAG, "getGroupInfoList, isExpectGroups : " + IoUtils.getConfusedText(
                    String.valueOf(isExpectGroups)));
            if (isExpectGroups) { // 支持组同步功能
                Uri uri = EContactsContract.Groups.CONTENT_URI;
                String idColName = "_id";
                String groupNumberColName = "group_number";
                String groupNameColName = "group_name";
                String groupTypeColName = "group_type";
                String scannableColName = "scannable";
                String currentGroupColName = "current_group";
                String dataset1ColName = "dataset1";
                String groupOwnerColName = "group_owner";
                String banScanEditColName = "ban_scan_edit";
                // In Btrunc mode only the table URI changes; the column names are reassigned the
                // same strings, so both tables are read through identical columns.
                if (TDUtils.isBtruncMode()) {
                    uri = EContactsContract.BtruncGroups.CONTENT_URI;
                    idColName = "_id";
                    groupNumberColName = "group_number";
                    groupNameColName = "group_name";
                    groupTypeColName = "group_type";
                    scannableColName = "scannable";
                    currentGroupColName = "current_group";
                    dataset1ColName = "dataset1";
                    groupOwnerColName = "group_owner";
                    banScanEditColName = "ban_scan_edit";
                }
                GroupInfo groupInfo;
                Cursor cursor = null;
                try {
                    // Queries all columns and rows with no selection or sort order, so the list
                    // follows the provider's default order.
                    cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    // isClosed and getCount are checked before iterating; an empty result is
                    // logged and leaves the list empty.
                    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                        ECLog.e(TAG, "getGroupInfoList, cursor is null or closed or count is 0.");
                    } else {
                        // moveToFirst then moveToPrevious puts the cursor before the first row, so
                        // the moveToNext loop starts at row 0; with three rows it visits positions
                        // 0, 1 and 2 and then stops.
                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        while (cursor.moveToNext()) {
                            // Each helper looks the column up by name and yields null if the
                            // column is absent, so a table without one of these columns produces a
                            // null field instead of an exception.
                            Integer id = getIntegerFromCursor(cursor, idColName);
                            String groupNumber = getStringFromCursor(cursor, groupNumberColName);
                            String groupName = getStringFromCursor(cursor, groupNameColName);
                            Integer groupType = getIntegerFromCursor(cursor, groupTypeColName);
                            // scannable and current_group are stored as numbers and turned into
                            // Booleans, with any nonzero value meaning true: "1" gives true and
                            // "0" gives false.
                            Boolean scannable = getBooleanFromCursor(cursor, scannableColName);
                            Boolean currentGroup = getBooleanFromCursor(cursor, currentGroupColName);
                            Integer dataset1 = getIntegerFromCursor(cursor, dataset1ColName);
                            String groupOwner = getStringFromCursor(cursor, groupOwnerColName);
                            String banScanEdit = getStringFromCursor(cursor, banScanEditColName);

                            // 设置到对象
                            groupInfo = new GroupInfo();
                            groupInfo.setId(id);
                            groupInfo.setGroupNumber(groupNumber);
                            groupInfo.setGroupName(groupName);
                            groupInfo.setGroupType(groupType);
                            groupInfo.setScannable(scannable);
                            groupInfo.setCurrentGroup(currentGroup);
                            groupInfo.setDataset1(dataset1);
                            groupInfo.setGroupOwner(groupOwner);
                            groupInfo.setBanScanEdit(banScanEdit);
                            list.add(groupInfo);
                        }
                    }
                } catch (Exception e) {
                    ECLog.e(TAG, "getGroupInfoList, exception : " + Arrays
                            .toString(e.getStackTrace()));
                } finally {
                    // Closing in finally releases the cursor on success, on empty results and
                    // after exceptions alike.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        // The elapsed time spans the context checks, the query and the row loop, and is logged
        // even when the list stays empty.
        long endTime = System.currentTimeMillis();
        ECLog.i(TAG, "getGroupInfoList, list size : " + list.size() + " , coast time : "
                + (endTime - startTime));
        return list;
    }

    /**
     * Same pattern as getGroupInfoList but gated on GroupFileManager's isExpectClusters and
     * reading the cluster table; it returns an empty list for every skipped or failed case.
     */
    @SuppressWarnings("checkstyle:TypeName")
    private List<ClusterInfo> getClusterInfoList() {
        List<ClusterInfo> list = new ArrayList<ClusterInfo>();
        long startTime = System.currentTimeMillis();
        if (mContext == null) {
            ECLog.e(TAG, "getClusterInfoList, mContext is null");
        } else if (mContext.getContentResolver() == null) {
            ECLog.e(TAG, "getClusterInfoList, mContext.getContentResolver() is null");
        } else {
            boolean isExpectClusters = GroupFileManager.getInstance(mContext).isExpectClusters();
            ECLog.e(TAG, "getClusterInfoList, isExpectClusters : " + IoUtils.getConfusedText(
                    String.valueOf(isExpectClusters)));
            if (isExpectClusters) { // 支持群簇同步功能
                Uri uri = EContactsContract.ECluster.CONTENT_URI;
                String idColName = "_id";
                String eclusterDNColName = "ecluster_dn";
                String eclusterNameColName = "ecluster_name";
                String eclusterModifyIdColName = "ecluster_modify_id";
                String currentEgroupColName = "current_egroup";
                String currentEclusterColName = "current_ecluster";
                String eclusterSortFlagColName = "ecluster_sort_flag";
                String dataset1ColName = "dataset1";
                // Btrunc mode swaps in the BtruncECluster URI; the column names keep the same
                // strings.
                if (TDUtils.isBtruncMode()) {
                    uri = EContactsContract.BtruncECluster.CONTENT_URI;
                    idColName = "_id";
                    eclusterDNColName = "ecluster_dn";
                    eclusterNameColName = "ecluster_name";
                    eclusterModifyIdColName = "ecluster_modify_id";
                    currentEgroupColName = "current_egroup";
                    currentEclusterColName = "current_ecluster";
                    eclusterSortFlagColName = "ecluster_sort_flag";
                    dataset1ColName = "dataset1";
                }
                ClusterInfo clusterInfo;
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                        ECLog.e(TAG, "getClusterInfoList, cursor is null or closed or count is 0.");
                    } else {
                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        while (cursor.moveToNext()) {
                            Integer id = getIntegerFromCursor(cursor, idColName);
                            String eclusterDN = getStringFromCursor(cursor, eclusterDNColName);
                            String eclusterName = getStringFromCursor(cursor, eclusterNameColName);
                            // ecluster_modify_id, current_egroup, the sort flag and dataset1 are
                            // kept as raw strings here, whereas getGroupInfoList parses its
                            // dataset1 as an integer.
                            String eclusterModifyId = getStringFromCursor(cursor, eclusterModifyIdColName);
                            String currentEgroup = getStringFromCursor(cursor, currentEgroupColName);
                            // current_ecluster is the only cluster field mapped to a Boolean; any
                            // nonzero value means true.
                            Boolean currentEcluster = getBooleanFromCursor(cursor, currentEclusterColName);
                            String eclusterSortFlag = getStringFromCursor(cursor, eclusterSortFlagColName);
                            String dataset1 = getStringFromCursor(cursor, dataset1ColName);

                            // 设置到对象
                            clusterInfo = new ClusterInfo();
                            clusterInfo.setId(id);
                            clusterInfo.setEclusterDn(eclusterDN);
                            clusterInfo.setEclusterName(eclusterName);
                            clusterInfo.setEclusterModifyId(eclusterModifyId);
                            clusterInfo.setCurrentEgroup(currentEgroup);
                            clusterInfo.setCurrentEcluster(currentEcluster);
                            clusterInfo.setEclusterSortFlag(eclusterSortFlag);
                            clusterInfo.setDataset1(dataset1);
                            list.add(clusterInfo);
                        }
                    }
                } catch (Exception e) {
                    ECLog.e(TAG, "getClusterInfoList, exception : " + Arrays
                            .toString(e.getStackTrace()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        ECLog.i(TAG, "getClusterInfoList, list size : " + list.size() + " , coast time : "
                + (endTime - startTime));
        return list;
    }

    /**
     * Reads the group property table into beans, gated on isExpectGroups like the group list. It
     * has no Btrunc branch, so the same URI is used in both modes, and all ten columns are taken
     * as strings without parsing.
     */
    @SuppressWarnings("checkstyle:TypeName")
    private List<GroupPropertyInfo> getGroupPropertyInfoList() {
        List<GroupPropertyInfo> list = new ArrayList<GroupPropertyInfo>();
        long startTime = System.currentTimeMillis();
        if (mContext == null) {
            ECLog.e(TAG, "getGroupPropertyInfoList, mContext is null");
        } else if (mContext.getContentResolver() == null) {
            ECLog.e(TAG, "getGroupPropertyInfoList, mContext.getContentResolver() is null");
        } else {
            boolean isExpectGroups = GroupFileManager.getInstance(mContext).isExpectGroups();
            ECLog.e(TAG, "getGroupPropertyInfoList, isExpectGroups : " + IoUtils.getConfusedText(
                    String.valueOf(isExpectGroups)));
            if (isExpectGroups) { // 支持组同步功能
                Uri uri = EContactsContract.GroupsProperty.CONTENT_URI;
                String gpropertyKeyColName = "gproperty_key";
                String gpropertyValueColName = "gproperty_value";
                String gpropertyScanningSwitchCapabilityColName
                        = "gproperty_scanning_switch_capability";
                String gpropertyDynamicgroupAuthCapabilityColName
                        = "gproperty_dynamicgroup_auth_capability";
                String gpropertyPushopidCapabilityColName
                        = "gproperty_pushopid_capability";
                String gpropertyGroupDeltaCapabilityColName
                        = "gproperty_group_delta_capability";
                String gpropertyGroupMemberDeltaCapabilityColName
                        = "gproperty_group_member_delta_capability";
                String gpropertyGetagColName = "gproperty_getag";
                String gpropertyUisIpColName = "gproperty_uis_ip";
                String gpropertyCurrentGroupUploadCapabilityColName
                        = "gproperty_current_group_upload_capability";
                ECLog.e(TAG, "getGroupPropertyInfoList," +
                        "gpropertyKeyColumnName : " + gpropertyKeyColName);
                GroupPropertyInfo groupPropertyInfo;
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                        ECLog.e(TAG, "getGroupPropertyInfoList, cursor is null or closed or count is 0.");
                    } else {
                        ECLog.e(TAG, "getGroupPropertyInfoList," +
                                "cursor.getCount() : " + cursor.getCount());
                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        // Each property value is logged at error level as it is read; the bean is
                        // filled only after all ten columns of the row have been fetched.
                        while (cursor.moveToNext()) {
                            ECLog.e(TAG, "getGroupPropertyInfoList, read A ");
                            String gpropertyKey = getStringFromCursor(cursor, gpropertyKeyColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList," +
                                    "gpropertyKey : " + gpropertyKey);
                            String gpropertyValue = getStringFromCursor(cursor, gpropertyValueColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList," +
                                    "gpropertyValue : " + gpropertyValue);
                            String gpropertyScanningSwitchCapability = getStringFromCursor(
                                    cursor, gpropertyScanningSwitchCapabilityColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList," +
                                    "gpropertyScanningSwitchCapability : "
                                    + gpropertyScanningSwitchCapability);
                            String gpropertyDynamicgroupAuthCapability = getStringFromCursor(cursor,
                                    gpropertyDynamicgroupAuthCapabilityColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyDynamicgroupAuthCapability : "
                                    + gpropertyDynamicgroupAuthCapability);

                            String gpropertyPushopidCapability = getStringFromCursor(cursor,
                                    gpropertyPushopidCapabilityColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyPushopidCapability : "
                                    + gpropertyPushopidCapability);

                            String gpropertyGroupDeltaCapability = getStringFromCursor(cursor,
                                    gpropertyGroupDeltaCapabilityColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyGroupDeltaCapability : "
                                    + gpropertyGroupDeltaCapability);

                            String gpropertyGroupMemberDeltaCapability = getStringFromCursor(cursor,
                                    gpropertyGroupMemberDeltaCapabilityColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyGroupMemberDeltaCapability : "
                                    + gpropertyGroupMemberDeltaCapability);

                            String gpropertyGetag = getStringFromCursor(cursor, gpropertyGetagColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyGetag : "
                                    + gpropertyGetag);

                            String gpropertyUisIp = getStringFromCursor(cursor, gpropertyUisIpColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyUisIp : "
                                    + gpropertyUisIp);

                            String gpropertyCurrentGroupUploadCapability = getStringFromCursor(cursor,
                                    gpropertyCurrentGroupUploadCapabilityColName);
                            ECLog.e(TAG, "getGroupPropertyInfoList," +
                                    "gpropertyCurrentGroupUploadCapability : "
                                    + gpropertyCurrentGroupUploadCapability);
                            ECLog.e(TAG, "getGroupPropertyInfoList,gpropertyKey : " + gpropertyKey);

                            groupPropertyInfo = new GroupPropertyInfo();
                            groupPropertyInfo.setGpropertyKey(gpropertyKey);
                            groupPropertyInfo.setGpropertyValue(gpropertyValue);
                            groupPropertyInfo
                                    .setGpropertyScanningSwitchCapability(gpropertyScanningSwitchCapability);
                            groupPropertyInfo
                                    .setGpropertyDynamicgroupAuthCapability(gpropertyDynamicgroupAuthCapability);
                            groupPropertyInfo.setGpropertyPushopidCapability(gpropertyPushopidCapability);
                            groupPropertyInfo.setGpropertyGroupDeltaCapability(gpropertyGroupDeltaCapability);
                            groupPropertyInfo
                                    .setGpropertyGroupMemberDeltaCapability(gpropertyGroupMemberDeltaCapability);
                            groupPropertyInfo.setGpropertyGetag(gpropertyGetag);
                            groupPropertyInfo.setGpropertyUisIp(gpropertyUisIp);
                            groupPropertyInfo
                                    .setGpropertyCurrentGroupUploadCapability(
                                            gpropertyCurrentGroupUploadCapability);
                            list.add(groupPropertyInfo);
                            // Logs the running size after each row, so the last such entry equals
                            // the final count unless an exception cut the loop short.
                            ECLog.e(TAG, "getGroupPropertyInfoList,list size : " + list.size());
                        }
                    }
                } catch (Exception e) {
                    ECLog.e(TAG, "getGroupPropertyInfoList, exception : " + Arrays
                            .toString(e.getStackTrace()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        ECLog.i(TAG, "getGroupPropertyInfoList, list size : " + list.size() + " , coast time : "
                + (endTime - startTime));
        return list;
    }

    /**
     * Reads cluster membership rows. It is gated on isExpectGroups rather than isExpectClusters,
     * so member rows follow the group setting while the cluster list follows the cluster setting.
     */
    @SuppressWarnings("checkstyle:TypeName")
    private List<ClusterMembers> getClusterMembersInfoList() {
        List<ClusterMembers> list = new ArrayList<ClusterMembers>();
        long startTime = System.currentTimeMillis();
        if (mContext == null) {
            ECLog.e(TAG, "getClusterMembersInfoList, mContext is null");
        } else if (mContext.getContentResolver() == null) {
            ECLog.e(TAG, "getClusterMembersInfoList, mContext.getContentResolver() is null");
        } else {
            boolean isExpectGroups = GroupFileManager.getInstance(mContext).isExpectGroups();
            ECLog.e(TAG, "getClusterMembersInfoList, isExpectGroups : " + IoUtils.getConfusedText(
                    String.valueOf(isExpectGroups)));
            if (isExpectGroups) { // 支持组同步功能
                Uri uri = EContactsContract.EClusterMembers.CONTENT_URI;
                String idColName = "_id";
                String eclusterIdColName = "ecluster_id";
                String groupDnColName = "group_dn";
                String clusterDnColName = "cluster_dn";
                String eclusterMemberSortFlagColName = "ecluster_member_sort_flag";
                // Btrunc mode swaps in the BtruncEClusterMembers URI; the column names keep the
                // same strings.
                if (TDUtils.isBtruncMode()) {
                    uri = EContactsContract.BtruncEClusterMembers.CONTENT_URI;
                    idColName = "_id";
                    eclusterIdColName = "ecluster_id";
                    groupDnColName = "group_dn";
                    clusterDnColName = "cluster_dn";
                    eclusterMemberSortFlagColName = "ecluster_member_sort_flag";
                }
                ClusterMembers clusterMembersInfo;
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                        ECLog.e(TAG, "getClusterMembersInfoList, cursor is null or closed or count is 0.");
                    } else {
                        cursor.moveToFirst();
                        cursor.moveToPrevious();
                        while (cursor.moveToNext()) {
                            Integer id = getIntegerFromCursor(cursor, idColName);
                            // ecluster_id is parsed to an Integer, while the two DN columns and
                            // the sort flag stay strings.
                            Integer eClusterId = getIntegerFromCursor(cursor, eclusterIdColName);
                            String groupDn = getStringFromCursor(cursor, groupDnColName);
                            String clusterDn = getStringFromCursor(cursor, clusterDnColName);
                            String eClusterMemberSortFlag = getStringFromCursor(cursor,
                                    eclusterMemberSortFlagColName);
                            clusterMembersInfo = new ClusterMembers();
                            clusterMembersInfo.setId(id);
                            clusterMembersInfo.setEclusterId(eClusterId);
                            clusterMembersInfo.setGroupDn(groupDn);
                            clusterMembersInfo.setClusterDn(clusterDn);
                            clusterMembersInfo.setEclusterMemberSortFlag(eClusterMemberSortFlag);
                            list.add(clusterMembersInfo);
                        }
                    }
                } catch (Exception e) {
                    ECLog.e(TAG, "getClusterMembersInfoList, exception : " + Arrays
                            .toString(e.getStackTrace()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        ECLog.i(TAG, "getClusterMembersInfoList, list size : " + list.size() + " , coast time : "
                + (endTime - startTime));
        return list;
    }

    /**
     * 获得整型的值
     *
     * @param cursor     游标
     * @param columnName 列名
     * @return Integer
     */
    private Integer getIntegerFromCursor(Cursor cursor, String columnName) {
        // Stays null when the column is missing from the cursor, so callers get null rather than
        // an exception for an absent column.
        Integer value = null;
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            // Reads the column as text and parses it with StringParseUtils.tryParseInt, passing a
            // label built from the column name, for example getIntegerFromCursor.group_type.
            String columnValue = cursor.getString(columnIndex);
            value = StringParseUtils.tryParseInt(columnValue, "getIntegerFromCursor." + columnName);
        }
        return value;
    }

    /**
     * Reads the column as text, parses it through tryParseInt and maps the number to a Boolean:
     * "1" gives true, "0" gives false, and any other nonzero number such as 2 also gives true. A
     * missing column yields null.
     */
    private Boolean getBooleanFromCursor(Cursor cursor, String columnName) {
        Boolean value = null;
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            String columnValue = cursor.getString(columnIndex);
            value = StringParseUtils.tryParseInt(columnValue, "getBooleanFromCursor." + columnName)
                    != 0;
        }
        return value;
    }

    /**
     * 获得字符串的值
     *
     * @param cursor     游标
     * @param columnName 列名
     * @return String
     */
    private String getStringFromCursor(Cursor cursor, String columnName) {
        // A missing column yields null; a present column returns Cursor.getString, which is null
        // for an SQL NULL value.
        String value = null;
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            value = cursor.getString(columnIndex);
        }
        return value;
    }

    /**
     * 方法功能: 判断是否有Gson的包
     *
     * @return boolean
     */
    private boolean hasGsonClass() {
        // Starts as true and is cleared only when Class.forName throws ClassNotFoundException,
        // letting getGenerateJSON skip serialization when Gson is absent at runtime.
        boolean hasCls = true;
        try {
            Class.forName("com.google.gson.Gson");
        } catch (ClassNotFoundException e) {
            hasCls = false;
        }
        ECLog.i(TAG, "hasGsonClass, hasCls : " + IoUtils.getConfusedText(String.valueOf(hasCls)));
        return hasCls;
    }

}
