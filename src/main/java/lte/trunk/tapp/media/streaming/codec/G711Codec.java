package lte.trunk.tapp.media.streaming.codec;

/**
 * G.711 companding of 16-bit linear PCM: A-law and µ-law (ITU-T G.711), one byte per sample.
 */
public class G711Codec
{
    /** µ-law works on 14-bit samples: bias and clip are on that scale. */
    private static final int ULAW_BIAS = 0x21;

    private static final int ULAW_CLIP = 8159;

    private G711Codec()
    {
    }

    /** Encodes frames samples of lin, from offset on, to A-law bytes at the start of law. */
    public static void linear2alaw(short[] lin, int offset, byte[] law, int frames)
    {
        for (int i = 0; i < frames; i++)
        {
            law[i] = linear2alaw(lin[offset + i]);
        }
    }

    /** Encodes frames samples of lin, from offset on, to µ-law bytes at the start of law. */
    public static void linear2ulaw(short[] lin, int offset, byte[] law, int frames)
    {
        for (int i = 0; i < frames; i++)
        {
            law[i] = linear2ulaw(lin[offset + i]);
        }
    }

    private static byte linear2alaw(short sample)
    {
        int pcm = sample >> 3;
        int mask;
        if (pcm >= 0)
        {
            mask = 0xD5;
        }
        else
        {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > ((0x20 << seg) - 1))
        {
            seg++;
        }
        if (seg >= 8)
        {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= (seg < 2) ? ((pcm >> 1) & 0x0F) : ((pcm >> seg) & 0x0F);
        return (byte) (aval ^ mask);
    }

    private static byte linear2ulaw(short sample)
    {
        int pcm = sample >> 2;
        int mask;
        if (pcm < 0)
        {
            pcm = -pcm;
            mask = 0x7F;
        }
        else
        {
            mask = 0xFF;
        }
        if (pcm > ULAW_CLIP)
        {
            pcm = ULAW_CLIP;
        }
        pcm += ULAW_BIAS;
        int seg = 0;
        while (seg < 8 && pcm > ((0x40 << seg) - 1))
        {
            seg++;
        }
        if (seg >= 8)
        {
            return (byte) (0x7F ^ mask);
        }
        int uval = (seg << 4) | ((pcm >> (seg + 1)) & 0x0F);
        return (byte) (uval ^ mask);
    }
}
