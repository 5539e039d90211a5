/*
 * Adds users to or removes users from one group over XCAP, then reports the result through the
 * manager callback and a handler message. Callers set the add lists or the delete list and the
 * callback before the task runs; the group DN, context and group utility come from the base task.
 * handleChangeGroupMember builds a GroupMembersInfo whose first entry is the logged-in user and
 * whose remaining entries are the targets. It then builds the request URL from the static
 * GmsUrlInfo fields, sends the request, and on a completed send hands the connection to
 * fetchDynamicGroup. fetchDynamicGroup reads the status code and error text, updates the local
 * member database, and picks the callback. If both lists are set, only the add runs.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.XcapConnection;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo.MemberInfo;
import lte.trunk.terminal.contacts.netUtils.controller.Utils;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP.GmsUrlInfo;

/**
 * One instance handles one add or one delete; the lists it uses are whatever the setters stored
 * when run is called.
 */
public class UserOperationMemberTask3gpp extends GroupMemberBaseTask {
    private static final String TAG = "UserOperationMemberTask3gpp";

    /**
     * DNs of users to add, index-aligned with mAddUserNameList; a non-null value here selects the
     * add path even if a delete list is also set.
     */
    private ArrayList<String> mAddUserDNList;

    /**
     * Display names read by the same index as mAddUserDNList, so it must be non-null and at least
     * as long as the DN list.
     */
    private ArrayList<String> mAddUserNameList;

    /**
     * DNs of users to remove; used only while mAddUserDNList is null.
     */
    private ArrayList<String> mDelUserDNList;

    /**
     * Receives every outcome; each call is null-checked, so a task without a callback still runs
     * but reports only through the handler.
     */
    private GroupMembersManager3GPP mGroupMembersManager3GPP;

    /**
     * mType is always set to 2 for this task.
     */
    public UserOperationMemberTask3gpp(Context context, Handler handler) {
        this.mContext = context;
        this.mMessageHandler = handler;
        this.mType = 2;
    }

    /**
     * Stores the caller's list references, so changes the caller makes before run are seen by the
     * task.
     */
    public void setAddUserDnAndUserNameList(ArrayList<String> addUserDNList,
                                            ArrayList<String> addUserNameList) {
        this.mAddUserDNList = addUserDNList;
        this.mAddUserNameList = addUserNameList;
    }

    public void setDeleteUserDnList(ArrayList<String> deleteUserDnList) {
        this.mDelUserDNList = deleteUserDnList;
    }

    public void setProcessMessageCallback(GroupMembersManager3GPP groupMembersManager3GPP) {
        this.mGroupMembersManager3GPP = groupMembersManager3GPP;
    }

    /**
     * The callback fires inside handleChangeGroupMember, and the empty message 2 follows
     * afterwards. Early returns only leave that method, so the message is sent on every path,
     * including when nothing was done.
     */
    @Override
    public void run() {
        handleChangeGroupMember();

        if (mMessageHandler != null) {
            mMessageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Checks the inputs, builds the member payload and URL, and sends one XCAP request; validation
     * failures report code 1 without any network call.
     */
    private void handleChangeGroupMember() {
        XcapConnection addUserConn;
        XcapConnection delUserConn;

        String xcapString;
        String url;
        // Add takes precedence: the delete list is ignored whenever an add list exists.
        if (null != mAddUserDNList) {
            if (TextUtils.isEmpty(mGroupDn)) {
                ECLog.e(TAG, "add user, modifyGroupDN is null");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("AddUserFailed",
                            1, null);
                }
                return;
            }
            // The URL parts are static fields filled elsewhere; if either is empty, no URL can be
            // built, so the add is reported as failed.
            if ((TextUtils.isEmpty(GroupUtil3GPP.GmsUrlInfo.groupCreationXUI))
                    || (TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy))) {
                ECLog.e(TAG, "add user, cannot get url info from initConfig.");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("AddUserFailed",
                            1, null);
                }
                return;
            }

            GroupMembersInfo addGroupMembersInfo = new GroupMembersInfo();
            addGroupMembersInfo.setGroupDN(mGroupDn);
            // The logged-in user goes first in the payload with DN and name; on a 201 it is
            // written to the database together with the added users.
            MemberInfo creatorMemberInfoForAdd = addGroupMembersInfo.new MemberInfo();
            creatorMemberInfoForAdd.setUserDN(mGroupUtil.getUserRspValue());
            creatorMemberInfoForAdd.setUserName(mGroupUtil.getLoginUserName());
            addGroupMembersInfo.getMemberInfoList().add(creatorMemberInfoForAdd);

            // Pairs each DN with the name at the same index; a shorter name list throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < mAddUserDNList.size(); i++) {
                MemberInfo memberInfo = addGroupMembersInfo.new MemberInfo();
                memberInfo.setUserDN(mAddUserDNList.get(i));
                memberInfo.setUserName(mAddUserNameList.get(i));
                addGroupMembersInfo.getMemberInfoList().add(memberInfo);
            }
            // XCAP node selector with percent-encoded brackets and quotes around the group DN,
            // addressing the list element of that group's list-service.
            xcapString = "/group/list-service%5b@uri=b%22" + mGroupDn
                    + "%22%5d/list";

