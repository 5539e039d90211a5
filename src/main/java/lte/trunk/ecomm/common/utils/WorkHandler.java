/*
 * A Handler whose messages run on the looper it is given, by default the operation thread's looper
 * from LooperUtils.
 */
package lte.trunk.ecomm.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 
 * 说明：所有帧听数据在非UI线程进行处理
 * 
 */

public class WorkHandler extends Handler
{
    /**
     * <默认构造函数> 使用操作线程的Looper
     */
    public WorkHandler()
    {
        this(LooperUtils.getOpThreadLooper());
    }
    
    public WorkHandler(Looper looper)
    {
        super(looper);
    }
    
}
