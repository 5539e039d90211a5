/*
 * Encodes and decodes the fixed part of RTCP application-defined (type 204) packets and parses the
 * body of group-to-bearer mapping messages. parseHeader fills subType, rtcpLen, remoteSsrc and
 * name from the first 12 bytes and returns where the body starts. The body parsers read from that
 * offset and depend on those fields: parseMCCPResponse bounds its loop by rtcpLen and branches on
 * subType. Outgoing packets start with writeRtcpHeader, while the create methods and several parse
 * hooks here only return -1 or do nothing. Multi-byte fields are big-endian, and the read helpers
 * treat bytes outside the buffer as zero instead of throwing.
 */
package lte.trunk.ecomm.framework.common.tbcp;

import java.util.ArrayList;
import java.util.Arrays;

public class RTCPHeader {
    private static final String TAG = "RTCPHeader";
    public static final int TBCP_AS = 204; /**< application defined RTCP */
    private static final String kpiTag = "SP_KPI";

    /**
     * subType, localSsrc, name, remoteSsrc and rtcpLen start at -1 and keep it until their parse
     * method runs, so -1 means not yet parsed.
     */
    private int subType = -1;
    private int localSsrc = -1;
    private int name = -1;
    protected int mStopTalkingTimer = -1;
    protected int mParticipants = -1;
    private int remoteSsrc = -1;
    /**
     * parseSessionId replaces this object rather than updating it, so a reference taken earlier
     * keeps the old values.
     */
    protected SessionIdInfo mSessionIdInfo = new SessionIdInfo();
    protected int mCallType = 0;
    protected int mRejectCauseCode = 0xff;
    protected int mMessageType = 0;
    private String speechManNumber = null;
    private String speechManName = null;
    private int rtcpLen = -1;
    private int reasonCode = 0;
    /**
     * Within this class only parseMCCPResponse assigns it, so it stays null until a mapping
     * message is parsed.
     */
    MapGroupInfo mapGroupInfo = null;

    /**
     * Writes the 12-byte fixed header and returns 12, the offset where the caller continues. Byte
     * 0 carries RTCP version 2 in its top two bits and the low 5 bits of msgtype as subtype, so
     * msgtype 4 gives 0x84 and msgtype 33 gives 0x81. The two length bytes are left at zero here.
     */
    int writeRtcpHeader(byte[] buf, long ssrc, String name, int msgtype) {
        int plen = 0;

        buf[0] = (byte)(0x80 | (msgtype&0x1f));
        buf[1] = (byte)TBCP_AS;
        buf[2] = 0;
        buf[3] = 0;
        plen += 4;
        plen += writeUnsignedInt(buf, plen, ssrc);
        // getBytes uses the platform default charset; only the first 4 bytes are copied and a
        // shorter name is zero-padded, so "AB" writes 41 42 00 00.
        byte[] namebuffer = name.getBytes();
        for(int i= 0; i<4; i++)
        {
            if(i>=namebuffer.length)
            {
                buf[plen+i] = 0;
            }
            else
            {
                buf[plen+i] = namebuffer[i];
            }
            
        }
        plen += 4;
        return plen;
    }

    /**
     * Reads the fixed header in wire order, each parser returning the width it used: subtype from
     * byte 0 (counted as 2 so byte 1 is skipped), length at 2, SSRC at 4, name at 8, giving 12. It
     * must run before any body parser.
     */
    protected int parseHeader(byte[] buf) {
        int  offset = 0;

        offset += parseSubType(buf);
        offset += parseRtcpLen(buf, offset);
        offset += parseRemoteSsrc(buf, offset);
        offset += parseName(buf, offset);

        return offset;
    }

    protected void parseTBCPResponse(byte[] msg, int offset) {
    }

    /**
     * In this class every create overload returns -1 and leaves the buffer untouched; TBCPHandler
     * chooses the overload by header subclass.
     */
    protected int createTBRequest(byte[] buffer, long ssrc, String name, int reqType)
    {
        return -1;
    }

    protected int createTBRequest(byte[] buffer, long ssrc, String name, int reqType, SessionIdInfo sessionIdInfo)
    {
        return -1;
    }

    protected int createTBRelease(byte[] buffer, long ssrc, String name){
        return -1;
    }
    
    protected int createTBRelease(byte[] buffer, long ssrc, String name, boolean needAck, SessionIdInfo sessionIdInfo){
        return -1;
    }

