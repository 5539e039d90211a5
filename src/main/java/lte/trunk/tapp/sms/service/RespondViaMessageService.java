/*
 * IntentService for the RESPOND_VIA_MESSAGE action: it reads the reply text from EXTRA_TEXT and
 * the recipients from the intent's data Uri, then either opens the compose screen or sends the
 * text directly. Intents are handled one at a time on the service's worker thread. Redelivery is
 * on, so an intent still being handled is delivered again if the process is killed. In the direct
 * path each semicolon-separated recipient gets its own message and sent broadcast through one
 * SmsManager.
 */
package lte.trunk.tapp.sms.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;

/**
 * Service class for respond via message.
 */
public class RespondViaMessageService extends IntentService
{
    
    /**
     * logging tag.
     */
    private final String TAG = "RespondViaMessageService";
    
    /**
     * delivered action.
     */
    private final static String DELIVERED_ACTION = "delivered";
    
    /** 
     * construction method.
     */
    public RespondViaMessageService()
    {
        super(RespondViaMessageService.class.getName());
        // Makes the service restart with START_REDELIVER_INTENT semantics, so unfinished intents
        // are handed back after a kill.
        setIntentRedelivery(true);
    }
    
    /**
     * construction method.
     * 
     * @param name
     *            name of services
     */
    public RespondViaMessageService(String name)
    {
        super(RespondViaMessageService.class.getName());
        setIntentRedelivery(true);
    }
    
    /**
     * handle the RespondViaMessage intent.
     * 
     * @param intent
     *            RespondViaMessage intent
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        MyLog.i(TAG, "the intent was received");

        String action = intent.getAction();
        if (!"android.intent.action.RESPOND_VIA_MESSAGE".equals(action))
        {
            MyLog.i(TAG, "the action is unmatched");
            return;
        }

        // get bundle from intent
        Bundle extras = intent.getExtras();

        // check whether the extras is null
        if (extras == null)
        {
            MyLog.i(TAG, "the extras is null");
            return;
        }

        // get message and recipients
        String message = extras.getString(Intent.EXTRA_TEXT);
        Uri intentUri = intent.getData();
        String recipients = null;
        // For a Uri such as smsto:123;456?body=hi, the scheme-specific part is "123;456?body=hi",
        // and cutting at '?' leaves "123;456".
        if (intentUri != null)
        {
            recipients = intentUri.getSchemeSpecificPart();
            int pos = recipients.indexOf('?');
            // cut off the query part, if there is one
            if (pos != -1)
            {
                recipients = recipients.substring(0, pos);
            }
        }

        // A missing data Uri leaves recipients null, so this one check rejects both a missing Uri
        // and an empty address list.
        if (TextUtils.isEmpty(recipients))
        {
            MyLog.i(TAG, "Recipients cannot be empty");
            return;
        }

        boolean showUi = extras.getBoolean("showUI", false);
        // The UI path skips the empty-message check below and reuses the received intent, with its
        // data and extras, aimed at the compose activity.
        if (showUi)
        {

            // start SmsMmsEditor to create sms or mms
            intent.setClassName(this, "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            if (TextUtils.isEmpty(message))
            {
                MyLog.i(TAG, "message cannot be empty");
                return;
            }

            // TextUtils.split keeps empty pieces, so "123;;456" gives three entries, one of them
            // "", and "123;" gives "123" and "".
            String[] dests = TextUtils.split(recipients, ";");

            SmsManager facade = new SmsManager(this, null);
            
            for (int i = 0; i < dests.length; i++)
            {
                ESmsMsg smsMsg = new ESmsMsg();
                smsMsg.setTo(dests[i]);
                smsMsg.setMsgText(message);
                smsMsg.setMsgType("0001");
                
                // All recipients use request code 0 and intents with the same action and package,
                // so getBroadcast matches them and returns the same PendingIntent each time.
                Intent pintent = new Intent(RespondViaMessageService.DELIVERED_ACTION);
                String pkgName = SmsManager.getSmsPackageName();
                pintent.setPackage(pkgName);
                // 0x01000000: also deliver to receivers of apps in the background
                pintent.addFlags(16777216);
                PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, pintent, 0);
                facade.sendSmsMms(smsMsg, 0, sentIntent);
            }
           
            
        }
    }
}
