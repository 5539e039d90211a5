/*
 * Routes media encryption requests to the proxy media engine chosen for a call type or for an
 * explicit engine type. A call type becomes an engine id through a static table, and an engine
 * type of -10000 means that table is used instead. Key requests travel to the engine as Bundles
 * that carry the work mode and a session type derived from the call type. The last switch state
 * sent down is cached per engine id in one map for crypt mode 1 and one for mode 2.
 * setEncryptSwitch reads that cache, together with the engine's live state, to skip redundant
 * calls. All state is static, and the single instance from getInstance only provides access to the
 * methods.
 */
package lte.trunk.ecomm.common.video.adapter.media;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.ecomm.media.api.MediaManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * The MediaCryptoAdapter class
 */
public class MediaCryptoAdapter
{
    /**
     * TAG
     */
    private static final String TAG = "MediaCryptoAdapter";

    /**
     * Several call types can share one engine, for example both 12 and 18 map to engine 4. Call
     * types missing from the table are handled by convertCallTypeToEngineId.
     */
    private static Map<Integer, Integer> mTypeIdMaps = new HashMap<Integer, Integer>();

    /**
     * Holds the switch state last sent for crypt mode 1, keyed by engine id. Only
     * setTypeEncryptSwitch fills it, so an engine with no entry reads as closed.
     */
    private static Map<Integer, Boolean> mTypeHardEncryptSwitch = new HashMap<Integer, Boolean>();

    /**
     * Holds the same data for crypt mode 2. Mode 3 writes to this map and to the hard map
     * together.
     */
    private static Map<Integer, Boolean> mTypeSoftEncryptSwitch = new HashMap<Integer, Boolean>();

    /**
     * volatile makes the instance created inside the synchronized block visible to threads that
     * read it during the unlocked first check.
     */
    private static volatile MediaCryptoAdapter ins = null;

    // call type -> media engine id
    static
    {
        mTypeIdMaps.put(4, 3);
        mTypeIdMaps.put(1, 5);
        mTypeIdMaps.put(2, 8);
        mTypeIdMaps.put(3, 0);
        mTypeIdMaps.put(9, 6);
        mTypeIdMaps.put(5, 1);
        mTypeIdMaps.put(10, 2);
        mTypeIdMaps.put(11, 7);
        mTypeIdMaps.put(12, 4);
        mTypeIdMaps.put(18, 4);
    }

    private MediaCryptoAdapter()
    {

    }

    /**
     * get Instance of MediaCryptoAdapter
     * @return MediaCryptoAdapter ins
     */
    public static MediaCryptoAdapter getInstance()
    {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both passed the outer check from creating two instances.
        if (ins == null)
        {
            synchronized (MediaCryptoAdapter.class)
            {
                if (ins == null)
                {
                    ins = new MediaCryptoAdapter();
                }
            }
        }
        return ins;
    }

    private int convertCallTypeToEngineId(int callType)
    {
        // For example, call type 9 gives engine 6, while call type 7 is not in the table and falls
        // through to the fallback.
        Integer engineId = mTypeIdMaps.get(callType);
        if (engineId == null)
        {
            MyLog.i(TAG, "convertCallTypeToEngineId engineId is null, callType: " + callType);
            // Call types not in the table use engine 3, the same engine that call type 4 maps to.
            engineId = 3;
        }
        return engineId;
    }

    private int convertCallTypeToPltType(int callType)
    {
        int pltCallType = callType;
        // Call types 4 and 10 both report session type 3 even though they use different engines (3
        // and 2). Any other call type, such as 5, is passed through unchanged.
        if (callType == 4 || callType == 10)
        {
            pltCallType = 3;
        }
        return pltCallType;
    }

    private IProxyMediaEngine getMediaEngineByCallType(int callType)
    {
        return MediaManager.getInstance().getProxyMediaEngine(convertCallTypeToEngineId(callType));
    }

    private IProxyMediaEngine getMediaEngineByEngineType(int engineType)
    {
        return MediaManager.getInstance().getProxyMediaEngine(engineType);
    }

