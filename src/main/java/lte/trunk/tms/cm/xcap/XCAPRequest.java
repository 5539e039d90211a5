/*
 * Read-only description of one XCAP call, as XCAPAgent.sendXCAPRequest consumes it.
 */
package lte.trunk.tms.cm.xcap;

import java.util.Map;

public interface XCAPRequest {
    int getMethod();

    String getURI();

    Map<String, String> getHeaders();

    String getBody();

    String getContentType();
}
