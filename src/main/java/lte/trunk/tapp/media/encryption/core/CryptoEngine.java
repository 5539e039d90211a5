/*
 * Routes CryptoDataBase packets through crypto modules chosen by a work-mode bit mask, where bit 1
 * selects the card module and bit 2 the SRTP module. setSwitch adds or clears bits in that mask,
 * then start() creates the modules it needs and wires the first encrypt and decrypt modules; in
 * mode 3, decryption runs SRTP then card, and encryption runs card then SRTP. pushData hands each
 * packet to the first module for its type, or drains it unprocessed to the packet's user callback
 * when no chain is set. Modules are created lazily with double-checked locking. Mutable fields are
 * read and written under the instance monitor, and static per-module locks serialize stop, release
 * and creation across all engines. Key requests and key settings are dispatched on the
 * "Crypto_Work_Mode" entry of a Bundle.
 */
package lte.trunk.tapp.media.encryption.core;

import android.os.Bundle;

import lte.trunk.tapp.media.encryption.card.HardCardProcess;
import lte.trunk.tapp.media.encryption.card.ICardCryptoInterface;
import lte.trunk.tapp.media.encryption.srtp.ISrtpCryptoInterface;
import lte.trunk.tapp.media.encryption.srtp.SRTPProcess;
import lte.trunk.tapp.media.encryption.srtp.plt.SRTPUtils;
import lte.trunk.tapp.media.utils.MediaLog;

public class CryptoEngine
{
    /**
     * For srtp process and card process can only be proc in the same time only
     * once, here to lock it. Of course if the codes logic is correct, this lock
     * not take any effect. But the lock can save us if the logic is wrong.
     */
    private static final Object mSRTPModuleLock = new Object();
    /**
     * Static like the SRTP lock, so card stop, release and creation are serialized across every
     * CryptoEngine instance, not just this one.
     */
    private static final Object mCardModuleLock = new Object();

    /**
     * Appears in the log tag and is passed to every module this engine creates.
     */
    private int mEngineID = -1;
    private String tag = null;

    /**
     * Heads of the decrypt and encrypt chains, assigned only in start(); while one is null,
     * pushData drains packets of that type unchanged.
     */
    private ICryptoInterface mFirstDecryptModule = null;
    private ICryptoInterface mFirstEncryptModule = null;
    private ICryptoInterface mFirstMulticastModule = null;
    /**
     * Null until a getter is called with needCreate true, and set back to null by the release
     * helpers, so the next getter call builds a fresh instance.
     */
    private ISrtpCryptoInterface mSRTPModule = null;
    private ICardCryptoInterface mCardModule = null;

    private final Object mFirstDecryptLock = new Object();
    private final Object mFirstEncryptLock = new Object();
    private final Object mFirstMulticastLock = new Object();

    /**
     * Copied into the modules only when start() runs, so changing it later has no effect until the
     * next start().
     */
    private int mSessionType = -1;
    /**
     * Bit mask: 1 means card, 2 means SRTP, 3 means both, 0 means off.
     */
    private int mWorkMode = 0;

    /**
     * Cached so that a card module created later in start() still receives the audio settings
     * given earlier.
     */
    private int mAudioCodecType = -1;
    private int mPacketMode = -1;

    public CryptoEngine(int engineID)
    {
        mEngineID = engineID;
        tag = "Crypto_ME" + mEngineID;

        MediaLog.i(tag, "create CryptoEngine");
    }

