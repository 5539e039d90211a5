package lte.trunk.ecomm.common.video.utils;

import android.os.Parcel;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 
 * 常见对象处理类
 * <p>
 *
 */
public class ObjectUtil
{
    private static final String TAG = "ObjectUtil";

    /**
     * 
     * <p>
     * Just a quick way to do {@code null == lhs ? null == rhs : lhs.equals(rhs)}
     * <p/>
     * 
     * @param l
     *            对象，可以为null
     * @param r
     *            对象，可以为null
     * @return 如果l为null，那么当且仅当r也为null，返回true. 如果l不为null, 那么当且仅当l.equals(r)时返回true，否则返回false
     */
    public static boolean equals(final Object l, final Object r)
    {
        // Two nulls count as equal. For non-null l, the result depends only on l.equals(r).
        if (null == l)
        {
            return null == r;
        }
        
        return l.equals(r);
    }
    
    /**
     * 从Parcel中读取String
     * 
     * @param p
     *            Parcel
     * @return Parcel 中的String，无数据或出错时返回null
     */
    public static String readString(Parcel p)
    {
        if (null == p)
        {
            MyLog.e(TAG, "readString error: parcel is null");
            return null;
        }
        
        // Returns null rather than reading from an exhausted parcel. A null result can also mean a
        // null string was written.
        if (p.dataAvail() < 1)
        {
            MyLog.e(TAG, "readString error: has no data avail");
            return null;
        }
        
        try
        {
            return p.readString();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "readString exception", e);
        }
        
        return null;
    }
}
