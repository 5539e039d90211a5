/*
 * Holds server result codes for group operations and turns a failure report into display text. A
 * report of the form "name,cause;name,cause;" is first split by processFailUserCauseToArrayList()
 * into one entry per user. processFailUserCauseToSparseArray() then groups the names by numeric
 * cause. getFailUserNameString() joins the first few names of one such group. Each step logs its
 * size and elapsed time, and user data and codes are logged only through
 * IoUtils.getConfusedText().
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class EGroupUtils {
    public static final String TAG = "EGroupUtils";

    public static final int OTHER_ERROR = -1;
    public static final int UNKNOWN_ERROR = 1;
    //No Access Authority Error
    public static final int NO_ACCESS_ERROR = 5;
    //操作失败
    public static final int IOPS_FAILED = 6;

    // data-check error
    public static final int DATA_CHECK_ERROR = 202;
    // groups resource allocation error
    public static final int GROUPS_RESOURCE_ALLOCATION_ERROR = 203;
    // groups specification error
    public static final int GRUOP_SPECIFICATION_ERROR = 204;
    // groups member specification error
    public static final int GRUOP_MEMBER_SPECIFICATION_ERROR = 205;
    // add-groups-member attr specification errror
    public static final int ADD_GRUOP_MEMBER_SPECIFICATION_ERROR = 206;
    // unknown groups member error
    public static final int UNKNOWN_GRUOP_MEMBER_ERROR = 207;

    // group rename fail error
    public static final int GROUP_RENAME_FAIL_ERROR = 507;

    // add member fail error
    public static final int ADD_MEMBER_FAIL_ERROR = 508;

    // remove member fail error
    public static final int REMOVE_MEMBER_FAIL_ERROR = 509;

    /**
     * 根据已经处理好的userName列表，和需要显示的fetchCount，返回格式化后的字符串，该字符串为需要显示的前几个用户名称，以“,”分隔
     * @param set 处理好的userName列表
     * @param fetchCount 需要显示的前几个名称
     * @return 以“,”连接的用户名称；set为空时返回null
     */
    public static String getFailUserNameString(HashSet<String> set, int fetchCount) {
        // A null or empty set gives null, but a fetchCount of 0 or less gives an empty string.
        if (null == set || set.size() == 0) {
            ECLog.i(TAG, "getFailUserNameString, set is null or count is 0, return null.");
            return null;
        }
        long stime = System.currentTimeMillis();
        ECLog.i(TAG, "getFailUserNameString, set size : " + set.size() + " , fetchCount : " + fetchCount);
        String result = null;
        StringBuilder s = new StringBuilder();
        Iterator<String> iter = set.iterator();
        int fetchThrCount = 0;
        // Names come out in HashSet iteration order, which is unspecified, so which names are
        // shown is not stable. Example: {"a","b","c"} with fetchCount 2 gives two of them joined,
        // such as "a,b".
        while (iter.hasNext() && fetchThrCount < fetchCount) {
            if (fetchThrCount == 0) {
                s.append(iter.next());
            } else {
                s.append(",").append(iter.next());
            }
            fetchThrCount++;
        }
        result = s.toString();
        long etime = System.currentTimeMillis();
        ECLog.i(TAG, "getFailUserNameString, result : " + IoUtils.getConfusedText(result) + " , coast time : " + (etime - stime));
        return result;
    }

    /**
     * 该函数功能为：输入一个  asc(userName)+","+cause+";"+ asc(userName1)+","+cause1+";" 形式的字符串，
     * 输出为ArrayList,该集合中包含将原始字符串以 “;”分割后的 所有用户信息以及错误原因的 字符串集合
     * @param failUserCause 输入 一个  asc(userName)+","+cause+";"+ asc(userName1)+","+cause1+";" 形式的字符串
     * @return 输出为ArrayList,该集合中包含将原始字符串以 “;”分割后的 所有用户信息以及错误原因的 字符串集合
     */
    public static ArrayList<String> processFailUserCauseToArrayList(String failUserCause) {
        ArrayList<String> userAndCauseList = new ArrayList<String>();
        long stime = System.currentTimeMillis();
        // Null or empty input gives an empty list, never null.
        if (!TextUtils.isEmpty(failUserCause)) {
            // StringTokenizer drops empty tokens, so "a,5;;b,6;" yields two entries and the
            // trailing ";" adds nothing.
            StringTokenizer s = new StringTokenizer(failUserCause, ";", false);
            while (s.hasMoreElements()) {
                userAndCauseList.add(s.nextToken());
            }
        }
        long etime = System.currentTimeMillis();
        ECLog.i(TAG, "processFailUserCauseToArrayList, userAndCauseList size : " + userAndCauseList.size() + " , coast time : " + (etime - stime));
        return userAndCauseList;
    }

    /**
     * 该函数功能为：输入一个 包含将原始字符串以 “;”分割后的 所有用户信息以及错误原因的 字符串集合,输出为SparseArray,该集合中包含错误原因（key） 以及该错误对应的用户名称（value）
     * @param userAndCauseList 一个 包含将原始字符串以 “;”分割后的 所有用户信息以及错误原因的 字符串集合
     * @return 输出为SparseArray,该集合中包含错误原因（key） 以及该错误对应的用户名称（value）
     */
    public static SparseArray<HashSet<String>> processFailUserCauseToSparseArray(ArrayList<String> userAndCauseList) {
        long stime = System.currentTimeMillis();
        SparseArray<HashSet<String>> sparseArray = new SparseArray<HashSet<String>>();
        if (null != userAndCauseList) {
            for (String element: userAndCauseList) {
                // Entries with fewer than two comma-separated parts are skipped, and anything
                // after the second part is ignored. Because split drops trailing empty strings,
                // "a," is skipped too.
                String[] userAndCauseArr = element.split(",");
                if (null != userAndCauseArr && userAndCauseArr.length >= 2) {
                    String name = userAndCauseArr[0];
                    String code = userAndCauseArr[1];
                    int codeInt = 0;
                    try {
                        // A non-numeric code is logged, and the name is then filed under key 0.
                        codeInt = Integer.valueOf(code).intValue();
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, "processFailUserCauseToSparseArray, " +
                                "code is not number, code : " + IoUtils.getConfusedText(code));
                    }
                    // Names sharing a code collect in one set, so duplicate names collapse.
                    // Example: "a,5", "b,6" and "c,5" give {5: {a, c}, 6: {b}}.
                    HashSet<String> set = sparseArray.get(codeInt, null);
                    if (null == set) {
                        set = new HashSet<String>();
                        sparseArray.put(codeInt, set);
                    }
                    set.add(name);
                }
            }
            // Logs only each key and the size of its set, not the names.
            for (int i = 0; i < sparseArray.size(); i++) {
                int key = sparseArray.keyAt(i);
                HashSet<String> value = sparseArray.get(key);
                ECLog.i(TAG, "processFailUserCauseToSparseArray, " +
                        "key : " + IoUtils.getConfusedText(String.valueOf(key))
                        + " , value size:" + value.size());
            }
        }
        long etime = System.currentTimeMillis();
        ECLog.i(TAG, "processFailUserCauseToSparseArray, sparseArray size : " + sparseArray.size() +
                " , coast time : " + (etime - stime));
        return sparseArray;
    }
}
