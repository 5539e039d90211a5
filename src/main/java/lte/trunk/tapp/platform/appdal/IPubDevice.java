/*
 * Supplies telephony-based identity for public-network devices: IMSI, device ID, MCC and MNC, with
 * fixed version defaults. Subscriber and device IDs are cached in static fields inherited from
 * IDevice, so every instance shares them. The telephony service is asked again only while a cached
 * value is empty, "0" or fifteen zeros. When no IMEI can be read, the device ID falls back to a
 * random 15-character number that is stored in private SharedPreferences and reused afterwards.
 * IDevice.getUID hashes whatever getDeviceId returns here.
 */
package lte.trunk.tapp.platform.appdal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.security.SecureRandom;

/**
 * public npda device.
 */
public abstract class IPubDevice extends IDevice {
    /** shared preferences directory .*/
    private static final String SH_UNIQUEID_FILE_NAME = "UniqueIdFile";

    /** share preferences K,V mapping key. */
    private static final String SH_UNIQUEID_NAME = "UniqueId";

    /**
     * A null context returns null without touching the cache. Failures from TelephonyManager, for
     * example a missing phone-state permission, are logged and leave the previous cached value in
     * place.
     */
    @Override
    public String getSubscriberId(Context context) {
        if (context == null) {
            return null;
        }

        if (DalDevice.isEmpty(SUBSCRIBER_ID) || "0".equals(SUBSCRIBER_ID)
                    || "000000000000000".equals(SUBSCRIBER_ID)) {
            try {
                TelephonyManager telMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // CHECKSTYLE:OFF 不是异常，是硬件返回值
                SUBSCRIBER_ID = telMgr.getSubscriberId();
                // CHECKSTYLE:ON
            } catch (Exception e) {
                Log.e(TAG, "Exception:", e);
            }
        }

        return SUBSCRIBER_ID;
    }

    /**
     * IMEI is tried first, then the stored or generated id. The result is cached, so a generated
     * id is not replaced by a real IMEI on later calls unless the cached value is empty or one of
     * the zero values again.
     */
    @Override
    public String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        if (DalDevice.isEmpty(DEVICE_ID) || "0".equals(DEVICE_ID)
                    || "000000000000000".equals(DEVICE_ID)) {
            try {
                TelephonyManager telMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // CHECKSTYLE:OFF 不是异常，是硬件返回值
                /* get IMEI; if it is empty,
                 * fall back to a generated unique id. */
                DEVICE_ID = getImei(telMgr);
                // TextUtils.isEmpty covers both a null IMEI and the empty string that getImei
                // returns on failure.
                if (TextUtils.isEmpty(DEVICE_ID)) {
                    DEVICE_ID = genUniqueIdForThird(context);
                }
                // CHECKSTYLE:ON
            } catch (Exception e) {
                Log.e(TAG, "Exception:", e);
            }
        }

