package lte.trunk.ecomm.common.groupcall.api;

/**
 * Cluster/Group相关的操作接口;
 *
 */
public interface StatusOperatorInterface {

    /**
     * 设置更新Cluster的状态给OMC;
     *
     * @param isUpdatingCluster
     *            true : 更新Cluster, false : 不更新.
     */
    public void setUpdateClusterStatus(boolean isUpdatingCluster);

    /**
     * 设置更新Group的状态给OMC.
     *
     * @param isUpdatingGroup
     *            true : 更新Group, false : 不更新.
     */
    public void setUpdateGroupStatus(boolean isUpdatingGroup);

    /**
     * 检查provider是否Ready.
     *
     * @param clusterNumber
     * @return true OK，false failed
     */
    public boolean isContactsProviderReady(String clusterNumber);

    /**
     * 当前Cluster或者Group是否处于更新中.
     *
     * @return true 更新完成, false 非更新状态.
     */
    public boolean isDBUpdateEnd();
}
