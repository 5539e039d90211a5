/*
 * Applies ContentProviderOperation lists through ContentResolver.applyBatch in chunks of at most
 * maxCountOnce, and when a chunk fails, halves it and applies each half on its own, going down a
 * bounded number of levels. applyBatch does the chunking. The two-argument applyBatchExecute
 * starts the retry depth at zero. The four-argument applyBatchExecute makes the call, logs the
 * outcome and recurses on the halves, using splitListToHalf to split and castArrayList to turn
 * each Object half back into a typed list. Failures are only logged, never thrown, and the caller
 * gets no result, so pieces that still fail at the deepest level are silently dropped.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 批量操作contentprovider的方法工具类
 * 
 */
public class ContentProviderApplyBatchUtils {
    /**
     * Log tag
     */
    private static final String TAG = "ContentProviderApplyBatchUtils";
    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_TIMES = 4;
    
    /**
     * 执行contentresolver的applyBatch方法
     * 如果执行失败，会拆分一半再尝试写入
     * 
     * @param authority
     * @param contentResolver
     * @param list
     * @param maxCountOnce
     */
    public static void applyBatch(String authority, ContentResolver contentResolver, 
            ArrayList<ContentProviderOperation> list, int maxCountOnce) {
        // 检查参数
        if (list == null || list.size() == 0) {
            // Empty or null input returns before the timer starts, so no begin or end line is
            // logged.
            ECLog.i(TAG, "applyBatch, list is null or size is 0.");
            return;
        }
        if (authority == null || contentResolver == null) {
            // A null authority or resolver means nothing is applied; the caller cannot tell this
            // apart from success.
            ECLog.i(TAG, "applyBatch, authority is null or contentResolver is null.");
            return;
        }
        
        // 循环遍历列表，批量写入，使用applyBatch来提高性能
        long timeBegin = System.currentTimeMillis();
        ECLog.i(TAG, "applyBatch, begin. list size : " + list.size());
        
        
        // 如果列表数据大小小于等于限制，直接执行
        if (list.size() <= maxCountOnce) {
            
            // When maxCountOnce is zero or less, a non-empty list skips this branch, and the else
            // loop flushes after every add, so each operation goes in its own batch.
            applyBatchExecute(authority, contentResolver, list);
            
        // 否则，分批执行
        } else {
            // 数组分组
            ArrayList<ContentProviderOperation> subList = new ArrayList<ContentProviderOperation>();
            // The buffer is flushed when it reaches maxCountOnce or at the last element, so 10
            // operations with maxCountOnce 4 are applied as chunks of 4, 4 and 2.
            for (int i = 0; i < list.size(); i++) {
                subList.add(list.get(i));
                if (subList.size() >= maxCountOnce || i == list.size() - 1) {
                    // 将这个数组列表执行操作写入
                    applyBatchExecute(authority, contentResolver, subList);
                    // The buffer is reused for the next chunk only after applyBatchExecute has
                    // returned; the halves it recurses on are new lists, not views of this one.
                    subList.clear();
                }
            }
        }
        long timeEnd = System.currentTimeMillis();
        
        // Elapsed wall-clock milliseconds for all chunks, including any retries.
        long coastTime = timeEnd - timeBegin;
        ECLog.i(TAG, "applyBatch, end. coast time :" + coastTime);
    }
    
    /**
     * 执行contentresolver的applyBatch操作
     * 
     * @param authority
     * @param contentResolver
     * @param list
     */
    private static void applyBatchExecute(String authority, ContentResolver contentResolver, 
            ArrayList<ContentProviderOperation> list) {
        // Depth 0 marks the first attempt at a chunk.
        applyBatchExecute(authority, contentResolver, list, 0);
    }

