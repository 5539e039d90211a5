/*
 * Robolectric test of HTTPS tasks run through HttpManager against a local HttpsServer. startServer
 * makes a self-signed RSA key with keytool and points the JVM-wide trust store at the same file,
 * so the client accepts the server. It then serves /hello, /echo and an error path on an ephemeral
 * port. run submits a task and polls the map filled by the AIDL listener stub, idling the host
 * between polls. One test checks a GET body, an echoed POST body and a 500 status code.
 */
package lte.trunk.tapp.platform.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.https.HttpManager;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpGetInfo;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class HttpTaskTest
{
    /**
     * Set by startServer and stopped after each test; it stays null if a test never calls
     * startServer.
     */
    private HttpServer mServer;

    /**
     * Results are keyed by task id and filled from the listener; it is a concurrent map because
     * the callback may run on a thread other than the test's.
     */
    private final Map<String, HttpResponseInfo> mResults = new ConcurrentHashMap<String, HttpResponseInfo>();

    /**
     * Only onResult is used; progress reports are ignored.
     */
    private final IHttpListener mListener = new IHttpListener.Stub()
    {
        @Override
        public void onResult(String taskId, HttpResponseInfo response)
        {
            mResults.put(taskId, response);
        }

        @Override
        public void onProgress(String taskId, long current, long total)
        {
        }
    };

    /**
     * An HTTPS server on this machine with a certificate for the server name the client checks
     * (tapp-server.example), which the client trusts. A GET answers "hello", a POST gets its body
     * back upper-cased, any other path a 500.
     */
    private String startServer() throws Exception
    {
        // The temp file is deleted so that keytool creates the keystore at that path itself,
        // because an existing empty file is not a valid PKCS12 store.
        File keyStore = File.createTempFile("server", ".p12");
        keyStore.delete();
        // The certificate's CN and SAN both carry the server name from the Javadoc; a validity of
        // two days is enough for a test run.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=tapp-server.example", "-ext", "SAN=dns:tapp-server.example",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "secret")
                .redirectErrorStream(true).start();
        // A non-zero keytool exit fails the test before any TLS setup is tried on a missing store.
        assertEquals(0, keytool.waitFor());
        // These are JVM-wide properties, so the same keystore doubles as the client's trust store
        // and stays set for later tests in this JVM.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore))
        {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // No trust managers are passed because the server does not check client certificates; the
        // null random source selects the default.
        tls.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 lets the OS pick a free port, and a backlog of 0 selects the system default; the
        // actual port is read back when the URL is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer = server;
        mServer.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // The request body is drained before the response goes out, even for paths that
                // ignore it.
                for (int b = in.read(); b >= 0; b = in.read())
                {
                    body.write(b);
                }
                String path = exchange.getRequestURI().getPath();
                int code = 200;
                String answer;
                if ("/hello".equals(path))
                {
                    answer = "hello";
                }
                else if ("/echo".equals(path))
                {
                    // The POST body "ping" comes back as "PING", which the test asserts.
                    answer = new String(body.toByteArray(), StandardCharsets.UTF_8).toUpperCase();
                }
                else
                {
                    code = 500;
                    answer = "failed";
                }
                byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                // The exact byte length is sent as Content-Length, so the client knows where the
                // body ends.
                exchange.sendResponseHeaders(code, data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        });
        mServer.start();
        return "https://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        // Zero means no grace period for exchanges still running.
        mServer.stop(0);
    }

    private HttpResponseInfo run(HttpRequestInfo request) throws Exception
    {
        // The method name is spelled as HttpManager declares it; the returned id is the key
        // onResult later stores under.
        String taskId = HttpManager.getDefault(RuntimeEnvironment.getApplication()).excuteTask(request, mListener);
        assertNotNull(taskId);
        // Polls at most 100 times at 50 ms, about 5 s, and runs queued host work each round; on
        // timeout it returns null and the caller's assertion fails.
        for (int i = 0; i < 100 && !mResults.containsKey(taskId); i++)
        {
            Thread.sleep(50);
            Host.idle();
        }
        return mResults.get(taskId);
    }

    @Test
    public void getAndPostReturnTheBodyAndAServerErrorItsCode() throws Exception
    {
        String base = startServer();
        // Android grants the permissions the manifest asks for at install.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host.boot();

        HttpGetInfo get = new HttpGetInfo();
        get.setUrl(base + "/hello");
        HttpResponseInfo got = run(get);
        // Status codes come back as strings, so 200 is compared as "200".
        assertEquals("200", got.getStatusCode());
        assertEquals("hello", got.getBody());

        HttpPostInfo post = new HttpPostInfo();
        post.setUrl(base + "/echo");
        post.setBody("ping");
        HttpResponseInfo posted = run(post);
        assertEquals("200", posted.getStatusCode());
        assertEquals("PING", posted.getBody());

        HttpGetInfo broken = new HttpGetInfo();
        broken.setUrl(base + "/broken");
        // A non-2xx status still arrives through onResult with its code; the body "failed" is not
        // checked.
        assertEquals("500", run(broken).getStatusCode());
    }
}
