package lte.trunk.ecomm.common.video.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 
 * 空List和Array工具类
 * <p>
 * 可以用 {if (null != array && array.size() > 0)}统一替换成{if (!ListUtil.isEmpty(array))}
 * <p>
 * 可以用{ListUtil.size(list)}统一替换掉{null == list ? 0 : list.size()}
 * 
 */
public class ListUtil
{
    /**
     * 判断map是否为空. 如果map为null或size为0, 返回true.
     * 
     * @param map
     * @return 如果map为null或size为0, 返回true.否则返回false.
     */
    public static <K, V> boolean isEmpty(final Map<K, V> map)
    {
        return map == null || map.size() == 0;
    }
    
    /**
     * 判断数组是否为空. 如果数组为null或长度为0, 返回true.
     * 
     * @param list
     *            判断数组
     * @return 如果数组为null或len为0, 返回true.否则返回false.
     */
    public static <T> boolean isEmpty(final T... list)
    {
        // Called with no arguments, the array is empty, so this returns true.
        return list == null || list.length == 0;
    }
    
    /**
     * 判断List是否为空. 如果List为null或size为0, 返回true.
     * 
     * @param list
     *            判断List
     * @return 如果List为null或size为0, 返回true.否则返回false.
     */
    public static <T> boolean isEmpty(final List<T> list)
    {
        return list == null || list.isEmpty();
    }

    /**
     * 判断SparseArray是否为空. 如果SparseArray为null或size为0, 返回true.
     * 
     * @param list
     *            判断SparseArray
     * @return 如果SparseArray为null或size为0, 返回true.否则返回false.
     */
    public static <T> boolean isEmpty(final android.util.SparseArray<T> list)
    {
        return list == null || list.size() == 0;
    }

    /**
     * A simple interface to perform an action on the given object.
     * 
     */
    public interface ListAction<T>
    {
        /**
         * @param cur
         *            Just the {@code cur} item in the list.
         * @param index
         *            Just the {@code index} of current item.
         */
        public void doSomething(T cur, int index);
    }
    
    public interface SparseAction<K, V>
    {
        /**
         * @param key
         *            Just the key of current item.
         * @param cur
         *            Just the current item in the list.
         * @param index
         *            Just the index of current item.
         */
        public void doSomething(K key, V cur, int index);
    }
    
    /**
     * index is the position in iteration order, not the key. Keys arrive in ascending order.
     */
    public static <T> void forEach(android.util.SparseArray<T> list, SparseAction<Integer, T> action)
    {
        if (isEmpty(list))
        {
            return;
        }
        
        if (null == action)
        {
            return;
        }

        android.util.SparseArray<T> arr = list;
        for (int i = 0, size = list.size(); i < size; i++)
        {
            Integer key = arr.keyAt(i);
            T value = arr.valueAt(i);
            action.doSomething(key, value, i);
        }
    }

    /**
     * Does nothing when the list is empty or the action is null.
     */
    final public static <T> void forEach(final List<T> list, final ListAction<T> action)
    {
        if (isEmpty(list))
        {
            return;
        }
        
        if (null == action)
        {
            return;
        }
        
        int index = 0;
        for (final T cur : list)
        {
            action.doSomething(cur, index);
            index++;
        }
    }

	/**
	 * Returns a new mutable ArrayList. Null or no values give an empty list.
	 */
	public static <T> List<T> asList(T... values) {
		List<T> list = new ArrayList<T>();

		if (isEmpty(values)) {
			return list;
		}

		Collections.addAll(list, values);

		return list;
	}
    
    /**
     * 移除list 中 判定为 需要移除的 item
     * 
     * @param list
     *            需要移除item的 list
     *            
     * @param filter
     *            判定是否需要移除的逻辑
     * @return List<T>            
     *      返回根据filter 被移除的 item 的 list, 可根据需要自行利用
     */
    final public static <T> List<T> remove(final List<T> list, IFilter<T> filter)
    {
        List<T> removeList = new ArrayList<T>();
        
        if (ListUtil.isEmpty(list))
        {
            return removeList;
        }
        
        if (null == filter)
        {
            return removeList;
        }
        
        for (T cur : list)
        {
            if (filter.filter(cur))
            {
                removeList.add(cur);
            }
        }
        
        // removeAll drops every element equal to a matched one, duplicates included, so the list
        // must support removal. The returned items keep list order.
        if (!removeList.isEmpty())
        {
            list.removeAll(removeList);
        }
        
        return removeList;
    }
    
    /**
     * Out-of-range indices wrap around. With size 3, index -1 gives item 2 and index 4 gives item
     * 1. Null comes back only for an empty list or a null element.
     */
    final public static <T> T getItem(List<T> list, int index)
    {
        int size = size(list);
        if (size <= 0)
        {
            return null;
        }
        
        if (index >= size || index < 0)
        {
            index = NumUtil.getValidIndex(index, size);
        }
        
        if (index >= size || index < 0)
        {
            return null;
        }
        
        return list.get(index);
    }
    
    final public static <T> T getItem(T[] list, int index)
    {
        int size = size(list);
        if (size <= 0)
        {
            return null;
        }
        
        if (index >= size || index < 0)
        {
            index = NumUtil.getValidIndex(index, size);
        }
        
        if (index >= size || index < 0)
        {
            return null;
        }
        
        return list[index];
    }
    
    
    public interface IFilter<T>
    {
        public boolean filter(T t);
    }

    
    public static <K, V> int size(final Map<K, V> map)
    {
        return map == null ? 0 : map.size();
    }
    
    public static <T> int size(final T[] array)
    {
        return array == null ? 0 : array.length;
    }
    
    public static <T> int size(final List<T> array)
    {
        return array == null ? 0 : array.size();
    }
    
    /**
     * 按指定个数，拆分数据。
     * 
     * @param srcList 源数据
     * @param unitCount 每份的个数
     * @return 拆分后的列表，参数不合法时返回空列表
     */
    public static <T> List<List<T>> split(List<T> srcList, int unitCount)
    {
        // For example, 7 items with unitCount 3 give the ranges [0,3), [3,6) and [6,7).
        int totalSize = ListUtil.size(srcList);

        if (totalSize <= 0 || unitCount <= 0)
        {
            return new ArrayList<>();
        }

        final int unitTotalCount = NumUtil.getTotalPage(totalSize, unitCount);

        List<List<T>> result = new ArrayList<>(unitTotalCount);

        for (int i = 0; i < unitTotalCount; i++)
        {
            // Capping at totalSize - 1 keeps startPos a valid index for the last, shorter part.
            int startPos = Math.min(i * unitCount, totalSize - 1);
            int endPos = Math.min(totalSize, startPos + unitCount);

            if (startPos < 0 || startPos > endPos || endPos > totalSize)
            {
                continue;
            }
            
            // Each part is a subList view backed by srcList. A later structural change to srcList
            // invalidates the parts.
            List<T> unitList = srcList.subList(startPos, endPos);

            result.add(unitList);
        }

        return result;
    }
}