    protected int createTBAck(byte[] buffer, long ssrc, String name, int tbcpType){
        return -1;
    }
    
    protected int createTBAck(byte[] buffer, long ssrc, String name, int mGrantType, SessionIdInfo sessionIdInfo){
        return -1;
    }
    /**
     * Writes the low 4 bytes of value big-endian and returns the width, so 0x01020304 gives 01 02
     * 03 04. value % 256 still yields the right low byte for negatives, since it differs from
     * value by a multiple of 256 and the cast keeps only 8 bits.
     */
    int writeInt(byte[] buffer, int offset, int value) {
        for (int i = offset + 4 - 1; i >= offset; i--) {
            buffer[i] = (byte) (value % 256);
            value >>= 8;
        }
        return 4;
    }

    /**
     * Same scheme over 8 bytes.
     */
    int writeLong(byte[] buffer, int offset, long value) {
        for (int i = offset + 8 - 1; i >= offset; i--) {
            buffer[i] = (byte) (value % 256);
            value >>= 8;
        }
        return 8;
    }

    /**
     * Takes a long so an SSRC above 0x7FFFFFFF can be passed; only its low 4 bytes are written.
     */
    int writeUnsignedInt(byte[] buffer, int offset, long value) {
        for (int i = offset + 4 - 1; i >= offset; i--) {
            buffer[i] = (byte) (value % 256);
            value >>= 8;
        }
        return 4;
    }

    /**
     * Bits above the low 16 are dropped, so 0x12345 writes 23 45.
     */
    int writeShort(byte[] buffer, int offset, int value) {
        for (int i = offset + 2 - 1; i >= offset; i--) {
            buffer[i] = (byte) (value % 256);
            value >>= 8;
        }
        return 2;
    }

    /**
     * Assembles 4 bytes big-endian. An index outside the buffer still shifts but adds nothing, so
     * a read running past the end pads with zero low bytes: a lone last byte 0x12 reads as
     * 0x12000000. A high byte of 0x80 or more gives a negative int.
     */
    int readInt(byte[] buffer, Integer offset) {
        int value = 0;
        for (int i = offset; i <= offset + 4 - 1; i++) {
            value <<= 8;
            if (isOffsetValid2(buffer, i))
                value += (buffer[i] & 0xFF);
        }
        return value;
    }

    /**
     * Two-byte form of readInt; the result is always in 0..65535.
     */
    int readShort(byte[] buffer, Integer offset) {
        int value = 0;
        for (int i = offset; i <= offset + 2 - 1; i++) {
            value <<= 8;
            if (isOffsetValid2(buffer, i))
                value += (buffer[i] & 0xFF);
        }
        return value;
    }

    /**
     * Returns the byte sign-extended to -128..127, or 0 when out of range, which is why callers
     * mask with 0xFF.
     */
    int readByte(byte[] buffer, Integer offset) {
        if (!isOffsetValid2(buffer, offset))
            return 0;
        return buffer[offset];
    }

    /**
     * False for a null buffer, a negative offset, or an offset at or past the end.
     */
    private boolean isOffsetValid2(byte[] buffer, Integer offset) {
        if(null == buffer)
        {
            return false;
        }
        
        if (offset < 0) {
            return false;
        }

        if (offset >= buffer.length) {
            return false;
        }

        return true;
    }

    /**
     * Always reads byte 0 regardless of any caller offset, keeping the low 5 bits.
     */
    protected int parseSubType(byte[] buffer) {
        subType = readByte(buffer, 0) & 0x1f;

        return 2;
    }

    /**
     * The length field counts 32-bit words minus one, so the byte total is n*4+4: a field of 3
     * gives 16, and a missing field reads as 0 and gives 4.
     */
    protected int parseRtcpLen(byte[] buf, int offset) {

        rtcpLen = readShort(buf, offset)*4+4;
        return 2 ;
    }

    protected int parseRemoteSsrc(byte[] buf, int offset) {

        remoteSsrc = readInt(buf, offset);

        return 4;
    }

    protected int parseName(byte[] buf, int offset) {

        name = readInt(buf, offset);

        return 4;
    }

    protected int parseLocalSsrc(byte[] buf, int offset) {
        localSsrc = readInt(buf, offset);

        return 4;
    }
    
