/*
 * Answers device-capability questions by comparing the running handset's model against fixed model
 * names, then combines those checks into feature predicates and two settings: a back-key action
 * code and a stream type. Most model tests are exact matches on DeviceInfo.MODEL. isEP631 instead
 * searches a name built from the android.os.Build manufacturer and model, and the terminal-type
 * and SIRIUS tests defer to DeviceInfo. BackKeyMeans combines the terminal type, the model and the
 * key-event flags into MOVE_TASK_TO_BACK or HANG_UP. Every member is static and nothing is cached,
 * so each call reads the device fields again.
 */
package lte.trunk.ecomm.common.ability;

import android.view.KeyEvent;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class Ability {
    public static final int TYPE_ERROR = 0;

    public static final int UI_STYLE_ERROR = 0;


    private static final String TAG = "Ability";

    /**
     * Screen flags are distinct single bits (1, 2, 4), so they can be combined with OR. The UI
     * style values sit in higher bits (0x1000, 0x2000, 0x4000) and do not overlap them.
     */
    public static final int SMALL_SCREEN = 0x02;

    public static final int LARGE_SCREEN = 0x01;

    public static final int LANDSCAPE_SCREEN = 0x04;

    public static final int UI_STYLE_ONE = 0x00001000;

    public static final int UI_STYLE_TWO = 0x00002000;

    public static final int UI_STYLE_THREE = 0x00004000;

    /**
     * Matched as a substring of the name from getDeviceName, not against DeviceInfo.MODEL.
     */
    private static final String MODEL_EP631 = "EP631";

    /**
     * The two codes BackKeyMeans returns; neither equals the zero error values above.
     */
    public static final int MOVE_TASK_TO_BACK = 1001;

    public static final int HANG_UP = 1002;

    /**
     * 判断是否为企业版终端
     * 
     * @return boolean true，企业版终端
     *         <p>
     *         false，消费版终端
     */
    public static boolean isEnterpriseTerminal() {
       // Enterprise terminal and TD terminal are the same DeviceInfo query, so both checks always
       // agree.
       return isTDTerminal();
    }

    private static boolean isTDTerminal() {
        return DeviceInfo.isTDTerminal();
    }

    /**
     * 判断是否为EP720
     * 
     * @return true EP720
     *         <p>
     *         false 非EP720
     */
    public static boolean isEP720() {
        // Exact, case-sensitive comparison; with the literal first, a null MODEL yields false
        // rather than throwing.
        return "EP720".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为EV751
     * 
     * @return true EV751
     *         <p>
     *         false 非EV751
     */
    public static boolean isEV751() {
        return "EV751".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为EP720D
     * 
     * @return true EP720D
     *         <p>
     *         false 非EP720D
     */
    public static boolean isEP720D() {
        return "EP720D".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为EP820
     * 
     * @return true EP820
     *         <p>
     *         false 非EP820
     */
    public static boolean isEP820() {
        return "EP820".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为EP681
     * 
     * @return true EP681
     *         <p>
     *         false 非EP681
     */
    public static boolean isEP681() {
        return "EP681".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为EP630
     * 
     * @return true EP630
     *         <p>
     *         false 非EP630
     */
    public static boolean isEP630() {
        return "EP630".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为SIRIUS
     * 
     * @return true SIRIUS
     *         <p>
     *         false 非SIRIUS
     */
    public static boolean isSIRIUS_MODLE() {
        return DeviceInfo.isSIRIUS_MODLE();
    }

    /**
     * 判断是否为EP631（设备名称中包含EP631）
     * 
     * @return true EP631
     *         <p>
     *         false 非EP631
     */
    public static boolean isEP631() {
        // Substring match on the Build-based name, so a name containing EP631S also matches here.
        return getDeviceName().contains(MODEL_EP631);
    }

    /**
     * 判断是否为EP631S
     * 
     * @return true EP631S
     *         <p>
     *         false 非EP631S
     */
    public static boolean isEP631S() {
        return "EP631S".equals(DeviceInfo.MODEL);
    }

    /**
     * 判断是否为ALKAID
     * 
     * @return true ALKAID
     *         <p>
     *         false 非ALKAID
     */
    public static boolean isALKAID() {
        return DeviceInfo.MODEL.equals("ALKAID");
    }
    
    /**
     * 判断是否为EP_720 MODLE
     * @return true EP_720
     *          <p>
     *          false 非EP_720
     */
    public static boolean isEP_720MODLE(){
        // True for both EP720 and EP720D.
        return("EP720".equals(DeviceInfo.MODEL) || "EP720D".equals(DeviceInfo.MODEL));
    }

    /**
     * 由厂商和型号拼出设备名称
     * 
     * @return DeviceName
     */
    private static String getDeviceName() {
        // Reads the platform Build fields directly rather than DeviceInfo.MODEL.
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Case-sensitive prefix test that avoids repeating the manufacturer. For example,
        // manufacturer "abc" with model "abc X1" gives "Abc X1", while model "EP631" gives "Abc
        // EP631".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        // Null and empty input both give an empty string, so the contains call in isEP631 gets a
        // non-null value from this path.
        if (null == s || 0 == s.length()) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes: "ep631" becomes "Ep631"; the char plus String
            // concatenation yields a String.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 判断back键的处理方式
     * 
     * @return MOVE_TASK_TO_BACK 或 HANG_UP
     */
    public static int BackKeyMeans(KeyEvent event) {

        // Non-enterprise terminals always send the task to the back; among enterprise terminals,
        // EV751 and SIRIUS do too.
        if (isEnterpriseTerminal()) {
            if (isEV751()) {
                return MOVE_TASK_TO_BACK;
            } else if (isSIRIUS_MODLE()) {
                return MOVE_TASK_TO_BACK;
            } else {
                // The flags must equal exactly FLAG_FROM_SYSTEM | FLAG_VIRTUAL_HARD_KEY; any extra
                // or missing bit falls through to HANG_UP. The event is read only on this branch.
                if (event.getFlags() == (KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY)) {
                    MyLog.e(TAG, "FLAG_FROM_SYSTEM or FLAG_VIRTUAL_HARD_KEY, so MOVE_TASK_TO_BACK");
                    return MOVE_TASK_TO_BACK;
                } else {
                    return HANG_UP;
                }
            }
        } else {
            return MOVE_TASK_TO_BACK;
        }

    }

    /**
     * 
     * @return true 适用
     *         <p>
     *         false 不适用
     */
    public static boolean LargeScreenPubCamera() {
        // True for non-TD terminals, the EP720 family and SIRIUS; any other TD terminal gets
        // false.
        if (!isTDTerminal() ){
            return true;
        } else if(isEP_720MODLE()){
            return true;
        } else if(isSIRIUS_MODLE()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 
     * @return true emui8.0系统适配场景
     *         <p>
     *         false 其他
     */
    public static boolean LargeScreenEmui8() {
        // Unlike LargeScreenPubCamera, this ignores the terminal type and looks only at the model.
        if(isEP_720MODLE()){
            return true;
        } else if(isSIRIUS_MODLE()){
            return true;
        }else {
            return false;
        }
    }

    public static boolean AboveAndroidO() {
        int curSdk = android.os.Build.VERSION.SDK_INT;
        // API level 26 itself counts as true.
        return (curSdk >= 26) ? true : false;
    }
    
    public static boolean NeedNotificationTickerText(){
        boolean mbNeed = true;
        // Suppressed for EV751, EP720, EP720D and SIRIUS; every other model keeps the ticker text.
        if("EV751".equals(DeviceInfo.MODEL)){
            mbNeed = false;
        }else if(DeviceInfo.MODEL.equals("EP720")){
            mbNeed = false;
        }else if(DeviceInfo.MODEL.equals("EP720D")){
            mbNeed = false;
        }else if(DeviceInfo.isSIRIUS_MODLE()){
            mbNeed = false;
        }
        return mbNeed;
    }
    
    public static boolean NeedNoticeForDesk() {
        boolean mbNeed = false;
        if(isEP820()){
            mbNeed = true;
        }
        return mbNeed;
    }
    
    /**
     * Monitor Video Window only tail on bottom right corner.
     * @return true
     * false
     */
    public static boolean SupportMonitorFloatWindow(){
        // True for EV751, SIRIUS and either EP720 model; every branch sets true, so branch order
        // does not change the result.
        boolean mbNeed = false;
        if(isEV751()){
            mbNeed = true;
        }else if(isSIRIUS_MODLE()){
            mbNeed = true;
        }else if(isEP_720MODLE()){
            mbNeed = true;
        }
        return mbNeed;
    }
    
    public static boolean SupportStatusBarImmersive(){
        boolean mbNeed = false;
        // Requires both a TD terminal and an EP720-family model.
        if(isTDTerminal() && isEP_720MODLE()){
            mbNeed = true;
        }
        return mbNeed;
    }

    public static boolean isMiniTouchScreen() {
        boolean mbNeed = false;

        if (isEP681()) {
            mbNeed = false;
        }
        else if (isEP630()) {
            mbNeed = false;
        }
        else if (isEP631()) {
            mbNeed = false;
        }
        else if (isALKAID()) {
            mbNeed = false;
        }
        
        return mbNeed;
    }

    public static boolean isSupportHangupCallByHomeKey() {
        // The result is true if any listed model matches; EP631 here uses the name substring test.
        boolean mbNeed = false;

        if (isEP681()) {
            mbNeed = true;
        }
        else if (isEP630()) {
            mbNeed = true;
        }
        else if (isEP631()) {
            mbNeed = true;
        }
        else if (isALKAID()) {
            mbNeed = true;
        }
        else if (isEV751()) {
            mbNeed = true;
        }
        
        return mbNeed;
    }

    public static boolean isCarryingCamera() {
        // Defaults to true; only EP631 (by name), EP631S and EP630 report no camera.
        boolean mbNeed = true;

        if (isEP631()) {
            mbNeed = false;
        }
        else if (isEP631S()) {
            mbNeed = false;
        }
        else if (isEP630()) {
            mbNeed = false;
        }
        
        return mbNeed;
    }
    
    public static boolean MiniScreenPubCamera() {
        boolean mbNeed = false;

        if (isALKAID()) {
            mbNeed = true;
        }
        return mbNeed;
    }
    
    public static int getPOCStreamType() {
        // The initial 16 is overwritten in both branches. 14 is returned for EP631S, EV751, the
        // EP720 family (checked through DeviceInfo), SIRIUS and ALKAID, and 16 for every other
        // model.
        int mStreamType = 16;
        if (!DeviceInfo.MODEL.equals("EP631S") && !DeviceInfo.MODEL.equals("EV751") && !DeviceInfo.isEP_720MODLE() && !DeviceInfo.isSIRIUS_MODLE() && !DeviceInfo.MODEL.equals("ALKAID")) {
            mStreamType = 16;
        }else{
            mStreamType = 14;
        }
        return mStreamType;
    }

    public static boolean isSupportGroupCallSwitch() {
        // Gives the same result as isEnterpriseTerminal.
        return DeviceInfo.isTDTerminal();
    }
    
    public static boolean isTDTerminalV3() {
        return (isEP820() || isEP681() || isEP630());
    }
    
    public static boolean isSupportHiFi() {
        // Asks the DalDevice singleton for the named platform feature on every call.
        return DalDevice.getInstance().hasFeature("tapp.platform.hifiRingTone");
    }
    
    public static boolean isMiniScreen() {
    	// Covers the two models of isTDTerminalV4Mini plus EP681, EP631 (by name) and EP630.
    	return isEP681() || isALKAID() || isEP631S() || isEP631() || isEP630(); 
    }
    
    public static boolean isTDTerminalV4Mini() {
        return (isALKAID() || isEP631S());
    } 
    
 }
