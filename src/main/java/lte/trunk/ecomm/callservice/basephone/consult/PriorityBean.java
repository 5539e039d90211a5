/*
 * Holds, for each integer key, an ordered list of codes shaped for the priority arguments of
 * ConsultUtil.consult, plus one default list, with earlier entries ranking higher.
 */
package lte.trunk.ecomm.callservice.basephone.consult;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 协商的优先级列表。
 * 按照优先级高低，映射关系先添加的优先级高。
 */
public class PriorityBean
{
    private SparseArray<ArrayList<Integer>> allPriorityMap = new SparseArray<ArrayList<Integer>>();
    
    private ArrayList<Integer> defaultPriority = new ArrayList<Integer>();
    
    public void add(int key, int... values)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        
        for(int i = 0; i < values.length; i++)
        {
            list.add(values[i]);
        }
        
        // A later add with the same key replaces the earlier list.
        allPriorityMap.put(key, list);
    }
    
    public void add(int key, ArrayList<Integer> values)
    {
        // The caller's list itself is stored, so later changes to it show through get.
        allPriorityMap.put(key, values);
    }
    
    public ArrayList<Integer> get(int key)
    {
        // Returns null for an unknown key, which consult treats as an empty priority list.
        return allPriorityMap.get(key);
    }



    /**
     * 设置默认优先级。
     * @param values
     */
    public void setDefaultPriority( int... values)
    {
        
        // Appends, so repeated calls extend the default list rather than replacing it.
        for(int i = 0; i < values.length; i++)
        {
            defaultPriority.add(values[i]);
        }
        
    }
    
    public ArrayList<Integer> getDefaultPriority()
    {
        return defaultPriority;
    }
}
