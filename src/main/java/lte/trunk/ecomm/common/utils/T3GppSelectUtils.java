/*
 * Reports every phone as an old 3GPP model by always returning false.
 */
package lte.trunk.ecomm.common.utils;

public class T3GppSelectUtils
{
    /**
     * 判断是否新3GPP机型。
     * @return true:新3GPP机型 false:老3GPP机型
     */
    public static boolean isNew3GppPhone()
    {
        return false;
    }
}
