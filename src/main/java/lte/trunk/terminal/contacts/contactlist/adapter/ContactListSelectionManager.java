/*
 * Records selected items per selection key, where a key is usually a content uri base standing for
 * one contact partition, so equal ids in different partitions stay apart. Each key must first be
 * registered with addSelectionType or addDefaultSelectionType; on an unregistered key the select,
 * toggle and query methods return false, 0 or null, or do nothing. The int overloads use the
 * default key and the Uri overloads the independent-uri key. One optional limit caps the total
 * across all keys, and getAllSelectedUris turns every entry into a Uri by joining it to its key.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

/**
 * 
 * 联系人选择管理类, 由于联系人列表中相同id可能属于不同的联系人分区,所以通过uri_base来区分不同的联系人分区,
 * 用type来区分不同的数据
 */
public class ContactListSelectionManager {
    private static final String TAG = "ContactListSelectionManager";
    /** 没有限制最大选择数 */
    private final int NO_LIMIT = -1;
    /** 联系人最大选择个数 (最大可由外部调用接口置入限制)*/
    private int mMaximunSelectionLimit = NO_LIMIT;
    /** 表明选择的联系人属于不同分区的一个类型(不作什么uri用处，只是用来区分即可) */
    private final String DEFAULT = "default";
    /**
     * Maps each key to its set of selected objects, with keys in registration order for
     * getAllSelectedUris. Entries are compared with equals, so a boxed Integer 5 and the String
     * "5" are different entries.
     */
    private LinkedHashMap<String, HashSet<Object>> mSelectedObjs;

    /* 用于独立uri */
    public static final String INDEPENDENT_URI = "independent_uri";

    /** 短信群发最大选择个数 */
    private int mMaxSelectionLimit = NO_LIMIT;

    public ContactListSelectionManager() {
        mSelectedObjs = new LinkedHashMap<String, HashSet<Object>>();
    }

    public ContactListSelectionManager(int maxlimit) {
        mSelectedObjs = new LinkedHashMap<String, HashSet<Object>>();
        mMaximunSelectionLimit = maxlimit;
    }

    /**
     * Registering a key again keeps its current selections.
     */
    public void addSelectionType(String uribase) {
        if (mSelectedObjs.containsKey(uribase)) {
            return;
        }
        mSelectedObjs.put(uribase, new HashSet<Object>());
    }

    public void addDefaultSelectionType() {
        addSelectionType(DEFAULT);
    }

    public void setMaximumSelectionLimit(int max) {
        mMaximunSelectionLimit = max;
    }

    /**
     * Only stored and read back here; the limit checks in this class use mMaximunSelectionLimit.
     */
    public void setMaxSelectionLimitForSms(int max) {
        mMaxSelectionLimit = max;
    }

    public int getMaxSelectionLimitForSms() {
        return mMaxSelectionLimit;
    }

    /**
     * 判断某一联系人是否选中
     * 
     * @param uribase 联系人所属的分区
     * @param contactId 联系人对应的id
     */
    public boolean isSelected(String uribase, Object contactId) {
        if (mSelectedObjs.get(uribase) != null) {
            return mSelectedObjs.get(uribase).contains(contactId);
        }
        return false;
    }

    public boolean isSelected(int contactId) {
        return isSelected(DEFAULT, contactId);
    }

    public boolean isSelected(Uri independentUri) {
        return isSelected(INDEPENDENT_URI, independentUri);
    }

