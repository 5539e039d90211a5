/*
 * Decides whether the device is a TD terminal, reads and caches its IMEI and IMSI, and derives a
 * hashed UID from the IMEI. isTDTerminal drives every branch: in initTelephony it chooses
 * TmoManager or DalDevice as the identity source, and it also chooses the device type code and the
 * version source. The identifiers sit in static fields shared by getDeviceId, getSubscriberId and
 * getUID, so a read through getSubscriberId also refreshes the cached IMEI. Three static flags
 * about the soft key bar, hard keyboard and vehicle mode are only stored and returned.
 */
package lte.trunk.tms.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;

/**
 * <手机设备辅助类>
 * 提供设备的IMEI/IMSI/UID/版本号/型号
 */
public final class DeviceHelper {
    // 手机型号
    public static final String MODEL_ALKAID = "ALKAID";

    public static final String MODEL_EP631S = "EP631S";

    public static final String MODEL_EP630 = "EP630";

    public static final String MODEL_EP820 = "EP820";

    private static final String MODEL_EP821 = "EP821";

    public static final String MODEL_EP681 = "EP681";

    public static final String MODEL_EP720 = "EP720";

    public static final String MODEL_EP720D = "EP720D";

    private static final String PRODUCT_HUAWEI = "HUAWEI";

    public static final String MODEL_EV751 = "EV751";

    private static final String MODEL_SIRIUS = "SIRIUS";

    public static final String MANUFACTURER_TD = "TD-TECH";

    private static String TAG = "DeviceHelper";

    public static final String MODEL = Build.MODEL;

    public static final String MANUFACTURER = Build.MANUFACTURER;

    private static String DEVICE_ID = "";

    private static String SUBSCRIBER_ID = "";

    private static String UID = "";

    /**
     * These values count as no usable IMEI: getDeviceId re-reads the identifiers when the cache
     * equals either of them or is empty.
     */
    private static String ZERO = "0";

    private static String ALL_ZERO = "000000000000000";

    /**
     * These flags have no logic here; each stays false until its matching setter is called.
     */
    private static boolean sHasSoftKeyBar = false;

    private static boolean sHasHardKeyBoard = false;

    private static boolean sIsOnVehicleTerminal = false;

    // TD终端型号
    private static ArrayList<String> modelList = new ArrayList<String>() {
        {
            // These models count as TD terminals even when Build.MANUFACTURER differs; the
            // matching in isTDTerminal is exact and case-sensitive.
            add(MODEL_ALKAID);
            add(MODEL_EP630);
            add(MODEL_EP631S);
            add(MODEL_EP820);
            add(MODEL_EP681);
            add(MODEL_EP720);
            add(MODEL_EP720D);
            add(MODEL_EV751);
            add(MODEL_SIRIUS);
            add(MODEL_EP821);
        }
    };

    /**
     * True when the manufacturer string equals MANUFACTURER_TD exactly or the model is in
     * modelList; for example, MODEL "EP820" counts whatever the manufacturer is.
     */
    public static boolean isTDTerminal() {
        if (MANUFACTURER.equals(MANUFACTURER_TD)) {
            return true;
        }
        if (modelList.contains(MODEL)) {
            return true;
        }
        return false;
    }

    public static String getDeviceType() {
        String devType;
        // A stored runtime flag can mark a non-TD device as a PTT device; it is false when it was
        // never saved.
        boolean isPttDev = DataStoreUtils.getBoolean("RUNTIME_PTT_DEV", false);
        // Returns "0" for TD terminals or flagged PTT devices and "1" for all others.
        if (isTDTerminal() || isPttDev) {
            devType = "0";
        } else {
            devType = "1";
        }
        MyLog.i(TAG, " isPttDev: " + isPttDev + " devType: " + devType);
        return devType;
    }

    /**
     * 获取终端IMEI
     * @param context app上下文
     * @return 返回IMEI
     */
    public static String getDeviceId(Context context) {
        // The identifiers are re-read only when the cache holds no usable IMEI; once a real value
        // is stored, later calls return it without touching the telephony sources. A null context
        // yields "" instead of a read.
        if (TextUtils.isEmpty(DEVICE_ID) || ZERO.equals(DEVICE_ID) || ALL_ZERO.equals(DEVICE_ID)) {
            if (context == null) {
                return "";
            } else {
                initTelephony(context);
            }
        }
        return DEVICE_ID;
    }

