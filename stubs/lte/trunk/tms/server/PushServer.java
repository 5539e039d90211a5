package lte.trunk.tms.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push server of the terminal management: Debian's prosody (XMPP) on 127.0.0.1
 * for the domain push.example (the accounts) and the server's address (PushServer), with STARTTLS on the certificate that res/raw/ep820trust trusts,
 * and a small prosody module (mod_eapp_push, written below) for the push server's own part:
 * it answers the token IQs (namespace eapp:iq:token) sent to PushServer@<address>, keeping
 * which connection holds which token, sends push messages (msgtype 2001 with Jive properties) to
 * a token's connection on an HTTP request (an app id followed by the base token, the token of
 * app 0000, is a token of that base token's connection, as the terminal makes them), and keeps the acknowledgements (msgtype 2002) the
 * terminals send back. Accounts (user name and password, e.g. an AAS token) are added with
 * prosodyctl.
 */
public class PushServer {

    public static final String DOMAIN = "push.example";

    private final String mHost;

    private static final String MODULE = String.join("\n",
            "local st = require \"util.stanza\";",
            "local json = require \"util.json\";",
            "local jid_bare = require \"util.jid\".bare;",
            "local uuid = require \"util.uuid\".generate;",
            "local xmlns_token = \"eapp:iq:token\";",
            "local xmlns_props = \"http://www.jivesoftware.com/xmlns/xmpp/properties\";",
            "local server = \"pushserver@\" .. module.host;",
            "local tokens, acks = {}, {};",
            "local function to_server(stanza) return (jid_bare(stanza.attr.to) or \"\"):lower() == server; end",
            "module:hook(\"iq-get/bare/\" .. xmlns_token .. \":query\", function(event)",
            "  local origin, stanza = event.origin, event.stanza;",
            "  if not to_server(stanza) then return; end",
            "  local q = stanza.tags[1];",
            "  local cmd, appid, token = q:get_child_text(\"cmdname\"), q:get_child_text(\"appid\"), q:get_child_text(\"token\");",
            "  if cmd == \"GetToken\" and appid then",
            "    token = uuid(); tokens[token] = { jid = origin.full_jid, appid = appid };",
            "  elseif cmd == \"ReleaseToken\" and token and tokens[token] then",
            "    tokens[token] = nil;",
            "  else",
            "    origin.send(st.error_reply(stanza, \"cancel\", \"item-not-found\")); return true;",
            "  end",
            "  origin.send(st.reply(stanza):tag(\"query\", { xmlns = xmlns_token }):text_tag(\"protoversion\", \"4.0\")",
            "    :text_tag(\"cmdname\", cmd):text_tag(\"appid\", appid):text_tag(\"token\", token));",
            "  return true;",
            "end);",
            "local function on_message(event)",
            "  local stanza = event.stanza;",
            "  if not to_server(stanza) then return; end",
            "  local props = stanza:get_child(\"properties\", xmlns_props);",
            "  if props then",
            "    local ack = { id = stanza.attr.id, from = stanza.attr.from };",
            "    for p in props:childtags(\"property\") do ack[p:get_child_text(\"name\")] = p:get_child_text(\"value\"); end",
            "    acks[#acks + 1] = ack;",
            "  end",
            "  return true;",
            "end",
            "module:hook(\"message/full\", on_message, 10);",
            "module:hook(\"message/bare\", on_message, 10);",
            "module:depends(\"http\");",
            "module:provides(\"http\", { route = {",
            "  [\"POST /push/*\"] = function(event, token)",
            "    local t = tokens[token];",
            "    for base, holder in pairs(tokens) do",
            "      if not t and holder.appid == \"0000\" and token:sub(-#base) == base then t = holder; end",
            "    end",
            "    if not t then return 404; end",
            "    local id = uuid();",
            "    local msg = st.message({ to = t.jid, from = \"PushServer@\" .. module.host .. \"/push\", id = id })",
            "      :tag(\"properties\", { xmlns = xmlns_props });",
            "    local function prop(name, value)",
            "      msg:tag(\"property\"):text_tag(\"name\", name):tag(\"value\", { type = \"string\" }):text(value):up():up();",
            "    end",
            "    prop(\"msgtype\", \"2001\"); prop(\"ack\", \"yes\"); prop(\"token\", token);",
            "    prop(\"notifyid\", id); prop(\"protoversion\", \"4.0\");",
            "    for name, value in pairs(json.decode(event.request.body) or {}) do prop(name, tostring(value)); end",
            "    module:send(msg);",
            "    return id;",
            "  end;",
            "  [\"GET /acks\"] = function(event) return json.encode_array(acks); end;",
            "} });",
            "");

    private final File mDir;

    private final File mConfig;

    private final int mPort;

    private final int mHttpPort;

    private Process mProcess;

