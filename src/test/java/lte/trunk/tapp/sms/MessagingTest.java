/*
 * Boots the host and runs the SMS flow in both directions. A message sent through SmsManager is
 * polled for until its thread and stored row appear. Then an ack carrying that row's attach time
 * is given to the XMPP receiver and must set the row's status to 1. A message given to the
 * receiver is stored, raises the unread counts by one and is broadcast with its body. The receiver
 * is built on the SmsFacade binder that the running SmsService returns from onBind.
 */
package lte.trunk.tapp.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.eccom.service.message.xmpp.XmppMessageReceiverImpl;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sms.service.SmsFacade;
import lte.trunk.tapp.sms.service.SmsService;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

/**
 * Sending and receiving to the router boundary: a message from the other account is handed to
 * the XMPP receiver the way the XMPP router hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class MessagingTest
{
    /**
     * The type argument passed to every SmsManager call in these tests.
     */
    private static final int TMO = 1;

    /**
     * Takes the instance the host already runs and calls onBind directly with the intent
     * ServiceManager builds for its component. Host.service returns null if boot did not create
     * SmsService, and the onBind call would then fail.
     */
    private static SmsFacade facade(Application app)
    {
        SmsService service = Host.service(SmsService.class);
        return (SmsFacade) service.onBind(ServiceManager.createServiceIntent(new ComponentName(app, SmsService.class)));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), until the sent message is stored. It returns
     * null on timeout, so .get(0) at the call site throws instead of an assertion failing.
     */
    private static List<SmsmmsInfo> waitForChat(SmsManager sms, int threadId) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            List<SmsmmsInfo> msgs = sms.getChatSmsMsgs(threadId, TMO);
            if (msgs != null && !msgs.isEmpty())
            {
                return msgs;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Same polling for the thread id. Any id above 0 counts as found, and -1 means none appeared
     * in about 5 s.
     */
    private static int waitForThread(Application app, String peer) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            int threadId = SmsManager.getThreadidInThreadTable(peer, 0, app);
            if (threadId > 0)
            {
                return threadId;
            }
            Thread.sleep(50);
        }
        return -1;
    }

    @Test
    public void sentMessageIsStoredInItsThreadAndTheAckMarksItSent() throws Exception
    {
        Application app = Host.boot();
        SmsManager sms = new SmsManager(app, null);
        // The last argument is 1 here and 0 for the received message below; the stored row reads
        // direction 1.
        ESmsMsg msg = new ESmsMsg("3003", "1001", "0001", "hello", null, null, null, null, null, 1);

        sms.sendSmsMms(msg, TMO, null);
        int threadId = waitForThread(app, "3003");
        assertTrue(threadId > 0);
        SmsmmsInfo sent = waitForChat(sms, threadId).get(0);
        assertEquals("3003", sent.getAddress());
        assertEquals(1, sent.getDirection());
        assertEquals("hello", sent.getBody());

        // The ack has the parties swapped and type code 0010. The sent row's attach time, set as
        // its timestamp, is the only field that ties it to that row here.
        ESmsMsg ack = new ESmsMsg("1001", "3003", "0010", "", null, null, null, null, null, 0);
        ack.setTimestamp(sent.getAttatch_time());
        new XmppMessageReceiverImpl(app, facade(app), 0).processMsg(ack);
        // After the ack, the test expects status 1 on the row it ties to.
        assertEquals(1, sms.getSmsmmsInfo(sent.getId(), false, TMO).getStatus());
    }

    @Test
    public void receivedMessageIsStoredCountedAndAnnounced() throws Exception
    {
        Application app = Host.boot();
        SmsManager sms = new SmsManager(app, null);
        ESmsMsg in = new ESmsMsg("1001", "2002", "0001", "hi there", null, null, null, null, null, 0);
        in.setTimestamp(42L);

        int unread = sms.getUnreadCount(TMO);
        new XmppMessageReceiverImpl(app, facade(app), 0).processMsg(in);
        // Runs what is due on the main looper, so that work queued there while processing is done
        // before the checks.
        Host.idle();

        assertEquals(unread + 1, sms.getUnreadCount(TMO));
        int threadId = SmsManager.getThreadidInThreadTable("2002", 0, app);
        assertEquals(1, sms.getUnreadCount(threadId, TMO));
        assertEquals("hi there", sms.getChatSmsMsgs(threadId, TMO).get(0).getBody());
        // Other recorded broadcasts, such as the boot's BOOT_COMPLETED, are skipped; if several
        // carry the received action, the last one is checked.
        Intent announced = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            if (SmsManager.ACTION_SMSMMS_RECEIVED.equals(intent.getAction()))
            {
                announced = intent;
            }
        }
        assertNotNull(announced);
        assertEquals("hi there", announced.getStringExtra(SmsManager.EXTRA_DATA_NAME_MSG_BODY));
    }
}
