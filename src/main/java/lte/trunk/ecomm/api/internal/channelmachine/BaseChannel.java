/*
 * Base for call channels that talk to a remote channel service. It gets the service interface
 * through a ChannelServiceProxy, registers two Binder callback stubs with it, and forwards their
 * events to subclasses and to an optional service-state listener. Each stub only packs its data
 * into a Message and posts it to ChannelHandler. The handler then calls onCallStateChanged,
 * onCallProcessChanged or the ChannelServiceStateListener on its own Looper thread.
 * GroupCallChannel calls the two register methods from its constructor, and clearListener undoes
 * both. Every remote call is skipped with a log when the service interface cannot be obtained.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * manage channel service binding
 * base call operations attribute to private call and group call
 * such as listener manage, operation check and so on.
 */
public abstract class BaseChannel {

    private static final String BASE_TAG = "BaseChannel";
    private static final String KEY_CALL_STATE = "CallState";

    /**
     * Message codes shared by the stubs and ChannelHandler: each stub posts one code and the
     * handler switches on it.
     */
    private static final int ACTION_CALL_STATE = 1;
    private static final int ACTION_PROCESS_STATE = 2;
    private static final int ACTION_SERVICE_STATE = 3;

    /**
     * Negative results that subclass operations return in place of a service result. -1 covers an
     * absent service, a rejected argument or a RemoteException; -2 covers an unsupported call
     * type.
     */
    public static final int CHANNEL_ERROR = -1;
    public static final int CHANNEL_NOT_SUPPORT = -2;

    private ChannelServiceProxy mChannelServiceProxy = new ChannelServiceProxy();

    private ChannelServiceStateListener mServiceStateListener = null;

    /**
     * Created during field initialisation, so it binds to the Looper of the thread constructing
     * the channel. That thread must have a Looper, and every forwarded callback runs there.
     */
    private ChannelHandler mHandler = new ChannelHandler(this);

    private static class ChannelHandler extends Handler {
        /**
         * Holds the channel weakly, so messages still queued do not keep a discarded channel
         * alive.
         */
        private WeakReference<BaseChannel> mWeakRef = null;

        public ChannelHandler(BaseChannel channel) {
            mWeakRef = new WeakReference<BaseChannel>(channel);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseChannel obj = mWeakRef.get();
            // The channel may already be collected when a queued message is handled; the message
            // is then logged and dropped.
            if (obj == null) {
                MyLog.e(BASE_TAG, "handleMessage null WeakReference " + msg.what);
                return;
            }

            switch (msg.what) {
                case ACTION_CALL_STATE:
                    Bundle data = msg.getData();
                    // May be null if the stub was handed a null state, so onCallStateChanged
                    // implementations must accept null, as GroupCallChannel does.
                    CallState callState = (CallState)(data.getParcelable(KEY_CALL_STATE));
                    obj.onCallStateChanged(callState);
                    MyLog.i(BASE_TAG, "onCallStateChanged end");
                    break;
                case ACTION_PROCESS_STATE:
                    int state = msg.arg1;
                    int reason = msg.arg2;
                    obj.onCallProcessChanged(state, reason);
                    MyLog.i(BASE_TAG, "onCallProcessChanged end");
                    break;
                case ACTION_SERVICE_STATE:
                    // Read at delivery time rather than when posting, so a listener set or cleared
                    // in between applies to messages already queued.
                    ChannelServiceStateListener listener = obj.getChannelServiceStateListener();
                    if (listener == null) {
                        MyLog.i(BASE_TAG, "listener is null");
                        return;
                    }
                    listener.onServiceStateChanged(msg.arg1);
                    MyLog.i(BASE_TAG, "onServiceStateChanged end");
                    break;

                default:
                    break;
            }
        }
    }

