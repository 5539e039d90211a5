/*
 * Reads MBMS figures from a TmoManager and formats them as "MCCH BLER/MTCH BLER/MA ID" text, or
 * "NA/NA/NA" when nothing usable comes back. getMBMSString asks the manager for its DFX info list.
 * getMbmsStringFromList decodes the hex string in the list's third element, using be2le for the
 * record count and string2Int for each byte field. getMBMSStringAsyncWithTimeout runs
 * getMBMSString on the instance's cached thread pool so the caller waits a bounded time.
 * getInstance hands out one shared instance, created lazily.
 */
package lte.trunk.tapp.lbs.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.TmoManager;

public class MBMSUtils {

	private static final String TAG = "MBMSUtils";
	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile MBMSUtils mInstance = null;
	private volatile Object mLock = new Object();
	
	/**
	 * A cached pool reuses idle threads and starts new ones as needed, so concurrent calls are not
	 * queued behind each other.
	 */
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private static final String DEFAULT_MBMS_STRING = "NA/NA/NA";

	/**
	 * get MBMS instance
	 * @return the singleton instance
	 */
	public static MBMSUtils getInstance(){
		if(mInstance == null){
			synchronized (MBMSUtils.class) {
				if(mInstance == null){
					mInstance = new MBMSUtils();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * async get MBMS string with timeout
	 * @return the MBMS string, or null on timeout or error
	 */
	public String getMBMSStringAsyncWithTimeout(final int timeOutInMills,final TmoManager tmoManager){
		final Thread currentThread = Thread.currentThread();
		final long calledThreadId = currentThread.getId();

		String resultString = null;

		// The work runs on a pool thread; calledThreadId is captured only so the log can name the
		// waiting thread.
		Callable<String> checkTask = new Callable<String>() {
			@Override
			public String call() throws Exception {
				String resultString = getMBMSString(tmoManager);
				MyLog.i(TAG, "get result, notify to called thread (" + calledThreadId + ") to continue");
				return resultString;
			}
		};

		try {
			Future<String> resultFuture = cachedThreadPool.submit(checkTask);
			MyLog.i(TAG, "start to wait checkTask to finish or timeout");
			if (resultFuture != null) {
				// 若在规定的时间内成功获取返回结果，则resultString为合法参数
				resultString = resultFuture.get(1000L, TimeUnit.MILLISECONDS);
			}
			MyLog.i(TAG, "get result success result is " + Utils.toSafeText(resultString));
		} catch (InterruptedException e) {
			// 方法中断
			MyLog.i(TAG, "pool interupted  " + e.getMessage());
		} catch (ExecutionException e) {
			// 方法执行过程中抛出异常
			MyLog.i(TAG, " get excution error " + e.getMessage());
		} catch (TimeoutException e) {
			// 方法执行超时
			MyLog.i(TAG, "timeout: " + e.getMessage());
		}
		// Null is returned on timeout, interruption or a failure inside the task, which differs
		// from the "NA/NA/NA" default used by the synchronous path.
		return resultString;
	}
	
    /**
     * 通过接口获取底层的MBMS参数
     * @return 格式化的MBMS字符串，默认"NA/NA/NA"
     */
    public static String getMBMSString(TmoManager mTmoManager) {
        // With a null manager, no query is made and the default text is returned.
        String resultString = DEFAULT_MBMS_STRING;
        if(mTmoManager != null) {
            // 索要MBMS参数的SwitchID
            ArrayList<String> switchIDList = new ArrayList<String>();
            switchIDList.add("2");
            List<String> result = mTmoManager.getDfxInfo(switchIDList);
            resultString = getMbmsStringFromList(result);
        }
        return resultString;
    }

    /**
     * 从传入的List<String>中解析MBMS属性，最终返回格式化的字符串（MCCHBLER/MTCHBLER/MAID）
     * 
     * @param result
     * @return 格式化的字符串，无法解析时为"NA/NA/NA"
     */
    public static String getMbmsStringFromList(List<String> result) {
        StringBuffer resultString = new StringBuffer();
        String maID = "";
        String mtchBler = "";
        String mcchBler = "";
        if (result != null) {
            MyLog.i(TAG, "getDfxInfo result = " + Utils.toSafeText(result.toString()));
            // Only the element at index 2 is decoded; a list of two or fewer elements falls
            // through to the "NA/NA/NA" output built below.
            if (result.size() > 2) {
                result.get(0);
                result.get(1);
                String resultInfo = result.get(2);
                if(TextUtils.isEmpty(resultInfo)) {
                    return DEFAULT_MBMS_STRING;
                }
                MyLog.d(TAG, "onDfxInfoReport resultInfo length = " + resultInfo.length());
                // Spaces are removed everywhere, so hex digits split by spaces are joined before
                // the fixed 8-character slicing.
                resultInfo = resultInfo.trim().replaceAll(" ", "");
                MyLog.d(TAG, "onDfxInfoReport resultInfo " + Utils.toSafeText(resultInfo) + " ,length = " + resultInfo.length());
                if (resultInfo.length() < 8) {
                    return DEFAULT_MBMS_STRING;
                }
                // 前8位为MA个数（需字节序转换），其后每8位为一条MA记录
                String validNum = resultInfo.substring(0, 8);
                String validDate = resultInfo.substring(8);
                // be2le gives -1 for invalid input, which makes the loop below run zero times and
                // the result "NA/NA/NA".
                int ulMANum = be2le(validNum);
                if(TextUtils.isEmpty(validDate) || validDate.length() < 8) {
                    return DEFAULT_MBMS_STRING;
                }
                // The record count is checked against the available 8-character records as part of
                // the loop condition. If the count exceeds them, no record is read at all.
                // Example: "02000000" + "0A050300" + "0B000100" gives a count of 2. The records
                // give MA IDs 10 and 11, MTCH 5 and 0, and MCCH 3 and 1, producing "3% ,1% /5% ,0%
                // /10  ,11  ".
                for (int i = 0; i < ulMANum && ulMANum <= validDate.length()/8; i++) {
                    int ucMAID = string2Int(validDate.substring(i*8+0, i*8+2));
                    int ucMTCHBler = string2Int(validDate.substring(i*8+2, i*8+4));
                    int ucMCCHBler = string2Int(validDate.substring(i*8+4, i*8+6));
                    int ucRev = string2Int(validDate.substring(i*8+6, i*8+8));
                    MyLog.d(TAG, "i=  " + i + ", ucMAID " + ucMAID + ", ucMTCHBler = " + ucMTCHBler + ", ucMCCHBler = "
                            + ucMCCHBler + ", ucRev = " + ucRev);
                    // A comma is added only before the second and later items; each item keeps its
                    // trailing space, and the MA IDs keep two.
                    maID += "".equals(maID) ? "" : ",";
                    maID += ucMAID + "  ";
                    mtchBler += "".equals(mtchBler) ? "" : ",";
                    mtchBler += ucMTCHBler + "% ";
                    mcchBler += "".equals(mcchBler) ? "" : ",";
                    mcchBler += ucMCCHBler + "% ";
                };
                
                Log.i(TAG, maID);
                Log.i(TAG, mtchBler);
                Log.i(TAG, mcchBler);
            } else {
                MyLog.e(TAG, "result null ");
            }
            // Output order is MCCH, MTCH, then MA ID, each part replaced by "NA" when no record
            // was read.
            resultString.append(TextUtils.isEmpty(mcchBler)?"NA":mcchBler);
            resultString.append("/");
            resultString.append(TextUtils.isEmpty(mtchBler)?"NA":mtchBler);
            resultString.append("/");
            resultString.append(TextUtils.isEmpty(maID)?"NA":maID);
            return resultString.toString();
        }
        return DEFAULT_MBMS_STRING;
    }

    /**
     * Swaps the order of the four two-character bytes, then reads the result as hex. Example:
     * "02000000" becomes "00000002", which is 2. A length other than 8, a non-hex digit, or a
     * value above 0x7FFFFFFF (such as "FFFFFFFF" after the swap) gives -1.
     */
    private static int be2le(String intString) {
        int in = -1;
        if(intString.length() != 8) {
            return in;
        }
        char[] chars = intString.toCharArray();
        char[] be2lechars = new char[8];
        for (int i = 0; i < 4; i++) {
            be2lechars[i * 2] = chars[7 - i * 2 - 1];
            be2lechars[i * 2 + 1] = chars[7 - i * 2];
        }
        String chars2String = String.valueOf(chars);
        Log.d(TAG , "intString = " + intString);
        Log.d(TAG , "chars2String = " + chars2String);
        String be2lechars2String = String.valueOf(be2lechars);
        Log.d(TAG , "be2lechars2String = " + be2lechars2String);
        try {
            in = Integer.valueOf(be2lechars2String, 16);
            Log.d(TAG, "in = " + in);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Reads exactly two hex characters, giving 0 to 255; any other length or a non-hex digit gives
     * -1.
     */
    private static int string2Int(String charString) {
        int in = -1;
        if(charString.length() != 2) {
            return in;
        }
        try {
            in = Integer.valueOf(charString, 16);
            Log.i(TAG, "string2Int in = " + in);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return in;
    }

}
