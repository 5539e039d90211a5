// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result, either
// a fix taken from the device's own location service or a failed result (type TYPE_FAILED, no
// position, its coordinates Double.MIN_VALUE as its callers test).
package com.baidu.location;

public class BDLocation {
    /** A satellite fix. */
    public static final int TypeGpsLocation = 61;
    /** A fix from the network (cell or Wi-Fi). */
    public static final int TypeNetWorkLocation = 161;
    /** No location could be determined. */
    static final int TYPE_FAILED = 0;

    private final int mLocType;
    private final String mLocTypeDescription;
    private final android.location.Location mFix;

    BDLocation(int locType, String locTypeDescription) {
        mLocType = locType;
        mLocTypeDescription = locTypeDescription;
        mFix = null;
    }

    BDLocation(int locType, android.location.Location fix) {
        mLocType = locType;
        mLocTypeDescription = fix.getProvider();
        mFix = fix;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getLocTypeDescription() {
        return mLocTypeDescription;
    }

    public double getLatitude() {
        return mFix == null ? Double.MIN_VALUE : mFix.getLatitude();
    }

    public double getLongitude() {
        return mFix == null ? Double.MIN_VALUE : mFix.getLongitude();
    }

    public float getRadius() {
        return mFix == null ? 0 : mFix.getAccuracy();
    }

    public float getSpeed() {
        return mFix == null ? 0 : mFix.getSpeed();
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public String getAddrStr() {
        return null;
    }

    public String getNetworkLocationType() {
        return mLocType == TypeNetWorkLocation ? mFix.getProvider() : null;
    }
}
