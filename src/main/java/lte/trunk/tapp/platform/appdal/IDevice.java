package lte.trunk.tapp.platform.appdal;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * 适配不同的设置差异，并提供了设备特性的判断能力
 */
public abstract class IDevice {
    /**
     * tag.
     */
    public static final String TAG = "IDevice";

    /**
     * device name const Build.DEVICE.
     */
    public static final String DEVICE = Build.DEVICE;

    /**
     * manufacturer name.
     */
    public static final String MANUFACTURER = Build.MANUFACTURER;

    /**
     * software version.
     */
    public static final String INCREMENTAL = Build.VERSION.INCREMENTAL;

    /**
     * method for device driver list.
     */
    public static final String METHOD_DEVICE_MATCHED = "isDeviceMatched";

    /**
     * the feature of supporting published network mms.
     */
    public static final String FEATURE_SUPPORT_PUB_MMS = "tapp.platform.support.pub.mms";

    /**
     * supported feature of KDC encryption.
     */
    public static final String FEATURE_SUPPORT_KDC_ENCRPT = "tapp.platform.support.kdcEncrypt";
    /**
     * feature of TD PoC ring.
     */
    public static final String FEATURE_TD_POC_RING = "tapp.platform.tdPocRing";

    /**
     * feature of resolution exchange.
     */
    public static final String FEATURE_RESOLUTION_EXCHANGE =
            "tapp.platform.resolutionExchange";

    /**
     * feature name of supporting group call.
     */
    public static final String FEATURE_GROUP_CALL = "tapp.platform.group.call";

    /**
     * feature name of manufacturer TD.
     */
    public static final String MANUFACTURER_TD = "TD-TECH";

    /**
     * Manufacture is TD or not.
     * 
     * @return boolean: true if Manufacture is TD
     */
    public static boolean isTDTerminal() {
        // Exact, case-sensitive comparison with Build.MANUFACTURER.
        return MANUFACTURER.equals(MANUFACTURER_TD);
    }

    /**
     * the feature of publish network msg.
     */
    public static final String FEATURE_PUB_MSG = "tapp.platform.pubNetworkMsg";

    /**
     * the feature of number configure in resource.
     */
    public static final String PROP_KEY_TELEPHONY = "eTelephonyPackageId";

    /**
     * the feature of number configure in resource.
     */
    public static final String PROP_KEY_CONTACTS = "eContactsPackageId";

    /**
     * the feature of digree rotate.
     */
    public static final String FEATURE_DEGREE_ROTATE = "tapp.platform.degreeRotate";

    /**
     * the feature of supporting play silence frame during video preview.
     */
    public static final String FEATURE_PLAY_MUTE_FRAME = "tapp.platform.playMuteFrame";

    /**
     * feature of HiFi ring tone.
     */
    public static final String FEATURE_HIFI_RING_TONE = "tapp.platform.hifiRingTone";

    /**
     * feature of front camera support supports 720P.
     */
    public static final String FEATURE_FRONT_CAMERA_720P =
            "tapp.platform.camera.front.720p";

    /**
     * feature for IND upgrade .
     */
    public static final String FEATURE_SUPPORT_IND_UPGRADE =
            "tapp.platform.support.indUpgrade";

    /**
     * feature of Support for volume boost.
     */
    public static final String FEATURE_VOLUME_BOOST = "tapp.platform.volume.boost";

    /**
     * application configure file located in assets directory of apk.
     */
    private static final String APP_CONFIG_FILE_NAME = "AppConfig.properties";

    /**
     * device id(represent uniquely), sim card id; uid is used for unique
     * identify of apk instance.
     */
    protected static String DEVICE_ID = null;

    /**
     * These caches are static, so every IDevice subclass and instance in the process shares them.
     */
    protected static String SUBSCRIBER_ID = null;

    protected static String UID = null;


