/*
 * Plain holder for one incremental change to a group: the target group DN, the member list, the
 * content values to apply and an ETag. Nothing here reads or validates the fields; each holds
 * whatever its setter was last given.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.ContentValues;

import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;

/**
 * store for the group, member operation list.
 * */
public class GroupIncrementOperation
{

    /**
     * param to apply group members
     * */
    private GroupMembersInfo mGroupMembersInfo;


    /**
     * contentvalue
     * 
     */
    private ContentValues mContentValues;


    /**
     * etag
     */
    private String mEtag;



    /**
     * the group dn operation.
     */
    private String mGroupDN;

    /**
     * Only the group DN is set; members, values and ETag stay null until their setters run.
     */
    public GroupIncrementOperation(String groupDn)
    {
        super();
        this.mGroupDN = groupDn;
    }


    public GroupMembersInfo getGroupMembersInfo()
    {
        return mGroupMembersInfo;
    }


    public void setGroupMembersInfo(GroupMembersInfo groupMembersInfo)
    {
        this.mGroupMembersInfo = groupMembersInfo;
    }


    public ContentValues getContentValues()
    {
        return mContentValues;
    }


    public void setContentValues(ContentValues values)
    {
        this.mContentValues = values;
    }


    public String getEtag()
    {
        return mEtag;
    }


    public void setEtag(String tag)
    {
        this.mEtag = tag;
    }


    public String getGroupDN()
    {
        return mGroupDN;
    }


    public void setGroupDN(String groupDn)
    {
        this.mGroupDN = groupDn;
    }

}
