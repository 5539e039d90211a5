package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.tdapi.TDConflictManager;

/**
 * Manager side that strategies call back into: token holders, release and hijack actions, result
 * callbacks and TD requests.
 */
public interface IAudioConflictStrategyContractor {
    AudioCallInfo getCallTokenInfo();
    AudioCallInfo getRingTokenInfo();
    AudioCallInfo getHijackedCallTokenInfo();
    void releaseTheOnstageCall();
    void notifyRestored(int sid);
    void notifyReleased(int sid);
    void releaseHijackedCall();
    void hijackTheOnstageCall();
    void setNoRestoreOnRelease();
    void sendCloseMicBroadcast();
    void releaseTheOnstageRing();
    void hijackTheOnstageRing();
    void notifyHijackedByRing();

    /**
     * The value these return is passed on as the strategy's own result, as RingTokenStrategy does.
     */
    int onCallHijacked();
    int onCallHijackedByTd();
    int onRingHijacked();
    int onRingAllowed();
    int onCallAllowed();

    TDConflictManager getTDConflictManager();
    /**
     * The POC strategy passes 128 as originType and itself as the listener.
     */
    int requestTdCall(int originType, AudioCallInfo info, ICallRequestListener listener);
    int requestTdRing(int originType, AudioCallInfo info, ICallRequestListener listener);

    /**
     * 冲突策略抽象接口
     */
    interface IAudioConflictStrategy {
        /**
         * Checks whether the requested token can be taken.
         * @param strategyInfo the requesting call
         * @param manager the manager that receives the callbacks
         * @return the check result
         */
        int checkToken(AudioCallInfo strategyInfo, IAudioConflictStrategyContractor manager);
    }

    /**
     * Callback for TD call requests.
     */
    interface ICallRequestListener {
        int onAllowed();
        int onRejected();
        int onError();
    }
}