    /**
     * Returns 0, so adding its result to an offset leaves the offset unchanged; the 2 bytes read
     * are not skipped by the return value.
     */
    protected int parseReasonCode(byte[] buf, int offset){

        reasonCode = readShort(buf, offset);

        return 0;
    }
    /**
     * Reads a session-ID field laid out as field type, length, session type, then length-1 ID
     * bytes, and stores a new SessionIdInfo. Unlike the other parsers it returns the absolute
     * offset past the field, not a width: at offset 10, bytes 0F 05 01 'a' 'b' 00 00 give type 1,
     * id "ab" and a return of 17.
     */
    protected int parseSessionId(byte[] buf, int offset) {
        boolean match = true;
        int offset_mut = offset;

        // skip the field type byte
        offset_mut++;
        int len = readByte(buf, offset_mut) & 0xFF;
        offset_mut++;

        mSessionIdInfo = new SessionIdInfo();
        mSessionIdInfo.type = readByte(buf, offset_mut) & 0xFF;
        offset_mut++;

        StringBuffer sessionId = new StringBuffer("");
        // The ID is clipped to the bytes left in buf; a length byte of 0 makes idLen -1, nothing
        // is read and the return is offset+2.
        int idLen = Math.min(len - 1, buf.length - offset_mut);
        // Walks backward so trailing 0x00 padding is dropped up to the last nonzero byte; zeros
        // before it are kept, and each byte is cast straight to a char.
        for (int i = idLen - 1; i >= 0; i--) {
            if (buf[offset_mut + i] == 0x00 && match)
                continue;
            match = false;
            sessionId.insert(0, (char) buf[offset_mut + i]);
        }
        mSessionIdInfo.id = sessionId.toString();
        offset_mut += (len - 1);
        return offset_mut;
    }

    protected int getSubType() {
        return subType;
    }

    protected int getLocalSsrc(){
        return localSsrc;
    }
    protected int getName() {
        return name;
    }
    
    protected int getStopTalkingTimer(){
        return mStopTalkingTimer;
    }
    protected int getParticipants(){
        return mParticipants;
    }
    
    protected int getRemoteSsrc(){
        return remoteSsrc;
    }
    
    protected String getSpeechManNumber(){
        return speechManNumber;
    }
    
    protected void setSpeechManNumber(String speechManNumber){
        this.speechManNumber = speechManNumber;
    }
    
    protected String getSpeechManName(){
        return speechManName;
    }
    
    protected void setSpeechManName(String speechManName){
        this.speechManName = speechManName;
    }
    
    /**
     * Recreates an empty SessionIdInfo if the field is null, so callers never receive null.
     */
    protected SessionIdInfo getSessionIdInfo() {
        if(mSessionIdInfo == null){
            mSessionIdInfo = new SessionIdInfo();
        }
        return mSessionIdInfo;
    }
    
    protected int getRtcpLen() {
        return rtcpLen;
    }
    
    protected int getReasonCode(){
        return reasonCode;
    }
    
    protected MapGroupInfo getMapGroupInfo(){
        return mapGroupInfo;
    }
    
    protected int getCallType(){
        return mCallType;
    }

