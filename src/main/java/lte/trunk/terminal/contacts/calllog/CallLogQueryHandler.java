/*
 * Turns a filter number into a call-type selection, starts an asynchronous call log query, and
 * hands the finished cursor to a Listener. The URI and projection depend on the terminal kind, the
 * source URI and the SDK level. fetchCalls builds the selection through buildSelection and starts
 * the query with the caller's token, sorted by CallLog.Calls.DEFAULT_SORT_ORDER in every branch.
 * onQueryComplete forwards the result only for QUERY_ALL_CALLS_TOKEN, and cleanUp cancels a
 * pending query with that token.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Handle the calllog cursor query operation for the calllog.
 */
public class CallLogQueryHandler extends AsyncQueryHandler
{
    /**
     * The token for the query to fetch the entries from the call log.
     */
    public static final int QUERY_ALL_CALLS_TOKEN = 0;
    private static final String TAG = "CallLogQueryHandler";
    /**
     * Overwritten with getCursorType's result on each fetchCalls call.
     */
    private int mCursorType;
    /**
     * The listener to the async query done by this handler.
     */
    private Listener mListener;

    /**
     * Interface used to identify a class that receives the calllog query complete call backs.
     */
    public interface Listener
    {
        /**
         * Called when the {@link #QUERY_ALL_CALLS_TOKEN} query completes.
         *
         * @param cursor the {@link Cursor} containing the calls
         */
        void onCallsFetched(Cursor cursor);
    }

    /**
     * Simple handler for the calllog operations.
     */
    public CallLogQueryHandler(ContentResolver contentResolver, Listener listener)
    {
        super(contentResolver);
        // The listener may be null, in which case onQueryComplete delivers nothing.
        mListener = listener;
    }

