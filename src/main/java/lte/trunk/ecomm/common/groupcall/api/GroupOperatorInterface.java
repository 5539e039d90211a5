package lte.trunk.ecomm.common.groupcall.api;

import java.util.List;

import lte.trunk.ecomm.common.groupcall.bean.Group;

/**
 * Group相关的操作接口;
 *
 */
public interface GroupOperatorInterface {

    /**
     * 判断给定的group是否是OMC扫描的key组，不是则只能显示.
     *
     * @param groupNum
     *            : The group number;
     * @return true : scan group, false : not scan group.
     */
    public boolean isScanGroup(String groupNum);

    /**
     * 查询所有group;
     *
     */
    public List<Group> query();

    public boolean isScanEditable(String groupNumber);

    public boolean isVisiableGroup(String groupNumber);

    /**
     * The meaning of the returned int depends on the implementation.
     */
    public int updateGroupsIntoDB(List<Group> grouplist);

    /**
     * update scan list to DB
     */
    public void updateToScanGroup(final List<String> list);

    /**
     * set current group.
     *
     */
    public void setCurGroup(final String groupNum);

    /**
     * if all groups are scan groups.
     */
    public boolean isAllScanGroups();

    /**
     * query group to scan list.
     */
    public List<String> queryScanGroups();
}
