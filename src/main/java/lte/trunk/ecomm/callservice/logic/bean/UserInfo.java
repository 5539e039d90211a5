/*
 * Mutable holder for the current user's login and registration flags, numbers, network
 * capabilities, MDC data and server list, all exposed as public fields. The copy constructor takes
 * each field as is. clean resets each field to the same defaults the field initializers give, so a
 * cleaned object matches a new one. toString builds a log line that passes numbers, names and the
 * server list through SecurityUtils.toSafeText.
 */
package lte.trunk.ecomm.callservice.logic.bean;

import java.util.ArrayList;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.NetworkCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateNetCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ServerListInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.MDCInfo;

/**
 * 当前用户信息
 */
public class UserInfo {
    /**
     * 当前登录类型，默认为3
     */
    public int loginMode = 3;
    /**
     * hasReady 是否已经准备好
     */
    public boolean hasReady = false;
    /**
     * hasRegister 是否已经注册
     */
    public boolean hasRegister = false;
    /**
     * userDn 号码
     */
    public String userDn = "";
    /**
     * userName 全名
     */
    public String userName = "";
    /**
     * countryCode 国家码
     */
    public String countryCode = "";
    /**
     * emgPrivateNum 紧急呼号码
     */
    public String emgPrivateNum = "";
    /**
     * emgGrpNum 紧急呼组号码
     */
    public String emgGrpNum = "";

    /**
     * 网络能力
     */
    public NetworkCapability networkCap = null;

    /**
     * 私有能力
     */
    public PrivateNetCapability privateNetCap = null;

    /**
     * MDCInfo mdcInfo MDC信息
     */
    public MDCInfo mdcInfo = null;

    /**
     * serverList 服务器地址列表
     */
    public ArrayList<ServerListInfo> serverList = null;

    /**
     * isDefaultUser是否是默认用户
     */
    public boolean isDefaultUser = true;

    /**
     * userDnForContact
     */
    public String userDnForContact = "";
    /**
     * isContactReady
     */
    public boolean isContactReady = false;


    /**
     * Relies on the field initializers: loginMode 3, isDefaultUser true, empty strings, false
     * flags, and null references.
     */
    public UserInfo() {
    }

    /**
     * 拷贝构造函数
     *
     * @param userInfo UserInfo
     */
    public UserInfo(UserInfo userInfo) {
        // A null argument throws NullPointerException at this first field read.
        this.loginMode = userInfo.loginMode;
        this.hasReady = userInfo.hasReady;
        this.hasRegister = userInfo.hasRegister;
        this.userDn = userInfo.userDn;
        this.userName = userInfo.userName;
        this.countryCode = userInfo.countryCode;
        this.emgPrivateNum = userInfo.emgPrivateNum;
        this.emgGrpNum = userInfo.emgGrpNum;
        // References are copied, not cloned, so the copy shares networkCap, privateNetCap, mdcInfo
        // and the serverList object with the source. Adding to one list changes both.
        this.networkCap = userInfo.networkCap;
        this.privateNetCap = userInfo.privateNetCap;
        this.mdcInfo = userInfo.mdcInfo;
        this.serverList = userInfo.serverList;
        this.isDefaultUser = userInfo.isDefaultUser;
        this.userDnForContact = userInfo.userDnForContact;
        this.isContactReady = userInfo.isContactReady;
    }

    /**
     * clean
     */
    public void clean() {
        // These values must stay equal to the field initializers. A field added to the class needs
        // a matching reset here and a line in the copy constructor.
        this.loginMode = 3;
        this.hasReady = false;
        this.hasRegister = false;
        this.userDn = "";
        this.userName = "";
        this.countryCode = "";
        this.emgPrivateNum = "";
        this.emgGrpNum = "";
        this.networkCap = null;
        this.privateNetCap = null;
        this.mdcInfo = null;
        // The list is dropped rather than cleared, so a copy sharing it keeps its entries.
        this.serverList = null;
        this.isDefaultUser = true;
        this.userDnForContact = "";
        this.isContactReady = false;
    }

    /**
     * 成员变量toString打印
     *
     * @return String
     */
    public String toString() {
        // countryCode, the flags and mdcInfo print unmasked. A null mdcInfo prints "null", while a
        // null networkCap, privateNetCap or serverList prints empty.
        return "UserInfo{" +
                "loginMode=" + loginMode +
                ", hasReady=" + hasReady +
                ", hasRegister=" + hasRegister +
                ", userDn='" + SecurityUtils.toSafeText(userDn) + '\'' +
                ", userName='" + SecurityUtils.toSafeText(userName) + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", emgPrivateNum='" + SecurityUtils.toSafeText(emgPrivateNum) + '\'' +
                ", emgGrpNum='" + SecurityUtils.toSafeText(emgGrpNum) + '\'' +
                ", networkCap=" + (networkCap != null ? networkCap.toString() : "") +
                ", privateNetCap=" + (privateNetCap != null ? privateNetCap.toString() : "") +
                ", mdcInfo=" + mdcInfo +
                ", serverList=" + (serverList != null ? SecurityUtils.toSafeText(serverList.toString()) : "") +
                ", isDefaultUser=" + isDefaultUser +
                ", userDnForContact=" + SecurityUtils.toSafeText(userDnForContact) +
                ", isContactReady=" + isContactReady +
                '}';
    }
}
