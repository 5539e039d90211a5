package lte.trunk.tapp.video.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the media record server (MRS) that VideoUploadManager uploads to: HTTPS on
 * loopback under /mrs_web. A file request (uploadFileRequestToC, form FileName=...&UploadUeId=...)
 * is answered "RequestFile:&lt;session&gt;"; uploadFileDo?SessionID=&lt;session&gt; takes the file as
 * the multipart part that has a file name (an empty post only gets 200) and keeps it under the
 * name of the request. An unknown session gets 404.
 */
public class MrsServer
{
    /** session -> requested file name */
    private final Map<String, String> mPending = new HashMap<String, String>();

    /** file name -> content */
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    private HttpsServer mServer;

    /** Listens on 127.0.0.1 with the given TLS context; returns the port. */
    public int start(SSLContext tls) throws IOException
    {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/mrs_web/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body = readAll(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                int[] code = {200};
                String answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(),
                        contentType, body, code);
                byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code[0], data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    /** The content of an uploaded file, or null. */
    public synchronized byte[] getFile(String name)
    {
        return mFiles.get(name);
    }

    private synchronized String answer(String path, String query, String contentType, byte[] body, int[] code)
            throws IOException
    {
        if (path.endsWith("/uploadFileRequestToC/"))
        {
            String fileName = null;
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
            {
                if (pair.startsWith("FileName="))
                {
                    fileName = URLDecoder.decode(pair.substring("FileName=".length()), "UTF-8");
                }
            }
            if (fileName == null)
            {
                code[0] = 400;
                return "no FileName";
            }
            String session = UUID.randomUUID().toString();
            mPending.put(session, fileName);
            return "RequestFile:" + session;
        }
        if (path.endsWith("/uploadFileDo"))
        {
            String session = query == null ? null : query.replace("SessionID=", "");
            if (!mPending.containsKey(session))
            {
                code[0] = 404;
                return "no such session";
            }
            if (contentType == null || !contentType.startsWith("multipart/"))
            {
                return "ready";
            }
            byte[] file = filePart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
            if (file == null)
            {
                code[0] = 400;
                return "no file";
            }
            mFiles.put(mPending.remove(session), file);
            return "UploadSuccess";
        }
        code[0] = 404;
        return "not found";
    }

    /** The content of the first part that carries a file name. */
    private static byte[] filePart(byte[] body, String boundary)
    {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        for (int start = indexOf(body, delimiter, 0); start >= 0;)
        {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0)
            {
                return null;
            }
            int contentStart = indexOf(body, headerEnd, start) + headerEnd.length;
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            if (headers.contains("filename="))
            {
                // the content ends with the CRLF before the next delimiter
                return Arrays.copyOfRange(body, contentStart, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j])
            {
                j++;
            }
            if (j == pattern.length)
            {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