    /**
     * start all process not started already, if one process has started not
     * call start()
     */
    public void start()
    {
        // The mode is read once, so the switch below acts on a single snapshot even if setSwitch
        // runs concurrently.
        int curMode = getWorkMode();
        MediaLog.i(tag, "start, mode:" + curMode);

        switch (curMode) {
        case 0:
        {
            // do nothing, and release all
            MediaLog.i(tag, "start, crypto mode:" + curMode
                + ", do nothing");
            // Mode 0 tears down both modules instead of starting anything.
            release();

            break;
        }

        case 1:
        {
            // Card-only mode: the same card module heads both chains, and it gets session and
            // audio settings before start().
            ICryptoInterface cardModule = getCardModule(true);

            setFirstEncryptModule(cardModule);
            setFirstDecryptModule(cardModule);

            cardModule.setSessionType(getSessionType());
            cardModule.setAudioType(mAudioCodecType, mPacketMode);
            cardModule.start();

            break;
        }

        case 2:
        {
            // SRTP-only mode: the SRTP module gets the session type but no audio settings.
            ICryptoInterface srtpModule = getSRTPModule(true);

            setFirstDecryptModule(srtpModule);
            setFirstEncryptModule(srtpModule);

            srtpModule.setSessionType(getSessionType());
            srtpModule.start();

            break;
        }

        case 3:
        {
            // Both modules are fetched, or created, up front so the later getters return these
            // same instances.
            ICryptoInterface cardModule = getCardModule(true);
            ICryptoInterface srtpModule = getSRTPModule(true);

            // decrypt: srtp -> card, encrypt: card -> srtp
            srtpModule.setNextModule(1,
                getCardModule(true));

            srtpModule.setSessionType(getSessionType());
            setFirstDecryptModule(srtpModule);

            cardModule.setNextModule(0,
                getSRTPModule(true));

            cardModule.setSessionType(getSessionType());
            cardModule.setAudioType(mAudioCodecType, mPacketMode);
            setFirstEncryptModule(cardModule);

            // SRTP is started before the card module.
            srtpModule.start();
            cardModule.start();

            break;
        }

        default:
        {
            // Any other mask, for example 4 or 5, is only logged and starts nothing.
            MediaLog.i(tag, "start, illegal crypto mode:" + curMode);
            break;
        }
        }
    }

    /**
     * @param cryptoMode
     */
    public void stop(int cryptoMode)
    {
        // Each bit is checked on its own, so 3 stops both modules, 2 stops only SRTP and 0 stops
        // nothing.
        MediaLog.i(tag, "stop, cryptoMode:" + cryptoMode);

        // here stop order is srtp->card
        if (hasFlag(cryptoMode, 2)) {
            stopSrtpCrypto();
        }

        if (hasFlag(cryptoMode, 1)) {
            stopCardCrypto();
        }
    }

    private void stopSrtpCrypto()
    {
        // needCreate is false, so stopping never creates a module that did not exist.
        ISrtpCryptoInterface tmpSrtp = getSRTPModule(false);

        if (tmpSrtp != null) {
            // Holding the static lock keeps this stop from overlapping creation, release or policy
            // clearing on SRTP modules from any engine.
            synchronized (mSRTPModuleLock) {
                tmpSrtp.stop();
            }
        }
    }

    private void stopCardCrypto()
    {
        ICardCryptoInterface tmpCard = getCardModule(false);

        if (tmpCard != null) {
            synchronized (mCardModuleLock) {
                tmpCard.stop();
            }
        }
    }

    /**
     * release all process
     */
    public void release()
    {
        MediaLog.i(tag, "release all");
        // Releases SRTP first and then card; the masked overload below uses the opposite order.
        releaseSrtpCrypto();
        releaseCardCrypto();
    }

    /**
     * @param cryptoMode
     */
    private void release(int cryptoMode)
    {
        MediaLog.i(tag, "release, cryptoMode:" + cryptoMode);

        // Releases card first and then SRTP for whichever bits are set in cryptoMode.
        if (hasFlag(cryptoMode, 1)) {
            releaseCardCrypto();
        }

        if (hasFlag(cryptoMode, 2)) {
            releaseSrtpCrypto();
        }
    }

    private void releaseCardCrypto()
    {
        ICardCryptoInterface tmpCard = getCardModule(false);
        // The field is detached before release(), so concurrent getters no longer see the old
        // instance and a later getCardModule(true) builds a new one.
        setCardModule(null);

        if (tmpCard != null) {
            synchronized (mCardModuleLock) {
                tmpCard.release();
            }
        }

    }

