/*
 * Front end for RTCP floor-control and group messages that wraps one header object chosen at
 * construction: McpttRTCPHeader for client value 2 and WitenRTCPHeader otherwise. parseResponse
 * decodes the fixed header, then sends the body to the parser that matches the 4-byte name field.
 * The create methods pick the session-aware overloads for the MCPTT header and the short ones for
 * the other header. The getters read whatever the last parse left in the header, so each handler
 * reflects one message at a time.
 */
package lte.trunk.ecomm.framework.common.tbcp;

public class TBCPHandler {
    private static final String TAG = "RTCPHander";
    // app subtype
    public static final int UNMAP_GROUP_TO_BEARER = 1;
    public static final int MAP_GROUP_TO_BEARER = 0;
    public static final int TB_REQUEST = 0;
    public static final int TB_GRANTED = 1;
    public static final int TB_TAKEN = 2;
    public static final int TB_DENY = 3;
    public static final int TB_RELEASE = 4;
    public static final int TB_IDLE = 5;
    public static final int TB_REVOKE = 6;
    public static final int TB_ACK = 7;
    public static final int TB_POSITION = 8;
    public static final int TB_QUEUED = 9;
    public static final int TB_ACK_FOR_MCPTT = 10;
    public static final int TB_DISCONNECT = 11;
    public static final int TB_CONNECT = 15;
    public static final int TB_MCPC_CONNECT = 0;
    public static final int TB_MCPC_DISCONNECT = 1;
    public static final int TB_MCPC_ACK = 2;
    /**
     * 18 still fits the 5-bit subtype field that writeRtcpHeader encodes.
     */
    public static final int TB_TAKEN_ACK = 18;

    public static final int GROUP_STATUS = 0;

    public static final int GROUP_STATUS_ACTIVE = 0;
    public static final int GROUP_STATUS_INACTIVE = 1;

    /**
     * MCPTT has the same value as the literal 2 the constructor tests.
     */
    public static final int WITEN = 1;
    public static final int MCPTT = 2;

     public static final int ANNOUNCEMENT = 0;

    public static final int ACK_REASON_TYPE_ACCEPT   = 0;
    public static final int ACK_REASON_TYPE_BUSY     = 1;
    public static final int ACK_REASON_TYPE_REJECT   = 2;

    /**
     * Each value is four ASCII characters read big-endian, as readInt reads the header name, so
     * the bytes 'M','C','P','T' match ASCII_MCPT.
     */
    public static final int ASCII_PoC1 = 0x506F4331;
    public static final int ASCII_MCPT = 0x4d435054;
    public static final int ASCII_MCCP = 0x4d434350;
    public static final int ASCII_MCMC = 0x4d434d43;
    public static final int ASCII_MCEM = 0x4d43454d;
    public static final int ASCII_MCPC = 0x4d435043;
    public static final int ASCII_MCTD = 0x4d435444;

    /**
     * Set once in the constructor. mapGroupInfo inside it keeps its value until another MCCP
     * message is parsed.
     */
    RTCPHeader header;

    /**
     * Any value other than 2, including 1, selects the Witen header.
     */
    public TBCPHandler(int mcpttClient) {
        if (2 == mcpttClient) {
            header = new McpttRTCPHeader();
        } else {
            header = new WitenRTCPHeader();
        }
    }

    /**
     * The body starts at the offset parseHeader returns (12). PoC1 and MCPT share the
     * floor-control parser, and an unknown name is only logged.
     */
    public void parseResponse(byte[] msg) {
        int offset = 0;

        offset = header.parseHeader(msg);

        switch (header.getName()) {
        case ASCII_PoC1:
        case ASCII_MCPT:
            header.parseTBCPResponse(msg, offset);
            break;
        case ASCII_MCCP:
            header.parseMCCPResponse(msg, offset);
            break;
        case ASCII_MCMC:
            header.parseMCMCResponse(msg, offset);
            break;
        case ASCII_MCEM:
            header.parseMCEMResponse(msg, offset);
            break;
        case ASCII_MCPC:
            header.parseMCPCResponse(msg, offset);
            break;
        case ASCII_MCTD:
            header.parseMCTDResponse(msg, offset);
            break;
        default:
            Utils.log(TAG, "parseResponse unknow message name:" + header.getName());
            break;
        }
    }

    /**
     * The MCPTT header gets the session-aware overload with null session info; the other header
     * receives no session argument.
     */
    public int createTBRequest(byte[] buffer, long rtcpssrc, String mRequest, int callType) {
        return (header instanceof McpttRTCPHeader) ? header.createTBRequest(buffer, rtcpssrc,
                mRequest, callType, null) : header.createTBRequest(buffer, rtcpssrc, mRequest,
                callType);
    }

    public int createTBRequest(byte[] buffer, long rtcpssrc, String mRequest, int callType,
            SessionIdInfo sessionIdInfo) {
        return (header instanceof McpttRTCPHeader) ? header.createTBRequest(buffer, rtcpssrc,
                mRequest, callType, sessionIdInfo) : header.createTBRequest(buffer, rtcpssrc,
                mRequest, callType);
    }

    /**
     * On the MCPTT path needAck is passed as false.
     */
    public int createTBRelease(byte[] buffer, long localSSRC, String name) {
        return (header instanceof McpttRTCPHeader) ? header.createTBRelease(buffer, localSSRC,
                name, false, null) : header.createTBRelease(buffer, localSSRC, name);
    }

    /**
     * needAck and sessionIdInfo reach only the MCPTT header and are dropped for the other one.
     */
    public int createTBRelease(byte[] buffer, long localSSRC, String name, boolean needAck,
            SessionIdInfo sessionIdInfo) {
        return (header instanceof McpttRTCPHeader) ? header.createTBRelease(buffer, localSSRC,
                name, needAck, sessionIdInfo) : header.createTBRelease(buffer, localSSRC, name);
    }

    public int createTBAck(byte[] buffer, long localSSRC, String name, int mGrantType) {
        return (header instanceof McpttRTCPHeader) ? header.createTBAck(buffer, localSSRC, name,
                mGrantType, null) : header.createTBAck(buffer, localSSRC, name, mGrantType);
    }

    public int createTBAck(byte[] buffer, long localSSRC, String name, int mGrantType,
            SessionIdInfo sessionIdInfo) {
        return (header instanceof McpttRTCPHeader) ? header.createTBAck(buffer, localSSRC, name,
                mGrantType, sessionIdInfo) : header.createTBAck(buffer, localSSRC, name,
                mGrantType);
    }

    /**
     * Never null, because the header recreates an empty SessionIdInfo when its field is null.
     */
    public SessionIdInfo getSessionIdInfo() {
        return header.getSessionIdInfo();
    }

    public int getSubType() {
        return header.getSubType();
    }

    public int getName() {
        return header.getName();
    }

    public MapGroupInfo getMapGroupInfo() {
        return header.getMapGroupInfo();
    }

    public  String getSpeechManName(){
        return header.getSpeechManName();
    }
    
    public  String getSpeechManNumber(){
        return header.getSpeechManNumber();
    }

    public  int getCallType(){
        return header.getCallType();
    }
}
