/*
 * Exposes a Binder interface that forwards outgoing send, PTZ and cell id calls to
 * TransportMsgEngine and pushes incoming messages to remote listeners. Listeners are kept in
 * mListenerMap, keyed by their binder, and each entry is linked to death so a dead client's entry
 * is dropped. The engine reports arrivals to mHandler, which takes the PDU string from the
 * ShortMsgInfo and calls every registered listener with it.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.ecomm.callservice.logic.engine.TransportMsgEngine;
import lte.trunk.ecomm.common.transport.ITransportInterface;
import lte.trunk.ecomm.common.transport.ITransportStateListener;
import lte.trunk.ecomm.common.utils.WorkHandler;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ShortMsgInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class TransportMsgImpl extends ITransportInterface.Stub {

    private static final String TAG = "TransportMsgImpl";

    private TransportMsgEngine mTransportMsgEngine = null;

    /**
     * Keyed by the listener's binder, so the same client registering again maps to one entry. The
     * concurrent map lets binder threads add or remove entries while the handler iterates.
     */
    private ConcurrentHashMap<IBinder, Record> mListenerMap = new ConcurrentHashMap<IBinder, Record>();

    private ClientDeathRecipient.BinderRecipientCallBack mBinderCallBack = new ClientDeathRecipient.BinderRecipientCallBack() {

        @Override
        public void binderDied(IBinder who) {
            // Runs when a registered client process dies: the entry is dropped and its death link
            // is released.
            Record record = mListenerMap.remove(who);
            record.mBinder.unlinkToDeath(record.mCdr, 0);
        }
    };

    private static final int EVENT_NEW_MSG_ARRIAVED = 100;

    public TransportMsgImpl(TransportMsgEngine transportMsgEngine) {
        mTransportMsgEngine = transportMsgEngine;
        // Field initializers run before the constructor body, so mHandler is already built here
        // even though it is declared further down.
        mTransportMsgEngine.registForMessageArriaved(mHandler, EVENT_NEW_MSG_ARRIAVED, null);
    }

    @Override
    public void send(String pduString) throws RemoteException {
        mTransportMsgEngine.send(pduString);
    }

    @Override
    public void sendVideoSurveillancePTZ(int command, String targetUdn) throws RemoteException {
        mTransportMsgEngine.sendVideoSurveillancePTZ(command, targetUdn);
    }

    @Override
    public void registerListener(ITransportStateListener listener) throws RemoteException {
        if (listener != null) {
            MyLog.i(TAG, "registerListener()");
            // A repeat registration from the same binder only swaps the listener object and keeps
            // the existing death link, so linkToDeath is not called twice.
            if (mListenerMap.containsKey(listener.asBinder())) {
                mListenerMap.get(listener.asBinder()).mListener = listener;
            } else {
                Record record = new Record();
                record.mBinder = listener.asBinder();
                record.mListener = listener;
                record.mCdr = new ClientDeathRecipient(listener.asBinder(), mBinderCallBack);
                // linkToDeath runs before put: if it throws, nothing is stored and the
                // RemoteException goes back to the caller.
                record.mBinder.linkToDeath(record.mCdr, 0);
                mListenerMap.put(listener.asBinder(), record);
            }
        } else {
            MyLog.i(TAG, "registerListener() listener = null");
        }
    }

    @Override
    public void unRegisterListener(ITransportStateListener listener) throws RemoteException {
        // A null listener or one that was never registered is ignored without logging.
        if (listener != null) {
            if (mListenerMap.containsKey(listener.asBinder())) {
                Record record = mListenerMap.remove(listener.asBinder());
                record.mBinder.unlinkToDeath(record.mCdr, 0);
            }
        }
    }

    @Override
    public void sendCellid(String cellInfo) throws RemoteException {
        mTransportMsgEngine.sendCellID(cellInfo);
    }

    private Handler mHandler = new WorkHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_NEW_MSG_ARRIAVED) {
                AsyncResult result = (AsyncResult) msg.obj;
                MyLog.i(TAG, "MESSAGE ARRIVED");
                // The event's AsyncResult carries a ShortMsgInfo, and its user data is the PDU
                // string handed to listeners.
                String pduString = ((ShortMsgInfo) result.result).getUserData();
                MyLog.i(TAG, "MESSAGE ARRIVED PUD STRING IS " + pduString);
                if (pduString != null) {
                    Set<Map.Entry<IBinder, Record>> recordSet = mListenerMap.entrySet();
                    // A RemoteException from one listener is logged and the loop goes on to the
                    // others.
                    for (Map.Entry<IBinder, Record> entry : recordSet) {
                        try {
                            entry.getValue().mListener.onNewMsgArraied(pduString);
                        } catch (RemoteException e) {
                            MyLog.e(TAG, "onNewMsgArraied remote inovation failed");
                        }
                    }
                } else {
                    MyLog.e(TAG, "nas parse error, pdu string can not be parse into nasMessage");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binder, listener and death recipient for one client, so the link can be undone on unregister
     * or death.
     */
    private static class Record {
        IBinder mBinder;
        ITransportStateListener mListener;
        ClientDeathRecipient mCdr;
    }

}
