/*
 * Moves SIP messages between the network and the stack. startSipTrasport binds a UDP socket and
 * starts a daemon receiver thread. A TCP or TLS connection is opened lazily by the first send and
 * gets its own receiver thread. Both receivers pass each message text and its "host:port" source
 * to onReceived, which parses it and dispatches through mListeners, keyed by prefix strings that
 * transactions, dialogs and calls register. sendMessage picks the destination by message kind and
 * writes over the transport named first in SipStack.DEFAULT_TRANSPORT_PROTOCOLS.
 */
package lte.trunk.tapp.sip.sip.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLSocketFactory;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sip.net.IpAddress;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.MessageFactory;

/**
 * Sends and receives SIP messages over UDP, TCP or TLS (the first of
 * SipStack.DEFAULT_TRANSPORT_PROTOCOLS) and hands each received one to its transaction, dialog or
 * listening call. Requests go to the server at mValidDestIpaddr:SipStack.VIDEO_SERVER_SIP_PORT,
 * responses back to where their request came from.
 */
public class SipProvider
{
    private static final String TAG = "SipProvider";

    /**
     * Key prefixes of the listeners: a client transaction, a dialog (by Call-ID), a call that
     * waits for a new INVITE.
     */
    public static final String KEY_TRANSACTION = "T:";

    /**
     * Full keys as onReceived builds them: "T:" plus the branch, a space and the CSeq method (for
     * example "T:z9hG4bK5f INVITE"), and "D:" plus the Call-ID.
     */
    public static final String KEY_DIALOG = "D:";

    /**
     * Only the prefix of a listening key is checked. onReceived removes the entry it uses, so each
     * listening entry takes at most one new INVITE.
     */
    public static final String KEY_LISTEN = "L:";

    /**
     * Shared by the static and the instance pickers; java.util.Random can be used from several
     * threads.
     */
    private static final Random RANDOM = new Random();

    /**
     * Runs the retransmission and timeout timers of all transactions.
     */
    public static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

    /**
     * Address of the SIP server.
     */
    public IpAddress mValidDestIpaddr;

    /**
     * The bind address. While it is null, startSipTrasport opens nothing.
     */
    private String mHostIp;

    /**
     * Starts as the requested port and becomes the bound port after start, so a request for port 0
     * ends up with the real port in Via.
     */
    private int mPort;

    /**
     * The host written into Via and after '@' in Call-IDs. It follows mHostIp unless setViaAddress
     * overrides it.
     */
    private String mViaAddr;

    private DatagramSocket mUdpSocket;

    private Socket mTcpSocket;

    /**
     * Guards mTcpSocket across senders, tcpOutput and stopTrasport.
     */
    private final Object mTcpLock = new Object();

    /**
     * A concurrent map, because receiver threads read it while other threads add and remove
     * entries.
     */
    private final Map<String, SipProviderListener> mListeners = new ConcurrentHashMap<String, SipProviderListener>();

    public SipProvider(String hostIp, int port)
    {
        mHostIp = hostIp;
        mViaAddr = hostIp;
        mPort = port;
        // Writes the shared static, so 5060 becomes the server port for every provider when none
        // was set.
        if (SipStack.VIDEO_SERVER_SIP_PORT <= 0)
        {
            SipStack.VIDEO_SERVER_SIP_PORT = 5060;
        }
    }

    public static String pickBranch()
    {
        // The RFC 3261 magic cookie followed by a random long. The mask clears the sign bit, so
        // the hex value is never negative.
        return "z9hG4bK" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    public static String pickTag()
    {
        // At most eight hex digits, with the sign bit cleared.
        return Integer.toHexString(RANDOM.nextInt() & Integer.MAX_VALUE);
    }

    public String pickCallId()
    {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + "@" + mViaAddr;
    }

    public String getViaAddr()
    {
        return mViaAddr;
    }

    public void setViaAddress(String viaAddr)
    {
        mViaAddr = viaAddr;
    }

    public int getHostPort()
    {
        return mPort;
    }

    public void setHostIpAddress(String hostIp)
    {
        mHostIp = hostIp;
        // A null host leaves the Via address unchanged, but startSipTrasport will then not start.
        if (hostIp != null)
        {
            mViaAddr = hostIp;
        }
    }

    public String getTransportProtocol()
    {
        // Only the first entry counts. The "udp" and "tls" checks compare against lowercase names
        // exactly.
        return SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0];
    }

