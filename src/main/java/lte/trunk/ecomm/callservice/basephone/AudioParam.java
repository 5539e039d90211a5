/*
 * Holds the settings of one audio stream: local and remote IpParam endpoints, codec mode, bit
 * rate, payload format, an AMR-over-PDCP flag, packet time, the payload and sample-rate markers,
 * and a bdcp value. The constructor and both IP setters keep the two IpParam references non-null,
 * which clone relies on when it copies them. toString dumps every field, while validFieldsToString
 * builds its text through StringUtil helpers to meet the Verifiable contract.
 */
package lte.trunk.ecomm.callservice.basephone;

import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 语音参数
 * 
 */
public class AudioParam implements IAudioParamConstants,Cloneable,Verifiable{

    /**
     * 日志TAG
     */
    private final String TAG = "eComm#CallSrv#AudioParam";
    /**
     * 本地IP参数（语音端口）
     */
    private IpParam mLocalIpParam;
    /**
     * 远端IP参数（语音端口）
     */
    private IpParam mRemoteIpParam;
    /**
     * 编码模式
     */
    private int mCodecMode;

    /**
     * 比特率
     */
    private int mBitRate;

    /**
     * 负载格式
     */
    private int mPayloadFormat;

    /**
     * pdcp or rtp
     */
    private boolean mIsAmrOverPdcp;

    /**
     * 打包时长
     */
    private int mPtime;

    /**
     * 五方通发言标识 1：对端发言 0：对端不发 -1：本地通话 null：无效
     */
    private int mAudioPayLoad;

    /**
     * 五方通窄带宽带标识 1：宽带 0：窄带 null：无效
     */
    private int mAudioSampleRate;

    /**
     * Starts at VideoComConstants.ILLEGAL_VALUE rather than 0, the same value validFieldsToString
     * passes to StringUtil alongside it.
     */
    private long audioBdcp = VideoComConstants.ILLEGAL_VALUE;

    public int getAudioPayLoad(){
        return mAudioPayLoad;
    }

    public void setAudioPayLoad(int audioPayLoad){
        mAudioPayLoad = audioPayLoad;
    }

    public int getAudioSampleRate(){
        return mAudioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate){
        mAudioSampleRate = audioSampleRate;
    }

    /**
     * 构造函数
     */
    public AudioParam(){
        // Both endpoints get fresh objects here, so the getters never return null right after
        // construction. The other numeric fields stay at 0 and the boolean at false.
        mLocalIpParam   = new IpParam();
        mRemoteIpParam  = new IpParam();
        mCodecMode      = 0;
    }

    /**
     * 获取本地IP参数
     * 
     * @return IpParam 本地IP参数
     */
    public IpParam getLocalIpParam(){
        return mLocalIpParam;
    }

    /**
     * 设置本地IP参数
     *
     * @param localIpParam
     *            本地IP参数
     */
    public void setLocalIpParam(IpParam localIpParam){
        // A null argument is replaced by IpParam("", 0, 0) instead of being stored, so a later
        // clone() does not call clone on a null reference.
        if (null == localIpParam) {
            MyLog.e(TAG, "setLocalIpParam to null!");
            mLocalIpParam = new IpParam("", 0, 0);
        } else {
            mLocalIpParam = localIpParam;
        }
    }

    /**
     * 获取远端IP参数
     *
     * @return IpParam 远端IP参数
     */
    public IpParam getRemoteIpParam(){
        return mRemoteIpParam;
    }

    /**
     * 设置远端IP参数
     *
     * @param remoteIpParam
     *            远端IP参数
     */
    public void setRemoteIpParam(IpParam remoteIpParam){
        // Applies the same null substitution as the local setter, for the same reason.
        if (null == remoteIpParam) {
            MyLog.e(TAG, "setLocalIpParam to null!");
            mRemoteIpParam = new IpParam("", 0, 0);
        } else {
            mRemoteIpParam = remoteIpParam;
        }
    }

    /**
     * 获取比特率bitRate
     * 
     * @return bitRate 比特率
     */
    public int getBitRate(){
        return mBitRate;
    }

    /**
     * 设置比特率
     *
     * @param bitRate
     *            比特率
     */
    public void setBitRate(int bitRate){
        mBitRate = bitRate;
    }

