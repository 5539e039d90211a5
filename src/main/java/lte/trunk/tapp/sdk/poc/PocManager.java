/*
 * Gives apps a local facade over the remote POC service: each public method logs, forwards to
 * PocServiceProxy and turns the outcome into a PocConstants status or a fallback value. Both
 * constructors build the same chain. A PocMessageListener is created first and handed to a new
 * PocServiceProxy, and a PocDeathRecipient is then linked so that loss of the service process
 * reaches IPocCallback. Calls that return a code follow one rule: the service's answer is passed
 * through, any Exception becomes POC_SERVICE_INVOKE_ERROR (1003), and a null proxy becomes
 * POC_SERVICE_NOT_RUNNING (1002). Query methods instead fall back to null, 0, false or a fixed
 * number. The callback field is static, so every instance shares it.
 */
package lte.trunk.tapp.sdk.poc;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.utils.ErrorStringUtil;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.server.IMessageListener;

/**
 * 
 * POC Manager
 * 
 */
public class PocManager
{

    /**
     * <p>
     * Tag
     */
    private static final String TAG = "PocManager";

    /**
     * <p>
     * PoC Service Name
     */
    public static final String SVC_NAME = "pocsvc";
    
    /**
     * <p>
     * POC Callback, notified when the POC process dies
     */
    private static IPocCallback mPocCallback = null;
    
    /**
     * <p>
     * PoC Service Proxy
     */
    protected PocServiceProxy mServiceProxy = null;

    /**
     * <p>
     * PoC Message Listener
     */
    private PocMessageListener mPocMsgListener = null;
    
    /**
     * <p>
     * Context
     */
    private Context mContext = null;

    /**
     * PocManager constructor
     * 
     * @param context
     *            the {@code Context} used to reach the POC service
     */
    
    public PocManager(Context context){
    	// Only this constructor calls ErrorStringUtil.init, so an app that uses only the
    	// two-argument constructor skips that step.
    	MyLog.i(TAG, "PocManager");
    	
        mContext = context;
        // The listener must exist before the proxy, because the proxy takes it as a constructor
        // argument.
        mPocMsgListener = new PocMessageListener();
        mServiceProxy = new PocServiceProxy(mContext, mPocMsgListener);
        // Linking is done only after the proxy exists, and each PocManager links its own recipient
        // object.
        mServiceProxy.linkToDeath(new PocDeathRecipient());
        ErrorStringUtil.init(context);
    }

    /**
     * PocManager constructor
     * 
     * @param context
     *            the {@code Context} used to reach the POC service
     * @param callback
     *            notified when the POC process dies
     */
    public PocManager(Context context, IPocCallback callback)
    {
    	MyLog.i(TAG, "PocManager");
        mContext = context;

        mPocMsgListener = new PocMessageListener();
        mServiceProxy = new PocServiceProxy(mContext, mPocMsgListener);
        mServiceProxy.linkToDeath(new PocDeathRecipient());
        // The field is static, so this assignment replaces the callback for every PocManager
        // instance, including ones built earlier. Passing null stops death notifications for all
        // of them.
        mPocCallback = callback;
    }

    /**
     * Get the current session
     * 
     * @return PocSessionInfo
     */
    public PocSessionInfo getPocSession()
    {
    	MyLog.i(TAG, "getPocSession");
    	// Null is returned both when the proxy is missing and when the remote call throws, so
    	// callers must treat null as "no session information available".
    	PocSessionInfo ret = null;
        if (mServiceProxy != null)
        {
            try
            {
                ret = mServiceProxy.getPocSession();
            }
            catch (Exception e)
            {
            	// The exception is only logged at info level and swallowed. Unlike the int
            	// methods, no error code can be reported here.
            	MyLog.i(TAG, e.toString());
            }
        }
        else
        {
        	MyLog.e(TAG, "getSpeakMan mServiceProxy is null!");
        }
        return ret;
    }

