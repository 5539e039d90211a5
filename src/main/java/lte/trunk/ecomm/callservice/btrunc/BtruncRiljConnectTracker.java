/*
 * Relays RIL connection changes for B-trunC. The package-private constructor subscribes this
 * handler to RIL-connected events under message 100. Each event's Integer result is republished to
 * the handlers registered through registForBtruncRiljConnect. riljConnectStatus returns
 * mCi.getRilVersion() at the moment it is called.
 */
package lte.trunk.ecomm.callservice.btrunc;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.tapp.sdk.log.MyLog;

public class BtruncRiljConnectTracker extends Handler {
	private static final int EVENT_RILJ_CONNECT_STATUS_CHANGE          = 100;
    private static final String TAG="BtruncRiljConnectTracker";

    private BtruncCommandInterface        mCi;

    private final RegistrantList mBtruncRiljConnectRegistrants = new RegistrantList();
    BtruncRiljConnectTracker(BtruncCommandInterface ci){
        this.mCi= ci;
        // Subscribing in the constructor means events start flowing as soon as the tracker exists,
        // before any handler has registered.
        mCi.registForRILConnected(this, EVENT_RILJ_CONNECT_STATUS_CHANGE, null);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_RILJ_CONNECT_STATUS_CHANGE:
                handleRiljConnectStatusChanged(msg);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
    
    private void handleRiljConnectStatusChanged(Message msg) {
        MyLog.i(TAG,"handleRiljConnectStatusChanged is in!");
        AsyncResult r = (AsyncResult) msg.obj;
        // The AsyncResult result is cast to Integer and forwarded unchanged, null included.
        Integer newStatus = (Integer)r.result;
        mBtruncRiljConnectRegistrants.notifyResult(newStatus);
    }

    void registForBtruncRiljConnect(Handler h, int what, Object obj) {
        mBtruncRiljConnectRegistrants.addUnique(h, what, obj);
    }
    
    /**
     * The value is fetched from the command interface on each call rather than taken from the last
     * event.
     */
    int riljConnectStatus(){
        return mCi.getRilVersion();
    	
    }
}
