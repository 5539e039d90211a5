/*
 * Supplies the Btrunc-specific hooks of XmppMessageConverter through a single lazily created
 * instance. Outgoing and incoming message types are translated with the XmppConverterConstants
 * maps. Incoming types 1 and 101 are instead classified by whether the message carries any
 * content. The class also maps failure return codes, picks the sender name with a fallback, and
 * builds the cell id string from a message's PLMN and cell id.
 */
package lte.trunk.eccom.service.message.util;

import android.text.TextUtils;

import lte.trunk.eccom.service.message.xmpp.XmppMsgDataCenterAgent;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.utils.CellIdUtils;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tms.api.sm.SMManager;

public class BtruncXmppConverter extends XmppMessageConverter {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile BtruncXmppConverter instance = null;
    private static final String TAG = "BtruncXmppConverter";
    private BtruncXmppConverter() {
    }

    public static BtruncXmppConverter getInstance() {
        if (instance == null) {
            synchronized (BtruncXmppConverter.class) {
                // This second check is needed because another thread may have created the instance
                // while this one waited for the lock.
                if (instance == null) {
                    instance = new BtruncXmppConverter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getOutgoingMsgType(ESmsMsg inputMsg) {
        String msgType = inputMsg.getMsgType();

        String outputType =msgType;
        // Types missing from the map pass through unchanged, so an unmapped input type is sent as
        // is.
        if(XmppConverterConstants.Witen2BtruncMapMsgType.containsKey (msgType)){
            outputType = XmppConverterConstants.Witen2BtruncMapMsgType.get (msgType);
        }
        
        MyLog.i(TAG, " getOutgoingMsgType : input msgType is " + msgType+" outputType is "+outputType);
        return outputType;
    }

    @Override
    protected String getIncomingMsgType(XmppMessage inputMsg) {
        String msgType = (String) inputMsg.getProperty("MsgType");
        String outputType = msgType;
        // The output is "0001" only when attach, subject and body are all empty and audioinfo is
        // null or "0"; any one of them present gives "0004". For example, a body of "hi" with
        // nothing else set gives "0004".
        if (msgType.equalsIgnoreCase(BtruncMsgConstants.SMS_MMS_TYPE)) { // type 1: sms/mms or plain text message
            String attachInfo = (String) inputMsg.getProperty("attach");
            String addressInfo = inputMsg.getSubject();
            String bodyInfo = inputMsg.getBody();
            String audioInfo = (String) inputMsg.getProperty("audioinfo");

            boolean empty_file_info = TextUtils.isEmpty(attachInfo);
            boolean empty_addr_info = TextUtils.isEmpty(addressInfo);
            boolean empty_body_info = TextUtils.isEmpty(bodyInfo);
            boolean empty_audio_info = false;
            // Unlike the other three fields, audioinfo counts as empty when it holds "0", not only
            // when missing.
            if(audioInfo == null || audioInfo.equals("0")){
                empty_audio_info = true;
            }else{
                empty_audio_info = false;
            }
            if (empty_file_info && empty_addr_info && empty_body_info && empty_audio_info) {
                outputType = "0001";
            } else {
                outputType = "0004";
            }

        }else if (msgType.equalsIgnoreCase(BtruncMsgConstants.SMS_MMS_ENC_TYPE)) { 
            String attachInfo = (String) inputMsg.getProperty("attach");
            String addressInfo = inputMsg.getSubject();
            String bodyInfo = inputMsg.getBody();
            String audioInfo = (String) inputMsg.getProperty("audioinfo");

            boolean empty_file_info = TextUtils.isEmpty(attachInfo);
            boolean empty_addr_info = TextUtils.isEmpty(addressInfo);
            boolean empty_body_info = TextUtils.isEmpty(bodyInfo);
            boolean empty_audio_info = false;
            if(audioInfo == null || audioInfo.equals("0")){
                empty_audio_info = true;
            }else{
                empty_audio_info = false;
            }
            if (empty_file_info && empty_addr_info && empty_body_info && empty_audio_info) {
                outputType = "0001";
            } else {
                outputType = "0004";
            }

        } else {
            
             // Other types go through the reverse map and are kept unchanged when absent from it.
             if(XmppConverterConstants.Btrunc2WitenMsgType.containsKey (msgType)){
                 outputType = XmppConverterConstants.Btrunc2WitenMsgType.get (msgType);
             }
         
        }

       
            MyLog.i(TAG, " getIncomingMsgType : input msgType is " + msgType+" outputType is "+outputType);
        
        return outputType;
    }

    @Override
    protected String getFailedReturnCode(XmppMessage inputMsg) {
        String returnCode =(String) inputMsg.getProperty("ReturnCode");
        // An unmapped or missing code yields an empty string rather than null.
        String outputCode = "";
        if(XmppConverterConstants.Btrunc2WitenFailResultCode.containsKey (returnCode)){
            outputCode = XmppConverterConstants.Btrunc2WitenFailResultCode.get (returnCode);
        }
        MyLog.i(TAG, " getFailedReturnCode : input result code is " + returnCode+" outputCode is "+outputCode+",UNSUPPORTED(1)/VPN_ILLEGAL(2)/PEER_NO_NOT_EXIST(3)/NO_LICENCE_SUPPORT(4)/USER_LOCKED(5)");
        return outputCode;
    }
    
    @Override
    protected String getFromForSending() {
        String userName = SMManager.getDefaultManager().getBtruncUserdn();
        // Falls back to the data-center username when the Btrunc user number is null or empty.
        if(TextUtils.isEmpty(userName)){
            userName = XmppMsgDataCenterAgent.getUsername();
        }
        return userName;
    }

    @Override
    protected String getPlmn(ESmsMsg msg) {
        // Always null here; getCellId passes the message's PLMN into the Btrunc cell string
        // instead.
        return null;
    }

    @Override
    protected String getCellId(ESmsMsg msg) {
        String plmn = "";
        String cellId = "";
        String cellInfoString =  null;
        // A null message returns null, not an empty string.
        if(msg != null){
            plmn = msg.getPlmn();
            cellId = msg.getCellID();
            cellInfoString = CellIdUtils.getBtruncCellIdString(plmn, cellId);
        }
        return cellInfoString;
    }

    @Override
    protected String getOutgoingLbsMsgType(ELbsMsg inputMsg) {
        String msgType = inputMsg.getMsgType();
        // Unlike getOutgoingMsgType, an unmapped LBS type returns null instead of the input type.
        String outputType = null;
        if(XmppConverterConstants.Witen2BtruncMapMsgType.containsKey (msgType)){
            outputType = XmppConverterConstants.Witen2BtruncMapMsgType.get (msgType);
        }
        
        MyLog.i(TAG, " getOutgoingMsgType : input msgType is " + msgType+" outputType is "+outputType);
        return outputType;
    }
}
