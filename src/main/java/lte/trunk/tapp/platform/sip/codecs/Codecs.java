package lte.trunk.tapp.platform.sip.codecs;

import java.util.LinkedHashMap;
import java.util.Vector;

import lte.trunk.tapp.sip.sdp.AttributeField;
import lte.trunk.tapp.sip.sdp.MediaDescriptor;
import lte.trunk.tapp.sip.sdp.SessionDescriptor;

/**
 * The audio codecs this terminal offers, by payload number, and the choice of one from an SDP.
 */
public class Codecs
{
    /**
     * A codec with the payload number it has in one session (AMR numbers are dynamic).
     */
    public static class Map
    {
        public Codec mCodec;

        public int mNumber;

        Map(Codec codec, int number)
        {
            mCodec = codec;
            mNumber = number;
        }
    }

    private static class AudioCodec implements Codec
    {
        private final int mNumber;

        private final String mName;

        private final int mSampRate;

        AudioCodec(int number, String name, int sampRate)
        {
            mNumber = number;
            mName = name;
            mSampRate = sampRate;
        }

        @Override
        public int getNumber()
        {
            return mNumber;
        }

        @Override
        public int getSampRate()
        {
            return mSampRate;
        }

        @Override
        public String getUserName()
        {
            return mName;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        /**
         * The codec itself runs in the media engine; nothing is prepared here.
         */
        @Override
        public void initCodec()
        {
        }
    }

    private static final LinkedHashMap<Integer, Codec> CODECS = new LinkedHashMap<Integer, Codec>();

    static
    {
        add(new AudioCodec(0, "PCMU", 8000));
        add(new AudioCodec(8, "PCMA", 8000));
        add(new AudioCodec(9, "G722", 16000));
        add(new AudioCodec(18, "G729", 8000));
        add(new AudioCodec(114, "AMR", 8000));
        add(new AudioCodec(116, "AMR-WB", 16000));
    }

    private static void add(Codec codec)
    {
        CODECS.put(codec.getNumber(), codec);
    }

    public static Codec get(int number)
    {
        return CODECS.get(number);
    }

    /**
     * The MCPTT offer: AMR-WB, then AMR.
     */
    public static int[] getCodecs()
    {
        return new int[] { 116, 114 };
    }

    /**
     * The default offer: AMR, then G.711 u-law and A-law.
     */
    public static int[] getCodecs_1()
    {
        return new int[] { 114, 0, 8 };
    }

    /**
     * The codec of this name with its usual payload number, or null.
     */
    public static Map getCodec(String name)
    {
        if (name == null)
        {
            return null;
        }
        for (Codec codec : CODECS.values())
        {
            if (codec.getName().equalsIgnoreCase(name))
            {
                return new Map(codec, codec.getNumber());
            }
        }
        return null;
    }

    /**
     * The first audio format of the SDP that is known here, by rtpmap name for dynamic numbers;
     * mCodec is null when there is none.
     */
    public static Map getCodec(SessionDescriptor sdp)
    {
        MediaDescriptor audio = sdp.getMediaDescriptor("audio");
        if (audio == null)
        {
            return new Map(null, -1);
        }
        Vector<String> formats = audio.getMediaField().getFormatList();
        for (String format : formats)
        {
            int number;
            try
            {
                number = Integer.parseInt(format);
            }
            catch (NumberFormatException e)
            {
                continue;
            }
            String rtpName = null;
            for (AttributeField attribute : audio.getAttributes())
            {
                String value = attribute.getSdpFieldValue();
                if (value.startsWith("rtpmap:" + number + " "))
                {
                    String encoding = value.substring(value.indexOf(' ') + 1);
                    int slash = encoding.indexOf('/');
                    rtpName = (slash < 0) ? encoding : encoding.substring(0, slash);
                    break;
                }
            }
            if (rtpName != null)
            {
                Map byName = getCodec(rtpName.trim());
                if (byName != null)
                {
                    byName.mNumber = number;
                    return byName;
                }
            }
            else if (number < 96 && CODECS.containsKey(number))
            {
                return new Map(CODECS.get(number), number);
            }
        }
        return new Map(null, -1);
    }
}