    /**
     * The limit is checked before the key or the id is looked at, so once the limit is reached
     * even an already selected id is refused.
     */
    public boolean select(String uribase, Object contactId) {
        if (isReachLimit()) {
            return false;
        }
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).add(contactId);
            return true;
        }
        return false;
    }

    public boolean select(int contactId) {
        return select(DEFAULT, contactId);
    }

    public boolean select(Uri independentUri) {
        return select(INDEPENDENT_URI, independentUri);
    }

    /**
     * validateLimit counts every id in the list, including ones already selected, so the list may
     * be refused even when the set would not grow.
     */
    public boolean select(String uribase, ArrayList<Integer> contactIdArray) {
        if (!validateLimit(contactIdArray.size())) {
            return false;
        }
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).addAll(contactIdArray);
            return true;
        }
        return false;
    }

    public boolean select(ArrayList<Integer> contactIdArray) {
        return select(DEFAULT, contactIdArray);
    }

    public void unselect(String uribase, ArrayList<Integer> contactIdArray) {
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).removeAll(contactIdArray);
        }
    }

    public void unselect(String uribase, Object contactId) {
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).remove(contactId);
        }
    }

    public void unselect(int contactId) {
        unselect(DEFAULT, contactId);
    }

    public void unselect(Uri independentUri) {
        unselect(INDEPENDENT_URI, independentUri);
    }

    public void unselect(String uribase) {
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).clear();
        }
    }

    public void unselect() {
        unselect(DEFAULT);
    }

    /**
     * Returns true when the state changed: removal always succeeds, while adding is refused at the
     * limit.
     */
    public boolean toggle(String uribase, Object contactId) {
        if (mSelectedObjs.get(uribase) != null) {
            if (mSelectedObjs.get(uribase).contains(contactId)) {
                mSelectedObjs.get(uribase).remove(contactId);
                return true;
            } else if (!isReachLimit()) {
                mSelectedObjs.get(uribase).add(contactId);
                return true;
            } else {
                return false;

            }
        }
        return false;
    }

    public boolean toggle(int contactId) {
        return toggle(DEFAULT, contactId);
    }

    public boolean toggle(Uri independentUri) {
        return toggle(INDEPENDENT_URI, independentUri);
    }

    public int getSelectedCount(String uribase) {
        if (mSelectedObjs.get(uribase) != null) {
            return mSelectedObjs.get(uribase).size();
        }
        return 0;
    }

    public int getSelectedCount() {
        return getSelectedCount(DEFAULT);
    }

    /**
     * Sums every registered key, including the independent-uri and number keys; if iteration
     * throws, the partial sum so far is returned.
     */
    public int getSelectedTotalCount() {
        int total = 0;
        try {
            for (Map.Entry<String, HashSet<Object>> item : mSelectedObjs.entrySet()) {
                HashSet<Object> ids = item.getValue();
                total += ids.size();
            }
        } catch (Exception e) {
            ECLog.e(TAG, "getSelectedTotalCount exception.");
        }
        return total;
    }

    public boolean isReachLimit() {
        return isReachLimit(0);
    }

    private boolean validateLimit(int validateSize) {
        // Adding n items is allowed while total + n - 1 stays below the limit. With limit 10 and 7
        // selected, 3 more pass (7 + 2 = 9) but 4 are refused (7 + 3 = 10).
        return isReachLimit(validateSize - 1) ? false : true;
    }

    public boolean isReachLimit(int validateSize) {
        if (mMaximunSelectionLimit == NO_LIMIT) {
            return false;
        }
        // With limit 10, isReachLimit() is false at 9 selected, so one more select brings the
        // total to 10 and the next is refused.
        return (getSelectedTotalCount() + validateSize) >= mMaximunSelectionLimit ? true : false;
    }

    public ArrayList<Integer> getSelectedIdList(String uribase) {
        int[] ids = getSelectedIds(uribase);
        ArrayList<Integer> idlist = new ArrayList<Integer>();
        if (ids != null) {
            for (int id : ids) {
                idlist.add(id);
            }
        }
        return idlist;
    }

    public int[] getSelectedIds(String uribase) {
        if (mSelectedObjs.get(uribase) != null) {
            // Each entry is turned back into an int through its text, so every entry under the key
            // must print as an int. Order follows the HashSet and is unspecified.
            int[] ids = new int[mSelectedObjs.get(uribase).size()];
            int i = 0;
            for (Object id : mSelectedObjs.get(uribase)) {
                ids[i++] = Integer.valueOf(id.toString());
            }
            return ids;
        }
        return null;
    }

    public int[] getSelectedIds() {
        return getSelectedIds(DEFAULT);
    }

    /**
     * Returns the text of each independent entry, or null when that key was never registered.
     */
    public String[] getIndependentUris() {
        if (mSelectedObjs.get(INDEPENDENT_URI) != null) {
            String[] uris = new String[mSelectedObjs.get(INDEPENDENT_URI).size()];
            int i = 0;
            for (Object uri : mSelectedObjs.get(INDEPENDENT_URI)) {
                uris[i++] = uri.toString();
            }
            return uris;
        }
        return null;
    }

    public ArrayList<Uri> getAllSelectedUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        HashSet<Object> ids;
        String uribase;
        for (Map.Entry<String, HashSet<Object>> item : mSelectedObjs.entrySet()) {
            uribase = item.getKey();
            // One particular provider base is swapped for another before building, so its ids come
            // out under the second base.
            if (uribase.equals("content://com.altania.econtacts/econtactsdata")) {
                uribase = "content://com.altania.unicontacts.data/data/enterprise";
            }
            ids = item.getValue();
            /* 独立uri */
            if (INDEPENDENT_URI.equals(uribase)) {
                // Independent entries are complete uris and are parsed whole.
                for (Object uri : ids) {
                    uris.add(Uri.parse(uri.toString()));
                }
            } else {
                for (Object id : ids) {
                    // Other entries are appended as a path segment: id 7 under a base ending in
                    // /data gives that base followed by /7, and entries under the default key give
                    // the relative uri default/7.
                    uris.add(Uri.withAppendedPath(Uri.parse(uribase),
                            id.toString()));
                }
            }
        }
        return uris;
    }

    /**
     * Unlike toggle, returns the new state (true when now selected) and ignores the limit; it also
     * returns false on an unregistered key.
     */
    public boolean toggleChecked(String uribase, String number) {
        if (mSelectedObjs.get(uribase) != null) {
            if (mSelectedObjs.get(uribase).contains(number)) {
                mSelectedObjs.get(uribase).remove(number);
                return false;
            } else {
                mSelectedObjs.get(uribase).add(number);
                return true;
            }
        }
        return false;
    }

    /**
     * 选择所有联系人
     */
    public boolean selectAll(String uribase, ArrayList<String> companyNumbers) {
        // An empty collection returns false with no change; the selection limit is not applied
        // here.
        if (companyNumbers.size() > 0 && (mSelectedObjs.get(uribase) != null)) {
            mSelectedObjs.get(uribase).addAll(companyNumbers);
            return true;
        }
        return false;
    }

    /**
     * 取消选择所有联系人
     */
    public void unselectAll(String uribase, ArrayList<String> companyNumbers) {
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).removeAll(companyNumbers);
        }
    }

    public boolean selectAll(String uribase, HashSet<String> companyNumbers) {
        if (companyNumbers.size() > 0 && (mSelectedObjs.get(uribase) != null)) {
            mSelectedObjs.get(uribase).addAll(companyNumbers);
            return true;
        }
        return false;
    }

    public void unselectAll(String uribase, HashSet<String> companyNumbers) {
        if (mSelectedObjs.get(uribase) != null) {
            mSelectedObjs.get(uribase).removeAll(companyNumbers);
        }
    }

    public boolean isChecked(String uribase, String number) {
        if (mSelectedObjs.get(uribase) != null) {
            return mSelectedObjs.get(uribase).contains(number);
        }
        return false;
    }
}
