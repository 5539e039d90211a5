package lte.trunk.tapp.lbs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the offline map server, for runs and tests on this machine: HTTPS on 127.0.0.1.
 * GET /mapFileList answers the XML list of the maps added with addMap (result RetCode, then a
 * mapfile element per map with AreaDescription, Fileversion, FileSize and FileName); GET
 * /mapfile?areacode=&amp;fileversion= sends the map file, the part a "Range: bytes=N-" header asks
 * for with 206, else all of it with 200; an unknown area or version gets 404. File data goes out
 * in 4 KiB pieces with the delay set by setPieceDelay between them, so that a download can be
 * paused midway. Every request line and its Range header are kept.
 */
public class MapServer
{
    private static final int PIECE = 4096;

    /** areacode -> {description, version, file name} */
    private final Map<String, String[]> mMaps = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

    private final Map<String, byte[]> mFiles = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    private volatile long mPieceDelay = 0;

    private HttpsServer mServer;

    public void addMap(String areacode, String description, String version, String fileName, byte[] data)
    {
        mMaps.put(areacode, new String[] { description, version, fileName });
        mFiles.put(areacode, data);
    }

    public void setPieceDelay(long millis)
    {
        mPieceDelay = millis;
    }

    /** "GET /path?query" of each request, followed by " Range: ..." when it had one. */
    public List<String> getRequests()
    {
        synchronized (mRequests)
        {
            return new ArrayList<String>(mRequests);
        }
    }

    /** Serves with the given TLS context on a free port of 127.0.0.1; returns the port. */
    public int start(SSLContext tls) throws IOException
    {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    serve(exchange);
                }
                finally
                {
                    exchange.close();
                }
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop()
    {
        if (mServer != null)
        {
            mServer.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + ((range == null) ? "" : " Range: " + range));
        if ("/mapFileList".equals(path))
        {
            byte[] data = list().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] map = mMaps.get(query.get("areacode"));
        if (!"/mapfile".equals(path) || map == null || !map[1].equals(query.get("fileversion")))
        {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = mFiles.get(query.get("areacode"));
        int from = 0;
        if (range != null && range.startsWith("bytes="))
        {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            exchange.sendResponseHeaders(206, data.length - from);
        }
        else
        {
            exchange.sendResponseHeaders(200, data.length);
        }
        OutputStream out = exchange.getResponseBody();
        for (int i = from; i < data.length; i += PIECE)
        {
            out.write(data, i, Math.min(PIECE, data.length - i));
            out.flush();
            if (mPieceDelay > 0 && range != null)
            {
                try
                {
                    Thread.sleep(mPieceDelay);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }

    private String list()
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<result RetCode=\"0\"><Message>success</Message>");
        synchronized (mMaps)
        {
            for (Map.Entry<String, String[]> map : mMaps.entrySet())
            {
                xml.append("<mapfile AreaCode=\"").append(map.getKey()).append("\">")
                        .append("<AreaDescription>").append(map.getValue()[0]).append("</AreaDescription>")
                        .append("<Fileversion>").append(map.getValue()[1]).append("</Fileversion>")
                        .append("<FileSize>").append(mFiles.get(map.getKey()).length).append("</FileSize>")
                        .append("<FileName>").append(map.getValue()[2]).append("</FileName>")
                        .append("</mapfile>");
            }
        }
        return xml.append("</result>").toString();
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }
}