    /**
     * Press the voice call key
     * 
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int pocPress()
    {
    	MyLog.i(TAG, "pocPress");
    	// This value is replaced on every branch below, so the caller always gets either the
    	// service's own code or 1002/1003.
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // The service's code is returned unchanged. For example, it may be 1000 on success
                // or another PocConstants code chosen by the service.
                ret = mServiceProxy.pocPress();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                // Any Exception is mapped to 1003, including a RemoteException from a dead binder
                // and runtime exceptions from the proxy.
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "pocPress mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Release the voice call key
     * 
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int pocRelease()
    {
    	MyLog.i(TAG, "pocRelease");
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // As in pocPress, the service's return value is passed through unchanged.
                ret = mServiceProxy.pocRelease();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "pocPress mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Select the group
     * 
     * @param isUserOp
     *            Whether the flag is an incoming call user operation
     * @param groupName
     *            Group Number
     * @return
     *         <p>
     *         POC_CALL_REMOTENUM_CANNOT_BE_NULL
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SELECT_GROUP_FAIL
     *         <p>
     *         POC_SUCCESS
     */
    public int pocSelectGroup(boolean isUserOp, String groupName)
    {
    	MyLog.i(TAG, "pocSelectGroup");
    	int ret = PocConstants.POC_SUCCESS;
        // The null check runs before the proxy check, so a null groupName yields 1005 even when
        // the service is unavailable. An empty string is not rejected and is forwarded as is.
        if (groupName == null)
        {
        	MyLog.w(TAG, "pocSelectGroup groupName is null!");
            return PocConstants.POC_CALL_REMOTENUM_CANNOT_BE_NULL;
        }
        if (mServiceProxy != null)
        {

            try
            {
                // isUserOp and groupName are forwarded unchanged. Failure to select is reported by
                // the service's return code, for example 1009.
                ret = mServiceProxy.pocSelectGroup(isUserOp, groupName);
            }
            catch (Exception e)
            {
            	// Only the exception class name is logged here, not its message as in the other
            	// methods.
            	MyLog.e(TAG, "Exception: " + e.getClass().getName());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "pocSelectGroup mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Emergency Call
     * 
     * @param groupName
     *            Group Number
     * @param isHotMicEnable
     *            Whether the hot microphone is enabled
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SELECT_GROUP_FAIL
     *         <p>
     *         POC_SUCCESS, Emergency call successful
     */
    public int pocEmergencyPress(String groupName, boolean isHotMicEnable)
    {
    	// groupName goes through Utils.toSafeText before it is logged. It is not null-checked
    	// here, unlike in pocSelectGroup, and is forwarded exactly as given.
    	MyLog.i(TAG, "pocEmergencyPress groupName:" + Utils.toSafeText(groupName) + " isHotMicEnable:" + isHotMicEnable);
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // Both arguments go to the service unchanged, and its code is returned as the
                // result.
                ret = mServiceProxy.pocEmergencyPress(groupName, isHotMicEnable);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "pocEmergencyPress mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Set Hot Microphone
     * 
     * @param isEnable
     *            Hot microphone flag passed to the POC service
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int pocSetHotMicrophone(boolean isEnable)
    {
    	MyLog.i(TAG, "pocSetHotMicrophone isEnable:" + isEnable);
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // The flag is forwarded as given, and the service's code is returned.
                ret = mServiceProxy.pocSetHotMicrophone(isEnable);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "pocSetHotMicrophone mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Close Hot Microphone
     * 
     * @param isEnable
     *            Hot microphone flag passed to the POC service
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int pocCloseHotMicrophone(boolean isEnable)
    {
    	MyLog.i(TAG, "pocCloseHotMicrophone isEnable:" + isEnable);
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // This close operation still takes a boolean, which is forwarded unchanged
                // alongside the close request.
                ret = mServiceProxy.pocCloseHotMicrophone(isEnable);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "pocCloseHotMicrophone mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Release the normal call and emergency call
     * 
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int hangup()
    {
    	MyLog.i(TAG, "hangup");
    	// The proxy's hangup result is never read, so this method returns 1000 whenever the call
    	// completes without throwing.
    	int ret = PocConstants.POC_SUCCESS;

        if (mServiceProxy != null)
        {
            try
            {
                // Any return value from the remote call is discarded.
                mServiceProxy.hangup();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "hangup mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Release the emergency call
     * 
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int hangupEmergencyCall()
    {
    	MyLog.i(TAG, "hangupEmergencyCall");
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // As in hangup, success here only means the remote call did not throw.
                mServiceProxy.hangupEmergencyCall();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "hangupEmergencyCall mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Release the conversation
     * 
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int releaseCall()
    {
    	MyLog.i(TAG, "releaseCall");
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // Success again only means no exception was raised; the service's own outcome is
                // not inspected.
                mServiceProxy.releaseCall();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "releaseCall mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Set the current speaker mute
     * 
     * @param isMute
     *            Whether the speaker is muted
     * @return
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SUCCESS
     */
    public int setSpeakerMute(boolean isMute)
    {
    	MyLog.i(TAG, "setSpeakerMute:" + isMute);
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // The service's response is discarded, so the mute state it actually applied is
                // not confirmed to the caller.
                mServiceProxy.setSpeakerMute(isMute);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "setSpeakerMute mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * set enhanced audio record mode
     * 
     * @param mode Audio Record Mode
     * @return
     */
    public int setEnhancedAudioRecordMode(int mode)
    {
    	// The return value follows the same rule: 1000 if no exception, 1003 on exception, 1002
    	// without a proxy.
    	MyLog.i(TAG, "setEnhancedAudioRecordMode: mode=" + mode);
    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // The mode value is forwarded without range checking.
                mServiceProxy.setEnhancedAudioRecordMode(mode);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "setEnhancedAudioRecordMode mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * set enhanced audio record ports
     * 
     * @param portToReceiveLocalRtp
     * @param portToReceiveLocalRtcp
     * @param portToReceiveRemoteRtp
     * @param portToReceiveRemoteRtcp
     * @return
     */
    public int setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp,
            int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp)
    {

    	// Each port is turned into a String and passed through Utils.toSafeText before it is
    	// concatenated into the log line.
    	MyLog.i(TAG, 
        		"setEnhancedAudioRecordPorts: portToReceiveLocalRtp=" + Utils.toSafeText(String.valueOf(portToReceiveLocalRtp))
                + " portToReceiveLocalRtcp=" + Utils.toSafeText(String.valueOf(portToReceiveLocalRtcp)) + 
                " portToReceiveRemoteRtp="
                + Utils.toSafeText(String.valueOf(portToReceiveRemoteRtp)) + " portToReceiveRemoteRtcp="
                + Utils.toSafeText(String.valueOf(portToReceiveRemoteRtcp)));

    	int ret = PocConstants.POC_SUCCESS;
        if (mServiceProxy != null)
        {
            try
            {
                // The four ports are forwarded in the same order as the parameters, with no
                // validation of their range.
                mServiceProxy.setEnhancedAudioRecordPorts(portToReceiveLocalRtp, portToReceiveLocalRtcp, portToReceiveRemoteRtp,
                        portToReceiveRemoteRtcp);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "setEnhancedAudioRecordPorts mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }

    /**
     * Get POC configuration information of the group
     * 
     * @return groupList
     */
    public String getPocConfigSelectGroup()
    {
    	MyLog.i(TAG, "getPocConfigSelectGroup");
        // Null is the fallback for both a missing proxy and a failed call, and the service's
        // string is returned unparsed.
        String ret = null;
        if (mServiceProxy != null)
        {
            try
            {
                ret = mServiceProxy.getPocConfigSelectGroup();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            }
        }
        else
        {
        	MyLog.e(TAG, "getPocConfigSelectGroup mServiceProxy is null!");
        }
        return ret;
    }

    /**
     * Get the status of the current PocEmergency
     * 
     * @return
     *         <p>
     *         POC_NON_EMERGENCY
     *         <p>
     *         POC_OUTGOING_EMERGENCY
     *         <p>
     *         POC_INCOMING_EMERGENCY
     *         <p>
     *         POC_SERVICE_INVOKE_ERROR
     *         <p>
     *         POC_SERVICE_NOT_RUNNING
     */
    public int getPocEmergencyStatus()
    {
    	MyLog.i(TAG, "getPocEmergencyStatus");
    	// This -1 is replaced on every branch. Callers can tell service states from failures by
    	// value: states are 0, 1 and 2 (non-emergency, outgoing, incoming), while failures are
    	// 1002 or 1003.
    	int ret =-1 ;
        if (mServiceProxy != null)
        {
            try
            {
                ret = mServiceProxy.getPocEmergencyStatus();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
                ret = PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
        }
        else
        {
        	MyLog.e(TAG, "getPocEmergencyStatus mServiceProxy is null!");
            ret = PocConstants.POC_SERVICE_NOT_RUNNING;
        }
        return ret;
    }
    
    /**
     * Get the state of the current switch
     * 
     * @return
     *         <p>
     *         true
     *         <p>
     *         false
     */
    public boolean getMCPTTMode()
    {
    	MyLog.i(TAG, "getMCPTTMode");
    	
    	// False is returned for a real false, for a missing proxy (which is not logged) and for an
    	// exception, so callers cannot tell "off" from "unavailable".
    	boolean mode = false;
        if (mServiceProxy != null)
        {
            try
            {
            	mode = mServiceProxy.getMCPTTMode();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            	// Resetting to false on failure keeps any partial state from the try block out of
            	// the result.
            	mode = false;
            }
        }
        return mode;
    }
    
    /**
     * Get the current MCPTT user status
     * 
     * @return the user status, or null if unavailable
     */
    public String getMCPTTUserStatus()
    {
    	MyLog.i(TAG, "getUserStatus");
    	
    	// Null means the proxy is missing or the call threw. A missing proxy is not logged here.
    	String userStatus = null;
        if (mServiceProxy != null)
        {
            try
            {
            	userStatus = mServiceProxy.getMCPTTUserStatus();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            	userStatus = null;
            }
        }
        return userStatus;
    }

    /**
     * Returns the session id supplied by the service. It returns null when the proxy is missing or
     * the remote call throws, and either case is indistinguishable from the service itself
     * returning null.
     */
    public String getPreGroupCallSessionId()
    {
    	MyLog.i(TAG, "getPreGroupCallSessionId");
    	String id =null;
        if (mServiceProxy != null)
        {
            try
            {
            	id = mServiceProxy.getPreGroupCallSessionId();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            }
        }
        return id;
    }

    /**
     * get current listening mode
     * 
     * @return
     */
    public int getCurrentListeningMode()
    {
    	MyLog.i(TAG, "getCurrentListeningMode");
    	// The value 6 is returned unchanged when the proxy is missing or the call throws, so
    	// callers cannot tell it from a real answer of 6.
    	int mode = 6;

        if (mServiceProxy != null)
        {
            try
            {
                mode = mServiceProxy.getCurrentListeningMode();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            }
        }
        return mode;
    }

    /**
     * getMultGroupCallLostRate
     * 
     * @return the lost rate, 0 if unavailable
     */
    public int getMultGroupCallLostRate()
    {
    	MyLog.i(TAG, "getMultGroupCallLostRate");
    	// Zero is also the fallback on failure, so a real zero from the service looks the same as
    	// "unavailable".
    	int lostrate = 0;
        if (mServiceProxy != null)
        {
            try
            {
                lostrate = mServiceProxy.getMultGroupCallLostRate();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            }
        }
        return lostrate;
    }

    /**
     * getTmgiList
     * 
     * @return result, list
     */
    public List<String> getTmgiList()
    {
    	MyLog.i(TAG, "getTmgiList");
    	// On failure this stays null rather than becoming an empty list, so callers must
    	// null-check before iterating.
    	List<String> tmgiList = null;
        if (mServiceProxy != null)
        {
            try
            {
                tmgiList = mServiceProxy.getTmgiList();
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            }
        }
        return tmgiList;
    }

    /**
     * boostUpVolume
     * 
     * @param disable, disable parameter
     * @return
     *         <p>
     *         result from the POC service, 0 if unavailable
     */
    public int boostUpVolume(boolean disable)
    {
    	MyLog.i(TAG, "boostUpVolume disable=" + disable);
    	// Zero is returned when the proxy is missing or the call throws. A missing proxy is logged
    	// at error level, but an exception is only logged at info level.
    	int ret = 0;
        if (mServiceProxy != null)
        {
            try
            {
                // The disable flag is forwarded unchanged, and the service's int result is passed
                // back as is.
                ret = mServiceProxy.boostUpVolume(disable);
            }
            catch (Exception e)
            {
            	MyLog.i(TAG, e.toString());
            }
        }
        else
        {
        	MyLog.e(TAG, "boostUpVolume mServiceProxy is null!");
        }
        return ret;
    }

    /**
     * <p>
     * POC PocMessageListener Defined
     */
    private class PocMessageListener extends IMessageListener.Stub
    {

        /**
         * Every message delivered to this listener is ignored. The object exists so the proxy can
         * be constructed with a listener.
         */
        @Override
        public void processMessage(EMessage msg) throws RemoteException
        {
            // Nothing is dispatched, so no PocManager state changes in response to service
            // messages.
            return;
        }

    }

    /**
     * <p>
     * POC PocDeathRecipient Defined
     */
    private class PocDeathRecipient implements IDeathRecipient
    {

        /**
         * Runs when the proxy reports the service's death through the recipient linked in the
         * constructor. It reads the static callback at that moment, so it uses whichever callback
         * was set most recently by any instance. Every instance links its own recipient, but all
         * of them share that one callback.
         */
        @Override
        public void onDeath()
        {
        	MyLog.i(TAG, "PocManager PocDeathRecipient onDeath ......");
            // The callback is null when only the one-argument constructor has been used, or after
            // null was passed to the two-argument one. In that case the death is only logged.
            if (mPocCallback == null)
            {
            	MyLog.i(TAG, "PocManager PocDeathRecipient mPocCallback  is null");
                return;
            }
            mPocCallback.onPocProcessDeath();
        }

    }
}
