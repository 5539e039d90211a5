/*
 * Selects one audio codec mode from the modes of a local and a remote SupportAudioCodec via
 * ConsultUtil, ordered by a per-call-type list in a static PriorityBean that all callers share and
 * setPriorityList replaces. The winner is wrapped back into a SupportAudioCodec, and a null
 * selection throws.
 */
package lte.trunk.ecomm.callservice.t3gpp.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.t3gpp.utils.AudioParamUtil;
import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;

/**
 * SupportAudioCodec Consult
 *
 */
public class SupportAudioCodecConsult implements IAudioParamConstants {

    private static PriorityBean priorityList = new PriorityBean();

    static {
        // Default order 1001, 1003, 1002; it is also handed to ConsultUtil on every call,
        // including when a custom list is supplied.
        priorityList.setDefaultPriority(1001,
                1003, 1002);
    }

    public static SupportAudioCodec consult(int callType,
            SupportAudioCodec local, SupportAudioCodec remote) throws Exception {
        return consult(priorityList.get(callType), local, remote);
    }

    public static SupportAudioCodec consult(ArrayList<Integer> ptyList,
            SupportAudioCodec local, SupportAudioCodec remote) throws Exception {
        Integer result = ConsultUtil.consult(ptyList,
                AudioParamUtil.getCodecModeList(local),
                AudioParamUtil.getCodecModeList(remote),
                priorityList.getDefaultPriority());

        if (result == null) {
            throw new Exception("SupportAudioCodec 协商失败");
        }

        // The result holds exactly one mode, the selected one.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(result);

        return AudioParamUtil.getSupportAudioCodec(list);
    }

    public static void setPriorityList(int callType,
            ArrayList<Integer> newPriorityList) {
        priorityList.add(callType, newPriorityList);
    }
}