    /**
     * 获取IMSI
     * <功能详细描述>
     * @param context app上下文
     * @return IMSI
     */
    public static String getSubscriberId(Context context) {
        if (null == context) {
            return null;
        }
        // Unlike getDeviceId there is no cache check here: every call re-reads both identifiers
        // and overwrites DEVICE_ID as well.
        initTelephony(context);
        return SUBSCRIBER_ID;
    }

    /**
     * <初始化电话管理器>
     *
     * @param context 上下文信息
     */
    private static void initTelephony(Context context) {
        try {
            // TD终端通过tmo的工具类获取imei
            if (isTDTerminal()) {
                // On TD terminals both values come from TmoManager; if that throws, the stack
                // trace is printed and the previously cached values are kept.
                try {
                    DEVICE_ID = TmoManager.getDefault().getDeviceId();
                    SUBSCRIBER_ID = TmoManager.getDefault().getSimSerialNumber();
                    // The identifiers are logged only after passing through
                    // SensitiveInfo.toSafeText.
                    MyLog.i(TAG, "TmoManager.getDeviceId" + " success," + "imei=" + SensitiveInfo.toSafeText(DEVICE_ID));
                    MyLog.i(TAG, "TmoManager.getSimSerialNumber" + " success," + "imsi=" + SensitiveInfo.toSafeText(SUBSCRIBER_ID));
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Other devices read the identifiers through DalDevice; any exception here is
                // caught by the outer handler and also leaves the old values in place.
                DEVICE_ID = DalDevice.getInstance().getDeviceId(context);

                SUBSCRIBER_ID = DalDevice.getInstance().getSubscriberId(context);

                MyLog.i(TAG, "IMEI:" + SensitiveInfo.toSafeText(DEVICE_ID));
                MyLog.i(TAG, "IMSI:" + SensitiveInfo.toSafeText(SUBSCRIBER_ID));
            }
        } catch (Exception e) {
            MyLog.e(TAG, "initTelephony failed ", e);
        }
    }

    /**
     * <获取UID>
     * @return 手机UID
     */
    public static String getUID() {
        // The UID is the SHA-256 of the IMEI's default-charset bytes, written as 64 upper-case hex
        // characters; on any failure the last stored UID (initially "") is returned unchanged.
        String imei = DeviceHelper.getDeviceId(TMSCore.getInstance().getContext());
        if (imei == null) {
            MyLog.e(TAG, "Get IMEI failed!");
            return UID;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (Exception exception) {
            MyLog.e(TAG, "CHA2Checkbystring: SHA2,exception:" + exception.toString());
            return UID;
        }
        try {
            byte[] buffer = imei.getBytes();
            md.update(buffer, 0, buffer.length);
            // The result is stored in the static field so that later failures can fall back to it.
            UID = toHexString(md.digest()).toUpperCase();
        } catch (Exception exception) {
            MyLog.e(TAG, "CHA2Checkbystring: SHA2,exception:" + exception.toString());
            return UID;
        }
        return UID;
    }

    /**
     * <字节数组转换为16进制的字符串>
     * @param bytes 字符数组
     * @return 16进制的字符串
     */
    private static String toHexString(byte[] bytes) {
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
                'f'};
        // Each byte becomes two lower-case hex digits, so the capacity is twice the byte count.
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the shift keeps the sign bits out: byte 0xA7 (-89) gives index 10 and
            // then 7, producing "a7".
            sb.append(hexChar[(bytes[i] & 0xf0) >>> 4]);
            sb.append(hexChar[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /**
     * <获取apk版本名称>
     * @return apk版本号
     */
    public static String getAPKVersionName() {
        // TD terminals report the system build's incremental version instead of the value kept by
        // DataStoreUtils.
        if (isTDTerminal()) {
            return Build.VERSION.INCREMENTAL;
        }
        return DataStoreUtils.getAPKVersionName();
    }

    public static boolean hasSoftKeyBar() {
        return sHasSoftKeyBar;
    }

    public static void setHasSoftKeyBar(boolean has) {
        sHasSoftKeyBar = has;
    }

    public static boolean hasHardKeyBoard() {
        return sHasHardKeyBoard;
    }

    public static void setHardKeyBoard(boolean has) {
        sHasHardKeyBoard = has;
    }

    public static boolean isOnVehicleTerminal() {
        return sIsOnVehicleTerminal;
    }

    public static void setIsOnVehicleTerminal(boolean isOnVehicleTerminal) {
        sIsOnVehicleTerminal = isOnVehicleTerminal;
    }
}
