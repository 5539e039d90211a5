/*
 * Works as registrar, presence server and answering callee in one UDP loop, so unlike a SIP proxy
 * under RFC 3261 it never forwards a request to the user it names: every reply, the NOTIFY
 * included, goes back to the sender's address. Requests are handled one at a time on the serving
 * thread; only the delayed 200 to an INVITE and the NOTIFY leave from the timer thread.
 */
package lte.trunk.tapp.sip.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.tapp.poc.server.FloorServer;

/**
 * Stand-in for the trunking system's SIP server, for runs and tests on this machine: a small
 * registrar, presence server and call peer over UDP on 127.0.0.1. REGISTER is challenged with an
 * RFC 2617 Digest (MD5, qop auth) and checked against the accounts added with addUser; the
 * bindings are kept. OPTIONS, MESSAGE, PUBLISH, INFO and UPDATE are accepted. An INVITE is
 * answered here (180, then 200 with an SDP answer built from the offer), BYE closes it. A
 * SUBSCRIBE is accepted and followed by a NOTIFY in its dialog that tells whether the subscribed
 * user is registered. The audio of each call gets the floor control of the called group
 * (FloorServer) on its RTCP port.
 */
public class SipServer
{
    private static final String CRLF = "\r\n";

    private static final long ANSWER_DELAY_MS = 300;

    private final Timer mTimer = new Timer("SipServer", true);

    private final String mRealm;

    private final Map<String, String> mPasswords = new HashMap<String, String>();

    /**
     * user -> Contact value of the binding.
     */
    private final Map<String, String> mBindings = Collections.synchronizedMap(new HashMap<String, String>());

