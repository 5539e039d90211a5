/*
 * Negotiates H.264 frame rate and resolution between local and remote H26XParameter values, using
 * static per-call-type PriorityBean lists that all callers share and the setters replace.
 * Resolution is first tried against the priority resolutions carried by a PriorityResolution
 * argument. Only when that yields null is it chosen from the local and remote resolution lists.
 * For callType 1, the resolution order comes from the user profile instead of the stored list. A
 * null frame rate or resolution ends in an exception.
 */
package lte.trunk.ecomm.callservice.t3gpp.consult;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.t3gpp.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.utils.ClassUtil;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityResolution;
import lte.trunk.tms.api.sm.SMManager;

/**
 * H264Parameter协商实现
 */
public class H264ParameterConsult implements IVideoParamConstants {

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

        // For callType 1 the list fetched here is replaced just below, so
        // setResolutionPriorityList has no effect on that call type.
        ArrayList<Integer> ratePty = ratePriority.get(callType);
        ArrayList<Integer> resolutionPty = resolutionPriority.get(callType);
        // video call: resolution priority comes from the user profile
        if (callType == 1) {
            resolutionPty = getVideoCallResolution();
        }
        return consult(ratePty, resolutionPty, local, remote, tdPriResolution);
    }

    public static H26XParameter consult(ArrayList<Integer> ratePty,
            ArrayList<Integer> resolutionPty, H26XParameter local,
            H26XParameter remote, PriorityResolution tdPriResolution)
            throws Exception {

        Integer rateResult = ConsultUtil.consult(ratePty,
                VideoParamUtil.getFrameRateList(local),
                VideoParamUtil.getFrameRateList(remote),
                ratePriority.getDefaultPriority());

        // The PriorityResolution list serves as both the priority order and the remote-side list,
        // so only the local resolutions are checked against it; tdPriResolution must be non-null
        // because it is dereferenced unconditionally.
        Integer resolutionResult = ConsultUtil.consult((ArrayList<Integer>) tdPriResolution.getPriorityResolutions(),
                VideoParamUtil.getResolutionRatioList(local),
                (ArrayList<Integer>) tdPriResolution.getPriorityResolutions(),
                resolutionPriority.getDefaultPriority());

        // Fallback path: resolutionPty, which is the profile-derived list for callType 1, now
        // decides between the two sides' own resolution lists.
        if (resolutionResult == null) {
            resolutionResult = ConsultUtil.consult(resolutionPty,
                    VideoParamUtil.getResolutionRatioList(local),
                    VideoParamUtil.getResolutionRatioList(remote),
                    resolutionPriority.getDefaultPriority());
        } else {
            ClassUtil.log("H264ParameterConsult", "consult", "TD Resolution Consult success");
        }
        if (rateResult == null || resolutionResult == null) {
            throw new Exception("H264Parameter 协商失败");
        }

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

    /**
     * Builds a two-entry resolution order from the SM user profile: a VideoResolution value of "0"
     * yields [3009, 3003]; any other value, a missing key or a null profile yields [3003, 3009].
     */
    static ArrayList<Integer> getVideoCallResolution() {
        ArrayList<Integer> resolutionPty = new ArrayList<Integer>();
        Bundle bundle = SMManager.getDefaultManager().getUserProfile();
        if (bundle != null) {
            String dcVideoCallFormat = bundle.getString("VideoResolution");
            if (!TextUtils.isEmpty(dcVideoCallFormat) && dcVideoCallFormat.equals("0")) {
                resolutionPty.add(3009);
                resolutionPty.add(3003);
                return resolutionPty;
            }
        }
        resolutionPty.add(3003);
        resolutionPty.add(3009);
        return  resolutionPty;
    }
}
