/*
 * Holds, for each integer call type, a list of supported integer codes, and falls back to one
 * shared default list when a call type has no list or an empty one. The setters fill the table and
 * the default. getSupportList reads them and always hands back a new list.
 */
package lte.trunk.ecomm.common.constants.capability;

import android.util.SparseArray;

import java.util.ArrayList;

public class BaseSupportList {

    //key : value
    //CallType : supports, int array
    //supports, idItem|type|supportInfo:idItem|type|supportInfo
    //idItem : payloadId|rateId|pTimeId|resolutionId
    //type : type array 0|0|0|0
    //type value : P R C L
    //priority : x:x:x
    private SparseArray<ArrayList<Integer>> supportList;

    /**
     * Starts empty and only grows through setDefaultSupport. It is used only when a call type's
     * own list is missing or empty.
     */
    private ArrayList<Integer> defaultSupport;

    public BaseSupportList() {
        supportList = new SparseArray<ArrayList<Integer>>();
        defaultSupport = new ArrayList<Integer>();
    }

    /**
     * Returns a copy, so callers may change the result freely. For example, if type 5 maps to
     * [2002, 3001], the result is [2002, 3001]. If type 7 was never set and the default is [2002],
     * the result is [2002].
     */
    public ArrayList<Integer> getSupportList(int calltype) {
        //set default support info
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        ArrayList<Integer> support = supportList.get(calltype);
        for (int i = 0; (support != null) && i < support.size(); i++) {
            tmp.add(support.get(i));
        }

        // get default support
        if ((support == null) || (support.size() == 0)) {
            for (int i = 0; (defaultSupport != null) && (i < defaultSupport.size()); i++) {
                tmp.add(defaultSupport.get(i));
            }
        }

        return tmp;
    }

    /**
     * Stores the caller's list object itself, so later changes to it show up in lookups. Passing
     * null or an empty list makes this call type use the default again.
     */
    public void setSupportList(int callType, ArrayList<Integer> newSupport) {
        supportList.put(callType, newSupport);
    }

    /**
     * Builds a fresh list in argument order and replaces any earlier list for this call type.
     */
    public void setSupportList(int callType, int... priorityArgs) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < priorityArgs.length; i++) {
            list.add(priorityArgs[i]);
        }
        supportList.put(callType, list);
    }

    /**
     * Appends rather than replaces, so calling it twice adds both sets of codes to the default.
     */
    public void setDefaultSupport(int... supportArgs) {
        for (int i = 0; i < supportArgs.length; i++) {
            defaultSupport.add(supportArgs[i]);
        }
    }

    /**
     * Returns the live list, so changes made by a caller alter the fallback for every later
     * lookup.
     */
    public ArrayList<Integer> getDefaultSupport() {
        return defaultSupport;
    }
}