    /**
     * Parses a mapping body as a run of fields, each led by a type byte, starting at offset. The
     * loop stops at type 3, an unknown type, or buffSize, and the result goes into mapGroupInfo.
     * The low 4 bits of subType pick map or unmap.
     */
    protected void parseMCCPResponse(byte[] msg, int offset) {
        String mGroupID = "";
        int mPendingTimer = -1;
        int mPriority = 0;
        ArrayList<String> mTMGIList = new ArrayList<String>();
        int mSubchannelOctn = 0;
        int mIPVer = 0;
        int mFloorPort = 0;
        int mMediaPort = 0;
        String mIPAddr =  "";
        int tail = 0;
        // Bounds parsing by the rtcpLen from parseHeader and by the array length; before
        // parseHeader runs, rtcpLen is -1 and no field is read.
        int buffSize = Math.min(getRtcpLen(), msg.length);
        int index = offset;

        switch(getSubType() & 0x0F)
        {
            case TBCPHandler.MAP_GROUP_TO_BEARER:
                Utils.log(TAG, "parseMCCPResponse MAP_GROUP_TO_BEARER");
                StringBuilder strB;
                boolean isErrorFlag = true;
                int buLen = getRtcpLen();
                // Log only: dumps the first rtcpLen-8 bytes from the start of msg, clipped to
                // 0..msg.length, as "_xx" hex items.
                buLen = Math.max(0, Math.min(buLen - 8, msg.length));
                strB = new StringBuilder(buLen * 3);
                for(int j = 0; j < buLen; j++) {
                    strB.append("_" + Integer.toHexString(msg[j] & 0xFF));
                }
                Utils.log(TAG, "parseMCCPResponse MAP_GROUP_TO_BEARER buf="+strB.toString());

                while(isErrorFlag && index < buffSize){
                    switch(msg[index]){
                        case 0:
                            index ++; // Groud ID Type
                            int IDLen = readByte(msg, index) & 0xFF; // groud id len byte
                            Utils.log(TAG, "parseMCCPResponse MAP_GROUP_TO_BEARER get groupIDLen=" + IDLen + " , offset=" + index);
                            index ++;// GroupLen byte
                            for(int i = 0; i < IDLen && index + i < msg.length; i++){
                                mGroupID = mGroupID + (char)msg[index+i];
                            }
                            // The text is cut at the first NUL only when it holds two or more
                            // NULs, so "12" plus two zero bytes becomes "12", while a single NUL
                            // stays in the string.
                            tail = mGroupID.indexOf(0);
                            if(tail != mGroupID.lastIndexOf(0)){
                                mGroupID = mGroupID.substring(0, tail);
                            }
                            index += IDLen;
                            break;
                        case 1:
                            // call type
                            index += 2;
                            // Reached after skipping the type and one more byte; with the 2-byte
                            // value this field spans 4 bytes. The value is stored as
                            // mPendingTimer, passed to MapGroupInfo in that slot, and logged as
                            // callType.
                            mPendingTimer = readShort(msg, index);
                            index += 2;
                            break;
                        case 2:
                            // priority
                            index += 2;
                            // Read without a 0xFF mask, so values of 0x80 or more are negative;
                            // this field also spans 4 bytes.
                            mPriority = readByte(msg, index);
                            index += 2;
                            break;
                        case 3:
                            // rsv
                            isErrorFlag = false;
                            break;
                        case 4:
                        {
                            // Clearing first means only the last TMGI field in the message is
                            // kept.
                            mTMGIList.clear();
                            //Mbms:TargetMBMS_bearer_ID
                            index ++;// get tmgi ID Type
                            int len = readByte(msg, index) & 0xFF; // get tmgi ID Length
                            index ++; // tming id
                            int mbmsIdLen = len;
                            if(readByte(msg, index+3)==0x00){// Remove extra 0x00.ex:"00 01 02 E0 00" shoule become "01 02 E0"
                                mbmsIdLen = 3;
                            }
                            // Each byte becomes two lowercase hex digits, so 01 02 E0 yields
                            // "0102e0".
                            StringBuilder strB_ID = new StringBuilder(mbmsIdLen * 2);
                            for (int j = 0; j < mbmsIdLen; j++) {
                                strB_ID.append(String
                                        .format("%02x", new Integer(readByte(msg, index + j) & 0xff)));
                            }
                            mTMGIList.add(strB_ID.toString());

                            // Advances by the declared length even when only 3 bytes were
                            // converted.
                            index += len;// adjust index position
                            break;
                        }
                        case 5:
                            // subchannel Octn
                            index ++;
                            // Layout after the type byte: subchannel octet, one skipped byte, a
                            // byte whose high nibble is the IP version, a 4-byte floor port, a
                            // 4-byte media port, then 4 address bytes for version 0 or 16
                            // otherwise.
                            mSubchannelOctn = readByte(msg, index);// subchannel Octn
                            index += 2;

                            // format IP Address
                            mIPVer = (readByte(msg, index) & 0xF0) >> 4;
                            index ++;
                            // format Foor Port
                            mFloorPort = readInt(msg, index);
                            index += 4;
                            // format media port
                            mMediaPort = readInt(msg, index);
                            index += 4;

                            StringBuffer mIPBuffer = new StringBuffer("");
                            if(mIPVer == 0) {// V4
                                for(int i = 0; i < 4; i++) {
                                    mIPBuffer.append(Integer.toString(readByte(msg, index + i)&0xFF));
                                    if(i < 3)
                                        mIPBuffer.append('.');
                                    else
                                        mIPAddr = mIPBuffer.toString();
                                }
                                index += 4;
                            } else {// V6
                                // Zero words are counted in cour0s and not written; when a nonzero
                                // word follows a run of two or more, "::" is written once, and
                                // isDiscarded makes later zero words print as "0". Seven zero
                                // words then 1 give "::1".
                                boolean isDiscarded = false;
                                int cour0s = 0;
                                for(int i = 0; i < 8; i++) {
                                    int word = readShort(msg, (index + i * 2));
                                    if (0 == word && !isDiscarded) {
                                        cour0s++;
                                    } else {
                                        if (!isDiscarded && cour0s >= 2) {
                                            isDiscarded = true;
                                            mIPBuffer.append("::");
                                        }
                                        mIPBuffer.append(Integer.toHexString(0xFFFF & word));
                                        cour0s = 0;
                                    }
                                    if(i < 7) {
                                        if (isDiscarded || cour0s <= 0)
                                            mIPBuffer.append(':');
                                    }
                                    else
                                        mIPAddr = mIPBuffer.toString();
                                }
                                index += 16;
                            }

                            break;
                        default:
                            isErrorFlag = false;
                            Utils.log(TAG, "parseMCCPResponse MAP_GROUP_TO_BEARER,invalid type parameter");
                            break;
                    }
                }
                // Ports become decimal strings; mIPAddr stays empty without a type-5 field and
                // mTMGIList stays empty without a type-4 field.
                mapGroupInfo = new MapGroupInfo(mGroupID,mPendingTimer,mPriority,mTMGIList,mIPVer,mIPAddr,String.valueOf(mFloorPort),String.valueOf(mMediaPort));
                Utils.log(TAG, "groupID:" + Utils.toSafeText(mGroupID) + ", callType:" + mPendingTimer + ", priority:" + mPriority
                            + ", mTMGIList:" + Arrays.toString(mTMGIList.toArray()) + ", subchannelLen:" + mSubchannelOctn
                            + ", ipVersion:" + mIPVer
                            + ", floorPort:" + Utils.toSafeText("" + mFloorPort)
                            + ", mediaPort:" + Utils.toSafeText("" + mMediaPort)
                            + ", mIPAddr:" + Utils.toSafeText(mIPAddr)
                            + " , offset=" + index);
                break;
            case TBCPHandler.UNMAP_GROUP_TO_BEARER:
                Utils.log(TAG, "parseMCCPResponse UNMAP_GROUP_TO_BEARER");
                mGroupID = "";
                isErrorFlag = true;
                // Unmap bodies are read only as group-ID fields; any other leading byte ends the
                // loop.
                while(isErrorFlag && index < buffSize){
                    if(msg[index] == 0){
                        index ++; // Groud ID Type
                        int IDLen = readByte(msg, index) & 0xFF; // groud id len byte
                        index ++;// GroupLen byte
                        for(int i = 0; i < IDLen && index + i < msg.length; i++){
                            mGroupID = mGroupID + (char)msg[index+i];
                        }
                        tail = mGroupID.indexOf(0);
                        if(tail != mGroupID.lastIndexOf(0)){
                            mGroupID = mGroupID.substring(0, tail);
                        }
                        index += IDLen;
                    }else{
                        isErrorFlag = false;
                        Utils.log(TAG, "parseMCCPResponse UNMAP_GROUP_TO_BEARER,invalid type parameter");
                    }
                }
                // Only the group ID is filled; the IP version is -1 and the list and strings are
                // null.
                mapGroupInfo = new MapGroupInfo(mGroupID,0,0,null,-1,null,null,null);
                Utils.log(TAG, "groupID:" + Utils.toSafeText(mGroupID) + ", tail:" + tail + ", offset:" + index);
                break;
            default:
                Utils.log(TAG, "parseMCCPResponse unknow message type:" + getSubType());
                break;
        }
        
    }

    protected void parseMCMCResponse(byte[] msg, int offset) {

    }

    /**
     * Only logs; ANNOUNCEMENT is recognised but no data is taken from the body.
     */
    protected void parseMCEMResponse(byte[] msg, int offset) {
        switch(getSubType() & 0x0F)
        {
            case TBCPHandler.ANNOUNCEMENT:
                Utils.log(TAG, "parseMCEMResponse ANNOUNCEMENT");
                break;
            default:
                Utils.log(TAG, "parseMCEMResponse unknow message type:" + getSubType());
                break;

        }
    }

    /**
     * Empty here; TBCPHandler sends MCTD and MCPC messages to these two hooks.
     */
    protected void parseMCTDResponse(byte[] msg, int offset) {
    }
    protected void parseMCPCResponse(byte[] msg, int i) {
    }

}
