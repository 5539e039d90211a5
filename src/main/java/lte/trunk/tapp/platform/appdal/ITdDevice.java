/*
 * Supplies device identity, version and network details for devices reached through TmoManager.
 * The subscriber and device identifiers are held in inherited fields and fetched again only while
 * those fields hold nothing usable. The version values come from a new VersionInfo on each call,
 * and the MCC and MNC are cut from the PLMN string. Each lookup catches and logs its own
 * exceptions, so callers get null, 0 or an empty string instead of an error.
 */
package lte.trunk.tapp.platform.appdal;

import android.content.Context;
import android.util.Log;

import lte.trunk.terminal.platform.VersionInfo;
import lte.trunk.terminal.tmo.TmoManager;

public abstract class ITdDevice extends IDevice {
    @Override
    public String getSubscriberId(Context context) {
        // A null context returns null before any lookup; the context is not used otherwise.
        if (null == context) {

            return null;
        }

        // The cached value is fetched again when it is empty, "0" or fifteen zeros; any other
        // value is returned unchanged, and a failed fetch leaves the old value in place.
        if ((DalDevice.isEmpty(SUBSCRIBER_ID)) || ("0".equals(SUBSCRIBER_ID))
                || ("000000000000000".equals(SUBSCRIBER_ID))) {
            try {
                // The subscriber identifier is filled from the SIM serial number.
                SUBSCRIBER_ID = TmoManager.getDefault().getSimSerialNumber();
            } catch (Exception e) {
                Log.e("IDevice", "Exception:", e);
            }
        }

        return SUBSCRIBER_ID;

    }

    @Override
    public String getDeviceId(Context context) {
        if (null == context) {

            return null;
        }

        if ((DalDevice.isEmpty(DEVICE_ID)) || ("0".equals(DEVICE_ID))
                || ("000000000000000".equals(DEVICE_ID))) {
            try {

                DEVICE_ID = TmoManager.getDefault().getDeviceId();
            } catch (Exception e) {
                Log.e("IDevice", "Exception:", e);
            }
        }

        return DEVICE_ID;
    }

    // 获取当前版本号
    @Override
    public int getVersionCode() {
        // Stays 0 if creating VersionInfo or reading the code throws.
        int sVersionCode = 0;
        try {
            VersionInfo versionInfo = new VersionInfo();
            sVersionCode = versionInfo.getVersionCode();
            Log.i("IDevice", "terminal.platform.VersionInfo.getVersionCode,versionCode=" + sVersionCode);
        } catch (Exception e) {
            Log.e("IDevice", "call VersionInfo.getVersionCode exception", e);
        }
        return sVersionCode;
    }

    // 获取版本说明
    @Override
    public String getVersionDesc() {
        // Stays an empty string if the lookup throws.
        String sVersionDesc = "";
        try {
            VersionInfo versionInfo = new VersionInfo();
            sVersionDesc = versionInfo.getVersionDesc();
            Log.i("IDevice", "terminal.platform.VersionInfo.getVersionDesc,versionDesc=" + sVersionDesc);
        } catch (Exception e) {
            Log.e("IDevice", "call VersionInfo.getVersionDesc exception", e);
        }
        return sVersionDesc;
    }


    // get lte mnc
    @Override
    public String getLteMnc(Context context) {
        String mnc = null;

        if (null == context) {
            Log.i("IDevice", "context is null");
            return mnc;
        }

        try {
            TmoManager mTmoManager = TmoManager.getDefault();
            String mPlmnInfo = mTmoManager.getPlmnInfo();
            Log.d("IDevice", "mPlmnInfo=" + mPlmnInfo);
            // The first three characters are the MCC and the rest the MNC, so "46000" gives "00";
            // a null or shorter PLMN string throws inside the try, and null is returned.
            mnc = mPlmnInfo.substring(3, mPlmnInfo.length());
        } catch (Exception e) {
            Log.e("IDevice", "Exception=" + e);
        }

        return mnc;
    }

    // get lte mcc
    @Override
    public String getLteMcc(Context context) {
        String mcc = null;
        if (null == context) {
            Log.i("IDevice", "context is null");
            return mcc;
        }

        try {
            TmoManager mTmoManager = TmoManager.getDefault();
            String mPlmnInfo = mTmoManager.getPlmnInfo();
            mcc = mPlmnInfo.substring(0, 3);
        } catch (Exception e) {
            Log.e("IDevice", "Exception=" + e);
        }


        return mcc;
    }
}
