/*
 * Cluster member record that adds a stored row id and a cluster id to ClusterMembersInfo. Equality
 * and hash code both use group DN, cluster DN and id, so these objects behave consistently in hash
 * collections. clusterId and the sort flag do not affect equality. toString masks both DNs with
 * getConfusedText.
 */
package lte.trunk.terminal.contacts.bean;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;

/**
 * @className: BtruncClusterMemberInfo
 * @package: lte.trunk.terminal.contacts.bean
 * @description: 集群组员成员信息
 */
public class BtruncClusterMemberInfo extends ClusterMembersInfo {
  /**
   * 插入数据id
   */
  private int id;
  /**
   * 集群组成员集群组id
   */
  private int clusterId;
  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public int getClusterId() {
    return clusterId;
  }
  public void setClusterId(int clusterId) {
    this.clusterId = clusterId;
  }

  @Override
  public String toString() {
    return "ClusterDN:" + IoUtils.getConfusedText(getClusterDN()) + ", GroupDN:" +  IoUtils.getConfusedText( getGroupDN())
            + " , groupSortFlag: "+getGroupSortFlag()+" , clusterId: "+clusterId+" , id: "+ id;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (this == o) {
      return true;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    if(o instanceof BtruncClusterMemberInfo){
      BtruncClusterMemberInfo other = (BtruncClusterMemberInfo) o;
      // Null-safe comparison: two null group DNs count as equal, while a null and a non-null DN do
      // not.
      if (getGroupDN() != null ? !getGroupDN().equals(other.getGroupDN()): other.getGroupDN() != null) {
        return false;
      }
      if (getClusterDN() != null ? !getClusterDN().equals(other.getClusterDN()) : other.getClusterDN() != null) {
        return false;
      }
      return id == other.id;
    }else{
      return super.equals(o);
    }
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals. For example, with both DNs null and id 7:
    // 31*(31*1+0)+0 = 961, plus 7 gives 968.
    int result = 1;
    result = 31 * result + (getGroupDN() == null ? 0 : getGroupDN().hashCode());
    result = 31 * result + (getClusterDN() != null ? getClusterDN().hashCode() : 0);
    result += id;
    return result;
  }
}