    //listen channel service call state
    private ICallStateListener mChannelStateListener = new ICallStateListener.Stub() {
        @Override
        public void onCallStateChanged(CallState state) throws RemoteException {
            // Called from the service side; it only hands the state to mHandler, so subclass code
            // runs on the handler's thread.
            MyLog.i(BASE_TAG, "onCallStateChanged start");
            Message msg = Message.obtain();
            msg.what = ACTION_CALL_STATE;
            Bundle data = new Bundle();
            // Stored under KEY_CALL_STATE, the same key ChannelHandler reads it back with.
            data.putParcelable(KEY_CALL_STATE, state);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCallProcessChanged(int processType, int reason) throws RemoteException {
            MyLog.i(BASE_TAG, "onCallProcessChanged start");
            Message msg = Message.obtain();
            msg.what = ACTION_PROCESS_STATE;
            // Both ints travel in arg1 and arg2, so no Bundle is needed here.
            msg.arg1 = processType;
            msg.arg2 = reason;
            mHandler.sendMessage(msg);
        }
    };

    private IServiceStateListener mChannelServiceStateListener = new IServiceStateListener.Stub() {
        @Override
        public void onServiceStateChanged(ServiceState state) throws RemoteException {
            // A null state is dropped here, so ChannelHandler's service-state case always gets a
            // real int state.
            if (state == null) {
                MyLog.e(BASE_TAG, "onServiceStateChanged ServiceState is null");
                return;
            }

            MyLog.i(BASE_TAG, "onServiceStateChanged " + state.getState());
            Message msg = Message.obtain();
            msg.what = ACTION_SERVICE_STATE;
            msg.arg1 = state.getState();
            mHandler.sendMessage(msg);
        }
    };

    protected abstract void onCallStateChanged(CallState state);

    protected abstract void onCallProcessChanged(int processType, int reason);

    /**
     * Asks the proxy each time instead of caching, so a lost or regained service shows on the next
     * call. Callers treat a null result as the service being absent.
     */
    protected IChannelInterface getChannelInterface() {
        return mChannelServiceProxy.getInterface();
    }

    protected boolean isServiceExist() {
        if (getChannelInterface() == null) {
            return false;
        } else {
            return true;
        }
    }

    private ChannelServiceStateListener getChannelServiceStateListener() {
        return mServiceStateListener;
    }

    public void setServiceStateListener(ChannelServiceStateListener listener) {
        mServiceStateListener = listener;
    }

    /**
     * Receives the int from ServiceState.getState(), delivered on the handler's thread.
     */
    public interface ChannelServiceStateListener {
        void onServiceStateChanged(int state);
    }

    // register channel state listener to the channel service
    protected void registerChannelStateListener(int callType) {
        // When the service is absent, registration is only logged and skipped; nothing in this
        // class retries it later.
        if (!isServiceExist()) {
            MyLog.e(BASE_TAG, "Channel Service not exist");
            return;
        }

        try {
            // The same stub instance is passed here and to unregisterCallStateListener in
            // clearListener, which lets the service match it on removal.
            getChannelInterface().registerCallStateListener(callType, mChannelStateListener);
        } catch (RemoteException ex) {
            MyLog.e(BASE_TAG, "Channel Service RemoteException");
        }
    }

    // register Service state listener to the channel service
    protected void registerChannelServiceStateListener(int callType) {
        if (!isServiceExist()) {
            MyLog.e(BASE_TAG, "Channel Service not exist");
            return;
        }

        try {
            getChannelInterface().registerServiceStateListener(callType, mChannelServiceStateListener);
        } catch (RemoteException ex) {
            MyLog.e(BASE_TAG, "Channel Service RemoteException");
        }
    }

    //clear listener registered to the channel service
    public void clearListener() {
        // Both unregistrations share one try, so if the first throws, the second is not attempted.
        MyLog.i(BASE_TAG, "clearListener");

        if (!isServiceExist()) {
            MyLog.e(BASE_TAG, "Channel Service not exist");
            return;
        }

        try {
            getChannelInterface().unregisterCallStateListener(mChannelStateListener);
            getChannelInterface().unregisterServiceStateListener(mChannelServiceStateListener);
        } catch (RemoteException ex) {
            MyLog.e(BASE_TAG, "Channel Service RemoteException");
        }
    }
}
