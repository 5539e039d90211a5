/*
 * Inserts ContentValues rows through ContentResolver.bulkInsert in chunks of at most maxCountOnce,
 * halving any chunk that inserts nothing and retrying the halves down a bounded depth, then
 * reports whether any row went in. bulkInsertBatch slices the list and turns each slice into an
 * array with getContentValueArray. The three-argument bulkInsertOnce starts the depth at zero. The
 * four-argument bulkInsertOnce makes the call, recurses on the halves from splitArrayToHalf, and
 * adds their counts together. Exceptions are logged and count as zero inserted rows.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

/**
 * 批量插入contentprovider的方法工具类
 * 
 */
public class ContentProviderBulkInsertUtils {
    /**
     * Log tag
     */
    private static final String TAG = "ContentProviderBulkInsertUtils";
    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_TIMES = 4;
    
    /**
     * 执行contentresolver的bulkInsert方法
     * 每次最多插入指定个数进行提交
     * 如果执行失败，会拆分一半再尝试写入
     * 
     * @param uri
     * @param contentResolver
     * @param list
     * @param maxCountOnce
     * @return
     */
    public static boolean bulkInsertBatch(Uri uri, ContentResolver contentResolver, 
            ArrayList<ContentValues> list, int maxCountOnce) {
        // 检查参数，如果参数为空，则直接返回插入成功
        if (list == null || list.size() == 0) {
            ECLog.i(TAG, "bulkInsertBatch, list is null or size is 0.");
            // Returning true means there was nothing to insert; callers treat true as "may
            // continue".
            return true;
        }
        if (uri == null || contentResolver == null) {
            // This also returns true although no row was written.
            ECLog.i(TAG, "bulkInsertBatch, uri is null or contentResolver is null.");
            // 返回true表示可继续操作
            return true;       
        }        
        // 循环遍历列表，批量写入，使用bulkInsert来提高性能
        long timeBegin = System.currentTimeMillis();
        ECLog.i(TAG, "bulkInsertBatch, begin. list size : " + list.size());
        
        // 本次插入成功的数据条数
        int modified = 0;
        
        // 如果列表数据大小小于等于限制，直接执行
        if (list.size() <= maxCountOnce) {
            
            // As with the loop below, a maxCountOnce of zero or less sends a non-empty list to the
            // else branch, where each row is inserted alone.
            ContentValues[] contentValues = getContentValueArray(list);
            modified += bulkInsertOnce(uri, contentResolver, contentValues);
            
        // 否则，分批执行
        } else {
            // 数组分组
            ArrayList<ContentValues> subList = new ArrayList<ContentValues>();
            // For example, 7 rows with maxCountOnce 3 are inserted as arrays of 3, 3 and 1; the
            // last-index test flushes the remainder.
            for (int i = 0; i < list.size(); i++) {
                subList.add(list.get(i));
                if (subList.size() >= maxCountOnce || i == list.size() - 1) {
                    // 将这个数组列表执行操作写入
                    ContentValues[] contentValues = getContentValueArray(subList);
                    // Counts from every chunk, including rows inserted by retried halves, add up
                    // in modified.
                    modified += bulkInsertOnce(uri, contentResolver, contentValues);
                    // The array made above is a separate copy of the references, so clearing the
                    // buffer does not empty the rows already submitted.
                    subList.clear();
                }
            }
        }
        long timeEnd = System.currentTimeMillis();
        
        long coastTime = timeEnd - timeBegin;
        ECLog.i(TAG, "bulkInsertBatch, end. modified : " + modified + ", coast time :" + coastTime);
        
        // True if at least one row was inserted anywhere, so a run where some chunks failed still
        // reports true; false only when every chunk inserted nothing.
        return modified > 0 ? true: false;
    }
    
    /**
     * 执行contentresolver的bulkInsert操作
     * 
     * @param uri
     * @param contentResolver
     * @param contentValues
     * @return
     */
    private static int bulkInsertOnce(Uri uri, ContentResolver contentResolver, 
            ContentValues[] contentValues) {
        // Depth 0 marks the first attempt at a chunk.
        return bulkInsertOnce(uri, contentResolver, contentValues, 0);
    }
    
