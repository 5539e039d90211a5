/*
 * Negotiates one AMR parameter set from a local and a remote AmrPara by running three separate
 * priority-based selections through ConsultUtil: rate, ptime and payload format. It then rebuilds
 * an AmrPara from the three winners. Per-call-type priority lists live in static PriorityBean
 * fields that every caller shares, so the setters change later consults everywhere and must run
 * before them. The callType overload only fetches those lists and delegates to the list-based
 * overload.
 */
package lte.trunk.ecomm.callservice.t3gpp.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.t3gpp.utils.AudioParamUtil;
import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;

/**
 * AmrPara Consult
 *
 */
public class AmrParaConsult implements IAudioParamConstants {

    /**
     * Holds rate priority lists keyed by call type; its default order (1001, then 1003) is also
     * passed as the last ConsultUtil argument.
     */
    private static PriorityBean ratePriority = new PriorityBean();

    private static PriorityBean pTimePriority = new PriorityBean();

    private static PriorityBean payloadPriority = new PriorityBean();

    static {
        ratePriority.setDefaultPriority(1001,
                1003);

        pTimePriority.setDefaultPriority(4001, 4002,
                4003, 4004);
        payloadPriority.setDefaultPriority(3001,
                3002);
    }

    public static AmrPara consult(int callType, AmrPara local, AmrPara remote)
            throws Exception {
        return consult(ratePriority.get(callType),
                pTimePriority.get(callType), payloadPriority.get(callType),
                local, remote);
    }

    /**
     * Each selection gets the caller's list, the values extracted from local and remote, and the
     * bean's default order, which is passed even when a custom list is supplied.
     */
    public static AmrPara consult(ArrayList<Integer> ratePty,
            ArrayList<Integer> ptimePty, ArrayList<Integer> payloadPty,
            AmrPara local, AmrPara remote) throws Exception {
        Integer rateResult = ConsultUtil
                .consult(ratePty, AudioParamUtil.getRateList(local),
                        AudioParamUtil.getRateList(remote),
                        ratePriority.getDefaultPriority());
        Integer ptimeResult = ConsultUtil.consult(ptimePty,
                AudioParamUtil.getPtimeList(local),
                AudioParamUtil.getPtimeList(remote),
                pTimePriority.getDefaultPriority());
        Integer payloadResult = ConsultUtil.consult(payloadPty,
                AudioParamUtil.getPayloadFormatList(local),
                AudioParamUtil.getPayloadFormatList(remote),
                payloadPriority.getDefaultPriority());

        // All three selections run before this check, and any single null aborts with an exception
        // instead of returning a partial AmrPara.
        if (rateResult == null || ptimeResult == null || payloadResult == null) {
            throw new Exception("AmrPara 协商失败");
        }

        // Values are collected as rate, ptime, optional 3003, then payload; e.g. rate 1001, ptime
        // 4002, both flags true and payload 3002 give [1001, 4002, 3003, 3002].
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(rateResult);
        list.add(ptimeResult);
        
        // AMR over PDCP only when both sides support it
        if (local.isSupportAmrOverPdcp()
                && remote.isSupportAmrOverPdcp()) {
            list.add(3003);
        }

        list.add(payloadResult);
        return AudioParamUtil.getAmrPara(list);
    }

    public static void setRatePriority(int callType,
            ArrayList<Integer> newPriorityList) {
        ratePriority.add(callType, newPriorityList);
    }

    public static void setPTimePriority(int callType,
            ArrayList<Integer> newPriorityList) {
        pTimePriority.add(callType, newPriorityList);
    }

    public static void setPayloadPriority(int callType,
            ArrayList<Integer> newPriorityList) {
        payloadPriority.add(callType, newPriorityList);
    }
}
