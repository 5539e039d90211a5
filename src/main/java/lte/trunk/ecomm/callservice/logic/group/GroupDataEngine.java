/*
 * Answers group and cluster questions for the call logic on top of a GroupDatabaseOperator built
 * from the given Context. Most methods are pure lookups over Group and Cluster lists the caller
 * passes in, so the caller owns and refreshes those caches. A few methods read the database
 * instead: scan state, update status, contacts readiness and the per-group visibility check used
 * when choosing a cluster's current group. The cluster helpers build on each other: lookup by id
 * feeds group-in-cluster checks, pair validation and current-group selection. The two encrpt
 * methods only build log strings, masking each number through SecurityUtils.toSafeText.
 */
package lte.trunk.ecomm.callservice.logic.group;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.groupcall.GroupDatabaseOperator;
import lte.trunk.ecomm.common.groupcall.bean.Cluster;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncGroupInfo;
import lte.trunk.tapp.sdk.log.MyLog;

class GroupDataEngine {
    private static final String TAG = "GroupDataEngine";
    /**
     * The only state this class holds: created once in the constructor and handed out through
     * getDataOperator.
     */
    private GroupDatabaseOperator mDataOperator;

    GroupDataEngine(Context mContext) {
        mDataOperator = new GroupDatabaseOperator(mContext);
    }

    GroupDatabaseOperator getDataOperator() {
        return mDataOperator;
    }

    boolean isScanGroupStateOn() {
        boolean ret = mDataOperator.getGroupOperator().isAllScanGroups();
        MyLog.i(TAG, "isScanGroupStateOn=" + ret);
        return ret;
    }

    boolean isDBUpdateEnd() {
        return mDataOperator.getStatusOperator().isDBUpdateEnd();
    }

    /**
     * Visibility here comes from the database, not from a cache list. An empty or null id returns
     * false without querying.
     */
    private boolean isVisiableGroup(String groupDn) {
        return !TextUtils.isEmpty(groupDn) && mDataOperator.getGroupOperator().isVisiableGroup(groupDn);
    }

    boolean isContactsProviderReady(String userDn) {
        return mDataOperator.getStatusOperator().isContactsProviderReady(userDn);
    }

