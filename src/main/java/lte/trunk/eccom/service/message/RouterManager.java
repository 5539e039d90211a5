/*
 * Chooses the outgoing path for messages between a NAS router and an XMPP router, and owns the
 * receiver callbacks that each router delivers to. The mode is 1 when the platform reports Btrunc
 * mode and 0 otherwise. It is read at construction and again on mode-change events, and a change
 * rebuilds only the XMPP router. Sends pick NAS for types 0X14, 0X15 and 0X16 and XMPP for all
 * other types, while version and GIS messages always go over XMPP.
 */
package lte.trunk.eccom.service.message;

import android.content.Context;

import lte.trunk.eccom.service.message.nas.NasMessageReceiverImpl;
import lte.trunk.eccom.service.message.nas.NasRouterImpl;
import lte.trunk.eccom.service.message.xmpp.XmppMessageReceiverImpl;
import lte.trunk.eccom.service.message.xmpp.XmppRouterImpl;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tapp.sms.service.SmsFacade;

public class RouterManager implements IModeChangeListener {
    private static final String TAG = "RouterManager";
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RouterManager mInstance = null;
    private int mCurrentMode;
    private IMessageReceiverCallback xmppReceiveCallback;
    private IMessageReceiverCallback nasReceiveCallback;
    private IRouterWraper xmppRouter;
    private IRouterWraper nasRouter;
    private Context mContext;

    public static final String PUB_SOLUTION_MODE_3GPP = "3GPPOnly";
    public static final String PUB_SOLUTION_MODE_BTRUNC = "BtruncOnly";
    public static final String PUB_SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";

    /**
     * Only the first call's arguments are used; later calls return the same instance and ignore
     * smsFacade and context.
     */
    public static RouterManager getInstance(SmsFacade smsFacade, Context context) {
        if (mInstance == null) {
            synchronized (RouterManager.class) {
                if (mInstance == null) {
                    mInstance = new RouterManager(context, smsFacade);
                }
            }
        }
        return mInstance;
    }

    public RouterManager(Context context, SmsFacade smsFacade) {
        mContext = context;
        mCurrentMode = getCurrentMod();

        nasReceiveCallback = new NasMessageReceiverImpl(context, smsFacade);
        xmppReceiveCallback = new XmppMessageReceiverImpl(context, smsFacade,mCurrentMode);
        xmppRouter = new XmppRouterImpl(context, xmppReceiveCallback, mCurrentMode);
        nasRouter = new NasRouterImpl(context, nasReceiveCallback);
    }

    /**
     * Replaces the XMPP router with one built for the new mode and reuses the existing XMPP
     * receiver callback; the NAS router and its receiver are kept.
     */
    public void reintialize(int mode) {
        mCurrentMode = mode;
        xmppRouter = new XmppRouterImpl(mContext, xmppReceiveCallback, mCurrentMode);
    }

    public SendResult sendSmsMessage(ESmsMsg eSmsMsg) {

        // Conversion runs first and changes the message in place, so a status that becomes 0X15 is
        // routed to NAS. Example: in mode 1 while working in Btrunc, type 0002 becomes 0X15 and
        // goes to nasRouter; in mode 0 it stays 0002 and goes to XMPP.
        convertStatusType(eSmsMsg);
        if(eSmsMsg.getMsgType().equals("0X14")
            || eSmsMsg.getMsgType().equals("0X15")
            || eSmsMsg.getMsgType().equals("0X16")) {
            return nasRouter.sendSms(eSmsMsg);
        }else     
            return xmppRouter.sendSms(eSmsMsg);
    }

    public void sendAck(ESmsMsg inputMsg) {
        // An ack of type 0010 goes to NAS when its NAS tid is 0 or more and to XMPP when the tid
        // is negative. Type 0X17 always goes to NAS, and any other type is not sent.
        if(inputMsg.getMsgType().equals("0010"))
            {
                if(inputMsg.getNasTid() >= 0){
                    nasRouter.sendAck(inputMsg);
                }else{
                    xmppRouter.sendAck(inputMsg);
                }
                
            } else if (inputMsg.getMsgType().equals("0X17")) {
                nasRouter.sendAck(inputMsg);
        }
    }

    public void sendMmsMessage(ESmsMsg eSmsMsg) {
        sendSmsMessage(eSmsMsg);
    }

    public void sendVersionMessage() {
        xmppRouter.sendVersion();
    }

    public void sendGisMessage(ELbsMsg eLbsMsg) {
        xmppRouter.sendGis(eLbsMsg);
    }

    @Override
    public void onModeChanged(Integer newMode) {
        // The argument is not used. The platform mode is re-read, and the XMPP router is rebuilt
        // only when that mode differs from the stored one.
        int currentMode = getCurrentMod();
        if(currentMode == mCurrentMode) {
            return;
        }
        reintialize(currentMode);
    }

    public int getCurrentMod() {
        boolean isBtruncMode = PlatformOperator.isBtruncMode();
        int resultMode;
        if (isBtruncMode) {
            resultMode = 1;
        } else {
            resultMode = 0;
        }
        return resultMode;
        }

    public void convertStatusType(ESmsMsg inputMsg)
    {
        // Both conditions are needed: the stored mode must be 1 and SmeUtils must report Btrunc
        // work. Only type 0002 is rewritten, and the caller's own message object is changed.
        if(mCurrentMode == 1 && SmeUtils.isWorkInBtrunc())
            if (inputMsg.getMsgType().equalsIgnoreCase("0002")) {
                MyLog.i(TAG, "convert xmpp status to nas status");
                inputMsg.setMsgType("0X15");
            }
    }

}
