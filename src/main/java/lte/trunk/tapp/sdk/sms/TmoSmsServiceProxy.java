/*
 * Forwards message calls from the client to the bound SMS service. Each call wraps the binder
 * returned by getService() as an ISmsFacade. Sending and attachment download go straight through
 * that facade. Store queries first fetch a nested binder from it and wrap that as an
 * ITmoSmsProcessorFacade. Each public method catches RemoteException, calls bindService() to
 * reconnect, and then returns a default without retrying the call.
 */
package lte.trunk.tapp.sdk.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.ecomm.api.message.ChatInfo;
import lte.trunk.ecomm.api.message.Message;
import lte.trunk.ecomm.api.message.MessageInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * Client-side proxy of "smssvc" for the trunking messages of PrivateMessageManager: sending and
 * attachments through ISmsFacade (address type 1), the store through ITmoSmsProcessorFacade. A
 * missing service or a failed call is logged and gives 0 or null.
 */
public class TmoSmsServiceProxy extends BaseServiceProxy {

    private static final String TAG = "TmoSmsServiceProxy";

    /** Address type of the trunking network. */
    private static final int ADDRESS_TYPE_TMO = 1;

    public TmoSmsServiceProxy(Context context, IMessageListener listener) {
        super(context, SmsManager.SVC_NAME, listener);
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        // A standard AIDL Stub.asInterface returns null for a null binder, so this check catches
        // the case where the service is not yet bound.
        ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
        if (service == null) {
            MyLog.e(TAG, "call getMsgMgr fail, service is null!");
            return null;
        }
        // Unlike the public methods below, a RemoteException here is not caught but propagates to
        // the caller.
        return service.getMessageMgr();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Reaching the processor facade takes two hops: the main facade and then its nested binder. If
     * the main service is missing, this returns null. If the nested binder is null, asInterface
     * also yields null, and callers treat both cases as "service is null". A RemoteException from
     * the first hop propagates into the caller's catch.
     */
    private ITmoSmsProcessorFacade getTmoProcessorFacade() throws RemoteException {
        ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
        return (service == null) ? null
                : ITmoSmsProcessorFacade.Stub.asInterface(service.getTmoSmsProcessorFacade());
    }

    /**
     * Returns 0 both when no service is bound and when the remote call fails. A caller therefore
     * cannot tell either case apart from a service that itself answers 0.
     */
    public int sendSmsMms(Message msg, PendingIntent sentIntent) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call sendSmsMms fail, service is null!");
                return 0;
            }
            return service.sendMessageTmo(msg, ADDRESS_TYPE_TMO, sentIntent);
        } catch (RemoteException e) {
            MyLog.e(TAG, "sendSmsMms", e);
            // Triggers a rebind for later calls only. This call is not retried, and control falls
            // through to return 0.
            bindService();
        }
        return 0;
    }

    public void downloadMmsAttachment(int messageId, PendingIntent doneIntent) {
        try {
            ISmsFacade service = ISmsFacade.Stub.asInterface(getService());
            if (service == null) {
                MyLog.e(TAG, "call downloadMmsAttachment fail, service is null!");
                return;
            }
            // Any result is reported by the service through doneIntent. If the service is missing
            // or the call fails, this method returns silently and doneIntent is never sent from
            // here.
            service.downloadMmsAttachment(messageId, ADDRESS_TYPE_TMO, doneIntent);
        } catch (RemoteException e) {
            MyLog.e(TAG, "downloadMmsAttachment", e);
            bindService();
        }
    }

    /**
     * Returns null when the service is unavailable or the call fails. Otherwise it returns
     * whatever list the service sends back, which may be empty.
     */
    public List<MessageInfo> getChatSmsMsg(int threadId) {
        try {
            ITmoSmsProcessorFacade service = getTmoProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getChatSmsMsg fail, service is null!");
                return null;
            }
            return service.getChatSmsMsgsByThread(threadId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getChatSmsMsg", e);
            bindService();
        }
        return null;
    }

    /**
     * number and threadType are passed through unchanged, with no null or range check on this
     * side.
     */
    public void setReadSmsByThreadType(String number, int threadType) {
        try {
            ITmoSmsProcessorFacade service = getTmoProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call setReadSmsByThreadType fail, service is null!");
                return;
            }
            service.setReadSmsByThreadType(number, threadType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setReadSmsByThreadType", e);
            bindService();
        }
    }

    public MessageInfo getMessageInfo(int id) {
        try {
            ITmoSmsProcessorFacade service = getTmoProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getMessageInfo fail, service is null!");
                return null;
            }
            return service.getMessageInfo(id);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMessageInfo", e);
            bindService();
        }
        return null;
    }

    /**
     * Returns ChatInfo objects from the processor facade, not SmsmmsThreadInfo. Null again means
     * the service was missing or the remote call failed.
     */
    public List<ChatInfo> getSmsmmsThreadInfoList() {
        try {
            ITmoSmsProcessorFacade service = getTmoProcessorFacade();
            if (service == null) {
                MyLog.e(TAG, "call getSmsmmsThreadInfoList fail, service is null!");
                return null;
            }
            return service.getSmsmmsThreadInfoList();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getSmsmmsThreadInfoList", e);
            bindService();
        }
        return null;
    }
}