    /**
     * Answers from the cache rather than from the engine. Mode 3 is never stored under its own
     * key, so it logs "unsupported" and returns false.
     */
    private boolean isEncryptSwitchOpened(int cryptMode, int engineType, int callType)
    {
        int engineId = engineType;
        // -10000: no engine type given, derive it from the call type
        if (engineType == -10000)
        {
            engineId = convertCallTypeToEngineId(callType);
        }
        if (cryptMode == 1)
        {
            if (!mTypeHardEncryptSwitch.containsKey(engineId))
            {
                return false;
            }
            return mTypeHardEncryptSwitch.get(engineId);
        }
        else if (cryptMode == 2)
        {
            if (!mTypeSoftEncryptSwitch.containsKey(engineId))
            {
                return false;
            }
            return mTypeSoftEncryptSwitch.get(engineId);
        }
        else
        {
            MyLog.i(TAG, "isEncryptSwitchOpened cryptMode unsupported");
            return false;
        }
    }

    /**
     * Resolves the engine id the same way isEncryptSwitchOpened does, so writes and reads use the
     * same key. Mode 3 updates both maps, which lets later mode 1 or mode 2 queries see it, and
     * any other mode is recorded nowhere.
     */
    private void setTypeEncryptSwitch(boolean isOpened, int engineType, int callType, int cryptMode)
    {
        int engineId = engineType;
        if (engineType == -10000)
        {
            engineId = convertCallTypeToEngineId(callType);
        }
        switch (cryptMode)
        {
            case 1:
                MyLog.i(TAG, "setTypeEncryptSwitch ENCRYPTION_WORK_MODE_HARD isOpened: " + isOpened);
                mTypeHardEncryptSwitch.put(engineId, isOpened);
                break;
            case 2:
                MyLog.i(TAG, "setTypeEncryptSwitch ENCRYPTION_WORK_MODE_SOFT isOpened: " + isOpened);
                mTypeSoftEncryptSwitch.put(engineId, isOpened);
                break;
            case 3:
                MyLog.i(TAG, "setTypeEncryptSwitch ENCRYPTION_WORK_MODE_ALL isOpened: " + isOpened);
                mTypeHardEncryptSwitch.put(engineId, isOpened);
                mTypeSoftEncryptSwitch.put(engineId, isOpened);
                break;
            default:
                MyLog.i(TAG, "setTypeEncryptSwitch cryptMode unsupported");
                break;
        }
    }

    private boolean isMediaEncryptSwitchOn(IProxyMediaEngine engine)
    {
        // Reads the engine's live switch under "crypto_switch". A missing bundle counts as off.
        Bundle bundle = engine.getParameters("crypto_switch");
        if (bundle == null)
        {
            MyLog.i(TAG, "isMediaEncryptSwitchOn bundle is null");
            return false;
        }
        boolean mediaEncryptOn = bundle.getBoolean("crypto_switch");
        MyLog.i(TAG, "isMediaEncryptSwitchOn: " + mediaEncryptOn);
        return mediaEncryptOn;
    }

    /**
     * set key info
     * @param cryptMode cryptMode
     * @param callType callType
     * @param cryptoKey cryptoKey
     * @param tun tun
     * @return  int
     */
    public int setCryptoKeyInfo(int cryptMode, int callType, String cryptoKey, String tun)
    {
        MyLog.i(TAG,
                "setCryptoKeyInfo cryptMode: " + cryptMode + ", callType: " + callType + ", cryptoKey: "
                        + Utils.toSafeText(cryptoKey) + ", tun: " + Utils.toSafeText(tun));
        // setErrCryptoKey and getCryptoKey use the same work-mode and session-type keys. For call
        // type 10, the request goes to engine 2 with session type 3.
        Bundle bundle = new Bundle();
        bundle.putInt("Crypto_Work_Mode", cryptMode);
        bundle.putInt("Crypto_Session_Type", convertCallTypeToPltType(callType));
        bundle.putString("Crypto_Info_Key_Req_Mag", cryptoKey);
        bundle.putString("Crypto_Info_tun", tun);

        int result = getMediaEngineByCallType(callType).setCryptoKeyInfo(bundle);
        MyLog.i(TAG, "setCryptoKeyInfo result: " + result);
        return result;
    }

