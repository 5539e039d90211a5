/*
 * Carries a MOC query result as a Smack IQ and converts it to and from the app's EappMoc packet.
 * On output, getIQChildElementBuilder writes each named Moc as a moc element holding one mocitem
 * per Bundle, with each Bundle entry as an attribute. On input, MocProvider rebuilds an EappMoc
 * from those elements and turns it into an EappMocIQ through PacketTranslator, which dispatches to
 * EappMocTranslator. The namespace is one static value read by each constructor call and by
 * PacketUtil.configProvider, so setNamespace has to run before IQs are built and before the
 * provider is registered.
 */
package lte.trunk.tapp.platform.xmpp.packet;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc.Moc;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;
import lte.trunk.tms.api.log.MyLog;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * moc查询返回包的转换
 * */
public class EappMocIQ extends IQ
{
    public static final String ELEMENT = "query";
    private static String TAG = "XMPP";
    /**
     * Shared by every instance; the constructor passes the value current at that moment to IQ, so
     * a later setNamespace does not change IQs already built.
     */
    private static String namespace = "";
    /**
     * Payload written as child elements; it stays null until EappMocTranslator.toAsmackPacket
     * fills it, and while null no children are written.
     */
    private EappMoc eappMoc;

    public EappMoc getEappMoc() {
        return eappMoc;
    }

    public EappMocIQ()
    {
        super(ELEMENT, namespace);
    }


    /**
     * 根据moc列表构造moc和mocitem元素，放在IQ的body里
     **/
    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        // Closes the query start tag so the moc children can be appended after it.
        xml.rightAngleBracket();

        StringBuilder buf = new StringBuilder();
        if (eappMoc != null && eappMoc.getMocs() != null)
        {
            for (Moc moc : eappMoc.getMocs())
            {
                // A Moc without a name is dropped together with all its items.
                if (moc.getName() == null)
                {
                    continue;
                }
                buf.append("<moc name=\"");
                buf.append(StringUtils.escapeForXmlAttribute(moc.getName()));
                buf.append("\">");
                if (moc.getItems() != null)
                {
                    for (Bundle item : moc.getItems())
                    {
                        buf.append("<mocitem");
                        // Each Bundle entry becomes one attribute; values go through
                        // String.valueOf, so an Integer 7 under key id yields the attribute
                        // id="7", and a null value is written as the text null.
                        Set<String> keyset = item.keySet();
                        for (String key : keyset)
                        {
                            buf.append(" ");
                            buf.append(key);
                            buf.append("=\"");
                            buf.append(StringUtils.escapeForXmlAttribute(String.valueOf(item.get(key))));
                            buf.append("\"");
                        }
                        buf.append("/>");
                    }
                }
                buf.append("</moc>");
            }
        }
        xml.append(buf);

        return xml;
    }

    public static String getNamespace()
    {
        if (TextUtils.isEmpty(namespace))
        {
            MyLog.i(TAG, "getNamespace failed ");
        }
        return namespace;
    }

    public static void setNamespace(String namespace)
    {
        EappMocIQ.namespace = namespace;
        MyLog.i(TAG, "setNamespace  " + LogUtils.toSafeText(namespace));
    }

    public static class EappMocTranslator extends PacketTranslator.IQPacketTranslator
    {

        @Override
        public Stanza createAsmackPacket(XmppPacket xmppPacket)
        {
            EappMocIQ iq = new EappMocIQ();
            toAsmackPacket(xmppPacket, iq);
            return iq;
        }

        @Override
        public XmppPacket createXmppPacket(Stanza packet)
        {
            if (!(packet instanceof EappMocIQ))
            {
                throw new PacketTranslator.TranslateException(packet, new EappMoc());
            }

            EappMocIQ iq = (EappMocIQ) packet;
            // Starts from a copy of the IQ's content and applies the IQ header and type through
            // the parent, then calls this class's toXmppPacket, which checks both types, copies
            // the header again and copies the content with copyFrom.
            EappMoc eappMoc = new EappMoc(iq.eappMoc);
            super.toXmppPacket(packet, eappMoc);
            toXmppPacket(packet, eappMoc);
            return eappMoc;
        }

        @Override
        public void toXmppPacket(Stanza packet, XmppPacket xmppPacket)
        {
            if (!(packet instanceof EappMocIQ) || !(xmppPacket instanceof EappMoc))
            {
                throw new PacketTranslator.TranslateException(packet, xmppPacket);
            }
            super.toXmppPacket(packet, xmppPacket);
            EappMocIQ iq = (EappMocIQ) packet;
            EappMoc version = (EappMoc) xmppPacket;
            version.copyFrom(iq.eappMoc);
        }

        @Override
        public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet)
        {
            if (!(xmppPacket instanceof EappMoc) || !(packet instanceof EappMocIQ))
            {
                throw new PacketTranslator.TranslateException(xmppPacket, packet);
            }

            super.toAsmackPacket(xmppPacket, packet);
            EappMoc version = (EappMoc) xmppPacket;
            EappMocIQ iq = (EappMocIQ) packet;
            // Stores a new EappMoc built from the source with the copy constructor, so the IQ
            // holds a different object from the caller's.
            iq.eappMoc = new EappMoc(version);
            return packet;
        }

    }

    // moc解析
    public static class MocProvider extends IQProvider
    {

        @Override
        public EappMocIQ parse(XmlPullParser parser, int initialDepth) throws Exception
        {
            // Reads events until the closing query tag; each moc start tag is handed to parseMoc,
            // which consumes everything up to its own closing tag, and any other tag is ignored.
            boolean done = false;
            EappMoc eappMoc = new EappMoc();
            while (!done)
            {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();

                    if (name.equals("moc"))
                    {
                        Moc moc = parseMoc(parser);
                        eappMoc.addMoc(moc);
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    // The depth check keeps a nested element also named query from ending the loop
                    // early.
                    if (parser.getName().equals(ELEMENT) && parser.getDepth() == initialDepth)
                    {
                        done = true;
                    }
                }
            }

            // Goes through the translator registry, which finds EappMocTranslator by EappMoc's
            // class name; if that translation fails the result is null.
            Stanza packet = PacketTranslator.createAsmackPacket(eappMoc);
            return (EappMocIQ) packet;
        }

        private EappMoc.Moc parseMoc(XmlPullParser parser) throws Exception
        {
            Moc moc = new Moc();
            // A missing name attribute gives a null name, and such a Moc is later skipped when
            // serialized.
            String name = parser.getAttributeValue("", "name");
            moc.setName(name);
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (parser.getName().equals("mocitem"))
                    {
                        Bundle item = new Bundle();
                        // Every attribute becomes a String entry, so a mocitem with a="1" and
                        // b="x" gives a Bundle mapping a to "1" and b to "x", even where the
                        // sender meant numbers.
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++)
                        {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            item.putString(key, value);
                        }
                        moc.addItem(item);
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    // Stops at the first closing moc tag; the end events of mocitem elements carry
                    // another name and keep the loop running.
                    if (parser.getName().equals("moc"))
                    {
                        done = true;
                    }
                }
            }

            return moc;
        }
    }
}
