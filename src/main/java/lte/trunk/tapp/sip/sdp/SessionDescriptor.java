/*
 * Holds one SDP session, made of session-level lines plus an ordered list of media sections, and
 * converts between this form and SDP text. It can be built from parts, from an owner and address
 * with default values, or by parsing text. When parsing, every line after an m line belongs to the
 * latest media section. toString writes v, o, s, i, c, b and t, then the session attributes, then
 * each media section, skipping any field that is null.
 */
package lte.trunk.tapp.sip.sdp;

import java.util.Vector;

/**
 * An SDP session description: session level lines, then the media sections in order.
 */
public class SessionDescriptor
{
    /**
     * Defaults to version 0; a parsed v line replaces it.
     */
    private SdpField mVersion = new SdpField('v', "0");

    private OriginField mOrigin;

    private SessionNameField mSessionName;

    private InfoTitleField mInfoTitle;

    private ConnectionField mConnection;

    private BandwidthField mBandwidth;

    private TimeField mTime;

    private Vector<AttributeField> mAttributes = new Vector<AttributeField>();

    private Vector<MediaDescriptor> mMedia = new Vector<MediaDescriptor>();

    public SessionDescriptor(OriginField origin, SessionNameField sessionName,
            ConnectionField connection, TimeField time)
    {
        mOrigin = origin;
        mSessionName = sessionName;
        mConnection = connection;
        mTime = time;
    }

    /**
     * A new session of this owner ("user@host") at this address.
     */
    public SessionDescriptor(String owner, String address)
    {
        // Seconds since the epoch serve as both the session id and the version in the o line.
        long id = System.currentTimeMillis() / 1000;
        // The user is the owner up to its first '@', e.g. "user1@host" gives "user1", and a null
        // owner gives "-". An owner that starts with '@' is kept whole, because at must be above
        // 0.
        String user = (owner == null) ? "-" : owner;
        int at = user.indexOf('@');
        if (at > 0)
        {
            user = user.substring(0, at);
        }
        mOrigin = new OriginField(user + " " + id + " " + id + " IN IP4 " + address);
        mSessionName = new SessionNameField("Session SIP/SDP");
        mConnection = new ConnectionField("IP4", address);
        mTime = new TimeField("0 0");
    }

    /**
     * Parses an SDP text.
     */
    public SessionDescriptor(String sdp)
    {
        // A null text leaves every field except the version null and both lists empty.
        if (sdp == null)
        {
            return;
        }
        MediaDescriptor media = null;
        // Accepts both CRLF and bare LF line endings.
        for (String line : sdp.split("\r?\n"))
        {
            line = line.trim();
            // Lines shorter than two characters, or without '=' in second place, are skipped
            // rather than rejected.
            if (line.length() < 2 || line.charAt(1) != '=')
            {
                continue;
            }
            char type = line.charAt(0);
            String value = line.substring(2);
            // An m line opens a new media section, and later lines go to it until the next m line.
            if (type == 'm')
            {
                media = new MediaDescriptor(new MediaField(value), null, null, null);
                mMedia.add(media);
            }
            else if (media != null)
            {
                if (type == 'a')
                {
                    media.addAttribute(new AttributeField(value));
                }
                else if (type == 'c')
                {
                    media.setConnectionField(new ConnectionField(value));
                }
                else
                {
                    // Other lines inside a media section, such as i or b, are kept as plain fields
                    // and printed after the m line.
                    media.addOtherField(new SdpField(type, value));
                }
            }
            else
            {
                switch (type)
                {
                    case 'v':
                        mVersion = new SdpField('v', value);
                        break;
                    case 'o':
                        mOrigin = new OriginField(value);
                        break;
                    case 's':
                        mSessionName = new SessionNameField(value);
                        break;
                    case 'i':
                        mInfoTitle = new InfoTitleField(value);
                        break;
                    case 'c':
                        mConnection = new ConnectionField(value);
                        break;
                    case 'b':
                        // Splits at the first colon, e.g. "AS:64" gives "AS" and "64". Without a
                        // colon the modifier becomes empty and the whole value is kept, so "64"
                        // gives "" and "64".
                        mBandwidth = new BandwidthField(value.substring(0, Math.max(value.indexOf(':'), 0)),
                                value.substring(value.indexOf(':') + 1));
                        break;
                    case 't':
                        mTime = new TimeField(value);
                        break;
                    case 'a':
                        mAttributes.add(new AttributeField(value));
                        break;
                    // Unknown session-level letters are dropped and are not printed back.
                    default:
                        break;
                }
            }
        }
    }

    public OriginField getOriginField()
    {
        return mOrigin;
    }

    public SessionNameField getSessionNameField()
    {
        return mSessionName;
    }

    public ConnectionField getConnectionField()
    {
        return mConnection;
    }

    public TimeField getTimeField()
    {
        return mTime;
    }

    public void setInfoTitle(InfoTitleField info)
    {
        mInfoTitle = info;
    }

    public void setBandWidthField(BandwidthField bandwidth)
    {
        mBandwidth = bandwidth;
    }

    public void addAttribute(AttributeField attribute)
    {
        mAttributes.add(attribute);
    }

    public void addMedia(MediaField media, Vector<AttributeField> attributes)
    {
        mMedia.add(new MediaDescriptor(media, null, null, attributes));
    }

    public void addMediaDescriptor(MediaDescriptor media)
    {
        mMedia.add(media);
    }

    public void addMediaDescriptors(Vector<MediaDescriptor> media)
    {
        mMedia.addAll(media);
    }

    public Vector<MediaDescriptor> getMediaDescriptors()
    {
        return mMedia;
    }

    /**
     * The first media section of this type ("audio", "video"...), or null.
     */
    public MediaDescriptor getMediaDescriptor(String mediaType)
    {
        for (MediaDescriptor media : mMedia)
        {
            // Compares case-sensitively against the first word of each section's m line.
            if (media.getMediaField().getMediaField().equals(mediaType))
            {
                return media;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(mVersion.toString());
        // Null fields are skipped, so a session parsed from text that lacks, say, an s line prints
        // without one.
        for (SdpField field : new SdpField[] { mOrigin, mSessionName, mInfoTitle, mConnection, mBandwidth, mTime })
        {
            if (field != null)
            {
                sb.append(field);
            }
        }
        for (AttributeField attribute : mAttributes)
        {
            sb.append(attribute);
        }
        for (MediaDescriptor media : mMedia)
        {
            sb.append(media);
        }
        return sb.toString();
    }
}
