/*
 * Static helpers that set, clear and test bit flags in an int.
 */
package lte.trunk.ecomm.common.video.utils;

/**
 * 位操作相关的工具类
 * 
 */
public class BitUtils
{
    /** amr上传后回调位标志信息 */
    public static final int FLAG_AMR_OVER = 1 << 5;
    
    
    /** 添加一个标志位 */
    public static int addFlag(int value, int flag)
    {
        return value | flag;
    }
    
    /** 删除指定标志位 */
    public static int removeFlag(int value, int flag)
    {
        return value & (~flag);
    }
    
    /** 判断value中是否含有指定标志位 */
    public static boolean hasFlag(int value, int flag)
    {
        // True only if every bit of flag is set: value 6 with flag 2 gives true, with flag 3 gives
        // false, and flag 0 always gives true.
        return flag == (value & flag);
    }
}