    /**
     * 执行contentresolver的applyBatch操作(默认重试3次)
     * 
     * @param authority
     * @param contentResolver
     * @param list
     * @param retry
     */
    private static void applyBatchExecute(String authority, ContentResolver contentResolver,
            ArrayList<ContentProviderOperation> list, int retry) {
        // 检查参数
        if (list == null || list.size() <= 0) {
            // Also reached when castArrayList returned null for a half.
            ECLog.i(TAG, "applyBatchExecute[retry:" + retry + "], list is null or list size is 0.");
            return;
        }
        
        // 本次是否执行成功
        boolean applySuccess = false;
        
        // 尝试写入
        try {
            
            // A non-null result array counts as success; any exception below leaves applySuccess
            // false and leads to splitting.
            ContentProviderResult[] result = contentResolver.applyBatch(authority, list);
            if (result != null) {
                applySuccess = true;
            }

        } catch (RemoteException e) {
            ECLog.e(TAG, "applyBatchExecute,applyBatch RemoteException.");
            
        } catch (OperationApplicationException e) {
            ECLog.e(TAG, "applyBatchExecute,applyBatch OperationApplicationException.");
            
        } catch (Exception e) {
            ECLog.e(TAG, "applyBatchExecute,applyBatch Exception : " + Arrays.toString(e.getStackTrace()));
            
        }
        
        // The authority is passed through IoUtils.getConfusedText before it is logged.
        ECLog.i(TAG, "applyBatchExecute[retry:" + retry + "], contentResolver.applyBatch," 
                + " authority : " + IoUtils.getConfusedText(authority) + ", list size : " + list.size() + ", applySuccess : "
                + String.valueOf(applySuccess));
        
        // 执行失败，拆分成两个列表，重新尝试
        if (!applySuccess) {
            
            // 增加重试次数
            int newRetry = retry + 1;
            
            // 超过最大重试次数，则本次返回，不再重试
            if (newRetry >= MAX_RETRY_TIMES) {
                // Depth goes 0, 1, 2, 3, so a failing chunk of 8 is tried as 8, then 4, then 2,
                // then 1; a single operation that fails at depth 3 is dropped here.
                ECLog.i(TAG, "applyBatchExecute[retry:" + retry + "], reach maximum retries limit "
                        + MAX_RETRY_TIMES + ", this time return.");
                return;
            }
            
            // 拆分
            Object[] lists = new Object[0];
            try {
                lists = splitListToHalf(list);                
            } catch (Exception e) {
                ECLog.e(TAG, "applyBatchExecute[retry:" + retry + "], splitListToHalf exception : "
                        + e.getMessage());                
            }
            
            // 拆分成两组列表
            if (lists != null && lists.length > 1) {
                // Each half is retried independently at the next depth, and a failure in the first
                // half does not stop the second. A batch that failed as a whole can therefore end
                // up partly applied.
                for (Object obj : lists) {
                    if (obj == null) {
                        continue;
                    }
                    // A null from castArrayList is passed on, and the guard at the top of the
                    // recursive call ends that branch.
                    ArrayList<ContentProviderOperation> subList = castArrayList(obj, ContentProviderOperation.class);
                    // 继续尝试执行
                    applyBatchExecute(authority, contentResolver, subList, newRetry);
                }
                
            } else {                
                // Only a one-operation list, or a split that failed, gets here; that operation is
                // not retried again.
                ECLog.i(TAG, "applyBatchExecute[retry:" + retry 
                        + "], list can't split to 2 sub list.");
            }
            
        }
        
    }
    
    /**
     * 对象转换为数组列表
     * 
     * @param obj
     * @param clazz
     * @return
     */
    public static <T> ArrayList<T> castArrayList(Object obj, Class<T> clazz) {
        // Copies the elements into a new list, checking each with clazz.cast; null elements pass
        // through. A non-ArrayList argument, or an element of the wrong type (ClassCastException
        // caught below), gives null.
        try {
            ArrayList<T> r = new ArrayList<T>();
            if (obj instanceof ArrayList<?>) {
                for (Object e : (ArrayList<?>) obj) {
                    r.add(clazz.cast(e));
                }
            } else {
                return null;
            }
            return r;
          
        } catch (Exception e) {
            ECLog.e(TAG, "castArrayList, exception:"
                    + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }
    
    /**
     * 将一个数组拆分成两个数组，奇数的情况下，第一个数组比第二个数组多一个
     * 
     * @param list
     * @return
     */
    public static Object[] splitListToHalf(ArrayList<ContentProviderOperation> list) {
        // Returns null for null or empty input, a one-element array holding the original list for
        // size 1, and otherwise two new lists. For example, size 5 gives elements 0–2 and 3–4.
        try {
            if (list == null || list.size() <= 0) {
                return null;
            }
            
            // 计算第一个有几个数值
            int split1Length;
            // Equivalent to (size + 1) / 2: 4 gives 2, 5 gives 3.
            if (list.size() % 2 == 0) {
                split1Length = list.size() / 2;
            } else {
                split1Length = list.size() / 2 + 1;
            }
            
            // 无法拆分，返回原列表
            if (split1Length >= list.size()) {
                Object[] subAry = new Object[1];
                subAry[0] = list;
                return subAry;
            }
            
            // 定义两个数组对象和大小
            Object[] subAry = new Object[2];
            
            // 定义两个数组
            ArrayList<ContentProviderOperation> subAryItem1 = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentProviderOperation> subAryItem2 = new ArrayList<ContentProviderOperation>();
            
            // 处理循环拷贝
            for (int j = 0; j < list.size(); j++) {
                // Order is kept: the first split1Length elements go to the first half and the rest
                // to the second.
                if (j < split1Length) {
                    subAryItem1.add(list.get(j));
                } else {
                    subAryItem2.add(list.get(j));
                }
            }
            subAry[0] = subAryItem1;
            subAry[1] = subAryItem2;
            
            return subAry;
            
        } catch (Exception e) {
            ECLog.e(TAG, "splitListToHalf, exception:"
                    + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }
}
