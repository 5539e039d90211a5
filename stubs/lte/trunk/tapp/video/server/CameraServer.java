package lte.trunk.tapp.video.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the camera directory server (cameralist 1.0) that CameraListManager talks to:
 * HTTPS on loopback, one request per connection, headers written as named (the client reads
 * Set-Cookie, Last-Modified and Etag by their exact names). It keeps the cameras it is given,
 * opens a session on login (the cookie it sets), answers the flat camera list and a search by
 * name or number to a session, and "102" (session invalid) without one. Every request path is
 * recorded in order.
 */
public class CameraServer
{
    private static final Pattern CONDITION = Pattern.compile("<SearchConditions>(.*)</SearchConditions>", Pattern.DOTALL);

    /** camera number -> name */
    private final Map<String, String> mCameras = new LinkedHashMap<String, String>();

    private final Set<String> mSessions = new HashSet<String>();

    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    private SSLServerSocket mSocket;

    private String mLastModified = "Mon, 14 Dec 2026 08:00:00 GMT";

    public synchronized void addCamera(String number, String name)
    {
        mCameras.put(number, name);
        mLastModified = new java.util.Date().toString();
    }

    public List<String> getRequests()
    {
        return mRequests;
    }

    /** Listens on 127.0.0.1 with the given TLS context; returns the port. */
    public int start(SSLContext tls) throws IOException
    {
        mSocket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!mSocket.isClosed())
                {
                    try (Socket client = mSocket.accept())
                    {
                        serve(client);
                    }
                    catch (IOException e)
                    {
                        // the connection or the server was closed
                    }
                }
            }
        }, "camera-server");
        thread.setDaemon(true);
        thread.start();
        return mSocket.getLocalPort();
    }

    public void stop() throws IOException
    {
        mSocket.close();
    }

    private void serve(Socket client) throws IOException
    {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty())
        {
            return;
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
        {
            int colon = line.indexOf(':');
            if (colon > 0)
            {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        for (int read = 0; read < length;)
        {
            int n = in.read(body, read, length - read);
            if (n < 0)
            {
                break;
            }
            read += n;
        }
        String target = requestLine.split(" ")[1];
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        mRequests.add(path);

        Map<String, String> answerHeaders = new LinkedHashMap<String, String>();
        String answer = answer(path, headers.get("cookie"), new String(body, StandardCharsets.UTF_8), answerHeaders);
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
        answerHeaders.put("Content-Type", "application/xml; charset=UTF-8");
        answerHeaders.put("Content-Length", String.valueOf(data.length));
        answerHeaders.put("Connection", "close");
        for (Map.Entry<String, String> header : answerHeaders.entrySet())
        {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        OutputStream out = client.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.flush();
    }

    private synchronized String answer(String path, String cookie, String body, Map<String, String> headers)
    {
        if (path.endsWith("/login"))
        {
            String session = "JSESSIONID=" + UUID.randomUUID();
            mSessions.add(session);
            headers.put("Set-Cookie", session);
            return "<Response>\n<return_code>000</return_code>\n</Response>";
        }
        if (cookie == null || !mSessions.contains(cookie))
        {
            return "<Response>\n<return_code>102</return_code>\n</Response>";
        }
        if (path.endsWith("/logout"))
        {
            mSessions.remove(cookie);
            return "<Response>\n<return_code>000</return_code>\n</Response>";
        }
        if (path.endsWith("/cameras"))
        {
            headers.put("Last-Modified", mLastModified);
            return "<Cameras>\n<return_code>000</return_code>\n<Cameralist>" + cameras(null) + "</Cameralist>\n</Cameras>";
        }
        if (path.endsWith("/search"))
        {
            Matcher m = CONDITION.matcher(body);
            String condition = m.find() ? m.group(1) : "";
            String found = cameras(condition);
            int count = found.split("<camera>", -1).length - 1;
            return "<Response>\n<return_code>000</return_code>\n<offset>0</offset><count>" + count + "</count><totalCount>"
                    + count + "</totalCount><Cameralist>" + found + "</Cameralist>\n</Response>";
        }
        return "<Response>\n<return_code>001</return_code>\n</Response>";
    }

    /** The cameras whose number or name contains the condition (all for null), as XML, one element a line. */
    private String cameras(String condition)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> camera : mCameras.entrySet())
        {
            if (condition == null || camera.getKey().contains(condition) || camera.getValue().contains(condition))
            {
                sb.append("<camera>\n<CameraDN>").append(camera.getKey()).append("</CameraDN>\n<CameraName>")
                        .append(camera.getValue()).append("</CameraName>\n</camera>\n");
            }
        }
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read())
        {
            if (b == '\n')
            {
                return new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
            }
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString("UTF-8");
    }
}
