/*
 * Policy for an ambient call. It rejects whenever a ring token is held, and for every onstage call
 * type that is routed to conflictCallDefault or to the ambient handler, then asks TD with code 256
 * and no listener.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.log.MyLog;

class CallTokenStrategyAmbient extends CallTokenStrategy
{
    /**
     * ambient call特殊处理
     */
    @Override
    protected int conflictCallWithAmbientCall(final AudioCallInfo onstageCall)
    {
        MyLog.i(TAG, "<Old CallToken :> ambient <New Call TYPE :> ambient "
                + "<Result: REJECT New Call>");

        // Ambient over ambient is rejected, instead of the base rule of releasing the onstage
        // call.
        return RESULT_REJECTED;
    }

    @Override
    protected int conflictRingDefault(final AudioCallInfo onstageRing)
    {
        MyLog.i(TAG, "mRingTokenUser is not null, reject half duplex call request ");
        return RESULT_REJECTED;
    }

    @Override
    protected int conflictCallDefault(final AudioCallInfo onstageCall)
    {
        MyLog.i(TAG, "the type is half duplex call and token reject");
        return RESULT_REJECTED;
    }

    @Override
    protected int checkConflictWithTd()
    {
        return mManager.requestTdCall(256, mNewInfo, null);
    }




}
