package lte.trunk.ecomm.framework.common.tbcp;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
* Parses and builds MCPTT RTCP APP messages (floor control, pre-established session,
* MBMS bearer mapping and group status).
*/

public class McpttRTCPHeader extends RTCPHeader{
    private static final String TAG = "McpttRTCPHeader";

    private static final String KPI_LOG_TAG = "SP_KPI";

    /**floor message field ID*/
    //floor duration
    public static final int FLOOR_FIELD_ID_DURATION = 0x0001;
    //floor priority
    public static final int FLOOR_FIELD_ID_FLOOR_PRIORITY = 0x0000;
    // reject cause
    public static final int FLOOR_FIELD_ID_REJECT_CAUSE = 0x0002;
    //Queue info
    public static final int FLOOR_FIELD_ID_QUEUE_INFO = 0x0003;
    //granted parties id
    public static final int FLOOR_FIELD_ID_GRANTED_PARTYS_ID = 0x0004;
    //Permission to request
    public static final int FLOOR_FIELD_ID_PERM_TO_REQUEST = 0x0005;
    //user id
    public static final int FLOOR_FIELD_ID_USER_ID = 0x0006;
    //queue size
    public static final int FLOOR_FIELD_ID_QUEUE_SIZE = 0x0007;
    //message sequence number
    public static final int FLOOR_FIELD_ID_MESSAGE_SEQ_NUM = 0x0008;
    //queued user id
    public static final int FLOOR_FIELD_ID_QUEUED_USER_ID = 0x0009;
    //Source
    public static final int FLOOR_FIELD_ID_SOURCE = 10;
    //track control information
    public static final int FLOOR_FIELD_ID_TRACK_INFO = 11;
    //message type
    public static final int FLOOR_FIELD_ID_MESSAGE_TYPE = 12;
    //TBCP indicator
    public static final int FLOOR_FIELD_ID_FLOOR_INDICATOR = 13;
    //user alias
    public static final int FLOOR_FIELD_ID_USER_ALIAS = 240;
    //Call Priority
    public static final int FLOOR_FIELD_ID_CALL_PRIORITY = 240;
    //Call Type
    public static final int FLOOR_FIELD_ID_CALL_TYPE = 241;
    //MCPTT session Id
    public static final int FLOOR_FIELD_ID_MCPTT_SESSION_ID = 242;
    //Group Status
    public static final int FLOOR_FIELD_ID_GROUP_STATUS = 243;
    public static final int FLOOR_FIELD_ID_E2EE_GROUP_KEY = 245;
    public static final int FLOOR_FIELD_ID_E2EE_FLAG = 246;

    /**MBMS subchannel message field ID*/
    public static final int MBMS_SUBCH_FIELD_ID_MBMS_SUBCHANNEL = 0;
    public static final int MBMS_SUBCH_FIELD_ID_TMGI = 1;
    public static final int MBMS_SUBCH_FIELD_ID_MCPTT_Group_ID = 2;

    /**pre-established session message field ID*/
    public static final int PRE_E_S_FIELD_ID_MEDIA_STREAMS = 0;
    public static final int PRE_E_S_FIELD_ID_MCPTT_SESSION_ID = 1;
    public static final int PRE_E_S_FIELD_ID_WARNING_TEXT = 2;
    public static final int PRE_E_S_FIELD_ID_MCPTT_GROUP_ID = 3;
    public static final int PRE_E_S_FIELD_ID_ANSWER_STATE = 4;
    public static final int PRE_E_S_FIELD_ID_INVITING_MCPTT_USER_ID = 5;
    public static final int PRE_E_S_FIELD_ID_REASON_CODE = 6;
    public static final int PRE_E_S_FIELD_ID_PCK_I_MESSAGE = 192;

    /**指示是否是紧急呼叫  0：非紧急呼叫  1：紧急呼叫*/
    private static final int EMEGENCY = 1;
    private static final int NORMAL = 0;