    /**
     * set Error CryptoKey
     * @param cryptMode cryptMode
     * @param callType callType
     * @param errCryptoKeyValue errCryptoKeyValue
     * @return  int
     */
    public int setErrCryptoKey(int cryptMode, int callType, String errCryptoKeyValue)
    {
        MyLog.i(
                TAG,
                "setErrCryptoKey cryptMode: " + cryptMode + ", callType: " + callType + ", errCryptoKeyValue: "
                        + Utils.toSafeText(errCryptoKeyValue));
        // Goes through the same engine setCryptoKeyInfo entry, but sends only the error key field
        // in place of the key and tun.
        Bundle bundle = new Bundle();
        bundle.putInt("Crypto_Work_Mode", cryptMode);
        bundle.putInt("Crypto_Session_Type", convertCallTypeToPltType(callType));
        bundle.putString("Crypto_Info_Err_Key", errCryptoKeyValue);

        int result = getMediaEngineByCallType(callType).setCryptoKeyInfo(bundle);
        MyLog.i(TAG, "setErrCryptoKey result: " + result);
        return result;
    }

    /**
     * get CryptoKey
     * @param cryptMode cryptMode
     * @param callType callType
     * @param tun tun
     * @return  String
     */
    public String getCryptoKey(int cryptMode, int callType, String tun)
    {
        MyLog.i(TAG,
                "getCryptoKey cryptMode: " + cryptMode + ", callType: " + callType + ", tun: " + Utils.toSafeText(tun));
        Bundle bundle = new Bundle();
        bundle.putInt("Crypto_Work_Mode", cryptMode);
        bundle.putInt("Crypto_Session_Type", convertCallTypeToPltType(callType));
        bundle.putString("Crypto_Info_tun", tun);

        // Returns null when there is no reply, when the engine result is non-zero, or when the
        // engine reports a different work mode.
        Bundle cryptoBundle = getMediaEngineByCallType(callType).getCryptoKeyInfo(bundle);
        if (cryptoBundle == null)
        {
            MyLog.i(TAG, "getCryptoKey cryptoBundle is null");
            return null;
        }
        int mediaCryptMode = cryptoBundle.getInt("Crypto_Work_Mode");
        String cryptoKey = cryptoBundle.getString("Crypto_Info_Key_Req_Mag");
        int result = cryptoBundle.getInt("Crypto_Info_Key_Result");
        MyLog.i(TAG, "getCryptoKey mediaCryptMode: " + mediaCryptMode + ", cryptoKey: " + Utils.toSafeText(cryptoKey)
                + ", result: " + result);
        if (result != 0)
        {
            return null;
        }
        // For example, if mode 2 is requested and the engine answers mode 1 with result 0, the
        // caller still receives null.
        if (mediaCryptMode != cryptMode)
        {
            return null;
        }
        return cryptoKey;
    }

    /**
     * set EncryptSwitch
     * @param enable enable
     * @param engineType engineType
     * @param callType callType
     * @param cryptMode cryptMode
     */
    public void setEncryptSwitch(boolean enable, int engineType, int callType, int cryptMode)
    {
        // Cache opening status
        boolean encryptSwitchOpened = isEncryptSwitchOpened(cryptMode, engineType, callType);
        MyLog.i(
                TAG,
                "setEncryptSwitch enable: " + enable + ", engineType: " + engineType + ", callType: " + callType
                        + ", cryptMode: " + cryptMode);
        // If cryptMode is 3, set the encryption switch directly.
        IProxyMediaEngine mediaEngine;
        // Chooses the engine the same way getMediaEngine does, from the call type when engineType
        // is -10000 and otherwise directly from engineType.
        if (engineType == -10000)
        {
            mediaEngine = getMediaEngineByCallType(callType);
        }
        else
        {
            mediaEngine = getMediaEngineByEngineType(engineType);
        }
        // The call is skipped only when the requested state matches both the cache and the
        // engine's live state. Short-circuiting means the engine is queried only if the cache
        // already matches. For example, with enable true and a cached true but the engine
        // reporting false, the call still goes down, and mode 3 is never skipped.
        boolean workModeAll = (cryptMode == 3);
        // The opening status is the same as the engine status and will not be sent down
        if (!workModeAll && enable == encryptSwitchOpened && enable == isMediaEncryptSwitchOn(mediaEngine))
        {
            return;
        }
        // The engine is called first and the cache updated second, so the cache holds what was
        // last sent down.
        mediaEngine.setEncryptSwitch(enable, cryptMode);
        setTypeEncryptSwitch(enable, engineType, callType, cryptMode);
    }

