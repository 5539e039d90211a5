/*
 * Holds the type and ID of a call session, plus flags and strings for KDC key handling: key info,
 * key request, an encrypt-call code, a session flag and an error code. Fields start as TYPE_NULL,
 * an empty ID, empty strings and KDC_NORMAL, and RTCPHeader.parseSessionId fills a fresh instance
 * from the wire.
 */
package lte.trunk.ecomm.framework.common.tbcp;

import lte.trunk.tapp.sdk.log.MyLog;

public class SessionIdInfo {

    public static final int TYPE_NULL = 0;
    public static final int TYPE_PRIVATE = 1;
    public static final int TYPE_PREARRANGED = 3;
    public static final int TYPE_CHAT = 4;

    public static final int KDC_NORMAL = 0;
    public static final int KDC_SET_ERROR = 1;

    public int type = TYPE_NULL;
    public String id = "";

    private String kdcKeyInfo = "";
    private int kdcEncryptCall = 0;
    private String kdcKeyRequest = "";
    private boolean kdcSession = false;
    private int kdcError = KDC_NORMAL;

    /**
     * Declared with a void return type, so this and the next one are ordinary methods, not
     * constructors; new SessionIdInfo() runs only the field initialisers.
     */
    public void SessionIdInfo() {
        type = TYPE_NULL;
        id = "";
    }

    public void SessionIdInfo(int mSessionType, String mSessionId) {
        this.type = mSessionType;
        this.id = mSessionId;
    }

    /**
     * A null tag is logged as an empty prefix; the id goes through Utils.toSafeText before
     * logging.
     */
    public void update(String tag, int mSessionType, String mSessionId) {
        this.type = mSessionType;
        this.id = mSessionId;
        MyLog.i("SessionIdInfo", (tag == null ? "" : tag) + "update: type=" + type + "; id ="
                + Utils.toSafeText(id));
    }

    @Override
    public String toString() {
        return "SessionIdInfo: type=" + type + "; id =" + Utils.toSafeText(id);
    }

    /**
     * Returns "null-id" instead of null when id has been set to null.
     */
    public String getId() {
        return null == id ? "null-id" : id;
    }

    public String getKdcKeyInfo() {
        return kdcKeyInfo;
    }

    public void setKdcKeyInfo(String kdcKeyInfo) {
        this.kdcKeyInfo = kdcKeyInfo;
    }

    /**
     * Only the value 1 counts as encrypted; any other int gives false.
     */
    public boolean isKdcEncryptCall() {
        return kdcEncryptCall == 1 ? true : false;
    }

    public void setKdcEncryptCall(int kdcEncryptCall) {
        this.kdcEncryptCall = kdcEncryptCall;
    }

    public String getKdcKeyRequest() {
        return kdcKeyRequest;
    }

    public void setKdcKeyRequest(String kdcKeyRequest) {
        this.kdcKeyRequest = kdcKeyRequest;
    }

    public boolean isKdcSession() {
        return kdcSession;
    }

    public void setKdcSession(boolean kdcSession) {
        this.kdcSession = kdcSession;
    }

    /**
     * Any code other than KDC_NORMAL counts, not just KDC_SET_ERROR.
     */
    public boolean isKdcError() {
        return getKdcError() != KDC_NORMAL;
    }

    public int getKdcError() {
        return this.kdcError;
    }

    public void setKdcError(int mKdcError) {
        this.kdcError = mKdcError;
    }
}