    /**
     * Matches with UserNumberUtil.isSameUser rather than String.equals and returns the first hit
     * in cache order. A null or empty id returns null at once; otherwise groupsCache must not be
     * null, because iterating a null list throws NullPointerException.
     */
    Group findGroupById(String groupId, List<Group> groupsCache) {
        if (!TextUtils.isEmpty(groupId)) {
            for (Group g : groupsCache) {
                if (UserNumberUtil.isSameUser(groupId, g.getGroupNumber())) {
                    MyLog.i(TAG, "findGroupById: " + g.toString());
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * True exactly when findGroupById finds a cached group with a matching number.
     */
    boolean isGroupValid(String groupId, List<Group> groupsCache) {
        boolean ret = false;
        Group group = findGroupById(groupId, groupsCache);
        if (group != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the first id, in the order of the groups list, that is both found in the cache and
     * visible. Returns "" when none qualifies, including for an empty list.
     */
    String getAppropriateGroup(List<String> groups, List<Group> groupsCache) {
        for (String groupId : groups) {
            if (isGroupValid(groupId, groupsCache)) {
                if (isGroupVisiable(groupId, groupsCache)) {
                    return groupId;
                }
            }
        }
        return "";
    }

    /**
     * An id that is missing from the cache yields true, not false. Callers therefore pair this
     * with isGroupValid. Contrast isGroupValidAndVisible, which returns false for a missing group.
     */
    boolean isGroupVisiable(String groupId, List<Group> groupsCache) {
        boolean ret = true;
        Group group = findGroupById(groupId, groupsCache);
        if (group != null) {
            ret = group.isVisiable();
        }
        return ret;
    }

    /**
     * Returns the first cluster in cache order that meets all of these: it is flagged current, it
     * is not all-invisible, and its stored current group is not "". That group must also be listed
     * in the cluster and be found and visible in groupsCache. A null current group passes the ""
     * check but then fails the membership test.
     */
    Cluster findCurrentClusterAndGroupAllExistInCaches(List<Cluster> clustersCache, List<Group> groupsCache) {
        for (Cluster cluster : clustersCache) {
            String defaultGroupId = cluster.getCurrentGroup();
            if (cluster.isCurrentCluster() && !cluster.isAllInvisiableGroups() && !"".equals(defaultGroupId)) {
                if (isGroupContainsInCluster(cluster, defaultGroupId)
                        && isGroupValid(defaultGroupId, groupsCache)
                        && isGroupVisiable(defaultGroupId, groupsCache)) {
                    return cluster;
                }
            }
        }
        return null;
    }

    /**
     * Membership uses exact String.equals, unlike the isSameUser matching in findGroupById. A null
     * cluster returns false. A non-null cluster must return a non-null group list.
     */
    boolean isGroupContainsInCluster(Cluster cluster, String groupId) {
        if (cluster != null) {
            List<String> currentClusterGroups = cluster.getClusterGroups();
            for (String grpId : currentClusterGroups) {
                if (grpId.equals(groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skips every cluster whose groups are all invisible, so such a cluster is never returned even
     * when its number matches. A null id returns null before the loop. The ids are masked in the
     * log output.
     */
    Cluster getClusterItemByClusterId(String clusterId, List<Cluster> clustersCache) {
        MyLog.i(TAG, "getClusterItemByClusterId,clusterId=" + SecurityUtils.toSafeText(clusterId));
        if (clusterId == null) {
            return null;
        }
        for (Cluster cluster : clustersCache) {
            MyLog.i(TAG, "getClusterItemByClusterId,member clusterId=" + SecurityUtils.toSafeText(cluster.getClusterNum())
                    + ", isAllInvisiable=" + cluster.isAllInvisiableGroups());
            if (cluster.isAllInvisiableGroups()) {
                continue;
            }
            if (clusterId.equals(cluster.getClusterNum())) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * Prefers the current cluster when it holds the group; otherwise returns the first cluster in
     * cache order that holds it. For example, if group G is in clusters A and B and B is current,
     * B is returned; with a null current id, A is returned. The fallback loop does not skip
     * all-invisible clusters, unlike the lookup by cluster id.
     */
    Cluster getClusterItemByGroupId(String groupId, String currentClusterId, List<Cluster> clustersCache) {
        Cluster currentCluster = getClusterItemByClusterId(currentClusterId, clustersCache);
        if (isGroupContainsInCluster(currentCluster, groupId)) {
            return currentCluster;
        }

        for (Cluster cluster : clustersCache) {
            if (isGroupContainsInCluster(cluster, groupId)) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * Picks the first cluster in cache order that has a non-empty group list and is not
     * all-invisible, ignoring the current flag.
     */
    Cluster getNewCurrentCluster(List<Cluster> clustersCache) {
        for (Cluster cluster : clustersCache) {
            if (!cluster.isAllInvisiableGroups()) {
                List<String> groups = cluster.getClusterGroups();
                if (groups.size() != 0) {
                    return cluster;
                }
            }
        }
        return null;
    }

    /**
     * Same test as getNewCurrentCluster, but the cluster must also be flagged current.
     */
    Cluster getCurrentClusterFromCache(List<Cluster> clustersCache) {
        for (Cluster cluster : clustersCache) {
            if (!cluster.isAllInvisiableGroups() && cluster.isCurrentCluster()) {
                List<String> groups = cluster.getClusterGroups();
                if (groups.size() != 0) {
                    return cluster;
                }
            }
        }
        return null;
    }

    /**
     * Unlike isGroupVisiable, a group missing from the cache gives false here.
     */
    boolean isGroupValidAndVisible(String groupId, List<Group> groupsCache) {
        Group group = findGroupById(groupId, groupsCache);
        if (group != null) {
            return group.isVisiable();
        }
        return false;
    }

    /**
     * Starts from the stored current group of the cluster found by id. If that is empty, it takes
     * the first member the database reports as visible. For example, with members [g1, g2] where
     * g1 is hidden, it returns g2. If the stored group is not empty, it is replaced by
     * currentGroupId only when the cluster lists that id and the database reports it visible;
     * otherwise the stored value is kept. An empty id, or a cluster that is not found or is
     * all-invisible, gives "".
     */
    String getCurGroupIdAccordingCluster(String mClusterId, List<Cluster> clustersCache, String currentGroupId) {
        String curGroupId = "";

        if (!TextUtils.isEmpty(mClusterId)) {
            Cluster cluster = getClusterItemByClusterId(mClusterId, clustersCache);
            if (cluster != null) {
                curGroupId = cluster.getCurrentGroup();
                List<String> mClusterGroups = cluster.getClusterGroups();

                MyLog.i(TAG, "getCurGroupIdAccordingCluster 1,curGroupId = " + SecurityUtils.toSafeText(curGroupId));
                if (TextUtils.isEmpty(curGroupId)) {
                    if (mClusterGroups != null) {
                        for (int i = 0; i < mClusterGroups.size(); i++) {
                            String groupId = mClusterGroups.get(i);
                            if (isVisiableGroup(groupId)) {
                                curGroupId = groupId;
                                MyLog.i(TAG, "getCurGroupIdAccordingCluster 2,curGroupId = " + SecurityUtils.toSafeText(curGroupId));
                                break;
                            }
                        }
                    }
                } else if (mClusterGroups != null && mClusterGroups.contains(currentGroupId) && isVisiableGroup(currentGroupId)) {
                    curGroupId = currentGroupId;
                    MyLog.i(TAG, "getCurGroupIdAccordingCluster 3,curGroupId = " + SecurityUtils.toSafeText(curGroupId));
                }
            }
        }
        return curGroupId;
    }

    /**
     * True only when four things hold: the cluster is found (and so is not all-invisible), the
     * group is cached, the group is visible, and the cluster's list contains the id by exact
     * match. An empty group list is logged as an error and gives false.
     */
    boolean checkClusterAndGroupPair(String clusterId, String groupId, List<Cluster> clustersCache, List<Group> groupsCache) {
        Cluster cluster = getClusterItemByClusterId(clusterId, clustersCache);
        if (cluster == null) {
            MyLog.i(TAG, "checkClusterAndGroupPair clusterId=null,return false");
            return false;
        }
        if (isGroupValid(groupId, groupsCache) && isGroupVisiable(groupId, groupsCache)) {
            List<String> currentClusterGroups = cluster.getClusterGroups();
            if (currentClusterGroups.size() == 0) {
                MyLog.e(TAG, "checkClusterAndGroupPair clusterId group empty");
                return false;
            }
            return currentClusterGroups.contains(groupId);
        } else {
            MyLog.i(TAG, "checkClusterAndGroupPair isGroupValid(groupId) || isGroupVisiable(groupId),return false");
            return false;
        }
    }

    /**
     * Produces text such as "[Group1: a; Group2: b; ]" with 1-based numbering and masked ids. Both
     * a null list and an empty list give "[]".
     */
    String encrptConfigScanGroup(ArrayList<String> scanGroupList) {
        StringBuilder groupInfoString = new StringBuilder("[");
        if (scanGroupList == null) {
            groupInfoString.append("]");
            return groupInfoString.toString();
        }
        for (int i = 0; i < scanGroupList.size(); i++) {
            groupInfoString.append("Group");
            groupInfoString.append(i + 1);
            groupInfoString.append(": ");
            groupInfoString.append(SecurityUtils.toSafeText(scanGroupList.get(i)));
            groupInfoString.append("; ");
        }
        groupInfoString.append("]");
        return groupInfoString.toString();
    }

    /**
     * Same format as encrptConfigScanGroup, but it reads getGrpNum from each element, so no
     * element may be null.
     */
    String encrptPrintNasGroupList(List<BtruncGroupInfo> scanGroupList) {
        StringBuilder groupInfoString = new StringBuilder("[");
        if (scanGroupList == null) {
            groupInfoString.append("]");
            return groupInfoString.toString();
        }
        for (int i = 0; i < scanGroupList.size(); i++) {
            groupInfoString.append("Group");
            groupInfoString.append(i + 1);
            groupInfoString.append(": ");
            groupInfoString.append(SecurityUtils.toSafeText(scanGroupList.get(i).getGrpNum()));
            groupInfoString.append("; ");
        }
        groupInfoString.append("]");
        return groupInfoString.toString();
    }
}
