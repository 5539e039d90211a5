/*
 * Holds one subscription request in one of two forms: a group form (user, group, status) or a
 * user-list form (user, list of users, status). Each constructor fills only its own inner holder,
 * so the getters for the other form return null, or -1 for status.
 */
package lte.trunk.tapp.lbs.service.bean;

import java.util.List;

/**
 * 组寻/用户选呼请求
 */
public class LbsSendRequest {

    // 组寻
    private SubscribeGroup subscribeGroup = null;
    // 用户选呼
    private SubscribeUser subscribeUser = null;

    /**
     * Group form: subscribeUser stays null, so getUserUser, getUser and getUserStatus return null,
     * null and -1.
     */
    public LbsSendRequest(String user, String group, int status) {
        subscribeGroup = new SubscribeGroup(user, group, status);
    }

    /**
     * User-list form: the list reference is stored as given, so later changes by the caller show
     * through getUser.
     */
    public LbsSendRequest(String user, List<String> userList, int status) {
        subscribeUser = new SubscribeUser(user, userList, status);
    }

    public String getGroupUser() {
        return (subscribeGroup == null) ? null : subscribeGroup.user;
    }

    public String getGroup() {
        return (subscribeGroup == null) ? null : subscribeGroup.group;
    }

    public int getGroupStatus() {
        // A -1 here can mean either that no group request was built or that -1 was passed as the
        // status.
        return (subscribeGroup == null) ? -1 : subscribeGroup.status;
    }

    public String getUserUser() {
        return (subscribeUser == null) ? null : subscribeUser.user;
    }

    public List<String> getUser() {
        return (subscribeUser == null) ? null : subscribeUser.userList;
    }

    public int getUserStatus() {
        return (subscribeUser == null) ? -1 : subscribeUser.status;
    }

    class SubscribeUser {
        String user = null;
        List<String> userList = null;
        int status = -1;

        public SubscribeUser(String user, List<String> userList, int status) {
            this.user = user;
            this.userList = userList;
            this.status = status;
        }

    }

    class SubscribeGroup {
        String user = null;
        String group = null;
        int status = -1;

        public SubscribeGroup(String user, String group, int status) {
            this.user = user;
            this.group = group;
            this.status = status;
        }

    }

}
