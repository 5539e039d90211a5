/*
 * Result of one XCAP call, as XCAPAgent.sendXCAPRequest returns it.
 */
package lte.trunk.tms.cm.xcap;

import java.util.Map;

public interface XCAPResponse {
    int getStatusCode();

    String getTimeStamp();

    String getSessionId();

    String getBody();

    Map<String, String> getHeaders();
}
