/*
 * Drives group-side handling of login and related intents through three processors in fixed order:
 * group action, then group info, then the current-group report. The chain stops at the first
 * nonzero code. Its ErrorHandler recovers from session-expired and session-invalid codes the same
 * way as the user-side manager, with one inner login through this chain and a replay of the failed
 * intent. The retry counter it uses is static in this class and so kept apart from the user-side
 * one.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class GroupLogManager {
    private static final String TAG = "GroupLogManager";

    private GroupActionProcessor mGroupActionProcessor;

    private GroupInfoProcessor mGroupInfoProcessor;

    /**
     * One count for all GroupLogManager instances; its ErrorHandler is the only code that touches
     * it.
     */
    private static int mLogInRetryNumber = 0;

    private static int[] mResultArray = {ErrorHandler.ERR_CODE_SESSION_INVALID,
            ErrorHandler.ERR_CODE_SESSION_INVALID};

    private int mExecTimes = 0;

    private ErrorHandler mErrorHandler;

    /**
     * Order matters: the report processor runs only after both earlier processors return 0. So an
     * offline login, which gets 205 from the group action processor, or a failed online login
     * never reaches it.
     */
    private ArrayList<InfoProcessor> mInfoProcessorList = new ArrayList<InfoProcessor>();

    private GroupCurrentReportProcessor mGroupCurrentReportProcessor;

    public GroupLogManager(Context context) {
        mGroupActionProcessor = new GroupActionProcessor(context);
        mInfoProcessorList.add(mGroupActionProcessor);

        mGroupInfoProcessor = new GroupInfoProcessor(context);
        mInfoProcessorList.add(mGroupInfoProcessor);

        mGroupCurrentReportProcessor = new GroupCurrentReportProcessor(context);
        mInfoProcessorList.add(mGroupCurrentReportProcessor);

        mErrorHandler = new ErrorHandler();
    }

    public ArrayList<InfoProcessor> getInfoProcessorList() {
        return mInfoProcessorList;
    }

    /**
     * Returns 0 only when all three processors return 0; otherwise it returns the first nonzero
     * code, as rewritten by processByErrorCode. For example, 205 from an offline login is not a
     * session code, so it comes back as 205 and the later processors never see the intent.
     */
    public int processMessage(Intent intent) {
        int resultCode = 0;
        int tempResultCode = 0;
        for(InfoProcessor infoProcessor : mInfoProcessorList){
            resultCode = infoProcessor.process(intent);
            tempResultCode = resultCode;
            ECLog.i(TAG, "processMessage(), resultCode = " + resultCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]"
                    );
            if(resultCode == ErrorHandler.SUCCESS_CODE){
                continue;
            } else {
                if(ErrorHandler.BREAK_WHOLE_PROCESS
                        == mErrorHandler.getProcessResultByErrorCode(resultCode)){
                    ECLog.e(TAG, "processMessage(), BREAK_WHOLE_PROCESS.");
                    break;
                } else if(ErrorHandler.BREAK_CURRENT_PROCESSOR
                        == mErrorHandler.getProcessResultByErrorCode(resultCode)){
                    ECLog.e(TAG, "processMessage(), BREAK_CURRENT_PROCESSOR.");
                    continue;
                }
            }
        }
        // A nonzero tempResultCode here always follows a break, because no nonzero code lets the
        // loop continue.
        if(ErrorHandler.BREAK_WHOLE_PROCESS
            == mErrorHandler.getProcessResultByErrorCode(tempResultCode)){
            resultCode = mErrorHandler.processByErrorCode(intent, tempResultCode);
        }

        return resultCode;
    }

    public GroupInfoProcessor getGroupInfoProcessor(){
        return mGroupInfoProcessor;
    }

    public class ErrorHandler {

        public static final int SUCCESS_CODE = 0;

        public static final int ERR_CODE_AASTOKEN_INVALID = 100;

        public static final int ERR_CODE_GROUPDN_OR_USERDN_NOT_EXISTED = 101;

        public static final int ERR_CODE_SESSION_EXPIRED = 102;

        public static final int ERR_CODE_SESSION_INVALID = 103;

        public static final int ERR_CODE_NETWORK_ABNORMAL = 302;

        public static final int MAX_LOGIN_RETRY_NUMBER = 1;

        public static final int BREAK_WHOLE_PROCESS = 1;

        public static final int CONTINUE_PROCESS = 2;

        public static final int BREAK_CURRENT_PROCESSOR = 2;

        /**
         * Saved on the first session failure and replayed after a successful inner login; it is
         * cleared together with the counter.
         */
        private Intent mOrigIntent;

        private Intent getInnerLogInIntent() {
            Intent intent = new Intent("lte.trunk.action.USER_LOGIN");
            intent.putExtra("inner", true);
            return intent;
        }

        /**
         * The result depends only on whether errCode is 0; the code's value is not otherwise
         * examined.
         */
        public int getProcessResultByErrorCode(int errCode) {
            if(errCode != 0){
                return BREAK_WHOLE_PROCESS;
            } else {
                return CONTINUE_PROCESS;
            }
        }

        /**
         * processMessage calls this method, and the retry calls processMessage, which can call
         * this method again. The counter bounds that recursion: the outer call moves it from 0 to
         * 1 and retries. A nested session failure finds 1, fails the test and resets, so a session
         * error causes at most one inner login and one replay.
         */
        public int processByErrorCode(Intent intent, int errCode){
            ECLog.i(TAG, "processByErrorCode(), errCode = " + errCode +
                ", mLogInRetryNumber = " + mLogInRetryNumber);
            ECLog.i(TAG, "processByErrorCode(), action = " + intent.getAction());
            if (mOrigIntent != null) {
                ECLog.i(TAG, "processByErrorCode(), mOrigAction = " + mOrigIntent.getAction());
            } else {
                ECLog.i(TAG, "processByErrorCode(), mOrigAction = null");
            }

            if(errCode == ERR_CODE_SESSION_EXPIRED || errCode == ERR_CODE_SESSION_INVALID){
                // Checking for 0 keeps the nested call from replacing the saved intent with the
                // inner login intent.
                if (0 == mLogInRetryNumber) {
                    mOrigIntent = intent;
                }

                if(mLogInRetryNumber++ < MAX_LOGIN_RETRY_NUMBER){
                    // A failing login intent is retried once as is, with no separate inner login.
                    if(intent.getAction().equals("lte.trunk.action.USER_LOGIN")){  // user's login
                        errCode = processMessage(intent);
                    } else {  // other actions: log in first, then retry the original intent
                        errCode = processMessage(getInnerLogInIntent());
                        if (errCode == 0) {
                            if (null != mOrigIntent) {
                                errCode = processMessage(mOrigIntent);
                            } else {
                                ECLog.e(TAG, "mOrigIntent = null!");
                            }
                        }
                    }

                    // Success resets the state here; any failed retry was already reset inside the
                    // nested call.
                    if (errCode == 0) {
                        mLogInRetryNumber = 0;
                        mOrigIntent = null;
                    }
                } else {  // reach login max retry number, clear retry number
                    mLogInRetryNumber = 0;
                    mOrigIntent = null;
                }
            } else {  // other error, clear retry number
                mLogInRetryNumber = 0;
                mOrigIntent = null;
            }

            return errCode;
        }
    }
}
