package lte.trunk.ecomm.common.video.utils;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 
 * 数字处理工具类
 * <p>
 * 
 */
public class NumUtil
{
    private static final String TAG = "NumUtil";
    
    public static int parseInt(String anyString, int defaultValue)
    {
        int result;
        
        try
        {
            // The broad catch covers null as well as malformed text, so both yield defaultValue.
            result = Integer.parseInt(anyString);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "parseInt error: str = " + anyString + ", defaultValue = " + defaultValue);
            result = defaultValue;
        }
        
        return result;
    }
    
    public static float parseFloat(String anyString, float defaultValue)
    {
        float result;
        
        try
        {
            // Float.parseFloat(null) throws NullPointerException rather than
            // NumberFormatException. The broad catch still returns defaultValue.
            result = Float.parseFloat(anyString);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "parseFloat error: str = " + anyString + ", defaultValue = " + defaultValue);
            result = defaultValue;
        }
        
        return result;
    }
    
    public static double parseDouble(String anyString, double defaultValue)
    {
        double result;
        
        try
        {
            result = Double.parseDouble(anyString);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "parseDouble error: str = " + anyString + ", defaultValue = " + defaultValue);
            result = defaultValue;
        }
        
        return result;
    }
    
    /**
     * 
     * 计算宽和高的比例
     * <p>
     * {@code (double) width / height }<br />
     * width或height不大于0表示不合法,此时返回 0<br />
     * <p/>
     * 
     * @param width
     * @param height
     * @return 宽高比
     */
    public static double computeRatio(int width, int height)
    {
        return computeRatio(width, height, 0d);
    }
    
    /**
     * 
     * 计算宽和高的比例
     * <p>
     * {@code (double) width / height }<br />
     * width或height不大于0表示不合法,此时返回 defaultRatio<br />
     * <p/>
     * 
     * @param width
     * @param height
     * @return 宽高比
     */
    public static double computeRatio(int width, int height, double defaultRatio)
    {
        if (isLegalWH(width) && isLegalWH(height))
        {
            // For example, 1920 and 1080 give about 1.778.
            return (double)width * 1.0 / (double)height;
        }
        
        MyLog.e(TAG, "computeRatio error: width = " + width + ", height = " + height);
        
        return defaultRatio;
    }
    
    
    
    /**
     * 根据宽和高比例，和宽计算高
     * <p>
     * {@code: height = (double) width / ratio}
     * ratio不合法时返回width<br />
     * <p/>
     * @param ratio
     * @param width
     * @return 高
     */
    public static int computeHeight(double ratio, int width)
    {
       if (!isLegalRadio(ratio))
        {
            MyLog.e(TAG, "computeHeight error: ratio = " + ratio + ", width = " + width);
            // The fallback returns width unchanged, as if the ratio were 1.
            return width;
        }
        
       // The cast truncates toward zero. Ratio 1.778 with width 1920 gives 1079, not 1080.
       return (int)(width / ratio);
    }
    
    /**
     * 根据宽和高比例，和高计算宽
     * <p>
     * {@code: width = (double) height * ratio}
     * ratio不合法时返回height<br />
     * <p/>
     * @param ratio
     * @param height
     * @return 宽
     */
    public static int computeWidth(double ratio, int height)
    {
        if (!isLegalRadio(ratio))
         {
             MyLog.e(TAG, "computeWidth error: ratio = " + ratio + ", height = " + height);
             return height;
         }
         
        // The cast truncates toward zero, so a rounded ratio can lose a pixel.
        return (int)(height * ratio);
    }
    
    
    /**
     * 根据源宽、源高和已知的高，按比例计算宽
     *<p/>
     * {@code: width = (width0 * height) / height0}<br />
     * 如果源宽或源高不合法,返回传入的高度
     * @param width0
     * @param height0
     * @param height
     * @return 宽
     */
    public static int computeWidth(int width0, int height0, int height)
    {
        if (!isLegalWH(width0) || !isLegalWH(height0))
        {
            MyLog.e(TAG, "computeWidth error: srcW = " + width0 + ", srcH = " + height0);
            return height;
        }
        
        // Integer division truncates. A 1920x1080 source with height 720 gives 1280, and with
        // height 100 gives 177.
        return (width0 * height) / height0;
    }
    
    /**
     * 根据源宽、源高和已知的宽，按比例计算高
     * <p/>
     * {@code: height = (height0 * width) / width0}<br />
     * 如果源宽或源高不合法,返回传入的宽度
     * @param width0
     * @param height0
     * @param width 
     * @return 高
     */
    public static int computeHeight(int width0, int height0, int width)
    {
        if (!isLegalWH(width0) || !isLegalWH(height0))
        {
            MyLog.e(TAG, "computeHeight error: srcW = " + width0 + ", srcH = " + height0);
            return width;
        }
        
        // A 1920x1080 source with width 1280 gives 720.
        return (height0 * width) / width0;
    }
    
    
    
    /**
     * 大于1，为宽:高 ， 小于1，为 高：宽
     * @param ratio
     * @return 宽是否大于高
     */
    public static boolean isWidthGtHeight(double ratio)
    {
        return ratio > 1.0;
    }
    
    
    /** @deprecated 命名不准确，请使用isLegalRadio */
    @Deprecated
    public static boolean isRightRadio(double ratio)
    {
        return isLegalRadio(ratio);
    }
    
    /** 判断宽高比例是否合法，大于0才是合法的值. 否则作为出错值处理，因为0不能做为被除数 */
    public static boolean isLegalRadio(double ratio)
    {
        // NaN compares false, so NaN is also treated as illegal.
        return ratio > 0;
    }
    
    /** 判断宽或者高数值是否合法的，大于0才是合法的值. 否则作为出错值处理 */
    public static boolean isLegalWH(int value)
    {
        return value > 0;
    }
    
    
    /**
     * 
     * <p>
     * Just a quick way to do {@code null == lhs ? false : lhs.equals(rhs)}
     * <p/>
     * 
     * @param lhs
     * @param rhs
     * @return {@code null == lhs ? false : lhs.equals(rhs)}
     */
    public static boolean equals(final Integer lhs, final int rhs)
    {
        // Calling equals on the boxed value avoids unboxing a null lhs.
        return null != lhs && lhs.equals(rhs);
    }
    
    /** 按每页数量向上取整计算总页数，参数不合法时返回0 */
    public static int getTotalPage(int total, int pageSize)
    {
        int totalPage = 0;
        if (total > 0 && pageSize > 0)
        {
            // Ceiling division: 7 over 3 gives 3, and 6 over 3 gives 2.
            totalPage = (total + pageSize - 1) / pageSize;
        }

        return totalPage;
    }
    
    /**
     * 根据总量对序号取余（从头开始一圈又一圈），得到循环有效序号
     * @param currentIndex
     * @param totalCount
     * @return 有效序号，totalCount为0时返回-1
     */
    public static int getValidIndex(int currentIndex, int totalCount)
    {
        //总量为0不合法
        if (totalCount == 0)
        {
            return -1;
        }

        if (currentIndex < 0)
        {
            //负数右移整数圈，移到0-total区间
            int pageCount = getTotalPage(Math.abs(currentIndex), totalCount);
            // Adds whole rounds to reach the 0 to total range. With totalCount 5, -1 becomes 4 and
            // -7 becomes 3.
            currentIndex += pageCount * totalCount;
        }
        
        if (currentIndex >= totalCount)
        {
            //从0开始，一圈又一圈
            currentIndex = currentIndex % totalCount;
        }
        
        return currentIndex;
    }
}
