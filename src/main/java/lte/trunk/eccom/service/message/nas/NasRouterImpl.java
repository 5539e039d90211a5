/*
 * Connects the message service to the NAS transport. Outgoing SMS, MMS, ack and version requests
 * go straight to a NasMessageSenderImpl. Incoming NAS messages arrive through
 * transportStateListener, are converted to ESmsMsg and are passed to receiverCallback. The
 * listener is attached only when Btrunc mode is active and the transport reports its service
 * available. Until then, registration is retried through a self-addressed alarm broadcast every
 * 2000 ms, and login and Btrunc account broadcasts re-run the availability check to attach or
 * detach the listener.
 */
package lte.trunk.eccom.service.message.nas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import lte.trunk.eccom.service.message.BtruncAccountReceiver;
import lte.trunk.eccom.service.message.IMessageReceiverCallback;
import lte.trunk.eccom.service.message.IMessageSender;
import lte.trunk.eccom.service.message.IRouterWraper;
import lte.trunk.eccom.service.message.SendResult;
import lte.trunk.eccom.service.message.util.NasMessageConverter;
import lte.trunk.ecomm.common.transport.NasMessage;
import lte.trunk.ecomm.common.transport.TransportManager;
import lte.trunk.ecomm.common.transport.TransportStateListener;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.utils.TappSmeUtils;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Routes messages over the NAS channel.
 */
public class NasRouterImpl implements IRouterWraper {
    private static final String TAG = "NasRouterImpl";

    /**
     * This action is both the alarm's broadcast and an action in SmsBroadcastReceiver's filter,
     * which closes the retry loop; the spelling must match on both sides.
     */
    private static final String REGISTER_TRANSPORT_MANAGER = "lte.trunk.action.tapp.RESGISTER_TRANSPORT_SERVICE";

    /**
     * A fixed request code makes every setAckAlarm call build the same PendingIntent, so a later
     * call replaces or cancels the earlier alarm.
     */
    private static final int REGISTER_TRANSPORT_REQUESTCODE = 1;

    IMessageSender<NasMessage> nasMessageSender;

    Context mContext;

    IMessageReceiverCallback receiverCallback;

    TransportManager transportManager;

    /**
     * The order matters: transportManager must be fetched before the sender and the first
     * registration attempt use it. The receivers must be registered before initilTransportManager
     * so the first retry alarm has somewhere to land.
     */
    public NasRouterImpl(Context mContext, IMessageReceiverCallback receiverCallback) {
        this.receiverCallback = receiverCallback;
        this.mContext = mContext;
        transportManager = TransportManager.getInstance();
        nasMessageSender=new NasMessageSenderImpl(mContext,transportManager);
        initialReceiver();
        initilTransportManager();
    }

    @Override
    public SendResult sendSms(ESmsMsg inputMsg) {
        return nasMessageSender.sendSms(inputMsg);
    }

    @Override
    public SendResult sendMms(ESmsMsg inputMsg) {
        return nasMessageSender.sendMms(inputMsg);
    }

    @Override
    public void sendAck(ESmsMsg inputMsg) {

        nasMessageSender.sendAck(inputMsg);

    }

    @Override
    public void sendVersion() {
        nasMessageSender.sendVersion();
    }

