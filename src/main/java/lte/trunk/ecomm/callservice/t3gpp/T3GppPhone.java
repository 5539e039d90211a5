/*
 * Phone subclass that hands its group and private call trackers and a command interface to Phone
 * and forwards the T3Gpp-specific requests. SIP register status listeners go to a
 * T3GppRegisterTracker that it builds over the same command interface; setMediaTBCP and getTUN go
 * to the command interface; rraAbilityRequest and requestUpGradeToEmergency go to the private call
 * tracker and return its result unchanged.
 */
package lte.trunk.ecomm.callservice.t3gpp;

import android.os.Handler;

import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.frmlib.sipcomponent.I3GppCommandInterface;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;

public class T3GppPhone extends Phone
{

    private T3GppGroupCallTracker mGct;

    private T3GppPrivateCallTracker mPct;

    private I3GppCommandInterface mCi;

    private T3GppRegisterTracker mRegt;

    public T3GppPhone(T3GppGroupCallTracker gct, T3GppPrivateCallTracker pct,
            I3GppCommandInterface ci)
    {

        super(gct, pct, ci);

        this.mGct = gct;
        this.mPct = pct;
        this.mCi = ci;
        // Built here from mCi, so register tracking always uses the same command interface as the
        // phone.
        mRegt = new T3GppRegisterTracker(mCi);
    }

    public void registerSipRegisterStatus(Handler h, int sipRegisterState, Object obj)
    {
        mRegt.registFor3GppRegistStatus(h, sipRegisterState, obj);
    }

    public void unRegisterSipRegisterStatus(Handler h)
    {
        // Removes the handler added by registerSipRegisterStatus.
        mRegt.unRegistFor3GppRegistStatus(h);
    }

    @Override
    public void setMediaTBCP(IProxyMediaEngine mMediaEngine, int mProtocol, long mTBCPClientId)
    {
        mCi.setMediaTBCP(mMediaEngine, mProtocol, mTBCPClientId);
    }

    @Override
    public String getTUN()
    {
        return mCi.getTUN();
    }

    @Override
    public int rraAbilityRequest(int callId, String headerText)
    {
        return mPct.rraAbilityRequest(callId, headerText);
    }
    
    @Override
    public int requestUpGradeToEmergency(int callId)
    {
        return mPct.requestUpGradeToEmergency(callId);
    }
}
