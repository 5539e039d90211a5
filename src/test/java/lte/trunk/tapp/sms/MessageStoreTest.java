/*
 * Drives the SMS store through SmsManager after booting the host. Two messages from one peer are
 * saved straight through TmoSmsmmsProcessor, and the test checks the thread's count, snippet, read
 * flag and unread counts. It then marks the peer read, saves, finds and deletes a draft, and
 * finally deletes the thread. The overall unread count is taken before saving and compared as a
 * difference, so the test does not depend on what the store held before.
 */
package lte.trunk.tapp.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
    /**
     * The type argument passed to every SmsManager call in this test.
     */
    private static final int TMO = 1;

    private static final String PEER = "4004";

    private static ESmsMsg received(String text, long packageId)
    {
        ESmsMsg msg = new ESmsMsg("1001", PEER, "0001", text, null, null, null, null, null, 0);
        msg.setTimestamp(packageId);
        return msg;
    }

    /**
     * Searches the thread list for the given id and returns null when no thread has it, which the
     * last checks rely on after deletion.
     */
    private static SmsmmsThreadInfo thread(SmsManager sms, int threadId)
    {
        for (SmsmmsThreadInfo info : sms.getSmsmmsThreadInfoList(TMO))
        {
            if (info.get_id() == threadId)
            {
                return info;
            }
        }
        return null;
    }

    @Test
    public void threadsUnreadReadDraftsAndDeleteThroughTheProxy()
    {
        Application app = Host.boot();
        assertTrue(Host.registeredNames().contains(SmsManager.SVC_NAME));
        SmsManager sms = new SmsManager(app, null);
        int unread = sms.getUnreadCount(TMO);
        TmoSmsmmsProcessor.saveESmsMsg(received("hello", 11L), app);
        TmoSmsmmsProcessor.saveESmsMsg(received("again", 12L), app);

        // The thread is found by the peer number alone; both saved messages must share it.
        int threadId = SmsManager.getThreadidInThreadTable(PEER, 0, app);
        SmsmmsThreadInfo info = thread(sms, threadId);
        assertEquals(2, info.getMsgCount());
        // The snippet is the text of the later of the two saved messages.
        assertEquals("again", info.getSnippet());
        assertEquals(0, info.getRead());
        assertEquals(unread + 2, sms.getUnreadCount(TMO));
        assertEquals(2, sms.getUnreadCount(threadId, TMO));

        // Marking by peer clears both messages, so the overall count falls back to its value
        // before saving.
        sms.setReadSms(PEER, false, TMO);
        assertEquals(unread, sms.getUnreadCount(TMO));
        assertEquals(1, thread(sms, threadId).getRead());

        ESmsMsg draft = new ESmsMsg(PEER, "1001", "0001", "not sent yet", null, null, null, null, null, 1);
        assertTrue(sms.saveDraftMsg(draft, TMO));
        assertTrue(sms.hasDraftMsg(PEER, TMO));
        SmsmmsInfo saved = sms.getDraftMsg(threadId, TMO);
        assertEquals("not sent yet", saved.getBody());
        // Saving the draft leaves the thread's message count at 2.
        assertEquals(2, thread(sms, threadId).getMsgCount());
        assertEquals(1, sms.deleteDraft(saved, TMO));
        // hasDraftMsg is asked by thread id here and by peer above; both forms must agree.
        assertFalse(sms.hasDraftMsg(threadId, TMO));

        assertTrue(sms.deleteMessageByThreadId(new Integer[] {threadId}, TMO));
        assertNull(thread(sms, threadId));
        assertNull(sms.getDraftMsg(PEER, TMO));
    }
}