        return DEVICE_ID;
    }

    /** get IMEI for terminal. */
    private String getImei(TelephonyManager telMgr) {
        // Uses TelephonyManager.getImei from Android O (API 26) onward and the older getDeviceId
        // below it. Any exception yields an empty string, so the caller falls back to the
        // generated id.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telMgr.getImei();
            } else {
                return telMgr.getDeviceId();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * 获取不到IMEI时，生成随机唯一标识并保存到SharedPreferences.
     * */
    private static String genUniqueIdForThird(Context context) {

        // The id lives in the app-private preferences file UniqueIdFile under key UniqueId; once
        // written, it is returned unchanged on every later call.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SH_UNIQUEID_FILE_NAME,
                        Context.MODE_PRIVATE);
        // get unique id value from share preferences.
        String uniqueId = sharedPreferences.getString(SH_UNIQUEID_NAME, "");
        // generate a new unique id and save it if none is stored.
        if (TextUtils.isEmpty(uniqueId)) {
            // countryCode.
            String countryCode = "86";
            // manufacturerCode.
            String manufacturerCode = "468";
            // The id is 86, then ten random digits, then 468, fifteen characters in all, for
            // example 863250000000468.
            uniqueId = countryCode + genNRandNum(10) + manufacturerCode;
            // add info to sharedPreferences.
            SharedPreferences.Editor uEditor = sharedPreferences.edit();
            uEditor.putString(SH_UNIQUEID_NAME, uniqueId);
            // commit writes synchronously, so the id is already stored when it is returned.
            uEditor.commit();
        }
        return uniqueId;
    }

    /**
     * Produces a bitCount-digit decimal string. A leading factor from 1 to 8 plus a fraction in
     * [0,1) is scaled by 10 to the power bitCount minus 1, then truncated. For bitCount 10, factor
     * 3 and fraction 0.25 give 3.25e9, which is 3250000000. The range is 1000000000 to just under
     * 9000000000, so the result always has ten digits.
     */
    private static String genNRandNum(int bitCount) {
        SecureRandom random = new SecureRandom();
        // 计算随机数的起始位数
        int factor = random.nextInt(9);
        // nextInt(9) returns 0 to 8. Mapping 0 to 1 avoids a leading zero, so 1 is drawn twice as
        // often as the other digits and 9 never.
        if (factor == 0) {
            factor = 1;
        }
        SecureRandom variable = new SecureRandom();
        double factorValue = factor + variable.nextDouble();
        double product = factorValue * Math.pow(10, bitCount - 1);
        Long num = new Double(product).longValue();
        return num.toString();
    }
    /**
     * 依次尝试SIM卡序列号、ANDROID_ID和网卡MAC地址生成唯一标识.
     * */
    @SuppressWarnings("unused")
    private static String getUniqueIdForThird(TelephonyManager manger,
            Context context) {
        String uniqueid = "120000000000";
        try {
            uniqueid = manger.getSimSerialNumber();
            if (DalDevice.isEmpty(uniqueid)) {
                uniqueid = Settings.System.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (DalDevice.isEmpty(uniqueid)) {
                    NetworkInterface ni = NetworkInterface.getByName("eth1");
                    if (null == ni) {
                        ni = NetworkInterface.getByName("wlan0");
                    }
                    if (null != ni) {
                        byte[] macBytes = ni.getHardwareAddress();
                        StringBuffer nibuf = new StringBuffer();
                        for (byte b : macBytes) {
                            nibuf.append(String.format("%02X", b));
                        }
                        if (nibuf.length() > 0) {
                            nibuf.deleteCharAt(nibuf.length() - 1);
                        }
                        uniqueid = nibuf.toString();
                    } else {
                        if (DalDevice.isEmpty(uniqueid)) {
                            uniqueid = "120000000000";
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception:" + e);
        }
        return uniqueid;
    }

    /**
     * Fixed defaults for public devices; subclasses may override them.
     */
    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public String getVersionDesc() {
        return "";
    }

    /**
     * The MNC is everything after the first three characters of the SIM operator string, so 12345
     * gives 45 and 123456 gives 456. It is read only when the SIM state is READY, otherwise null
     * is returned. A string shorter than three characters throws inside the try, is logged, and
     * leaves null.
     */
    @Override
    public String getLteMnc(Context context) {
        String mnc = null;
        if (context == null) {
            Log.i(TAG, "context is null");
            return null;
        }

        try {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String SimOperator = telMgr.getSimOperator();
                mnc = SimOperator.substring(3, SimOperator.length());
            } else {
                Log.d(TAG, "sim not ready");
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
        }

        return mnc;
    }

    /**
     * The MCC is the first three characters of the same operator string, so 12345 gives 123. Like
     * getLteMnc, it returns null when the context is null, the SIM is not ready, or the read
     * throws.
     */
    @Override
    public String getLteMcc(Context context) {
        String mcc = null;
        if (context == null) {
            Log.i(TAG, "context is null");
            return null;
        }

        try {
            TelephonyManager telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String SimOperator = telMgr.getSimOperator();
                /*
                 * substring(beginIndex , endIndex)
                 * The returned string has length endIndex-beginIndex; if
                 * beginIndex is equal to endIndex, this returns an empty string
                 * ("")
                 */
                mcc = SimOperator.substring(0, 3);
            } else {
                Log.d(TAG, "sim not ready");
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception=" + e);
        }

        return mcc;
    }

}
