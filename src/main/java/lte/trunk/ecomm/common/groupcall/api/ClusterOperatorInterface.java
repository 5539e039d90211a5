package lte.trunk.ecomm.common.groupcall.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lte.trunk.ecomm.common.groupcall.bean.Cluster;
import lte.trunk.ecomm.common.groupcall.bean.Group;

/**
 * Cluster相关的操作接口;
 *
 */
public interface ClusterOperatorInterface {

    /**
     * 判断 cluster list 是否只含有一个 default cluster.
     *
     * @param clusterList
     * @return true : 当list中只含有一条cluster且为default cluster； false : list中的cluster有多条或者不是默认的cluster.
     */
    public boolean isOnlyDefaultCluster(List<Cluster> clusterList);

    /**
     * 查询cluster和group的视图信息;
     *
     * @param clusterNumber
     * @param groupNumber
     */
    public void queryClusterView(String clusterNumber, String groupNumber, Cluster prevCluster, Group prevGroup);

    public int getClusterId(String clusterNum);

    /**
     * update default cluster, current cluster;
     */
    public boolean updateCurrentClusterAndDefaultGroup(String currentClusterNumber, String defaultGroupNum);

    public boolean clearCurrentCluster(String clusterNumber);

    /**
     * update all clusters;
     */
    public boolean rebuildClusterDataForPrev(String currentClusterNum);

    /**
     * set members for the cluster;
     */
    public boolean rebuildClusterMemberForPrev(int clusterId, List<String> members);

    /**
     * if show all group or not;
     */
    public boolean queryScanSwitchisOn();

    public HashMap<String, Cluster> queryAllCluster();

    /**
     * The effect of needShading depends on the implementation.
     */
    public List<Cluster> getClusterByGroupNum(String groupNumber, boolean needShading);

    public List<Cluster> query();

    public List<Group> queryAllGroupInView();

    public ArrayList<Group> queryGroupsWithClusterNum(String clusterNumber);

    public ArrayList<String> queryMembersForCluster(String clusterNumber);

    public boolean queryGroupIsImplictByNum(String groupNum);
}
