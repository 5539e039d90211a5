/*
 * Keeps one shared set of four server descriptors. Each descriptor is an inner-class instance of
 * the singleton, so every caller sees the same cookie, push token and token for a given server.
 * Each descriptor builds its HTTPS base URL on every call from the current address in
 * UserManagerUtils plus a versioned path, and returns a fixed application ID. The group member
 * descriptor falls back to the group server address when its own address is missing. The
 * tree-contacts descriptor reuses the address book host and ID but uses path version 2.0.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.text.TextUtils;

import lte.trunk.tms.api.push.Token;

public class AppServerInfo
{
    /**
     * Created eagerly when the class loads, so the four descriptor fields are already set by the
     * time getInstance first returns.
     */
    private static final AppServerInfo mAppServerInfo = new AppServerInfo();

    /**
     * 通讯录服务
     */
    private AppServer mAddressbookServer = new AddressbookServer();

    /**
     * 用户组和联系人注册服务器
     */
    private AppServer mGroupServer = new GroupServer();

    /**
     * 用户组成员服务器
     */
    private AppServer mGroupMemberServer = new GroupMemberServer();

    /**
     * 通讯录树形返回服务器
     */
    private AppServer mTreeContactsServer = new TreeContactsServer();

    public static AppServerInfo getInstance()
    {
        return mAppServerInfo;
    }

    private AppServerInfo()
    {

    }

    public AppServer getAddressbookServer()
    {
        return mAddressbookServer;
    }

    public AppServer getGroupServer()
    {
        return mGroupServer;
    }

    public AppServer getGroupMemberServer()
    {
        return mGroupMemberServer;
    }

    public AppServer getTreeContactsServer()
    {
        return mTreeContactsServer;
    }

    /**
     * Per-server session state. The token, push token and cookie all start null, and each getter
     * returns whatever its setter last stored.
     */
    public abstract class AppServer
    {

        private String mPushToken = null;

        /**
         * cookie
         */
        private String mCookie = null;

        private Token mToken = null;

        public Token getToken()
        {
            return mToken;
        }

        public void setToken(Token token)
        {
            this.mToken = token;
        }

        public String getPushToken()
        {
            return mPushToken;
        }

        public void setPushToken(String pushToken)
        {
            this.mPushToken = pushToken;
        }

        /**
         * 获取http请求的URL，由子类实现
         * @return http请求URL
         */
        public abstract String getHttpUrl();

        public abstract String getAppId();

        public String getCookie()
        {
            return mCookie;
        }

        public void setCookie(String cookie)
        {
            this.mCookie = cookie;
        }

    }

    public class AddressbookServer extends AppServer
    {
        private static final String APPID_PLATFORM_ECONTACT_STRING = "1012";

        @Override
        public String getHttpUrl()
        {
            return CommonUnit.HTTP_PROTOCOL_TAG + UserManagerUtils.getAddressbookServerAddress()
                    + "/addressbook/1.0/";
        }

        @Override
        public String getAppId()
        {
            return AddressbookServer.APPID_PLATFORM_ECONTACT_STRING;
        }
    }

    /**
     * GroupServer
     */
    public class GroupServer extends AppServer
    {
        public final static String APPID_PLATFORM_USERGROUP_STRING = "1011";

        @Override
        public String getHttpUrl()
        {
            return CommonUnit.HTTP_PROTOCOL_TAG + UserManagerUtils.getGroupServerAddress() + "/group/1.0/";
        }

        @Override
        public String getAppId()
        {
            return GroupServer.APPID_PLATFORM_USERGROUP_STRING;
        }
    }

    /**
     * GroupMemberServer
     */
    public class GroupMemberServer extends AppServer
    {
        /**
         * Holds the same value as the GroupServer constant, so group and member requests report
         * one application ID.
         */
        public final static String APPID_PLATFORM_USERGROUP_STRING = "1011";

        @Override
        public String getHttpUrl()
        {
            String httpurl = UserManagerUtils.getGroupMemberServerAddress();

            // If the group member address does not exist, use the group server address instead.
            if (TextUtils.isEmpty(httpurl) || httpurl != null && httpurl.toLowerCase().equals("null"))
            {
                ECLog.i("GroupMemberServer", "getGroupMemberServerAddress() is null, set url = getGroupServerAddress()");
                // The text "null" in any letter case also counts as missing, so "NULL" triggers
                // this fallback too. The replacement address is not checked again before use.
                httpurl = UserManagerUtils.getGroupServerAddress();
            }
            // Only the logged host goes through IoUtils.getConfusedText; the returned URL uses the
            // raw address.
            ECLog.i("GroupMemberServer", "http url is: " + CommonUnit.HTTP_PROTOCOL_TAG + IoUtils.getConfusedText(httpurl)
                    + "/group/1.0/");
            return CommonUnit.HTTP_PROTOCOL_TAG + httpurl + "/group/1.0/";
        }

        @Override
        public String getAppId()
        {
            return GroupMemberServer.APPID_PLATFORM_USERGROUP_STRING;
        }
    }

    /**
     * TreeContactsServer class.
     * 树形通讯录服务器地址
     */
    public class TreeContactsServer extends AddressbookServer {

        /**
         * getAppId is inherited from AddressbookServer, so the ID stays the address book one and
         * only the path version differs.
         */
        @Override
        public String getHttpUrl() {
            String httpurl = UserManagerUtils.getAddressbookServerAddress();
            String url = CommonUnit.HTTP_PROTOCOL_TAG + httpurl
                    + "/addressbook/2.0/";
            ECLog.i("TreeContactsServer", "http url is: " + CommonUnit.HTTP_PROTOCOL_TAG
                    + IoUtils.getConfusedText(httpurl) + "/addressbook/2.0/");
            return url;
        }
    }
}
