/*
 * Holds a process-wide SessionLogic with a context and an optional TmoNumberListener.
 * createInstance must run before getInstance, which returns null until then. The phone-number app
 * come-on and go-off hooks only log.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class SessionLogic {
    private static final String TAG = "SessionLogic";

    public interface TmoNumberListener {
        public String getTmoNumber();
        public void clearTmoNumber();
        public void showErrorDialog();
    }

    private Context mContext;
    private TmoNumberListener mListener;
    private String mTmoNumber;
    private static SessionLogic mSessionLogic;

    private final int TMO_MODE = 0x01;
    private final int DMO_MODE = 0x02;
    private final int WIFIORPUB_MODE = 0x04;

    private SessionLogic(Context context){
        mContext = context;
    }

    /**
     * Later calls keep the first instance and ignore their context argument.
     */
    public static void createInstance(Context context){
        if(mSessionLogic == null){
            mSessionLogic = new SessionLogic(context);
        }
    }

    public static SessionLogic getInstance(){
        return mSessionLogic;
    }

    public void registerTmoNumberListener(TmoNumberListener tmoNumberListener){
        // Replaces any earlier listener; only one is held.
        mListener = tmoNumberListener;
    }

    public TmoNumberListener getTmoNumberListener(){
        return mListener;
    }

    public void phoneNumberAppComeOn(){
        ECLog.i(TAG, "phoneNumberAppComeOn().");
    }

    public void phoneNumberAppGoOff(){
        ECLog.i(TAG, "phoneNumberAppGoOff().");
    }

    private void goHome(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
    }

    /**
     * The parameter shadows the TAG field and serves as the message prefix, while the log tag
     * stays fixed. The formatted clock time is followed by raw epoch milliseconds, read by a
     * separate call.
     */
    protected void showTimeStamp(String TAG){
        ECLog.i("SessionLogic",  TAG
                + new SimpleDateFormat("HH:mm:ss.SS").format(System.currentTimeMillis())
                + " ms:" + System.currentTimeMillis());
    }
}
