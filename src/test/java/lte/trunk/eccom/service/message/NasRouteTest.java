/*
 * Sends a NAS short message through RouterManager on a booted B-TrunC terminal, then waits until
 * the SMS/MMS content provider holds more rows than it did before the send. The count is taken
 * after boot and before sending, so only growth matters and rows left over from boot do not.
 */
package lte.trunk.eccom.service.message;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class NasRouteTest
{
    /**
     * Content URI of the stored messages that storedMessages counts.
     */
    private static final Uri SMSMMS = Uri.parse("content://lte.trunk.tapp.sms.database.SmsmmsDBProvider/smsmms");

    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    /**
     * Counts the rows the provider returns for SMSMMS, and a null cursor counts as zero. The
     * cursor is closed in finally even if getCount throws.
     */
    private static int storedMessages(Application app)
    {
        Cursor cursor = app.getContentResolver().query(SMSMMS, null, null, null, null);
        try
        {
            return cursor == null ? 0 : cursor.getCount();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Test
    public void nasShortMessageGoesOutByTheModemAndTheReceivedOneIsStored() throws Exception
    {
        final Application app = BtruncTerminal.boot();
        final int before = storedMessages(app);

        ESmsMsg message = new ESmsMsg();
        message.setDirection(1);
        // Sender and receiver are both the booted subscriber, so the message goes out and comes
        // back to this same terminal.
        message.setFrom(BtruncTerminal.USER);
        message.setTo(BtruncTerminal.USER);
        message.setMsgType("0X14");
        message.setMsgText("hi");
        message.setTimestamp(System.currentTimeMillis());
        assertTrue(RouterManager.getInstance(null, app).sendSmsMessage(message).isSuccess());

        // await keeps advancing the main looper for about 5 s, so the new row may show up only
        // after several rounds.
        assertTrue(BtruncTerminal.await(() -> storedMessages(app) > before));
    }
}
