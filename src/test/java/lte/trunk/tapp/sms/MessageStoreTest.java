package lte.trunk.tapp.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class MessageStoreTest
{
    private static final int TMO = 1;

    private static ESmsMsg received(String from, String text, long packageId)
    {
        ESmsMsg msg = new ESmsMsg("1001", from, "0001", text, null, null, null, null, null, 0);
        msg.setTimestamp(packageId);
        return msg;
    }

    @Test
    public void threadsUnreadReadDraftsAndDeleteThroughTheProxy()
    {
        Application app = Host.boot();
        assertTrue(Host.registeredNames().contains("smssvc"));
        TmoSmsmmsProcessor.saveESmsMsg(received("2002", "hello", 11L), app);
        TmoSmsmmsProcessor.saveESmsMsg(received("2002", "again", 12L), app);
        SmsManager sms = new SmsManager(app, null);

        List<SmsmmsThreadInfo> threads = sms.getSmsmmsThreadInfoList(TMO);
        assertEquals(1, threads.size());
        assertEquals("2002", threads.get(0).getRecipient());
        assertEquals(2, threads.get(0).getMsgCount());
        assertEquals("again", threads.get(0).getSnippet());
        int threadId = threads.get(0).get_id();
        assertEquals(2, sms.getUnreadCount(TMO));
        assertEquals(2, sms.getUnreadCount(threadId, TMO));

        sms.setReadSms("2002", false, TMO);
        assertEquals(0, sms.getUnreadCount(TMO));
        assertEquals(1, sms.getSmsmmsThreadInfoList(TMO).get(0).getRead());

        ESmsMsg draft = new ESmsMsg("2002", "1001", "0001", "not sent yet", null, null, null, null, null, 1);
        assertTrue(sms.saveDraftMsg(draft, TMO));
        assertTrue(sms.hasDraftMsg("2002", TMO));
        SmsmmsInfo saved = sms.getDraftMsg(threadId, TMO);
        assertEquals("not sent yet", saved.getBody());
        assertEquals(2, sms.getSmsmmsThreadInfoList(TMO).get(0).getMsgCount());
        assertEquals(1, sms.deleteDraft(saved, TMO));
        assertFalse(sms.hasDraftMsg(threadId, TMO));

        assertTrue(sms.deleteMessageByThreadId(new Integer[] {threadId}, TMO));
        assertTrue(sms.getSmsmmsThreadInfoList(TMO).isEmpty());
        assertNull(sms.getDraftMsg("2002", TMO));
    }
}
