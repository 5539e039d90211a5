/*
 * Base call-token policy that picks a conflict handler by the type of the onstage ring or call.
 * Most handlers fall back to conflictRingDefault or conflictCallDefault and so return RESULT_NONE
 * unless a subclass overrides them. Its own TD check returns 0, and processFinalResult then turns
 * the simplified ring and call results into a manager callback whose return value becomes the
 * token code. It also serves as the TD request listener, answering 1 for allowed and -1 for
 * rejected or error.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AbstractAudioTokenManager;
import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class CallTokenStrategy  extends AbstractAudioConflictStrategy
		implements IAudioConflictStrategyContractor.ICallRequestListener
{




    @Override
    protected int processPromptResult(final int result)
    {
        // The literals match RESULT_ALLOWED_PROMPT (2) and RESULT_HIJACKED_PROMPT (8), the only
        // values the base flow passes in.
        if (2 == result)
        {
            MyLog.i(TAG, "check result call allow");
            return mManager.onCallAllowed();
        }
        else if (8 == result)
        {
            MyLog.i(TAG, "check result call hijacked");
            return mManager.onCallHijacked();
        } else
        {
            MyLog.i(TAG, "check result reject. ret:"+ result + " for type:"+ mNewInfo.type);

            return RESULT_REJECTED;
        }

    }

    @Override
    protected int processFinalResult(final int resultRing, final int resultCall, final int tdRet)
    {

        final IAudioConflictStrategyContractor manager = mManager;
        // This is a bit test on the plain results: any code with bit 2 set, such as
        // RESULT_HIJACKED (4), counts as a hijack, whether it came from the ring step or the call
        // step.
        final boolean hasHijacked = (resultCall & RESULT_HIJACKED) > 0
                || (resultRing & RESULT_HIJACKED) > 0;
 

        // With this class's own TD check, tdRet is 0, so the default branch decides.
        switch (tdRet)
        {

            case RESULT_REJECTED:
                //当前功能依赖错误，直接拒绝
                MyLog.i(TAG, "check result rejected by td but it is wrong!!!");
                return AbstractAudioTokenManager.TOKEN_REJECT;

            case RESULT_ALLOWED:

                if (hasHijacked)
                {
                    MyLog.i(TAG, "check result final td allow local hijacked");

                    return manager.onCallHijacked();
                } else
                {
                    MyLog.i(TAG, "check result final td local allow");

                    return manager.onCallAllowed();
                }

            // A TD hijack with no local hijack goes to the TD-specific callback; otherwise the
            // local hijack wins.
            case RESULT_HIJACKED:

                if (hasHijacked)
                {
                    MyLog.i(TAG, "check result final td local hijack");

                    return manager.onCallHijacked();
                } else
                {

                    MyLog.i(TAG, "check result final td hijacked");

                    return manager.onCallHijackedByTd();


                }

            // Example: ring 0 and call 1 (after its release flag was stripped) is allowed through
            // bit 0. Ring 0, call 0 and TD 0 falls through to TOKEN_REJECT, so a call that meets
            // no conflict at all is rejected unless the TD check or a handler reports allowed.
            default:

                if (hasHijacked)
                {
                    MyLog.i(TAG, "check result final hijacked?");

                    return manager.onCallHijacked();
                }
                else if ((resultCall & RESULT_ALLOWED) > 0
                        || (resultRing & RESULT_ALLOWED) > 0)
                {
                    MyLog.i(TAG, "check result final allow?");


                    return manager.onCallAllowed();
                } else
                {
                    MyLog.i(TAG, "check result final none:"+ tdRet+" for type:"+ mNewInfo.type);

                    return AbstractAudioTokenManager.TOKEN_REJECT;
                     
                }


        }
    }

    @Override
    protected int checkConflictWithTd()
    {
        return 0;
    }






    @Override
    protected int checkOnstageRingToken(final AudioCallInfo onstageRing)
    {
        // Types 1 and 4 share the call handler and types 2 and 3 share the video monitor handler;
        // every other ring type goes to conflictRingDefault.
        switch (onstageRing.type)
        {
            // video call, audio call
            case 1:
            case 4:
                return conflictRingWithCall(onstageRing);
            // video monitor, video upload
            case 2:
            case 3:
                return conflictRingWithVideoMonitor(onstageRing);

            default:
                return conflictRingDefault(onstageRing);

        }
    }

    protected int conflictRingDefault(final AudioCallInfo onstageRing)
    {
        return RESULT_NONE;
    }
    //token-specific.Ring

    protected int conflictRingWithVideoMonitor(final AudioCallInfo onstageRing)
    {
        return conflictRingDefault(onstageRing);
    }



    protected int conflictRingWithCall(final AudioCallInfo onstageRing)
    {
        return conflictRingDefault(onstageRing);
    }

    //token-specific.Call

    @Override
    protected int checkOnstageCallToken(final AudioCallInfo onstageCall)
    {
        switch (onstageCall.type)
        {
            // video call
            case 1:
                return conflictCallVideoCall(onstageCall);
            // video monitor
            case 2:
                return conflictCallVideoMonitor(onstageCall);
            // video upload
            case 3:
                // Video upload is handled exactly like video monitor.
                return conflictCallVideoMonitor(onstageCall);
            // poc
            case 5:
            {
            	// Only poc (type 5) releases its TD call when hijacked. Group video (type 9)
            	// reuses conflictCallWithPoc through conflictCallGroupVideo but skips this
            	// release.
            	final int result = conflictCallWithPoc(onstageCall);
            	if(hasFlagHijack(result))
            	{
            		mManager.getTDConflictManager().releaseCall(128);
            	}
                return result;
            }
            // group video
            case 9:
                return conflictCallGroupVideo(onstageCall);
            // half duplex call
            case 10:
                return conflictCallWithHalfDuplex(onstageCall);
            // ambient call
            case 11:
                return conflictCallWithAmbientCall(onstageCall);
            // audio call
            case 4:
                return conflictCallAudioCall(onstageCall);
            default:
                return conflictCallDefault(onstageCall);

        }
    }
    protected int conflictCallGroupVideo(final AudioCallInfo onstageCall)
    {
        return conflictCallWithPoc(onstageCall);
    }

    protected int conflictCallDefault(final AudioCallInfo onstageCall)
    {
        return RESULT_NONE;
    }

    protected int conflictCallWithHalfDuplex(final AudioCallInfo onstageCall)
    {
        return conflictCallDefault(onstageCall);
    }


    protected int conflictCallAudioCall(final AudioCallInfo onstageCall)
    {
        return conflictCallDefault(onstageCall);
    }
    protected int conflictCallVideoCall(final AudioCallInfo onstageCall)
    {
        return conflictCallDefault(onstageCall);
    }


    protected int conflictCallVideoMonitor(final AudioCallInfo onstageCall)
    {
        return conflictCallDefault(onstageCall);
    }

    protected int conflictCallWithPoc(final AudioCallInfo onstageCall)
    {
        return conflictCallDefault(onstageCall);
    }


    protected int conflictCallWithAmbientCall(final AudioCallInfo onstageCall)
    {
        MyLog.i(TAG, "<Old CallToken :> ambient <Result: Release Old Call>");
        // Only the release flag is returned, so after simpleResult the plain code is 0 and the
        // final decision rests on the ring and TD results.
        return RESULT_RELEASE_ONSTAGE_CALL;
    }

    /**
     * Returns the same value as RESULT_ALLOWED.
     */
    @Override
    public int onAllowed()
    {
        return 1;
    }

    /**
     * Both rejection and error map to -1, the value of RESULT_REJECTED.
     */
    @Override
    public int onRejected()
    {
        return -1;
    }

    @Override
    public int onError()
    {
        return -1;
    }



}
