/*
 * Carries a session id and an optional group number as the key for TbcpMessageInterceptorImpl. The
 * one-argument constructor leaves the group number null. Neither field is changed after
 * construction.
 */
package lte.trunk.tapp.poc.service.tbcp;

public class SessionIdRequest implements TbcpMessageInterceptor.Request {
    private String sessionId;
    private String groupNumber;

    public SessionIdRequest(String sessionid) {
        this(sessionid, null);
    }

    public SessionIdRequest(String sessionId, String groupNumber) {
        this.sessionId = sessionId;
        this.groupNumber = groupNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }
}
