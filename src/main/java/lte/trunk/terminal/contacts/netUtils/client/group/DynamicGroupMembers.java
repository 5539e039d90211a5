/*
 * Holds a group DN and a mutable list of member records, each pairing a user DN with a user name.
 * The protocol parsers create it at a result root tag, set its DN, and append one record as each
 * UserInfo element closes.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import java.util.ArrayList;

/**用户存储查询到的动态组的详细信息
 */
public class DynamicGroupMembers {

    private String mGroupDN;
    /**
     * Starts as an empty list. getMemberInfoList returns this same list, which the parsers append
     * to directly.
     */
    private ArrayList<DynamicGroupMemberInfo> mMemberInfoList;

    /**构造函数
     */
    public DynamicGroupMembers() {
        setGroupDN(null);
        mMemberInfoList = new ArrayList<DynamicGroupMemberInfo>();
    }

    public String getGroupDN() {
        return mGroupDN;
    }

    public void setGroupDN(String mGroupDN) {
        this.mGroupDN = mGroupDN;
    }
    
    public ArrayList<DynamicGroupMemberInfo> getMemberInfoList() {
        return mMemberInfoList;
    }

    public void setMemberInfoList(ArrayList<DynamicGroupMemberInfo> memberInfoList) {
        this.mMemberInfoList = memberInfoList;
    }
    
    /**内部类，用来存储动态组成员信息
     */
    public class DynamicGroupMemberInfo {
        private String userName;
        private String userDN;

        /**构造函数
        */
        public DynamicGroupMemberInfo() {
            // Both fields start null, so a parsed record keeps null for any tag the reply omits.
            setUserDN(null);
            setUserName(null);
        }

        public String getUserDN() {
            return userDN;
        }

        public void setUserDN(String userDN) {
            this.userDN = userDN;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
