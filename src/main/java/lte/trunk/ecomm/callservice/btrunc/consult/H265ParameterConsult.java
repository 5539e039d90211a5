/*
 * Negotiates H.265 frame rate and resolution between a local and a remote H26XParameter, using
 * priority lists held per call type in static PriorityBean fields. A default rate is used when no
 * rate matches. Resolution is tried first against a preferred resolution passed in by the caller,
 * then against the remote side. The two codes are packed into a new H26XParameter through
 * VideoParamUtil. Every call type, including 1, uses its stored resolution list.
 */
package lte.trunk.ecomm.callservice.btrunc.consult;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.btrunc.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityResolution;
import lte.trunk.tapp.sdk.log.MyLog;

public class H265ParameterConsult implements IVideoParamConstants
{
    private static final String TAG = "H265ParameterConsult";
    
    private static PriorityBean ratePriority = new PriorityBean();

    private static PriorityBean resolutionPriority = new PriorityBean();
    
    static
    {
        // These default orders also serve as the fallback argument to each ConsultUtil.consult
        // call below.
        ratePriority.setDefaultPriority(2003, 2006, 2005, 2004, 2002, 2001);
        resolutionPriority.setDefaultPriority(3013, 3012, 3011, 3008, 3007, 3006, 3005, 3009, 3010, 3002, 3003, 3001,
                3004);
    }
    
    public static H26XParameter consult(int callType, H26XParameter local, H26XParameter remote, BtruncPriorityResolution tdPriResolution)
            throws Exception
    {
        return consult(ratePriority.get(callType), resolutionPriority.get(callType), local, remote, tdPriResolution);
    }
    
    /**
     * 视频协商。
     * 
     * @param ratePty 速率优先级
     * @param resolutionPty 分辨率优先级
     * @param local 本端的数据
     * @param remote 远端的数据
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static H26XParameter consult(ArrayList<Integer> ratePty, ArrayList<Integer> resolutionPty,
            H26XParameter local, H26XParameter remote, BtruncPriorityResolution tdPriResolution)
            throws Exception
    {
        Integer rateResult = null;
        Integer resolutionResult = null;
        
        rateResult = ConsultUtil.consult(ratePty, VideoParamUtil.getFrameRateList(local),
                VideoParamUtil.getFrameRateList(remote), ratePriority.getDefaultPriority());
        // No rate match is not fatal: a value derived from the default rate priority is used and
        // logged.
        if (rateResult == null)
        {
            rateResult = VideoParamUtil.getDefaultPriorityValue(ratePriority);
            MyLog.i(TAG, "consult default rateResult:" + rateResult);
        }
        
        // 先按优先分辨率协商，失败后再与远端协商
        H26XParameter tdTemp = new H26XParameter();
        // The preferred resolution is wrapped in a temporary H26XParameter so the resolution-list
        // extractor can read it like a peer.
        tdTemp.setValue(tdPriResolution);
        resolutionResult = ConsultUtil.consult(resolutionPty,VideoParamUtil.getResolutionRatioList(local), VideoParamUtil.getResolutionRatioList(tdTemp),
                resolutionPriority.getDefaultPriority());
        // The remote's list is consulted only when the preferred-resolution pass returns null.
        if(resolutionResult == null){
            resolutionResult = ConsultUtil.consult(resolutionPty,VideoParamUtil.getResolutionRatioList(local), VideoParamUtil.getResolutionRatioList(remote),
                    resolutionPriority.getDefaultPriority());
        }

        // This throws when both resolution passes return null, or when the default rate value
        // itself was null.
        if (rateResult == null || resolutionResult == null)
        {
            throw new Exception("H265Parameter 协商失败");
        }

        // The list holds the rate code first, then the resolution code.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(rateResult);
        list.add(resolutionResult);

        return VideoParamUtil.getH26XParameter(list);
    }
    
    /**
     * Registers a rate list for one call type in the shared static bean read by consult(callType,
     * ...).
     */
    public static void setRatePriorityList(int callType, ArrayList<Integer> newPriorityList)
    {
        ratePriority.add(callType, newPriorityList);
    }

    /**
     * Registers a resolution list for one call type, which this class uses for every call type
     * including 1.
     */
    public static void setResolutionPriorityList(int callType, ArrayList<Integer> newPriorityList)
    {
        resolutionPriority.add(callType, newPriorityList);
    }
}
