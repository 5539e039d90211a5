/*
 * Relays SIP registration status changes from the 3GPP command interface to the handlers
 * registered here. The constructor subscribes this Handler for event 3, and handleMessage passes
 * each result on to the registrant list.
 */
package lte.trunk.ecomm.callservice.t3gpp;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.sipcomponent.I3GppCommandInterface;

/**
 * 注册状态tracker
 */
public class T3GppRegisterTracker extends Handler {
    
    private static final int EVENT_REGIST_STATUS_CHANGED = 3;
    
    private I3GppCommandInterface mCi;
    
    /**
     * registrants list for status change
     */
    protected final RegistrantList mRegistStatusRegistrants = new RegistrantList();

    /**
     * Constructor
     * @param ci mCi
     */
    public T3GppRegisterTracker(I3GppCommandInterface ci) {
        this.mCi = ci;
        // Subscribes this Handler so each status change comes back through handleMessage with code
        // 3.
        this.mCi.registerSipRegisterStatus(this, EVENT_REGIST_STATUS_CHANGED, null);
    }

    /**
     * registFor3GppRegistStatus.
     * @param h h
     * @param what what
     * @param obj obj
     */
    public void registFor3GppRegistStatus(Handler h, int what, Object obj) {
        this.mRegistStatusRegistrants.addUnique(h, what, obj);
    }

    /**
     * unRegistFor3GppRegistStatus.
     * @param h h
     */
    public void unRegistFor3GppRegistStatus(Handler h) {
        this.mRegistStatusRegistrants.remove(h);
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case EVENT_REGIST_STATUS_CHANGED:
            // msg.obj is cast to AsyncResult and handed on as is, so registrants get the command
            // interface's result unchanged.
            mRegistStatusRegistrants.notifyRegistrants((AsyncResult)msg.obj);
            break;
        default:
            super.handleMessage(msg);
        }
    }
}