    private final Set<String> mNonces = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Call-IDs of the calls answered and not yet closed.
     */
    private final Set<String> mCalls = Collections.synchronizedSet(new HashSet<String>());

    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());

    private final Random mRandom = new Random();

    private final FloorServer mFloor = new FloorServer();

    private DatagramSocket mSocket;

    private int mMediaPort = 30000;

    private int mNotifyCSeq = 1;

    /**
     * The server's version goes out in the Server header as "EApp" + version.
     */
    private final String mVersion;

    public SipServer(String realm, String version)
    {
        mRealm = realm;
        mVersion = version;
    }

    public void addUser(String user, String password)
    {
        mPasswords.put(user, password);
    }

    public boolean isRegistered(String user)
    {
        return mBindings.containsKey(user);
    }

    /**
     * The user holding the floor of the group, or null.
     */
    public String getFloorHolder(String group)
    {
        return mFloor.getHolder(group);
    }

    /**
     * First lines of every message received, in order ("REGISTER sip:...", "SIP/2.0 200 OK").
     */
    public List<String> getReceived()
    {
        synchronized (mReceived)
        {
            return new ArrayList<String>(mReceived);
        }
    }

    /**
     * Binds 127.0.0.1 on a free port and serves on a daemon thread; returns the port.
     */
    public int start() throws IOException
    {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                serve();
            }
        }, "SipServer");
        thread.setDaemon(true);
        thread.start();
        return mSocket.getLocalPort();
    }

    public void stop()
    {
        mTimer.cancel();
        if (mSocket != null)
        {
            mSocket.close();
        }
    }

    private void serve()
    {
        byte[] buffer = new byte[65535];
        while (!mSocket.isClosed())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                mSocket.receive(packet);
                Msg msg = Msg.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (msg != null)
                {
                    mReceived.add(msg.firstLine);
                    if (msg.isRequest())
                    {
                        handle(msg, (InetSocketAddress) packet.getSocketAddress());
                    }
                }
            }
            catch (IOException | RuntimeException e)
            {
                if (mSocket.isClosed())
                {
                    return;
                }
            }
        }
    }

    private void handle(Msg req, InetSocketAddress from) throws IOException
    {
        String method = req.method();
        if ("REGISTER".equals(method))
        {
            register(req, from);
        }
        else if ("INVITE".equals(method))
        {
            send(response(req, 100, "Trying", null), from);
            send(response(req, 180, "Ringing", "srv"), from);
            Msg ok = response(req, 200, "OK", "srv");
            ok.headers.add(new String[] { "Contact", "<sip:server@127.0.0.1:" + mSocket.getLocalPort() + ">" });
            if (req.body.length() > 0)
            {
                ok.headers.add(new String[] { "Content-Type", "application/sdp" });
                ok.body = answer(req.body, mFloor.open(req.header("Call-ID"), userOf(req.firstLine), userOf(req.header("From"))));
            }
            mCalls.add(req.header("Call-ID"));
            // The 200 goes out once. Under RFC 3261 the answering side resends a 2xx to INVITE
            // until the ACK arrives; here a lost datagram is not resent, and the ACK itself is
            // dropped unread.
            later(ok, from);
        }
        else if ("ACK".equals(method))
        {
            return;
        }
        else if ("BYE".equals(method))
        {
            boolean known = mCalls.remove(req.header("Call-ID"));
            mFloor.close(req.header("Call-ID"));
            send(known ? response(req, 200, "OK", null) : response(req, 481, "Call/Transaction Does Not Exist", null), from);
        }
        else if ("SUBSCRIBE".equals(method))
        {
            subscribe(req, from);
        }
        else
        {
            // Every other method gets 200 OK, including ones SIP does not define, where a user
            // agent under RFC 3261 answers an unknown method with 501.
            send(response(req, 200, "OK", null), from);
        }
    }

    private void register(Msg req, InetSocketAddress from) throws IOException
    {
        String user = userOf(req.header("To"));
        String auth = req.header("Authorization");
        if (auth == null)
        {
            String nonce = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
            mNonces.add(nonce);
            Msg challenge = response(req, 401, "Unauthorized", "reg");
            challenge.headers.add(new String[] { "WWW-Authenticate",
                    "Digest realm=\"" + mRealm + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5" });
            send(challenge, from);
            return;
        }
        Map<String, String> p = authParams(auth);
        String password = mPasswords.get(p.get("username"));
        boolean valid = password != null && mNonces.contains(p.get("nonce")) && mRealm.equals(p.get("realm"))
                && digest(p, "REGISTER", password).equals(p.get("response"));
        if (!valid)
        {
            send(response(req, 403, "Forbidden", "reg"), from);
            return;
        }
        // A binding stays until a REGISTER with Expires 0 removes it. Unlike a registrar under RFC
        // 3261, the expiry is only echoed back and never drops the binding when it runs out. An
        // expires parameter on the Contact is not read.
        int expires = 3600;
        if (req.header("Expires") != null)
        {
            expires = Integer.parseInt(req.header("Expires").trim());
        }
        String contact = req.header("Contact");
        Msg ok = response(req, 200, "OK", "reg");
        if (expires == 0)
        {
            mBindings.remove(user);
        }
        else
        {
            mBindings.put(user, contact);
            ok.headers.add(new String[] { "Contact", contact + ";expires=" + expires });
        }
        ok.headers.add(new String[] { "Expires", String.valueOf(expires) });
        send(ok, from);
    }

    /**
     * 200 to the SUBSCRIBE, then a NOTIFY with the presence of the subscribed user.
     */
    private void subscribe(Msg req, InetSocketAddress from) throws IOException
    {
        int expires = (req.header("Expires") == null) ? 3600 : Integer.parseInt(req.header("Expires").trim());
        Msg ok = response(req, 200, "OK", "sub");
        ok.headers.add(new String[] { "Expires", String.valueOf(expires) });
        ok.headers.add(new String[] { "Contact", "<sip:server@127.0.0.1:" + mSocket.getLocalPort() + ">" });
        send(ok, from);

        String target = userOf(req.header("To"));
        String contact = req.header("Contact");
        String uri = (contact == null) ? "sip:" + userOf(req.header("From")) + "@" + from.getHostString()
                : contact.substring(contact.indexOf('<') + 1, contact.indexOf('>'));
        Msg notify = new Msg("NOTIFY " + uri + " SIP/2.0");
        notify.headers.add(new String[] { "Via", "SIP/2.0/UDP 127.0.0.1:" + mSocket.getLocalPort()
                + ";branch=z9hG4bK" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) });
        notify.headers.add(new String[] { "From", withTag(req.header("To"), "sub") });
        notify.headers.add(new String[] { "To", req.header("From") });
        notify.headers.add(new String[] { "Call-ID", req.header("Call-ID") });
        notify.headers.add(new String[] { "CSeq", (mNotifyCSeq++) + " NOTIFY" });
        notify.headers.add(new String[] { "Contact", "<sip:server@127.0.0.1:" + mSocket.getLocalPort() + ">" });
        notify.headers.add(new String[] { "Event", req.header("Event") });
        notify.headers.add(new String[] { "Subscription-State",
                (expires == 0) ? "terminated;reason=timeout" : "active;expires=" + expires });
        notify.headers.add(new String[] { "Content-Type", "application/presence_rlpidf+xml" });
        notify.body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + CRLF
                + "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:" + target + "@" + mRealm + "\">" + CRLF
                + "<tuple id=\"" + target + "\"><status><basic>" + (isRegistered(target) ? "open" : "closed")
                + "</basic></status></tuple>" + CRLF + "</presence>" + CRLF;
        later(notify, from);
    }

    /**
     * The callee picks up after it has rung, and a NOTIFY follows its 200 a moment later, as over
     * a network: ANSWER_DELAY_MS after the request.
     */
    private void later(final Msg msg, final InetSocketAddress to)
    {
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    send(msg, to);
                }
                catch (IOException e)
                {
                    // the server was stopped meanwhile
                }
            }
        }, ANSWER_DELAY_MS);
    }

    /**
     * Each offered medium is answered with its first format on a port of this server; the audio
     * on audioPort.
     */
    private String answer(String offer, int audioPort)
    {
        StringBuilder sdp = new StringBuilder("v=0" + CRLF + "o=server 1 1 IN IP4 127.0.0.1" + CRLF + "s=-" + CRLF
                + "c=IN IP4 127.0.0.1" + CRLF + "t=0 0" + CRLF);
        String format = null;
        for (String line : offer.split("\r?\n"))
        {
            if (line.startsWith("m="))
            {
                String[] m = line.substring(2).trim().split("\\s+");
                format = (m.length > 3) ? m[3] : null;
                sdp.append("m=").append(m[0]).append(' ').append("audio".equals(m[0]) ? audioPort : mMediaPort).append(' ').append(m[2])
                        .append((format == null) ? "" : " " + format).append(CRLF);
                mMediaPort += 2;
            }
            else if (line.startsWith("a=rtpmap:" + format + " ") || line.startsWith("a=fmtp:" + format + " "))
            {
                sdp.append(line.trim()).append(CRLF);
            }
        }
        return sdp.toString();
    }

    private Msg response(Msg req, int code, String reason, String toTag)
    {
        Msg resp = new Msg("SIP/2.0 " + code + " " + reason);
        for (String[] header : req.headers)
        {
            String name = header[0];
            if (name.equalsIgnoreCase("Via") || name.equalsIgnoreCase("From") || name.equalsIgnoreCase("Call-ID")
                    || name.equalsIgnoreCase("CSeq"))
            {
                resp.headers.add(header);
            }
            else if (name.equalsIgnoreCase("To"))
            {
                resp.headers.add(new String[] { "To", (toTag == null) ? header[1] : withTag(header[1], toTag) });
            }
        }
        resp.headers.add(new String[] { "Server", "EApp" + mVersion });
        return resp;
    }

    private static String withTag(String address, String tag)
    {
        return address.contains(";tag=") ? address : address + ";tag=" + tag;
    }

    private void send(Msg msg, InetSocketAddress to) throws IOException
    {
        byte[] data = msg.toString().getBytes(StandardCharsets.UTF_8);
        mSocket.send(new DatagramPacket(data, data.length, to));
    }

    /**
     * "user" of "\"Name\" <sip:user@host>;tag=x".
     */
    private static String userOf(String address)
    {
        String text = address.substring(address.indexOf("sip:") + 4);
        int end = text.indexOf('@');
        return text.substring(0, (end < 0) ? text.length() : end);
    }

    private static Map<String, String> authParams(String value)
    {
        Map<String, String> params = new HashMap<String, String>();
        String text = value.trim().startsWith("Digest") ? value.trim().substring(6) : value;
        for (String part : text.split(","))
        {
            int eq = part.indexOf('=');
            if (eq > 0)
            {
                params.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        return params;
    }

    private String digest(Map<String, String> p, String method, String password)
    {
        String ha1 = md5(p.get("username") + ":" + mRealm + ":" + password);
        String ha2 = md5(method + ":" + p.get("uri"));
        if (p.get("qop") == null)
        {
            return md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        }
        return md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
    }

    private static String md5(String text)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A SIP message as its first line, headers in order and body.
     */
    private static class Msg
    {
        String firstLine;

        List<String[]> headers = new ArrayList<String[]>();

        String body = "";

        Msg(String firstLine)
        {
            this.firstLine = firstLine;
        }

        static Msg parse(String text)
        {
            int end = text.indexOf("\r\n\r\n");
            String head = (end < 0) ? text : text.substring(0, end);
            String[] lines = head.split("\r\n");
            if (lines[0].trim().isEmpty())
            {
                return null;
            }
            Msg msg = new Msg(lines[0].trim());
            for (int i = 1; i < lines.length; i++)
            {
                int colon = lines[i].indexOf(':');
                if (colon > 0)
                {
                    msg.headers.add(new String[] { lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim() });
                }
            }
            if (end >= 0)
            {
                msg.body = text.substring(end + 4);
            }
            return msg;
        }

        boolean isRequest()
        {
            return !firstLine.startsWith("SIP/");
        }

        String method()
        {
            return firstLine.substring(0, firstLine.indexOf(' '));
        }

        String header(String name)
        {
            for (String[] header : headers)
            {
                if (header[0].equalsIgnoreCase(name))
                {
                    return header[1];
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder(firstLine).append(CRLF);
            for (String[] header : headers)
            {
                sb.append(header[0]).append(": ").append(header[1]).append(CRLF);
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            sb.append("Content-Length: ").append(data.length).append(CRLF).append(CRLF).append(body);
            return sb.toString();
        }
    }
}
