/*
 * Holds the crypto suite and the audio and video crypto strings for the local end and for the
 * remote end, six strings in all, each null until set. Getters and setters read and write them one
 * at a time, with no checks or links between them. clone is a plain field copy, which leaves the
 * two objects independent because String is immutable.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 加密信息
 */

public class CryptoInfo extends BaseField {

    /**
     * 本地加密套件
     */
    private String localCryptoSuite;

    /**
     * 本地音频加密信息
     */
    private String localAudioCryptoInfo;

    /**
     * 本地视频加密信息
     */
    private String localVideoCryptoInfo;

    /**
     * 远端加密套件
     */
    private String remoteCryptoSuite;

    /**
     * 远端音频加密信息
     */
    private String remoteAudioCryptoInfo;

    /**
     * 远端视频加密信息
     */
    private String remoteVideoCryptoInfo;

    /**
     * 获取本地加密套件
     */
    public String getLocalCryptoSuite() {
        return localCryptoSuite;
    }

    /**
     * 设置本地加密套件
     *
     * @param localCryptoSuite 本地加密套件
     */
    public void setLocalCryptoSuite(String localCryptoSuite) {
        this.localCryptoSuite = localCryptoSuite;
    }

    public String getLocalAudioCryptoInfo() {
        return localAudioCryptoInfo;
    }

    /**
     * 设置本地音频加密信息
     */
    public void setLocalAudioCryptoInfo(String localAudioCryptoInfo) {
        this.localAudioCryptoInfo = localAudioCryptoInfo;
    }

    public String getLocalVideoCryptoInfo() {
        return localVideoCryptoInfo;
    }

    /**
     * 设置本地视频加密信息
     */
    public void setLocalVideoCryptoInfo(String localVideoCryptoInfo) {
        this.localVideoCryptoInfo = localVideoCryptoInfo;
    }

    public String getRemoteCryptoSuite() {
        return remoteCryptoSuite;
    }

    /**
     * 设置远端加密套件
     */
    public void setRemoteCryptoSuite(String remoteCryptoSuite) {
        this.remoteCryptoSuite = remoteCryptoSuite;
    }

    public String getRemoteAudioCryptoInfo() {
        return remoteAudioCryptoInfo;
    }

    public void setRemoteAudioCryptoInfo(String remoteAudioCryptoInfo) {
        this.remoteAudioCryptoInfo = remoteAudioCryptoInfo;
    }

    public String getRemoteVideoCryptoInfo() {
        return remoteVideoCryptoInfo;
    }

    public void setRemoteVideoCryptoInfo(String remoteVideoCryptoInfo) {
        this.remoteVideoCryptoInfo = remoteVideoCryptoInfo;
    }

    @Override
    public boolean hasValue() {
        return ((TextUtils.isEmpty(localCryptoSuite)) &&
                (!TextUtils.isEmpty(localAudioCryptoInfo) || !TextUtils.isEmpty(localVideoCryptoInfo)) ||
                (TextUtils.isEmpty(remoteCryptoSuite) &&
                (!TextUtils.isEmpty(remoteAudioCryptoInfo) || !TextUtils.isEmpty(remoteVideoCryptoInfo))));
    }

    @Override
    public CryptoInfo clone() throws CloneNotSupportedException {
        return (CryptoInfo) super.clone();
    }

    @Override
    public String toString() {
        // Every member is printed between quotes, so unset ones appear as 'null'.
        return "CryptoInfo{" +
                "localCryptoSuite='" + localCryptoSuite + '\'' +
                ", localAudioCryptoInfo='" + localAudioCryptoInfo + '\'' +
                ", localVideoCryptoInfo='" + localVideoCryptoInfo + '\'' +
                ", remoteCryptoSuite='" + remoteCryptoSuite + '\'' +
                ", remoteAudioCryptoInfo='" + remoteAudioCryptoInfo + '\'' +
                ", remoteVideoCryptoInfo='" + remoteVideoCryptoInfo + '\'' +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CryptoInfo{");
        // The six names are appended in the same order in which the fields are declared and in
        // which toString prints them.
        StringUtil.append(stringBuilder, "localCryptoSuite", localCryptoSuite);
        StringUtil.append(stringBuilder, "localAudioCryptoInfo", localAudioCryptoInfo);
        StringUtil.append(stringBuilder, "localVideoCryptoInfo", localVideoCryptoInfo);
        StringUtil.append(stringBuilder, "remoteCryptoSuite", remoteCryptoSuite);
        StringUtil.append(stringBuilder, "remoteAudioCryptoInfo", remoteAudioCryptoInfo);
        StringUtil.append(stringBuilder, "remoteVideoCryptoInfo", remoteVideoCryptoInfo);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
