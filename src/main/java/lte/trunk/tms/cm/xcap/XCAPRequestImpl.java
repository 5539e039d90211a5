/*
 * Fixed-value holder for one XCAP request. XCAPAgent reads its method, URI, headers, content type
 * and body to build the network request.
 */
package lte.trunk.tms.cm.xcap;

import java.util.Map;

public class XCAPRequestImpl implements XCAPRequest {
    private final int method;

    private final String uri;

    /**
     * Held by reference: sendXCAPRequest adds an Accept-Encoding entry to this map when it is
     * non-null.
     */
    private final Map<String, String> headers;

    private final String contentType;

    private final String requestBody;

    public XCAPRequestImpl(int method, String uri, Map<String, String> headers,
                           String contentType, String requestBody) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.contentType = contentType;
        this.requestBody = requestBody;
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    public String getURI() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBody() {
        return requestBody;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Includes the full body and headers, so anything logged through this shows them whole.
     */
    @Override
    public String toString() {
        return "XCAPRequestImpl{" + "method=" + method + ", uri='" + uri + '\''
                + ", headers=" + headers + ", requestBody='" + requestBody + '\''
                + ", contentType='" + contentType + '\'' + '}';
    }
}