    /**
     * Start a query for the calllog entries matching the given filter type.
     */
    public void fetchCalls(int token, Object cookie, int filterType)
    {
        // filterType 0 to 6 selects a type set; any other value yields a null selection.
        String where = buildSelection(filterType);
        mCursorType = getCursorType();

        ECLog.d(TAG, "Build.VERSION.SDK_INT-----" + Build.VERSION.SDK_INT);

        // Any exception while choosing the URI or starting the query is only logged, and the
        // listener is then never called for this fetch.
        try
        {
            //如果是TD终端，使用UnifiedCallog查询方式；否则使用原查询方式
            if(BuildUtil.isTdTerminal())
            {
                ECLog.i(TAG, "unicalls query for TdTerminal");
                // TD terminals always query the unified URI. SDK 21 and later use the SDK21
                // projection, and earlier levels the plain one.
                Uri uri = EContactsContract.UNIFIED_CALLOG_QUERY_AUTHORITY_URI;
                if (Build.VERSION.SDK_INT >= 21)
                {
                    startQuery(token, cookie, uri, CallLogQuery.getProjection_SDK21(),
                            where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                }
                else
                {
                    startQuery(token, cookie, uri, CallLogQuery.getProjection(),
                            where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                }
            }
            else
            {
                ECLog.i(TAG, "calls query for PubTerminal");
                // Other terminals query the URI from QueryUtil. The standard projections apply
                // when that URI is the system call log URI, and the TD projections apply to any
                // other URI, again split at SDK 21.
                Uri uri = QueryUtil.getCallsContentUri();

                if (CallLog.Calls.CONTENT_URI.equals(uri))
                {
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        startQuery(token, cookie, uri, CallLogQuery.getProjection_SDK21(),
                                where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    }
                    else
                    {
                        startQuery(token, cookie, uri, CallLogQuery.getProjection(),
                                where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    }

                }
                else
                {
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        startQuery(token, cookie, uri, CallLogQuery.getTDProjection_SDK21(),
                                where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    }
                    else
                    {
                        startQuery(token, cookie, uri, CallLogQuery.getTDProjection(),
                                where, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ECLog.d(TAG, "exception in fetchCalls-----" + e.toString());
        }
    }

    /**
     * Builds a "type IN (...)" clause from literal type values. On touch screen terminals, types
     * 107, 108, 109, 118 and 300 to 303 are left out of every filter that otherwise includes them.
     */
    private String buildSelection(int filterType)
    {
        String where = null;

        switch (filterType)
        {
        // Filter 0 is the widest, with 16 types on touch screens and 24 otherwise.
        case 0:
            // 触屏终端不展示不接调度
            if (BuildUtil.isTouchScreen())
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "101, ";
                where += "102, ";
                where += "103, ";
                where += "104, ";
                where += "106, ";
                where += "105, ";
                where += "113, ";
                where += "115, ";
                where += "114, ";
                where += "1, ";
                where += "3, ";
                where += "2, ";
                where += "5, ";
                where += "116, ";
                where += "117, ";
                where += "119";
                where += ")";
            }
            else
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "300, ";
                where += "301, ";
                where += "302, ";
                where += "303, ";
                where += "101, ";
                where += "102, ";
                where += "103, ";
                where += "104, ";
                where += "106, ";
                where += "105, ";
                where += "113, ";
                where += "115, ";
                where += "114, ";
                where += "1, ";
                where += "3, ";
                where += "2, ";
                where += "107, ";
                where += "108, ";
                where += "109, ";
                where += "5, ";
                where += "116, ";
                where += "117, ";
                where += "118, ";
                where += "119";
                where += ")";
            }
            break;
        // Filter 1 is exactly the {3, 103, 106, 115} family that equalCallTypes in
        // CallLogGroupBuilder treats as interchangeable. Off touch screens it adds 302 and 109,
        // which that method only matches with themselves.
        case 1:
            if (BuildUtil.isTouchScreen())
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "3, ";
                where += "103, ";
                where += "106, ";
                where += "115";
                where += ")";
            }
            else
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "302, ";
                where += "3, ";
                where += "103, ";
                where += "106, ";
                where += "115, ";
                where += "109";
                where += ")";
            }
            break;
        // Filter 2 takes 2, 102, 105 and 114, one side of pairs that equalCallTypes lets group
        // together. Off touch screens it adds 301 and 108.
        case 2:
            if (BuildUtil.isTouchScreen())
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "2, ";
                where += "102, ";
                where += "105, ";
                where += "114";
                where += ")";
            }
            else
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "301, ";
                where += "2, ";
                where += "102, ";
                where += "105, ";
                where += "114, ";
                where += "108";
                where += ")";
            }
            break;
        // Filter 3 takes 1, 101, 104 and 113, the other side of those pairs. Off touch screens it
        // adds 300 and 107.
        case 3:
            if (BuildUtil.isTouchScreen())
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "1, ";
                where += "101, ";
                where += "104, ";
                where += "113";
                where += ")";
            }
            else
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "300, ";
                where += "1, ";
                where += "101, ";
                where += "104, ";
                where += "113, ";
                where += "107";
                where += ")";
            }
            break;
        // Filter 4 is the {5, 116, 117, 119} family. Off touch screens it adds 303 and 118.
        case 4:
            if (BuildUtil.isTouchScreen())
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "5, ";
                where += "116, ";
                where += "117, ";
                where += "119";
                where += ")";
            }
            else
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "303, ";
                where += "5, ";
                where += "116, ";
                where += "117, ";
                where += "118, ";
                where += "119";
                where += ")";
            }
            break;
        // Filter 5 is filter 0 without 1, 2, 3 and 5, leaving 12 types on touch screens and 20
        // otherwise.
        case 5:
            if (BuildUtil.isTouchScreen())
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "101, ";
                where += "102, ";
                where += "103, ";
                where += "104, ";
                where += "106, ";
                where += "105, ";
                where += "113, ";
                where += "115, ";
                where += "114, ";
                where += "116, ";
                where += "117, ";
                where += "119";
                where += ")";
            }
            else
            {
                where = CallLog.Calls.TYPE + " IN (";
                where += "300, ";
                where += "301, ";
                where += "302, ";
                where += "303, ";
                where += "101, ";
                where += "102, ";
                where += "103, ";
                where += "104, ";
                where += "106, ";
                where += "105, ";
                where += "113, ";
                where += "115, ";
                where += "114, ";
                where += "107, ";
                where += "108, ";
                where += "109, ";
                where += "116, ";
                where += "117, ";
                where += "118, ";
                where += "119";
                where += ")";
            }
            break;
        // Filter 6 is the same four types, 1, 2, 3 and 5, on every terminal.
        case 6:
            where = CallLog.Calls.TYPE + " IN (";
            where += "1, ";
            where += "3, ";
            where += "5, ";
            where += "2";
            where += ")";
            break;
        // An unknown filter leaves the selection null, so the query runs with no type filter.
        default:
            ECLog.e(TAG, "unknown filtertype");
            break;
        }
        return where;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        super.onQueryComplete(token, cookie, cursor);

        // Results for any other token are not forwarded.
        if (token == QUERY_ALL_CALLS_TOKEN)
        {
            if (mListener != null)
            {
                ECLog.d(TAG, "onQueryComplete");
                mListener.onCallsFetched(cursor);
            }
        }
    }

    private int getCursorType()
    {
        // Non-TD terminals always get 1. TD terminals get 1 when logged in and 2 otherwise.
        int resultCursorType = 1;
        // 单兵不区分是否登录状态
        if (BuildUtil.isTdTerminal())
        {
            if (TDUtils.isUserLogin())
            {
                resultCursorType = 1;
            }
            else
            {
                resultCursorType = 2;
            }
        }

        return resultCursorType;
    }

    /**
     * Cancel the fetch query.
     */
    private void cancelFetch()
    {

        // cancel ongoing queries
        cancelOperation(QUERY_ALL_CALLS_TOKEN);
    }

    /**
     * Cleans up the handler.
     */
    public void cleanUp()
    {
        // Cancels only a QUERY_ALL_CALLS_TOKEN query that has not started yet. One already running
        // still completes and reaches onQueryComplete, and queries started with other tokens are
        // not touched.
        cancelFetch();
    }

}
