package lte.trunk.ecomm.common.groupcall.api;

/**
 * 同步Cluster和Group状态的接口;
 * 同步内容为当前生效的Cluster和Group;
 *
 */
public interface SyncOperatorInterface {

    /**
     * 查询上次同步后OMC告知的Cluster和Group;
     *
     */
    public String[] queryCurrentClusterAndGroup();

    /**
     * 同步Cluster和Group;
     *
     * @param clusterNumber
     * @param groupNumber
     */
    public void updateSyncStatus(String clusterNumber, String groupNumber);
}
