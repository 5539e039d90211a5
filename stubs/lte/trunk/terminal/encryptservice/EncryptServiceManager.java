// Stand-in for the terminal's lte.trunk.terminal.encryptservice.EncryptServiceManager, the client
// of the encryption-card (TF card) service.
package lte.trunk.terminal.encryptservice;

/**
 * No card is inserted: the card reads absent, not ready and not authenticated, encryption is off,
 * the service idle; no group list, shared memory or session can be had, and every encode/decode
 * request is refused (REQUEST_FAILED) without a callback.
 */
public class EncryptServiceManager {
    private static final int CARD_STAT_ABSENT = 0;
    private static final int CARD_NOT_READY = 1;
    private static final int CARD_AUTH_NONE = 0;
    private static final int CARD_TYPE_NONE = 0;
    private static final int ENCRYPT_DISABLED = 0;
    private static final int SERVICE_IDLE = 0;
    private static final int REQUEST_FAILED = -1;
    private static final EncryptServiceManager sInstance = new EncryptServiceManager();

    public static EncryptServiceManager getDefault() {
        return sInstance;
    }

    public static EncryptServiceManager getInstance() {
        return sInstance;
    }

    public int getCardStat() {
        return CARD_STAT_ABSENT;
    }

    public int isCardReady() {
        return CARD_NOT_READY;
    }

    public int getCardAuthStat() {
        return CARD_AUTH_NONE;
    }

    public int getEncryptCardType() {
        return CARD_TYPE_NONE;
    }

    public int encryptIsEnable() {
        return ENCRYPT_DISABLED;
    }

    public boolean isEncryptEnable() {
        return false;
    }

    /** No card, no capabilities. */
    public String getEncryptCapability() {
        return "";
    }

    public EncryptGrpInfo getEncryptGrpInfo() {
        return null;
    }

    public int getMmsServiceState() {
        return SERVICE_IDLE;
    }

    public int getServiceState(int mediaType, int encryptType) {
        return SERVICE_IDLE;
    }

    public int getGISServiceState() {
        return SERVICE_IDLE;
    }

    public int getEncryptMaxMsgInput() {
        return 0;
    }

    public int getDecryptMaxMsgInput() {
        return 0;
    }

    public void setKdcServerAddress(String address) {
    }

    public ShareMemoryFiles createMMSFile(int length, int type, int bussType) {
        return null;
    }

    public ShareMemoryFiles createMemFile(int length, int type, int bussType) {
        return null;
    }

    public void closeMemFile(int type, int bussType) {
    }

    public void setEncodeCallBacks(ICallBackEncrypt callback, int type) {
    }

    public void unregisterEnCallBacks(ICallBackEncrypt callback, int type) {
    }

    public void setDecodeCallBacks(ICallBackDecrypt callback, int type) {
    }

    public void unregisterDeCallBacks(ICallBackDecrypt callback, int type) {
    }

    public void setGISEnDecodeCallBacks(ICallBackGisEncrypt callback, int type) {
    }

    public void unregisterGISEnDeCallBacks(ICallBackGisEncrypt callback, int type) {
    }

    public int mmsEncodeReq(EncryptDataInfo info) {
        return REQUEST_FAILED;
    }

    public int mmsDecodeReq(DecryptDataInfo info) {
        return REQUEST_FAILED;
    }

    public int DataEnDecodeReq(int transId, int isDecode, int type, int length) {
        return REQUEST_FAILED;
    }

    public int GISEnDecodeReq(int transId, int isDecode, byte[] data, int length) {
        return REQUEST_FAILED;
    }

    public IEncryptSession createSession(int encryptMode, int sessionId, ICallBackEnDeCode callback) {
        return null;
    }

    public void destorySession(int encryptMode, int sessionId) {
    }
}
