/*
 * Each test builds one engine, points it at the peer socket and drives it by stepping
 * Robolectric's system clock with runFor. The link test records the states a listener receives
 * while a sender report arrives and after reports stop; the player test sends PCMU packets out of
 * order across the sequence wrap and reads back the first decoded sample of each frame.
 */
package lte.trunk.tapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import lte.trunk.tapp.media.service.MediaEngineManager;
import lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor;
import lte.trunk.tapp.sdk.media.api.SessionDataListenerAdapter;

/**
 * Jobs 2 and 4: an engine's media ports on loopback against a peer socket that plays the remote
 * side. RTP and RTCP go both ways, the link state follows the peer's sender reports, and received
 * RTP reaches the player in sequence order through its jitter buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLinkTest
{
    private InetAddress loopback;

    private DatagramSocket peer;

    private MediaEngine engine;

    @Before
    public void setUp() throws Exception
    {
        MediaEngine.setContext(RuntimeEnvironment.getApplication());
        loopback = InetAddress.getByName("127.0.0.1");
        peer = new DatagramSocket(0, loopback);
        // The peer takes an ephemeral loopback port; the 5 s timeout makes receive throw instead
        // of hanging if the engine sends nothing.
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown()
    {
        if (engine != null)
        {
            engine.release();
        }
        peer.close();
    }

    private void send(byte[] data, int port) throws Exception
    {
        peer.send(new DatagramPacket(data, data.length, loopback, port));
    }

    /** Lets the engine's threads run while the clock moves on. */
    private static void runFor(long ms) throws InterruptedException
    {
        // Steps the clock 20 ms and sleeps 5 ms of real time per step, so runFor(1500) is 75 steps
        // and about 375 ms of wall time.
        for (long t = 0; t < ms; t += 20)
        {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * A bare RTCP sender report: version 2 in the first byte, packet type 200, length 6 words plus
     * one (28 bytes), and the SSRC big-endian in bytes 4 to 7.
     */
    private static byte[] senderReport(long ssrc)
    {
        byte[] sr = new byte[28];
        sr[0] = (byte) 0x80;
        sr[1] = (byte) 200;
        sr[3] = 6;
        for (int i = 0; i < 4; i++)
        {
            sr[4 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
        sr[9] = 1; // NTP time, RTP time and counts need not be real
        return sr;
    }

    /**
     * An RTP packet of version 2, payload type 0 and SSRC 0x42, whose 160 payload bytes all hold
     * one µ-law sample; 160 samples at 8000 Hz is 20 ms, so consecutive sequence numbers are 160
     * timestamp units apart.
     */
    private static byte[] pcmuPacket(int seq, int timestamp, byte sample)
    {
        byte[] rtp = new byte[12 + 160];
        rtp[0] = (byte) 0x80;
        rtp[1] = 0;
        rtp[2] = (byte) (seq >> 8);
        rtp[3] = (byte) seq;
        rtp[4] = (byte) (timestamp >> 24);
        rtp[5] = (byte) (timestamp >> 16);
        rtp[6] = (byte) (timestamp >> 8);
        rtp[7] = (byte) timestamp;
        rtp[11] = 0x42;
        for (int i = 12; i < rtp.length; i++)
        {
            rtp[i] = sample;
        }
        return rtp;
    }

    @Test
    public void linkIsUpWhileThePeerReportsAndTimesOutWhenItStops() throws Exception
    {
        engine = new MediaEngineManager().getEngine(0);
        MediaPorts ports = engine.createMediaPorts(1, 0);
        assertNotNull(ports);
        final LinkedBlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        engine.setLinkStateChangedListener(new LinkStateChangedAdaptor()
        {
            @Override
            public void onLinkStateChanged(int linkState, int value)
            {
                states.add(linkState);
            }
        });
        engine.setNatFirstPacketSendFlag(true);
        engine.setRemoteIp(loopback);
        // Both video RTP and RTCP go to the peer's one port; the audio ports are 0.
        engine.setRemotePorts(peer.getLocalPort(), peer.getLocalPort(), 0, 0);
        engine.setLinkAlivePeriod(true, 2);
        engine.start();

        // the engine's first packet reaches the peer's port
        DatagramPacket fromEngine = new DatagramPacket(new byte[1500], 1500);
        peer.receive(fromEngine);
        assertTrue(fromEngine.getLength() > 0);

        send(senderReport(0x1234), ports.getVideoRtcpPort());
        runFor(1500);
        // The first state reported after the sender report must be 211, and no 0 may be queued
        // behind it yet.
        assertEquals(Integer.valueOf(211), states.poll(5, TimeUnit.SECONDS));
        assertTrue(!states.contains(0));

        // Advances 3 s of clock with no further reports; the next state delivered must then be 0.
        runFor(3000);
        Integer state = states.poll(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(0), state);
    }

    @Test
    public void receivedPacketsPlayInSequenceOrderAndAreCounted() throws Exception
    {
        engine = new MediaEngineManager().getEngine(3);
        MediaPorts ports = engine.createMediaPorts(1, 1);
        assertNotNull(ports);
        IPlayer player = engine.getPlayerInstance();
        player.setAudioPayloadType(0);
        player.setAudioDecoderType("PCMU");
        player.setAudioSamplingRate(8000);
        final List<Short> firstSamples = new CopyOnWriteArrayList<Short>();
        engine.setSessionDataListener(new SessionDataListenerAdapter()
        {
            @Override
            public void onPcmData(byte[] data, long sessionId, boolean isUplink, int samplingRate, long sysTimeMs)
            {
                if (!isUplink)
                {
                    // Little-endian 16-bit PCM, first sample of each downlink frame: bytes 0x00
                    // 0x80 give -32768.
                    firstSamples.add((short) ((data[0] & 0xFF) | (data[1] << 8)));
                }
            }
        }, 7L);
        engine.setRemoteIp(loopback);
        // Audio RTP goes to the peer's port and RTCP to the port above it.
        engine.setRemotePorts(0, 0, peer.getLocalPort(), peer.getLocalPort() + 1);
        engine.startPlayer();

        // across the sequence wrap: 0 arrives before 65535, and 1 is lost
        send(pcmuPacket(65534, 16000, (byte) 0xFF), ports.getAudioRtpPort());
        send(pcmuPacket(0, 16320, (byte) 0x80), ports.getAudioRtpPort());
        send(pcmuPacket(65535, 16160, (byte) 0x00), ports.getAudioRtpPort());
        send(pcmuPacket(2, 16640, (byte) 0x7F), ports.getAudioRtpPort());
        // Gives the jitter buffer time to release the frames; the loop below waits up to 100 more
        // rounds of 100 ms for the fourth.
        runFor(4000);
        for (int i = 0; i < 100 && firstSamples.size() < 4; i++)
        {
            runFor(100);
        }

        // µ-law 0xFF is 0, 0x00 is the most negative, 0x80 the most positive, 0x7F is 0 again
        assertEquals(4, firstSamples.size());
        // Play order must be 65534, 65535, 0, 2, though 0 arrived second; the decoded values check
        // that order.
        assertEquals(0, (int) firstSamples.get(0));
        assertTrue(firstSamples.get(1) < -30000);
        assertTrue(firstSamples.get(2) > 30000);
        // 1 of 5 expected packets lost: 20.00 %
        assertEquals(2000, player.getStatisticsValue(1, 0));
    }
}