    /**
     * check if device has available feature.
     */
    public boolean hasFeature(final String featureName) {
        // Exact, case-sensitive lookup in getAvailableFeatureNames(). A null name or a null list
        // gives false.
        if (featureName == null) {
            Log.i(TAG, "invalid feature name");
            return false;
        }

        String[] featureNames = getAvailableFeatureNames();
        if (featureNames == null) {
            Log.i(TAG, "no available feature");
            return false;
        }

        boolean hasFeature = false;
        for (String name : featureNames) {
            if (featureName.equals(name)) {
                hasFeature = true;
                break;
            }
        }

        return hasFeature;
    }

    /**
     * get the upper-case SHA-256 hex of the DeviceId; if DeviceId is null
     * or hashing fails, return the cached UID.
     */
    public String getUID(Context context) {
        // Every failure path returns the last stored UID, which stays null until one hash has
        // succeeded.
        String imei = getDeviceId(context);
        if (imei == null) {
            Log.e(TAG, "Get IMEI failed!");
            return UID;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            Log.e(TAG, "CHA2Checkbystring: SHA2,exception:" + e.toString());
            return UID;
        }

        try {
            // getBytes uses the platform default charset. A SHA-256 digest is 32 bytes, so UID
            // becomes 64 upper-case hex characters.
            byte[] buffer = imei.getBytes();
            int length = buffer.length;

            md.update(buffer, 0, length);
            UID = toHexString(md.digest()).toUpperCase();
        } catch (Exception e) {
            Log.e(TAG, "CHA2Checkbystring: SHA2,exception:" + e.toString());
            return UID;
        }

        return UID;
    }

    /**
     * helper method for transferring a byte array to a hex string.
     */
    private String toHexString(byte[] b) {
        // Writes two lower-case hex digits per byte, high nibble first. Masking before the shift
        // keeps a negative byte from producing a negative index: (byte) 0xA5 gives "a5", and 0x0A
        // gives "0a".
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                            'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuilder sb = new StringBuilder(b.length << 1);
        for (int i = 0; i < b.length; i++) {
            sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
            sb.append(hexChar[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * get subscriber id (IMSI).
     */
    public abstract String getSubscriberId(Context context);

    /**
     * get device id.
     */
    public abstract String getDeviceId(Context context);

    /**
     * audio stream type used for ringtone; devices may override it.
     */
    public int requestRingtoneStream() {
        // STREAM_SYSTEM is used unless a subclass overrides this method.
        return AudioManager.STREAM_SYSTEM;
    }

    /**
     * get mobile network code.
     */
    public abstract String getLteMnc(Context context);

    /**
     * get mobile country code.
     */
    public abstract String getLteMcc(Context context);

    /** software version code. */
    public abstract int getVersionCode();

    /** software version name. */
    public abstract String getVersionDesc();

    /** get all available feature names. */
    public abstract String[] getAvailableFeatureNames();

    /**
     * Properties of Current Application.
     */
    private static Properties mTAppConfigProperties = null;

    /**
     * initialize AppConfig.properties.
     */
    private static void initTAppConfig(Context context) {
        // A null context leaves mTAppConfigProperties null, so the next getTAppProperty call tries
        // to load again.
        if (context == null) {
            Log.i(TAG, "context null,pid=" + android.os.Process.myPid()
                    + ",tid=" + android.os.Process.myTid());
            return;
        }

        InputStream in = null;
        // The Properties object is created before loading. If the asset is missing or unreadable,
        // it stays empty but non-null, so later calls never reload and return the default for
        // every key.
        mTAppConfigProperties = new Properties();
        try {
            in = context.getResources().getAssets().open(APP_CONFIG_FILE_NAME);
            mTAppConfigProperties.load(in);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * get property value of AppConfig by key.
     */
    public static synchronized String getTAppProperty(Context context,
            String name, String defaultValue) {
        // synchronized so that only one thread loads the configuration.
        if (mTAppConfigProperties == null) {
            initTAppConfig(context);
        }

        if (mTAppConfigProperties == null) {
            Log.w(TAG, "get getTAppProperty fail for " + name);
            return defaultValue;
        }

        // defaultValue is returned for any key absent from AppConfig.properties.
        String value = mTAppConfigProperties.getProperty(name, defaultValue);
        return value;
    }
}