    /**parse received TBCP message*/
    @Override
    protected void parseTBCPResponse(byte[] buf,int offset){
        int duration = -1;
        int floorPriority= -1;
        switch(getSubType() & 0xF){
            case 0: // TB_REQUEST
                Utils.log(TAG, "recive TB_REQUEST");
                break;
            case 1: // TB_GRANTED
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive TB_GRANTED");
            	 while(getRtcpLen()> offset){
                    if(FLOOR_FIELD_ID_DURATION == buf[offset]){
                        offset += 2;
                        duration = readShort(buf, offset);
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_FLOOR_PRIORITY == buf[offset]){
                        offset += 2;
                        floorPriority = (int)readByte(buf, offset);
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_FLOOR_INDICATOR == buf[offset]){
                        offset += 2;
                        mCallType = readShort(buf, offset) & 0xFFFF;
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                    	offset += parseSessionId(buf,offset);
                    }else{
                        break;
                    }
                }
                Utils.log(TAG,"floorPriority = "+floorPriority+"; mCallType = "+mCallType+"; name = "+ String.valueOf(getName()) + "; duration = "+ duration+
                		"; SessionId.type="+mSessionIdInfo.type+", SessionId.id="+Utils.toSafeText(mSessionIdInfo.id)+"; offset = "+offset);
                break;
            case 3: // TB_DENY
                Utils.log(TAG, "recive TB_DENY");
                while(getRtcpLen()> offset){
                    if(FLOOR_FIELD_ID_REJECT_CAUSE == buf[offset]){
                        offset += 2;
                        mRejectCauseCode = readShort(buf, offset) & 0xFFFF;
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                    	offset += parseSessionId(buf,offset);
                    }else{
                        break;
                    }
                }
                Utils.log(TAG, "mRejectCauseCode ="+mRejectCauseCode+", SessionId.type="+mSessionIdInfo.type+", SessionId.id="+Utils.toSafeText(mSessionIdInfo.id)+"; offset = "+offset);
                break;
            case 9: // TB_QUEUED
                Utils.log(TAG, "recive TB_QUEUED");
                break;
            case 4: // TB_RELEASE
                Utils.log(TAG, "recive TB_RELEASE");
                while(getRtcpLen()> offset){
                    if(FLOOR_FIELD_ID_MESSAGE_TYPE == buf[offset]){
                        offset += 2;
                        mRejectCauseCode = (int)buf[offset] & 0xFF;
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                    	offset += parseSessionId(buf,offset);
                    }else{
                        break;
                    }
                }
                Utils.log(TAG,"SessionId.type="+mSessionIdInfo.type+", SessionId.id="+Utils.toSafeText(mSessionIdInfo.id)+"; offset = "+offset);
                break;
            case 2: // TB_TAKEN
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive TB_TAKEN");
            	int floorField = -1;
                offset += parseLocalSsrc(buf,offset);
                while(getRtcpLen()> offset && offset < buf.length){
                	if(FLOOR_FIELD_ID_GRANTED_PARTYS_ID == buf[offset]){
                		setSpeechManNumber("");
                    	offset += parseSpeechManNumber(buf,offset);
                    }else if(FLOOR_FIELD_ID_PERM_TO_REQUEST == buf[offset]){
                        offset += 2;
                        floorField = readShort(buf, offset);
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_FLOOR_INDICATOR == buf[offset]){
                        offset += 2;
                        mCallType = readShort(buf, offset) & 0xFFFF;
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_USER_ALIAS == (buf[offset] & 0xFF)){
                    	setSpeechManName("");
                    	offset += parseSpeechManName(buf,offset);
                    }else{
                        break;
                    }
                }
                Utils.log(TAG,"mSpeechManNumber = "+Utils.toSafeText(getSpeechManNumber())+"; mSpeechManName = "+Utils.toSafeText(getSpeechManName())+"; mCallType = "+mCallType+"; name = "+ String.valueOf(getName()) + "; localSsrc = "+ getLocalSsrc()+
                		"; floorField = "+floorField+"; offset = "+offset);
                break;
            case 5: // TB_IDLE
                Utils.log(TAG, "recive TB_IDLE");
                break;
            case 11: // TB_DISCONNECT
                Utils.log(TAG, "recive TB_DISCONNECT");
                break;
            case 6: // TB_REVOKE
                Utils.log(TAG, "recive TB_REVOKE");
                while(getRtcpLen()> offset){
                    if(FLOOR_FIELD_ID_REJECT_CAUSE == buf[offset]){
                        offset += 2;
                        mRejectCauseCode = readShort(buf, offset);
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                    	offset += parseSessionId(buf,offset);
                    }else{
                        break;
                    }
                }
                Utils.log(TAG, "RTCPHeader TB_REVOKE mRejectCauseCode ="+mRejectCauseCode+", SessionId.type="+mSessionIdInfo.type+", SessionId.id="+Utils.toSafeText(mSessionIdInfo.id)+"; offset = "+offset);
                break;
            case 15: // TB_CONNECT
                Utils.log(TAG, "recive TB_CONNECT");
                break;
            case 10: // TB_ACK
                Utils.log(TAG, "recive TB_ACK");
                while(getRtcpLen()> offset){
                    if(FLOOR_FIELD_ID_MESSAGE_TYPE == buf[offset]){
                        offset += 2;
                        mMessageType = (int)buf[offset] & 0xFF;
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                    	offset += parseSessionId(buf,offset);
                    }else{
                        break;
                    }
                }
                Utils.log(TAG,"mMessageType ="+mMessageType+", SessionId.type="+mSessionIdInfo.type+", SessionId.id="+Utils.toSafeText(mSessionIdInfo.id)+"; offset = "+offset);
                break;
            case 8: // TB_POSITION
                Utils.log(TAG, "recive TB_POSITION");
                break;
            default:
                Utils.log(TAG, "processReciveTbcp unknow message type:" + getSubType());
            break;
        }
    }

    /**
     * 校验offset的合法性
     *
     * @param offset
     * @param maxLength
     * @param buf
     */
    public boolean isOffsetValid(int offset, int maxLength, byte[] buf) {

        // 保证传入的buf不为空
        if (buf == null) {
            return false;
        }

        // 将最大长度和buf长度取较小值
        int curSize = Math.min(maxLength, buf.length);

        if (offset < 0 || offset >= curSize) {
            return false;
        }

        return true;
    }


