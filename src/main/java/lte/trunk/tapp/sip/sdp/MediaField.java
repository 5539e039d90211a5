/*
 * Builds an m line from its parts and reads the parts back by splitting the value on whitespace
 * each time.
 */
package lte.trunk.tapp.sip.sdp;

import java.util.Vector;

/**
 * SDP media "m=media port[/count] transport format...".
 */
public class MediaField extends SdpField
{
    public MediaField(String value)
    {
        super('m', value);
    }

    public MediaField(String media, int port, int num, String transport, String formats)
    {
        // The port count and the formats are added only when present. For example, ("audio", 5000,
        // 2, "RTP/AVP", "0 8") gives "audio 5000/2 RTP/AVP 0 8", while num 0 with empty formats
        // gives "audio 5000 RTP/AVP".
        super('m', media + " " + port + ((num > 0) ? "/" + num : "") + " " + transport
                + ((formats == null || formats.length() == 0) ? "" : " " + formats));
    }

    public MediaField(String media, int port, int num, String transport, Vector<String> formatList)
    {
        this(media, port, num, transport, join(formatList));
    }

    private static String join(Vector<String> formatList)
    {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty string, so the m line then ends at the transport.
        for (int i = 0; formatList != null && i < formatList.size(); i++)
        {
            if (i > 0)
            {
                sb.append(' ');
            }
            sb.append(formatList.elementAt(i));
        }
        return sb.toString();
    }

    private String[] words()
    {
        return mValue.trim().split("\\s+");
    }

    /**
     * The media type, e.g. "audio".
     */
    public String getMediaField()
    {
        return words()[0];
    }

    public int getPorts()
    {
        String port = words()[1];
        int slash = port.indexOf('/');
        // Drops any /count suffix, e.g. "5000/2" gives 5000; a non-numeric port throws
        // NumberFormatException.
        return Integer.parseInt((slash < 0) ? port : port.substring(0, slash));
    }

    public String getTransport()
    {
        return words()[2];
    }

    public Vector<String> getFormatList()
    {
        Vector<String> formats = new Vector<String>();
        String[] words = words();
        // Formats start at the fourth word, after the media type, the port and the transport.
        for (int i = 3; i < words.length; i++)
        {
            formats.add(words[i]);
        }
        return formats;
    }
}
