/*
 * Returns a non-negative random int, using a new SecureRandom instance on each call.
 */
package lte.trunk.ecomm.common.utils;

import java.security.SecureRandom;

/**
 * 随机特征码生成工具类
 * 
 */
public class RandomNumberUtils
{
    /**
     * 生成随机数方法
     * 
     * @return 随机数
     */
    public static int generentRandomNumber()
    {
        // 生成一个随机数
        SecureRandom random = null;
        
        random = new SecureRandom();
        
        // The bound itself is excluded, so the result ranges from 0 to Integer.MAX_VALUE minus
        // one.
        int randomNum = random.nextInt(Integer.MAX_VALUE);
        
        return randomNum;
    }
    
}
