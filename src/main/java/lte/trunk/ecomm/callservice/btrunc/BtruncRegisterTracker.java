/*
 * Relays B-trunC registration between the command interface and interested handlers. The
 * constructor subscribes this handler to registration-status reports. Each report arrives as
 * message 3; its AsyncResult result is cast to BtruncRegInfo and sent to every handler added
 * through registForBtruncRegistStatus. Register, deregister, status query and group-list requests
 * go straight to mCi with a null response message. No reply to those requests comes back to this
 * handler.
 */
package lte.trunk.ecomm.callservice.btrunc;

import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.tapp.sdk.log.MyLog;

public class BtruncRegisterTracker extends Handler {

    private static final int EVENT_BTRUNC_REGIST        = 0;
    private static final int EVENT_BTRUNC_DEREGIST      = 1;
    private static final int EVENT_BTRUNC_GET_STATUS    = 2;
    
    private static final int EVENT_REGIST_STATUS_CHANGED          = 3;
    private static final String TAG="BtruncRegisterTracker";

    private BtruncCommandInterface        mCi;

    protected final RegistrantList mBtruncRegistStatusRegistrants = new RegistrantList();
    

    public BtruncRegisterTracker(BtruncCommandInterface ci){
        this.mCi= ci;
        // Subscribing here means status reports start flowing as soon as the tracker exists,
        // before any caller has registered.
        mCi.registForBtruncRegistStatus(this, EVENT_REGIST_STATUS_CHANGED, null);
        
    }

    @Override 
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REGIST_STATUS_CHANGED:
                handleRegistStatusChanged(msg);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
    
    public void registForBtruncRegistStatus(Handler h, int what, Object obj) {
        mBtruncRegistStatusRegistrants.addUnique(h, what, obj);
    }

    public void unregistForBtruncRegistStatus(Handler h) {
        // Removal is by handler alone, regardless of the what and obj given at registration.
        mBtruncRegistStatusRegistrants.remove(h);
    }
    
    private void handleRegistStatusChanged(Message msg) {
        MyLog.i(TAG,"handleRegistStatusChanged is in!");
        // msg.obj is assumed to be an AsyncResult. Its result is cast to BtruncRegInfo and passed
        // on as is, null included.
        AsyncResult r = (AsyncResult) msg.obj;
        BtruncRegInfo info=(BtruncRegInfo)r.result;
        mBtruncRegistStatusRegistrants.notifyResult(info);
    }


    public void btruncRegister(int type,int ueTrunkCap,
            AudioCodecCapability audioCodecCapability,
            VideoCodecCapability videoCodecCapability){
        mCi.btruncRegister(type, ueTrunkCap, audioCodecCapability, videoCodecCapability, null);
    }
    
    public void btruncDeregister(int cause){
        mCi.btruncDeregister(cause, null);
    }
    
    public void queryBtruncRegStatus(){
        mCi.queryBtruncRegStatus(null);
    }

    public void queryGroupList(){
        mCi.queryGroupList(null);
    }


}
