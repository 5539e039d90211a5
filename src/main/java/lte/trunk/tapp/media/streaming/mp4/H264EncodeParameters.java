package lte.trunk.tapp.media.streaming.mp4;

import android.util.Base64;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * The SPS and PPS (Base64) an H.264 encoder produced for one size, and the profile-level-id they
 * give for the SDP: the hex of the SPS bytes 1 to 3 (profile_idc, constraint flags, level_idc).
 */
public class H264EncodeParameters
{
    private final String mB64SPS;

    private final String mB64PPS;

    private String mProfileLevel = null;

    public H264EncodeParameters(String b64sps, String b64pps)
    {
        mB64SPS = b64sps;
        mB64PPS = b64pps;
        if (b64sps != null)
        {
            byte[] sps = Base64.decode(b64sps, Base64.NO_WRAP);
            if (sps.length > 3)
            {
                mProfileLevel = String.format("%02x%02x%02x", sps[1] & 0xFF, sps[2] & 0xFF, sps[3] & 0xFF);
            }
        }
    }

    public String getB64SPS()
    {
        return mB64SPS;
    }

    public String getB64PPS()
    {
        return mB64PPS;
    }

    public String getProfileLevel()
    {
        return mProfileLevel;
    }

    /** For logs: the SPS and PPS masked, the profile-level-id in clear. */
    public String getSafeString()
    {
        return "profileLevel:" + mProfileLevel + ", SPS:" + Utils.toSafeText(mB64SPS) + ", PPS:"
                + Utils.toSafeText(mB64PPS);
    }
}