    /**
     * clear CryptoSession
     * @param callType callType
     */
    public void clearPltCryptoSession(int callType)
    {
        MyLog.i(TAG, "clearPltCryptoSession callType: " + callType);
        // Clears the session on the engine mapped from the call type; no explicit engine type can
        // be given here.
        getMediaEngineByCallType(callType).clearPltCryptoSession();
    }

    private IProxyMediaEngine getMediaEngine(int engineType, int callType)
    {
        // -10000 selects the call-type table. Any other value is passed to MediaManager as the
        // engine id unchanged.
        return (engineType == -10000) ? getMediaEngineByCallType(callType)
                : getMediaEngineByEngineType(engineType);
    }

    /**
     * is SupportCryptoSuite
     * @param engineType engineType
     * @param callType callType
     * @param suite suite
     * @return boolean
     */
    public boolean isSupportCryptoSuite(int engineType, int callType, String suite)
    {
        IProxyMediaEngine mediaEngine = getMediaEngine(engineType, callType);
        // Support is decided only by the "CryptoSwitch" flag in the engine's reply; a missing
        // reply or a missing key gives false.
        Bundle bundle = mediaEngine.requestCryptoInfo(suite);
        if(bundle == null)
        {
            MyLog.i(TAG, "isSupportCryptoSuite, bundle is null");
            return false;
        }
        if(!bundle.containsKey("CryptoSwitch"))
        {
            MyLog.i(TAG, "isSupportCryptoSuite, bundle not containsKey");
            return false;
        }
        return bundle.getBoolean("CryptoSwitch");
    }

    /**
     * requestCryptoInfo
     * @param engineType engineType
     * @param callType callType
     * @param suite suite
     * @return String
     */
    public String requestCryptoInfo(int engineType, int callType, String suite)
    {
        IProxyMediaEngine mediaEngine = getMediaEngine(engineType, callType);
        // The empty string is returned when there is no reply, when either key is missing, or when
        // the switch is false. Only a reply with both keys and the switch set to true yields the
        // cipher value.
        String cryptoInfo = "";
        Bundle bundle = mediaEngine.requestCryptoInfo(suite);
        if(bundle == null)
        {
            MyLog.i(TAG, "requestCryptoInfo, bundle is null");
            return cryptoInfo;
        }
        if(bundle.containsKey("CryptoSwitch") && bundle.containsKey("CipherKey"))
        {
            boolean cryptoSwitch = bundle.getBoolean("CryptoSwitch");
            if (!cryptoSwitch)
            {
                MyLog.e(TAG, "requestCryptoInfo, not support current suite");
                return cryptoInfo;
            }
            cryptoInfo = bundle.getString("CipherKey");
        }
        else
        {
            MyLog.i(TAG, "requestCryptoInfo, bundle not containsKey");
        }
        return cryptoInfo;
    }

    /**
     * addACryptoPolicy
     * @param engineType engineType
     * @param callType callType
     * @param isAudio isAudio
     * @param isSender isSender
     * @param suite suite
     * @param cryptoInfo cryptoInfo
     * @return boolean
     */
    public boolean addACryptoPolicy(int engineType, int callType, boolean isAudio, boolean isSender, String suite, String cryptoInfo)
    {
        IProxyMediaEngine mediaEngine = getMediaEngine(engineType, callType);
        // Uses the same "CipherKey" name that requestCryptoInfo reads from the engine's reply.
        Bundle bundle = new Bundle();
        bundle.putString("CryptoSuite", suite);
        bundle.putString("CipherKey", cryptoInfo);
        return mediaEngine.addACryptoPolicy(isAudio, isSender, bundle);
    }

    /**
     * requestLocalCryptoSuite
     * @return suite
     */
    public String requestLocalCryptoSuite()
    {
        // Returns a fixed suite name that does not depend on any engine or call type.
        return "AES_CM_128_HMAC_SHA1_80";
    }

    /**
     * clearAllPolicies
     * @param engineType engineType
     * @param callType callType
     */
    public void clearAllPolicies(int engineType, int callType)
    {
        MyLog.i(TAG, "clearAllPolicies");
        // Uses the same engine selection as the other policy methods, so it clears policies on the
        // engine that addACryptoPolicy used for the same arguments.
        IProxyMediaEngine mediaEngine = getMediaEngine(engineType, callType);
        mediaEngine.clearAllPolicies();
    }
}
