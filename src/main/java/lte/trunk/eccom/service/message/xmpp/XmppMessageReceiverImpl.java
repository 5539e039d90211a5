/*
 * Sorts incoming ESmsMsg objects from an XMPP link by their four-character type code and supplies
 * the type tests and handlers that MessageBaseReceiver overrides for that link, routing send
 * results, failures and receipts to the shared SmsFacade. Encrypted GIS data and some short
 * messages are decrypted through EncryptHelper on TD terminals, and the results are broadcast. A
 * version reply stores the server version and two capability flags in DataManager. The receipt
 * flag it writes is later read by processReceiveReceiptMsg, so receipts are ignored until a
 * version reply advertising SupportReceipt has arrived. On connect the facade is asked for the
 * version; on disconnect the stored version is cleared.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.eccom.service.message.MessageBaseReceiver;
import lte.trunk.eccom.service.message.bean.ErrorMsg;
import lte.trunk.eccom.service.message.bean.VersionMsg;
import lte.trunk.eccom.service.message.util.XmppMessageConverter;
import lte.trunk.eccom.service.message.util.XmppMessageConverterFactory;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.encrypt.EncryptHelper;
import lte.trunk.tapp.sms.encrypt.EncryptResponse;
import lte.trunk.tapp.sms.service.SmsBroadcast;
import lte.trunk.tapp.sms.service.SmsDataCenterAgent;
import lte.trunk.tapp.sms.service.SmsFacade;

public class XmppMessageReceiverImpl extends MessageBaseReceiver {

    private static final String TAG = "XmppMessageReceiverImpl";

    /**
     * Selects the converter from XmppMessageConverterFactory on each ack; it is not checked here,
     * so an unknown mode only shows up later as a logged error with no ack sent.
     */
    private int mode;

    public XmppMessageReceiverImpl(Context context, SmsFacade smsFacade, int mode) {
        super(context, smsFacade);
        this.mode = mode;
    }

    @Override
    protected boolean checkTypeSupported(ESmsMsg receivedMsg) {
        return ESmsMsg.isESmsMsgType(receivedMsg.getMsgType());
    }

    @Override
    protected boolean checkNeedToDecypt(ESmsMsg receivedMsg) {
        String msgType = receivedMsg.getMsgType();
        boolean isTdTerminal = DeviceInfo.isTDTerminal();
        // True only on a TD terminal and only for 0101, 0104 or 0103; for example, 0103 on a TD
        // terminal is decrypted even though it is not in the storage list.
        return isTdTerminal
                && ("0101".equals(msgType) || "0104".equals(msgType)
                || "0103".equals(msgType));
    }

    @Override
    protected boolean checkNeedToStorage(ESmsMsg receivedMsg) {
        String msgType = receivedMsg.getMsgType();
        boolean isNeedToStorageMsgType = "0001".equals(msgType) || "0101".equals(msgType)
                || "0003".equals(msgType) || "0004".equals(msgType)
                || "0104".equals(msgType) ||
                "0X18".equals(msgType);
        boolean noAuthorityToStorage = false;

        return (isNeedToStorageMsgType && !noAuthorityToStorage);
    }

    @Override
    protected boolean checkSmsMmsType(ESmsMsg eSmsMsg) {
        String msgType = eSmsMsg.getMsgType();
        // Same six codes as the storage test; equals is case-sensitive, so "0x18" would not match
        // "0X18".
        return "0001".equals(msgType) ||
                "0101".equals(msgType) ||
                "0004".equals(msgType) ||
                "0104".equals(msgType) ||
                "0003".equals(msgType) ||
                "0X18".equals(msgType);
    }

    @Override
    protected boolean checkReceipType(ESmsMsg eSmsMsg) {
        String msgType = eSmsMsg.getMsgType();
        // Each of these single-code tests matches exactly one type, so a message can satisfy at
        // most one of them.
        return "0013".equals(msgType);
    }

    @Override
    protected boolean checkAckType(ESmsMsg eSmsMsg) {
        String msgType = eSmsMsg.getMsgType();
        return "0010".equals(msgType);
    }

    @Override
    protected boolean checkStatusType(ESmsMsg eSmsMsg) {
        String msgType = eSmsMsg.getMsgType();
        return "0002".equals(msgType);
    }

    @Override
    protected void processReceiveSmsMmms(ESmsMsg eSmsMsg) {
        super.processReceiveSmsMmms(eSmsMsg);
    }

    @Override
    protected void sendAckForReceiveMsg(ESmsMsg eSmsMsg) {
        // The converter is looked up again on every call; a null result means the factory did not
        // recognise mode, and the method returns without acking.
        XmppMessageConverter xmppMessageConverter = XmppMessageConverterFactory.getXmppMessageConvertor(mode);
        if (xmppMessageConverter == null) {
            MyLog.e(TAG, " mode illegal, mode is " + mode);
            return;
        }
        ESmsMsg ackForReceivedMessage = xmppMessageConverter.getAckMessageForTargetMsg(eSmsMsg);
        MyLog.i(TAG, "ack for received msg is " + ackForReceivedMessage);
        // A null ack from the converter sends nothing.
        if(ackForReceivedMessage != null){
            mSmsFacade.sendAck(ackForReceivedMessage);
        }
    }


    @Override
    protected List<Integer> getReceiptTargetIds(ESmsMsg eSmsMsg) {
        // The message timestamp serves as the packet id that keys the stored message row.
        long packetId = eSmsMsg.getTimestamp();
        MyLog.i(TAG, "dealReceiptMsg  1 packetId" + packetId);
        int smsId = TmoSmsmmsProcessor.getSmsmmsIdByPackageId(packetId,
                1,
                mContext);
        // Always holds exactly one element, whatever id the lookup returned.
        List<Integer> result = new ArrayList<Integer>();
        result.add(smsId);
        return result;
    }

    @Override
    protected void processReceiveAck(ESmsMsg eSmsMsg) {
        String callee = eSmsMsg.getFrom();
        MyLog.i(TAG, "is MSG_TYPE_ACK from address = " + Utils.toSafeText(callee));
        long packetId = Long.valueOf(eSmsMsg.getTimestamp());
        String smsmmsAddres = TmoSmsmmsProcessor.getAddressInSmsmmsTable(packetId, RuntimeEnv.appContext);
        MyLog.i(TAG, "smsmmsAddres=" + Utils.toSafeText(smsmmsAddres));
        // Every ack reports receipt result 1 for the packet before the multi- or single-recipient
        // handling below.
        mSmsFacade.dealReceiptSendResultcode(1, packetId);
        // multi-send
        if (smsmmsAddres != null && smsmmsAddres.indexOf(",") >= 0) {
            MyLog.i(TAG, "is MSG_TYPE_ACK of multi-sms");
            // With no sender address on a 2.x server the ack cannot name a recipient, so acks are
            // counted; otherwise the named callee's sub-record is updated.
            if (TextUtils.isEmpty(callee) && SmsDataCenterAgent.isEappVer2x()) {
                // EAPP2.X: count acks until every address has answered
                int ackCount = mSmsFacade.plusPlusMultiSmsAckCount(packetId);
                int addressCount = TmoSmsmmsProcessor.getAddressCountInSmsmmsTable(packetId, RuntimeEnv.appContext);

                int status;
                // With three addresses, the first two acks give counts 1 and 2 and status 3, which
                // is only logged; the third gives 3 == 3, status 1, and the send result is
                // reported.
                if (addressCount == ackCount) {
                    status = 1;
                } else {
                    status = 3;
                }

                MyLog.i(TAG, "is MSG_TYPE_ACK, EAPP2.X, ackCount=" + ackCount + ",addressCount=" + addressCount + ",status="
                        + status);

                if (status == 1) {
                    mSmsFacade.dealSendResultcode(status, packetId);
                }
            } else {
                MyLog.i(TAG, "is MSG_TYPE_ACK, EAPP3.0+, callee=" + Utils.toSafeText(callee) + ",packageId=" + Utils.toSafeText(String
                        .valueOf(packetId)));
                mSmsFacade.updateSendResultOfSubsmsmms(1, callee, packetId);
            }
        } else {
            MyLog.i(TAG, "is MSG_TYPE_ACK of single-sms");
            // The single-recipient path also passes the callee, unlike the counting path.
            mSmsFacade.dealSendResultcode(1, packetId, callee);
        }
    }

    @Override
    protected void processReceiveReceiptMsg(ESmsMsg eSmsMsg) {
        String uriSupportReceipt = DataManager.getUriFor("userdata", "KEY_CAPABILITY_RECEIPT");
        // The flag defaults to false, so receipts arriving before any version reply are logged and
        // dropped.
        if (DataManager.getDefaultManager().getBoolean(uriSupportReceipt, false)) {
            super.processReceiveReceiptMsg(eSmsMsg);
        } else {
            MyLog.i(TAG, "dealReceiptMsg error : receipt msg not support");
        }
    }

    @Override
    protected void processReceiveOther(ESmsMsg eSmsMsg) {
        String msgType = eSmsMsg.getMsgType();
        // Only these three codes are handled here; any other type falls through with no action.
        if ("0106".equals(msgType) || "0206".equals(msgType)) {
            // process get gis msg
            processEncGis(eSmsMsg);
        } else if ("0011".equals(msgType)) {
            // process fail msg
            ErrorMsg errorMsg = new ErrorMsg();
            // The failure fields are carried in the message itself: timestamp as packet id, text
            // as callee, return code turned into a string.
            errorMsg.setPackId(eSmsMsg.getTimestamp());
            errorMsg.setCallee(eSmsMsg.getMsgText());
            errorMsg.setReturnCode("" + eSmsMsg.getReturnCode());
            processErrorMsg(errorMsg);
        }
    }

    @Override
    protected void noStorageProcess(ESmsMsg eSmsMsg) {
        String msgType = eSmsMsg.getMsgType();
        // Runs only when a receiver address is configured and equals the sender, and the type is
        // 0101 or 0104; a non-TD terminal then returns without doing anything.
        if (!TextUtils.isEmpty(mSmsFacade.getAddressOfReceiver())
                && mSmsFacade.getAddressOfReceiver().equals(eSmsMsg.getFrom())
                && ("0101".equals(msgType) ||
                "0104".equals(msgType))) {
            if (!DeviceInfo.isTDTerminal()) {
                return;
            }
            MyLog.i(TAG, "Start shortData decrypt!");
            SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor.structSmsmmsInfo(eSmsMsg);
            // Marked as a third-party receiver before being passed to EncryptHelper with operation
            // code 4.
            smsmmsInfo.setIsThirdPartyReceiver(true);
            try {
                EncryptHelper eh = EncryptHelper.getInstance(mContext);
                eh.processEncryptOrDecrypt(smsmmsInfo, null, null, 4, mContext);
            } catch (IOException e) {
                MyLog.e(TAG, "decrypt IOException", e);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "decrypt InterruptedException", e);
            }
            // Sent whether or not decryption threw, since both exceptions are only logged.
            SmsBroadcast.sendNewSmsmmsBroadcast(smsmmsInfo, 1, RuntimeEnv.appContext);
        }
    }

    /**
     * Decrypts location data only on a TD terminal with GIS encryption enabled; otherwise the
     * message is silently ignored.
     */
    private void processEncGis(ESmsMsg eSmsMsg) {
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }

        if (EncryptHelper.isGisEncEnable()) {
            ELbsMsg eLbsMsg = XmppMessageConverter.getLbsMsgFromESmsMsg(eSmsMsg);

            MyLog.e(TAG, "Start Gis decrypt!");
            EncryptResponse er = null;
            try {
                EncryptHelper eh = EncryptHelper.getInstance(mContext);
                er = eh.processGisDecryptData(eLbsMsg);
            } catch (IOException e) {
                MyLog.e(TAG, "Gis decrypt IOException", e);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "Gis decrypt InterruptedException", e);
            }
            // An exception leaves er null, so a broadcast goes out only after a decrypt that
            // returned encryptResult 1.
            if (er != null && er.encryptResult == 1) {
                Intent intent = new Intent();
                intent.setAction("lte.trunk.tapp.lbs.ACION_LBS_ENCRYPT_GIS");
                intent.putExtra("info", eLbsMsg);
                MyLog.i(TAG, "ELbsmsg getMsgText sendBroadcast.");
                // Only receivers holding this permission get the decrypted ELbsMsg.
                mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            }
        }
    }

    @Override
    protected void processReceiveStatus(ESmsMsg eSmsMsg) {
    }

    @Override
    public void processErrorMsg(ErrorMsg errorMsg) {
        String returnCode = errorMsg.getReturnCode();
        String callee = errorMsg.getCallee();
        long packageId = errorMsg.getPackId();

        // Return code "3" for callee "99999500" is reported as result 6 and stops here; every
        // other failure is reported as result 3.
        if (!TextUtils.isEmpty(returnCode) && returnCode.equals("3") && !TextUtils.isEmpty(callee)
                && callee.equals("99999500")) {
            MyLog.i(TAG, "picture upload number not set");
            mSmsFacade.dealSendResultcode(6, packageId);
            return;
        }

        MyLog.i(
                TAG,
                "is MSG_TYPE_FAIL of single-sms"
                        + " + return code is "
                        + returnCode
                        + ",UNSUPPORTED(1)/VPN_ILLEGAL(2)/PEER_NO_NOT_EXIST(3)/NO_LICENCE_SUPPORT(4)/USER_LOCKED(5)");
        mSmsFacade.dealSendResultcode(3, packageId);

        // For the "not-allowed" condition the body and condition are logged and result 3 is
        // reported again before returning.
        if ("not-allowed".equals(errorMsg.getErrorCondition())) {
            MyLog.e(TAG, "smackMsg.getType()=error: " + Utils.toSafeText(errorMsg.getBody()));
            MyLog.e(TAG, "errcode: " + errorMsg.getErrorCondition());

            MyLog.i(TAG, "is MSG_TYPE_ACK of single-sms");
            mSmsFacade.dealSendResultcode(3, packageId);
            return;
        }
    }

    @Override
    public void processVersionMsg(VersionMsg version) {
        // A null reply leaves the stored version and both capability flags unchanged.
        if (version == null) {
            MyLog.e(TAG, "args err: version=null");
            return;
        }

        String name = version.getName(); // name, SDS
        String capablility = version.getCapability(); // capablility, e.g. SupportCellID
        String eappVersion = version.getEappVersion();

        MyLog.i(TAG, "VERSION IQ, name=" + name + ",version=" + eappVersion);

        // An SDS server stores its reported version and Openfire is stored as "2.1"; any other
        // name leaves the stored version as it was, though its own version is still broadcast.
        if ("SDS".equalsIgnoreCase(name)) {
            MyLog.i(TAG, "SDS version=" + eappVersion);
            setFwqVer(eappVersion);
        } else if ("Openfire".equalsIgnoreCase(name)) {
            MyLog.i(TAG, "Openfire version.");
            eappVersion = "2.1";
            setFwqVer(eappVersion);
        }
        MyLog.i(TAG, "capablility : " + capablility);

        String uriEmgGisSupportCellID = DataManager.getUriFor("userdata",
                "KEY_EMG_GIS_SUPPORT_CELL_ID");
        // Both flags are rewritten on every reply, so an empty capability string clears them;
        // contains is a substring test, so any longer token that includes the name also sets the
        // flag.
        if (!TextUtils.isEmpty(capablility) && capablility.contains("SupportCellID")) {
            DataManager.getDefaultManager().setBoolean(uriEmgGisSupportCellID, true);
        } else {
            DataManager.getDefaultManager().setBoolean(uriEmgGisSupportCellID, false);
        }

        String uriSupportReceipt = DataManager.getUriFor("userdata", "KEY_CAPABILITY_RECEIPT");

        if (!TextUtils.isEmpty(capablility) && capablility.contains("SupportReceipt")) {
            DataManager.getDefaultManager().setBoolean(uriSupportReceipt, true);
        } else {
            DataManager.getDefaultManager().setBoolean(uriSupportReceipt, false);
        }
        MyLog.i(TAG, "capbilityReceipt in dc  is " + DataManager.getDefaultManager().getBoolean(uriSupportReceipt, false));
        // broadcast
        Intent intent = new Intent("lte.trunk.tapp.action.EAPP_REGISTED");
        intent.putExtra("version", eappVersion);
        intent.putExtra("module", "sms");
        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    @Override
    public void ProcessLoginError(int errorCode) {
        MyLog.i(TAG, "xmpp receiver ProcessLoginError errorCode=" + errorCode);
        // The code is passed on to the facade unchanged.
        mSmsFacade.sendLoginErrorCode(errorCode);
    }

    /**
     * Exposes the facade shared with the base class.
     */
    public SmsFacade getSmsFacade() {
        return mSmsFacade;
    }

    @Override
    public void processConnectionStatusChanged(int statusCode) {
        // On 1 the version query is sent and pending receipts are resent; the reply to the query
        // comes back through processVersionMsg. On 0 the stored version is cleared; any other code
        // is ignored.
        switch (statusCode) {
            case 1://connected
                mSmsFacade.querySdsVersion();
                mSmsFacade.resendReceipt();
                break;
            case 0://unconnected
                this.setFwqVer(null);
                break;
            default:

                break;
        }
    }

    /**
     * Writes the version to the runtime key and to SmsDataCenterAgent, which processReceiveAck
     * queries through isEappVer2x; null clears both and is used on disconnect.
     */
    public void setFwqVer(String verString) {
        MyLog.i(TAG, "eappversion(sds)=" + verString);
        String eappVersionUri = DataManager.getUriFor("runtime",
                "KEY_EAPP_SMS_VER");
        DataManager.getDefaultManager().setString(eappVersionUri, verString);
        SmsDataCenterAgent.setEappVersion(verString);
    }
}
