/*
 * Decides whether a new call may take the audio token by checking, in this order, the onstage ring
 * token, the onstage call token and a TD conflict check, then mapping the outcome to an
 * AbstractAudioTokenManager token code. checkToken first stores the new call and its manager in
 * fields that every later step reads, so two overlapping checks on one instance would overwrite
 * each other. Result codes may carry release or hijack instructions in bits 10 and 11; subclasses
 * supply the per-type decisions and the final mapping.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AbstractAudioTokenManager;
import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public abstract class AbstractAudioConflictStrategy implements
		IAudioConflictStrategyContractor.IAudioConflictStrategy
{

	/**
	 *请求方被拒绝，导致申请失败
	 *可能的原因：占用方优先级更高；或占用方重要音频，为请求方抢到
	 *此返回结果该电话无需显示动画
	 *
	 */
	public static final int RESULT_REJECTED  = -1;


	/**
	 * 请求方被多线冲突拒绝
	 *
	 */
	public static final int RESULT_REJECTED_MULTILINE  = -2;


	/**
	 *请求方，直接允许占用
	 *
	 */
	public static final int RESULT_NONE  = 0;

	/**
	 *请求方可以占用，且占用成功
	 *请求方需要显示 正常接续电话动画
	 */
	public static final int RESULT_ALLOWED  = 1;


	/**
	 *请求方需要占用，但是弹出提示框给用户是否继续占用，如抢占VIP或紧急提示用户
	 *请求成功则继续占用，失败，则 释放申请令牌，
	 */
	public static final int RESULT_ALLOWED_PROMPT  = 2;

	/**
	 * 占用方，被抢，需要显示连接终端
	 *
	 */
	public static final int RESULT_HIJACKED  = 4;


	/**
	 * 占用方，被抢，需要弹出提示框给用户
	 *
	 */
	public static final int RESULT_HIJACKED_PROMPT  = AbstractAudioConflictStrategy.RESULT_ALLOWED_PROMPT* 4 ;
	/**
	 * result 中附加标志位所占的位
	 */

	public static final int RESULT_EXTRA_FLAGS  = (1 << 11) | (1 << 10);


	/**
	 * 先释放所有权的对象，再唤醒音频和动画
	 *
	 */
	public static final int RESULT_RELEASE_ONSTAGE_CALL = 1 << 11;



	/**
	 * 先强占当前所有权的对象，再唤醒音频和动画
	 *
	 */
	public static final int RESULT_HIJACK_ONSTAGE_CALL = 1 << 10;




	protected static final String TAG = "TAppAudioService";
 
 
    
    
 

	protected  IAudioConflictStrategyContractor mManager;

	protected  AudioService.AudioCallInfo mNewInfo;

	protected static boolean hasFlagRelease(int result)
	{
		return (result & RESULT_RELEASE_ONSTAGE_CALL) != 0;
	}

	protected static boolean hasFlagHijack(int result)
	{
		return (result & RESULT_HIJACK_ONSTAGE_CALL) != 0;
	}

	/**
	 * Clears bits 10 and 11 (mask 3072) so the plain result remains; for example 2049 becomes 1
	 * (RESULT_ALLOWED) and 1024 alone becomes 0 (RESULT_NONE).
	 */
	protected static int simpleResult(int result)
	{
		return  result & ~RESULT_EXTRA_FLAGS;
	}

	protected static int getResultFlags(int result)
	{
		return  result & RESULT_EXTRA_FLAGS;
	}

	/**
	 * Reads node T1615 of cm_tapp_config; a missing value defaults to "1", so priority
	 * interruption is on unless the stored value is something other than 1, compared
	 * case-insensitively.
	 */
	public static boolean isInterruptedByPriority()
	{
		String nodeUri = DataManager.getUriFor("cm_tapp_config", "T1615");
		String value = DataManager.getDefaultManager().getString(nodeUri, "1");

        if (value.equalsIgnoreCase("1") == true)
        {
            return true;
        }
        else
        {
            return false;
        }
	}
	/**
	 * A null call or manager throws IllegalArgumentException before the fields are overwritten, so
	 * a failed check leaves the previous values in place.
	 */
	protected void onGetInfoArgument(final AudioService.AudioCallInfo info, final IAudioConflictStrategyContractor manager)
	{
		if(null == info || null == manager)
		{
			throw new IllegalArgumentException("null argument:info="+info + ". manager="+manager);
		}
	
		mNewInfo = info;
		mManager = manager;
	
	}

	@Override
	public int checkToken(final AudioService.AudioCallInfo info, final IAudioConflictStrategyContractor manager)
	{
		onGetInfoArgument(info, manager);

		return checkOnstageTokens();
	}





	protected int checkOnstageTokens()
	{
		final IAudioConflictStrategyContractor manager = mManager;

		//step 1 :ring condition,

		int resultRing = checkOnstageRingToken();
		// Rejections are tested before the flag bits because -1 has every bit set and would
		// otherwise also look like both a release and a hijack request.
		if (resultRing == RESULT_REJECTED || resultRing == RESULT_REJECTED_MULTILINE)
		{
			MyLog.i(TAG, "check result rejected by ring");
			return AbstractAudioTokenManager.TOKEN_REJECT;
		}
		else if (hasFlagRelease(resultRing))
		{
			MyLog.i(TAG, "check result release onstage ring");
			// Release takes precedence here: if a ring result carried both flags, only the release
			// would run. The call and TD steps below instead act on each flag independently.
			manager.releaseTheOnstageRing();

		} else if (hasFlagHijack(resultRing))
		{
			MyLog.i(TAG, "check result hijack onstage ring");
			manager.hijackTheOnstageRing();

			
		}

		resultRing = simpleResult(resultRing);


		//prompt 结果直接返回
		if (RESULT_HIJACKED_PROMPT == resultRing
				|| RESULT_ALLOWED_PROMPT == resultRing)
		{

			// A prompt result (2 for allowed, 8 for hijacked) ends the check here, so neither the
			// call token nor TD is consulted.
			return processPromptResult(resultRing);
		}

		//step2.1 :call condition,
		int resultCall = checkOnstageCallToken();

		// Unlike the ring step, a multi-line rejection from the call token is reported separately
		// as TOKEN_REJECT_MULTILINE.
		if (resultCall == RESULT_REJECTED)
		{
			MyLog.i(TAG, "check result rejected by call");
			return AbstractAudioTokenManager.TOKEN_REJECT;
		}else if (resultCall == RESULT_REJECTED_MULTILINE)
		{
			MyLog.i(TAG, "check result rejected by call multi-line");
			return AbstractAudioTokenManager.TOKEN_REJECT_MULTILINE;
		}

		if (hasFlagRelease(resultCall))
		{
			MyLog.i(TAG, "local release onstage call");
			releaseTheOnstageCall();

		} if(hasFlagHijack(resultCall))
		{
			MyLog.i(TAG, "local hijack onstage call");
			hijackTheOnstageCall();
		}
		resultCall = simpleResult(resultCall);


		//prompt 结果直接返回
		if (RESULT_HIJACKED_PROMPT == resultCall
				|| RESULT_ALLOWED_PROMPT == resultCall)
		{

			MyLog.i(TAG, "check result allowed directly by call");

			return processPromptResult(resultCall);
		}

		//step2.2 :TD condition,
		int tdRet = checkConflictWithTd();

		if (tdRet < 0)
		{
			//任何拒绝都导致占用失败
			MyLog.i(TAG, "check result rejected by td");

			return AbstractAudioTokenManager.TOKEN_REJECT;
		}


		if (hasFlagRelease(tdRet))
		{
			MyLog.i(TAG, "td release onstage call");
			releaseTheOnstageCall();

		} if(hasFlagHijack(tdRet))
		{
			MyLog.i(TAG, "td hijack onstage call");
			hijackTheOnstageCall();
		}
		tdRet = simpleResult(tdRet);


		//step3 :the subclass decides the final result
		return processFinalResult(resultRing, resultCall, tdRet);
	}


	/**
	 * Returns RESULT_NONE when no ring token is held, so the type-specific check only ever
	 * receives a non-null onstage ring.
	 */
	protected int checkOnstageRingToken()
	{
		final AudioService.AudioCallInfo onstageRing = mManager.getRingTokenInfo();
		if (null != onstageRing)
		{
			return checkOnstageRingToken(onstageRing);

		} else
		{
			return RESULT_NONE;
		}
	}
	protected int checkOnstageCallToken()
	{
		final AudioService.AudioCallInfo onstageCall = mManager.getCallTokenInfo();
		if (null != onstageCall)
		{
			return checkOnstageCallToken(onstageCall);

		} else
		{
			return RESULT_NONE;
		}
	}

	protected void hijackTheOnstageCall()
	{
		mManager.hijackTheOnstageCall();
	}

	protected void releaseTheOnstageCall()
	{
		mManager.releaseTheOnstageCall();
	}

	protected abstract int checkConflictWithTd();

	protected abstract int checkOnstageRingToken(final AudioService.AudioCallInfo onstageRing);

	protected abstract int checkOnstageCallToken(final AudioService.AudioCallInfo onstageCall);

	protected abstract int processPromptResult(final int result);

	/**
	 * Without an override, every check that gets this far is rejected.
	 */
	protected int processFinalResult(final int resultRing, final int resultCall, final int tdRet)
	{
		return AbstractAudioTokenManager.TOKEN_REJECT;
	}


	/**
	 * A null info is logged and treated as not outgoing, which sends callers down their incoming
	 * branch.
	 */
	protected boolean isOutGoingCall(final AudioService.AudioCallInfo audioCallInfo)
	{
		if (null == audioCallInfo)
		{
			MyLog.e(TAG, "isOutGoingCall error: audioCallInfo is null");
			return false;
		}

		// direction 1: outgoing
		return audioCallInfo.getDirection() == 1;
	}

	public IAudioConflictStrategyContractor getManager()
	{
		return mManager;
	}

	public AudioService.AudioCallInfo getNewInfo()
	{
		return mNewInfo;
	}
	
	
}
