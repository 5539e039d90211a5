package lte.trunk.ecomm.common.utils;

/**
 * 资源文件
 * 
 */
public final class R
{
    private R()
    {
    }
    
    public static final class array
    {
        public static final int CountryCodeString = 0x7f020000;
        
        public static final int ErrorString = 0x7f020002;
        
        private array()
        {
        }
    }
}
