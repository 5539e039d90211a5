/*
 * Tracks whether the terminal works in trunked or direct mode. Enterprise terminals ask the SME
 * manager for the current group call type. They also register a single callback that updates the
 * cached flag and forwards each change to one registered listener. Other terminals derive the
 * answer from channel mode and the solution name.
 */
package lte.trunk.ecomm.common.utils;

import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;

/**
 * 工具类：SME工具类。 <br/>
 * 
 */
public class SmeUtils
{
	private final static String TAG = "SmeUtils";

	private static CallTypeStateListener mListener = null;
	
	private static boolean mIsWorkInBtrunc = false;
	
	private static SmeCallTypeChangeListener mSmeCallTypeListener;
	
	public static void registerListener()
	{
		// The null check limits registration to once per process, and only enterprise terminals
		// register.
		if (Ability.isEnterpriseTerminal()  && mListener == null)
		{
			mListener = new CallTypeStateListener()
			{
				@Override
                public void onCurrentSupportGrpCallTypeChanged(int currentGprType)
                {
                    MyLog.i(TAG, "onCurrentSupportGrpCallTypeChanged currentGprType = " + currentGprType);
                    
                    // 8 表示集群呼叫类型
                    if (currentGprType == 8)
                    {
                    	mIsWorkInBtrunc = true;
                    }
                    else
                    {
                    	mIsWorkInBtrunc = false;
                    }
                    
                    // Only the listener most recently passed to addCallTypeChangeListener is
                    // notified.
                    if (null != mSmeCallTypeListener)
                    {
                    	mSmeCallTypeListener.onCallTypeChange(currentGprType);
                    }
                }
				@Override
				public void onCurrentSupportPtpCallTypeChanged(int callType) {	
				}
			};
			
			SMEManager.getDefault().listen(mListener, 1);
		}
	}
	
	/**
	 * 
	 * <p>签名：isWorkInBtrunc<br/>
	 * <功能详述>判断当前是否工作在集群模式<br/>
	 * @return
	 * <p></p>
	 */
	public static boolean isWorkInBtrunc()
	{
		// This runs on every query so the callback is in place before the first read.
		registerListener();
		
		if (Ability.isEnterpriseTerminal())
		{
			// Polls the current value instead of trusting the cached flag, then stores it for the
			// callback to update.
			mIsWorkInBtrunc = (SMEManager.getDefault().getCurrentSupportGrpCallType() == 8);
		}
		else
		{
			// Non-enterprise terminals report trunked mode only in channel mode with a "Btrunc" or
			// "B-TrunCR2" solution.
			if (PlatformOperator.isChannelMode())
	        {
				if (PlatformOperator.isBtruncSolutionMode())
				{
					mIsWorkInBtrunc = true;
				}
				else
				{
					mIsWorkInBtrunc = false;
				}
	        }
	        else
	        {
	        	mIsWorkInBtrunc = false;
	        }
		}
		return mIsWorkInBtrunc;
	}
	
	/**
	 * 
	 * <p>签名：isWorkInDMO<br/>
	 * <功能详述>判断当前是否工作在直通模式<br/>
	 * @return
	 * <p></p>
	 */
	public static boolean isWorkInDMO()
	{
		if (Ability.isEnterpriseTerminal())
		{
			return (SMEManager.getDefault().getCurrentSupportGrpCallType() == 2);
		}
		else
		{
			return false;
		}
	}
	
	public static void addCallTypeChangeListener(SmeCallTypeChangeListener listener)
	{
		// Replaces any earlier listener; passing null stops forwarding.
		mSmeCallTypeListener = listener;
	}
	
	public interface SmeCallTypeChangeListener
	{
		public void onCallTypeChange(int newCallType);
	}
}
