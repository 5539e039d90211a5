/*
 * Builds the Authorization header used to repeat a request that got a Digest challenge.
 * getDigestHeader parses the WWW-Authenticate value with parse and takes the user name and token
 * from SMManager. It hashes them with md5 and echoes realm, nonce and opaque back to the server.
 */
package lte.trunk.tapp.platform.https;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import okhttp3.Response;

/**
 * Answers the Digest challenge of a 401 response (RFC 2617, MD5, qop "auth") for the logged-in
 * user, whose token is the password.
 */
public class Digest {
    private static final String TAG = "HTTP";

    /**
     * The Authorization value for the same request again; uri is the request URL.
     */
    public String getDigestHeader(Response response, String uri, boolean isGet) {
        String challenge = response.header("WWW-Authenticate");
        if (challenge == null) {
            MyLog.e(TAG, "getDigestHeader: no WWW-Authenticate");
            // When there is no challenge, the caller gets an empty string, not null.
            return "";
        }
        HashMap<String, String> params = parse(challenge);
        SMManager sm = SMManager.getDefaultManager();
        // Without an SMManager, both the name and the password are empty, and the hashes are still
        // computed.
        String username = (sm == null) ? "" : sm.getUserName();
        String password = (sm == null) ? "" : sm.getUserAASToken();
        String path = response.request().url().encodedPath();
        String query = response.request().url().encodedQuery();
        // The digest uri is the path plus the query of the challenged request, for example
        // /a/b?x=1.
        String digestUri = (query == null) ? path : path + "?" + query;
        String method = isGet ? "GET" : "POST";
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        String qop = params.get("qop");
        // HA1 = MD5(user:realm:password) and HA2 = MD5(method:uri). A missing realm or nonce is
        // written as the text null.
        String ha1 = md5(username + ":" + realm + ":" + (password == null ? "" : password));
        String ha2 = md5(method + ":" + digestUri);
        StringBuilder header = new StringBuilder("Digest username=\"").append(username)
                .append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(digestUri).append("\", algorithm=MD5");
        String result;
        // Whatever qop values the server names, the answer uses auth.
        if (qop != null) {
            // The mask clears the sign bit, leaving 63 random bits shown in hex.
            String cnonce = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            // The count is always 1 because each header answers the challenge once, with a fresh
            // cnonce.
            String nc = "00000001";
            result = md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2);
            header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\"");
        } else {
            // Without qop, the older form MD5(HA1:nonce:HA2) is used.
            result = md5(ha1 + ":" + nonce + ":" + ha2);
        }
        header.append(", response=\"").append(result).append("\"");
        if (params.get("opaque") != null) {
            header.append(", opaque=\"").append(params.get("opaque")).append("\"");
        }
        return header.toString();
    }

    /**
     * The name=value pairs after the scheme; quotes removed, names in lower case.
     */
    private static HashMap<String, String> parse(String challenge) {
        HashMap<String, String> params = new HashMap<String, String>();
        String text = challenge.trim();
        // The scheme name is removed whatever its case; a challenge without it is parsed as it is.
        if (text.regionMatches(true, 0, "Digest ", 0, 7)) {
            text = text.substring(7);
        }
        boolean quoted = false;
        int begin = 0;
        // The loop runs one step past the end so the last pair is stored too. Commas inside quotes
        // don't split: realm="a,b", nonce="n" gives realm a,b and nonce n.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || (!quoted && text.charAt(i) == ',')) {
                String param = text.substring(begin, i).trim();
                int eq = param.indexOf('=');
                // Parts with no '=' or with an empty name are skipped, and a repeated name keeps
                // its last value.
                if (eq > 0) {
                    String value = param.substring(eq + 1).trim();
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    params.put(param.substring(0, eq).trim().toLowerCase(Locale.US), value);
                }
                begin = i + 1;
            } else if (text.charAt(i) == '"') {
                quoted = !quoted;
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so 32 characters for the 16-byte MD5.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this case becomes an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