    private void releaseSrtpCrypto()
    {
        ISrtpCryptoInterface tmpSrtp = getSRTPModule(false);
        setSRTPModule(null);

        if (tmpSrtp != null) {
            synchronized (mSRTPModuleLock) {
                tmpSrtp.release();
            }
        }
    }

    /**
     * True only when every bit of flag is set, for example hasFlag(3, 2) is true and hasFlag(2, 3)
     * is false.
     */
    private boolean hasFlag(int cryptoMode, int flag)
    {
        return (cryptoMode & flag) == flag;
    }

    /**
     * For example, clearFlag(3, 1) returns 2.
     */
    private int clearFlag(int cryptoMode, int flag)
    {
        return (cryptoMode & (~flag));
    }

    /**
     * For example, addFlag(1, 2) returns 3.
     */
    private int addFlag(int cryptoMode, int flag)
    {
        return (cryptoMode | flag);
    }

    /**
     * add one crypto policy to use
     * @param isAudio: input, if for audio
     * @param isLocal: input, if for local
     * @param cryptoInfo: input
     * @return boolean: add this policy success or not
     */
    public boolean addACryptoPolicy(boolean isAudio, boolean isLocal,
        Bundle cryptoInfo)
    {
        if (cryptoInfo == null) {
            MediaLog.i(tag, "addACryptoPolicy, ERR, cryptoInfo is null");
            return false;
        }

        // Creates the SRTP module on demand even if the work mode lacks bit 2, so policies can be
        // stored before start().
        ISrtpCryptoInterface tmpSrtpModule = getSRTPModule(true);
        return tmpSrtpModule.addACryptoPolicy(isAudio, isLocal,
            cryptoInfo);
    }

    /**
     * Clear all crypto policies in use
     */
    public void clearAllPolicies()
    {
        MediaLog.i(tag, "clearAllPolicies");
        // needCreate is false, so clearing with no SRTP module is a no-op.
        ISrtpCryptoInterface tmpSrtp = getSRTPModule(false);

        if (tmpSrtp != null) {
            synchronized (mSRTPModuleLock) {
                tmpSrtp.clearAllPolicies();
            }
        }
    }

    /**
     * get the encrypt key info or the encrypt suite
     * @param requestInfo: "Crypto_Work_Mode" is required; in card mode
     *            "Crypto_Session_Type" is optional and sets the encrypt mode;
     *            in srtp mode "Srtp_Key_Type_Suite" is required
     * @return Bundle: null if failed else the request result
     */
    public Bundle getCryptoKeyInfo(Bundle requestInfo)
    {
        // Remains null for any work mode other than 1 or 2.
        Bundle reqResult = null;

        if (requestInfo == null) {
            MediaLog.e(tag, "getCryptoKeyInfo, ERR, requestInfo is null");
            return null;
        }

        if (!requestInfo.containsKey("Crypto_Work_Mode")) {
            MediaLog.e(tag, "getCryptoKeyInfo, ERR, no workMode");
            return null;
        }

        // Card branch: the optional session type sets the encrypt mode before the key request is
        // built.
        if (requestInfo
            .getInt("Crypto_Work_Mode") == 1) {
            ICardCryptoInterface tmpCard = getCardModule(true);

            if (tmpCard == null) {
                MediaLog.i(tag, "getCryptoKeyInfo, ERR, tmpCard is null");
                return null;
            }

            if (requestInfo
                .containsKey("Crypto_Session_Type")) {
                tmpCard.setEncryptMode(requestInfo
                    .getInt("Crypto_Session_Type"));
            }

            reqResult = tmpCard.getCallKeyReq(requestInfo);
        } else if (requestInfo
            .getInt("Crypto_Work_Mode") == 2) {
            if (!requestInfo.containsKey("Srtp_Key_Type_Suite")) {
                MediaLog.e(tag, "getCryptoKeyInfo, ERR, no suite");
                return null;
            }

            // SRTP branch: SRTPUtils encodes the suite string into a new Bundle, and a failed
            // encoding makes the whole call return null.
            String strSuite = requestInfo
                .getString("Srtp_Key_Type_Suite");
            Bundle cryptoInfo = new Bundle();
            boolean ret = SRTPUtils.encodeToBundle(strSuite,
                cryptoInfo);

            if (!ret) {
                MediaLog.e(tag,
                    "requestCryptoInfo, ERR, encodeToBundle failed");
                return null;
            }

            reqResult = cryptoInfo;
        } else {
            MediaLog.i(tag,
                "getCryptoKeyInfo, ERR, illegal workMode:"
                    + requestInfo
                        .getInt("Crypto_Work_Mode"));
        }

        return reqResult;
    }

