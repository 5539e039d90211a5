/*
 * Decides whether group scan editing should be handled locally on the device, and keeps the
 * persisted boolean that feeds that decision. isNeedEditScanInLocal runs gate checks in a fixed
 * order: device model, btrunc mode, POC radio mode, then user login. Only after all of them pass
 * does it read the stored connected-UDC-group flag. setConnectedUDCGroupFlag and
 * getConnectedUDCGroupFlag share that flag through LocalUserDataHelper under one storage name and
 * key. So a value written by the setter decides later results of isNeedEditScanInLocal.
 */
package lte.trunk.terminal.contacts.td;

import android.content.Context;

import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.LocalUserDataHelper;

public class GroupEditScanLocalHelper
{
    /**
     * Storage name given to LocalUserDataHelper. Together with
     * TDConstants.HAS_CONNECTED_UDC_GROUP_FLAG as the key, it locates the one boolean that both
     * the setter and the getter touch.
     */
    private static final String SP_NAME_CONNECTED_UDC_GROUP_FLAG = "connected_udc_group_flag";

    private static final String TAG = "GroupEditScanLocalHelper";

    public static void setConnectedUDCGroupFlag(boolean flag)
    {
        ECLog.i(TAG, " setConnectedUDCGroupFlag, flag : " + IoUtils.getConfusedText(String.valueOf(flag)));
        // A fresh helper is created on each call; this class keeps no helper instance between
        // calls.
        LocalUserDataHelper localUserDataHelper = new LocalUserDataHelper();

        localUserDataHelper.setUserLocalData(SP_NAME_CONNECTED_UDC_GROUP_FLAG, TDConstants.HAS_CONNECTED_UDC_GROUP_FLAG, flag);
    }

    public static boolean getConnectedUDCGroupFlag()
    {
        LocalUserDataHelper localUserDataHelper = new LocalUserDataHelper();
        // If nothing has been stored yet, the default false comes back, so a device that never
        // recorded a connection counts as not connected.
        boolean flag = localUserDataHelper.getUserLocalData(SP_NAME_CONNECTED_UDC_GROUP_FLAG, TDConstants.HAS_CONNECTED_UDC_GROUP_FLAG, Boolean.class, false).booleanValue();
        ECLog.i(TAG, "getConnectedUDCGroupFlag, flag : " + IoUtils.getConfusedText(String.valueOf(flag)));
        return flag;
    }

    /**
     * Each failing gate returns false at once. True results only when the model is supported,
     * btrunc mode is on, the radio is not in POC mode, no user is logged in and the stored flag is
     * false. For example, a supported model in btrunc mode, not POC, logged out, with the flag set
     * to true, gives false.
     */
    public static boolean isNeedEditScanInLocal(Context context)
    {
        if (!isModelSupport())
        {
            ECLog.i(TAG, "isNeedEditScanInLocal, model is not support, return false.");
            return false;
        }
        if (!TDUtils.isBtruncMode())
        {
            ECLog.i(TAG, "isNeedEditScanInLocal, this is not btrunc mode, return false.");
            return false;
        }
        // Placed after the model and mode checks, so the radio manager inside isPOC is only built
        // when those two checks have passed.
        if (isPOC(context))
        {
            ECLog.i(TAG, "isNeedEditScanInLocal, this is POC mode, return false.");
            return false;
        }
        if (TDUtils.isUserLogin())
        {
            ECLog.i(TAG, "isNeedEditScanInLocal, user is login, return false.");
            return false;
        }
        boolean ret = false;
        boolean connectedUDCGroupFlag = getConnectedUDCGroupFlag();
        ECLog.i(TAG, "isNeedEditScanInLocal, isConnectedUdcGroup : " + IoUtils.getConfusedText(String.valueOf(connectedUDCGroupFlag)));
        if (!connectedUDCGroupFlag)
        {
            ret = true;
        }
        ECLog.i(TAG, "isNeedEditScanInLocal, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        return ret;
    }

    private static boolean isPOC(Context context)
    {
        boolean isPoc = false;
        // A null context is logged and treated as not POC, so the result stays false.
        if (context == null)
        {
            ECLog.e(TAG, "isPOC, context is null.");
        }
        else
        {
            EGroupRadioManager eGroupRadioManager = null;
            try
            {
                eGroupRadioManager = new EGroupRadioManager(context);
                // radio mode 4 is POC
                if (eGroupRadioManager.getRadioMode() == 4)
                {
                    isPoc = true;
                }
            }
            catch (Exception e)
            {
                // Any exception from building the manager or reading its mode is swallowed here,
                // leaving isPoc false.
                ECLog.e(TAG, "isPOC, RadioManager exception:", e);
            }
            finally
            {
                // Runs even when getRadioMode throws. It receives null if the constructor itself
                // failed, which releaseRadioManager skips.
                releaseRadioManager(eGroupRadioManager);
            }
        }
        ECLog.i(TAG, "isPOC, " + IoUtils.getConfusedText(String.valueOf(isPoc)));
        return isPoc;
    }

    private static void releaseRadioManager(EGroupRadioManager eGroupRadioManager)
    {
        if (eGroupRadioManager != null)
        {
            try
            {
                // Release comes before clearing the listener. Any exception from either call is
                // only logged, so it does not reach the caller of isPOC.
                eGroupRadioManager.release();
                eGroupRadioManager.setOnUpdateListener(null);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "releaseRadioManager, RadioManager release exception:" + e.toString());
            }
        }
    }

    private static boolean isModelSupport()
    {
        boolean ret = false;
        // Either of the two BuildUtil model checks is enough to count the model as supported.
        if (BuildUtil.isAlkaid() || BuildUtil.isSIRIUS())
        {
            ret = true;
        }
        ECLog.i(TAG, "isModelSupport : " + IoUtils.getConfusedText(String.valueOf(ret)));
        return ret;
    }
}
