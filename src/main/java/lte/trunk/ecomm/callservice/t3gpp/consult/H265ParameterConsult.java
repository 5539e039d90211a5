/*
 * Negotiates H.265 frame rate and resolution between local and remote H26XParameter values, keyed
 * by call type through static PriorityBean lists that every caller shares and the setters replace.
 * The callType overload fetches the stored lists and delegates. The list-based overload selects a
 * frame rate, then a resolution, and builds an H26XParameter from the two. No call type gets a
 * profile-driven resolution order here, unlike the H.264 counterpart.
 */
package lte.trunk.ecomm.callservice.t3gpp.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.t3gpp.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.utils.ClassUtil;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityResolution;

/**
 * H265Parameter协商实现
 */
public class H265ParameterConsult implements IVideoParamConstants {

    private static PriorityBean ratePriority = new PriorityBean();

    private static PriorityBean resolutionPriority = new PriorityBean();

    static {
        ratePriority.setDefaultPriority(2003,
                2006, 2005, 2004,
                2002, 2001);

        resolutionPriority.setDefaultPriority(3013,
                3012, 3011,
                3008, 3007,
                3006, 3005,
                3009, 3010, 3002,
                3003, 3001, 3004);
    }

    public static H26XParameter consult(int callType, H26XParameter local,
            H26XParameter remote, PriorityResolution tdPriResolution)
            throws Exception {
        return consult(ratePriority.get(callType),
                resolutionPriority.get(callType), local, remote, tdPriResolution);
    }

    public static H26XParameter consult(ArrayList<Integer> ratePty,
            ArrayList<Integer> resolutionPty, H26XParameter local,
            H26XParameter remote, PriorityResolution tdPriResolution) throws Exception {

        Integer rateResult = ConsultUtil.consult(ratePty,
                VideoParamUtil.getFrameRateList(local),
                VideoParamUtil.getFrameRateList(remote),
                ratePriority.getDefaultPriority());

        // The first resolution attempt matches the local list against the PriorityResolution list,
        // which also stands in for the remote list; the remote's own resolutions are consulted
        // only if this returns null.
        Integer resolutionResult = ConsultUtil.consult((ArrayList<Integer>) tdPriResolution.getPriorityResolutions(),
                VideoParamUtil.getResolutionRatioList(local),
                (ArrayList<Integer>) tdPriResolution.getPriorityResolutions(),
                resolutionPriority.getDefaultPriority());

        if (resolutionResult == null) {
            resolutionResult = ConsultUtil.consult(resolutionPty,
                    VideoParamUtil.getResolutionRatioList(local),
                    VideoParamUtil.getResolutionRatioList(remote),
                    resolutionPriority.getDefaultPriority());
        } else {
            ClassUtil.log("H265ParameterConsult", "consult", "TD Resolution Consult success");
        }
        // The rate result is checked only here, so a failed rate selection still runs both
        // resolution attempts before the exception is thrown.
        if (rateResult == null || resolutionResult == null) {
            throw new Exception("H265Parameter 协商失败");
        }

        // The rate goes in before the resolution in the list handed to
        // VideoParamUtil.getH26XParameter.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(rateResult);
        list.add(resolutionResult);

        return VideoParamUtil.getH26XParameter(list);
    }

    public static void setRatePriorityList(int callType,
            ArrayList<Integer> newPriorityList) {
        ratePriority.add(callType, newPriorityList);
    }

    public static void setResolutionPriorityList(int callType,
            ArrayList<Integer> newPriorityList) {
        resolutionPriority.add(callType, newPriorityList);
    }
}
