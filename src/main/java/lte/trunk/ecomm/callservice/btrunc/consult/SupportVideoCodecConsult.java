package lte.trunk.ecomm.callservice.btrunc.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.btrunc.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;

/**
 * 协议视频编解码协商。<br>
 * 提供了<code>setPriorityList</code>方法，可自行设置协商优先级。
 * 
 */
public class SupportVideoCodecConsult implements IVideoParamConstants
{
    /**
     * <br>
     * 视频编解码协商优先级，按呼叫类型保存<br>
     */
    private static PriorityBean priorityList = new PriorityBean();

    static
    {
        priorityList.setDefaultPriority(1002, 1003, 1001, 1004, 1005);
    }

    /**
     * 协议视频编解码协商。
     * 
     * @param callType 呼叫类型
     * @param local 本地数据
     * @param remote 远端数据
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static SupportVideoCodec consult(int callType, SupportVideoCodec local, SupportVideoCodec remote)
            throws Exception
    {
        // Uses the priority list registered for callType.
        return consult(priorityList.get(callType), local, remote);
    }

    /**
     * 协议视频编解码协商。
     * 
     * @param ptyList 协商优先级数组
     * @param local 本地数据
     * @param remote 远端数据
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static SupportVideoCodec consult(ArrayList<Integer> ptyList, SupportVideoCodec local,
            SupportVideoCodec remote) throws Exception
    {
        // The fallback argument is always the class default list (1002, 1003, 1001, 1004, 1005),
        // whatever ptyList is.
        Integer result = ConsultUtil.consult(ptyList, VideoParamUtil.getCodecModeList(local),
                VideoParamUtil.getCodecModeList(remote), priorityList.getDefaultPriority());
        // No common video codec aborts negotiation. There is no default codec.
        if (result == null)
        {
            throw new Exception("SupportVideoCodec 协商失败");
        }

        // The result holds a single codec value.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(result);
        return VideoParamUtil.getSupportVideoCodec(list);
    }

    /**
     * 设置协商优先级。
     * 
     * @param callType 呼叫类型
     * @param newPriorityList 优先级数组
     */
    public static void setPriorityList(int callType, ArrayList<Integer> newPriorityList)
    {
        priorityList.add(callType, newPriorityList);
    }

    /**
     * 设置协商优先级。
     * 
     * @param callType 呼叫类型
     * @param priorityArgs 优先级数组
     */
    public static void setPriorityList(int callType, int... priorityArgs)
    {
        // Varargs form of the setter above; it updates the same per-callType table shared by all
        // callers.
        priorityList.add(callType, priorityArgs);
    }

}
