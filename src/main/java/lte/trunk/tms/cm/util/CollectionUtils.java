package lte.trunk.tms.cm.util;

import java.util.List;

/******************************************************** 
 * 实现功能 Collection常用方法类
 * 类名: CollectionUtils
 ********************************************************/
public class CollectionUtils
{
    
    /**
     * <br/>
     * 是否为空<br/>
     * 
     * @param list
     * @return
     */
    public static boolean isCollectEmpty(List list)
    {
        // A null list and an empty list are both reported as empty.
        return ((list == null) || list.isEmpty()) ? true : false;
    }
}
