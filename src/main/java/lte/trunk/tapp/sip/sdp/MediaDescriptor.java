/*
 * Groups one m line with its optional c line, its other lines such as i, and its attributes, and
 * prints them back as SDP text. SessionDescriptor fills it through the package-private setters
 * while parsing, or callers build it with the constructor. toString always emits the m line, then
 * the other fields, the c line and the attributes, whatever order they were added in.
 */
package lte.trunk.tapp.sip.sdp;

import java.util.Vector;

/**
 * One media section of a session: the m line with its c, b and a lines.
 */
public class MediaDescriptor
{
    private MediaField mMediaField;

    private ConnectionField mConnectionField;

    /**
     * Holds lines other than c and a found in the section, in arrival order; the constructor puts
     * an i line here when info is given.
     */
    private Vector<SdpField> mOtherFields = new Vector<SdpField>();

    private Vector<AttributeField> mAttributes = new Vector<AttributeField>();

    public MediaDescriptor(MediaField media, ConnectionField connection, String info,
            Vector<AttributeField> attributes)
    {
        mMediaField = media;
        mConnectionField = connection;
        if (info != null)
        {
            mOtherFields.add(new InfoTitleField(info));
        }
        if (attributes != null)
        {
            mAttributes.addAll(attributes);
        }
    }

    /**
     * The new descriptor gets its own lists, so adding to one does not change the other, but both
     * share the same field objects.
     */
    public MediaDescriptor(MediaDescriptor other)
    {
        mMediaField = other.mMediaField;
        mConnectionField = other.mConnectionField;
        mOtherFields.addAll(other.mOtherFields);
        mAttributes.addAll(other.mAttributes);
    }

    void setConnectionField(ConnectionField connection)
    {
        mConnectionField = connection;
    }

    void addOtherField(SdpField field)
    {
        mOtherFields.add(field);
    }

    public void addAttribute(AttributeField attribute)
    {
        mAttributes.add(attribute);
    }

    public MediaField getMediaField()
    {
        return mMediaField;
    }

    public ConnectionField getConnectionField()
    {
        return mConnectionField;
    }

    public Vector<AttributeField> getAttributes()
    {
        return mAttributes;
    }

    /**
     * True when an attribute has this name, e.g. "fmtp" matches "a=fmtp:97 mode-set=2".
     */
    public boolean hasAttribute(String name)
    {
        for (AttributeField attribute : mAttributes)
        {
            if (attribute.getAttributeName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        // mMediaField must be non-null or this throws NullPointerException; a null connection is
        // simply left out.
        StringBuilder sb = new StringBuilder(mMediaField.toString());
        for (SdpField field : mOtherFields)
        {
            sb.append(field);
        }
        if (mConnectionField != null)
        {
            sb.append(mConnectionField);
        }
        for (AttributeField attribute : mAttributes)
        {
            sb.append(attribute);
        }
        return sb.toString();
    }
}
