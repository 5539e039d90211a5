package lte.trunk.tms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the CCMD passport server: HTTPS on loopback with the certificate of AasServer.
 * It keeps user accounts and the API key it was given; a request is taken only with that key
 * (header TD-CloudCmd-ApiKey) and, when it has a body, with its HMAC-SHA256 signature of
 * param + timestamp under that key. Login (/passport/v2/login) checks name and password and
 * issues a token; logout (/passport/v2/logout) ends the session of the token in
 * TD-CloudCmd-Token. Answers are JSON with data and the passport code ("0" ok, "110" wrong name or
 * password, "107" not logged in, "401" key or signature refused).
 */
public class CcmdServer {

    private final String mApiKey;

    /** name -> password, isdn */
    private final Map<String, String[]> mUsers = new HashMap<String, String[]>();

    /** token -> user name */
    private final Map<String, String> mTokens = new HashMap<String, String>();

    private HttpsServer mServer;

    public CcmdServer(String apiKey) {
        mApiKey = apiKey;
    }

    public synchronized void start() throws Exception {
        mServer = AasServer.createServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange, AasServer.readBody(exchange.getRequestBody()));
                } catch (Exception e) {
                    answer = new JSONObject(java.util.Collections.singletonMap("code", "500"));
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

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public String getAddress() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    public synchronized void addUser(String name, String password, String isdn) {
        mUsers.put(name, new String[] {password, isdn});
    }

    public synchronized boolean isTokenValid(String token) {
        return token != null && mTokens.containsKey(token);
    }

    private synchronized JSONObject answer(HttpExchange exchange, String body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        // every answer carries data, empty unless there is something to tell
        JSONObject json = new JSONObject().put("data", "");
        if (!mApiKey.equals(exchange.getRequestHeaders().getFirst("TD-CloudCmd-ApiKey"))) {
            return json.put("code", "401");
        }
        JSONObject param = null;
        if (!body.isEmpty()) {
            JSONObject request = new JSONObject(body);
            String token = exchange.getRequestHeaders().getFirst("TD-CloudCmd-Token");
            String signed = (token != null ? token : "") + request.getString("param") + request.getString("timestamp");
            if (!hmac(signed).equals(request.getString("sign"))) {
                return json.put("code", "401");
            }
            param = new JSONObject(request.getString("param"));
        }
        if ("/passport/v2/login".equals(path) && param != null) {
            String name = param.optString("userName");
            String[] user = mUsers.get(name);
            if (user == null || !user[0].equals(param.optString("password"))) {
                return json.put("code", "110");
            }
            String token = UUID.randomUUID().toString();
            mTokens.put(token, name);
            JSONObject data = new JSONObject();
            data.put("ssoToken", token);
            data.put("effectiveTime", "30");
            data.put("userId", "id-" + name);
            data.put("userName", name);
            data.put("isdn", user[1]);
            return json.put("code", "0").put("data", data);
        }
        if ("/passport/v2/logout".equals(path)) {
            return json.put("code",
                    mTokens.remove(exchange.getRequestHeaders().getFirst("TD-CloudCmd-Token")) != null ? "0" : "107");
        }
        return json.put("code", "404");
    }

    private String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mApiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
