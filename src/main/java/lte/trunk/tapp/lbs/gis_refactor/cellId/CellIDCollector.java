/*
 * Keeps one shared collector that, only on devices where DeviceInfo.isTDTerminal() is true, relays
 * logical cell ID changes from TmoManager to every registered CellIDCallBack. startCollect and
 * stopCollect count subscribers through the callback set. The first subscriber switches logic cell
 * ID observation on and starts the listener. Removing the last one switches observation off and
 * cancels the listener with mask 0. Both methods and the listener's dispatch lock the collector
 * instance, so registration changes and dispatch never interleave. The getters read PLMN and cell
 * IDs directly from TelephonyManagerEx or TmoManager and do not depend on the listener.
 */
package lte.trunk.tapp.lbs.gis_refactor.cellId;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.telephony.TelephonyManagerEx;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 基站小区信息收集类<br>
 */
public class CellIDCollector
{
    private static final String TAG = "CellIDCollector";
    
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static CellIDCollector mInstance;
    
    /**
     * Synchronized set, so the same callback added twice is held once. It stays null on other
     * devices, and each method that touches it returns early on those devices first.
     */
    Set<CellIDCallBack> mCallBackSet = null;
    
    private CellIDStateListener mStateListener;
    
    /**
     * 构造方法<br>
     */
    private CellIDCollector()
    {
        MyLog.i(TAG, "init");
        
        // On other devices neither the listener nor the callback set is built.
        if (!DeviceInfo.isTDTerminal())
        {
            return;
        }
        
        mStateListener = new CellIDStateListener();
        mCallBackSet = Collections.synchronizedSet(new HashSet<CellIDCallBack>());
    }
    
    /**
     * 获取类的实例<br>
     * @return 本类实例
     */
    public static CellIDCollector getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CellIDCollector();
        }
        return mInstance;
    }
    
    /**
     * 开始信息收集<br>
     * @param callBack 基站小区信息回调接口
     */
    public synchronized void startCollect(final CellIDCallBack callBack)
    {
        if (!DeviceInfo.isTDTerminal())
        {
            return;
        }
        
        MyLog.i(TAG, "startCollect " + callBack);
        // 仅在登录状态为0时开始收集
        if (SMManager.getDefaultManager().getLoginStatus() != 0)
        {
            return;
        }
        // Observation is only switched on when the set is empty before this add, so later
        // subscribers share the one listener already registered.
        if (mCallBackSet.isEmpty())
        {
            
            TmoManager.getDefault().setLogicCellIdObSwitch(true);
            // Passes Integer.MIN_VALUE as the listen mask. stopCollect cancels it by passing 0
            // with the same listener object.
            TmoManager.getDefault().listen(mStateListener, Integer.MIN_VALUE);
            
        }
        mCallBackSet.add(callBack);
    }
    
    /**
     * 获取plmn<br>.
     * @return String plmn
     */
    public String getPlmn()
    {
        if (!DeviceInfo.isTDTerminal())
        {
            return null;
        }
        
        // Fetches getDefault and getCellLocation again on each access and returns null when either
        // is missing.
        if (TelephonyManagerEx.getDefault() != null
                && TelephonyManagerEx.getDefault().getCellLocation() != null)
        {
            return TelephonyManagerEx.getDefault().getCellLocation().getPlmn();
        }
        else
        {
            MyLog.w(TAG, "getCellLocation is null");
            return null;
        }
    }
    
    /**
     * 获取下发基站小区信息<br>
     * @return String
     */
    public String getCellIdForEMG()
    {
        if (!DeviceInfo.isTDTerminal())
        {
            return null;
        }
        
        if (TelephonyManagerEx.getDefault() != null
                && TelephonyManagerEx.getDefault().getCellLocation() != null)
        {
            // Comes from the telephony cell location, whereas getCellIdForSIP reads the logic cell
            // ID from TmoManager.
            return TelephonyManagerEx.getDefault().getCellLocation().getLogicCellId();
        }
        else
        {
            MyLog.w(TAG, "getCellLocation is null");
            return null;
        }
    }
    
    /**
     * 获取上报基站小区信息<br>
     * @return String
     */
    public String getCellIdForSIP()
    {
        if (!DeviceInfo.isTDTerminal())
        {
            return null;
        }
        
        if (TmoManager.getDefault() != null)
        {
            return TmoManager.getDefault().getLogicCellId();
        }
        else
        {
            MyLog.w(TAG, "getDefault is null");
            return null;
        }
    }
    
    /**
     * 
     * 停止信息收集<br>
     * @param callBack 基站小区回调接口
     */
    public synchronized void stopCollect(final CellIDCallBack callBack)
    {
        if (!DeviceInfo.isTDTerminal())
        {
            return;
        }
        
        // Unknown callbacks are ignored, so an unmatched stop cannot switch observation off while
        // other subscribers remain.
        if (!mCallBackSet.contains(callBack))
        {
            return;
        }
        MyLog.i(TAG, "stopCollect " + callBack);
        mCallBackSet.remove(callBack);
        // Only removing the last callback turns observation off and cancels the listener.
        if (mCallBackSet.isEmpty())
        {
            TmoManager.getDefault().setLogicCellIdObSwitch(false);
            TmoManager.getDefault().listen(mStateListener, 0);
        }
    }
    
    /**
     * 小区状态改变监听器<br>
     *
     */
    private class CellIDStateListener extends TmoPhoneStateListener
    {
        @Override
        public void onLogicCellIdChanged(String cellID)
        {
            // Takes the same monitor as startCollect and stopCollect. Every callback runs while
            // this lock is held.
            synchronized (CellIDCollector.this)
            {
                MyLog.i(TAG, "onCellInfoChanged, cellID : " + Utils.toSafeText(cellID));
                
                for (CellIDCallBack c : mCallBackSet)
                {
                    c.onCellIDChange(cellID);
                }
            }
        }
    }
    
}
