/*
 * Static helpers for a trunking contacts app that read terminal, login and network mode from
 * platform managers, then use those answers to launch calls, video calls, video monitoring and SMS
 * screens. The mode and login checks (isBtruncMode, isUserLogin, isAirplaneModeOn) gate the call
 * launchers. initiateVideoFunction also reads the shared sInitiateBusinessState before callContact
 * sends a broadcast. Public and emergency calls resolve the intent through the package manager and
 * are restricted to the first matching system package. initInitiateBusinessState must run before
 * video calls reflect the configured business state. Until then the default 0 lets them through.
 */
package lte.trunk.terminal.contacts.td;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.PermissionManager;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.terminal.configuration.ConfigurationManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.Utils;
import lte.trunk.terminal.contacts.netUtils.controller.GroupLogManager3GPP;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Holds only static members. The two mutable statics, the keyboard flag and the business state,
 * are shared by every caller in the process.
 */
public class TDUtils
{
    private static final String TAG = "TDUtils";

    public static final String ACTION_LTE_VIDEO_CALL = "lte.trunk.action.VIDEO_CALL";

    public static final String ACTION_LTE_PTP_CALL = "lte.trunk.action.CALL";

    public static final String ACTION_LTE_MONITOR_CALL = "lte.trunk.action.MONITOR_CALL";

    public static final String PERMISSION_CALL = "lte.trunk.permission.CALL";

    private static final String CALL_ACTION_EMERGENCY_DIAL = "android.intent.action.CALL_EMERGENCY";

    /**
     * Starts as true and changes only through setHardKeyBoardState. It is not persisted, so a new
     * process starts with true again.
     */
    private static boolean sHasHardKeyBoard = true;
    
    /**
     * 发起视频呼叫业务的状态，默认状态为0，0表示可发起视频呼叫业务
     */
    private static int sInitiateBusinessState = 0;

    // 地址类型：0-普通；1-TMO
    public static final String ADDRESS_TYPE_KEY = "extra_address_type";
	
	/**
	 * Extra key that carries THREAD_TYPE_PERSONAL or THREAD_TYPE_GROUP in initiateSms, and the
	 * caller's sendType in initiateSmswithSendType.
	 */
	public static final String EXTRA_THREAD_TYPE = "extra_thread_type";
    
    /**
     * Values stored under ADDRESS_TYPE_KEY. The SMS launchers here put only PUBLIC or TMO.
     */
    public static final int ADDRESS_TYPE_NO_TYPE = -1;

    public static final int ADDRESS_TYPE_PUBLIC = 0;

    public static final int ADDRESS_TYPE_TMO = 1;
	
	public static final int THREAD_TYPE_PERSONAL = 0;

    public static final int THREAD_TYPE_GROUP = 1;
    
    /**
     * Evaluated once when the class loads, by comparing Build.PRODUCT. isSmallScreenTerminal
     * compares Build.MODEL against the tags below instead.
     */
    public static final boolean DEVICE_EP630 = "EP630".equals(Build.PRODUCT);

    public static final boolean DEVICE_EP631 = "EP631".equals(Build.PRODUCT);
    
    public static final boolean DEVICE_EP681 = "EP681".equals(Build.PRODUCT);
    
    public static final boolean DEVICE_EP631S = "EP631S".equals(Build.PRODUCT);
        
    /**
     * Model tags that isSmallScreenTerminal matches exactly and case-sensitively against
     * Build.MODEL.
     */
    private static final String BUILDTAG_PRODUCT_EP630 = "EP630";
    
    private static final String BUILDTAG_PRODUCT_EP631 = "EP631";
    
    private static final String BUILDTAG_PRODUCT_EP631S = "EP631S";
    
    private static final String BUILDTAG_PRODUCT_EP681 = "EP681";
    
    private static final String BUILDTAG_PRODUCT_ALKAID = "ALKAID";

    /**
     * Pixel offsets written to the window's LayoutParams in setDialogLocation. With TOP|END
     * gravity they are measured from the top edge and the end edge.
     */
    private static final int MENU_DIALOG_X = 158;
    
    private static final int MENU_DIALOG_Y = 40;
	
    /**
     * Codes compared with RadioModeManager.getSolutionType on TD terminals. UNKNOWN and WITEN are
     * never tested by the checks below.
     */
    public static final int SOLUTION_TYPE_UNKNOWN = 0;

    public static final int SOLUTION_TYPE_3GPP = 1;
    
    public static final int SOLUTION_TYPE_BTRUNC = 2;
    
    public static final int SOLUTION_TYPE_WITEN = 3;
    
    /**
     * Strings compared with the stored SOLUTION_MODE_TYPE value on non-TD terminals. UNKNOWN is
     * the default read when nothing is stored. A stored "3GPPandBtrunc" matches neither is3GPPMode
     * nor isBtruncMode, so both return false for it.
     */
    public static final String SOLUTION_MODE_3GPP = "3GPPOnly";
    
    public static final String SOLUTION_MODE_BTRUNC = "B-TrunCR2";
    
    public static final String SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";
    
    public static final String SOLUTION_MODE_UNKNOWN = "unknown";
    
    /**
     * Field read from the SMManager user profile in getLogOnUserCapacity. Its value is compared
     * with the "0" and "1" constants below.
     */
    public static final String DYNAMIC_GROUP_CREATION_AUTH = "DynamicGroupCreationAuth";
    
    /**
     * 动态组无创建权限
     */
    public static final String DYNAMIC_GROUP_CREATION_NON_SUPPORT = "0";
    
    /**
     * 动态组有创建权限
     */
    public static final String DYNAMIC_GROUP_CREATION_SUPPORT = "1";
    
    /**
     * 判断是否支持独立升级的APK
     * true:当前通讯录包名与TApp包名一致
     */
    public static boolean isSupportIndependentUpgrade(Context context) {
        // Simply forwards to isTappPackage, so the answer depends on the configured contacts
        // package id matching the running TApp package.
        return isTappPackage(context);
    }
    
    private static boolean isTappPackage(Context context) {
        // Reads the contacts package id from the TApp properties, using the default when it is
        // unset. The result is true only when that id equals the runtime TApp package name.
        String packageName = IDevice.getTAppProperty(context, "eContactsPackageId",
                "lte.trunk.terminal.contacts");
        String tappPackageName = RuntimeEnv.getPackageName();
        // A null or empty runtime package name is replaced by the fixed TApp package name before
        // comparing.
        if (TextUtils.isEmpty(tappPackageName)) {
            tappPackageName = "lte.trunk.tapp";
        }
        return tappPackageName.equals(packageName);
    }

    /**
     * 返回APK工作模式是否是 channelMode
     */
    public static boolean isChannelMode() {
        // Stays false when reading the property throws. Boolean.parseBoolean returns true only for
        // "true" in any letter case, so any other text also gives false.
        boolean isChannelMode = false;
        try {
            isChannelMode = Boolean.parseBoolean(RuntimeEnv.getTAppProperty(
                    "channelMode", "false"));
        } catch (Exception e) {
            ECLog.e(TAG, "isChannelMode, exception:", e);
        }
        // The value is passed through getConfusedText before logging, as are the other logged
        // values in this class.
        ECLog.i(TAG, "isChannelMode, " + IoUtils.getConfusedText(String.valueOf(isChannelMode)));
        return isChannelMode;
    }
    
