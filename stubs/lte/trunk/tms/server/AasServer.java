package lte.trunk.tms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the AAS (authentication and authorization server) of the terminal management:
 * HTTPS on loopback with the certificate that res/raw/ep820trust trusts (name tms-server.example).
 * It keeps device and user accounts, issues tokens, renews them on refresh (name and password)
 * and checks them on logout and password change. Answers are JSON with the RetCode of the AAS
 * interface ("000" ok, "101" wrong name or password, "204" not logged in, "205" old password
 * wrong). Every request path is recorded in order.
 */
public class AasServer {

    static final String KEYSTORE_PASSWORD = "aasstub";

    /** PKCS12 key and certificate of CN=tms-server.example, password aasstub */
    private static final String KEYSTORE =
            "MIIKPgIBAzCCCegGCSqGSIb3DQEHAaCCCdkEggnVMIIJ0TCCBagGCSqGSIb3DQEHAaCCBZkEggWVMIIFkTCCBY0GCyqGSIb3DQEMCgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFNVR0wQK2+bP5nWTCxgar6S5ZqCRAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQQCpbvSke0e9uoKD+Rh8HAgSCBNBukGIH+IUYdDj9DbQzz+ftMmh/h3EAcKmCJOLy6Dx/LE6srOiIWZvUscUDb7UsEQ5BnyXcMxDhJRgToUK18Wr04zUH4bCbgnhbHi4z1MULOk7hyOkLPd8AmqNg9eBLydxIQ4ZLfClnHAczqaUpuYN9wSn2bxh8GUjvnUPx9NegQU7P8EemxQ49LJFFh8jmhw2I4eDcxka4TKgY2lBja6sWqWJSaSAXLFZ80SAmPbhKlxun5FAoSezwk9oo9ThdJMO0zIB9NbUNSoGBDPEpTeLT6p0seCxGH+8FYzfUU39MW1tXZ0zcwyXgnw/TNOo+xLrqFmUpkPOZJHd2YmK8G2EPhaKjxhduNs7BBO0MZ9nBoVZjmAdeWqXa+FrDsC6+6uJRd0AHmdMbvQs9Z0Yr9ouIw6ggtOquaCk3joBMu4lgGNLdNujnx9BfkLIuLQ3dORmjuYu8tNXdD9VkvyP9+umfUXIgW0t+bcD8W58aa6+DfKsxXeLOCXtp0kK4KZvSdkMI3EWydTO6Xt+bD+8wraY0m5qKhecbTjVM+A395tz9XlafhFwxEz/GoYdUnlUjn2FQHYfTJXorLm6Wl3e3sPpApJbaOhGXY88YKIUJQbQvaLVCwqizfOGn7JJH/tgVAsZv4MfJ+aMCXCDZWssdimFMpkSGcprdmMGwpr7f+3nRK6oEFq/Gd2zYfJmO5Qa56VJHDEnLfvEjDGMa1WsMaQgoeZZyFMG8RlUMFUPgIaBPGzQQVXyZzq4Qf2QiHBvaAXZtuAtCcpBZQAI6m38pj+nab7Xyw32o1VHT6fQiiXMzNVBZZmJ0Gv7CgVJujAEXrSDypBPOtMq8WTUbH5f612T2zYQNH7BmC/KOgC3OYTewWw0cB8R9HwLaOKB/ha9lUl08ybbSxAfSuwUX9SY7N7VZUUd323D0LVNEI3Vn09Zl9CxuMx4vrYGjr2kgR2Iin6h8eZQl11IeMOMTkjx/NfWTCePXHJy6kWyWCDsJPOZmU1LUxD5mGwSsKAszFG3di89whOa1Zjco0dSpHxrITv1WqNgCsPUK+VHlSOtiMdGUekybBCIISmgVnSNjHAlHYQC54DZTAcuRw163xI/joEpTcQ0d/uycs9cvBZcbsubUK/Ywm73Ld8k3URVUTBBnXRnHKhrIUnLBSrXo+QYaOcOkJbxyzttXJwHReDQWIosqI7hTxID1KZ88yvhf95YbHNwaut6JROMtuFkBJjY2SseVLaHZGgEcuTxCNtKbmn/6D55ODpEpaezJUW0LzQFv2PBzRz1CfWEAeGxzRr+oPRjC4uGyzG192OYdUpOVg6nGulZv3uXO/arMO6UJngWFQ0HQFR6FhKoJpIwPOgrTV/aoVnCWh5SQZrLJqC4rKkC/e1lml63mxptcKP7J59PYtBlVYWEN1L/ASyXn/444K0YBxT9tb61bCPka8UxOTYTGg7iSn069SgNCA76iHOt5R3fLKQqmEEmQKWOpdNbZsHT1mAkLhSTZnB0o8GxUvGg8mdPxJBNR6aF8f5fhjrveRrTvTJbYLq4BzoHv7aNy/L0+YcI913q7Vfw8IdvsIKquo4VRxLSYa9I3zGs6OmhLTD02NPAkJfOARRXQx07ngV6gjUa7ebB3W45Iq/c5gR4/pTE6MBUGCSqGSIb3DQEJFDEIHgYAYQBhAHMwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzI1NjU5Mjk5ODCCBCEGCSqGSIb3DQEHBqCCBBIwggQOAgEAMIIEBwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRdkb4m5yFB/PFI+QBz5h6zrdAHdAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEACfRHOxZW7bF4s3JYoKfa+AggOQmGA4V49k1Jv3pBTEefvu+UKJolVKm6KUJGDG+Qt3Bqw+VafduE7T73yiQCp7Dh6cIdK7L5pBMWKMcNpTCiclE8ZxWf8TcTlofiOTBaFSYP5VwsPHDx1H2GLxMMWkpsNkkrzAJ9Pd1OfrCzeLlMQ7qkSoylrdK8rBKYHTc5KyI5c8kIzgMKJKzpmtYWBOpy8iKk8d+eRYTe9becwWuC9yfsLk8/7rdsiMiP7vsIQ6x7EgEvSgb6HrI8//7p4UiHlWVtWdhJeusBK+NpsC53JQEim+HMM2zEM2PUdIBDxBIaYqODcM0TuVQ83dbhcu8GkRN9Fbae5iU2ZVmVJWNDima3UiJUbAOO+PRFVi3c0r3X2tXzW/MG4rFeiOtY5h8XzZHHGZpaHogk9k94G+amP5fqQn3FhhybMjbv3rPuecsxRPg6/2ab4iUaXrS8jiDUGLwYy2VzPPngP87152v2i0uu2Ci98eYn3JPntrJUoiyoHxm/N2nLSr60Gsr8RsKNYElc/mOUhONcr61BwGsv7Q+YwL7vR16L4MkTYOAghBOmw6GlQ6t4Aez6svsob+IEt2U850FcOAGTnQCaw5LnbfOd8bEyW1MAL2oGVBwhTs6h86PA+myk2R3lEz8/Fua4FR/5Gi7kAoN8dokbIrU6qXTbsxt3Hkz1fhq0s9f+dkGmAjcY0VgeJ+vgx6M7ZB5iq7URVmnJt4JOD1JtqnaPpgNwXdiUWapSoANjEG5hfwlmteOluPHyGgl9Y9If6NnSQzyBMFpzNSZECXUgWVeb7madYisRH8iDGhUqVqPtRd8M3Cc2BybpgkHT6sNMAdGSPjVSWgbOFhHa0i4kDYWb69GM+Qa3WjoqpErEww3iI8PMgaU9Fpdip4oYTh5go8JcjAYYznn7+uAssVhDA8QzewR9xqm6xO4AKf4Whwz9yHnhhbIhRjYnBHoHAtZxQFeTVFnX9bFbIdyXPFf6FJtoDcpIHz/KRB9qSmMzmV9/o02EmjBZmaxxNCHhB4mfa3tqQuuMKWiJEqdNElLd7ZO93qwOraBFYdl4yRjvu5UXXGiOGfmGxR4B1h5yB+RfLKp9IKdzKe+H2A64ynRzp438Sy/+oS7opmxhxgETsvdvOWaRCeo51G/j6IXERAmVI1HbQtdoF0hDwXnOBlvDi+WqxyzNgl+D+WzrPgzBjMfr4m4TaPG1RYFrSaJjtJaO5jOlGMME0wMTANBglghkgBZQMEAgEFAAQgORXAM+/AZKUMXs3c4pTqh3OVYUBVxsuaiE0TGOfCGIIEFFRLY21SwjMbHf47RE5SFmm71m9GAgInEA==";

