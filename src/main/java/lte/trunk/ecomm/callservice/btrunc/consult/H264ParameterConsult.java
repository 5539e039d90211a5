/*
 * Negotiates H.264 video frame rate and resolution between a local and a remote H26XParameter,
 * using priority lists held per call type in static PriorityBean fields. The call-type overload
 * picks the lists, swaps in a resolution list built from the user profile for call type 1, and
 * forwards to the list overload. That overload uses a default rate rather than failing. It tries
 * resolution first against a preferred resolution passed in by the caller and then against the
 * remote side. It packs both codes into a new H26XParameter through VideoParamUtil.
 */
package lte.trunk.ecomm.callservice.btrunc.consult;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.consult.ConsultUtil;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.callservice.btrunc.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityResolution;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class H264ParameterConsult implements IVideoParamConstants 
{
    private static final String TAG = "H264ParameterConsult";
    
    private static PriorityBean ratePriority = new PriorityBean();

    private static PriorityBean resolutionPriority = new PriorityBean();

    static
    {
        // These default orders are also passed as the fallback to every ConsultUtil.consult call
        // in this class.
        ratePriority.setDefaultPriority(2003, 2006, 2005, 2004, 2002, 2001);
        resolutionPriority.setDefaultPriority(3013, 3012, 3011, 3008, 3007, 3006, 3005, 3009, 3010, 3002, 3003, 3001,
                3004);
    }
    
    /**
     * 按呼叫类型的优先级协商。<br>
     * 
     * @param callType 呼叫类型
     * @param local 本地H264
     * @param remote 远端H264
     * @return 协商结果
     * @throws Exception 异常时抛出
     */
    public static H26XParameter consult(int callType, H26XParameter local, H26XParameter remote, BtruncPriorityResolution tdPriResolution)
            throws Exception
    {
        ArrayList<Integer> ratePty = ratePriority.get(callType);
        ArrayList<Integer> resolutionPty = resolutionPriority.get(callType);
        // For call type 1 the stored resolution list is overwritten, so setResolutionPriorityList
        // has no effect for that type.
        if(callType == 1){
            resolutionPty = getVideoCallResolution();
        }
        
        return consult(ratePty, resolutionPty, local, remote, tdPriResolution);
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
        
        rateResult = ConsultUtil.consult(ratePty,VideoParamUtil.getFrameRateList(local),
                VideoParamUtil.getFrameRateList(remote),ratePriority.getDefaultPriority());
        // A rate mismatch is not fatal here: a value derived from the default rate priority is
        // used and logged instead.
        if (rateResult == null)
        {
            rateResult = VideoParamUtil.getDefaultPriorityValue(ratePriority);
            MyLog.i(TAG, "consult default rateResult:" + rateResult);
        }
        
        // 先按优先分辨率协商，失败后再与远端协商
        H26XParameter tdTemp = new H26XParameter();
        // Wraps the caller's preferred resolution in a temporary H26XParameter, so the same list
        // extractor can read it in place of a peer.
        tdTemp.setValue(tdPriResolution);
        // The first pass matches local resolutions against the preferred resolution, not against
        // the remote.
        resolutionResult = ConsultUtil.consult(resolutionPty,VideoParamUtil.getResolutionRatioList(local), VideoParamUtil.getResolutionRatioList(tdTemp),
                resolutionPriority.getDefaultPriority());
        // The remote's own list is used only when the preferred-resolution pass returns null.
        if(resolutionResult == null){
            resolutionResult = ConsultUtil.consult(resolutionPty,VideoParamUtil.getResolutionRatioList(local), VideoParamUtil.getResolutionRatioList(remote),
                    resolutionPriority.getDefaultPriority());
        }

        // After the rate fallback, this throws when both resolution passes return null, or when
        // the default rate value itself was null.
        if (rateResult == null || resolutionResult == null)
        {
            throw new Exception("H264Parameter 协商失败");
        }

        // Codes are added rate first, then resolution.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(rateResult);
        list.add(resolutionResult);
        return VideoParamUtil.getH26XParameter(list);
    }
    
    public static void setRatePriorityList(int callType, ArrayList<Integer> newPriorityList)
    {
        ratePriority.add(callType, newPriorityList);
    }

    public static void setResolutionPriorityList(int callType, ArrayList<Integer> newPriorityList)
    {
        resolutionPriority.add(callType, newPriorityList);
    }
    
    /**
     * Builds a two-entry resolution order from the user profile. A VideoResolution of "0" gives
     * 3009 then 3003. Any other value, an empty or missing value, or a null profile gives 3003
     * then 3009. A new list is created on each call.
     */
    static ArrayList<Integer> getVideoCallResolution(){
        ArrayList<Integer> resolutionPty = new ArrayList<Integer>();
        
        // A null Bundle skips the profile check and falls through to the 3003-first order.
        Bundle bundle = SMManager.getDefaultManager().getUserProfile();
        if(bundle != null){
            String dcVideoCallFormat = bundle.getString("VideoResolution");
            MyLog.i(TAG, "getVideoCallResolution dcVideoCallFormat: " + dcVideoCallFormat);
            // TextUtils.isEmpty treats both null and "" as unset, so either one leads to the
            // 3003-first order.
            if(!TextUtils.isEmpty(dcVideoCallFormat)){
                if(dcVideoCallFormat.equals("0")){
                    resolutionPty.add(3009);
                    resolutionPty.add(3003);
                    
                    return resolutionPty;
                }
            }
        }
        
        resolutionPty.add(3003);
        resolutionPty.add(3009);
        
        return resolutionPty;
    }
}