    /**
     * 获取负载格式payloadFormat
     *
     * @return payloadFormat 负载格式
     */
    public int getPayloadFormat(){
        return mPayloadFormat;
    }

    /**
     * 设置负载格式
     *
     * @param payloadFormat
     *            负载格式
     */
    public void setPayloadFormat(int payloadFormat){
        mPayloadFormat = payloadFormat;
    }

    public boolean isAmrOverPdcp() {
		return mIsAmrOverPdcp;
	}

	public void setAmrOverPdcp(boolean mIsAmrOverPdcp) {
		this.mIsAmrOverPdcp = mIsAmrOverPdcp;
	}

    /**
     * 获取打包时长
     * 
     * @return ptime 打包时长
     */
    public int getPtime(){
        return mPtime;
    }

    /**
     * 设置打包时长
     *
     * @param ptime
     *            打包时长
     */
    public void setPtime(int ptime){
        mPtime = ptime;
    }


    /**
     * 获取编码模式
     * 
     * @return 编码模式
     */
    public int getCodecMode(){
        return mCodecMode;
    }

    /**
     * 设置编码模式
     *
     * @param key
     *            编码模式
     */
    public void setCodecMode(int key){
        mCodecMode = key;
    }

    public long getAudioBdcp() {
        return audioBdcp;
    }

    public void setAudioBdcp(long audioBdcp) {
        this.audioBdcp = audioBdcp;
    }

    @Override
    public String toString(){
        // Also includes the instance field TAG, so the text always starts with the log tag value
        // after "AudioParam{".
        return "AudioParam{"
                + "TAG='"
                + TAG + '\''
                + ", mLocalIpParam="
                + (mLocalIpParam)
                + ", mRemoteIpParam="
                + (mRemoteIpParam)
                + ", mCodecMode="
                + mCodecMode
                + ", mBitRate="
                + mBitRate
                + ", mPayloadFormat="
                + mPayloadFormat
                + ", mIsAmrOverPdcp="
                + mIsAmrOverPdcp
                + ", mPtime="
                + mPtime
                + ", mAudioPayLoad="
                + mAudioPayLoad
                + ", mAudioSampleRate="
                + mAudioSampleRate
                + ", audioBdcp="
                + audioBdcp + '}';
    }

    @Override
    public AudioParam clone() throws CloneNotSupportedException {
        // super.clone copies every primitive field and audioBdcp directly. Without the next two
        // steps, only the two IpParam references would be shared with the original.
        AudioParam tempParam = (AudioParam) super.clone();
        // Replaces each copied endpoint reference with that endpoint's own clone() result, so the
        // copy does not hold the original's IpParam objects.
        tempParam.mLocalIpParam = this.mLocalIpParam.clone();
        tempParam.mRemoteIpParam = this.mRemoteIpParam.clone();
        return tempParam;
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();

        // add TAG
        stringBuilder.append("AudioParam{");

        // add mLocalIpParam & mRemoteIpParam
        StringUtil.append(stringBuilder, "mLocalIpParam", mLocalIpParam);
        StringUtil.append(stringBuilder, "mRemoteIpParam", mRemoteIpParam);
        StringUtil.append(stringBuilder, "mCodecMode", mCodecMode);
        StringUtil.append(stringBuilder, "mBitRate", mBitRate);
        StringUtil.append(stringBuilder, "mPayloadFormat", mPayloadFormat);
        StringUtil.append(stringBuilder, "mIsAmrOverPdcp", mIsAmrOverPdcp);
        StringUtil.append(stringBuilder, "mPtime", mPtime);
        StringUtil.append(stringBuilder, "mAudioPayLoad", mAudioPayLoad);
        StringUtil.append(stringBuilder, "mAudioSampleRate", mAudioSampleRate);
        // audioBdcp is the only field passed with a fourth argument: the ILLEGAL_VALUE it starts
        // with. The fields above are passed alone.
        StringUtil.append(stringBuilder, "audioBdcp", audioBdcp, VideoComConstants.ILLEGAL_VALUE);

        // Hands the assembled builder back to StringUtil to produce the final text.
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
