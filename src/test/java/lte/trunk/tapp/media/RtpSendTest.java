/*
 * The G.711 test records through an engine whose audio RTP port sends to a peer socket, with a
 * side thread stepping Robolectric's clock so the stream's handler threads run, and checks two
 * consecutive 172-byte packets. The H.264 test feeds H264Packetizer one length-prefixed 2000-byte
 * NAL and checks that it arrives as two FU-A fragments. The helpers read big-endian header fields
 * from the received datagrams.
 */
package lte.trunk.tapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import lte.trunk.tapp.media.service.MediaEngineManager;
import lte.trunk.tapp.media.streaming.rtp.H264Packetizer;

/**
 * Job 3: what the recorder sends arrives at a UDP port as RTP with the right header fields.
 */
@RunWith(RobolectricTestRunner.class)
public class RtpSendTest
{
    private static DatagramPacket receive(DatagramSocket peer) throws Exception
    {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        peer.receive(packet);
        return packet;
    }

    /**
     * Sequence number from RTP header bytes 2 and 3, masked so bytes above 0x7F stay positive.
     */
    private static int seq(DatagramPacket p)
    {
        return ((p.getData()[2] & 0xFF) << 8) | (p.getData()[3] & 0xFF);
    }

    /**
     * Unsigned 32-bit big-endian field; offset 4 is the RTP timestamp and 8 the SSRC.
     */
    private static long u32(DatagramPacket p, int off)
    {
        byte[] d = p.getData();
        return ((d[off] & 0xFFL) << 24) | ((d[off + 1] & 0xFFL) << 16) | ((d[off + 2] & 0xFFL) << 8) | (d[off + 3] & 0xFFL);
    }

    @Test
    public void recorderSendsG711FramesWithItsPayloadTypeAndSsrc() throws Exception
    {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        DatagramSocket peer = new DatagramSocket(0, loopback);
        peer.setSoTimeout(5000);
        MediaEngine.setContext(RuntimeEnvironment.getApplication());
        MediaEngine engine = new MediaEngineManager().getEngine(3);
        MediaPorts ports = engine.createMediaPorts(1, 1);
        IRecorder recorder = engine.getRecorderInstance();
        recorder.setRecordMode(0);
        recorder.setAudioEncoder(12);
        Bundle payload = new Bundle();
        payload.putInt("AudioPayloadType", 0);
        recorder.setParameters(payload);
        engine.setAudioSsrc(0x5EED1234L);
        engine.setRemoteIp(loopback);
        engine.setRemotePorts(-1, -1, peer.getLocalPort(), peer.getLocalPort() + 1);
        engine.startRecorder();
        // the stream's handler threads run on the clock, which moves only when told to
        Thread clock = new Thread()
        {
            @Override
            public void run()
            {
                while (!isInterrupted())
                {
                    // 1 ms of clock per millisecond of real sleep, so the stream's timed work
                    // advances at roughly real speed until interrupted.
                    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        };
        clock.start();
        try
        {
            DatagramPacket first = receive(peer);
            // Skips anything that is not a full G.711 frame of 12 header and 160 payload bytes.
            while (first.getLength() != 12 + 160)
            {
                first = receive(peer);
            }
            DatagramPacket second = receive(peer);
            assertEquals(ports.getAudioRtpPort(), first.getPort());
            // Version bits must be 2 and the payload type the 0 passed in the parameters.
            assertEquals(2, (first.getData()[0] >> 6) & 3);
            assertEquals(0, first.getData()[1] & 0x7F);
            assertEquals(0x5EED1234L, u32(first, 8));
            // Sequence and timestamp wrap, so differences are masked: sequence 65535 then 0 gives
            // (65535 + 1) & 0xFFFF = 0; 160 timestamp units is one 20 ms frame at 8000 Hz.
            assertEquals((seq(first) + 1) & 0xFFFF, seq(second));
            assertEquals(160L, (u32(second, 4) - u32(first, 4)) & 0xFFFFFFFFL);
        }
        finally
        {
            clock.interrupt();
            engine.release();
            peer.close();
        }
    }

    @Test
    public void h264NalLargerThanAPacketIsSentAsFuAFragments() throws Exception
    {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        DatagramSocket peer = new DatagramSocket(0, loopback);
        peer.setSoTimeout(5000);
        MediaUdpSocket port = new MediaUdpSocket(0);

        // one P slice of 2000 bytes, length-prefixed as MediaRecorder writes it after the mdat box
        int nalLength = 2000;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Four-byte big-endian length 2000 (0x07D0), then the NAL header 0x41: NRI bits 0x40 and
        // type 1.
        stream.write(new byte[] {0, 0, (byte) (nalLength >> 8), (byte) nalLength, 0x41});
        for (int i = 1; i < nalLength; i++)
        {
            stream.write(i & 0xFF);
        }
        H264Packetizer packetizer = new H264Packetizer();
        packetizer.getRtpSocket().setSockets(port);
        packetizer.setDestination(loopback, peer.getLocalPort(), peer.getLocalPort() + 1);
        packetizer.setPayload(96);
        packetizer.setSSRC(0x0A0B0C0DL);
        packetizer.setInputStream(new ByteArrayInputStream(stream.toByteArray()));
        packetizer.start();
        try
        {
            DatagramPacket first = receive(peer);
            DatagramPacket second = receive(peer);
            byte[] a = first.getData();
            byte[] b = second.getData();
            assertEquals(96, a[1] & 0x7F);
            assertEquals(0x0A0B0C0DL, u32(first, 8));
            // FU indicator keeps NRI and has type 28; the header carries type 1 with S, then E
            assertEquals(0x40 | 28, a[12] & 0xFF);
            assertEquals(0x80 | 1, a[13] & 0xFF);
            assertEquals(0x40 | 1, b[13] & 0xFF);
            assertEquals(0, a[1] & 0x80);
            assertTrue((b[1] & 0x80) != 0);
            assertEquals((seq(first) + 1) & 0xFFFF, seq(second));
            // Fragments of one NAL share its timestamp.
            assertEquals(u32(first, 4), u32(second, 4));
            // Each fragment carries 12 RTP plus 2 FU bytes; the payloads add up to 1999 because
            // the NAL header byte is not sent but rebuilt from the indicator and header.
            assertEquals(nalLength - 1, first.getLength() - 14 + second.getLength() - 14);
        }
        finally
        {
            packetizer.stop();
            port.close();
            peer.close();
        }
    }
}
