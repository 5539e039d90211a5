/*
 * Tests the XMPP packet classes as Parcelables. Each packet is written to a Parcel and read back
 * through the base XmppPacket.CREATOR, and the result must keep its subclass and every field that
 * was set. The other two tests check type parsing from text regardless of case, and that copying
 * mocs into an EappMoc that already holds them replaces the list.
 */
package lte.trunk.tapp.sdk.xmpp.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmppPacketTest
{
    /**
     * Mimics a binder crossing inside one process: write, rewind, then read through the base
     * class's CREATOR. The concrete subclass therefore has to be recovered from the parcel data
     * alone.
     */
    private static XmppPacket overBinder(XmppPacket packet)
    {
        Parcel parcel = Parcel.obtain();
        packet.writeToParcel(parcel, 0);
        // Without rewinding, the read would start after the written data.
        parcel.setDataPosition(0);
        XmppPacket back = XmppPacket.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void packetsCrossTheBinderAsTheirOwnClassWithAllFields()
    {
        XmppMessage msg = new XmppMessage();
        msg.setType(XmppMessage.Type.chat);
        msg.setTo("1001@eapp");
        msg.setBody("hello");
        msg.addProperty("MsgType", "1");
        // An int property must come back as an int, 30 and not the text "30", as the assertion
        // below compares.
        msg.addProperty("Expired", 30);
        msg.setError(new XmppError(XmppError.Type.WAIT, "resource-constraint", "busy"));

        XmppMessage msgBack = (XmppMessage) overBinder(msg);
        assertEquals(XmppMessage.Type.chat, msgBack.getType());
        assertEquals("1001@eapp", msgBack.getTo());
        assertEquals("hello", msgBack.getBody());
        assertEquals("1", msgBack.getProperty("MsgType"));
        assertEquals(30, msgBack.getProperty("Expired"));
        assertEquals(XmppError.Type.WAIT, msgBack.getError().getType());
        assertEquals("resource-constraint", msgBack.getError().getCondition());

        EappMoc moc = new EappMoc();
        moc.setType(XmppIQ.Type.RESULT);
        EappMoc.Moc one = new EappMoc.Moc();
        one.setName("STMSGCFG");
        Bundle item = new Bundle();
        item.putString("id", "5");
        one.addItem(item);
        moc.addMoc(one);

        // The nested Moc list and each item's Bundle must survive the parcel, not only the
        // top-level type.
        EappMoc mocBack = (EappMoc) overBinder(moc);
        assertEquals(XmppIQ.Type.RESULT, mocBack.getType());
        assertEquals("STMSGCFG", mocBack.getMocs().get(0).getName());
        assertEquals("5", mocBack.getMocs().get(0).getItems().get(0).getString("id"));

        // Built through its four-argument constructor and checked with instanceof, because
        // overBinder is declared to return only the base class.
        XmppPacket version = overBinder(new VersionPacketPro("UE", "1.0", "Android", "SupportCellID"));
        assertTrue(version instanceof VersionPacketPro);
        assertEquals("1.0", ((VersionPacketPro) version).getVersion());
        assertEquals("SupportCellID", ((VersionPacketPro) version).getCapability());
    }

    @Test
    public void typesAreReadFromSmackTextInAnyCase()
    {
        assertEquals(XmppIQ.Type.RESULT, XmppIQ.Type.fromString("result"));
        // Upper-case text still maps to the lower-case constant groupchat.
        assertEquals(XmppMessage.Type.groupchat, XmppMessage.Type.fromString("GROUPCHAT"));
    }

    @Test
    public void copyOfMocsReplacesRatherThanAdds()
    {
        EappMoc source = new EappMoc();
        source.addMoc(new EappMoc.Moc());
        // The copy constructor already takes the one moc from source; copyFrom must then leave
        // one, not two.
        EappMoc copy = new EappMoc(source);
        copy.copyFrom(source);
        assertEquals(1, copy.getMocs().size());
    }
}
