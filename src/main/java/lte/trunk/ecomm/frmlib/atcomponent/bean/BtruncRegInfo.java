/*
 * Carries a user's registration result for the at-component layer: status and cause codes,
 * identity and emergency numbers, capability objects, a container message and a server list. A
 * default instance starts with empty strings and freshly built objects, so none of its fields are
 * null. The full constructor and the setters store whatever references they receive. toString
 * masks the identity, emergency and server-list text through SecurityUtils.toSafeText before
 * joining it.
 */
package lte.trunk.ecomm.frmlib.atcomponent.bean;

import java.util.ArrayList;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.NetworkCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateNetCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ServerListInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class BtruncRegInfo {
    /**
     * Values for status; a new instance starts at STATE_NOT_REGISTED (0).
     */
    public static final int STATE_NOT_REGISTED = 0;
    public static final int STATE_REGISTED = 1;
    /**
     * Neither setStatus nor the constructor checks the value, so any int, not just 0 or 1, can be
     * stored.
     */
    private int status = STATE_NOT_REGISTED;
    private int cause = 0;
    private String mUserNumber = "";
    private String userName = "";
    private String emergencyPrivateNum = "";
    private String emergencyGrpNum = "";
    private NetworkCapability netTrunkCapability = new NetworkCapability();
    private PrivateNetCapability privateNetCap = new PrivateNetCapability();
    private Container transMsg = new Container();
    private ArrayList<ServerListInfo> serverList = new ArrayList<ServerListInfo>();

    public BtruncRegInfo() {

    }

    /**
     * Stores the given references directly rather than copying them. A list passed as serverlist
     * therefore stays shared with the caller, and later changes to it show up here.
     */
    public BtruncRegInfo(int status, int cause, String userNumber,
            String userName, String emergencyPrivateNum,
            String emergencyGrpNum, NetworkCapability netTrunkCapability,
            PrivateNetCapability privateNetCap, Container transMsg, ArrayList<ServerListInfo> serverlist) {
        this.status = status;
        this.cause = cause;
        this.mUserNumber = userNumber;
        this.userName = userName;
        this.emergencyPrivateNum = emergencyPrivateNum;
        this.emergencyGrpNum = emergencyGrpNum;
        this.netTrunkCapability = netTrunkCapability;
        this.privateNetCap = privateNetCap;
        this.transMsg = transMsg;
        this.serverList = serverlist;
    }

    @Override
    public String toString() {
        // netTrunkCapability is called without a null check, so it must be non-null here, while
        // privateNetCap and serverList print as empty when null. transMsg is joined as is, so null
        // prints "null". The server list is masked as one string after its own toString.
        return "BtruncRegInfo{" +
                "status=" + status +
                ", cause=" + cause +
                ", mUserNumber='" + SecurityUtils.toSafeText(mUserNumber) + '\'' +
                ", userName='" + SecurityUtils.toSafeText(userName) + '\'' +
                ", emergencyPrivateNum='" + SecurityUtils.toSafeText(emergencyPrivateNum) + '\'' +
                ", emergencyGrpNum='" + SecurityUtils.toSafeText(emergencyGrpNum) + '\'' +
                ", netTrunkCapability=" + netTrunkCapability.toString() +
                ", privateNetCap=" + (null != privateNetCap ? privateNetCap.toString() : "") +
                ", transMsg=" + transMsg +
                ", serverList=" + (null != serverList ? SecurityUtils.toSafeText(serverList.toString()) : "") +
                '}';
    }

    public PrivateNetCapability getPrivateNetCap() {
        return privateNetCap;
    }

    public void setPrivateNetCap(PrivateNetCapability privateNetCap) {
        this.privateNetCap = privateNetCap;
    }

    public Container getTransMsg() {
        return transMsg;
    }

    public void setTransMsg(Container transMsg) {
        this.transMsg = transMsg;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object's state.
     */
    public ArrayList<ServerListInfo> getServerList() {
        return serverList;
    }

    public void setServerList(ArrayList<ServerListInfo> serverList) {
        this.serverList = serverList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public String getUserNumber() {
        return mUserNumber;
    }

    /**
     * Stored in mUserNumber; getUserNumber reads the same field.
     */
    public void setUserNumber(String userNumber) {
        this.mUserNumber = userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmergencyPrivateNum() {
        return emergencyPrivateNum;
    }

    public void setEmergencyPrivateNum(String emergencyPrivateNum) {
        this.emergencyPrivateNum = emergencyPrivateNum;
    }

    public String getEmergencyGrpNum() {
        return emergencyGrpNum;
    }

    public void setEmergencyGrpNum(String emergencyGrpNum) {
        this.emergencyGrpNum = emergencyGrpNum;
    }

    public NetworkCapability getNetTrunkCapability() {
        return netTrunkCapability;
    }

    public void setNetTrunkCapability(NetworkCapability netTrunkCapability) {
        this.netTrunkCapability = netTrunkCapability;
    }
}