    private static class Account {
        String password;
        String isdn;
        String userId;
    }

    private final Map<String, Account> mDevices = new HashMap<String, Account>();

    private final Map<String, Account> mUsers = new HashMap<String, Account>();

    /** token -> device IMEI or user name */
    private final Map<String, String> mTokens = new HashMap<String, String>();

    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> mDeviceExtras = new HashMap<String, String>();

    private final Map<String, String> mUserExtras = new HashMap<String, String>();

    private HttpsServer mServer;

    private PushServer mPush;

    private int mTokenEffectMinutes = 30;

    /** Starts on 127.0.0.1 on a free port. */
    public synchronized void start() throws Exception {
        mServer = createServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                mRequests.add(path);
                JSONObject answer;
                try {
                    answer = answer(path, parseForm(readBody(exchange.getRequestBody())));
                } catch (Exception e) {
                    answer = new JSONObject(Collections.singletonMap("RetCode", "001"));
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    /** An HTTPS server of the tms stand-ins on 127.0.0.1, a free port, with the test certificate. */
    static HttpsServer createServer(HttpHandler handler) throws Exception {
        KeyStore ks = keyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", handler);
        return server;
    }

    /** The key and certificate of the tms stand-ins, alias "aas". */
    static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), KEYSTORE_PASSWORD.toCharArray());
        return ks;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** host:port as the terminal stores it; "localhost" since the terminal refuses 127.0.0.1. */
    public String getAddress() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    /** A device allowed to log in; with a null password any password is taken. */
    public synchronized void addDevice(String imei, String password) {
        Account account = new Account();
        account.password = password;
        mDevices.put(imei, account);
    }

