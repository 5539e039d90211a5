/*
 * Holds one received NAS short message; all three values are set once, and only the user data can
 * be read back.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 收到的NAS短消息：类型、短消息中心地址长度和地址加PDU的用户数据
 */
public class ShortMsgInfo {
    private int type;

    private int smscAddrLength;

    private String userData;

    public ShortMsgInfo(int type, int smscAddrLength, String userData) {
        this.type = type;
        this.smscAddrLength = smscAddrLength;
        this.userData = userData;
    }

    public String getUserData() {
        return userData;
    }
}