    private void initialReceiver() {
        MyLog.i(TAG, "register sms broadcast receiver");
        SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN_FOR_SMS");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction(REGISTER_TRANSPORT_MANAGER);
        // Only senders holding this permission can deliver. DATA_CENTER_AVAILABLE,
        // USER_LOGIN_FOR_SMS and USER_LOGOUT pass the filter, but onReceive only logs them.
        mContext.registerReceiver(smsReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        MyLog.i(TAG, "register btrunc accont receiver");
        BtruncBroadcastProcessor btruncBroadcastProcessor = new BtruncBroadcastProcessor();
        // Both account-ready and account-change broadcasts end in updateIsTappAvailable(true)
        // through BtruncBroadcastProcessor.
        BtruncAccountReceiver btruncAccountReceiver = new BtruncAccountReceiver(btruncBroadcastProcessor);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE");
        filter1.addAction("lte.trunk.action.BTRUNC_ACCOUNT_READY");
        mContext.registerReceiver(btruncAccountReceiver, filter1, "lte.trunk.permission.READ_USER_STATE", null);

    }

    public class SmsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            MyLog.i(TAG, "SmsBroadcastReceiver recieve intent " + intentAction);
            // The retry alarm fired, so registration is attempted again, which may schedule
            // another alarm.
            if (intentAction.equals(REGISTER_TRANSPORT_MANAGER)) {
                initilTransportManager();
            }

            if (intentAction.equals("lte.trunk.action.tapp.USER_LOGIN")) {
                // A missing extra defaults to 1, so a login broadcast without loginMode still
                // triggers the availability check; modes other than 0 or 1 are ignored.
                int loginMode = intent.getIntExtra("loginMode", 1);
                MyLog.i(TAG, "SmsBroadcastReceiver recieve login mode " + loginMode);
                if (loginMode == 0 || 1 == loginMode) {
                    updateIsTappAvailable(true);
                }

            }

        }
    }

    private void initilTransportManager() {
        if (transportManager == null) {
            MyLog.e(TAG, "transportManager is null , error");
            return;
        }
        // Outside Btrunc mode nothing is registered and no alarm is scheduled, so the retry loop
        // stops here.
        if (TappSmeUtils.isWorkInBtrunc()) {

            boolean isTapAvailable = transportManager.isServiceAvailable();

            if (!isTapAvailable) {
                // retry registration later via the alarm broadcast
                MyLog.i(TAG, " transport not availble , schedual register in 2000 ms");
                // The alarm broadcast reaches SmsBroadcastReceiver, which calls this method again,
                // so attempts repeat every 2000 ms while the service stays unavailable.
                setAckAlarm(2000);
            } else {
                MyLog.i(TAG, " transport availble , manager register listener");
                transportManager.registerListener(transportStateListener);
                // A length of zero cancels any retry still pending now that the listener is
                // attached.
                setAckAlarm(0);
            }
        } else {
            MyLog.i(TAG, " not work in sme btrunc mode , nas not initialized");
        }

    }

    /**
     * A positive length sets a one-shot alarm that wakes the device at elapsed realtime plus the
     * length; for example, 2000 at an elapsed time of 50000 fires at 52000. Zero or a negative
     * length cancels the alarm instead. The intent is limited to the SMS package.
     */
    public void setAckAlarm(int timerLength) {

        MyLog.i(TAG, "AlarmTimer, timelength=" + timerLength);

        Intent intent = new Intent(REGISTER_TRANSPORT_MANAGER);

        String packageName = SmsManager.getSmsPackageName();
        intent.setPackage(packageName);

        // With flags 0 and the same request code and intent, this matches an existing
        // PendingIntent, so cancel removes the alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, REGISTER_TRANSPORT_REQUESTCODE, intent, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        if (timerLength > 0) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timerLength, pendingIntent);
            MyLog.i(TAG, "start AlarmTimer, timelength=" + timerLength);
        } else {
            am.cancel(pendingIntent);
            MyLog.i(TAG, "cancel AlarmTimer, timerIntentAction=");
        }

    }

    /**
     * The transport calls this with each incoming message and with processing or connection
     * results.
     */
    TransportStateListener transportStateListener = new TransportStateListener() {

        @Override
        public void onNewMsgArraied(NasMessage msg) {

            if (msg == null) {
                MyLog.e(TAG, "received nas message is null");
                return;
            }
            // The config value is read for every message and defaults to 0 when absent; only 0
            // enables the second log line below.
            String uri = DataManager.getUriFor("cm_tapp_config", "T1404");
            DataManager defaultManagerTmp = DataManager.getDefaultManager();
            int type = defaultManagerTmp.getInt(uri, 0);

            MyLog.i("SP_KPI", "[SMS]" + "receiveNasMessage: to="
                    + Utils.toSafeText(msg.getCalledParty())
                    + ",from="
                    + Utils.toSafeText(msg.getCallingParty())
                    + ",tid="
                    + msg.getTransactionIdentifier()
                    + ",pudtype="
                    + msg.getPduType()
                    + ",body="
                    + Utils.toSafeText(msg.getText()));
            if (type == 0) {
                MyLog.i("RECV SMS", "receiveNasMessage: to="
                        + Utils.toSafeText(msg.getCalledParty())
                        + ",from="
                        + Utils.toSafeText(msg.getCallingParty())
                        + ",id="
                        + msg.getTransactionIdentifier()
                        + ",pudtype="
                        + msg.getPduType()
                        + ",body="
                        + Utils.toSafeText(msg.getText()));
            }

            // transform to ESmsMsg to upper layer
            ESmsMsg receivedMsg = NasMessageConverter.getSmsMsgFromNasMessage(msg, 0);
            MyLog.i(TAG, "receiveMsg is " + receivedMsg);

            // discard own group messages echoed back
            boolean isGroupMsg = !TextUtils.isEmpty(receivedMsg.getMsgGroup());
            String myNumber = SMManager.getDefaultManager().getBtruncUserdn();
            // The own number is compared only after its country code is stripped.
            myNumber = UserNumberUtil.getNumberWithoutCountryCode(myNumber);
            boolean isSentByMyself = receivedMsg.getFrom().equalsIgnoreCase(myNumber);
            boolean isMsgTypeNasShortMsg = receivedMsg.getMsgType().equalsIgnoreCase("0X14");

            // All three conditions are needed. For example, group "G1", sender equal to the own
            // number, and type "0x14" (compared case-insensitively) is dropped. The same message
            // with no group, or with another type, still reaches the callback.
            boolean shouldDiscardMsg = isGroupMsg && isSentByMyself && isMsgTypeNasShortMsg;

            if (shouldDiscardMsg) {
                MyLog.i(TAG, "received my sent nas message in group, should discard");
                return;
            }

            receiverCallback.processMsg(receivedMsg);

        }

        @Override
        public void onNotifyProcessResult(int reason) {

            MyLog.i(TAG, "on NotifyProcess Result reason is " + reason);
            // The reason is forwarded unchanged to the upper layer.
            receiverCallback.processConnectionStatusChanged(reason);

        }

    };

    /**
     * With true, the listener is attached when both the service and Btrunc mode are available and
     * detached otherwise; with false, it is detached unconditionally.
     */
    private void updateIsTappAvailable(boolean login) {

        if (true == login) {

            boolean TappAvailable = getIsTappAvailableFromDC();
            if (TappAvailable) {
                transportManager.registerListener(transportStateListener);
                MyLog.i(TAG, " online login  nasConnect, receive TappAvailable.");
            } else {

                transportManager.unregisterListener(transportStateListener);
                MyLog.i(TAG, " offline login nasDisconnect, receive TappUnAvailable.");
            }

        } else {
            transportManager.unregisterListener(transportStateListener);
            MyLog.i(TAG, "nasConnect, receive TappUnAvailable.");
        }
    }

    /**
     * Both conditions must hold; either one false reports unavailable.
     */
    private boolean getIsTappAvailableFromDC() {
        boolean isServiceAvalable = transportManager.isServiceAvailable();
        boolean isWorkInSMEBtruncMode = TappSmeUtils.isWorkInBtrunc();
        MyLog.i(TAG, "is ServiceAvalab : " + isServiceAvalable + ", is work in sme btrunc : " + isWorkInSMEBtruncMode);
        return (isServiceAvalable && isWorkInSMEBtruncMode);
    }

    /**
     * Account ready and account change are handled identically, each re-running the login
     * availability check.
     */
    private class BtruncBroadcastProcessor implements BtruncAccountReceiver.BtruncAccountListener {

        @Override
        public void onAccountReady(boolean isFirstReady) {

            MyLog.i(TAG, "BtruncBroadcastProcessor:on AccountReady");
            updateIsTappAvailable(true);

        }

        @Override
        public void onAccountChange() {
            MyLog.i(TAG, "BtruncBroadcastProcessor:on onAccountChange");
            updateIsTappAvailable(true);

        }
    }

    /**
     * Returns null without sending, so callers get no SendResult for LBS messages on this router.
     */
    @Override
    public SendResult sendGis(ELbsMsg inputLbsMsg) {
        return null;
    }

}