    /**
     * 判断是否为TD终端，并且支持进入原生通讯录
     * 
     * @return true 为TD终端，并且支持进入原生通讯录；false 为非TD终端，并且不支持进入原生通讯录
     */
    public static boolean isTDTerminalAndSupportNativeContacts() {
        boolean result = false;
        // All three conditions must hold: API level 26 or higher, a TD terminal, and a touch
        // screen. Any other combination returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (BuildUtil.isTdTerminal() && BuildUtil.isTouchScreen()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 返回呼叫记录的号码类型
     */
    public static int getCallCursorType()
    {
        // Non-TD terminals always get 1. On TD terminals the result is 1 when a user is logged in
        // and 2 otherwise. isUserLogin queries SMManager on every call.
        int type = 1;
        if (BuildUtil.isTdTerminal())
        {
            if (isUserLogin())
            {
                type = 1;
            }
            else
            {
                type = 2;
            }
        }
        return type;
    }

    /**
     * 初始化tmo 后台业务状态
     */
    public static void initInitiateBusinessState() {
        // Reads the selected index for item T202 from the platform config, with "0" as the
        // default. It then scans the T202 value list for the bundle whose "id" equals that index
        // and parses its "value". Example: index "2" and a bundle {id:"2", value:"1"} give state
        // 1, which blocks video calls with a toast.
        String mOneUriOmConfig = DataManager.getUriFor("cm_platform_config", "T202");
        String indexStr = DataManager.getDefaultManager().getString(mOneUriOmConfig, "0");
        ECLog.i(TAG, "getOtaT202: indexStr = " + indexStr);
        String mValuelistConfig = ConfigurationManager.getInstance().getUriFor("cm_valuelist_config", "key",
                "T202");
        Bundle configDatas = ConfigurationManager.getInstance().getValuesByPart(mValuelistConfig);
        // Both early returns leave sInitiateBusinessState unchanged: either its earlier value or
        // the initial 0.
        if (configDatas == null) {
            ECLog.e(TAG, "getOtaT202: configDatas == null");
            return;
        }
        ArrayList<Bundle> bundles = configDatas.getParcelableArrayList("cm_valuelist_config");
        if (bundles == null) {
            ECLog.e(TAG, "getOtaT202: bundles == null");
            return;
        }
        for (Bundle bundle : bundles) {
            // Only the "id" key is acted on. The break leaves only the inner key loop, so the
            // outer loop continues and a later bundle with the same id overwrites the state.
            for (String key : bundle.keySet()) {
                // Every value in each bundle must be a String or null, because the cast runs
                // before the key is checked.
                String index = (String)bundle.get(key);
                if ("id".equals(key) && indexStr.equals(index)) {
					try {
                        // A missing "value" becomes the text "null", which throws
                        // NumberFormatException. That exception is logged and the state keeps its
                        // previous value.
                        sInitiateBusinessState = Integer.parseInt(String.valueOf(bundle.get("value")));
					} catch(NumberFormatException e) {
						ECLog.e(TAG, "initInitiateBusinessState NumberFormatException:" + e.toString());
					}
                    ECLog.i(TAG, "getOtaT202: sInitiateBusinessState = " + sInitiateBusinessState);
                    break;
                }
            }
        }
    }

    /**
     * 获取tmo 后台业务状态
     * @return
     */
    public static int getInitiateBusinessState() {
        // Returns whatever initInitiateBusinessState last stored, or 0 when it has never
        // succeeded.
        return sInitiateBusinessState;
    }

    /**
     * 检测本机是否安装SIM卡
     * @return true：插卡或者false未插卡
     */
    public static boolean hasSimCard(Context context) {
        boolean result = false;
        try {
            // Any exception, for example a missing telephony service, is caught and the result
            // stays false.
            TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            ECLog.i(TAG, "sim card state is: " + mgr.getSimState());
            // Only SIM_STATE_READY counts as inserted. Absent, PIN-locked, network-locked and
            // unknown states all return false.
            result = (TelephonyManager.SIM_STATE_READY == mgr.getSimState() ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置菜单弹出框的位置
     * @param dialog 弹出框实例
     */
    public static void setDialogLocation(Dialog dialog) {
        // A null dialog is ignored. Otherwise the dialog must already have a window whose
        // attributes can be read and written back.
        if (dialog == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Gravity is set before the offsets so that x and y are interpreted relative to the
        // top-end corner.
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.END);
        lp.x = MENU_DIALOG_X;
        lp.y = MENU_DIALOG_Y;
        dialog.getWindow().setAttributes(lp);
    }
	
    /**
     * 获取登录用户是否有创建动态组的权限
     * 
     * @return 3GPP模式下为allowGroupCreation的值，否则为逻辑用户关联的DynamicGroupCreationAuth字段信息
     * true：有创建动态组的权限
     * false：无创建动态组的权限
     */
    public static boolean getLogOnUserCapacity() {
        // In 3GPP mode the stored string is parsed with parseBoolean, so only "true" in any case
        // allows creation and null gives false. Otherwise the profile field must be exactly "1". A
        // missing profile, an empty value, "0" or any other text all return false.
        if (is3GPPMode()) {
            String allowGroupCreation3GPP = GroupLogManager3GPP.getAllowGroupCreation();
            return Boolean.parseBoolean(allowGroupCreation3GPP);
        } else {
            Bundle bundle = null;
            try {
                // Exceptions from SMManager are only logged. The null bundle that remains leads to
                // the false return below.
                bundle = SMManager.getDefaultManager().getUserProfile();
            } catch (Exception e) {
                ECLog.e(TAG, e.getMessage());
            }
            if (bundle == null) {
                ECLog.e(TAG, "SMManager fail to get user profile");
                return false;
            }

            String dynamicGrpCreationAuth = bundle.getString(DYNAMIC_GROUP_CREATION_AUTH);
            
            ECLog.i(TAG, "the logon user has dynamicGrpCreationAuth is: " + dynamicGrpCreationAuth);
            if (TextUtils.isEmpty(dynamicGrpCreationAuth)) {
                return false;
            }

            if (dynamicGrpCreationAuth.equals(DYNAMIC_GROUP_CREATION_NON_SUPPORT)) {
                return false;
            }
            if (dynamicGrpCreationAuth.equals(DYNAMIC_GROUP_CREATION_SUPPORT)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 重设底部pub_toast的位置
     */
    public static void setPublicToastLocation(Context context, Toast toast) {
        if (toast == null) {
            return;
        }
        // Only non-TD terminals move the toast. TD terminals keep the toast's default position.
        if (!BuildUtil.isTdTerminal()) {
            final int PUBLIC_TOAST_POSITION_DP = 120;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts 120dp to pixels, rounding to the nearest integer. Example: density 2.0
            // gives (int)(240 + 0.5) = 240, and density 1.5 gives (int)180.5 = 180.
            int toastHeight = (int)(PUBLIC_TOAST_POSITION_DP * dm.density + 0.5f);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, toastHeight);
        }
    }
	
    /**
     * 判断某整数第N位是不是1
     * @param num
     * @param offset
     * @return
     */
    public static boolean isIntNumberNBitONEInBinary(int num, int offset) {
        // Offset counts bits from 1 at the least significant end. num % 2^offset keeps the low
        // offset bits, and dividing by 2^(offset-1) is at least 1 only when the top kept bit is
        // set. Example: num 6 (binary 110) with offset 2 gives 6 % 4 = 2 and 2 / 2 = 1, so true.
        // With offset 1 it gives 6 % 2 = 0, so false.
        boolean isIntNumberNBitONEInBinary = false;
        if ((num % Math.pow(2, offset)) / Math.pow(2, offset - 1) >= 1) {
            isIntNumberNBitONEInBinary = true;
        }
        return isIntNumberNBitONEInBinary;
    }
    
    /**
     * 展示已选择“Never Ask Again”的权限提示
     * @param context
     */
    public static void showNeverAskDialog(Context context, String[] permissions, int[]grantResults) {
        // The label is non-empty only when PermissionManager finds permissions denied with "never
        // ask again" in the results. Only then is the dialog shown. Its OK button finishes the
        // given context, so the context must be an Activity.
        String neverAskPermissionLabel = PermissionManager.getInstance()
                .getNeverAskPermissionLabel(context,permissions,grantResults);
        ECLog.i(TAG, "showNeverAskDialog: " + neverAskPermissionLabel);
        if (!TextUtils.isEmpty(neverAskPermissionLabel)) {
            PermissionManager.getInstance().showNeverAskDialog(context, neverAskPermissionLabel,
                    new NeverAskDialogListener(context));
        } else {
            ECLog.i(TAG, "showNeverAskDialog------------: " + neverAskPermissionLabel);
        }
    }
    
    /**
     * 检测当前终端是否处于3GPP模式
     */
    public static boolean is3GPPMode() {
        // Both branches also need a non-empty network version that is not below "5.1.0" in
        // case-insensitive character comparison. Example: "5.2.0" gives a negative comparison and
        // passes, while "5.0.9" gives a positive one and fails.
        Boolean value = false;
        if (BuildUtil.isTdTerminal()) {
            // TD terminals take the solution type from RadioModeManager, where 1 means 3GPP.
            int mode = RadioModeManager.getInstance().getSolutionType();
            ECLog.i(TAG, "is3GPPMode,the mode is = " + mode + ", (Btrunc/3GPP/Witen indicate 2/1/3)");

            String version = Utils.getNetworkVersionString(); // 如5.1.0 5.2.0
            if (TextUtils.isEmpty(version)) {
                ECLog.i(TAG, "is3GPPMode: get network version is null");
                // An empty version returns false even when the mode itself is 3GPP.
                return false;
            }

            if (mode == SOLUTION_TYPE_3GPP && "5.1.0".compareToIgnoreCase(version) <= 0) {
                value = true;
            }
        } else {
            // Non-TD terminals read the stored solution mode string. Only "3GPPOnly" can pass this
            // check.
            String uriSolutionMode = DataManager.getUriFor("storedata", "SOLUTION_MODE_TYPE");
            String pocMode = DataManager.getDefaultManager().getString(uriSolutionMode, SOLUTION_MODE_UNKNOWN);
            ECLog.i(TAG, "is3GPPMode ,pocMode is " + pocMode);
            String version = Utils.getNetworkVersionString(); // 如5.1.0 5.2.0
            if (TextUtils.isEmpty(version)) {
                ECLog.i(TAG, "is3GPPMode: get network version is null");
                return false;
            }
            if (SOLUTION_MODE_3GPP.equals(pocMode) && "5.1.0".compareToIgnoreCase(version) <= 0) {
                value = true;
            }   
        }
        return value;
    }
    
    
    /**
     * 检测当前终端是否处于Btrunc模式
     * @return
     */
    public static boolean isBtruncMode() {
        // Unlike is3GPPMode, there is no network version check here. TD terminals need solution
        // type 2, and others need the stored string "B-TrunCR2".
        Boolean value = false;
        if (BuildUtil.isTdTerminal()) {
            int mode = RadioModeManager.getInstance().getSolutionType();
            ECLog.i(TAG, "isBtruncMode,the mode is = " + mode + ", (Btrunc/3GPP/Witen indicate 2/1/3)");
            if (mode == SOLUTION_TYPE_BTRUNC) {
                value = true;
            }
        } else {
            String uriSolutionMode = DataManager.getUriFor("storedata", "SOLUTION_MODE_TYPE");
            String pocMode = DataManager.getDefaultManager().getString(uriSolutionMode, SOLUTION_MODE_UNKNOWN);
            ECLog.i(TAG, "isBtruncMode ,pocMode is " + pocMode);
            if (SOLUTION_MODE_BTRUNC.equals(pocMode)) {
                value = true;
            }   
        }
        return value;
    }
    
    /**
     * 获取UserDb的状态，查询失败时返回0
     *
     * @return int
     */
    public static int getUserDbStatus(ContentResolver resolver) {
        // Queries the "providerstatus" path of the provider and reads the "status" column of the
        // first row. A null cursor, an empty cursor (where getInt throws) or any other exception
        // all give 0.
        int status = 0;
        String Authorities = "com.altania.econtacts";
        Uri statusUri = Uri.withAppendedPath(Uri.parse("content://" + Authorities), 
                "providerstatus");
        Cursor c = null;
        try {
            c = resolver.query(statusUri, null, null, null, null);
            if(c != null) {
                c.moveToFirst();
                status = c.getInt(c.getColumnIndex("status"));
            }  
        } catch(Exception e) {
            return 0;
        } finally {
            // The finally block closes the cursor on every path, including the early return from
            // the catch.
            if (c != null) {
                c.close();;
            }
        }
        return status;
        
    }  
    
    
    /**
     * 枚举小屏终端型号，EP630，EP631，EP631S，EP681，ALKAID
     * @return
     */
    public static boolean isSmallScreenTerminal() {     
        // Returns true when Build.MODEL exactly equals one of the five model tags. Case and
        // surrounding spaces must match.
        return android.os.Build.MODEL.equals(BUILDTAG_PRODUCT_EP630) || android.os.Build.MODEL.equals(BUILDTAG_PRODUCT_EP631)
                || (android.os.Build.MODEL.equals(BUILDTAG_PRODUCT_EP631S)) 
                || android.os.Build.MODEL.equals(BUILDTAG_PRODUCT_EP681)
                || android.os.Build.MODEL.equals(BUILDTAG_PRODUCT_ALKAID);
    } 
    
    /**
     * 设置键盘状态
     * true:有物理按键；false：无物理按键
     * @param hasHardKeyBoard 键盘状态
     */
    public static void setHardKeyBoardState(boolean hasHardKeyBoard) {
        // Only updates the in-memory flag that hasHardKeyBoard later reads.
        sHasHardKeyBoard = hasHardKeyBoard;
    }
	
    /**
     * 是否有物理键盘
     * true:有物理按键；false：无物理按键
     * @return 有无物理键盘状态
     */
    public static boolean hasHardKeyBoard() {
        return sHasHardKeyBoard;
    }

    /**
     * 获取Tmo号码
     * @return
     */
    public static String getTmoNumber() {
        String number = "";
        // No exception handling here, so any failure inside TmoManager reaches the caller.
        TmoManager lteManager = TmoManager.getDefault();
        number = lteManager.getTUN();
        ECLog.d(TAG, "getTmoNumber --------" + IoUtils.getConfusedText(number));
        return number;
    }

    /**
     * 初始化视频设置
     */
    public static void initiateVideoSetting(Context context)
    {
        ECLog.d(TAG, "initiateVideoSetting --------");
        // Sent as a broadcast that only receivers holding the video permission get. The success
        // log only records that the send returned, since broadcast delivery is asynchronous.
        Intent intent = new Intent("lte.trunk.action.VIDEO_SETTING");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(16777216);
        }
        context.sendBroadcast(intent, "lte.trunk.permission.VIDEO");
        ECLog.d(TAG, "initiateVideoFunction ---sendBroadcast---success--");

    }

    /**
     * 发起TMO点呼
     */
    public static void initiateTmoCall(Context context, String number)
    {
        ECLog.i(TAG, "initiateTmoCall---------");
        ECLog.d(TAG, "initiateTmoCall number--------" + IoUtils.getConfusedText(number));
        // Sends the point-to-point call action with a tel: URI, only to receivers holding
        // PERMISSION_CALL. Unlike callContact, spaces are not stripped from the number.
        Intent intent = new Intent(ACTION_LTE_PTP_CALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(16777216);
        }
        intent.setData(Uri.parse("tel:" + number));
        context.sendBroadcast(intent, PERMISSION_CALL);
        ECLog.d(TAG, "ACTION_LTE_PTP_CALL is: " + ACTION_LTE_PTP_CALL);
        ECLog.d(TAG, "initiateTmoCall send Broadcast success--------");
    }

    /**
     * 发起优先级呼叫
     */
    public static void initiatePriorityCall(Context context, String number)
    {
        ECLog.i(TAG, "initiatePriorityCall---------");
        ECLog.d(TAG, "initiatePriorityCall number--------" + IoUtils.getConfusedText(number));
        Intent intent = new Intent(ACTION_LTE_PTP_CALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(16777216);
        }
        intent.setData(Uri.parse("tel:" + number));
        // This extra is the only difference from initiateTmoCall.
        intent.putExtra("PriorityCalling", true);
        context.sendBroadcast(intent, PERMISSION_CALL);
        ECLog.d(TAG, "ACTION_LTE_PTP_CALL is: " + ACTION_LTE_PTP_CALL);
        ECLog.d(TAG, "initiatePriorityCall send Broadcast success--------");
    }
        
    /**
     * 初始化视频呼叫
     */
    public static void initiateVideoCall(Context context, String name, String number)
    {
        ECLog.d(TAG, "initiateVideoCall");
        // Type 1 selects the video-call branch in callContact, 4 the VOIP branch, and 2 the
        // monitoring branch.
        initiateVideoFunction(context, name, number, 1);
    }
    
    /**
     * 初始化VOIP
     */
    public static void initiateVoipCall(Context context, String name, String number)
    {
        ECLog.d(TAG, "initiateVoipCall----------");
        initiateVideoFunction(context, name, number, 4);
    }

    /**
     * 初始化视频监控
     */
    public static void initiateVideoMonitor(Context context, String name, String number)
    {
        initiateVideoFunction(context, name, number, 2);
    }
    
    /**
     * 初始化音频和视频功能，这是公共部分
     */
    private static void initiateVideoFunction(Context context, String name, String number, int callType)
    {
        // The checks run in order. Airplane mode without login shows the airplane error.
        // Otherwise, any mode other than Btrunc without login shows the login error, which means
        // Btrunc mode may call without login. After both pass, devices where BuildUtil.isEP631S is
        // true skip the business-state check. All other devices need state 0, or they get the
        // unsupported toast.
        if (isAirplaneModeOn(context) && !isUserLogin())
        {
            showErrorDialog(context, ResourceUtil
                    .getStringId(context, "not_call_in_airplane_mode"));
            return;
        }
        
        if(!isBtruncMode() && !isUserLogin()) {
            showErrorDialog(context, ResourceUtil
                    .getStringId(context, "call_after_login"));
            return;
        }
    
        if (BuildUtil.isEP631S()) {
            callContact(context, name, number, callType);
        } else if (sInitiateBusinessState == 0) {
            // 0：可发起视频呼叫业务
            callContact(context, name, number, callType);
        } else {
            ECLog.i(TAG, "fail to initiateVideoFunction, because sInitiateBusinessState = " + sInitiateBusinessState);
            TDUtils.showToast(context, ResourceUtil.getStringId(context, "not_support_initiate_business"));
        }
    }

    /**
     * 呼叫联系人
     * 
     * @param context
     * @param number
     * @param type 1：视频呼叫；4：VOIP呼叫；2：视频监控
     */
    public static void callContact(Context context, String name, String number, int type) {
        ECLog.d(TAG, "callContact, call number is " + IoUtils.getConfusedText(number) + ",call type is " + type);

        // Every branch strips spaces before building the tel: URI, so "12 34" becomes "1234". The
        // number must be non-null. Type 4 sends the same action as a TMO point-to-point call. Any
        // type other than 1, 2 or 4 is only logged and nothing is sent.
        if (type == 1) {
            // 视频呼叫
            String launcherNumber = number.replaceAll(" ", "");
            Intent intent = new Intent(ACTION_LTE_VIDEO_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(16777216);
            }
            intent.setData(Uri.parse("tel:" + launcherNumber));
            context.sendBroadcast(intent, PERMISSION_CALL);
            ECLog.i(TAG, "TYPE_VIDEO_CALL, number is " + IoUtils.getConfusedText(launcherNumber));
            ECLog.d(TAG, "TYPE_VIDEO_CALL is: " + ACTION_LTE_VIDEO_CALL);
            ECLog.d(TAG, "TYPE_VIDEO_CALL send Broadcast success--------");
        } else if (type == 4) {
            // VOIP呼叫
            String launcherNumber = number.replaceAll(" ", "");
            Intent intent = new Intent(ACTION_LTE_PTP_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(16777216);
            }
            intent.setData(Uri.parse("tel:" + launcherNumber));
            ECLog.i(TAG, "TYPE_VIDEO_VOIP_CALL, number is " + IoUtils.getConfusedText(launcherNumber));
            context.sendBroadcast(intent, PERMISSION_CALL);
            ECLog.d(TAG, "TYPE_VIDEO_VOIP_CALL,  send Broadcast success--------");
        } else if (type == 2) {
            // 视频监控
            String launcherNumber = number.replaceAll(" ", "");
            Intent intent = new Intent(ACTION_LTE_MONITOR_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(16777216);
            }
            intent.setData(Uri.parse("tel:" + launcherNumber));
            ECLog.i(TAG, "TYPE_VIDEO_MONITOR, number is " + IoUtils.getConfusedText(launcherNumber));
            context.sendBroadcast(intent, PERMISSION_CALL);
            ECLog.d(TAG, "TYPE_VIDEO_MONITOR,  send Broadcast success--------");
        } else {
            ECLog.d(TAG, "not videoType");
        }
    }
    
    /**
     * 返回当前制式,包括2G 3G 4G
     * @return
     */
    public static int getCurrentRadioMode() {
        // Non-TD terminals always report the fixed value 8 without querying RadioModeManager.
        int ratModeType;
        if (BuildUtil.isTdTerminal()) {
            ratModeType = RadioModeManager.getInstance().getRadioMode();
        } else {
            ratModeType = 8;
        }
        ECLog.d(TAG, "getCurrentRadioMode   --------" + ratModeType);
        return ratModeType;       
    }

    /**
     * 终端时候已登录
     * 
     * @return boolean 返回
     */
    public static boolean isUserLogin()
    {
        // Logged in means the SMManager user bundle has a non-empty "userISDN". An exception, a
        // null bundle or a missing or empty ISDN all give false.
        Bundle bundle = null;
        try
        {
            bundle = SMManager.getDefaultManager().getUser();
        }
        catch (Exception e)
        {
            ECLog.e(TAG, e.getMessage());
        }

        if (bundle == null)
        {
            ECLog.i(TAG, "isUserLogin bundle is null");
            return false;
        }
        String userISDN = bundle.getString("userISDN");

        ECLog.i(TAG, "isUserLogin------------" + TextUtils.isEmpty(userISDN));
        return TextUtils.isEmpty(userISDN) ? false : true;
    }

    /**
     * 用户是否在线，登录状态为0时返回true
     * 
     * @return boolean 返回
     */
    public static boolean isUserOnline() {
        // The login status must be 0 to count as online. An exception leaves the initial 0 in
        // place, so the method then returns true.
        int loginMode = 0;
        try {
            loginMode = SMManager.getDefaultManager().getLoginStatus();
        } catch (Exception e) {
            ECLog.e(TAG, e.getMessage());
        }

        ECLog.i(TAG, "isUserOnline: loginMode is " + loginMode);
        return loginMode == 0 ? true : false;
    }

    /**
     * 获取登录用户的号码
     */
	public static String getLogOnUserDN()
	{
	    // Unlike isUserLogin, this returns the raw value. It is null when the bundle is missing or
	    // has no "userISDN", and it can be an empty string.
	    Bundle userBundle = null;
	    try
	    {
	        userBundle = SMManager.getDefaultManager().getUser();
	    }
	    catch (Exception e)
	    {
	        ECLog.e(TAG, e.getMessage());
	    }
        if (userBundle != null)
        {
            return userBundle.getString("userISDN");
        }
        else
        {
            ECLog.e(TAG, "SMManager fail to get user info");
            return null;
        }
	}

    /**
     * 显示错误对话框
     */
    public static void showErrorDialog(Context context, int msgId)
    {
        // The dialog is shown immediately, so the context must be able to host a window, such as
        // an Activity. The only button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgId);

        builder.setPositiveButton(ResourceUtil.getStringId(context, "dialog_ok"),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertview = builder.create();
        alertview.show();
    }

    /**
     * 是否处于飞行模式
     * 
     * @param context
     * @return
     */
    public static boolean isAirplaneModeOn(Context context)
    {
        // Reads the airplane-mode setting with 0 as the default. Only the value 1 counts as on.
        int emgedlValue = Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);

        ECLog.d(TAG, "isAirplaneModeOn------------" + (emgedlValue == 1));
        return emgedlValue == 1 ? true : false;
    }

    /**
     * toast出错信息
     */
    public static void showToast(Context context, int msgId)
    {
        // Always uses the long duration. The message is a string resource id.
        Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
        return;
    }
    
    /**
     * 返回btruncuser dn
     */
    public static String getBtruncUserdn() {
        // Returns null when SMManager throws, and otherwise whatever it reports.
        String userDn = null;

        try {
            userDn = SMManager.getDefaultManager().getBtruncUserdn();
        } catch (Exception e) {
            ECLog.e(TAG, e.getMessage());
        }
    
        return userDn;
    }

    /**
     * TApp是否支持公网彩信
     */
    public static boolean isTAppSupportPubMms() {
        // Capability flag queried from DalDevice. It decides whether public SMS goes to the TApp
        // compose screen or to the native messaging app.
        return DalDevice.getInstance().hasFeature("tapp.platform.support.pub.mms");
    }

    /**
     * 发送短信
     */
    public static void initiateSms(Context context, String number, boolean isTMOCont) {
        // Defaults the thread type to personal.
        initiateSms(context, number, isTMOCont, THREAD_TYPE_PERSONAL);
    }

    /**
     * 发送短信
     */
    public static void initiateSms(Context context, String number, boolean isTMOCont, int type) {
        // On TD terminals, TMO contacts open the TApp compose activity (the alias on compact
        // builds) with the thread type and TMO address type. Public contacts open the same screen
        // when public MMS is supported, and otherwise use ACTION_SENDTO to the native messaging
        // package. On non-TD terminals, TMO contacts use the compose action. Public contacts go
        // through startPubSmsActivity after a permission check.
        ECLog.i(TAG, "initiateSms threadType:"+type+" isTMOType:"+isTMOCont+" phoneNumber:" + IoUtils.getConfusedText(number));
        // The telephony package comes from the TApp properties, with a default when it is unset.
        // Every explicit component below is built in this package.
        String pkgName = IDevice.getTAppProperty(context, "eTelephonyPackageId",
                "lte.trunk.tapp.telephony");
        if (BuildUtil.isTdTerminal()) {
            Intent intent = new Intent();
            // fromParts places the number in the scheme-specific part as an "sms:" URI.
            intent.setData(Uri.fromParts("sms", number, null));
            intent.putExtra("is_tmo", isTMOCont);
            if (isTMOCont) {
                if (BuildUtil.isCompact()) {
                    intent.setClassName(pkgName,
                            "lte.trunk.tapp.ui.sms.activity.smsmms_compose_activity_alias");
                } else {
                    intent.setClassName(pkgName,
                            "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
                }
                intent.putExtra(EXTRA_THREAD_TYPE, type);
                intent.putExtra(ADDRESS_TYPE_KEY, ADDRESS_TYPE_TMO);
            } else {
                if (isTAppSupportPubMms()) {
                    if (BuildUtil.isCompact()) {
                        intent.setClassName(pkgName,
                                "lte.trunk.tapp.ui.sms.activity.smsmms_compose_activity_alias");
                    } else {
                        intent.setClassName(pkgName,
                                "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
                    }
                    // The public compose screen gets the address type but no thread type extra.
                    intent.putExtra(ADDRESS_TYPE_KEY, ADDRESS_TYPE_PUBLIC);
                    ECLog.i("initiateSms,TApp support pub MMS, start td telephony mms");
                } else {
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setPackage("com.android.mms");
                    ECLog.i("initiateSms,TApp don't support pub MMS,"
                            + " start native mms");
                }
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ECLog.e(TAG, ex);
            }
        } else {
            ECLog.d("isTMOType = " + isTMOCont);
            if (isTMOCont) {
                Intent intent = new Intent("lte.trunk.tapp.intent.action.SMSMMS_COMPOSE",
                        Uri.fromParts("sms", number, null));
                intent.putExtra(EXTRA_THREAD_TYPE, type);
                intent.putExtra(ADDRESS_TYPE_KEY, ADDRESS_TYPE_TMO);
                intent.setClassName(pkgName,
                        "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ECLog.e(TAG, ex);
                }
            } else {
                // The permission check runs only when PermissionManager says checks are needed.
                // When the check fails, nothing is started here.
                if (PermissionManager.getInstance().needCheckPermission()) {
                    if (PermissionManager.getInstance().checkPermission(context,
                            TDConstants.REQ_SEND_SMS_PERMISSION, 2)) {
                        ECLog.i(TAG, "initiateSms the SEND_SMS permission is granted");
                        startPubSmsActivity(context, number);
                    } else {
                        ECLog.i(TAG, "initiateSms the SEND_SMS permission is denied");
                    }
                } else {
                    startPubSmsActivity(context, number);
                }
            }
        }
        // This log is written on every path, including when starting failed or permission was
        // denied.
        ECLog.i(TAG, "initiateSms ---startActivity---success--");
    }
	
	 /**
     * 根据发送类型发送短信
     */
    public static void initiateSmswithSendType(Context context, String number,
            boolean isTMOCont, int sendType) {
        // A null failUserCause means no "failUserCause" extra is added.
        initiateSmswithSendType(context, number, isTMOCont, sendType, null);
    }
	
	/**
     * 根据发送类型和failUserCause发送短信
     */
    public static void initiateSmswithSendType(Context context, String number, boolean isTMOCont,
            int sendType, String failUserCause) {
        // Same routing as initiateSms, with two differences: sendType fills EXTRA_THREAD_TYPE, and
        // a non-empty failUserCause is attached. On non-TD terminals the public branch calls
        // startPubSmsActivity directly, without the permission check that initiateSms performs.
        ECLog.i(TAG, "initiateSmswithSendType with failUserCause");
        String pkgName = IDevice.getTAppProperty(context, "eTelephonyPackageId",
                "lte.trunk.tapp.telephony");
        if(BuildUtil.isTdTerminal()) {
            Intent intent = new Intent();
            intent.setData(Uri.fromParts("sms", number, null));
            intent.putExtra("is_tmo", isTMOCont);
            ECLog.i("initiateSmswithSendType,isTdTerminal,isTMOType = " + isTMOCont);
            ECLog.i(TAG, "initiateSmswithSendType, isTdTerminal,smsSendType is " +sendType);
            int addressType;
            if (isTMOCont) {
                addressType = ADDRESS_TYPE_TMO;
                if (BuildUtil.isCompact()) {
                    intent.setClassName(pkgName,
                            "lte.trunk.tapp.ui.sms.activity.smsmms_compose_activity_alias");
                } else {
                    intent.setClassName(pkgName,
                            "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
                }
                intent.putExtra(EXTRA_THREAD_TYPE, sendType);
                intent.putExtra(ADDRESS_TYPE_KEY, addressType);
            } else {
                // The public address type is put only when the TApp compose screen is used. The
                // native SENDTO intent does not get it.
                addressType = ADDRESS_TYPE_PUBLIC;
                if (isTAppSupportPubMms()) {
                    if (BuildUtil.isCompact()) {
                        intent.setClassName(pkgName,
                                "lte.trunk.tapp.ui.sms.activity.smsmms_compose_activity_alias");
                    } else {
                        intent.setClassName(pkgName,
                                "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
                    }
                    intent.putExtra(ADDRESS_TYPE_KEY, addressType);
                    ECLog.i("initiateSmswithSendType,TApp support pub MMS, start td telephony mms");
                } else {
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setPackage("com.android.mms");
                    ECLog.i("initiateSmswithSendType,TApp don't support pub MMS,"
                            + " start native mms");
                }
            }
            // Attached to whichever TD intent was built above, including the native messaging one.
            if (!TextUtils.isEmpty(failUserCause)) {
                intent.putExtra("failUserCause", failUserCause);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ECLog.e(TAG, ex);
            }
        } else {
            ECLog.d("isTMOType = " + isTMOCont + " smsSendType is " + sendType);
            if (isTMOCont) {
                int addressType = ADDRESS_TYPE_TMO;
                Intent intent = new Intent("lte.trunk.tapp.intent.action.SMSMMS_COMPOSE",
                        Uri.fromParts("sms", number, null));
                intent.putExtra(ADDRESS_TYPE_KEY, addressType);
                intent.putExtra(EXTRA_THREAD_TYPE, sendType);
                if (!TextUtils.isEmpty(failUserCause)) {
                    intent.putExtra("failUserCause", failUserCause);
                }
                intent.setClassName(pkgName,
                        "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ECLog.e(TAG, ex);
                }
            } else {
                startPubSmsActivity(context, number);
            }
        }
        ECLog.i(TAG, "initiateSmswithSendType ---startActivity---success--");
    }

    /**
     * 打开公网短信编辑界面
     */
    public static void startPubSmsActivity(Context context, String destination) {
        Intent intent;
        int addressType = ADDRESS_TYPE_PUBLIC;
        // Implicit ACTION_SENDTO with no package set, so the system resolves the handler. If no
        // app handles it, the ActivityNotFoundException is logged.
        intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", destination, null));
        intent.putExtra("is_tmo", false);
        intent.putExtra(ADDRESS_TYPE_KEY, addressType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ECLog.e(TAG, ex);
        }
    }
    
    /**
     * 打开TMO短信编辑界面
     */
    public static void initiateSmsForTmo(Context context) {
        // Opens the TMO compose screen with no recipient URI. The user chooses the recipient
        // there.
        int addressType = ADDRESS_TYPE_TMO;
        Intent intent = new Intent();
        String pkgName = IDevice.getTAppProperty(context, "eTelephonyPackageId",
                "lte.trunk.tapp.telephony");
        intent.setClassName(pkgName,
                "lte.trunk.tapp.ui.sms.activity.SmsMmsComposeActivity");
        intent.putExtra(ADDRESS_TYPE_KEY, addressType);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ECLog.e(TAG, ex);
        }
        ECLog.i(TAG, "initiateSmsForTmo success");
    }

    /**
     * 显示视频监控摄像头
     */
    public static void initiateVideoMonitorCamera(Context context, String name, String number,
            int type) {
        // Same airplane and login gates as initiateVideoFunction, but without the business-state
        // check. It sends the monitoring action with extra "name" and "type" extras.
        if (isAirplaneModeOn(context) && !isUserLogin()) {
            TDUtils.showErrorDialog(context, ResourceUtil.getStringId(context,
                    "not_call_in_airplane_mode"));
            ECLog.i(TAG, "initiateVideoMonitorCamera, is airplane mode and not login, return.");
            return;
        }

        if (!isBtruncMode() && !isUserLogin()) {
            TDUtils.showErrorDialog(context,
                    ResourceUtil.getStringId(context, "call_after_login"));
            ECLog.i(TAG, "initiateVideoMonitorCamera, is not btrunc mode and not login, return.");
            return;
        }
        try {
            // A null number throws here. That exception, like any other in this block, is caught
            // and logged, and no broadcast is sent.
            String launcherNumber = number.replaceAll(" ", "");
            ECLog.i(TAG, "initiateVideoMonitorCamera, number : " + IoUtils.getConfusedText(launcherNumber) + " , name : "
                    + IoUtils.getConfusedText(name) + " , type : " + IoUtils.getConfusedText(String.valueOf(type)));

            Intent intent = new Intent(ACTION_LTE_MONITOR_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(16777216);
            }
            intent.setData(Uri.parse("tel:" + launcherNumber));
            intent.putExtra("name", name);
            intent.putExtra("type", type);
            context.sendBroadcast(intent, PERMISSION_CALL);
            ECLog.i(TAG, "initiateVideoMonitorCamera, send broadcast success.");
        } catch (Exception e) {
            ECLog.e(TAG, "initiateVideoMonitorCamera, exception:", e);
        }
    }

    /**
     * 发起公网电话呼叫
     * 
     * @param context c
     * @param phoneNumber phoneNumber
     */
    public static void initiatePubCall(Context context, String phoneNumber) {
        // Only the airplane-without-login case is blocked. Emergency numbers use the emergency
        // dial action, limited to a system app. All other numbers go through startPubNumberCall.
        if (isAirplaneModeOn(context) && !isUserLogin()) {
            ECLog.i("initiatePubCall,not_call_in_airplane_mode");
            TDUtils.showErrorDialog(context,
                    ResourceUtil.getStringId(context, "not_call_in_airplane_mode"));
            return;
        }

        if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("tel:" + phoneNumber));
            intent.setAction(CALL_ACTION_EMERGENCY_DIAL);
            ECLog.i("initiatePubCall,isEmergencyNumber true,action:" + intent.getAction());
            TDUtils.startActivityForMatchedSystemApplication(context, intent);
        } else {
            startPubNumberCall(context, phoneNumber);
        }
    }
    
    /**
     * 拔打电话
     */
    public static void startPubNumberCall(Context mContext, String phoneNumber) {
        // A null context or an empty number returns without any message to the user.
        if (null == mContext) {
            ECLog.e(TAG, "startPubNumberCall context is null");
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            ECLog.i(TAG, "number is empty");
            return;
        }
        
        Intent callIntent = new Intent();

        // fromParts encodes the number into the scheme-specific part, so characters such as '#'
        // stay part of the number.
        callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
        // CALL_PRIVILEGED is used only when this app is itself a system app. Otherwise the plain
        // ACTION_CALL is used. In both cases the final launch is limited to system packages.
        if (isSystemApplication(mContext, mContext.getPackageName())) {
            ECLog.i(TAG, "econtact is system application");
            callIntent.setAction("android.intent.action.CALL_PRIVILEGED");
        } else {
            ECLog.i(TAG, "econtact is not system application");
            callIntent.setAction(Intent.ACTION_CALL);
        }
        ECLog.d(TAG, "startPubPhoneNumber :" + IoUtils.getConfusedText(phoneNumber));
        TDUtils.startActivityForMatchedSystemApplication(mContext,callIntent);
    }
    
    /**
     * 紧急呼叫
     * @param context Context
     * @param phoneNumber 紧急呼叫号码
     */
    public static void startEmergencyCall(Context context, String phoneNumber) {
        if (null == context) {
            ECLog.e(TAG, "startEmergencyCall context is null");
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            ECLog.e(TAG, "startEmergencyCall number is empty");
            return;
        }

        Intent callIntent = new Intent();
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        // The same system-app test chooses between the emergency dial action and ACTION_CALL.
        if (isSystemApplication(context, context.getPackageName())) {
            ECLog.i(TAG, "startEmergencyCall is system application");
            callIntent.setAction(CALL_ACTION_EMERGENCY_DIAL);
        } else {
            ECLog.i(TAG, "startEmergencyCall is not system application");
            callIntent.setAction(Intent.ACTION_CALL);
        }

        ECLog.i(TAG, "startEmergencyCall number is :" + IoUtils.getConfusedText(phoneNumber));
        TDUtils.startActivityForMatchedSystemApplication(context, callIntent);
    }
    
    /**
     * 启动系统应用或者tapp Activity, 并获取返回结果
     * @param activity
     * @param intent 需要调用的Intent
     * @param requestCode
     */
    public static void startSystemAppOrTappActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Returns quietly on null input. The caller's intent is changed by setPackage. If neither
        // a system package nor the TApp package resolves the intent, nothing is started and the
        // result callback never arrives.
        if (null == activity) {
            ECLog.e(TAG, "startSystemAppOrTappActivityForResult context is null");
            return;
        }
        if (null == intent) {
            ECLog.e(TAG, "startSystemAppOrTappActivityForResult intent is null");
            return;
        }

        String pkgName = TDUtils.getMatchedPackageNameForSystemAppOrTapp(activity, intent);
        ECLog.i(TAG, "startSystemAppOrTappActivityForResult, intent set package name:" + IoUtils.getConfusedText(pkgName));
        if (pkgName != null) {
            intent.setPackage(pkgName);
            activity.startActivityForResult(intent, requestCode);
        } else {
            ECLog.e(TAG, "startSystemAppOrTappActivityForResult no matched app");
        }
    }
    
    /**
     * 启动原生应用或者tapp Activity
     * @param mContext
     * @param intent 需要调用的Intent
     */
    public static void startActivityForSystemAppOrTApp(Context mContext, Intent intent) {
        if (null == mContext) {
            ECLog.e(TAG, "startActivityForSystemAppOrTApp context is null");
            return;
        }
        if (null == intent) {
            ECLog.e(TAG, "startActivityForSystemAppOrTApp intent is null");
            return;
        }
        // Same resolution as the for-result variant, but exceptions from starting the activity are
        // caught and logged.
        String pkgName = TDUtils.getMatchedPackageNameForSystemAppOrTapp(mContext, intent);
        if (pkgName != null) {
            ECLog.i(TAG, "startActivityForSystemAppOrTApp, intent set package name:" + IoUtils.getConfusedText(pkgName));
            intent.setPackage(pkgName);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                ECLog.e(TAG, e.getMessage());
            }
        } else {
            ECLog.e(TAG, "startActivityForSystemAppOrTApp, no macthed app");
        }
    }
    
    /**
     * 启动系统应用Activity
     * @param context
     * @param intent 需要调用的Intent
     */
    public static void startActivityForMatchedSystemApplication(Context context, Intent intent) {
        if (null == intent) {
            ECLog.i(TAG, "startActivityForMatchedSystemApplication, intent is null.");
            return;
        }

        if (null == context) {
            ECLog.i(TAG, "startActivityForMatchedSystemApplication, context is null.");
            return;
        }

        // MATCH_ALL asks for every resolved activity without the platform's default filtering. The
        // first entry, in returned order, whose package has FLAG_SYSTEM wins.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        if (infoList != null && infoList.size() > 0) {
            String packageName = null;
            for (ResolveInfo info : infoList) {
                packageName = info.activityInfo.packageName;
                if (TDUtils.isSystemApplication(context, packageName)) {
                    ECLog.i(TAG, "startActivityForMatchedSystemApplication, get matched package name:"
                            + IoUtils.getConfusedText(packageName));
                    break;
                } else {
                    // Cleared for each non-system entry, so it ends as null when no resolved
                    // package is a system app.
                    packageName = null;
                }
            }

            if (packageName != null) {
                ECLog.i(TAG, "startActivityForMatchedSystemApplication, intent set package name:"
                        + IoUtils.getConfusedText(packageName));
                // The caller's intent is pinned to the chosen package, so it can no longer resolve
                // to a non-system handler.
                intent.setPackage(packageName);

                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ECLog.i(TAG, e.getMessage());
                }
            } else {
              ECLog.i(TAG, "startActivityForMatchedSystemApplication, no macthed system app");
            }
        } else {
            ECLog.i(TAG, "startActivityForMatchedSystemApplication, infoList is null or size is 0");
        }
    }
    
    /**
     * 获取原生应用或者tapp Activity的package name
     * @param intent
     * 
     * @return
     */
    public static String getMatchedPackageNameForSystemAppOrTapp(Context context, Intent intent) {
        if (null == intent) {
            ECLog.i(TAG, "getMatchedPackageNameForSystemAppOrTapp, intent is null.");
            return null;
        }

        if (null == context) {
            ECLog.i(TAG, "getMatchedPackageNameForSystemAppOrTapp, context is null.");
            return null;
        }
        
        String packageName = null;
        String pkgNameTemp = null;
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        // The first entry that is either a system package or the dynamic TApp package wins. When
        // both appear, the query order decides which one is returned. It returns null when no
        // entry matches.
        if (infoList != null && infoList.size() > 0) {
            for (ResolveInfo info : infoList) {
                pkgNameTemp = info.activityInfo.packageName;
                if (TDUtils.isSystemApplication(context, pkgNameTemp)) {
                    ECLog.i(TAG, "getMatchedPackageNameForSystemAppOrTapp, get matched system package name:"
                            + IoUtils.getConfusedText(pkgNameTemp));
                    packageName = pkgNameTemp;
                    break;
                } else if (pkgNameTemp != null && RuntimeEnv.getDynamicPackageName() != null
                        && RuntimeEnv.getDynamicPackageName().equals(pkgNameTemp)) {
                    ECLog.i(TAG, "getMatchedPackageNameForSystemAppOrTapp, get tapp package name:"
                            + IoUtils.getConfusedText(pkgNameTemp));
                    packageName = pkgNameTemp;
                    break;
                }
            }
        }

        return packageName;
    }

    /**
     * 判断是否为系统Application
     * 
     * @param context context
     * @param packageName packageName
     * @return 是否系统应用
     */
    public static boolean isSystemApplication(Context context, String packageName) {
        // Returns false for null input or a package that is not installed. Otherwise it tests the
        // FLAG_SYSTEM bit of the installed application's flags.
        if ((context == null) || (packageName == null)) {
            ECLog.i(TAG, "isSystemApplication context is null:" + (context == null)
                    + "or packageName is null:" + (packageName == null));
            return false;
        }
        ECLog.i(TAG, "isSystemApplication package name :" + IoUtils.getConfusedText(packageName));

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ECLog.i(TAG, e.getMessage());
        }

        if (packageInfo == null) {
            ECLog.i(TAG, "isSystemApplication packageInfo is null");
            return false;
        }

        if (packageInfo.applicationInfo == null) {
            ECLog.i(TAG, "isSystemApplication applicationInfo is null");
            return false;
        }

        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    
    /**
     * 获取arrays资源ID
     * 
     * @param mContext mContext
     * @param resName resName
     * @return id
     */
    public static int getArrayId(Context mContext, String resName) {
        // 0 means not found. A null context, an empty name and an exception during lookup also
        // leave 0. The lookup searches "array" resources in this app's own package.
        int id = 0;
        try {
            if (mContext == null) {
                ECLog.e(TAG, "getArrayId, context is null.");
            } else if (TextUtils.isEmpty(resName)) {
                ECLog.e(TAG, "getArrayId, resName is null or empty.");
            } else {
                id = mContext.getResources().getIdentifier(resName, "array",
                        mContext.getPackageName());
            }
        } catch (Exception e) {
            ECLog.e(TAG, "getArrayId, exception:" + Arrays.toString(e.getStackTrace()));
        }

        if (id == 0) {
            ECLog.e(TAG, "getArrayId, Can not find the layout resource:" + resName);
        }

        return id;
    }
    
    /**
     * 获取设备的IMEI终端号码
     * @param context
     * @return
     */
    public static String getDeviceImei(Context context) {
        // TD terminals read the id from TmoManager, and an exception there leaves null. Other
        // terminals use TelephonyManager.getDeviceId and fall back to getUniqueIdForThird when
        // that is empty. Exceptions on this path are not caught.
        String imei = null;
        if(BuildUtil.isTdTerminal()) {
            try {
                imei = TmoManager.getDefault().getDeviceId();
                ECLog.i(TAG, "TmoManager.getDeviceId success,imei=" + IoUtils.getConfusedText(imei));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telMgr.getDeviceId();
            ECLog.i(TAG, "IMEI:" +IoUtils.getConfusedText(imei));
            if (TextUtils.isEmpty(imei)) {
                imei = getUniqueIdForThird(telMgr, context);
            }
        }
        return imei;

    }
    
    /**
     * 获取第三方终端的唯一id，imei获取不到时依次使用：
     * 1、SIM卡序列号
     * 2、ANDROID_ID
     * 3、本地保存的UUID（不存在时生成并保存）
     */
    private static String getUniqueIdForThird(TelephonyManager telMgr, Context context) {
        // Fallback order: SIM serial number, then ANDROID_ID, then a stored UUID. The stored UUID
        // is 32 hex characters, the 36-character random UUID with its 4 hyphens removed. It is
        // saved under KEY_DEVICE_UNIQUE_ID, so later calls reuse it while the earlier sources stay
        // empty.
        String simSerialNumber = telMgr.getSimSerialNumber();
        String uniqueId;
        if (TextUtils.isEmpty(simSerialNumber)) {
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                String uri = DataManager.getUriFor("storedata", "KEY_DEVICE_UNIQUE_ID");
                String uuid = DataManager.getDefaultManager().getString(uri, null);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    DataManager.getDefaultManager().setString(uri, uuid);
                }
                uniqueId = uuid;
                ECLog.i(TAG, "getUniqueIdForThird, uniqueId:" + IoUtils.getConfusedText(uniqueId));
            } else {
                uniqueId = androidId;
                ECLog.i(TAG, "getUniqueIdForThird, ANDROID_ID:" + IoUtils.getConfusedText(uniqueId));
            }
        } else {
            uniqueId = simSerialNumber;
            ECLog.i(TAG, "getUniqueIdForThird, sn:" + IoUtils.getConfusedText(uniqueId));
        }
        ECLog.i(TAG, "getUniqueIdForThird, uniqueId:" + IoUtils.getConfusedText(uniqueId));
        return uniqueId;
    }

    /**
     * “Never Ask Again”权限提示框的监听，确定时关闭当前Activity
     */
    private static class NeverAskDialogListener implements PermissionManager.DialogListener {
        /**
         * Held weakly so the listener does not keep the context alive once it is gone. Cancel only
         * logs.
         */
        private WeakReference<Context> actityWeakReference;

        public NeverAskDialogListener(Context context) {
            actityWeakReference = new WeakReference<Context>(context);
        }

        @Override
        public void onCancelClick() {
            ECLog.i(TAG, "onCancelClick");
        }

        @Override
        public void onOKClick() {
            ECLog.i(TAG, "onOKClick");
            // The cast requires the context given to showNeverAskDialog to be an Activity. If it
            // has already been collected, OK does nothing.
            Activity context = (Activity)actityWeakReference.get();
            if (context != null) {
                context.finish();
            }
        }

    }
}