    /**
     * 执行contentresolver的bulkInsert操作(默认重试3次)
     * 
     * @param uri
     * @param contentResolver
     * @param contentValues
     * @param retry
     * @return
     */
    private static int bulkInsertOnce(Uri uri, ContentResolver contentResolver, 
            ContentValues[] contentValues, int retry) {
        // 检查参数
        if (contentValues == null || contentValues.length <= 0) {
            ECLog.i(TAG, "bulkInsertOnce[retry:" + retry 
                    + "], contentValues is null or contentValues size is 0.");
            // Also handles the null that getContentValueArray gives for an empty list; that branch
            // counts as 0 rows.
            return 0;
        }
        
        // 本次插入成功多少条数据
        int modifyCount = 0;
        
        // 尝试写入
        try {
            
            // The count is whatever the provider's bulkInsert reports; an exception leaves it at
            // 0, which leads to splitting.
            modifyCount = contentResolver.bulkInsert(uri, contentValues);
        } catch (Exception e) {
            ECLog.e(TAG, "bulkInsertOnce,bulkInsert exception.");
        }
        ECLog.i(TAG, "bulkInsertOnce[retry:" + retry + "], contentResolver.bulkInsert," 
                + " contentValues length : " + contentValues.length + ", modifyCount : " 
                + String.valueOf(modifyCount));
        
        // 如果没有插入成功的数据，则拆分成两个列表，重新尝试
        if (modifyCount <= 0) {
            
            // 增加重试次数
            int newRetry = retry + 1;
            
            // 超过最大重试次数，则本次返回0，不再重试
            if (newRetry >= MAX_RETRY_TIMES) {
                // Depth goes 0, 1, 2, 3, so 8 rows can be retried as 4, 2 and 1; anything still
                // failing at depth 3 contributes 0.
                ECLog.i(TAG, "bulkInsertOnce[retry:" + retry + "], reach maximum retries limit "
                        + MAX_RETRY_TIMES + ", this time return 0.");
                return 0;
            }
            
            // 拆分
            Object[] arrays = new Object[0];
            try {
                // splitArrayToHalf catches its own errors and returns null; the empty-array
                // default covers a throw here, and both lead to the cannot-split branch.
                arrays = splitArrayToHalf(contentValues);                
            } catch (Exception e) {
                ECLog.e(TAG, "bulkInsertOnce[retry:" + retry + "], splitArrayToHalf exception : "
                        + e.getMessage());                
            }
            
            // 拆分成两组列表
            if (arrays != null && arrays.length > 1) {
                // Each half is retried independently at the next depth, and the inserted counts of
                // both halves are added to this level's count.
                for (Object obj : arrays) {
                    if (obj == null) {
                        continue;
                    }
                    // If the cast fails, the empty default goes into the recursive call, whose
                    // guard returns 0 for it.
                    ContentValues[] subArray = new ContentValues[0];
                    try {
                        subArray = (ContentValues[])obj;
                    } catch (Exception e) {
                        ECLog.e(TAG, "getContentValueArray, obj to subArray exception:"
                                + Arrays.toString(e.getStackTrace()));
                    }
                    // 继续尝试执行插入
                    modifyCount += bulkInsertOnce(uri, contentResolver, subArray, newRetry);
                }
                
            } else {                
                // A single row that inserts nothing ends here and adds nothing more.
                ECLog.i(TAG, "bulkInsertOnce[retry:" + retry 
                        + "], contentValues can't split to 2 array.");
            }
            
        }
        
        // Clamps a negative count from the provider to 0, so callers only ever add non-negative
        // values.
        return Math.max(modifyCount, 0);
    }
    
    /**
     * 将数组列表返回为数组，异常时返回为null
     * 
     * @param list
     * @return
     */
    public static ContentValues[] getContentValueArray(ArrayList<ContentValues> list) {
        // Returns null rather than an empty array; bulkInsertOnce counts a null as 0 rows.
        if (list == null || list.size() <= 0) {
            return null;
        }
        try {
            // A new array of the same ContentValues references; later changes to the list do not
            // change it, but changes to the row objects would.
            ContentValues[] array = new ContentValues[list.size()];
            for (int j = 0; j < list.size(); j++) {
                array[j] = list.get(j);
            }
            return array;
          
        } catch (Exception e) {
            ECLog.e(TAG, "getContentValueArray, exception:"
                    + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }
    
    /**
     * 将一个数组拆分成两个数组，奇数的情况下，第一个数组比第二个数组多一个
     * 
     * @param ary
     * @return
     */
    public static Object[] splitArrayToHalf(ContentValues[] ary) {
        // Returns null for null or empty input, a one-element array wrapping the original array
        // for length 1, and otherwise two new arrays. For example, length 5 splits into 3 and 2.
        try {
            if (ary == null || ary.length <= 0) {
                return null;
            }
            
            // 计算第一个有几个数值
            int split1Length;
            if (ary.length % 2 == 0) {
                split1Length = ary.length / 2;
            } else {
                split1Length = ary.length / 2 + 1;
            }
            
            // 无法拆分，返回原数组
            if (split1Length >= ary.length) {
                Object[] subAry = new Object[1];
                subAry[0] = ary;
                return subAry;
            }
            
            // 定义两个数组对象和大小
            Object[] subAry = new Object[2];
            
            // 定义两个数组
            ContentValues[] subAryItem1 = new ContentValues[split1Length];
            // The second array takes the remainder: length 5 with split1Length 3 gives 2.
            ContentValues[] subAryItem2 = new ContentValues[ary.length - split1Length];
            
            // 处理循环拷贝
            for (int j = 0; j < ary.length; j++) {
                if (j < split1Length) {
                    subAryItem1[j] = ary[j];
                } else {
                    // The index is shifted down by split1Length so the second array fills from 0;
                    // with length 5, source index 3 goes to slot 0.
                    subAryItem2[j - split1Length] = ary[j];
                }
            }
            subAry[0] = subAryItem1;
            subAry[1] = subAryItem2;
            
            return subAry;
            
        } catch (Exception e) {
            ECLog.e(TAG, "splitArrayToHalf, exception:"
                    + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }
}