    /**
     * deal with the key info then set to law engine
     * @param keyInfo: in srtp mode, keyBundle needs the key elements:
     *            "Srtp_Key_Type_Audio", "Srtp_Key_Type_Local"
     * @return 0 if succeed
     */
    public int setCryptoKeyInfo(Bundle keyInfo)
    {
        // -1000 is returned on every error path; on success the code comes from the card module,
        // or is 0 for SRTP.
        int result = -1000;

        if (keyInfo == null) {
            MediaLog.i(tag, "setCryptoKeyInfo, ERR, keyInfo is null");
            return result;
        }

        if (!keyInfo.containsKey("Crypto_Work_Mode")) {
            MediaLog.i(tag, "setCryptoKeyInfo, ERR, no workMode");
            return result;
        }

        if (keyInfo
            .getInt("Crypto_Work_Mode") == 1) {
            ICardCryptoInterface tmpCard = getCardModule(true);

            if (tmpCard == null) {
                MediaLog.i(tag, "setCryptoKeyInfo, ERR, tmpCard is null");
                return result;
            }

            if (keyInfo.containsKey("Crypto_Session_Type")) {
                tmpCard.setEncryptMode(keyInfo
                    .getInt("Crypto_Session_Type"));
            }

            // When both keys are present, the key request message takes precedence over the error
            // key.
            if (keyInfo.containsKey("Crypto_Info_Key_Req_Mag")) {
                result = tmpCard.setKey(keyInfo);
            } else if (keyInfo
                .containsKey("Crypto_Info_Err_Key")) {
                result = tmpCard
                    .setErrKey(keyInfo.getString("Crypto_Info_Err_Key"));
            } else {
                MediaLog.i(tag, "setCryptoKeyInfo, ERR, unKnown keyInfo");
            }
        } else if (keyInfo
            .getInt("Crypto_Work_Mode") == 2) {
            ISrtpCryptoInterface tmpSrtpModule = getSRTPModule(true);

            if (tmpSrtpModule == null) {
                MediaLog.i(tag, "setCryptoKeyInfo, ERR, tmpSrtpModule is null");
                return result;
            }

            // Presence is checked first because getBoolean quietly returns false for a missing
            // key.
            if (!(keyInfo.containsKey("Srtp_Key_Type_Audio")
                && keyInfo.containsKey("Srtp_Key_Type_Local"))) {
                MediaLog.i(tag, "setCryptoKeyInfo, ERR, key invalid");
                return result;
            }

            boolean isAudio = keyInfo
                .getBoolean("Srtp_Key_Type_Audio");
            boolean isLocal = keyInfo
                .getBoolean("Srtp_Key_Type_Local");
            boolean addResult = tmpSrtpModule.addACryptoPolicy(isAudio,
                isLocal, keyInfo);

            // Maps the boolean onto the int convention: 0 on success, otherwise -1000.
            result = (addResult) ? 0
                : result;
        } else {
            MediaLog.i(tag,
                "setCryptoKeyInfo, ERR, illegal workMode:"
                    + keyInfo
                        .getInt("Crypto_Work_Mode"));
        }

        return result;
    }

    /**
     * release the card crypto session if there is one
     */
    public void clearPltCryptoSession()
    {
        MediaLog.i(tag, "clearPltCryptoSession");

        // Unlike releaseCardCrypto, this keeps the field set, so the released card instance is
        // still what later getters return.
        ICardCryptoInterface tmpCard = getCardModule(false);

        if (tmpCard != null) {
            synchronized (mCardModuleLock) {
                tmpCard.release();
            }
        }
    }

