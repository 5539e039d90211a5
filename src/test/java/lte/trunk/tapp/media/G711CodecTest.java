package lte.trunk.tapp.media;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import lte.trunk.tapp.media.streaming.codec.G711Codec;

/**
 * The G.711 encoding the recorder's G711 stream sends, against the values of the reference
 * coder: zero, the smallest steps, the segment edges and both ends of the range.
 */
public class G711CodecTest
{
    private static final short[] PCM = {0, 1, -1, 100, -100, 1000, -1000, 4000, -4000, 32767, -32768, 255, 300};

    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void aLawAndMuLawMatchTheReferenceCoder()
    {
        byte[] alaw = new byte[PCM.length];
        byte[] ulaw = new byte[PCM.length];
        G711Codec.linear2alaw(PCM, 0, alaw, PCM.length);
        G711Codec.linear2ulaw(PCM, 0, ulaw, PCM.length);
        assertArrayEquals(bytes(0xd5, 0xd5, 0x55, 0xd3, 0x53, 0xfa, 0x7a, 0x9a, 0x1a, 0xaa, 0x2a, 0xda, 0xc7), alaw);
        assertArrayEquals(bytes(0xff, 0xff, 0x7e, 0xf2, 0x72, 0xce, 0x4e, 0xaf, 0x2f, 0x80, 0x00, 0xe7, 0xe4), ulaw);
    }
}
