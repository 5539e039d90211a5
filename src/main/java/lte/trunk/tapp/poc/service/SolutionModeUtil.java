/*
 * Tracks the terminal's solution mode and call type so the service can tell whether it runs in
 * 3GPP-only (MCPTT) mode. TD terminals read the mode straight from the radio mode manager. Other
 * terminals keep it in a private preferences file, which updateSolutionModeByDC overwrites with
 * the value held in the data center after sending a broadcast when the value differs. isMcpttMode
 * and is3GppOrPocCallType are the public queries built on these helpers. All members are static,
 * and the only state they share is that preferences file.
 */
package lte.trunk.tapp.poc.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import lte.trunk.tapp.poc.base.utils.PlatformInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class SolutionModeUtil
{
    private static final String TAG = "SolutionModeUtil";
    
    private static final String DEFAULD_SOLUTION_MODE = "BtruncOnly"; 
   
    /**
     * 广播同时发给处于后台的接收者的标志位
     */
    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    /**
     * Returns null for a null context, so every caller must check the result; MODE_PRIVATE keeps
     * the stored mode private to this app.
     */
    private static SharedPreferences getSolutionModePrefs(Context context)
    {
        if(null == context)
        {
            return null;
        }
        
        SharedPreferences prefs = context.getSharedPreferences(
                "solutionmodepreferences",
                android.content.Context.MODE_PRIVATE);
        return prefs;
    }
    
    
    /**
     * 获取当前呼叫类型，适用于TD终端和lte-Q终端
     */
    private static int getCurCallType()
    {
        int callType;
        if(PlatformInfo.isTDTerminal())
        {
            callType =  SMEManager.getDefault().getCurrentSupportGrpCallType();
        }
        else 
        {
            // Terminals that are not TD always report call type 4, so for them is3GppOrPocCallType
            // depends only on the Btrunc channel state.
            callType = 4;
        }
        MyLog.i(TAG, "pocGetCurCallType  callType= " + callType );
        
        return callType;
    }
    
    /**
     * 获取本地保存的开机解决方案msg
     */
    private static String getLocalSolutionMode(Context context)
    {
        // Starts at the default, so a null context, a missing preference or an unlisted radio
        // solution type all give BtruncOnly.
        String localSolutionMode = DEFAULD_SOLUTION_MODE;
        if (PlatformInfo.isTDTerminal())
        {
            // TD终端直接使用系统接口获取解决方案类型
            int platformType =  RadioModeManager.getInstance().getSolutionType(); 
            // Only solution type 1 maps to 3GPPOnly; for example, a type of 2 gives BtruncOnly.
            switch (platformType)
            {
            case 0:
            case 2:
            case 3:
                localSolutionMode = DEFAULD_SOLUTION_MODE;
                break;
            case 1:
                localSolutionMode = "3GPPOnly";
                break;
            }    
        }
        else
        {
            if (context != null)
            {
                SharedPreferences sulotionModeSharePref = getSolutionModePrefs(context);
                if (sulotionModeSharePref != null)
                {
                    localSolutionMode = sulotionModeSharePref.getString("SOLUTION_MODE_TYPE_LOCAL",
                        DEFAULD_SOLUTION_MODE); 
                }
                
            }
        } 
        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }
    
    
    /**
     * 保存开机解决方案msg到本地 
     */
    private static void saveLocalSolutionMode(Context context, String localSolutionMode)
    {   
        SharedPreferences sulotionModeSharePref = getSolutionModePrefs(context);
        if (sulotionModeSharePref != null)
        {

            SharedPreferences.Editor edit = sulotionModeSharePref.edit();
            
            edit.putString("SOLUTION_MODE_TYPE_LOCAL", localSolutionMode);
            // commit writes synchronously, so a later getLocalSolutionMode on a non-TD terminal
            // already sees the new value; with a null context nothing is saved.
            edit.commit(); 
        }
    }
    
    
    public static void updateSolutionModeByDC(Context context,String solutionModeUri)
    {
    	// On TD terminals the local mode comes from the radio manager, not from the preferences
    	// written below, so the saved value does not change what later calls compare against.
    	String localSolutionModeType = getLocalSolutionMode(context);
        String dcSolutionMode = DataManager.getDefaultManager().getString(solutionModeUri, DEFAULD_SOLUTION_MODE);
        MyLog.i(TAG, "updateSolutionModeByDC, uriSolutionMode localSolutionModeType=" + 
            localSolutionModeType + "; dcSolutionMode=" + dcSolutionMode);

        // Nothing changes when the DC value equals the local one. For example, with local
        // BtruncOnly and DC 3GPPOnly on a non-TD terminal, this check passes, the broadcast is
        // sent and 3GPPOnly is saved; the next call with the same DC value then returns here.
        if (null == localSolutionModeType || localSolutionModeType.equals(dcSolutionMode))
        {
            return;
        }

        // 公安终端发广播通知 
        if (!PlatformInfo.isTDTerminal() && !"3GPPandBtrunc".equals(dcSolutionMode))
        {
            notifyPublicTerminalModeChange(context,dcSolutionMode);
        }
        saveLocalSolutionMode(context, dcSolutionMode);
    }
    
    /**
     * 当接收到公安终端呼叫类型变化时，需要发送广播通知公安终端刷新UI。
     */
    private static void notifyPublicTerminalModeChange(Context context, String mNewlSolutionmode)
    {
        if (null == mNewlSolutionmode || null == context)
        {
            MyLog.i(TAG, "checkSolutionModeForPublic, mNewlSolutionmode = " + mNewlSolutionmode
                    + " context=" + context);
            return;
        }
        MyLog.i(TAG, "checkSolutionModeForPublic, mNewlSolutionmode = " + mNewlSolutionmode);
        // The intent carries only its action and flag, not the new mode, and the permission
        // argument limits delivery to receivers that hold that permission.
        Intent intent = new Intent("lte.trunk.tapp.action.POC_PUBLIC_TERMINAL_CHANGE_MODE");
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent,"lte.trunk.permission.POC_INFOMATION_INTENT");
    }
    
    /**
     * 根据本地缓存的solution mode判断是否为Mcptt模式
     * @param context
     * @return
     */
    public static boolean isMcpttMode(Context context)
    {
        String localSolutionMode = getLocalSolutionMode(context);
        return "3GPPOnly".equals(localSolutionMode);
    }
    
    /*
     * 当前呼叫类型为4且不处于Btrunc信道模式时返回true
     */
    public static boolean is3GppOrPocCallType()
    {
    	boolean isBtruncChannelState = 
    			PlatformOperator.isBtruncMode() && PlatformOperator.isChannelMode();
    	
    	int callType = getCurCallType();
    	// True only when the call type is 4 and the device is not in both Btrunc mode and channel
    	// mode at once; being in just one of them still allows true.
    	return 4 == callType && !isBtruncChannelState;
    }
}
