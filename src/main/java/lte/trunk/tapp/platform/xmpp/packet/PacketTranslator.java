/*
 * Converts between Smack stanzas and the app's XmppPacket types through two static registries
 * keyed by exact class name, one per direction. The static createAsmackPacket and createXmppPacket
 * look up the translator for the runtime class and return null when none is registered or
 * translation throws TranslateException. BasePacketTranslator copies the fields every stanza
 * shares (ID, to, from, error), IQPacketTranslator adds the IQ type, and MessageTranslator adds
 * message fields and Jive properties. Concrete translators create an empty target, call super to
 * fill the shared fields, then copy their own fields.
 */
package lte.trunk.tapp.platform.xmpp.packet;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacket;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppError;
import lte.trunk.tapp.sdk.xmpp.packet.XmppIQ;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smackx.iqversion.packet.Version;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.Jid;

/**
 * 包转换器,只做全局注册
 */
public class PacketTranslator
{
    private static final String TAG = "PacketTrans";

    /**
     * Unchecked failure thrown when a translator gets a source or target of the wrong class; the
     * message names both runtime classes, so neither argument may be null.
     */
    public static class TranslateException extends RuntimeException
    {
        private static final long serialVersionUID = -956511021878863199L;

        public TranslateException(Object from, Object to)
        {
            super("IQPacketTranslator fail,cann't translate a " + from.getClass().getName() + " to "
                    + to.getClass().getName());
        }
    }

    /**
     * App-to-Smack direction: createAsmackPacket builds a new stanza, while toAsmackPacket fills
     * one the caller supplies and returns the stanza to use.
     */
    public interface IXmppPacketTranslator
    {

        public Stanza createAsmackPacket(XmppPacket xmppPacket) throws TranslateException;

