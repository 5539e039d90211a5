/*
 * Describes one audio media endpoint: IP and port, supported codecs, AMR parameters, payload type,
 * sample rate and a BDCP decryption value. The IP defaults to "", the port and the BDCP value to
 * -1, and payload type and sample rate to 0. The codec and AMR objects start as fresh defaults.
 * The three-argument constructor or the setters can replace them with caller-owned references.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.common.utils.SecurityUtils;

/**
 * 音频的描述信息
 *
 */
public class AudioDescription {
    private String ip = "";  //音频IP
    private int port = -1; //音频端口
    private SupportAudioCodec support = new SupportAudioCodec();  //支持的音频编码，目前只支持AMR
    private AmrPara amrPara = new AmrPara(); //AMR音频编码参数
    private int audioPayLoad; //音频负载类型
    private int audioSampleRate; //音频采样率
    /**
     * Starts at -1, a value distinct from the 0 that the accessor docs give for "not supported".
     */
    private long audioBdcp = -1; //是否支持BDCP解密

    public AudioDescription() {
    }

    /**
     * Sets only the address; codec support and AMR parameters keep their fresh default objects.
     */
    public AudioDescription(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Stores the supplied codec and AMR references directly, so later changes to those objects
     * show here and nulls are kept.
     */
    public AudioDescription(String ip, int port, SupportAudioCodec support, AmrPara amrPara) {
        this.ip = ip;
        this.port = port;
        this.support = support;
        this.amrPara = amrPara;
    }

    /**
     * IP and port go through SecurityUtils.toSafeText; the port is first turned into a String with
     * port + "". The support and amrPara objects are concatenated implicitly, so a null one prints
     * as "null" rather than throwing.
     */
    @Override public String toString() {
        return "AudioDescription{" + "ip='" + SecurityUtils.toSafeText(ip) + '\'' + ", port=" + SecurityUtils.toSafeText(port + "")
                + ", support=" + support + ", amrPara=" + amrPara + ", audioPayLoad="
                + audioPayLoad + ", audioSampleRate=" + audioSampleRate + ", audioBdcp="
                + audioBdcp + '}';
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public SupportAudioCodec getSupport() {
        return support;
    }

    public void setSupport(SupportAudioCodec support) {
        this.support = support;
    }

    public AmrPara getAmrPara() {
        return amrPara;
    }

    public void setAmrPara(AmrPara amrPara) {
        this.amrPara = amrPara;
    }

    /**
     * 获取音频负载类型
     *
     * @return 音频负载类型
     */
    public int getAudioPayLoad() {
        return audioPayLoad;
    }

    /**
     * 设置音频负载类型
     *
     * @param audioPayLoad 音频负载类型
     */
    public void setAudioPayLoad(int audioPayLoad) {
        this.audioPayLoad = audioPayLoad;
    }

    /**
     * 获取音频采样率
     *
     * @return 音频采样率
     */
    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    /**
     * 设置音频采样率
     *
     * @param audioSampleRate 音频采样率
     */
    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    /**
     * 获取音频是否支持BDCP解密,0：不支持
     *
     * @return 音频是否支持BDCP解密
     */
    public long getAudioBdcp() {
        return audioBdcp;
    }

    /**
     * 设置音频是否支持BDCP解密，0：不支持
     *
     * @param audioBdcp 音频是否支持BDCP解密
     */
    public void setAudioBdcp(long audioBdcp) {
        this.audioBdcp = audioBdcp;
    }

}