    /**
     * "user@host" or "sip:user@host" as a name address.
     */
    public NameAddress completeNameAddress(String address)
    {
        // An address with angle brackets or a scheme is parsed as it stands. "user@host" becomes
        // "sip:user@host".
        if (address.indexOf('<') >= 0 || address.startsWith("sip:") || address.startsWith("sips:"))
        {
            return new NameAddress(address);
        }
        return new NameAddress("sip:" + address);
    }

    /**
     * Opens the UDP socket on the host address and port and starts receiving.
     */
    public synchronized void startSipTrasport()
    {
        // Returns quietly when there is no host or a socket already exists, so a repeated call
        // does not open a second socket.
        if (mHostIp == null || mUdpSocket != null)
        {
            return;
        }
        try
        {
            final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(mHostIp), mPort));
            mUdpSocket = socket;
            // Reads back the bound port, which matters when 0 let the system choose.
            mPort = socket.getLocalPort();
            Thread receiver = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    receiveUdp(socket);
                }
            }, "SipUdpReceiver");
            // Daemon threads, so the receiver does not keep the JVM running.
            receiver.setDaemon(true);
            receiver.start();
            MyLog.i(TAG, "transport started on port " + mPort);
        }
        catch (IOException e)
        {
            // On failure mUdpSocket stays null, and UDP sends return false.
            MyLog.e(TAG, "startSipTrasport failed: " + e);
        }
    }

    public synchronized void stopTrasport()
    {
        if (mUdpSocket != null)
        {
            // Closing the socket makes the blocked receive in receiveUdp fail, which ends that
            // loop.
            mUdpSocket.close();
            mUdpSocket = null;
        }
        // Closed under the lock so that tcpOutput cannot hand out this socket meanwhile. The next
        // send opens a new one.
        synchronized (mTcpLock)
        {
            if (mTcpSocket != null)
            {
                try
                {
                    mTcpSocket.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "close tcp: " + e);
                }
                mTcpSocket = null;
            }
        }
    }

    public void haltSipProvider()
    {
        stopTrasport();
        mListeners.clear();
    }

    public void addListener(String key, SipProviderListener listener)
    {
        mListeners.put(key, listener);
    }

    public void removeListener(String key)
    {
        mListeners.remove(key);
    }

    /**
     * Sends a request to the server, or a response to the source of its request.
     */
    public boolean sendMessage(Message msg)
    {
        String host;
        int port;
        if (msg.isRequest())
        {
            // Requests go to the server whenever its address is known, whatever the Request-URI
            // says. Otherwise they go to the Request-URI host, with a port of 0 or less replaced
            // by the server port.
            if (mValidDestIpaddr != null)
            {
                host = mValidDestIpaddr.toString();
                port = SipStack.VIDEO_SERVER_SIP_PORT;
            }
            else
            {
                host = msg.getRequestLines().getAddress().getHost();
                port = msg.getRequestLines().getAddress().getPort();
                port = (port > 0) ? port : SipStack.VIDEO_SERVER_SIP_PORT;
            }
        }
        else
        {
            String remote = msg.getRemoteAddress();
            ViaHeader via = msg.getViaHeader();
            if (remote != null)
            {
                // Split at the last ':', so a host that itself contains colons stays whole.
                host = remote.substring(0, remote.lastIndexOf(':'));
                port = Integer.parseInt(remote.substring(remote.lastIndexOf(':') + 1));
            }
            else if (via != null)
            {
                // The received parameter of the Via is preferred over the host it names.
                host = via.hasReceivedParam() ? via.getReceivedParam() : via.getHost();
                port = via.getPort();
            }
            else
            {
                // With no remote address and no Via there is no destination, so nothing is sent.
                return false;
            }
        }
        byte[] data = msg.toString().getBytes(StandardCharsets.UTF_8);
        try
        {
            // UDP needs a started socket. Any other protocol writes to the shared stream
            // connection.
            if ("udp".equals(getTransportProtocol()))
            {
                DatagramSocket socket = mUdpSocket;
                if (socket == null)
                {
                    MyLog.e(TAG, "sendMessage: transport not started");
                    return false;
                }
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            }
            else
            {
                tcpOutput(host, port).write(data);
            }
            return true;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "sendMessage failed: " + e);
            return false;
        }
    }

    private OutputStream tcpOutput(String host, int port) throws IOException
    {
        synchronized (mTcpLock)
        {
            // An open connection is reused whatever host and port are passed. A new one is made
            // only when none exists or it has been closed.
            if (mTcpSocket == null || mTcpSocket.isClosed())
            {
                final Socket socket = "tls".equals(getTransportProtocol())
                        ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
                mTcpSocket = socket;
                Thread receiver = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        receiveTcp(socket);
                    }
                }, "SipTcpReceiver");
                receiver.setDaemon(true);
                receiver.start();
            }
            return mTcpSocket.getOutputStream();
        }
    }

    private void receiveUdp(DatagramSocket socket)
    {
        // 65535 covers the largest UDP datagram. Reusing the buffer works because each packet is
        // copied into a String before the next receive.
        byte[] buffer = new byte[65535];
        while (!socket.isClosed())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);
            }
            catch (IOException e)
            {
                // Receiving fails once stopTrasport closes the socket, which ends the thread.
                break;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            try
            {
                // The source "ip:port" becomes the message's remote address, which createResponse
                // copies for the reply.
                onReceived(text, packet.getAddress().getHostAddress() + ":" + packet.getPort());
            }
            catch (RuntimeException e)
            {
                // One message that its listener cannot handle must not stop the transport.
                MyLog.e(TAG, "message handling failed", e);
            }
        }
    }

    /**
     * Splits the stream into messages by their Content-Length.
     */
    private void receiveTcp(Socket socket)
    {
        String remote = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        try
        {
            InputStream in = socket.getInputStream();
            StringBuilder pending = new StringBuilder();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0)
            {
                pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                int end;
                // Handles every complete message now buffered before reading again.
                while ((end = pending.indexOf("\r\n\r\n")) >= 0)
                {
                    // Parses only the header part, to learn the body length.
                    Message head = Message.parse(pending.substring(0, end + 4), remote);
                    // A missing Content-Length means no body.
                    int length = 0;
                    if (head != null && head.hasHeader("Content-Length"))
                    {
                        length = Integer.parseInt(head.getHeader("Content-Length").getHeaderValue().trim());
                    }
                    // Waits for more data when the body is incomplete. For example, with the blank
                    // line ending at index 296 (end + 4 = 300) and a Content-Length of 120, 420
                    // characters must be buffered.
                    if (pending.length() < end + 4 + length)
                    {
                        break;
                    }
                    String text = pending.substring(0, end + 4 + length);
                    pending.delete(0, end + 4 + length);
                    // Blank text, such as CRLF keep-alives, is dropped without dispatch.
                    if (text.trim().length() > 0)
                    {
                        onReceived(text, remote);
                    }
                }
            }
        }
        catch (IOException | NumberFormatException e)
        {
            // A closed stream or a bad Content-Length ends this receiver.
            MyLog.i(TAG, "tcp connection closed: " + e);
        }
    }

    /**
     * Responses go to their client transaction (branch and CSeq method). Requests go to their
     * dialog (Call-ID); a new INVITE goes to a listening call; OPTIONS outside a dialog are
     * answered 200; any other request outside a dialog gets 481.
     */
    void onReceived(String text, String remote)
    {
        Message msg = Message.parse(text, remote);
        // Text that does not parse is dropped without a reply.
        if (msg == null)
        {
            return;
        }
        if (msg.isResponse())
        {
            ViaHeader via = msg.getViaHeader();
            // The key must match the one the client transaction registered from its own branch and
            // method.
            SipProviderListener listener = (via == null) ? null
                    : mListeners.get(KEY_TRANSACTION + via.getBranch() + " " + msg.getTransactionSipMethod());
            if (listener != null)
            {
                listener.onReceivedMessage(this, msg);
            }
            // A response with no matching transaction is dropped.
            return;
        }
        String method = msg.getRequestLines().getMethod();
        SipProviderListener listener = mListeners.get(KEY_DIALOG + msg.getCallId());
        // An INVITE with no To tag and no known dialog goes to the first listening call found.
        if (listener == null && "INVITE".equals(method) && msg.getToTag() == null)
        {
            for (String key : mListeners.keySet())
            {
                if (key.startsWith(KEY_LISTEN))
                {
                    listener = mListeners.remove(key);
                    // remove can return null when another thread took the entry first; the search
                    // then goes on.
                    if (listener != null)
                    {
                        break;
                    }
                }
            }
        }
        if (listener != null)
        {
            listener.onReceivedMessage(this, msg);
        }
        else if ("OPTIONS".equals(method))
        {
            // Out-of-dialog OPTIONS get a 200 without a To tag.
            sendMessage(MessageFactory.createResponse(msg, 200, null, null));
        }
        else if (!"ACK".equals(method))
        {
            sendMessage(MessageFactory.createResponse(msg, 481, null, null));
        }
    }
}
