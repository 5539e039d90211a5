/*
 * Answers yes/no or 0/1 feature questions about the current device by combining PlatformInfo model
 * and terminal-class checks, with the Android SDK level and a key event's flags used in two of
 * them. It holds no state, so every call re-evaluates the device checks.
 */
package lte.trunk.ecomm.common.video.adapter;

import android.os.Build;
import android.view.KeyEvent;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 平台差异特性管理类
 * 
 */
public final class FeatureInfo {

    private final static String TAG = "FeatureInfo";

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private FeatureInfo() {
    }

    /**
     * 是否支持批次视频功能
     * 
     * @return true 支持 false 不支持
     */
    public static boolean isSupportGroupVideo() {
        // This returns false only when PlatformInfo.isTerminalEV751 matches, and true on every
        // other device.
        if (PlatformInfo.isTerminalEV751()) { return false; }
        return true;
    }

    /**
     * 是否支持视频抬头显示
     * 
     * @return true 支持 false 不支持
     */
    public static boolean isSupportHeadsUp() {
        // Heads-up display follows PlatformInfo's vertical class: an isAltaniaTerminal device that
        // is neither mini-screen nor horizontal.
        return PlatformInfo.isTerminalVertical();
    }

    /**
     * 视频对讲组呼支持本地视频组播缩放
     * 
     **/    
    public static boolean isSupportVideoGroupZoom() {
        // This is a constant false on every platform, whatever the device.
        return false;
    }

    public static boolean isSupportUploadFileRestore() {
        // Both conditions must hold, and API level 26 is Android 8.0; an isAltaniaTerminal device
        // on API 25 gets false.
        if (PlatformInfo.isAltaniaTerminal() && Build.VERSION.SDK_INT >= 26) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The checks run in order and the first match returns 0, so 1 comes only from an
     * isAltaniaTerminal device that is not horizontal, not matched by isTerminalEP821, and whose
     * key flags fail the test below.
     */
    public static int getBackKeyMeans(KeyEvent event, int callType) {
        if (!PlatformInfo.isAltaniaTerminal()) {
            return 0;
        }

        if (PlatformInfo.isTerminalHorizontal()) {
            return 0;
        }
        
        if (PlatformInfo.isTerminalEP821()) {
            return 0;
        }

        // The test is exact equality, not a bit test, so an event carrying any extra flag beyond
        // these two falls through to 1.
        if (event.getFlags() == (KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY)) {
            MyLog.i(TAG, "FLAG_FROM_SYSTEM or FLAG_VIRTUAL_HARD_KEY, so MOVE_TASK_TO_BACK");
            return 0;
        }

        return 1;
    }

    public static boolean isSupportMonitorFloatWindow() {
        // isTerminalHorizontal currently reduces to the isTerminalEV751 model check.
        if (PlatformInfo.isTerminalHorizontal() || PlatformInfo.isTerminalEP821() || PlatformInfo.isTerminalEP720()
                || PlatformInfo.isTerminalEP720D()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportLocalSurfaceViewInvisible() {
        if (PlatformInfo.isTerminalEP820() || PlatformInfo.isTerminalEP720() || PlatformInfo.isTerminalEP720D()
                || PlatformInfo.isTerminalEP821()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportRraAbility() {
        if (PlatformInfo.isAltaniaTerminal()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportRadioModeChange() {
        if (PlatformInfo.isAltaniaTerminal()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportHalfDuplexCall() {
        if (PlatformInfo.isAltaniaTerminal()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChangeLocalRecorderSizeWhitD1() {
        return PlatformInfo.isTerminalEP820();
    }
    
    /**
     * 是否支持监控摄像头
     */
    public static boolean isSupportMonitorCamera() {
        if (PlatformInfo.isTerminalEP681() || PlatformInfo.isTerminalEP682()) {
            return true;
        } else {
            return false;
        }
    }
}