    private ISrtpCryptoInterface getSRTPModule(boolean needCreate)
    {
        ISrtpCryptoInterface tmpSrtp;

        // The field is read under the instance monitor, and the module lock is taken only when
        // creation may be needed.
        synchronized (this) {
            tmpSrtp = mSRTPModule;
        }

        // Double-checked creation: the field is re-read under the module lock so two racing
        // threads cannot both create an instance. The lock order is the module lock first, then
        // the instance monitor.
        if ((tmpSrtp == null) && needCreate) {
            synchronized (mSRTPModuleLock) {
                // check again
                synchronized (this) {
                    tmpSrtp = mSRTPModule;
                }

                if (tmpSrtp == null) {
                    tmpSrtp = new SRTPProcess(getEngineID());
                    setSRTPModule(tmpSrtp);
                }
            }
        }

        return tmpSrtp;
    }

    private void setSRTPModule(ISrtpCryptoInterface value)
    {
        synchronized (this) {
            mSRTPModule = value;
        }
    }

    public void setAudioType(int audioCodecType, int packetMode)
    {
        // The audio settings are always cached, but they reach an existing module right away only
        // when the mode is exactly 1; with mode 3 they are applied on the next start().
        int curMode = getWorkMode();
        MediaLog.i(tag, "setAudioType, curMode:" + curMode);
        // here set the params, as can when card or srtp object creat later or
        // now to set
        mAudioCodecType = audioCodecType;
        mPacketMode = packetMode;

        if (1 == curMode) {
            // here if object card created, or will set as save for the time
            // object added
            ICardCryptoInterface tmpCardCrypto = getCardModule(true);
            tmpCardCrypto.setAudioType(audioCodecType, packetMode);
        }
    }

    private ICardCryptoInterface getCardModule(boolean needCreate)
    {
        ICardCryptoInterface tmpHard;

        synchronized (this) {
            tmpHard = mCardModule;
        }

        // Same double-checked creation as getSRTPModule, guarded by the card lock.
        if ((tmpHard == null) && needCreate) {
            synchronized (mCardModuleLock) {
                // check again
                synchronized (this) {
                    tmpHard = mCardModule;
                }

                if (tmpHard == null) {
                    tmpHard = new HardCardProcess(getEngineID());
                    setCardModule(tmpHard);
                }
            }
        }

        return tmpHard;
    }

    private void setCardModule(ICardCryptoInterface value)
    {
        synchronized (this) {
            mCardModule = value;
        }
    }

    public void setSessionType(int session)
    {
        synchronized (this) {
            mSessionType = session;
        }
    }

    private int getSessionType()
    {
        synchronized (this) {
            return mSessionType;
        }
    }

    private void setWorkMode(int mode)
    {
        // The log reads the old mode before it is overwritten, for example 1 -> 3.
        MediaLog.i(tag,
            "setWorkMode, WorkMode:" + getWorkMode() + " -> " + mode);

        synchronized (this) {
            mWorkMode = mode;
        }
    }

    private int getWorkMode()
    {
        synchronized (this) {
            return mWorkMode;
        }
    }

    /**
     * Opening ORs the bits into the mask and calls start(); for example, mode 2 plus
     * setSwitch(true, 1) gives 3 and builds the two-module chain. Closing stops and releases the
     * given bits and then clears them; for example, mode 3 plus setSwitch(false, 2) leaves mode 1.
     */
    public void setSwitch(boolean en, int cryptoMode)
    {
        MediaLog.i(tag, "setSwitch, " + ((en) ? "open" : "close")
            + ", cryptoMode:0x" + Integer.toHexString(cryptoMode));
        int tmpCryptoMode = cryptoMode;

        if (tmpCryptoMode < 0) {
            MediaLog.i(tag, "setSwitch, ERR, illegal cryptoMode, force to 0");
            tmpCryptoMode = 0;
        }

        if (en) {
            setWorkMode(addFlag(getWorkMode(), tmpCryptoMode));
            // start() reuses any module that already exists and rebuilds the chain for the
            // combined mask.
            start();
        } else {
            // here if cryptoMode is 0 -> stop all mode
            if (tmpCryptoMode == 0) {
                // A close request of 0 means all, so it is widened to 3.
                tmpCryptoMode = 3;
            }

            // when stop, stop and release what was declared
            stop(tmpCryptoMode);
            release(tmpCryptoMode);
            setWorkMode(clearFlag(getWorkMode(), tmpCryptoMode));
        }
    }

