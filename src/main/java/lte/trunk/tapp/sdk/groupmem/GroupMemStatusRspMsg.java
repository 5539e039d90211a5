/*
 * Holds one page of a group member status response: the group id, the total and active user
 * counts, the page count and index, and the status of each member on this page. Values come in
 * through the setters, and toString gives a log line with each user id masked by Utils.toSafeText.
 */
package lte.trunk.tapp.sdk.groupmem;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.Utils;

public class GroupMemStatusRspMsg
{
    String groupId = null;
    
    long totalUserNum = 0;
    
    long activUserNum = 0;
    
    int totalPageNum =0;
    
    int pageIndex = 0;
    
    /**
     * Stays null until setMemberStatusInfos is called; the getter returns the stored list itself,
     * not a copy.
     */
    ArrayList<GroupMemberStatusInfo> memberStatusInfos;

   
    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public long getActivUserNum()
    {
        return activUserNum;
    }

    public void setActivUserNum(long activUserNum)
    {
        this.activUserNum = activUserNum;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getTotalPageNum()
    {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum)
    {
        this.totalPageNum = totalPageNum;
    }

    public long getTotalUserNum()
    {
        return totalUserNum;
    }

    public void setTotalUserNum(long totalUserNum)
    {
        this.totalUserNum = totalUserNum;
    }

    public ArrayList<GroupMemberStatusInfo> getMemberStatusInfos()
    {
        return memberStatusInfos;
    }

    public void setMemberStatusInfos(ArrayList<GroupMemberStatusInfo> memberStatusInfos)
    {
        this.memberStatusInfos = memberStatusInfos;
    }
    
    
    /**
     * Member entries are appended only when the list is non-null. With no list and groupId g1, 5
     * users, 2 active, 1 page at index 0, the text is GroupMemStatusRspMsg = [ groupid :
     * g1,totalUserNum : 5,activeUserNum : 2,totalPageNum : 1,pageIndex : 0].
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupMemStatusRspMsg = [ groupid : ");
        sb.append(groupId);
        sb.append(",totalUserNum : ");
        sb.append(totalUserNum);
        sb.append(",activeUserNum : ");
        sb.append(activUserNum);
        sb.append(",totalPageNum : ");
        sb.append(totalPageNum);
        sb.append(",pageIndex : ");
        sb.append(pageIndex);
        if (memberStatusInfos != null)
        {
            for (GroupMemberStatusInfo info  : memberStatusInfos)
            {
                sb.append("，userid ："+ Utils.toSafeText(info.getUserId()));
                sb.append(",status : "+info.getStatus());
            }
        }
        sb.append("]");
        return sb.toString();
        
    }
}
