/*
 * Negotiates one AMR audio parameter set between a local and a remote AmrPara by choosing a rate,
 * a packetization time and a payload format, each from its own priority list. The lists are held
 * per call type in static PriorityBean fields that the setters write and consult reads. The
 * call-type overload looks up the three lists and delegates to the list overload. That overload
 * runs ConsultUtil.consult for each value, lets AMR over PDCP decide the payload first, and packs
 * the chosen codes into a new AmrPara through AudioParamUtil.
 */
package lte.trunk.ecomm.callservice.btrunc.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.btrunc.utils.AudioParamUtil;
import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;

/**
 * Amr协商。<br>
 */
public class AmrParaConsult implements IAudioParamConstants
{
    /**
     * <br>
     * Amr协商的速率、打包时长、包格式优先级，按呼叫类型保存<br>
     * 
     */
    private static PriorityBean ratePriority = new PriorityBean();

    /**
     * Packetization-time priority, stored per call type like the rate list.
     */
    private static PriorityBean pTimePriority = new PriorityBean();

    /**
     * Payload-format priority, stored per call type; it is used only when AMR over PDCP does not
     * settle the payload.
     */
    private static PriorityBean payloadPriority = new PriorityBean();

    static
    {
        // Each default order is also passed as the fallback argument to every ConsultUtil.consult
        // call below, not only for call types without their own list.
        ratePriority.setDefaultPriority(1001, 1003);
        pTimePriority.setDefaultPriority(4001, 4002, 4003, 4004);
        payloadPriority.setDefaultPriority(3001, 3002);
    }
    
    /**
     * 按呼叫类型的优先级协商。<br>
     * 
     * @param callType 呼叫类型
     * @param local 本地Amr
     * @param remote 远端Amr
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static AmrPara consult(int callType, AmrPara local, AmrPara remote) throws Exception
    {
        // All three lists are looked up with the same callType; local and remote are forwarded
        // unchanged.
        return consult(ratePriority.get(callType), pTimePriority.get(callType), payloadPriority.get(callType), local,
                remote);
    }

    /**
     * Amr协商。
     * 
     * @param ratePty 速率优先级
     * @param ptimePty 打包时长优先级
     * @param payloadPty 包格式优先级
     * @param local 本端的数据
     * @param remote 远端的数据
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static AmrPara consult(ArrayList<Integer> ratePty, ArrayList<Integer> ptimePty,
            ArrayList<Integer> payloadPty, AmrPara local, AmrPara remote) throws Exception
    {
        // A null in any of these means that value has not been negotiated yet, which the checks
        // further down rely on.
        Integer rateResult = null;
        Integer ptimeResult = null;
        Integer payloadResult = null;
        Integer amrOverPdcpResult = null;
        
        // Rate and ptime are negotiated before the PDCP branch and do not depend on it.
        rateResult = ConsultUtil.consult(ratePty, AudioParamUtil.getRateList(local), AudioParamUtil.getRateList(remote),
                ratePriority.getDefaultPriority());
       
        ptimeResult = ConsultUtil.consult(ptimePty, AudioParamUtil.getPtimeList(local),
                AudioParamUtil.getPtimeList(remote), pTimePriority.getDefaultPriority());
        //先判断是否支持AMR Over Pdcp，再按照优先级选择
        if (remote.isSupportAmrOverPdcp() && local.isSupportAmrOverPdcp())
        {
            // Only the remote side's format flags are checked. Byte alignment is tested first, so
            // it wins when both flags are set: the payload becomes 3001 and the extra 3003 entry
            // is added.
            if (remote.isPayloadFormatByteAlignment())
            {
                payloadResult = 3001;
                //AMR over PDCP支持且远端支持字节对齐时，增加AMR over PDCP的组合项
                amrOverPdcpResult = 3003;
            }
            else if (remote.isPayloadFormatSaveBandwidth())
            {
                // This branch adds no 3003 entry, so the result carries only the payload code.
                payloadResult = 3002;
            }

        }
        //AMR over Pdcp未协商成功（对端不支持AMR over Pdcp或者远端包格式都不支持等）按照原始优先级协商
        if(payloadResult == null){
            // Reached when either side lacks PDCP support or the remote sets neither format flag.
            payloadResult = ConsultUtil.consult(payloadPty, AudioParamUtil.getPayloadFormatList(local),
                    AudioParamUtil.getPayloadFormatList(remote), payloadPriority.getDefaultPriority());
        }
        
        // Payload and rate have no fallback, so a null in either aborts the whole negotiation.
        if (payloadResult == null)
        {
            throw new Exception("AmrPara payloadResult 协商失败");
        }

        if (rateResult == null)
        {
            throw new Exception("AmrPara rateResult 协商失败");
        }
        
        if (ptimeResult == null)
        {
            // A missing ptime falls back to 4001, the first entry of the default ptime order,
            // instead of failing.
            ptimeResult = 4001;
        }
        

        // Codes are added in the order rate, ptime, the optional 3003, then payload.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(rateResult);
        list.add(ptimeResult);
        if(amrOverPdcpResult != null){
            list.add(amrOverPdcpResult);
        }
        list.add(payloadResult);
        return AudioParamUtil.getAmrPara(list);
    }

    /**
     * Each setter registers a list for one call type in the shared static bean that
     * consult(callType, ...) reads.
     */
    public static void setRatePriority(int callType, ArrayList<Integer> newPriorityList)
    {
        ratePriority.add(callType, newPriorityList);
    }
    
    public static void setPTimePriority(int callType, ArrayList<Integer> newPriorityList)
    {
        pTimePriority.add(callType, newPriorityList);
    }
    
    public static void setPayloadPriority(int callType, ArrayList<Integer> newPriorityList)
    {
        payloadPriority.add(callType, newPriorityList);
    }
}
