package lte.trunk.tms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the XCAP configuration server of MCPTT (the CMS): HTTPS on loopback with the
 * certificate of AasServer. It keeps the documents put to it under their path (below
 * /xcap-root/), each with an entity tag that changes on every put, and answers GET (304 when
 * If-None-Match names the current tag, 404 for an unknown document), PUT and DELETE.
 */
public class XcapServer {

    /** path -> document */
    private final Map<String, String> mDocuments = new HashMap<String, String>();

    private final Map<String, String> mEtags = new HashMap<String, String>();

    private int mVersion;

    private HttpsServer mServer;

    public synchronized void start() throws Exception {
        mServer = AasServer.createServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, AasServer.readBody(exchange.getRequestBody()));
            }
        });
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** https://host:port/xcap-root, the root of the documents. */
    public String getXcapRoot() {
        return "https://localhost:" + mServer.getAddress().getPort() + "/xcap-root";
    }

    /** Puts a document, as the operator does, at a path below the XCAP root. */
    public synchronized String putDocument(String path, String document) {
        mDocuments.put(path, document);
        String etag = "\"" + (++mVersion) + "\"";
        mEtags.put(path, etag);
        return etag;
    }

    private synchronized void answer(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/xcap-root".length());
        String method = exchange.getRequestMethod();
        int status = 200;
        String document = null;
        if ("PUT".equals(method)) {
            status = mDocuments.containsKey(path) ? 200 : 201;
            exchange.getResponseHeaders().add("ETag", putDocument(path, body));
        } else if (!mDocuments.containsKey(path)) {
            status = 404;
        } else if ("DELETE".equals(method)) {
            mDocuments.remove(path);
            mEtags.remove(path);
        } else if (mEtags.get(path).equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            status = 304;
        } else {
            document = mDocuments.get(path);
            exchange.getResponseHeaders().add("ETag", mEtags.get(path));
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.3gpp.mcptt-ue-config+xml");
        }
        byte[] out = document == null ? new byte[0] : document.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
