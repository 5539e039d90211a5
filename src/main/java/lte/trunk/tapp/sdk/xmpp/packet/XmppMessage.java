/*
 * Holds a message stanza's type, text fields and a map of named properties, and carries them
 * through a parcel after the base packet fields. The type defaults to normal. writeToParcel stores
 * the type by its enum name, or as null, and readFromParcel turns that name back into a constant
 * with valueOf. The two methods must therefore keep the same field order.
 */
package lte.trunk.tapp.sdk.xmpp.packet;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A message stanza: type, body, subject, thread, language and its named properties.
 */
public class XmppMessage extends XmppPacket
{
    public enum Type
    {
        normal, chat, groupchat, headline, error;

        /**
         * The type of that name in any case, e.g. "CHAT" gives chat.
         */
        public static Type fromString(String type)
        {
            // Lower-cases with Locale.US so the result does not depend on the device locale; under
            // a Turkish locale "HEADLINE" would not become "headline". A name that matches no
            // constant makes valueOf throw IllegalArgumentException, and a null type throws
            // NullPointerException.
            return valueOf(type.toLowerCase(Locale.US));
        }
    }

    private Type type = Type.normal;

    private String body;

    private String subject;

    private String thread;

    private String language;

    /**
     * Values must be of types that Parcel.writeMap can write, or writeToParcel throws.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    public XmppMessage()
    {
    }

    public XmppMessage(String to, Type type)
    {
        setTo(to);
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getThread()
    {
        return thread;
    }

    public void setThread(String thread)
    {
        this.thread = thread;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public void addProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // A null type is written as a null string, so readFromParcel can restore null instead of
        // failing in valueOf.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(body);
        dest.writeString(subject);
        dest.writeString(thread);
        dest.writeString(language);
        dest.writeMap(properties);
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        super.readFromParcel(source);
        String name = source.readString();
        type = name == null ? null : Type.valueOf(name);
        body = source.readString();
        subject = source.readString();
        thread = source.readString();
        language = source.readString();
        // Cleared first so that reading into an existing message replaces its properties rather
        // than merging old keys with the new ones.
        properties.clear();
        source.readMap(properties, XmppMessage.class.getClassLoader());
    }
}
