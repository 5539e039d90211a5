package lte.trunk.ecomm.common.msgtransport;

/**
 * R 文件占位类
 */
public final class R
{
    
    /**
     * 构造方法
     */
    private R()
    {
        
    }
}
