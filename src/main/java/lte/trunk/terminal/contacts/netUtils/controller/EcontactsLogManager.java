/*
 * Runs each incoming user intent through an ordered chain of processors, user actions first and
 * user info second, and stops at the first nonzero result code. When the chain stops, the inner
 * ErrorHandler handles session-expired and session-invalid codes by running one inner login
 * through the same chain and then replaying the intent that failed. Any other code is returned as
 * is. Recovery re-enters processMessage recursively and is bounded by a static retry counter and
 * the handler's saved intent.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class EcontactsLogManager {

    private final static String TAG = "EcontactsLogManager";

    private UserActionProcessor mUserActionProcessor;

    private UserInfoProcessor mUserInfoProcessor;

    /**
     * Static, so one count is shared by every instance of this class; only
     * ErrorHandler.processByErrorCode reads or changes it.
     */
    private static int mLogInRetryNumber = 0;

    private static int[] mResultArray = {ErrorHandler.ERR_CODE_SESSION_INVALID,
            ErrorHandler.ERR_CODE_SESSION_INVALID};

    private int mExecTimes = 0;

    private ErrorHandler mErrorHandler;

    /**
     * processMessage walks this list in insertion order, and getInfoProcessorList hands out this
     * same list, so changes made through it change the chain.
     */
    private ArrayList<InfoProcessor> mInfoProcessorList = new ArrayList<InfoProcessor>();

    public EcontactsLogManager(Context context) {
        mUserActionProcessor = new UserActionProcessor(context);
        mInfoProcessorList.add(mUserActionProcessor);

        mUserInfoProcessor = new UserInfoProcessor(context);
        mInfoProcessorList.add(mUserInfoProcessor);

        mErrorHandler = new ErrorHandler();
    }

    public UserInfoProcessor getUserInfoProcessor() {
        return mUserInfoProcessor;
    }

    public ArrayList<InfoProcessor> getInfoProcessorList() {
        return mInfoProcessorList;
    }

    /**
     * Returns 0 if every processor returns 0. Any nonzero code makes getProcessResultByErrorCode
     * answer BREAK_WHOLE_PROCESS, so the loop stops there. For example, a 102 from the user-action
     * processor skips the user-info processor, goes to processByErrorCode, and that method's
     * result is returned.
     */
    public int processMessage(Intent intent) {
        int resultCode = 0;
        int tempResultCode = 0;
        for(InfoProcessor infoProcessor : mInfoProcessorList){
            resultCode = infoProcessor.process(intent);
            tempResultCode = resultCode;
            ECLog.i(TAG, "processMessage(), resultCode = " + resultCode);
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
        // tempResultCode is nonzero only if a processor failed, and that is the only case that
        // starts recovery.
        if(ErrorHandler.BREAK_WHOLE_PROCESS
                == mErrorHandler.getProcessResultByErrorCode(tempResultCode)){
            resultCode = mErrorHandler.processByErrorCode(intent, tempResultCode);
        }

        return resultCode;
    }

    public class ErrorHandler {
        /*
            error code, as follows:
            0  ok
            1  unknown err
            2  unsuppoert service
            3  unsuppoert method
            4  invalid method
            5  no access
            100 aastoken invalid
            101 target dn does not exist
            102 session expired
            103 use error session to login again
         */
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
         * The intent that first hit a session error, kept for replay after the inner login; it is
         * set only while the retry counter is 0.
         */
        private Intent mOrigIntent;

        private Intent getInnerLogInIntent() {
            Intent intent = new Intent("lte.trunk.action.USER_LOGIN");
            intent.putExtra("inner", true);
            return intent;
        }

        public int getProcessResultByErrorCode(int errCode) {
            if(errCode != 0){
                return BREAK_WHOLE_PROCESS;
            } else {
                return CONTINUE_PROCESS;
            }
        }

        /**
         * With MAX_LOGIN_RETRY_NUMBER at 1, the first call sees counter 0, saves the intent, moves
         * the counter to 1 and retries. If that retry fails, the nested call made by
         * processMessage sees 1, fails the 1 < 1 test and resets the counter and saved intent. So
         * each failure gets at most one retry.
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
                if (0 == mLogInRetryNumber) {
                    mOrigIntent = intent;
                }

                if(mLogInRetryNumber++ < MAX_LOGIN_RETRY_NUMBER){
                    if(intent.getAction().equals("lte.trunk.action.USER_LOGIN")){  // user's login
                        errCode = processMessage(intent);
                    } else {  // other actions: log in first, then retry the original intent
                        // Other actions renew the session with an inner login first; the saved
                        // intent is replayed only if that login returned 0.
                        errCode = processMessage(getInnerLogInIntent());
                        if (errCode == 0) {
                            if (null != mOrigIntent) {
                                errCode = processMessage(mOrigIntent);
                            } else {
                                ECLog.e(TAG, "mOrigIntent = null!");
                            }
                        }
                    }

                    // Clearing on success lets the next session failure retry again; a failed
                    // retry was already cleared by the nested call.
                    if (errCode == 0) {
                        mLogInRetryNumber = 0;
                        mOrigIntent = null;
                    }
                } else {  // reach login max retry number, clear retry number
                    mLogInRetryNumber = 0;
                    mOrigIntent = null;
                }
            } else {  // other error, clear retry number
                // Codes other than 102 and 103, such as 101 or 302, come back unchanged.
                mLogInRetryNumber = 0;
                mOrigIntent = null;
            }

            return errCode;
            }
    }
}
