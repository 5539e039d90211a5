/*
 * Tests RegistrantList and AsyncResult with a main-looper Handler that copies each message it
 * handles into mGot. The first test registers one handler twice and notifies twice, checking the
 * code, user object, result and exception of each delivery. It then removes the handler and
 * expects no more deliveries. The second test checks that AsyncResult.forMessage keeps the
 * caller's object for the reply. Deliveries are queued, so each test idles the main looper before
 * checking.
 */
package lte.trunk.ecomm.common.utils.registrantlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrantListTest
{
    private final List<Message> mGot = new ArrayList<Message>();

    private final Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Copies the message, because the looper recycles the original after handleMessage
            // returns and its fields may be reused.
            mGot.add(Message.obtain(msg));
        }
    };

    @Test
    public void listenerGetsItsOwnCodeAndObjectWithTheResultUntilRemoved()
    {
        RegistrantList list = new RegistrantList();
        list.addUnique(mHandler, 1, "old");
        // A second registration of the same handler replaces the first.
        list.addUnique(mHandler, 7, "mine");
        Exception error = new Exception("failed");

        // Only a result is passed here; the list wraps it with the registrant's own code and user
        // object, so the handler sees 7, "mine" and a null exception.
        list.notifyResult("r1");
        list.notifyRegistrants(new AsyncResult(null, "r2", error));
        // Notifications are posted, so nothing is in mGot until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Two deliveries rather than four show that the second addUnique replaced the first
        // registration.
        assertEquals(2, mGot.size());
        AsyncResult first = (AsyncResult) mGot.get(0).obj;
        assertEquals(7, mGot.get(0).what);
        assertEquals("mine", first.userObj);
        assertEquals("r1", first.result);
        assertNull(first.exception);
        AsyncResult second = (AsyncResult) mGot.get(1).obj;
        assertEquals("mine", second.userObj);
        assertSame(error, second.exception);

        list.remove(mHandler);
        list.notifyResult("r3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mGot.size());
        // A size of 0 confirms that remove dropped the only registrant.
        assertEquals(0, list.size());
    }

    @Test
    public void forMessageWrapsTheCallersObjectForTheReply()
    {
        Message msg = mHandler.obtainMessage(3, "cookie");
        // forMessage sets msg.obj to an AsyncResult whose userObj is the original "cookie" and
        // whose result is "ret".
        AsyncResult.forMessage(msg, "ret", null);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        AsyncResult ar = (AsyncResult) mGot.get(0).obj;
        assertEquals("cookie", ar.userObj);
        assertEquals("ret", ar.result);
    }
}