    public synchronized void addUser(String name, String password, String isdn) {
        Account account = new Account();
        account.password = password;
        account.isdn = isdn;
        account.userId = "id-" + name;
        mUsers.put(name, account);
    }

    public synchronized String getUserPassword(String name) {
        Account account = mUsers.get(name);
        return account == null ? null : account.password;
    }

    /** An extra field of the device login answer (PushServer, CCMDServer...). */
    public synchronized void setDeviceLoginField(String name, String value) {
        mDeviceExtras.put(name, value);
    }

    /** An extra field of the user login answer (UserServer, PushServer...). */
    public synchronized void setUserLoginField(String name, String value) {
        mUserExtras.put(name, value);
    }

    /**
     * The push server of the terminals (given in the device login answer), which takes the
     * tokens issued here as the passwords of their owners.
     */
    public synchronized void setPushServer(PushServer push) {
        mPush = push;
        mDeviceExtras.put("PushServer", push.getAddress());
    }

    public synchronized void setTokenEffectMinutes(int minutes) {
        mTokenEffectMinutes = minutes;
    }

    public synchronized boolean isTokenValid(String token) {
        return token != null && mTokens.containsKey(token);
    }

    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        JSONObject json = new JSONObject();
        if ("/openapi/1.0/version".equals(path)) {
            json.put("RetCode", "000");
            json.put("NewVersion", "4.0");
            return json;
        }
        if ("/device/1.0/login".equals(path)) {
            if (checkDevice(form) == null) {
                return json.put("RetCode", "101");
            }
            json.put("RetCode", "000");
            json.put("SSOTOKEN", newToken(form.get("IMEI")));
            json.put("TokenEffectTime", String.valueOf(mTokenEffectMinutes));
            for (Map.Entry<String, String> e : mDeviceExtras.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            return json;
        }
        if ("/device/1.0/aastokenrefresh".equals(path) || "/user/1.0/aastokenrefresh".equals(path)) {
            boolean device = path.startsWith("/device");
            String owner = device ? form.get("IMEI") : form.get("USERNAME");
            if ((device ? checkDevice(form) : checkUser(owner, form.get("PASSWORD"))) == null) {
                return json.put("RetCode", "204");
            }
            mTokens.values().removeAll(Collections.singleton(owner));
            json.put("RetCode", "000");
            json.put("SSOTOKEN", newToken(owner));
            json.put("TokenEffectTime", String.valueOf(mTokenEffectMinutes));
            return json;
        }
        if ("/device/1.0/logout".equals(path) || "/user/1.0/logout".equals(path)) {
            return json.put("RetCode", mTokens.remove(form.get("SSOTOKEN")) != null ? "000" : "204");
        }
        if ("/openapi/1.0/smregister".equals(path)) {
            return json.put("RetCode", mTokens.containsKey(form.get("SSOTOKEN")) ? "000" : "204");
        }
        if ("/user/1.0/login".equals(path)) {
            Account user = checkUser(form.get("USERNAME"), form.get("PASSWORD"));
            if (user == null) {
                return json.put("RetCode", "101");
            }
            json.put("RetCode", "000");
            json.put("SSOTOKEN", newToken(form.get("USERNAME")));
            json.put("TokenEffectTime", String.valueOf(mTokenEffectMinutes));
            json.put("UserDN", user.isdn);
            json.put("USERID", user.userId);
            for (Map.Entry<String, String> e : mUserExtras.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            return json;
        }
        if ("/openapi/1.0/modify".equals(path)) {
            String name = mTokens.get(form.get("SSOTOKEN"));
            if (name == null || !name.equals(form.get("USERNAME"))) {
                return json.put("RetCode", "204");
            }
            Account user = checkUser(name, form.get("OLDPWD"));
            if (user == null) {
                return json.put("RetCode", "205");
            }
            user.password = form.get("NEWPWD");
            return json.put("RetCode", "000");
        }
        return json.put("RetCode", "001");
    }

    /** A known device, with its password when one was set. */
    private Account checkDevice(Map<String, String> form) {
        Account device = mDevices.get(form.get("IMEI"));
        if (device == null || (device.password != null && !device.password.equals(form.get("PASSWORD")))) {
            return null;
        }
        return device;
    }

    private Account checkUser(String name, String password) {
        Account user = name == null ? null : mUsers.get(name);
        if (user == null || password == null || !password.equals(user.password)) {
            return null;
        }
        return user;
    }

    private String newToken(String owner) throws Exception {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, owner);
        if (mPush != null) {
            mPush.addAccount(owner, token);
        }
        return token;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
