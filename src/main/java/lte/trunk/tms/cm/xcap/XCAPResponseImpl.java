/*
 * Fixed-value result of one XCAP exchange. XCAPAgent builds it from the status code, session id,
 * time stamp and headers captured during parsing, plus the decoded body.
 */
package lte.trunk.tms.cm.xcap;

import java.util.Map;

public class XCAPResponseImpl implements XCAPResponse {
    private final int statusCode;
    private final String sessionId;
    private final String timeStamp;
    private final Map<String, String> headers;
    /**
     * Can be null when decoding threw an UnsupportedEncodingException. It is "" when gzip
     * decompression failed, so those two cases can be told apart.
     */
    private final String body;

    public XCAPResponseImpl(int statusCode, String sessionId, String timeStamp,
                            Map<String, String> headers, String body) {
        this.statusCode = statusCode;
        this.sessionId = sessionId;
        this.timeStamp = timeStamp;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Prints the whole body and header map, which for large documents makes long log lines.
     */
    @Override
    public String toString() {
        return "XCAPResponseImpl{" + "statusCode=" + statusCode + ", sessionId='" + sessionId + '\''
                + ", timeStamp='" + timeStamp + '\'' + ", headers=" + headers + ", body='" + body
                + '\'' + '}';
    }
}