    public boolean getSwitch()
    {
        int curWorkMode = getWorkMode();
        // True when the card bit or the SRTP bit is set; a mask of only 4 reports false.
        return (curWorkMode & 3) != 0;
    }

    /**
     * start from here all process; without a first module for the data type
     * the data is drained to the user callback unprocessed
     * @param dataBase: data to encrypt (type 0) or decrypt (type 1)
     */
    public void pushData(CryptoDataBase dataBase)
    {
        if (dataBase == null) {
            MediaLog.i(tag, "pushData, ERR, dataBase is null");
            return;
        }

        // Type 0 encrypts and type 1 decrypts; any other type is logged and dropped without
        // calling the user callback.
        if (dataBase
            .getType() == 0) {
            ICryptoInterface tmpFirstEncryptModule = getFirstEncryptModule();
            if (tmpFirstEncryptModule == null) {
                MediaLog.i(tag,
                    "pushData, EncryptModule is null, do nothing, dataFlag:0x"
                        + Integer.toHexString(dataBase.getFlag()));

                // Draining passes the original buffer back untouched, along with the packet's
                // audio, RTP and multicast flags.
                IUserCallback tmpCallback = dataBase.getUserCallback();
                if (tmpCallback != null) {
                    tmpCallback.onDrainData(dataBase.getBuffer(), 
                    	dataBase.isAudio(), dataBase.isRtp(), dataBase.isMulticast());
                }

                return;
            }

            tmpFirstEncryptModule.pushData(dataBase);
        } else if (dataBase
            .getType() == 1) {
            ICryptoInterface tmpFirstDecryptModule = getFirstDecryptModule();
            if (tmpFirstDecryptModule == null) {
                MediaLog.i(tag,
                    "pushData, DecryptModule is null, do nothing, dataFlag:0x"
                        + Integer.toHexString(dataBase.getFlag()));

                IUserCallback tmpCallback = dataBase.getUserCallback();
                if (tmpCallback != null) {
                    tmpCallback.onDrainData(dataBase.getBuffer(), 
                    	dataBase.isAudio(), dataBase.isRtp(), dataBase.isMulticast());
                }

                return;
            }

            tmpFirstDecryptModule.pushData(dataBase);
        } else {
            MediaLog.i(tag,
                "pushData, illegal dataType:" + dataBase.getType());
        }
    }

    /**
     * Set the module in the first
     * @param firstDecryptModule:ICryptoInterface
     */
    private void setFirstDecryptModule(ICryptoInterface firstDecryptModule)
    {
        synchronized (this) {
            mFirstDecryptModule = firstDecryptModule;
        }
    }

    /**
     * Set the module in the first
     * @param firstEncryptModule:ICryptoInterface
     */
    private void setFirstEncryptModule(ICryptoInterface firstEncryptModule)
    {
        synchronized (this) {
            mFirstEncryptModule = firstEncryptModule;
        }
    }

    private ICryptoInterface getFirstDecryptModule()
    {
        synchronized (this) {
            return mFirstDecryptModule;
        }
    }

    private ICryptoInterface getFirstEncryptModule()
    {
        synchronized (this) {
            return mFirstEncryptModule;
        }
    }

    private ICryptoInterface getFirstMulticastModule()
    {
        synchronized (this) {
            return mFirstMulticastModule;
        }
    }

    private int getEngineID()
    {
        synchronized (this) {
            return mEngineID;
        }
    }

}
