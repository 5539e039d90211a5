/*
 * Selects one video codec mode from the modes of a local and a remote SupportVideoCodec via
 * ConsultUtil, ordered by a per-call-type list in a static PriorityBean that every caller shares
 * and setPriorityList replaces. The winner is wrapped into a new SupportVideoCodec, and a null
 * selection throws.
 */
package lte.trunk.ecomm.callservice.t3gpp.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.t3gpp.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;

/**
 * SupportVideoCodec Consult
 *
 */

public class SupportVideoCodecConsult implements IVideoParamConstants {

    private static PriorityBean priorityList = new PriorityBean();

    static {
        // Default order starts with 1002, then 1003, 1001, 1004, 1005; ConsultUtil receives it
        // alongside whichever list is passed in.
        priorityList.setDefaultPriority(1002,
                1003, 1001,
                1004, 1005);
    }

    public static SupportVideoCodec consult(int callType,
            SupportVideoCodec local, SupportVideoCodec remote) throws Exception {
        return consult(priorityList.get(callType), local, remote);
    }

    public static SupportVideoCodec consult(ArrayList<Integer> ptyList,
            SupportVideoCodec local, SupportVideoCodec remote) throws Exception {
        Integer result = ConsultUtil.consult(ptyList,
                VideoParamUtil.getCodecModeList(local),
                VideoParamUtil.getCodecModeList(remote),
                priorityList.getDefaultPriority());

        if (result == null) {
            throw new Exception("SupportVideoCodec 协商失败");
        }

        // Only the single selected mode goes into the returned SupportVideoCodec.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(result);

        return VideoParamUtil.getSupportVideoCodec(list);
    }

    public static void setPriorityList(int callType,
            ArrayList<Integer> newPriorityList) {
        priorityList.add(callType, newPriorityList);
    }
}
