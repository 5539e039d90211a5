package lte.trunk.tapp.poc.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the floor control of the trunking system's PoC server, used by the SIP stand-in
 * for the audio of each call it answers: TBCP in RTCP APP packets (PT 204, name "PoC1" or
 * "MCPT", subtype in the low five bits of the first byte) on the RTCP port (RTP port + 1) of the
 * answer. It keeps who holds the floor of each group: a request (subtype 0) is granted (1) when
 * the floor is free or already the sender's, else denied (3); a release (4) by the holder frees
 * the floor and is answered with idle (5).
 */
public class FloorServer
{
    private static final int PT_APP = 204;

    private static final int TB_REQUEST = 0;

    private static final int TB_GRANTED = 1;

    private static final int TB_DENY = 3;

    private static final int TB_RELEASE = 4;

    private static final int TB_IDLE = 5;

    /** Seconds a speaker may talk, sent in the granted message. */
    private static final int STOP_TALKING_TIMER = 30;

    /** group -> user holding its floor. */
    private final Map<String, String> mHolders = Collections.synchronizedMap(new HashMap<String, String>());

    /** Call-ID -> RTCP socket of the call. */
    private final Map<String, DatagramSocket> mSockets = Collections.synchronizedMap(new HashMap<String, DatagramSocket>());

    /** Call-ID -> {group, user} of the call. */
    private final Map<String, String[]> mCalls = Collections.synchronizedMap(new HashMap<String, String[]>());

    private final Map<String, Integer> mParticipants = Collections.synchronizedMap(new HashMap<String, Integer>());

    private int mNextPort = 30000;

    private final long mSsrc = 0x50534552L;

    /** The user holding the floor of the group, or null when it is free. */
    public String getHolder(String group)
    {
        return mHolders.get(group);
    }

    /**
     * Opens the floor control of the call of user in group on an RTCP port on 127.0.0.1; returns
     * the RTP port (the RTCP port - 1) for the answer.
     */
    public synchronized int open(final String callId, final String group, final String user) throws IOException
    {
        DatagramSocket socket = mSockets.get(callId);
        if (socket != null)
        {
            return socket.getLocalPort() - 1;
        }
        while (socket == null)
        {
            try
            {
                socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mNextPort + 1));
            }
            catch (SocketException e)
            {
                if (mNextPort > 60000)
                {
                    throw e;
                }
            }
            mNextPort += 2;
        }
        mSockets.put(callId, socket);
        mCalls.put(callId, new String[] { group, user });
        Integer count = mParticipants.get(group);
        mParticipants.put(group, (count == null) ? 1 : count + 1);
        final DatagramSocket rtcp = socket;
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                serve(rtcp, group, user);
            }
        }, "FloorServer-" + group);
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort() - 1;
    }

    /** Ends the call: a floor its user held becomes free. */
    public void close(String callId)
    {
        DatagramSocket socket = mSockets.remove(callId);
        String[] call = mCalls.remove(callId);
        if (socket != null)
        {
            String group = call[0];
            String user = call[1];
            socket.close();
            Integer count = mParticipants.get(group);
            mParticipants.put(group, (count == null || count < 1) ? 0 : count - 1);
            synchronized (mHolders)
            {
                if (user.equals(mHolders.get(group)))
                {
                    mHolders.remove(group);
                }
            }
        }
    }

    private void serve(DatagramSocket socket, String group, String user)
    {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);
                if (packet.getLength() < 12 || (buffer[1] & 0xff) != PT_APP)
                {
                    continue;
                }
                int subType = buffer[0] & 0x0f;
                byte[] name = new byte[4];
                System.arraycopy(buffer, 8, name, 0, 4);
                byte[] reply = null;
                if (subType == TB_REQUEST)
                {
                    boolean granted;
                    synchronized (mHolders)
                    {
                        String holder = mHolders.get(group);
                        granted = holder == null || holder.equals(user);
                        if (granted)
                        {
                            mHolders.put(group, user);
                        }
                    }
                    reply = granted ? granted(name, group) : message(TB_DENY, name, 0);
                }
                else if (subType == TB_RELEASE)
                {
                    synchronized (mHolders)
                    {
                        if (user.equals(mHolders.get(group)))
                        {
                            mHolders.remove(group);
                            reply = message(TB_IDLE, name, 0);
                        }
                    }
                }
                if (reply != null)
                {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
            catch (IOException e)
            {
                if (socket.isClosed())
                {
                    return;
                }
            }
        }
    }

    /** Granted: 2 bytes, the stop-talking timer, 2 bytes, the number of participants. */
    private byte[] granted(byte[] name, String group)
    {
        byte[] data = message(TB_GRANTED, name, 8);
        Integer participants = mParticipants.get(group);
        putShort(data, 14, STOP_TALKING_TIMER);
        putShort(data, 18, (participants == null) ? 0 : participants);
        return data;
    }

    /** RTCP APP header (version 2, subtype, PT 204, length, SSRC, name) and a zeroed body. */
    private byte[] message(int subType, byte[] name, int bodyLength)
    {
        byte[] data = new byte[12 + bodyLength];
        data[0] = (byte) (0x80 | subType);
        data[1] = (byte) PT_APP;
        putShort(data, 2, data.length / 4 - 1);
        for (int i = 0; i < 4; i++)
        {
            data[4 + i] = (byte) (mSsrc >> (24 - 8 * i));
        }
        System.arraycopy(name, 0, data, 8, 4);
        return data;
    }

    private static void putShort(byte[] data, int offset, int value)
    {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }
}
