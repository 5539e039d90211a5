/*
 * Tracks 3GPP SIP registration for a UserInfo owned by the caller. Being a Handler, it subscribes
 * itself to the 3GPP phone's SIP register status in the constructor. Each REGISTER_STATUS_CHANGED
 * message that reports success marks the user registered; when SMManager is available, it also
 * copies the number, country code, name and emergency numbers into the UserInfo.
 */
package lte.trunk.ecomm.callservice.logic.enable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.bean.UserInfo;
import lte.trunk.ecomm.callservice.t3gpp.T3GppPhone;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class T3GppLoginController extends Handler
{
    private static final String TAG = "T3GppLoginController";
    
    public static final int REGISTER_STATUS_CHANGED = 101;
    
    private UserInfo mUserInfo = null;
    
    private Context mContext = null;
    
    private T3GppPhone mPhone = null;
    
    /**
     * Must be constructed on a thread with a Looper, because the implicit Handler() super
     * constructor binds to it; with no 3GPP phone, nothing is subscribed.
     */
    public T3GppLoginController(Context context, UserInfo userInfo)
    {
        mContext = context;
        mUserInfo = userInfo;
        PhoneFactory.makePhone();
        mPhone = PhoneFactory.get3GppPhone();
        if (mPhone != null)
        {
            mPhone.registerSipRegisterStatus(this, REGISTER_STATUS_CHANGED, null);
        }
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case REGISTER_STATUS_CHANGED:
                // The payload is read as a Boolean; a failed registration leaves UserInfo
                // untouched, including hasRegister.
                boolean isSuccess = (Boolean) MsgToObjUtils.covertMessageToObj(msg);
                if (isSuccess)
                {
                    if (null != mUserInfo)
                    {
                        mUserInfo.hasRegister = true;
                        mUserInfo.loginMode = 0;
                        mUserInfo.isDefaultUser = false;
                        
                        SMManager smManager = SMManager.getDefaultManager();
                        // Without SMManager only the flags are set; the number and names keep
                        // their previous values.
                        if (smManager != null)
                        {
                            mUserInfo.userDn = smManager.getUserdn();
                            UserNumberUtil.UserNumber userNumber = UserNumberUtil.getIdNumber(mUserInfo.userDn);
                            // countryCode becomes empty when the number cannot be parsed.
                            mUserInfo.countryCode = (null != userNumber) ? userNumber.countryNumber : "";
                            mUserInfo.userName = smManager.getUserName();
                            mUserInfo.emgGrpNum = smManager.getEmgCallNum();
                            mUserInfo.emgPrivateNum = smManager.getEmgCallNum();
                        }                
                        
                        MyLog.i(TAG, "user info:" + mUserInfo);
                        
                    }
                }
                break;
            
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
