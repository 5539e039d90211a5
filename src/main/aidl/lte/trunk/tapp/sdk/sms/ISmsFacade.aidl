package lte.trunk.tapp.sdk.sms;

import android.app.PendingIntent;
import lte.trunk.ecomm.api.message.Message;
import lte.trunk.ecomm.message.EMsg;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.ISmsProcessorFacade;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;

/**
 * Message service "smssvc": sending, attachments and the two store facades.
 */
interface ISmsFacade
{
    IMessageManager getMessageMgr();

    String getUser();

    void connectAsync();

    boolean disconnect();

    ISmsProcessorFacade getSmsProcessorFacade();

    /** The binder of the hand-written ITmoSmsProcessorFacade. */
    IBinder getTmoSmsProcessorFacade();

    int sendSmsMms(in ESmsMsg eSmsMsg, int addressType, in PendingIntent sentIntent);

    int sendForUnknownAddresstype(in ESmsMsg eSmsMsg, in PendingIntent sentIntent);

    int sendMessageTmo(in Message eMsg, int addressType, in PendingIntent sentIntent);

    int sendSmsMmsTmo(in EMsg eMsg, int addressType, in PendingIntent sentIntent);

    boolean sendLbsMsg(in ELbsMsg eLbsMsg, in PendingIntent sentIntent);

    void downloadMmsAttachment(int smsmmsTableRecId, int addressType, in PendingIntent doneIntent);

    void pauseDownload(int smsmmsTableRecId);

    void resumeDownload(int smsmmsTableRecId);

    void cancelDownload(int smsmmsTableRecId);

    void cleanChatSmsMsgsBuffer();

    SmsmmsInfo getSmsMsgItem(int msgId);

    boolean isArmyCard();

    boolean isNarrowBandCard();

    boolean isExistCard();

    boolean checkIsLocalEnDecrypt();

    void setLocalDecryptThreadFlag(boolean isRun);

    void setAddressOfReceiver(String address);

    long getAttachSize(int smsmmsTableRecId);
}
