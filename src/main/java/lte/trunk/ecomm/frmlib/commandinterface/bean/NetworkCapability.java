package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 网络能力类
 */
public class NetworkCapability {

    /** 是否支持半双工呼叫. */
    private boolean isSupportHalfDuplexCall;

    /** 是否支持群呼端到端加密. */
    private boolean isSupportE2EEncrypty;

    /**
     * 获取是否支持半双工呼叫.
     *
     * @return true, if is support half duplex call
     */
    public boolean isSupportHalfDuplexCall() {
        // Both flags are plain booleans, so they read false until their setters are called. False
        // therefore cannot tell "unsupported" apart from "not yet set".
        return isSupportHalfDuplexCall;
    }

    /**
     * 设置是否支持半双工呼叫.
     *
     * @param supportHalfDuplexCall 是否支持半双工呼叫
     */
    public void setSupportHalfDuplexCall(boolean supportHalfDuplexCall) {
        this.isSupportHalfDuplexCall = supportHalfDuplexCall;
    }

    /**
     * 获取是否支持群呼端到端加密.
     *
     * @return true, if is support E 2 E encrypty
     */
    public boolean isSupportE2EEncrypty() {
        return isSupportE2EEncrypty;
    }

    /**
     * 设置是否支持群呼端到端加密.
     *
     * @param supportE2EEncrypty 是否支持群呼端到端加密
     */
    public void setSupportE2EEncrypty(boolean supportE2EEncrypty) {
        this.isSupportE2EEncrypty = supportE2EEncrypty;
    }

    @Override
    public String toString() {
        return "NetworkCapability{" +
                "isSupportHalfDuplexCall=" + isSupportHalfDuplexCall +
                ", isSupportE2EEncrypty=" + isSupportE2EEncrypty +
                '}';
    }
}
