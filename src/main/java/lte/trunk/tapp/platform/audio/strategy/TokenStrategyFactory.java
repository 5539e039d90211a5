/*
 * Maps an integer type to a new strategy object for either ring-token or call-token arbitration.
 * Every call builds a fresh instance, so per-request fields such as mAutoConfirmIncome are never
 * shared between requests. Types not listed get the base RingTokenStrategy or CallTokenStrategy
 * rather than an error.
 */
package lte.trunk.tapp.platform.audio.strategy;

/**
 * 令牌策略工厂类（创建IAudioConflictStrategyContractor.IAudioConflictStrategy实例）
 */
public class TokenStrategyFactory {
    public static IAudioConflictStrategyContractor.IAudioConflictStrategy makeRingTokenStrategy(int type) {
        // Types 2 and 3 share the video-monitor strategy; type 5 gets the base ring strategy here,
        // although makeCallTokenStrategy maps 5 to the PoC strategy.
        switch (type) {
            case 1:
                return new RingTokenStrategyForCall();
            case 2:
            case 3:
                return new RingTokenStrategyVideoMonitor();
            case 4:
                return new RingTokenStrategyAudioCall();
            default:
                return new RingTokenStrategy();
        }
    }

    public static IAudioConflictStrategyContractor.IAudioConflictStrategy makeCallTokenStrategy(int type) {
        // The call-token side covers more types (5, 9, 10 and 11) than the ring-token side.
        switch (type) {
            case 5:
                return new CallTokenStrategyPoc();
            case 1:
                return new CallTokenStrategyForCall();
            case 4:
                return new CallTokenStrategyAudioCall();
            case 2:
            case 3:
                return new CallTokenStrategyVideoMonitor();
            case 9:
                return new CallTokenStrategyGroupVideo();
            case 10:
                return new CallTokenStrategyHalfDuplex();
            case 11:
                return new CallTokenStrategyAmbient();
            default:
                return new CallTokenStrategy();
        }
    }
}
