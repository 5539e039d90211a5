/*
 * Adds an error code to the crypto info, reported by toErrorBundle alongside the base mode,
 * session type and group/tun values.
 */
package lte.trunk.tapp.poc.encrypt.cryptoInfo;

import android.os.Bundle;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * KDC加密信息数据类
 *
 */
public class KdcCryptoInfo extends BaseCryptoInfo {

    private static final String ERROR_KEY = "Crypto_Info_Err_Key";
    private String errorCode;

    public KdcCryptoInfo(int mode, int sessionType) {
        super(mode, sessionType);
    }

    private String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public Bundle toErrorBundle() {
        Bundle mBundle = toBaseBundle();
        mBundle.putString(ERROR_KEY, getErrorCode());
        return mBundle;
    }


    /**
     * Resets error code, request info and group/tun but keeps work mode and session type; the
     * factory calls this before handing out a reused instance, then sets the group/tun again.
     */
    @Override
    public void clearCryptoInfo() {
        setErrorCode(null);
        setCryptoInfo(null);
        setGroupTun(null);
    }

    @Override
    public String toString() {
        return "mEncryptWorkMode:" + getWorkMode()
                + ", sessionType:" + getSessionType()
                + ", groupTun:" + Utils.toSafeText(getGroupTun())
                + ", errorCode:" + getErrorCode()
                + ", cryptoInfo:" + Utils.toSafeText(getCryptoInfo());
    }
}
