/*
 * Private call session that also carries a flag saying whether the call may be upgraded to an
 * emergency call; the flag starts false and each set logs the new value.
 */
package lte.trunk.ecomm.callservice.t3gpp;

import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.tapp.sdk.log.MyLog;

public class T3GppPrivateCallSession extends PrivateCallSession
{

    private static final String TAG = "T3GppPrivateCallSession";
    
    /**
     * 是否可升级到紧急呼叫标识
     */
    private boolean isEmergencyCallUpgrade = false;

    public boolean isEmergencyCallUpgrade()
    {
        return isEmergencyCallUpgrade;
    }

    /**
     * 设置紧急呼叫是否可升级标识
     * @param emergencyCallUpgrade 是否可以升级
     */
    public void setEmergencyCallUpgrade(boolean emergencyCallUpgrade)
    {
        MyLog.i(TAG, "emergencyCallUpgrade = " + emergencyCallUpgrade);
        this.isEmergencyCallUpgrade = emergencyCallUpgrade;
    }

}
