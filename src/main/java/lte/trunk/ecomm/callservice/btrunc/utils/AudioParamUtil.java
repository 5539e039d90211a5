/*
 * Converts audio codec settings between three forms: the boolean flags of AmrPara and
 * SupportAudioCodec, lists of integer codes, and the single-valued fields of AudioParam. Each flag
 * has its own code, for example isRate475 with 2001 and isAmrNb with 1001. The get...List methods
 * turn flags into codes in a fixed order, and getAmrPara and getSupportAudioCodec turn a code list
 * back into flags. The scalar getters keep only the first code of a list, which is how a received
 * description is collapsed into AudioParam.
 */
package lte.trunk.ecomm.callservice.btrunc.utils;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.common.constants.capability.audio.AmrSupportList;
import lte.trunk.ecomm.common.constants.capability.audio.AudioSupportList;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;

/**
 * 音频编解码参数表达形式转换工具
 *
 */
public class AudioParamUtil implements IAudioParamConstants {

    /**
     * Builds the local audio offer for a call type. A null address or a negative RTP port gives a
     * blank description whose AMR and codec parts are null, so readers of those parts must check
     * for null. Otherwise the codes the support lists return for callType are expanded into flags.
     */
    public static AudioDescription generateAudioDescription(IpParam localAudio, int callType) {
        AudioDescription tmpAudioDes = new AudioDescription();

        if (localAudio == null || localAudio.getRtpPort() < 0) {
            tmpAudioDes.setIp("");
            tmpAudioDes.setPort(0);
            tmpAudioDes.setAmrPara(null);
            tmpAudioDes.setSupport(null);
            return tmpAudioDes;
        }
        tmpAudioDes.setIp(localAudio.getIP());
        tmpAudioDes.setPort(localAudio.getRtpPort());
        tmpAudioDes.setAmrPara(getAmrPara(AmrSupportList.getSupportList(callType)));
        tmpAudioDes.setSupport(getSupportAudioCodec(AudioSupportList.getSupportList(callType)));
        return tmpAudioDes;
    }

    /**
     * Reduces each flag group of a received description to one code. The description and its AMR
     * and codec parts must be non-null, because each is dereferenced directly.
     */
    public static void updateAudioParam(AudioParam param, AudioDescription audioDescription) {
        param.setAmrOverPdcp(audioDescription.getAmrPara().isSupportAmrOverPdcp());
        param.setBitRate(getRate(audioDescription.getAmrPara()));
        param.setCodecMode(getCodecMode(audioDescription.getSupport()));
        param.setPtime(getPtime(audioDescription.getAmrPara()));
        param.setPayloadFormat(getPayloadFormat(audioDescription.getAmrPara()));
        param.setRemoteIpParam(new IpParam(audioDescription.getIp(), audioDescription.getPort()));
        param.setAudioPayLoad(audioDescription.getAudioPayLoad());
        param.setAudioSampleRate(audioDescription.getAudioSampleRate());
        param.setAudioBdcp(audioDescription.getAudioBdcp());
    }

    /**
     * Each scalar of AudioParam becomes a one-entry code list that getAmrPara turns back into
     * flags. For example, bit rate 2002, format 3001 and ptime 4002 give rate1220, byte alignment
     * and pTime40. A field holding -1 matches no code and leaves its group all false.
     */
    public static AudioDescription toAudioDescription(AudioParam param) {
        ArrayList<Integer> amrList = new ArrayList<Integer>();
        amrList.add(param.getBitRate());
        amrList.add(param.getPayloadFormat());
        amrList.add(param.getPtime());
        // PDCP support is a boolean in AudioParam, so it travels as code 3003 in the same list.
        if(param.isAmrOverPdcp()) {
            amrList.add(3003);
        }

        ArrayList<Integer> codecList = new ArrayList<Integer>();
        codecList.add(param.getCodecMode());

        AudioDescription description = new AudioDescription();
        description.setIp(param.getLocalIpParam().getIP());
        description.setPort(param.getLocalIpParam().getRtpPort());
        description.setAmrPara(getAmrPara(amrList));
        description.setSupport(getSupportAudioCodec(codecList));
        return description;
    }

    public static int getCodecMode(SupportAudioCodec codec) {
        return commonIntReturn(getCodecModeList(codec));
    }

    /**
     * The order of the checks sets precedence: with AMR-NB and AMR-WB both set, the list is [1001,
     * 1003] and getCodecMode returns 1001.
     */
    public static ArrayList<Integer> getCodecModeList(SupportAudioCodec codec) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (codec.isAmrNb()) {
            list.add(1001);
        }
        if (codec.isNvoc()) {
            list.add(1002);
        }
        if (codec.isAmrWb()) {
            list.add(1003);
        }
        return list;
    }

    public static int getRate(AmrPara para) {
        return commonIntReturn(getRateList(para));
    }

    public static ArrayList<Integer> getRateList(AmrPara para) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para.isRate475()) {
            list.add(2001);
        }
        if (para.isRate1220()) {
            list.add(2002);
        }
        return list;
    }

    public static int getPayloadFormat(AmrPara para) {
        return commonIntReturn(getPayloadFormatList(para));
    }

    public static ArrayList<Integer> getPayloadFormatList(AmrPara para) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para.isPayloadFormatByteAlignment()) {
            list.add(3001);
        }
        if (para.isPayloadFormatSaveBandwidth()) {
            list.add(3002);
        }
        return list;
    }

    public static int getPtime(AmrPara para) {
        return commonIntReturn(getPtimeList(para));
    }

    /**
     * Returns the first code, or -1 for an empty list. VideoParamUtil's version returns 0 instead.
     */
    static int commonIntReturn(ArrayList<Integer> list) {
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return -1;
        }
    }

    /**
     * The checks run from 20 to 80, so with pTime20 and pTime60 both set, getPtime returns 4001.
     */
    public static ArrayList<Integer> getPtimeList(AmrPara para) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para.ispTime20()) {
            list.add(4001);
        }
        if (para.ispTime40()) {
            list.add(4002);
        }
        if (para.ispTime60()) {
            list.add(4003);
        }
        if (para.ispTime80()) {
            list.add(4004);
        }
        return list;
    }

    /**
     * A flag is true only when its code is present. Codes from other groups are ignored, so one
     * list can carry rate, format, PDCP and ptime together.
     */
    public static AmrPara getAmrPara(ArrayList<Integer> supportList) {
        AmrPara para = new AmrPara();
        para.setRate475(supportList.contains(2001));
        para.setRate1220(supportList.contains(2002));
        para.setPayloadFormatByteAlignment(supportList.contains(3001));
        para.setPayloadFormatSaveBandwidth(supportList.contains(3002));
        para.setSupportAmrOverPdcp(supportList.contains(3003));
        para.setpTime20(supportList.contains(4001));
        para.setpTime40(supportList.contains(4002));
        para.setpTime60(supportList.contains(4003));
        para.setpTime80(supportList.contains(4004));
        return para;
    }

    public static SupportAudioCodec getSupportAudioCodec(ArrayList<Integer> list) {
        SupportAudioCodec audioCodec = new SupportAudioCodec();
        audioCodec.setAmrNb(list.contains(1001));
        audioCodec.setNvoc(list.contains(1002));
        audioCodec.setAmrWb(list.contains(1003));
        return audioCodec;
    }
}
