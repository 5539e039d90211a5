/*
 * Connects one client to the private call part of the channel service. Call states coming from
 * BaseChannel are filtered, copied into a CallSessionInfo and delivered as the foreground call of
 * the single PrivateCallInfo held here. Process events are passed straight through. Both go to the
 * listener set by setStateListener and are dropped with a log when none is set. dial,
 * emergencyCall, accept, reject and hangup each check that the service exists, forward over the
 * remote interface and map failures to CHANNEL_ERROR.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.ecomm.api.privatecall.CallSessionInfo;
import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.api.privatecall.PrivateCallStateListener;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Private call side of the channel service. It filters call states down to private call updates
 * and mirrors them into the foreground call of one PrivateCallInfo.
 */
public class PrivateCallChannel extends BaseChannel {
    private static final String TAG = "PrivateCallChannel";

    private PrivateCallStateListener mStateListener = null;
    /**
     * The same PrivateCallInfo object is handed to the listener on every update; only its
     * foreground call is replaced each time.
     */
    private PrivateCallInfo mPrivateCallInfo = new PrivateCallInfo();

    public PrivateCallChannel() {
        // Registration happens at construction, so states can reach onCallStateChanged before any
        // listener is set; those are logged and dropped.
        registerChannelStateListener(4);
        registerChannelServiceStateListener(4);
    }

    public void setStateListener(PrivateCallStateListener listener) {
        MyLog.i(TAG, "setStateListener " + (listener == null ? "null" : ""));
        mStateListener = listener;
    }

    @Override
    public void clearListener() {
        setStateListener(null);
        // The own listener is dropped before the base class clears its own.
        super.clearListener();
    }

    @Override
    protected void onCallStateChanged(CallState state) {
        if (state == null) {
            MyLog.e(TAG, "CallState is null");
            return;
        }

        PrivateCallState privateCallState = state.getPrivateCallState();
        // Only states that carry a private call part with the update flag set go on; all others
        // are logged and ignored.
        if (privateCallState == null || !privateCallState.isUpdate()) {
            MyLog.i(TAG, "not private call state changed");
            return;
        }

        // The number is logged only through Utils.toSafeText.
        MyLog.i(TAG, "transformStateData callState = " + privateCallState.getCallState()
                + " callType = " + privateCallState.getCallType()
                + " callNumber = " + Utils.toSafeText(privateCallState.getCallNumber()));

        // The field is read once into a local, so the null check and the call use the same
        // listener even if setStateListener runs in between.
        PrivateCallStateListener listener = mStateListener;
        if (listener == null) {
            MyLog.e(TAG, "listener is null");
            return;
        }

        // A fresh CallSessionInfo is built for each update, so session objects already handed to
        // the listener are not changed afterwards.
        CallSessionInfo callSessionInfo = new CallSessionInfo();
        callSessionInfo.setCallType(privateCallState.getCallType());
        callSessionInfo.setState(privateCallState.getCallState());
        callSessionInfo.setCause(privateCallState.getCause());
        callSessionInfo.setContactNumber(privateCallState.getCallNumber());
        callSessionInfo.setContactName(privateCallState.getCallName());
        mPrivateCallInfo.setForegroundCall(callSessionInfo);
        listener.onPrivateCallInfoChanged(mPrivateCallInfo);
    }

    @Override
    protected void onCallProcessChanged(int processType, int reason) {
        PrivateCallStateListener listener = mStateListener;
        if (listener == null) {
            MyLog.e(TAG, "listener is null");
            return;
        }
        listener.onNotifyProcessEvent(processType, reason);
    }

    public int dial(String number, int callType) {
        // A null or empty number fails with CHANNEL_ERROR without contacting the service.
        if (TextUtils.isEmpty(number)) {
            return CHANNEL_ERROR;
        }

        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            // The service's return code is passed through unchanged, and a RemoteException becomes
            // CHANNEL_ERROR, as in the other call actions.
            return getChannelInterface().dial(number, callType);
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int emergencyCall() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            return getChannelInterface().emergencyCall();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int accept() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            return getChannelInterface().accept();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int reject() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            return getChannelInterface().reject();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int hangup() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            return getChannelInterface().hangup();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }
}
