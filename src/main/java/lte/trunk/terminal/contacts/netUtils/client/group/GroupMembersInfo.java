package lte.trunk.terminal.contacts.netUtils.client.group;

import java.util.ArrayList;

/**
 * Group Entity
 *
 */
public class GroupMembersInfo {
	/**
	 * Every new MemberInfo starts with this priority. The group member parser never sets another.
	 */
	public static final int DEFAULT_USER_PRIORITY = 1;

	/**
	 * The parser fills count, totalCount and offset from response-level elements at the group's
	 * end tag.
	 */
	private int count;
	private int totalCount;
	private int offset;
	private String mGroupDN;
	private String mGMEtag;
	/**
	 * Both flags are null when their element was absent. Otherwise the parser stores the tag name,
	 * so only null versus non-null carries meaning.
	 */
	private String mFullDLFlag;
	private String mNeededDL;
	private int mGroupMemberOPId;
	private ArrayList<MemberInfo> mMemberInfoList;

	/**
	 * GroupMembersInfo
	 */
	public GroupMembersInfo() {
		setGroupDN(null);
		setGroupMemberOPId(0);
		// The list starts non-null so the parser can append members. If setMemberInfoList passes
		// null, the parser skips members of this group.
		mMemberInfoList = new ArrayList<MemberInfo>();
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

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getGroupDN() {
		return mGroupDN;
	}

	public void setGroupDN(String groupDN) {
		mGroupDN = groupDN;
	}

	public ArrayList<MemberInfo> getMemberInfoList() {
		return mMemberInfoList;
	}

	public void setMemberInfoList(ArrayList<MemberInfo> memberInfoList) {
		mMemberInfoList = memberInfoList;
	}

	public int getGroupMemberOPId() {
		return mGroupMemberOPId;
	}

	public void setGroupMemberOPId(int groupMemberOPId) {
		mGroupMemberOPId = groupMemberOPId;
	}

	/**
	 * GMEtag
	 *
	 * @return the GMEtag
	 */
	public String getGMEtag() {
		return mGMEtag;
	}

	/**
	 * GMEtag
	 */
	public void setGMEtag(String mGMEtag) {
		this.mGMEtag = mGMEtag;
	}

	/**
	 * FullDLFlag
	 *
	 * @return the FullDLFlag
	 */
	public String getFullDLFlag() {
		return mFullDLFlag;
	}

	/**
	 * FullDLFlag
	 */
	public void setFullDLFlag(String mFullDLFlag) {
		this.mFullDLFlag = mFullDLFlag;
	}

	public String getNeededDL() {
		return mNeededDL;
	}

	public void setNeededDL(String mNeededDL) {
		this.mNeededDL = mNeededDL;
	}

	/**
	 * This is a non-static inner class, so instances need an enclosing GroupMembersInfo and are
	 * created as group.new MemberInfo().
	 */
	public class MemberInfo {
		private String userDN;
		private String userName;
		/**
		 * Boxed, so it can be null, and getUserPriority then returns null as is.
		 */
		private Integer userPriority;
		private String opType;

		private String mGroupMemberPersonID;
		private String mGroupMemberPersonName;

		/**
		 * MemberInfo
		 */
		public MemberInfo() {
			setOpType(null);
			setUserDN(null);
			setUserName(null);
			setUserPriority(GroupMembersInfo.DEFAULT_USER_PRIORITY);
		}

		/**
		 * getUserDN
		 *
		 * @return the user DN
		 */
		public String getUserDN() {
			return userDN;
		}

		/**
		 * setUserDN
		 *
		 * @param userDN
		 */
		public void setUserDN(String userDN) {
			this.userDN = userDN;
		}

		/**
		 * getUserName
		 *
		 * @return the user name
		 */
		public String getUserName() {
			return userName;
		}

		/**
		 * setUserName
		 *
		 * @param username
		 */
		public void setUserName(String username) {
			this.userName = username;
		}

		/**
		 * getOpType
		 *
		 * @return the operation type
		 */
		public String getOpType() {
			return opType;
		}

		/**
		 * setOpType
		 *
		 * @param opType
		 */
		public void setOpType(String opType) {
			this.opType = opType;
		}

		/**
		 * getUserPriority
		 *
		 * @return the user priority
		 */
		public Integer getUserPriority() {
			return userPriority;
		}

		/**
		 * setUserPriority
		 *
		 * @param userPriority
		 */
		public void setUserPriority(Integer userPriority) {
			this.userPriority = userPriority;
		}

		/**
		 *
		 * method name: getGroupMemberPersonID<p>
		 * method desc: get GroupMemberPersonID<p>
		 * return value: String
		 */
		public String getGroupMemberPersonID() {
			return mGroupMemberPersonID;
		}

		/**
		 *
		 * method name: setGroupMemberPersonID<p>
		 * method desc: set GroupMemberPersonID<p>
		 *
		 */
		public void setGroupMemberPersonID(String mGroupMemberPersonID) {
			this.mGroupMemberPersonID = mGroupMemberPersonID;
		}

		/**
		 * method name: getGroupMemberPersonName<p>
		 * method desc: get GroupMemberPersonName<p>
		 * return value: String
		 */
		public String getGroupMemberPersonName() {
			return mGroupMemberPersonName;
		}

		/**
		 *
		 * method name: setGroupMemberPersonName<p>
		 * method desc: set GroupMemberPersonName<p>
		 *
		 */
		public void setGroupMemberPersonName(String mGroupMemberPersonName) {
			this.mGroupMemberPersonName = mGroupMemberPersonName;
		}

	}

}
