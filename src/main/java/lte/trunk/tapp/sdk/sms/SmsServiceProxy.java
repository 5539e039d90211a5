/*
 * Each public method obtains a facade over the binder that BaseServiceProxy holds, converts its
 * arguments where needed and forwards exactly one remote operation. Calls on ISmsFacade cost one
 * binder transaction. Calls on ISmsProcessorFacade first make a transaction to fetch that facade,
 * so they cost two. The binder and mClientId are state shared with BaseServiceProxy, whose
 * constructor binds and adds the listener before any method here can run. No method retries the
 * operation that failed; the rebind in each catch only helps later calls.
 */
package lte.trunk.tapp.sdk.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * Client-side proxy of the message service "smssvc". Sending and attachment calls go to
 * ISmsFacade, store queries to its ISmsProcessorFacade. A missing service or a failed call is
 * logged, a failed call also rebinds, and the caller gets 0, false or null.
 */
public class SmsServiceProxy extends BaseServiceProxy {

    private static final String TAG = "SmsServiceProxy";

    /**
     * SmsManager.SVC_NAME is the registry name that BaseServiceProxy looks up. If the service is
     * not registered yet, the first later call to getService tries to bind again.
     */
    public SmsServiceProxy(Context context, IMessageListener listener) {
        super(context, SmsManager.SVC_NAME, listener);
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        // Runs inside bindService right after mService has been set, so getService returns the new
        // binder here and does not re-enter bindService. A null result makes bindService skip
        // addMessageListener and leaves mClientId as it was.
        ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
        if (service == null) {
            MyLog.e(TAG, "call getMsgMgr fail, service is null!");
            return null;
        }
        return service.getMessageMgr();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns null both when no binder is bound and when the service hands back no processor
     * facade. A RemoteException from this fetch reaches the caller's catch block, which logs it
     * and rebinds as for any other failed call.
     */
    private ISmsProcessorFacade getProcessorFacade() throws RemoteException {
        ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
        return (service == null) ? null : service.getSmsProcessorFacade();
    }

    /**
     * The processor facade takes int[], so boxed IDs are unboxed here. A null array stays null, an
     * empty one gives an empty int[], and null entries become 0; for example, {4, null, 9} becomes
     * {4, 0, 9}.
     */
    private static int[] toIntArray(Integer[] values) {
        if (values == null) {
            return null;
        }
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (values[i] == null) ? 0 : values[i];
        }
        return result;
    }