        public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet) throws TranslateException;
    }

    /**
     * Smack-to-app direction, with the same split between create and fill.
     */
    public interface IAsmackPacketTranslator
    {
        public XmppPacket createXmppPacket(Stanza packet) throws TranslateException;

        public void toXmppPacket(Stanza packet, XmppPacket xmppPacket) throws TranslateException;

    }

    /**
     * Implements the fill methods for the shared header and error; subclasses supply the create
     * methods and call these through super before copying their own fields.
     */
    public static abstract class BasePacketTranslator implements IXmppPacketTranslator, IAsmackPacketTranslator
    {
        public void toXmppPacket(Stanza packet, XmppPacket xmppPacket)
        {
            xmppPacket.setPacketID(packet.getStanzaId());
            // Jid addresses are copied as strings only when present, so an empty to or from leaves
            // the target's value unchanged.
            if (TextUtils.isEmpty(packet.getTo()) == false)
            {
                xmppPacket.setTo(packet.getTo().toString());
            }
            if (TextUtils.isEmpty(packet.getFrom()) == false)
            {
                xmppPacket.setFrom(packet.getFrom().toString());
            }
            xmppPacket.setPacketID(packet.getStanzaId());
            StanzaError error = packet.getError();
            if (error != null)
            {
                XmppError.Type type = null;
                // Maps the Smack error type by name onto XmppError.Type; an unknown type is logged
                // and the error is still stored, with a null type.
                switch (error.getType())
                {
                    case AUTH:
                        type = XmppError.Type.AUTH;
                        break;
                    case CANCEL:
                        type = XmppError.Type.CANCEL;
                        break;
                    case CONTINUE:
                        type = XmppError.Type.CONTINUE;
                        break;
                    case MODIFY:
                        type = XmppError.Type.MODIFY;
                        break;
                    case WAIT:
                        type = XmppError.Type.WAIT;
                        break;
                    default:
                        MyLog.e(TAG, "translateToPacket fail,unknow type");
                        break;
                }
                xmppPacket.setError(new XmppError(type, error.getCondition().toString(), error.getDescriptiveText()));
            }
        }

        public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet)
        {

            String packetID = xmppPacket.getPacketID();
            // A missing ID makes Smack generate a fresh stanza ID rather than leaving the stanza
            // without one.
            if (TextUtils.isEmpty(packetID))
            {
                // not set PacketID just set random
                packet.setStanzaId();
            }
            else
            {
                packet.setPacketID(packetID);
            }

            String to = xmppPacket.getTo();
            // Unlike the reverse direction, an empty address is cleared to null, so a reused
            // target loses any old address.
            if (TextUtils.isEmpty(to))
            {
                packet.setTo((Jid) null);
            }
            else
            {
                packet.setTo(to);
            }

            String from = xmppPacket.getFrom();
            if (TextUtils.isEmpty(from))
            {
                packet.setFrom((Jid) null);
            }
            else
            {
                packet.setFrom(from);
            }

            MyLog.i(TAG, "set from and to, trans to Jid");

            XmppError error = xmppPacket.getError();
            if (error != null)
            {
                // Same one-to-one type mapping as above, in the other direction; an unknown type
                // leaves it null.
                StanzaError.Type type = null;
                switch (error.getType())
                {
                    case AUTH:
                        type = StanzaError.Type.AUTH;
                        break;
                    case CANCEL:
                        type = StanzaError.Type.CANCEL;
                        break;
                    case CONTINUE:
                        type = StanzaError.Type.CONTINUE;
                        break;
                    case MODIFY:
                        type = StanzaError.Type.MODIFY;
                        break;
                    case WAIT:
                        type = StanzaError.Type.WAIT;
                        break;
                    default:
                        MyLog.e(TAG, "translateToPacket fail,unknow type");
                        break;
                }
                String condition = error.getCondition();
                // A null condition is replaced by an empty string so Condition.fromString is never
                // handed null.
                if (condition == null)
                {
                    condition = "";
                }
                // The app-side message becomes the condition text of the StanzaError builder.
                packet.setError(StanzaError.getBuilder().setType(type)
                        .setCondition(StanzaError.Condition.fromString(condition)).setConditionText(error.getMessage()));
            }
            return packet;
        }

    }

    /**
     * Adds the IQ type on top of the shared header; both directions reject anything that is not an
     * IQ paired with an XmppIQ.
     */
    public static abstract class IQPacketTranslator extends BasePacketTranslator
    {

        public void toXmppPacket(Stanza packet, XmppPacket xmppPacket)
        {
            if (!(packet instanceof IQ) || !(xmppPacket instanceof XmppIQ))
            {
                throw new TranslateException(packet, xmppPacket);
            }

            IQ iq = (IQ) packet;
            XmppIQ xmppIQ = (XmppIQ) xmppPacket;
            super.toXmppPacket(packet, xmppPacket);
            // Types are matched by their text, e.g. IQ type result becomes "result" and then
            // XmppIQ.Type.fromString("result"), so both enums must use the same names.
            xmppIQ.setType(XmppIQ.Type.fromString(iq.getType().toString()));
        }

        public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet)
        {
            if (!(xmppPacket instanceof XmppIQ) || !(packet instanceof IQ))
            {
                throw new TranslateException(xmppPacket, packet);
            }
            XmppIQ xmppIQ = (XmppIQ) xmppPacket;
            IQ iq = (IQ) packet;
            super.toAsmackPacket(xmppPacket, packet);
            // Same text-based mapping in the other direction.
            iq.setType(IQ.Type.fromString(xmppIQ.getType().toString()));
            return packet;
        };
    }

    /**
     * Handles plain Messages; registered for both Message and XmppMessage.
     */
    public static class MessageTranslator extends BasePacketTranslator
    {
        @Override
        public XmppPacket createXmppPacket(Stanza packet)
        {
            XmppMessage msg = new XmppMessage();
            toXmppPacket(packet, msg);
            return msg;
        }

        @Override
        public Stanza createAsmackPacket(XmppPacket xmppPacket)
        {
            Message msg = new Message();
            toAsmackPacket(xmppPacket, msg);
            return msg;
        }

        @Override
        public void toXmppPacket(Stanza packet, XmppPacket xmppPacket)
        {
            if (!(packet instanceof Message) || !(xmppPacket instanceof XmppMessage))
            {
                throw new TranslateException(packet, xmppPacket);
            }

            super.toXmppPacket(packet, xmppPacket);
            Message message = (Message) packet;
            XmppMessage xmppMessage = (XmppMessage) xmppPacket;
            // The message type is also mapped through its text; thread, language, subject and body
            // are copied as they are.
            xmppMessage.setType(XmppMessage.Type.fromString(message.getType().toString()));
            xmppMessage.setThread(message.getThread());
            xmppMessage.setLanguage(message.getLanguage());
            xmppMessage.setSubject(message.getSubject());
            xmppMessage.setBody(message.getBody());

            // Every Jive property attached to the message is copied into the app packet under the
            // same key.
            Map<String, Object> properties = JivePropertiesManager.getProperties(message);
            for (Iterator<Entry<String, Object>> i = properties.entrySet().iterator(); i.hasNext();)
            {
                Entry<String, Object> property = i.next();
                xmppMessage.addProperty(property.getKey(), property.getValue());
            }
        }

        @Override
        public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet)
        {
            if (!(xmppPacket instanceof XmppMessage) || !(packet instanceof Message))
            {
                throw new TranslateException(xmppPacket, packet);
            }
            super.toAsmackPacket(xmppPacket, packet);
            XmppMessage xmppMessage = (XmppMessage) xmppPacket;
            Message message = (Message) packet;
            message.setType(Message.Type.fromString(xmppMessage.getType().toString()));
            message.setThread(xmppMessage.getThread());
            message.setLanguage(xmppMessage.getLanguage());
            message.setSubject(xmppMessage.getSubject());
            message.setBody(xmppMessage.getBody());

            // Each app property is attached back to the Smack message as a Jive property.
            Map<String, Object> properties = xmppMessage.getProperties();
            for (Iterator<Entry<String, Object>> i = properties.entrySet().iterator(); i.hasNext();)
            {
                Entry<String, Object> property = i.next();
                JivePropertiesManager.addProperty(message, property.getKey(), property.getValue());
            }

            return message;
        }

    }

    public static Stanza createAsmackPacket(XmppPacket xmppPacket)
    {
        // Lookup uses the exact runtime class name, so a subclass with no registration of its own
        // gets no translator and the call returns null.
        IXmppPacketTranslator hanlder = getXmppTranslator(xmppPacket.getClass().getName());
        if (hanlder != null)
        {
            try
            {
                return hanlder.createAsmackPacket(xmppPacket);
            }
            catch (TranslateException e)
            {
                // Only TranslateException is caught and turned into a null result; other runtime
                // exceptions reach the caller.
                MyLog.e(TAG, "createAsmackPacket exception", e);
            }
        }
        else
        {
            MyLog.e(TAG,
                    "createAsmackPacket fail,cann't find the translator for " + xmppPacket.getClass().getName());
        }
        return null;
    }

    public static XmppPacket createXmppPacket(Stanza packet)
    {
        // Same exact-name lookup and null-on-failure behaviour as createAsmackPacket.
        IAsmackPacketTranslator handler = getAsmackTranslator(packet.getClass().getName());
        if (handler != null)
        {
            try
            {
                return handler.createXmppPacket(packet);
            }
            catch (TranslateException e)
            {
                MyLog.e(TAG, "createXmppPacket exception", e);
            }
        }
        else
        {
            MyLog.e(TAG, "createXmppPacket fail,cann't find the translator for " + packet.getClass().getName());
        }
        return null;
    }

    /**
     * Filled only by the static initializer and only read afterwards; keys are Smack stanza class
     * names.
     */
    private static Map<String, IAsmackPacketTranslator> sAsmackTranslatorMap = new HashMap<>();

    /**
     * Keyed by app packet class names.
     */
    private static Map<String, IXmppPacketTranslator> sXmppTranslatorMap = new HashMap<>();

    private static IAsmackPacketTranslator getAsmackTranslator(String className)
    {
        if (sAsmackTranslatorMap.containsKey(className))
        {
            return sAsmackTranslatorMap.get(className);
        }
        return null;

    }

    private static IXmppPacketTranslator getXmppTranslator(String className)
    {
        if (sXmppTranslatorMap.containsKey(className))
        {
            return sXmppTranslatorMap.get(className);
        }
        return null;
    }

    /**
     * Runs when the class loads, before any lookup, and registers separate translator instances
     * for each direction. VersionPro is registered apart from Version, so a VersionPro stanza gets
     * VersionTranslatorPro and keeps its capability instead of falling to the plain Version
     * translator.
     */
    static
    {
        sAsmackTranslatorMap.put(Message.class.getName(), new MessageTranslator());
        sXmppTranslatorMap.put(XmppMessage.class.getName(), new MessageTranslator());

        sAsmackTranslatorMap.put(EappMocIQ.class.getName(), new EappMocIQ.EappMocTranslator());
        sXmppTranslatorMap.put(EappMoc.class.getName(), new EappMocIQ.EappMocTranslator());

        sAsmackTranslatorMap.put(Version.class.getName(), new VersionTranslator());
        sXmppTranslatorMap.put(VersionPacket.class.getName(), new VersionTranslator());

        sAsmackTranslatorMap.put(VersionPro.class.getName(), new VersionTranslatorPro());
        sXmppTranslatorMap.put(VersionPacketPro.class.getName(), new VersionTranslatorPro());

    }

}
