// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result. The
// stand-in client only ever produces failed results (type TYPE_FAILED, no position).
package com.baidu.location;

public class BDLocation {
    /** A satellite fix. */
    public static final int TypeGpsLocation = 61;
    /** No location could be determined. */
    static final int TYPE_FAILED = 0;

    private final int mLocType;
    private final String mLocTypeDescription;

    BDLocation(int locType, String locTypeDescription) {
        mLocType = locType;
        mLocTypeDescription = locTypeDescription;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getLocTypeDescription() {
        return mLocTypeDescription;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public float getRadius() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public String getAddrStr() {
        return null;
    }

    public String getNetworkLocationType() {
        return null;
    }
}
