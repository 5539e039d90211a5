package lte.trunk.tms.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the UIS (user information server): HTTPS on loopback with the certificate of
 * AasServer, one request per connection, header names written as usual (the terminal looks for
 * "Set-Cookie" as written). A user registers with the AAS token of his login (checked at the AAS
 * stand-in) and gets a session cookie; with it he reads his profile, the fields kept here for
 * his user DN, stamped with the time of their last change (Last-Modified; 304 when unchanged
 * since If-Modified-Since). Answers carry the UIS return_code ("000" ok, "100" AAS token
 * invalid, "102" session invalid).
 */
public class UisServer {

    private final AasServer mAas;

    /** user DN -> profile fields */
    private final Map<String, Map<String, String>> mProfiles = new HashMap<String, Map<String, String>>();

    private final Map<String, String> mModified = new HashMap<String, String>();

    /** session id -> user DN */
    private final Map<String, String> mSessions = new HashMap<String, String>();

    private ServerSocket mServer;

    public UisServer(AasServer aas) {
        mAas = aas;
    }

    public synchronized void start() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(AasServer.keyStore(), AasServer.KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        final ServerSocket server = ctx.getServerSocketFactory().createServerSocket(0, 50,
                InetAddress.getByName("127.0.0.1"));
        mServer = server;
        Thread accept = new Thread("UisServer") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        serve(s);
                    } catch (IOException e) {
                        // a broken connection, or the server is closed
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void stop() {
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (IOException e) {
            // closed already
        }
        mServer = null;
    }

    public String getAddress() {
        return "localhost:" + mServer.getLocalPort();
    }

    /** Sets a profile field of the user; the profile counts as changed now. */
    public synchronized void setProfileField(String userDn, String name, String value) {
        Map<String, String> profile = mProfiles.get(userDn);
        if (profile == null) {
            profile = new LinkedHashMap<String, String>();
            mProfiles.put(userDn, profile);
        }
        profile.put(name, value);
        mModified.put(userDn, String.valueOf(System.nanoTime()));
    }

    private void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        for (int n = 0; n < length;) {
            n += Math.max(0, in.read(body, n, length - n));
        }
        Map<String, String> out = new LinkedHashMap<String, String>();
        String answer = answer(request[1], headers, new String(body, StandardCharsets.UTF_8), out);
        byte[] data = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder(answer == null ? "HTTP/1.1 304 Not Modified\r\n" : "HTTP/1.1 200 OK\r\n");
        out.put("Content-Type", "text/xml; charset=utf-8");
        out.put("Content-Length", String.valueOf(data.length));
        out.put("Connection", "close");
        for (Map.Entry<String, String> e : out.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        OutputStream os = s.getOutputStream();
        os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        os.write(data);
        os.flush();
    }

    /** The XML answer to a request, or null for 304; the response headers go into out. */
    private synchronized String answer(String path, Map<String, String> headers, String body,
            Map<String, String> out) {
        String session = headers.get("cookie");
        String userDn = session == null ? null : mSessions.get(session.split(";")[0]);
        StringBuilder xml = new StringBuilder("<ProfileRsp>");
        if ("/userinfo/1.0/login".equals(path)) {
            if (!mAas.isTokenValid(element(body, "aasToken"))) {
                xml.append("<return_code>100</return_code>");
            } else {
                String id = UUID.randomUUID().toString();
                mSessions.put(id, element(body, "UserDN"));
                out.put("Set-Cookie", id + "; Path=/userinfo");
                xml.append("<return_code>000</return_code>");
            }
        } else if (userDn == null) {
            xml.append("<return_code>102</return_code>");
        } else if ("/userinfo/1.0/logout".equals(path)) {
            mSessions.remove(session.split(";")[0]);
            xml.append("<return_code>000</return_code>");
        } else if ("/userinfo/1.0/Profile".equals(path)) {
            String modified = mModified.get(userDn);
            if (modified != null && modified.equals(headers.get("if-modified-since"))) {
                return null;
            }
            if (modified != null) {
                out.put("Last-Modified", modified);
            }
            xml.append("<return_code>000</return_code><UserDN>").append(userDn).append("</UserDN>");
            Map<String, String> profile = mProfiles.get(userDn);
            if (profile != null) {
                for (Map.Entry<String, String> e : profile.entrySet()) {
                    xml.append('<').append(e.getKey()).append('>').append(e.getValue())
                            .append("</").append(e.getKey()).append('>');
                }
            }
        }
        return xml.append("</ProfileRsp>").toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
