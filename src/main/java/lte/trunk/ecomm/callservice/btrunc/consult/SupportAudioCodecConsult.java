package lte.trunk.ecomm.callservice.btrunc.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.btrunc.utils.AudioParamUtil;
import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;

/**
 * 协议音频编解码协商。<br>
 * 提供了<code>setPriorityList</code>方法，可自行设置协商优先级。
 * 
 */
public class SupportAudioCodecConsult implements IAudioParamConstants
{

    /**
     * <br>
     * 音频编解码优先级，按呼叫类型保存<br>
     */
    private static PriorityBean priorityList = new PriorityBean();

    static
    {
        priorityList.setDefaultPriority(1001, 1003, 1002);
    }

    /**
     * 协议音频编解码协商。
     * 
     * @param callType 呼叫类型
     * @param local 本端的数据
     * @param remote 远端的数据
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static SupportAudioCodec consult(int callType, SupportAudioCodec local, SupportAudioCodec remote)
            throws Exception
    {
        // Uses the priority list registered for callType.
        return consult(priorityList.get(callType), local, remote);
    }

    /**
     * 协议音频编解码协商。
     * 
     * @param ptyList 协商优先级数组
     * @param local 本端的数据
     * @param remote 远端的数据
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static SupportAudioCodec consult(ArrayList<Integer> ptyList, SupportAudioCodec local, SupportAudioCodec remote)
            throws Exception
    {
        // The class default list (1001, 1003, 1002) is always the fallback argument, even when
        // ptyList comes from the caller.
        Integer result = ConsultUtil.consult(ptyList, AudioParamUtil.getCodecModeList(local),
                AudioParamUtil.getCodecModeList(remote), priorityList.getDefaultPriority());

        // No common codec aborts negotiation instead of picking a default.
        if (result == null)
        {
            throw new Exception("SupportAudioCodec 协商失败");
        }

        // The result carries exactly one codec.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(result);
        return AudioParamUtil.getSupportAudioCodec(list);
    }

    /**
     * 设置音频编解码优先级
     * 
     * @param callType 呼叫类型
     * @param newPriorityList 优先级数组
     */
    public static void setPriorityList(int callType, ArrayList<Integer> newPriorityList)
    {
        priorityList.add(callType, newPriorityList);
    }
}
