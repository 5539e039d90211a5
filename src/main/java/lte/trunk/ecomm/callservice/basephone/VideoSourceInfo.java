/*
 * Holds the id and name of a video source as two strings that start empty and go back to empty on
 * clear(). Equality and the hash code both use the two strings, and toString() passes each through
 * SecurityUtils.toSafeText before printing.
 */
package lte.trunk.ecomm.callservice.basephone;

import lte.trunk.ecomm.common.utils.SecurityUtils;

public class VideoSourceInfo implements Cloneable
{

    private static String TAG = "VideoSourceInfo";
    // 视频源id
    private String mVideoSourceId = "";

    // 视频源名称
    private String mVideoSourceName = "";

    public String getVideoSourceId()
    {
        return mVideoSourceId;
    }

    public void setVideoSourceId(String value)
    {
        mVideoSourceId = value;
    }

    public String getVideoSourceName()
    {
        return mVideoSourceName;
    }

    public void setVideoSourceName(String value)
    {
        mVideoSourceName = value;
    }

    public void clear()
    {
        mVideoSourceId = "";
        mVideoSourceName = "";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof VideoSourceInfo))
        {
            return false;
        }

        VideoSourceInfo that = (VideoSourceInfo) o;

        // A null id or name makes this return false for every other object; only the identity
        // check above still matches in that case.
        if (this.mVideoSourceId == null || !this.mVideoSourceId.equals(that.mVideoSourceId)
                || this.mVideoSourceName == null || !this.mVideoSourceName.equals(that.mVideoSourceName))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Null fields hash as 0 and are combined with the usual 31 multiplier, so two instances
        // equal under equals() get the same hash.
        int result = mVideoSourceId != null ? mVideoSourceId.hashCode() : 0;
        result = 31 * result + (mVideoSourceName != null ? mVideoSourceName.hashCode() : 0);
        return result;
    }

    @Override
    protected VideoSourceInfo clone() throws CloneNotSupportedException
    {
        // A shallow copy is enough here because both fields are immutable Strings.
        return (VideoSourceInfo) super.clone();
    }

    @Override
    public String toString()
    {
        return "VideoSourceInfo{" + "mVideoSourceId='" + SecurityUtils.toSafeText(mVideoSourceId)
                + '\'' + ", mVideoSourceName='" + SecurityUtils.toSafeText(mVideoSourceName) + '\'' + '}';
    }
}