            url = GmsUrlInfo.gms_http_proxy + "/" + GmsUrlInfo.groupCreationXUI
                    + GmsUrlInfo.partOfGroupUrl + mGroupDn + "/mcptt-group.xml" + "~"
                    + "~" + xcapString;

            // The type string is how fetchDynamicGroup later tells an add response from a delete
            // response.
            addUserConn = new XcapConnection(url, "dynamicadd", null,
                    addGroupMembersInfo);

            // A false result skips response parsing entirely and reports failure with code 1.
            boolean xcapResult = addUserConn.sendXCAPRequest(mContext);
            if (xcapResult) {
                fetchDynamicGroup(addUserConn);
            } else {
                ECLog.e(TAG, "add user, XCAP failed.");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("AddUserFailed",
                            1, null);
                }
            }
        } else if (null != mDelUserDNList) {
            // The delete path repeats the add checks, but reports them as DelUserFailed.
            if (TextUtils.isEmpty(mGroupDn)) {
                ECLog.e(TAG, "delete user, modifyGroupDN is null");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("DelUserFailed",
                            1, null);
                }
                return;
            }

            if ((TextUtils.isEmpty(GroupUtil3GPP.GmsUrlInfo.groupCreationXUI))
                    || (TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy))) {
                ECLog.e(TAG, "delete user, cannot get url info from initConfig.");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("DelUserFailed",
                            1, null);
                }
                return;
            }

            ECLog.i(TAG, "delete user, userDNList size: " + mDelUserDNList.size());

            GroupMembersInfo deleteGroupMembersInfo = new GroupMembersInfo();
            deleteGroupMembersInfo.setGroupDN(mGroupDn);
            // For deletes, the creator entry and the target entries carry only DNs; no names are
            // set.
            MemberInfo creatorMemberInfoForDel = deleteGroupMembersInfo.new MemberInfo();
            creatorMemberInfoForDel.setUserDN(mGroupUtil.getUserRspValue());
            deleteGroupMembersInfo.getMemberInfoList().add(creatorMemberInfoForDel);

            for (int i = 0; i < mDelUserDNList.size(); i++) {
                MemberInfo memberInfo = deleteGroupMembersInfo.new MemberInfo();
                memberInfo.setUserDN(mDelUserDNList.get(i));
                deleteGroupMembersInfo.getMemberInfoList().add(memberInfo);
            }
            xcapString = "/group/list-service%5b@uri=b%22" + mGroupDn
                    + "%22%5d/list";
            url = GmsUrlInfo.gms_http_proxy + "/" + GmsUrlInfo.groupCreationXUI
                    + GmsUrlInfo.partOfGroupUrl + mGroupDn + "/mcptt-group.xml" + "~"
                    + "~" + xcapString;
            // The type "dynamicremovemember" routes the response to the delete branches of
            // fetchDynamicGroup.
            delUserConn = new XcapConnection(url, "dynamicremovemember", null,
                    deleteGroupMembersInfo);

            boolean xcapResult = delUserConn.sendXCAPRequest(mContext);
            if (xcapResult) {
                fetchDynamicGroup(delUserConn);
            } else {
                ECLog.e(TAG, "delete user, XCAP failed.");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("DelUserFailed",
                            1, null);
                }
                return;
            }
        } else {
            // With neither list set, no callback fires, but run still sends the handler message.
            ECLog.i(TAG, "handleChangeGroupMember, no process");
        }
    }

    /**
     * Maps the response to a database update and a callback. 409 carries per-user or coded errors,
     * 201 is full success, and any other code is a failure that reports that code.
     */
    private void fetchDynamicGroup(XcapConnection xcapConn) {
        ECLog.i(TAG, "fetchDynamicGroupResponse, returnCode: " + xcapConn.getResponseCode());

        // On 409, the error text is read with an XPath from the extension/error element, and its
        // form decides the outcome.
        if (xcapConn.getResponseCode() == 409) {
            if ("dynamicadd".equals(xcapConn.getType())) {
                String failUserCause = XcapConnection.parseXml(xcapConn.getResponse(),
                        "//*:extension/*:error/text()");
                // With no error text, nothing is known about which users failed, so the whole add
                // fails with code 409.
                if (TextUtils.isEmpty(failUserCause)) {
                    ECLog.e(TAG, "add user, no extension info.");
                    if (mGroupMembersManager3GPP != null) {
                        mGroupMembersManager3GPP.processGroupCallback("AddUserFailed",
                                xcapConn.getResponseCode(), null);
                    }
                    return;
                }
                // A numeric error text is passed on as the failure code. If Integer.valueOf
                // throws, for example on a digit string beyond int range, errCode stays 1.
                if (Utils.isNumeric(failUserCause)) {
                    int errCode = 1;
                    try {
                        errCode = Integer.valueOf(failUserCause);
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, e);
                    }
                    if (mGroupMembersManager3GPP != null) {
                        mGroupMembersManager3GPP.processGroupCallback("AddUserFailed", errCode,
                                null);
                    }
                } else {
                    // Text with commas is parsed by getFailUserList into a map from failed DN to
                    // cause, and the outcome is reported as a partial success.
                    if (failUserCause.contains(",")) {
                        HashMap<String, String> failUserMap = new HashMap<String, String>();
                        mGroupUtil.getFailUserList(failUserCause, failUserMap);
                        Set<String> failUserDnSet = failUserMap.keySet();
                        ArrayList<MemberInfo> newMemberInfoList = new ArrayList<MemberInfo>();
                        ArrayList<MemberInfo> failMemberInfoList = new ArrayList<MemberInfo>();
                        // Splits the sent members, including the creator entry, into those absent
                        // from the failure map and those listed in it.
                        for (MemberInfo memberInfo : xcapConn.getGroupMembersInfo()
                                .getMemberInfoList()) {
                            if (!failUserDnSet.contains(memberInfo.getUserDN())) {
                                newMemberInfoList.add(memberInfo);
                            } else {
                                failMemberInfoList.add(memberInfo);
                            }
                        }

                        // The member list is replaced before the database update, so only members
                        // that did not fail are stored for the add.
                        xcapConn.getGroupMembersInfo().setMemberInfoList(newMemberInfoList);
                        mGroupUtil
                                .updateGroupMembersInDb(mContext.getContentResolver(),
                                        xcapConn
                                        .getGroupMembersInfo(), "dynamicadd");

                        // Builds "name,cause;" for each failed member. A failed user Ann whose
                        // cause is X gives "Ann,X;".
                        String failUserCauseName = "";
                        for (MemberInfo memberInfo : failMemberInfoList) {
                            failUserCauseName += memberInfo.getUserName() + ","
                                    + failUserMap.get(memberInfo.getUserDN()) + ";";
                        }
                        // Code -1 goes with a success callback; the failure summary travels in the
                        // third argument.
                        if (mGroupMembersManager3GPP != null) {
                            mGroupMembersManager3GPP.processGroupCallback("AddUserSuccessfully",
                                    -1, failUserCauseName);
                        }
                    } else {
                        // Non-numeric text without a comma cannot be split into users, so the add
                        // fails with code 409.
                        if (mGroupMembersManager3GPP != null) {
                            mGroupMembersManager3GPP.processGroupCallback("AddUserFailed",
                                    xcapConn.getResponseCode(), null);
                        }
                        return;
                    }
                }
            } else if ("dynamicremovemember".equals(xcapConn.getType())) {
                // Same parse as the add path, applied to a delete response.
                String failUserCause = XcapConnection.parseXml(xcapConn.getResponse(),
                        "//*:extension/*:error/text()");
                if (TextUtils.isEmpty(failUserCause)) {
                    ECLog.e(TAG, "delete user, no extension info.");
                    if (mGroupMembersManager3GPP != null) {
                        mGroupMembersManager3GPP.processGroupCallback("DelUserFailed",
                                xcapConn.getResponseCode(), null);
                    }
                    return;
                }
                if (Utils.isNumeric(failUserCause)) {
                    int errCode = 1;
                    try {
                        errCode = Integer.valueOf(failUserCause);
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, "NumberFormatException :" + e.getMessage());
                    }
                    if (mGroupMembersManager3GPP != null) {
                        mGroupMembersManager3GPP.processGroupCallback("DelUserFailed", errCode,
                                null);
                    }
                } else {
                    // For deletes, the failed DNs are appended to the sent member list before the
                    // database update instead of being removed. The raw error text is reported,
                    // not a name summary.
                    if (failUserCause.contains(",")) {
                        HashMap<String, String> failUserMap = new HashMap<String, String>();
                        mGroupUtil.getFailUserList(failUserCause, failUserMap);

                        // Appended in HashMap iteration order, which is unspecified; each new
                        // entry has a DN only.
                        for (String failUser : failUserMap.keySet()) {
                            MemberInfo memberInfo = xcapConn.getGroupMembersInfo().new MemberInfo();
                            memberInfo.setUserDN(failUser);
                            xcapConn.getGroupMembersInfo().getMemberInfoList().add(memberInfo);
                        }
                        mGroupUtil.updateGroupMembersInDb(mContext.getContentResolver(), xcapConn
                                        .getGroupMembersInfo(),
                                "dynamicremovemember");
                        if (mGroupMembersManager3GPP != null) {
                            mGroupMembersManager3GPP.processGroupCallback("DelUserSuccessfully",
                                    -1, failUserCause);
                        }
                    } else {
                        if (mGroupMembersManager3GPP != null) {
                            mGroupMembersManager3GPP.processGroupCallback("DelUserFailed",
                                    xcapConn.getResponseCode(), null);
                        }
                        return;
                    }
                }
            }
        } else if (xcapConn.getResponseCode() == 201) {
            if ("dynamicadd".equals(xcapConn.getType())) {
                mGroupUtil.updateGroupMembersInDb(mContext.getContentResolver(), xcapConn
                        .getGroupMembersInfo(), "dynamicadd");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("AddUserSuccessfully", -1, null);
                }
            } else if ("dynamicremovemember".equals(xcapConn.getType())) {
                mGroupUtil.updateGroupMembersInDb(mContext.getContentResolver(), xcapConn
                        .getGroupMembersInfo(), "dynamicremovemember");
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("DelUserSuccessfully", -1, null);
                }
            }
        } else {
            // Any other status reports failure with that status code; a connection of another type
            // produces no callback.
            if ("dynamicadd".equals(xcapConn.getType())) {
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("AddUserFailed",
                            xcapConn.getResponseCode(), null);
                }
            } else if ("dynamicremovemember".equals(xcapConn.getType())) {
                if (mGroupMembersManager3GPP != null) {
                    mGroupMembersManager3GPP.processGroupCallback("DelUserFailed",
                            xcapConn.getResponseCode(), null);
                }
            }
        }
    }
}