    /**
     * A server on two free ports of 127.0.0.1; nothing runs yet. host is the push server address
     * the terminals are given, which they also take as the domain of PushServer's address.
     */
    public PushServer(String host) throws Exception {
        mHost = host;
        mDir = Files.createTempDirectory("pushserver").toFile();
        mConfig = new File(mDir, "prosody.cfg.lua");
        mPort = freePort();
        mHttpPort = freePort();
        new File(mDir, "data").mkdirs();
        writePem();
        Files.write(new File(mDir, "mod_eapp_push.lua").toPath(), MODULE.getBytes(StandardCharsets.UTF_8));
        try (PrintWriter out = new PrintWriter(mConfig, "UTF-8")) {
            out.println("run_as_root = true");
            out.println("plugin_paths = { \"" + mDir + "\" }");
            out.println("pidfile = \"" + new File(mDir, "prosody.pid") + "\"");
            out.println("data_path = \"" + new File(mDir, "data") + "\"");
            out.println("log = { info = \"" + new File(mDir, "prosody.log") + "\" }");
            String modules = "\"roster\", \"saslauth\", \"tls\", \"disco\", \"ping\", \"posix\", \"http\"";
            out.println("modules_enabled = { " + modules + " }");
            out.println("modules_disabled = { \"s2s\", \"offline\" }");
            out.println("c2s_ports = { " + mPort + " }");
            out.println("c2s_interfaces = { \"127.0.0.1\" }");
            out.println("s2s_ports = { }");
            out.println("http_ports = { " + mHttpPort + " }");
            out.println("http_interfaces = { \"127.0.0.1\" }");
            out.println("https_ports = { }");
            out.println("c2s_require_encryption = true");
            out.println("ssl = { certificate = \"" + new File(mDir, "push.crt") + "\", key = \""
                    + new File(mDir, "push.key") + "\" }");
            out.println("authentication = \"internal_plain\"");
            out.println("storage = \"internal\"");
            out.println("VirtualHost \"" + DOMAIN + "\"");
            out.println("VirtualHost \"" + host + "\"");
            out.println("modules_enabled = { " + modules + ", \"eapp_push\" }");
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return probe.getLocalPort();
        }
    }

    /** The stand-ins' key and certificate as the PEM files prosody reads. */
    private void writePem() throws Exception {
        KeyStore ks = AasServer.keyStore();
        String alias = ks.aliases().nextElement();
        Base64.Encoder b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        byte[] key = ks.getKey(alias, AasServer.KEYSTORE_PASSWORD.toCharArray()).getEncoded();
        Files.write(new File(mDir, "push.key").toPath(), ("-----BEGIN PRIVATE KEY-----\n"
                + b64.encodeToString(key) + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
        byte[] cert = ks.getCertificate(alias).getEncoded();
        Files.write(new File(mDir, "push.crt").toPath(), ("-----BEGIN CERTIFICATE-----\n"
                + b64.encodeToString(cert) + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** host:port, as the AAS gives it to the terminals. */
    public String getAddress() {
        return mHost + ":" + mPort;
    }

    /** The client port on 127.0.0.1. */
    public int getPort() {
        return mPort;
    }

    /** Registers the account user@push.example. */
    public void addAccount(String user, String password) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("prosodyctl", "--config", mConfig.getPath(), "register", user, DOMAIN,
                password).directory(mDir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("prosodyctl register " + user + " failed: " + out);
        }
    }

    /** Starts prosody and waits until its client port answers. */
    public void start() throws IOException, InterruptedException {
        mProcess = new ProcessBuilder("prosody", "--config", mConfig.getPath(), "-F").directory(mDir)
                .redirectErrorStream(true).redirectOutput(new File(mDir, "stdout.txt")).start();
        for (int i = 0; i < 100 && mProcess.isAlive(); i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", mHttpPort), 200);
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        String log = new String(Files.readAllBytes(new File(mDir, "stdout.txt").toPath()), StandardCharsets.UTF_8);
        stop();
        throw new IOException("prosody did not start: " + log);
    }

    /**
     * Sends a push message with these properties to the holder of the token; returns its notify
     * id, or null when the server knows no such token.
     */
    public String push(String token, Map<String, String> properties) throws IOException {
        HttpURLConnection c = open("/eapp_push/push/" + token);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject(properties).toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode() == 200 ? read(c) : null;
    }

    /** The acknowledgements received, each with its properties, in order. */
    public List<Map<String, String>> getAcks() throws Exception {
        JSONArray array = new JSONArray(read(open("/eapp_push/acks")));
        List<Map<String, String>> acks = new ArrayList<Map<String, String>>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Map<String, String> ack = new HashMap<String, String>();
            for (Iterator<String> keys = o.keys(); keys.hasNext();) {
                String k = keys.next();
                ack.put(k, o.getString(k));
            }
            acks.add(ack);
        }
        return acks;
    }

    private HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://" + mHost + ":" + mHttpPort + path).openConnection();
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Stops prosody and removes its directory. */
    public void stop() throws InterruptedException {
        if (mProcess != null) {
            mProcess.destroy();
            if (!mProcess.waitFor(10, TimeUnit.SECONDS)) {
                mProcess.destroyForcibly().waitFor();
            }
            mProcess = null;
        }
        delete(mDir);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
