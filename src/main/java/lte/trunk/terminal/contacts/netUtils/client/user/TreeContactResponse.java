/*
 * Result of an organisation-tree query as filled by TreeContactsParser. It holds paging counters,
 * the enterprise name, the child node list, page info, and the raw parents string.
 * getParentNodeList parses that string on demand into a cached list of TreeContactNode.
 * setParentsNode clears the cache, so the next call rebuilds it from the new string. logText
 * produces a masked one-line summary and builds that cache as a side effect.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 树形组织架构查询返回对象
 *
 */
public class TreeContactResponse {

    private static final String TAG = "TreeContactResponse";

    private int offset = 0;

    private int count = 0;

    private int totalCount = 0;

    /**
     * 企业名称
     */
    private String enterpriseName = "";

    /**
     * 组织架构查询的结果
     */
    private ArrayList<TreeContactNode> results = new ArrayList<TreeContactNode>();

    /**
     * 需要检索节点的所有父节点
     */
    private String parentsNode = "";

    /**
     * 当前页面深度DN 采用字符串表示
     */
    private String pageInfo = "";

    /**
     * Cache built by getParentNodeList; null until its first call. An empty list means either not
     * built yet or nothing valid parsed, so invalid input is parsed again on each call.
     */
    private ArrayList<TreeContactNode> parentsNodeList;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public ArrayList<TreeContactNode> getResults() {
        return results;
    }

    /**
     * May be set to null; TreeContactsParser recreates the list before adding when it finds null.
     */
    public void setResults(ArrayList<TreeContactNode> results) {
        this.results = results;
    }

    public String getParentsNode() {
        return parentsNode;
    }

    public void setParentsNode(String parentsNode) {
        // Clearing the cache keeps getParentNodeList from returning nodes that belong to the old
        // string.
        this.parentsNode = parentsNode;
        if (parentsNodeList != null) {
            parentsNodeList.clear();
        }
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * 解析<ParentsNode>里面的内容,并生成结果的列表对象
     */
    public ArrayList<TreeContactNode> getParentNodeList() {
        if (parentsNodeList == null) {
            parentsNodeList = new ArrayList<TreeContactNode>();
        }

        final String parentsNode = getParentsNode();

        if (TextUtils.isEmpty(parentsNode)) {
            ECLog.i(TAG, "getParentNodeList, parentsNode is null or empty.");
            parentsNodeList.clear();
        } else {
            // The cache is rebuilt only when empty; a non-empty cache is returned as is until
            // setParentsNode clears it.
            if (parentsNodeList.size() <= 0) {
                ArrayList<String> dnList = new ArrayList<String>();
                ArrayList<String> nameList = new ArrayList<String>();

                String[] dnAndNameArr = parentsNode.split(";");// "/dn1/dn2/dn3;/name1/name2/name3"
                String[] tempDnArr = null;
                String[] tempNameArr = null;
                // Splitting on ';' yields the DN part and the name part; any further parts are
                // ignored, and with fewer than two parts nothing is built.
                if (dnAndNameArr.length >= 2) { // 只要dn和name的两个
                    String dn = dnAndNameArr[0];
                    String name = dnAndNameArr[1];
                    if (!TextUtils.isEmpty(dn) && !TextUtils.isEmpty(name)) {
                        tempDnArr = dn.split("/");
                        tempNameArr = name.split("/");
                        for (String temp : tempDnArr) {
                            // Drops empty and whitespace-only segments, such as the leading ""
                            // that a leading '/' produces. Kept segments are not trimmed. E.g.
                            // "/a/b" gives [a, b].
                            if (!TextUtils.isEmpty(temp) && !temp.trim().isEmpty()) {
                                dnList.add(temp);
                            }
                        }
                        for (String temp : tempNameArr) {
                            if (!TextUtils.isEmpty(temp) && !temp.trim().isEmpty()) {
                                nameList.add(temp);
                            }
                        }
                    }
                } else {
                    ECLog.i(TAG, "getParentNodeList, parentsNode : " + IoUtils.getConfusedText(parentsNode) + ",dnAndNameArr length less than 2");
                }

                // DNs and names are paired by position, so the counts must match. With
                // "/a/b;/Sales/East" the nodes are (a, Sales) and (b, East). Three DNs and two
                // names give no nodes, only a log line.
                if (dnList.size() > 0 && nameList.size() > 0 && dnList.size() == nameList.size()) {
                    for (int i = 0; i < dnList.size(); i++) {
                        TreeContactNode tcNode = new TreeContactNode();
                        tcNode.setNodeDN(dnList.get(i));
                        tcNode.setNodeName(nameList.get(i));
                        // Every parent node gets the fixed type "0".
                        tcNode.setNodeType("0");
                        parentsNodeList.add(tcNode);
                    }
                } else {
                    ECLog.i(TAG, "getParentNodeList, dnList or nameList size is 0, " +
                            "or dnList size not equal nameList size. " +
                            "dnList.size : " + dnList.size() + " , nameList.size : " + nameList.size());
                }
            }
        }
        return parentsNodeList;
    }


    /**
     * The results list is shared with the source object, not copied. The parent list is not copied
     * either; it is rebuilt from the copied string on demand.
     */
    public void copyFromTreeContactResponse(TreeContactResponse tcResponse) {
        setOffset(tcResponse.getOffset());
        setCount(tcResponse.getCount());
        setTotalCount(tcResponse.getTotalCount());
        setResults(tcResponse.getResults());
        setEnterpriseName(tcResponse.getEnterpriseName());
        setParentsNode(tcResponse.getParentsNode());
        setPageInfo(tcResponse.getPageInfo());
    }

    public String logText() {
        StringBuilder sb = new StringBuilder();

        ArrayList<TreeContactNode> results = getResults();
        // This call may fill the parent-node cache as a side effect of logging.
        ArrayList<TreeContactNode> parts = getParentNodeList();

        sb.append("offset:").append(getOffset()).append(", ");
        sb.append("count:").append(getCount()).append(", ");
        sb.append("totalCount:").append(getTotalCount()).append(", ");
        sb.append("EnterpriseName:").append(IoUtils.getConfusedText(getEnterpriseName())).append(", ");
        sb.append("PageInfo:").append(IoUtils.getConfusedText(getPageInfo())).append(", ");
        sb.append("ParentsNode:").append(IoUtils.getConfusedText(getParentsNode())).append(", ");
        sb.append("ParentsNodeList size:").append(parts == null ? 0 : parts.size()).append(", ");
        sb.append("results size: ").append(results != null ? results.size() : 0);

        return sb.toString();
    }
}