    /**
     * Returns the int that the service's sendSmsMms gives back. The caller also gets 0 when no
     * binder is bound or the call throws, so 0 alone does not show whether anything was sent.
     */
    public int sendSmsMms(ESmsMsg eSmsMsg, int addressType, PendingIntent sentIntent) {
        try {
            // asInterface on a null binder returns null, and the null check below catches exactly
            // that case, when getService could not bind.
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call sendSmsMms fail, service is null!");
                return 0;
            }
            return service.sendSmsMms(eSmsMsg, addressType, sentIntent);
        } catch (RemoteException e) {
            MyLog.e(TAG, "sendSmsMms", e);
            // bindService queries the registry again. If it gets the same binder back, nothing
            // changes. If the service restarted under a new binder, bindService links death to it
            // and adds the listener again, which refreshes mClientId. The message itself is not
            // sent again.
            bindService();
        }
        return 0;
    }

    /**
     * Has no return value, so the caller gets nothing back beyond what the service does with
     * doneIntent; a failure here shows up only in the log.
     */
    public void downloadMmsAttachment(int smsmmsTableRecId, int addressType, PendingIntent doneIntent) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call downloadMmsAttachment fail, service is null!");
                return;
            }
            service.downloadMmsAttachment(smsmmsTableRecId, addressType, doneIntent);
        } catch (RemoteException e) {
            MyLog.e(TAG, "downloadMmsAttachment", e);
            bindService();
        }
    }

    /**
     * Uses the same smsmmsTableRecId as downloadMmsAttachment but takes no addressType.
     */
    public void pauseDownload(int smsmmsTableRecId) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call pauseDownload fail, service is null!");
                return;
            }
            service.pauseDownload(smsmmsTableRecId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "pauseDownload", e);
            bindService();
        }
    }

    /**
     * Takes the record ID alone, like pauseDownload; a failure leaves the caller uninformed apart
     * from the log.
     */
    public void resumeDownload(int smsmmsTableRecId) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call resumeDownload fail, service is null!");
                return;
            }
            service.resumeDownload(smsmmsTableRecId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "resumeDownload", e);
            bindService();
        }
    }

    /**
     * Takes the record ID alone, like pauseDownload and resumeDownload.
     */
    public void cancelDownload(int smsmmsTableRecId) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call cancelDownload fail, service is null!");
                return;
            }
            service.cancelDownload(smsmmsTableRecId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "cancelDownload", e);
            bindService();
        }
    }

    /**
     * Served by ISmsFacade rather than the processor facade. Null stands for no binder and for a
     * failed call, as well as for any null the service itself returns.
     */
    public SmsmmsInfo getSmsMsgItem(int smsId) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call getSmsMsgItem fail, service is null!");
                return null;
            }
            return service.getSmsMsgItem(smsId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSmsMsgItem", e);
            bindService();
        }
        return null;
    }

    /**
     * Takes no arguments and returns nothing; each call makes one transaction.
     */
    public void cleanChatSmsMsgsBuffer() {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call cleanChatSmsMsgsBuffer fail, service is null!");
                return;
            }
            service.cleanChatSmsMsgsBuffer();
        } catch (RemoteException e) {
            MyLog.e(TAG, "cleanChatSmsMsgsBuffer", e);
            bindService();
        }
    }

    /**
     * The address is passed on unchanged, null included.
     */
    public void setAddressOfReceiver(String address) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call setAddressOfReceiver fail, service is null!");
                return;
            }
            service.setAddressOfReceiver(address);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAddressOfReceiver", e);
            bindService();
        }
    }

    /**
     * False stands both for a negative answer and for an unreachable service, so a caller cannot
     * tell these apart from the result. The same holds for isNarrowBandCard, isExistCard and
     * checkIsLocalEnDecrypt below.
     */
    public boolean isArmyCard() {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call isArmyCard fail, service is null!");
                return false;
            }
            return service.isArmyCard();
        } catch (RemoteException e) {
            MyLog.e(TAG, "isArmyCard", e);
            bindService();
        }
        return false;
    }

    /**
     * Goes to ISmsFacade directly, one transaction.
     */
    public boolean isNarrowBandCard() {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call isNarrowBandCard fail, service is null!");
                return false;
            }
            return service.isNarrowBandCard();
        } catch (RemoteException e) {
            MyLog.e(TAG, "isNarrowBandCard", e);
            bindService();
        }
        return false;
    }

    /**
     * Goes to ISmsFacade directly, one transaction.
     */
    public boolean isExistCard() {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call isExistCard fail, service is null!");
                return false;
            }
            return service.isExistCard();
        } catch (RemoteException e) {
            MyLog.e(TAG, "isExistCard", e);
            bindService();
        }
        return false;
    }

    /**
     * Goes to ISmsFacade directly, one transaction.
     */
    public boolean checkIsLocalEnDecrypt() {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call checkIsLocalEnDecrypt fail, service is null!");
                return false;
            }
            return service.checkIsLocalEnDecrypt();
        } catch (RemoteException e) {
            MyLog.e(TAG, "checkIsLocalEnDecrypt", e);
            bindService();
        }
        return false;
    }

    /**
     * isRun is forwarded as given. If the call cannot be made, only the log records that the flag
     * was not delivered.
     */
    public void setLocalDecryptThreadFlag(boolean isRun) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call setLocalDecryptThreadFlag fail, service is null!");
                return;
            }
            service.setLocalDecryptThreadFlag(isRun);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setLocalDecryptThreadFlag", e);
            bindService();
        }
    }

    /**
     * The service returns a long. The caller gets 0 on failure, the same value as a zero size.
     */
    public long getAttachSize(int smsTableId) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call getAttachSize fail, service is null!");
                return 0;
            }
            return service.getAttachSize(smsTableId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getAttachSize", e);
            bindService();
        }
        return 0;
    }

    /**
     * Sends an ELbsMsg from the lbs package through the same facade that sends SMS. False covers
     * both no binder and a failed call.
     */
    public boolean sendLbsMsg(ELbsMsg eLbsMsg, PendingIntent sentIntent) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call sendLbsMsg fail, service is null!");
                return false;
            }
            return service.sendLbsMsg(eLbsMsg, sentIntent);
        } catch (RemoteException e) {
            MyLog.e(TAG, "sendLbsMsg", e);
            bindService();
        }
        return false;
    }

    /**
     * This is the first of the store calls. Each of them fetches ISmsProcessorFacade anew through
     * getProcessorFacade, so a RemoteException can come from either of the two transactions.
     */
    public void setReadSmsByThreadType(String address, int threadType, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setReadSmsByThreadType fail, service is null!");
                return;
            }
            service.setReadSmsByThreadType(address, threadType, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setReadSmsByThreadType", e);
            bindService();
        }
    }

    /**
     * Takes int[] directly, unlike setReadSmsBySmsmmsID, which converts an Integer[] through
     * toIntArray.
     */
    public void setSeenSmsBySmsmmsID(int[] smsmmsid, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setSeenSmsBySmsmmsID fail, service is null!");
                return;
            }
            service.setSeenSmsBySmsmmsID(smsmmsid, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setSeenSmsBySmsmmsID", e);
            bindService();
        }
    }

    /**
     * Marks a single ID for receipts; the ID and addressType are passed on unchanged.
     */
    public void setSeenForReceiptSmsBySmsmmsID(int smsmmsid, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setSeenForReceiptSmsBySmsmmsID fail, service is null!");
                return;
            }
            service.setSeenForReceiptSmsBySmsmmsID(smsmmsid, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setSeenForReceiptSmsBySmsmmsID", e);
            bindService();
        }
    }

    /**
     * decryptType is forwarded as given, and the outcome can come back only through the doneIntent
     * handed to the service.
     */
    public void repeatDecrypt(int smsmmsId, PendingIntent doneIntent, int decryptType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call repeatDecrypt fail, service is null!");
                return;
            }
            service.repeatDecrypt(smsmmsId, doneIntent, decryptType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "repeatDecrypt", e);
            bindService();
        }
    }

    /**
     * Returns the list as the binder delivers it. Null means no binder or a failed call, so
     * callers check for null before iterating.
     */
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getSmsmmsThreadInfoList fail, service is null!");
                return null;
            }
            return service.getSmsmmsThreadInfoList(addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSmsmmsThreadInfoList", e);
            bindService();
        }
        return null;
    }

    /**
     * listStartItem and listEndItem are forwarded without range checks, so empty or reversed
     * ranges are left to the service.
     */
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoListForPub(int listStartItem, int listEndItem) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getSmsmmsThreadInfoListForPub fail, service is null!");
                return null;
            }
            return service.getSmsmmsThreadInfoListForPub(listStartItem, listEndItem);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSmsmmsThreadInfoListForPub", e);
            bindService();
        }
        return null;
    }

    /**
     * threadIds pass through toIntArray first, so a null array reaches the service as null and
     * null IDs arrive as 0. False also means the call could not be made.
     */
    public boolean deleteMessageByThreadId(Integer[] threadIds, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call deleteMessageByThreadId fail, service is null!");
                return false;
            }
            return service.deleteMessageByThreadId(toIntArray(threadIds), addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "deleteMessageByThreadId", e);
            bindService();
        }
        return false;
    }

    /**
     * strSearchTxt is forwarded as is; a null or empty search text is left to the service.
     */
    public List<SmsmmsInfo> getSearchRslt_Pub(String strSearchTxt) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getSearchRslt_Pub fail, service is null!");
                return null;
            }
            return service.getSearchRslt_Pub(strSearchTxt);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSearchRslt_Pub", e);
            bindService();
        }
        return null;
    }

    /**
     * AIDL has no method overloading, so each overloaded pair here maps to remote methods with
     * distinct names. This one maps to getDraftMsgByThreadId.
     */
    public SmsmmsInfo getDraftMsg(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getDraftMsg fail, service is null!");
                return null;
            }
            return service.getDraftMsgByThreadId(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getDraftMsg", e);
            bindService();
        }
        return null;
    }

    /**
     * This String overload maps to getDraftMsgByAddress.
     */
    public SmsmmsInfo getDraftMsg(String address, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getDraftMsg fail, service is null!");
                return null;
            }
            return service.getDraftMsgByAddress(address, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getDraftMsg", e);
            bindService();
        }
        return null;
    }

    /**
     * This thread-ID overload maps to hasDraftMsgByThreadId.
     */
    public boolean hasDraftMsg(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call hasDraftMsg fail, service is null!");
                return false;
            }
            return service.hasDraftMsgByThreadId(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "hasDraftMsg", e);
            bindService();
        }
        return false;
    }

    /**
     * This address overload maps to hasDraftMsgByAddress.
     */
    public boolean hasDraftMsg(String address, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call hasDraftMsg fail, service is null!");
                return false;
            }
            return service.hasDraftMsgByAddress(address, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "hasDraftMsg", e);
            bindService();
        }
        return false;
    }

    /**
     * False is also returned on failure, so while the service is unreachable a thread reads as
     * having no encrypted messages.
     */
    public boolean hasEncryptMsg(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call hasEncryptMsg fail, service is null!");
                return false;
            }
            return service.hasEncryptMsg(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "hasEncryptMsg", e);
            bindService();
        }
        return false;
    }

    /**
     * On failure the caller gets 0, the same as for a thread without errors.
     */
    public int getErrorCount(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getErrorCount fail, service is null!");
                return 0;
            }
            return service.getErrorCount(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getErrorCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * Passes the whole SmsmmsInfo as a Parcelable. The ID overload below maps to deleteDraftById
     * and takes no addressType.
     */
    public int deleteDraft(SmsmmsInfo info, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call deleteDraft fail, service is null!");
                return 0;
            }
            return service.deleteDraft(info, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "deleteDraft", e);
            bindService();
        }
        return 0;
    }

    /**
     * Maps to deleteDraftById.
     */
    public int deleteDraft(int id) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call deleteDraft fail, service is null!");
                return 0;
            }
            return service.deleteDraftById(id);
        } catch (RemoteException e) {
            MyLog.e(TAG, "deleteDraft", e);
            bindService();
        }
        return 0;
    }

    /**
     * The ArrayList is passed to the service as is. The ID overload below maps to
     * deleteMessageRecById.
     */
    public boolean deleteMessageRec(ArrayList<SmsmmsInfo> infos, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call deleteMessageRec fail, service is null!");
                return false;
            }
            return service.deleteMessageRec(infos, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "deleteMessageRec", e);
            bindService();
        }
        return false;
    }

    /**
     * Maps to deleteMessageRecById and takes no addressType.
     */
    public boolean deleteMessageRec(int id) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call deleteMessageRec fail, service is null!");
                return false;
            }
            return service.deleteMessageRecById(id);
        } catch (RemoteException e) {
            MyLog.e(TAG, "deleteMessageRec", e);
            bindService();
        }
        return false;
    }

    /**
     * Takes the same ESmsMsg type as sendSmsMms but goes to the processor facade, which stores it
     * as a draft.
     */
    public boolean saveDraftMsg(ESmsMsg eSmsMsg, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call saveDraftMsg fail, service is null!");
                return false;
            }
            return service.saveDraftMsg(eSmsMsg, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "saveDraftMsg", e);
            bindService();
        }
        return false;
    }

    /**
     * This address overload maps to getChatSmsMsgsByAddress.
     */
    public List<SmsmmsInfo> getChatSmsMsgs(String address, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getChatSmsMsgs fail, service is null!");
                return null;
            }
            return service.getChatSmsMsgsByAddress(address, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getChatSmsMsgs", e);
            bindService();
        }
        return null;
    }

    /**
     * This thread-ID overload maps to getChatSmsMsgsByThreadId.
     */
    public List<SmsmmsInfo> getChatSmsMsgs(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getChatSmsMsgs fail, service is null!");
                return null;
            }
            return service.getChatSmsMsgsByThreadId(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getChatSmsMsgs", e);
            bindService();
        }
        return null;
    }

    /**
     * Takes no arguments and returns nothing, so a failure shows up only in the log.
     */
    public void updataEncryptstatusToLocalEnc() {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call updataEncryptstatusToLocalEnc fail, service is null!");
                return;
            }
            service.updataEncryptstatusToLocalEnc();
        } catch (RemoteException e) {
            MyLog.e(TAG, "updataEncryptstatusToLocalEnc", e);
            bindService();
        }
    }

    /**
     * This proxy never builds a list itself, so any empty list comes from the service. Null means
     * no binder or a failed call.
     */
    public List<SmsmmsInfo> getUnreadSmsmms() {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadSmsmms fail, service is null!");
                return null;
            }
            return service.getUnreadSmsmms();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadSmsmms", e);
            bindService();
        }
        return null;
    }

    /**
     * The no-argument form maps to getEmergenceGpsUnreadCount; the form below maps to
     * getEmergenceGpsUnreadCountByAddress.
     */
    public int getEmergenceGpsUnreadCount() {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getEmergenceGpsUnreadCount fail, service is null!");
                return 0;
            }
            return service.getEmergenceGpsUnreadCount();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getEmergenceGpsUnreadCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * Filters by address and addressType, with 0 on failure, like the no-argument form.
     */
    public int getEmergenceGpsUnreadCount(String address, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getEmergenceGpsUnreadCount fail, service is null!");
                return 0;
            }
            return service.getEmergenceGpsUnreadCountByAddress(address, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getEmergenceGpsUnreadCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * The four getUnreadCount overloads map, by parameter list, to getUnreadCount,
     * getUnreadCountByType, getUnreadCountByThreadId and getUnreadCountByAddress. For example,
     * getUnreadCount(5) takes 5 as the addressType, while getUnreadCount(5, 1) takes 5 as the
     * threadId.
     */
    public int getUnreadCount() {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadCount fail, service is null!");
                return 0;
            }
            return service.getUnreadCount();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * A single int is the addressType and maps to getUnreadCountByType.
     */
    public int getUnreadCount(int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadCount fail, service is null!");
                return 0;
            }
            return service.getUnreadCountByType(addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * Two ints are the threadId and then the addressType; this maps to getUnreadCountByThreadId.
     */
    public int getUnreadCount(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadCount fail, service is null!");
                return 0;
            }
            return service.getUnreadCountByThreadId(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * isGroup is passed on with the address to getUnreadCountByAddress.
     */
    public int getUnreadCount(String address, boolean isGroup, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadCount fail, service is null!");
                return 0;
            }
            return service.getUnreadCountByAddress(address, isGroup, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadCount", e);
            bindService();
        }
        return 0;
    }

    /**
     * Takes no filter, unlike getUnreadCountExludeNonDisturb below, which takes an addressType.
     */
    public int getUnreadCountWithoutNonDisturb() {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadCountWithoutNonDisturb fail, service is null!");
                return 0;
            }
            return service.getUnreadCountWithoutNonDisturb();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadCountWithoutNonDisturb", e);
            bindService();
        }
        return 0;
    }

    /**
     * The method name is spelled as the remote method it maps to, and the addressType is passed
     * unchanged.
     */
    public int getUnreadCountExludeNonDisturb(int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUnreadCountExludeNonDisturb fail, service is null!");
                return 0;
            }
            return service.getUnreadCountExludeNonDisturb(addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUnreadCountExludeNonDisturb", e);
            bindService();
        }
        return 0;
    }

    /**
     * The type comes back as a String. Null means no binder, a failed call, or a null from the
     * service.
     */
    public String getMsgTypeByThreadId(int threadId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getMsgTypeByThreadId fail, service is null!");
                return null;
            }
            return service.getMsgTypeByThreadId(threadId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMsgTypeByThreadId", e);
            bindService();
        }
        return null;
    }

    /**
     * receipt and threadType together name the entry to remove.
     */
    public boolean deleteDisturbInfo(String receipt, int threadType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call deleteDisturbInfo fail, service is null!");
                return false;
            }
            return service.deleteDisturbInfo(receipt, threadType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "deleteDisturbInfo", e);
            bindService();
        }
        return false;
    }

    /**
     * False is also returned on failure, so an unreachable service reads as "not off".
     */
    public boolean checkIsDisturbOff(String receipt, int threadType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call checkIsDisturbOff fail, service is null!");
                return false;
            }
            return service.checkIsDisturbOff(receipt, threadType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "checkIsDisturbOff", e);
            bindService();
        }
        return false;
    }

    /**
     * isDisturbOff is forwarded with the same receipt and threadType pair that checkIsDisturbOff
     * and deleteDisturbInfo use.
     */
    public boolean setDisturbStatus(String receipt, int threadType, boolean isDisturbOff) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setDisturbStatus fail, service is null!");
                return false;
            }
            return service.setDisturbStatus(receipt, threadType, isDisturbOff);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setDisturbStatus", e);
            bindService();
        }
        return false;
    }

    /**
     * Marks messages as read by address, with isGroup passed on as given.
     */
    public void setReadSms(String address, boolean isGroup, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setReadSms fail, service is null!");
                return;
            }
            service.setReadSms(address, isGroup, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setReadSms", e);
            bindService();
        }
    }

    /**
     * The Integer[] IDs go through toIntArray, so a null array is sent as null and null entries
     * are sent as 0.
     */
    public void setReadSmsBySmsmmsID(Integer[] smsmmsid, String receipt, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setReadSmsBySmsmmsID fail, service is null!");
                return;
            }
            service.setReadSmsBySmsmmsID(toIntArray(smsmmsid), receipt, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setReadSmsBySmsmmsID", e);
            bindService();
        }
    }

    /**
     * This two-argument overload maps to hasHistoryChats; the one below maps to
     * hasHistoryChatsByThreadType.
     */
    public boolean hasHistoryChats(String address, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call hasHistoryChats fail, service is null!");
                return false;
            }
            return service.hasHistoryChats(address, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "hasHistoryChats", e);
            bindService();
        }
        return false;
    }

    /**
     * threadType sits between address and addressType, as in the remote method.
     */
    public boolean hasHistoryChats(String address, int threadType, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call hasHistoryChats fail, service is null!");
                return false;
            }
            return service.hasHistoryChatsByThreadType(address, threadType, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "hasHistoryChats", e);
            bindService();
        }
        return false;
    }

    /**
     * False covers both "not downloaded" and a service that cannot be reached.
     */
    public boolean isDownloaded(int smsmmsTableRecId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call isDownloaded fail, service is null!");
                return false;
            }
            return service.isDownloaded(smsmmsTableRecId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "isDownloaded", e);
            bindService();
        }
        return false;
    }

    /**
     * Takes the record ID without an addressType, unlike getDownloadStatus and getDecryptStatus.
     */
    public int getUploadStatus(int smsmmsTableRecId) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getUploadStatus fail, service is null!");
                return 0;
            }
            return service.getUploadStatus(smsmmsTableRecId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getUploadStatus", e);
            bindService();
        }
        return 0;
    }

    /**
     * On failure 0 is returned, whatever status code 0 means to the service.
     */
    public int getDownloadStatus(int smsmmsTableRecId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getDownloadStatus fail, service is null!");
                return 0;
            }
            return service.getDownloadStatus(smsmmsTableRecId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getDownloadStatus", e);
            bindService();
        }
        return 0;
    }

    /**
     * On failure 0 is returned, whatever status code 0 means to the service.
     */
    public int getDecryptStatus(int smsmmsTableRecId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getDecryptStatus fail, service is null!");
                return 0;
            }
            return service.getDecryptStatus(smsmmsTableRecId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getDecryptStatus", e);
            bindService();
        }
        return 0;
    }

    /**
     * Returns the attachment as a String; getAttachmentUri below returns it as a Uri for the same
     * arguments.
     */
    public String getAttachment(int smsmmsTableRecId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getAttachment fail, service is null!");
                return null;
            }
            return service.getAttachment(smsmmsTableRecId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getAttachment", e);
            bindService();
        }
        return null;
    }

    /**
     * The Uri comes back as the service sends it. Null means no binder, a failed call, or a null
     * result.
     */
    public Uri getAttachmentUri(int smsmmsTableRecId, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getAttachmentUri fail, service is null!");
                return null;
            }
            return service.getAttachmentUri(smsmmsTableRecId, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getAttachmentUri", e);
            bindService();
        }
        return null;
    }

    /**
     * isPub is forwarded together with msgId and addressType.
     */
    public SmsmmsInfo getSmsmmsInfo(int msgId, boolean isPub, int addressType) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getSmsmmsInfo fail, service is null!");
                return null;
            }
            return service.getSmsmmsInfo(msgId, isPub, addressType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSmsmmsInfo", e);
            bindService();
        }
        return null;
    }

    /**
     * recipient_ids is passed unchanged and the resulting String comes back as it is.
     */
    public String getPubRecipient(String recipient_ids) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getPubRecipient fail, service is null!");
                return null;
            }
            return service.getPubRecipient(recipient_ids);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPubRecipient", e);
            bindService();
        }
        return null;
    }

    /**
     * The conversation ID is passed under the parameter name convesationId. On failure the caller
     * gets 0.
     */
    public int getPubThreadStatus(int convesationId) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getPubThreadStatus fail, service is null!");
                return 0;
            }
            return service.getPubThreadStatus(convesationId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getPubThreadStatus", e);
            bindService();
        }
        return 0;
    }

    /**
     * Returns the service's progress value for the ID, or 0 on failure, the same as a transfer
     * that has not started.
     */
    public int getHttpProgress(int id) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getHttpProgress fail, service is null!");
                return 0;
            }
            return service.getHttpProgress(id);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getHttpProgress", e);
            bindService();
        }
        return 0;
    }

    /**
     * The message Uri and direction are forwarded as given. Null means no binder, a failed call,
     * or no load info from the service.
     */
    public PubMmsLoadInfo loadAttach(Uri messageUri, int direction) {
        try {
            ISmsProcessorFacade service = getProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call loadAttach fail, service is null!");
                return null;
            }
            return service.loadAttach(messageUri, direction);
        } catch (RemoteException e) {
            MyLog.e(TAG, "loadAttach", e);
            bindService();
        }
        return null;
    }
}
