/*
 * Holds the bitrate bounds and packet-loss thresholds for one video resolution. The constructor
 * maps the resolution name to four configuration keys and reads their values from
 * MediaConfigureDataManger once. The getters then only return the stored fields.
 */
package lte.trunk.tapp.media.utils;

import lte.trunk.tapp.media.MediaConfigureDataManger;

/**
 *  Video Bitrate parameters
 */
public class VideoBitrateParas {
    private static final String TAG = "VidBitPara";

    private String  mPixelId = null;
    /**
     * The values -1 and 0.0f remain when the pixel id is null or not recognized, because the
     * constructor returns before reading any configuration; a null id also leaves mPixelId null.
     */
    private int     mMaxCodeRate = -1;
    private int     mMinCodeRate = -1;
    private float   mDownThdOfLoss = 0.0f;
    private float   mUpThdOfLoss = 0.0f;

    public VideoBitrateParas(String aPixelId, int aMaxCodeRate, int aMinCodeRate) {
        if (null == aPixelId) {
            MediaLog.i(TAG, "VideoBitrateParas: ERR, pixelId is null.");
            return;
        }

        mPixelId = aPixelId;
        String maxBitrateKey = null;
        String minBitrateKey = null;
        String downThdOfLossKey = null;
        String upThdOfLossKey = null;

        // Only the five names 1080P, 720P, D1, CIF and QCIF are matched, case-sensitively. Each
        // maps to its own block of four consecutive keys, in the order max rate, min rate,
        // down-loss threshold, up-loss threshold.
        if (aPixelId.equals("1080P")) {
            maxBitrateKey = "T1358";
            minBitrateKey = "T1359";
            downThdOfLossKey = "T1360";
            upThdOfLossKey = "T1361";
        } else if (aPixelId.equals("720P")) {
            maxBitrateKey = "T1354";
            minBitrateKey = "T1355";
            downThdOfLossKey = "T1356";
            upThdOfLossKey = "T1357";
        } else if (aPixelId.equals("D1")) {
            maxBitrateKey = "T1350";
            minBitrateKey = "T1351";
            downThdOfLossKey = "T1352";
            upThdOfLossKey = "T1353";
        } else if (aPixelId.equals("CIF")) {
            maxBitrateKey = "T1346";
            minBitrateKey = "T1347";
            downThdOfLossKey = "T1348";
            upThdOfLossKey = "T1349";
        } else if (aPixelId.equals("QCIF")) {
            maxBitrateKey = "T1342";
            minBitrateKey = "T1343";
            downThdOfLossKey = "T1344";
            upThdOfLossKey = "T1345";
        } else {
            MediaLog.i(TAG, "VideoBitrateParas: ERR, illegal pixelId:" + aPixelId);
            return;
        }

        // The caller's rate is passed as the default argument for the key; for example, new
        // VideoBitrateParas("720P", 2000, 500) reads key T1354 with default 2000 and T1355 with
        // default 500.
        mMaxCodeRate =
                MediaConfigureDataManger.getInstance().getInt(
                    maxBitrateKey, aMaxCodeRate);

        mMinCodeRate =
                MediaConfigureDataManger.getInstance().getInt(
                    minBitrateKey, aMinCodeRate);

        // The loss thresholds take no value from the caller, and 0.0f is passed as their default.
        mDownThdOfLoss =
                MediaConfigureDataManger.getInstance().getFloat(
                        downThdOfLossKey, 0.0f);

        mUpThdOfLoss =
                MediaConfigureDataManger.getInstance().getFloat(
                        upThdOfLossKey, 0.0f);
    }

    public String getPixelId()
    {
        return mPixelId;
    }

    public int getMaxCodeRate()
    {
        return mMaxCodeRate;
    }

    public int getMinCodeRate()
    {
        return mMinCodeRate;
    }

    public float getDownThdOfLoss()
    {
        return mDownThdOfLoss;
    }

    public float getUpThdOfLoss()
    {
        return mUpThdOfLoss;
    }
}