    /**parse received MCPTT_C message*/
    @Override
    protected void parseMCPCResponse(byte[] buf,int offsetIdx){
      int  offset  =offsetIdx;
        if (buf == null) {
            Utils.log(TAG, "parseMCPCResponse: buf is null");
            return;
        }

        if (offset < 0) {
            Utils.log(TAG, "parseMCPCResponse: invalid offset=" + offset);
            offset = 0;
        }

        if (offset >= buf.length) {
            Utils.log(TAG, "parseMCPCResponse: invalid offset=" + offset);
            return;
        }
        String groupID = "";
        int callPriority = -1;
        int callType = 0;
        int len = 0 ;
        boolean isNeedAck = false;
        if((getSubType()&0x10) > 0){
            isNeedAck = true;
        }
        String kdcSecKeyInfo = "";
        switch(getSubType() & 0xF){

            //parse mcptt connect indication.
            case 0:
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive TB_MCPC_CONNECT");
               int maxLength = Math.min(getRtcpLen(), buf.length);
                while(maxLength > offset){
                	if(PRE_E_S_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                		offset = parseSessionId(buf,offset);
                    }else if(PRE_E_S_FIELD_ID_MCPTT_GROUP_ID == (buf[offset] & 0xFF)){
                        offset ++;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            Utils.log(TAG, "parseMCPCResponse: PRE_E_S_FIELD_ID_MCPTT_GROUP_ID, invalid offset=" + offset);
                            continue;
                        }
                        len = (int)buf[offset] & 0xFF;
                        offset ++;
                        for(int i = 0; i < len && offset + i < maxLength; i++){
                            groupID += ((char)buf[offset + i] );
                        }
                        groupID = parseGroupId(groupID);
                        offset += len;
                    }else if(FLOOR_FIELD_ID_CALL_PRIORITY == (buf[offset] & 0xFF)){
                        offset += 2;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            Utils.log(TAG, "parseMCPCResponse: FLOOR_FIELD_ID_CALL_PRIORITY, invalid offset=" + offset);
                            break;
                        }
                        callPriority = readByte(buf, offset);
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_CALL_TYPE == (buf[offset] & 0xFF)){
                        offset += 2;
                        if (!isOffsetValid(offset + 1, maxLength, buf)) {
                            Utils.log(TAG, "parseMCPCResponse: FLOOR_FIELD_ID_CALL_TYPE, invalid offset=" + offset);
                            break;
                        }
                        callType = readShort(buf, offset)& 0xFFFF;
                        offset += 2;
                    }else if(FLOOR_FIELD_ID_E2EE_GROUP_KEY == (buf[offset] & 0xFF)){
                        offset ++;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            Utils.log(TAG, "parseMCPCResponse: FLOOR_FIELD_ID_E2EE_GROUP_KEY, invalid offset=" + offset);
                            continue;
                        }
                        len = (int)buf[offset] & 0xFF;
                        int keyLength = len;

                        int keyOffset =  offset + 1;
                        if(keyLength ==0){
                            Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: key  length  is 0  ,current call does not kdc support encrypt");
                            continue;
                        }
                        Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: key  length  is "+keyLength);
                        for(int i  =0;i<keyLength;i++){
                            if (keyOffset + i >= maxLength) {
                                Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: index is invalid");
                                break;
                            }
                            kdcSecKeyInfo+=(char)buf[keyOffset + i];

                        }
                        Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: kdcSecKeyInfo is"+Utils.toSafeText(kdcSecKeyInfo));
                        offset  =  keyOffset+keyLength;
                        // the group key is the last field parsed
                        break;

                    }else{
                        break;
                    }

                }
              
                mapGroupInfo = new MapGroupInfo(mSessionIdInfo,isNeedAck,groupID, callType, callPriority,null,-1,-1,"","","",kdcSecKeyInfo,kdcSecKeyInfo.length()>0?1:0,"");
                Utils.log(TAG,"groupID = "+Utils.toSafeText(groupID)+"; callPriority = "+callPriority+"; callType = "+callType+"; sessionID = "+Utils.toSafeText(mSessionIdInfo.id)+"; kdcSecKeyInfo = "+Utils.toSafeText(kdcSecKeyInfo.toString())+"; offset = "+offset);
                break;

            //parse mcptt disconnect indication.
            case 1:
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive TB_MCPC_DISCONNECT");
                int disconnectMaxLength = Math.min(getRtcpLen(), buf.length);
                while(disconnectMaxLength > offset){
                	if(PRE_E_S_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                		offset = parseSessionId(buf,offset);
                    }else if(PRE_E_S_FIELD_ID_MCPTT_GROUP_ID == (buf[offset] & 0xFF)){
                        offset ++;
                        if (!isOffsetValid(offset, disconnectMaxLength, buf)) {
                            Utils.log(TAG, "parseMCPCResponse: PRE_E_S_FIELD_ID_MCPTT_GROUP_ID, invalid offset=" + offset);
                            break;
                        }
                        len = (int)buf[offset] & 0xFF;
                        offset ++;
                        for(int i = 0; i < len && offset + i < disconnectMaxLength; i++){
                            groupID += ((char)buf[offset + i] );
                        }
                        groupID = parseGroupId(groupID);
                        offset += len;
                    }else{
                        break;
                    }

                }
                mapGroupInfo = new MapGroupInfo(mSessionIdInfo,isNeedAck, groupID, 0, 0,null,1,-1,"","","");
                Utils.log(TAG,"groupID = "+Utils.toSafeText(groupID)+"; sessionID = "+Utils.toSafeText(mSessionIdInfo.id)+"; offset = "+offset);
                break;

            //parse receive M_PCK_I
            case 2:
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive TB_MCPC_ACK");
            	while(getRtcpLen()> offset && offset < buf.length){
                	if(PRE_E_S_FIELD_ID_REASON_CODE == buf[offset]){
                        offset += 2;
                        parseReasonCode(buf, offset);
                        Utils.log(TAG, "RTCPHeader TB_ACK offset = "+offset+"mReasonCode = "+getReasonCode());
                    }else if(PRE_E_S_FIELD_ID_MCPTT_SESSION_ID == (buf[offset] & 0xFF)){
                    	offset = parseSessionId(buf,offset);
                    }else{
                    	Utils.log(TAG, "TB_MCPC_ACK UNKNOW TAG, tag = "+(buf[offset] & 0xFF));
                        break;
                    }
                }
                break;

            default:
                Utils.log(TAG, "parseMCPCResponse unknow message type:" + getSubType());
                break;
        }
    }

    /**parse received MCPTT_M message*/
    @Override
    protected void parseMCMCResponse(byte[] buf,int offset){
        int buffSize = getRtcpLen();
        String groupID = "";
        int callPriority = 0;
        int callType = 0;
        int subchannelLen = 0;
        int audioMLineNumber = 1;
        int ipVersion = 0;
        int floorRtcpPort = 0;
        int mediaRtcpPort = 0;
        int len = 0;
        String ip = "";
        //通过报文中判断内部字段的合法性
        boolean isDataValid = true;
        ArrayList<String>  mTMGIList = new ArrayList<String>();
        StringBuilder kdcSecKeyInfo= new StringBuilder();
        boolean isTlvDataValid = true;
        switch(getSubType() & 0xF){
            case 0: // MAP_GROUP_TO_BEARER
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive MAP_GROUP_TO_BEARER");
               int maxLength = Math.min(getRtcpLen(), buf.length);
               while(isDataValid && offset < maxLength){
                  int i = (buf[offset] & 0xFF);
                   switch (i){

                    case FLOOR_FIELD_ID_MCPTT_SESSION_ID:
                        offset = parseSessionId(buf,offset);
                        break;
                    case MBMS_SUBCH_FIELD_ID_MCPTT_Group_ID:
                        //Tag(1 octet) + Length(1 octet)
                        offset ++;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_MCPTT_Group_ID: invalid offset=" + offset);
                            break;
                        }
                        len = (int)buf[offset] & 0xFF;
                        offset ++;
                        //if group id parameter length is zero, then the signaling parameter is invalid.
                        if(0 == len)
                        {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_MCPTT_Group_ID: groupIDLen is 0,set isTlvDataValid false");
                            break;
                        }
                        if(isDataValid)
                        {
                            for(int j = 0; j < len && offset + j < maxLength; j++){
                                groupID += ((char)buf[offset + j] );
                            }
                            groupID = parseGroupId(groupID);
                        }
                        offset += len;
                        break;

                    case MBMS_SUBCH_FIELD_ID_TMGI:
                        //first clear existing TMGI lists
                        mTMGIList.clear();
                        //Tag(1 octet) + Length(1 octet)
                        offset ++;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_TMGI: invalid offset=" + offset);
                            break;
                        }
                        int curTMGILen = (int)buf[offset] & 0xFF;
                        offset ++;
                        //if group TMGI parameter length is zero, then the signaling parameter is invalid.
                        if(0 == curTMGILen)
                        {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_TMGI: curTMGILen is 0,set isTlvDataValid false");
                            break;
                        }
                        //TMGI 可能会有一个字节的0位需要去除
                        if(offset + curTMGILen > maxLength)
                        {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_TMGI: curTMGILen exceeds message length,set isTlvDataValid false");
                            break;
                        }
                        int tempTMGILen = curTMGILen;
                        int tempTMGI = isOffsetValid(offset + 3, maxLength, buf) ? ((int)buf[offset + 3] & 0xFF) : -1;
                        if(tempTMGI == 0){
                            tempTMGILen = 3;
                        }
                        if(isDataValid)
                        {
                            //TMGI以十六进制字符串形式输出
                            StringBuilder sb = new StringBuilder(tempTMGILen * 2);
                            for(int k = 0; k < tempTMGILen; k++){
                                sb.append(String.format("%02x", new Integer((int)buf[offset + k] & 0xFF)));
                            }
                            mTMGIList.add(sb.toString());
                            //TMGI在报文中是四字节对齐的。
                            offset += curTMGILen;
                        }
                        break;

                    case MBMS_SUBCH_FIELD_ID_MBMS_SUBCHANNEL:
                        //Tag(1 octet) + Length(1 octet)
                        offset ++;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_MBMS_SUBCHANNEL: invalid offset=" + offset);
                            break;
                        }
                        subchannelLen = (int)buf[offset] & 0xFF;
                        //if mbms subchannel parameter length is zero, then the signaling parameter is invalid.
                        if(0 == subchannelLen)
                        {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_MBMS_SUBCHANNEL: subchannelLen is 0,set isTlvDataValid false");
                            break;
                        }
                        offset ++;
                        if (!isOffsetValid(offset + 1, maxLength, buf)) {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_MBMS_SUBCHANNEL: invalid offset=" + offset);
                            break;
                        }
                        //mline point to audio ,which is integer
                        //the high 4 bits refers to audio mLine ,however the low 4 bits refer to video not used
                        audioMLineNumber = ((int)buf[offset] & 0xF0)>>4;
                        offset ++;
                        //the high 4 bits refers to ipVersion (0×0 IPv4 0×1 IPv6)
                        ipVersion=((int)buf[offset] & 0xF0) >> 4;
                        offset ++;
                        if(offset + 8 + (ipVersion == 0 ? 4 : 16) > maxLength)
                        {
                            isDataValid = false;
                            isTlvDataValid =false;
                            Utils.log(TAG,"MBMS_SUBCH_FIELD_ID_MBMS_SUBCHANNEL: subchannel exceeds message length,set isTlvDataValid false");
                            break;
                        }
                        //read floor RTCP port
                        floorRtcpPort = readInt(buf,offset);
                        offset += 4;
                        //read media port for media stream rtcp
                        mediaRtcpPort = readInt(buf,offset);
                        offset += 4;
                        if(ipVersion==0){
                            StringBuffer sbBuffer = new StringBuffer("");
                            for (int k=0;k<4;k++){
                                sbBuffer.append(Integer.toString((int)buf[offset+k] & 0xFF));
                                if(k<3)
                                    sbBuffer.append('.');
                                else
                                    ip=sbBuffer.toString();
                            }
                            offset =offset+4;
                        }else{
                            StringBuffer sb = new StringBuffer("");
                            boolean flag_used_repeat0 = false;
                            int repeat0Cnt = 0;
                            for (int k = 0; k < 8; k++) {
                                int cur = readShort(buf, offset+(k*2));
                                if ((cur == 0) && (flag_used_repeat0 == false))
                                    repeat0Cnt++;
                                else {
                                    if ((flag_used_repeat0 == false) && (repeat0Cnt >= 2)) {
                                        flag_used_repeat0 = true;
                                        sb.append("::");
                                    }

                                    sb.append(Integer.toHexString(cur & 0xFFFF));
                                    repeat0Cnt = 0;
                                }
                                if(k<7)
                                {
                                    if((flag_used_repeat0 == true) || (repeat0Cnt <= 0))
                                        sb.append(':');
                                }
                                else
                                    ip=sb.toString();
                            }
                            offset =offset+16;
                        }
                        break;

                    //Get Group Kdc Secure Info.
                    case FLOOR_FIELD_ID_E2EE_GROUP_KEY:
                        offset ++;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            Utils.log(TAG, "parseMCPCResponse: FLOOR_FIELD_ID_E2EE_GROUP_KEY, invalid offset=" + offset);
                            break;
                        }
                        len = (int)buf[offset] & 0xFF;
                        int keyLength = len;

                        offset++;
                        if(keyLength ==0){
                            Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: key  length  is 0  ,current call does not support kdc encrypt");
                            break;
                        }
                        Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: key  length  is "+keyLength);
                        for(int j  =0;j<keyLength;j++){
                            if (offset + j >= maxLength) {
                                Utils.log(TAG, "index    is  invalid");
                                break;
                            }
                            kdcSecKeyInfo.append((char)buf[offset + j]);
                        }
                        Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: kdcSecKeyInfo is"+Utils.toSafeText(kdcSecKeyInfo.toString()));
                        offset += len;
                        break;

                    case FLOOR_FIELD_ID_CALL_TYPE:
                        offset += 2;
                        if (!isOffsetValid(offset + 1, maxLength, buf)) {
                            isDataValid = false;
                            Utils.log(TAG,"parseMCMCResponse FLOOR_FIELD_ID_CALL_TYPE, invalid offset = " + offset);
                            break;
                        }
                        callType = readShort(buf, offset)& 0xFFFF;
                        offset += 2;
                        break;
                    case FLOOR_FIELD_ID_CALL_PRIORITY:
                        offset += 2;
                        if (!isOffsetValid(offset, maxLength, buf)) {
                            isDataValid = false;
                            Utils.log(TAG,"parseMCMCResponse FLOOR_FIELD_ID_CALL_PRIORITY, invalid offset = " + offset);
                            break;
                        }
                        callPriority = (int)buf[offset] & 0xFF;
                        offset += 2;
                        break;
                    default:
                        isDataValid = false;
                        Utils.log(TAG,"parseMCMCResponse MAP_GROUP_TO_BEARER,invalid type parameter");
                        break;
                }
            }
                mapGroupInfo = new MapGroupInfo(mSessionIdInfo,false, groupID, callType, callPriority, mTMGIList, audioMLineNumber, ipVersion, ip, Integer.toString(floorRtcpPort), Integer.toString(mediaRtcpPort),kdcSecKeyInfo.toString(),kdcSecKeyInfo.length()>0?1:0,"");
                Utils.log(TAG,"groupID = "+Utils.toSafeText(groupID)+"; priority = "+callPriority+"; callType = "+callType+"; floorRtcpPort = "+Utils.toSafeText(floorRtcpPort+"")+"; mediaRtcpPort = "+Utils.toSafeText(mediaRtcpPort+"")+"; mTMGIList = "+ Arrays.toString(mTMGIList.toArray())+"; subchannelLen = "+subchannelLen+"; audioMLineNumber"+audioMLineNumber+"; ipVersion = "+ipVersion+"; ip = "+Utils.toSafeText(ip)+"; sessionID = "+Utils.toSafeText(mSessionIdInfo.id)+"; kdcSecKeyInfo = "+Utils.toSafeText(kdcSecKeyInfo.toString())+"; offset = "+offset);
                if(!isTlvDataValid){
                    mapGroupInfo.setMapValid(false);
                    Utils.log(TAG,"isTlvDataValid is false, set Map to inValide");
                }
                break;

            case 1: // UNMAP_GROUP_TO_BEARER
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive UNMAP_GROUP_TO_BEARER");
                int unmapMaxLength = Math.min(buffSize, buf.length);
                while(isDataValid && offset < unmapMaxLength){

                	int i = (buf[offset] & 0xFF);
                    switch (i){
                        //group ID
                        case MBMS_SUBCH_FIELD_ID_MCPTT_Group_ID:
                            offset ++;
                            if (!isOffsetValid(offset, unmapMaxLength, buf)) {
                                isDataValid = false;
                                break;
                            }
                            len = (int)buf[offset] & 0xFF;
                            offset ++;
                            String tempGroupID = "";
                            for(int j = 0; j < len && offset + j < unmapMaxLength; j++){
                                tempGroupID += ((char)buf[offset + j] );
                            }
                            groupID = parseGroupId(tempGroupID);
                            offset += len;

                            break;
                        //sessionID
                        case FLOOR_FIELD_ID_MCPTT_SESSION_ID:
                            offset = parseSessionId(buf,offset);
                            break;
                        default:
                            isDataValid = false;
                            break;
                    }
                }
                mapGroupInfo = new MapGroupInfo(groupID, 0, 0, null, -1, null, null, null);
                mapGroupInfo.setSessionIdInfo(mSessionIdInfo);
                Utils.log(TAG,"groupID = "+Utils.toSafeText(groupID)+"; sessionID = "+Utils.toSafeText(mSessionIdInfo.id));
                break;

            default:
                Utils.log(TAG, "parseMCMCResponse unknow message type:" + getSubType());
                break;
        }
    }

    /**parse received MCPTT_D message*/
    @Override
    protected void parseMCTDResponse(byte[] buf,int offset){
        int buffSize = getRtcpLen();
        String groupID = "";
        int groupStatus = 0;
        int callPriority = 0;
        int callType = 0;
        int len = 0;
        boolean isDataValid = true;
        StringBuilder kdcSecKeyInfo = new StringBuilder();
        switch(getSubType()){
            case 0: // GROUP_STATUS
            	Utils.log(KPI_LOG_TAG, "[McpttRTCPHeader]recive GROUP_STATUS");
               int maxLength = Math.min(getRtcpLen(), buf.length);
                while(isDataValid && offset < maxLength){
                	int i = (buf[offset] & 0xFF);
                    switch (i){
                        case MBMS_SUBCH_FIELD_ID_MCPTT_Group_ID:
                            offset ++;
                            if (!isOffsetValid(offset, maxLength, buf)) {
                                isDataValid = false;
                                Utils.log(TAG,"parseMCCPResponse GROUPSTATUS, invalid group id offset = "+offset);
                                break;
                            }
                            len = (int)buf[offset] & 0xFF;
                            offset ++;
                            for(int j = 0; j < len && offset + j < maxLength; j++){
                                groupID += ((char)buf[offset + j] );
                            }
                            groupID = parseGroupId(groupID);
                            offset += len;
                            break;

                        case FLOOR_FIELD_ID_GROUP_STATUS:
                            offset ++;
                            if (!isOffsetValid(offset + 1, maxLength, buf)) {
                                isDataValid = false;
                                Utils.log(TAG,"parseMCCPResponse GROUPSTATUS, invalid group status offset = "+offset);
                                break;
                            }
                            len = (int)buf[offset] & 0xFF;
                            offset ++;
                            groupStatus = (int)buf[offset] & 0xFF;
                            offset += len;

                            break;

                        case FLOOR_FIELD_ID_CALL_TYPE:
                            offset += 2;
                            if (!isOffsetValid(offset + 1, maxLength, buf)) {
                                isDataValid = false;
                                Utils.log(TAG,"parseMCCPResponse GROUPSTATUS, invalid call type offset = "+offset);
                                break;
                            }
                            callType = readShort(buf, offset)& 0xFFFF;
                            offset += 2;
                            break;

                        case FLOOR_FIELD_ID_CALL_PRIORITY:
                            offset += 2;
                            if (!isOffsetValid(offset, maxLength, buf)) {
                                isDataValid = false;
                                Utils.log(TAG,"parseMCCPResponse GROUPSTATUS, invalid call priority offset = "+offset);
                                break;
                            }
                            callPriority = (int)buf[offset] & 0xFF;
                            offset += 2;
                            break;
                        case FLOOR_FIELD_ID_E2EE_GROUP_KEY:
                            offset ++;
                            if (!isOffsetValid(offset, maxLength, buf)) {
                                Utils.log(TAG, "parseMCPCResponse: FLOOR_FIELD_ID_E2EE_GROUP_KEY, invalid offset=" + offset);
                                break;
                            }
                            len = (int)buf[offset] & 0xFF;
                            int keyLength = len;

                            offset  ++ ;
                            if(keyLength ==0){
                                Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: key  length  is 0  ,current call does not support kdc encrypt");
                                break;
                            }
                            Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: key  length  is "+keyLength);
                            for(int j  =0;j<keyLength;j++){
                                if (offset + j >= maxLength) {
                                    Utils.log(TAG, "index  is  invalid");
                                    break;
                                }
                                kdcSecKeyInfo.append((char)buf[offset + j]);
                            }
                            Utils.log(TAG, "FLOOR_FIELD_ID_E2EE_GROUP_KEY: kdcSecKeyInfo is"+Utils.toSafeText(kdcSecKeyInfo.toString()));
                            offset+=keyLength;
                            break;

                        case FLOOR_FIELD_ID_MCPTT_SESSION_ID:
                        	offset = parseSessionId(buf,offset);
                        	break;
                        default:
                            isDataValid = false;
                            Utils.log(TAG,"parseMCCPResponse GROUPSTATUS,invalid type parameter offset = "+offset);
                            break;
                    }
                }
                mapGroupInfo = new MapGroupInfo(mSessionIdInfo, groupID, callType, callPriority, groupStatus, 1,kdcSecKeyInfo.toString(),kdcSecKeyInfo.length()>0?1:0,"");
                Utils.log(TAG,"groupID = "+Utils.toSafeText(groupID)+"; priority = "+callPriority+"; callType = "+callType+"; groupStatus = "+groupStatus+"; mSessionId = "+Utils.toSafeText(mSessionIdInfo.id)+"; kdcSecKeyInfo = "+Utils.toSafeText(kdcSecKeyInfo.toString())+"; offset = "+offset);
                break;
            default:
                Utils.log(TAG, "parseMCTDResponse unknow message type:" + getSubType());
                break;
        }
    }

    /**create TB_REQUEST*/
    @Override
    protected int createTBRequest(byte[] buffer,long localSsrc,String name,int callType,SessionIdInfo sessionIdInfo){
    	if(buffer == null)
    	{
    		Utils.log(TAG, "createTBRequest: buffer is null");
    		return 0;
    	}
        int offset = writeRtcpHeader(buffer,localSsrc, name, 0);
        /**write floor indicator (call type)*/
        buffer[offset] = FLOOR_FIELD_ID_FLOOR_INDICATOR;
        offset ++;
        buffer[offset] = 2;
        offset ++;
        offset += writeShort(buffer, offset, callType);       
        if(sessionIdInfo != null && !TextUtils.isEmpty(sessionIdInfo.id)) {
            buffer[offset] = PRE_E_S_FIELD_ID_MCPTT_SESSION_ID;
            offset ++;
            int sessionLen = sessionIdInfo.id.length();
            buffer[offset] = (byte)(++sessionLen);
            offset ++;
            buffer[offset] = (byte) (sessionIdInfo.type & 0xFF);
            offset ++;
            --sessionLen;
            int curLeftSize = buffer.length - offset;
            for(int i = 0; i < sessionLen && i < curLeftSize; i++) {
                buffer[offset + i] = (byte) sessionIdInfo.id.charAt(i);
            }
            offset += sessionLen;
            --sessionLen;
            if(sessionLen % 4 != 0) {
                sessionLen = 4 - sessionLen % 4;
                curLeftSize = buffer.length - offset;
                for(int i = 0; i < sessionLen && i < curLeftSize; i++) {
                    buffer[offset + i] = 0;
                }
                offset += sessionLen;
            }
        }

        /**write E2EE flag*/

        if(sessionIdInfo != null&&(sessionIdInfo.isKdcEncryptCall()||!"".equals(sessionIdInfo.getKdcKeyRequest()))){
            buffer[offset] = (byte) FLOOR_FIELD_ID_E2EE_FLAG ;
            offset ++;
            buffer[offset] = 2;
            offset ++;
            offset += writeShort(buffer, offset, 0);
        }
        if(offset < buffer.length)
            writeShort(buffer, 2, offset / 4 -1 );
        return offset;
    }

    /**create TB_RELEASE*/
    @Override
    protected int createTBRelease(byte[] buffer,long localSsrc,String name,boolean isNeededAck,SessionIdInfo sessionIdInfo){
        int offset = writeRtcpHeader(buffer,localSsrc, name, (isNeededAck ? 16 : 0) | 4);

        if(sessionIdInfo != null && !TextUtils.isEmpty(sessionIdInfo.id)) {
            buffer[offset] = PRE_E_S_FIELD_ID_MCPTT_SESSION_ID;
            offset ++;
            int sessionLen = sessionIdInfo.id.length();
            buffer[offset] = (byte)(++sessionLen);
            offset ++;
            buffer[offset] = (byte) (sessionIdInfo.type & 0xFF);
            offset ++;
            --sessionLen;
            for(int i = 0; i < sessionLen; i++) {
                buffer[offset + i] = (byte) sessionIdInfo.id.charAt(i);
            }
            offset += sessionLen;
            --sessionLen;
            if(sessionLen % 4 != 0) {
                sessionLen = 4 - sessionLen % 4;
                for(int i = 0; i < sessionLen; i++) {
                    buffer[offset + i] = 0;
                }
                offset += sessionLen;
            }
        }
        writeShort(buffer, 2, offset / 4 -1 );
        return offset;
    }

    /**create TB_ACK*/
    @Override
    protected int createTBAck(byte[] buffer,long localSsrc,String name,int reasonOrMsgType,SessionIdInfo sessionIdInfo){
        int offset = 0;
        if("MCPT".equals(name)){
            offset = writeRtcpHeader(buffer, localSsrc,name, 10);
            buffer[offset] = FLOOR_FIELD_ID_MESSAGE_TYPE;
            offset ++;
            buffer[offset] = 2;
            offset ++;
            buffer[offset] = (byte)(reasonOrMsgType & 0xFF);
            offset += 2;
        }else if("MCPC".equals(name)){
            offset = writeRtcpHeader(buffer, localSsrc,name, 2);
            buffer[offset] = PRE_E_S_FIELD_ID_REASON_CODE;
            offset ++;
            buffer[offset] = 2;
            offset ++;
            offset += writeShort(buffer, offset, reasonOrMsgType);
        }

        if(sessionIdInfo != null && !TextUtils.isEmpty(sessionIdInfo.id)) {
            buffer[offset] = PRE_E_S_FIELD_ID_MCPTT_SESSION_ID;
            offset ++;
            int sessionLen = sessionIdInfo.id.length();
            buffer[offset] = (byte)(++sessionLen);
            offset ++;
            buffer[offset] = (byte) (sessionIdInfo.type & 0xFF);
            offset ++;
            --sessionLen;
            for(int i = 0; i < sessionLen; i++) {
                buffer[offset + i] = (byte) sessionIdInfo.id.charAt(i);
            }
            offset += sessionLen;
            --sessionLen;
            if(sessionLen % 4 != 0) {
                sessionLen = 4 - sessionLen % 4;
                for(int i = 0; i < sessionLen; i++) {
                    buffer[offset + i] = 0;
                }
                offset += sessionLen;
            }
        }

        writeShort(buffer, 2, offset / 4 -1 );
        return offset;
    }

    private int parseSpeechManNumber(byte[] buf,int offset){
        int typeAndLenOffset =2;
        int headOffset = offset + 1;
        int len = (headOffset < buf.length) ? ((int)buf[headOffset] & 0xFF) : 0;
        headOffset ++;
        int realLen =len -  typeAndLenOffset;
        int pad = (realLen % 4 == 0) ? 0 : 1;
        int totalLenOffset =  (realLen / 4 + pad) *  4 + typeAndLenOffset ;
        int copyLen = (headOffset < buf.length) ? Math.min(len, buf.length - headOffset) : 0;
        byte[] temp  = new byte[copyLen];
        if (copyLen > 0) {
            System.arraycopy(buf, headOffset, temp, 0, copyLen);
        }
       try {
        String num = new String(temp, "UTF-8");
        int index = num.indexOf(String.valueOf('\u0000'));
        if (index < 0) {
            index = num.length();
        }
        String userId = num.substring(0,index);
        if(userId.startsWith("tel:")){
            String[] keyValue =userId.split(":");
            if(keyValue.length >=2 && "tel".equals(keyValue[0])){
                userId =  keyValue[1];
            }else{
                userId = "";
            }
        }else if(userId.startsWith("SIP:")){
            String[] keyValue =userId.split(":");
            if(keyValue.length >=2  && "SIP".equals(keyValue[0])){
                userId =  keyValue[1];
            }else{
                userId = "";
            }
            String[] userParts = userId.split("@");
            if(keyValue.length >=2){
                userId =  userParts[0];
            }else{
                userId = "";
            }
        }
        setSpeechManNumber(userId);

      } catch (UnsupportedEncodingException e) {
         Utils.log(TAG, e.toString());
       }
        return totalLenOffset + 2;
    }

    private int parseSpeechManName(byte[] buf,int offset){
        int typeAndLenOffset =2;
        int headOffset = offset + 1;
        int len = (headOffset < buf.length) ? ((int)buf[headOffset] & 0xFF) : 0;
        headOffset ++;
        int realLen =len -  typeAndLenOffset;
        int pad = (realLen % 4 == 0) ? 0 : 1;
        int totalLenOffset =  (realLen / 4 + pad) *  4 + typeAndLenOffset ;
        int copyLen = (headOffset < buf.length) ? Math.min(len, buf.length - headOffset) : 0;
        byte[] temp  = new byte[copyLen];
        if (copyLen > 0) {
            System.arraycopy(buf, headOffset, temp, 0, copyLen);
        }
       try {
        String num = new String(temp, "UTF-8");
        int index = num.indexOf(String.valueOf('\u0000'));
        if (index < 0) {
            index = num.length();
        }
        setSpeechManName( num.substring(0,index));
      } catch (UnsupportedEncodingException e) {
         Utils.log(TAG, e.toString());
      }
       return totalLenOffset + 2;
    }

    private String parseGroupId(String groupIDString) {
        String groupID = "";
        if (TextUtils.isEmpty(groupIDString)) {
            return groupID;
        }
        //查找空结束符
        int index = groupIDString.indexOf(0);
        
        if (index < 0) {
            index = groupIDString.length();
        }
      //解析groupID，只拿组号，去除前后特殊符号
       groupID = groupIDString.substring(0,index);
       if(groupID.startsWith("tel:")){
           String[] keyValue =groupID.split(":");
           if(keyValue.length >=2 && "tel".equals(keyValue[0])){
               groupID =  keyValue[1];
           }else{
               groupID = "";
           }
       }else if(groupID.startsWith("SIP:")){
           String[] keyValue =groupID.split(":");
           if(keyValue.length >=2  && "SIP".equals(keyValue[0])){
               groupID =  keyValue[1];
           }else{
               groupID = "";
           }
           String[] hostParts = groupID.split("@");
           if(keyValue.length >=2){
               groupID =  hostParts[0];
           }else{
               groupID = "";
           }
       }else{
           groupID = "";
           Utils.log(TAG, "parseGroupIdVal err, bad groupID format:" + groupID);
       }
       
       return groupID;
    }    
}
