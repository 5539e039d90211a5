/*
 * Static device-capability queries that answer per-model feature questions, mostly by comparing
 * DeviceInfo.MODEL against fixed model names and by the TD-terminal check in DeviceInfo. isEP631
 * is the exception: it builds a name from Build.MANUFACTURER and Build.MODEL and does a substring
 * match. BackKeyMeans maps a back key event to one of two action codes. The class holds no state,
 * so its methods can be called in any order.
 */
package lte.trunk.common.ability;

import android.os.Build;
import android.view.KeyEvent;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class TappAbility {
	public static final int TYPE_ERROR = 0;
	private static final String TAG = "Ability";
	public static final int MOVE_TASK_TO_BACK = 1001;
	public static final int HANG_UP = 1002;

	private static final String MODEL_EP631 = "EP631";


	/**
	 * The screen constants are distinct single bits (1, 2, 4), so they can be combined with
	 * bitwise OR; the UI style constants below use higher bits (0x1000 and up) and never overlap
	 * them.
	 */
	public static final int LARGE_SCREEN = 0x01;

	public static final int SMALL_SCREEN = 0x02;

	public static final int LANDSCAPE_SCREEN = 0x04;

	public static final int UI_STYLE_ERROR = 0x00;
	public static final int UI_STYLE_ONE = 0x1000;
	public static final int UI_STYLE_TWO = 0x2000;
	public static final int UI_STYLE_THREE = 0x4000;

	/**
	 * Gives the same answer as the private TD-terminal check.
	 */
	public static boolean isEnterpriseTerminal() {
		return isTDTerminal();
	}

	private static boolean isTDTerminal() {

		return DeviceInfo.isTDTerminal();
	}

	public static boolean isEP720() {

		return "EP720".equals(DeviceInfo.MODEL);
	}

	public static boolean isEV751() {
		return "EV751".equals(DeviceInfo.MODEL);
	}

	public static boolean isEP720D() {

		return "EP720D".equals(DeviceInfo.MODEL);
	}

	public static boolean isEP820() {
		return "EP820".equals(DeviceInfo.MODEL);
	}

	public static boolean isEP681() {
		return "EP681".equals(DeviceInfo.MODEL);
	}

	public static boolean isEP630() {
		return "EP630".equals(DeviceInfo.MODEL);
	}

	public static boolean isSIRIUS_MODLE() {

		return DeviceInfo.isSIRIUS_MODLE();
	}

	/**
	 * Unlike the other model checks, this one tests for a substring in the combined manufacturer
	 * and model name, so a model such as "EP631S" also matches.
	 */
	public static boolean isEP631() {
		return getDeviceName().contains(MODEL_EP631);
	}

	public static boolean isEP631S() {
		return "EP631S".equals(DeviceInfo.MODEL);
	}

	public static boolean isALKAID() {
		return DeviceInfo.MODEL.equals("ALKAID");
	}

	public static boolean isEP_720MODLE() {

		return "EP720".equals(DeviceInfo.MODEL)
				|| "EP720D".equals(DeviceInfo.MODEL);
	}

	/**
	 * Prefixes the capitalized manufacturer unless the model already starts with it; for
	 * manufacturer "abc" and model "EP631" the result is "Abc EP631", and for model "abcEP631" it
	 * is "AbcEP631".
	 */
	private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "", and only the first character is upper-cased, so "abc" becomes
     * "Abc" while "Abc" is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

	/**
	 * Non-TD terminals, EV751 and SIRIUS models always get MOVE_TASK_TO_BACK. Other TD terminals
	 * choose between MOVE_TASK_TO_BACK and HANG_UP from the event flags, so a non-null event is
	 * needed only on that path.
	 */
	public static int BackKeyMeans(KeyEvent event) {
		if (isEnterpriseTerminal()) {
			if (isEV751()) {
				return MOVE_TASK_TO_BACK;
			} else if (isSIRIUS_MODLE()) {
				return MOVE_TASK_TO_BACK;
			} else {
				int KeyFlag = event.getFlags();
				// This is an exact equality test rather than a bit test, so any extra or missing
				// flag bit gives HANG_UP.
				if (KeyFlag == 72) {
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
	 * True on every non-TD terminal; on a TD terminal only EP720, EP720D and SIRIUS models
	 * qualify.
	 */
	public static boolean LargeScreenPubCamera() {
		boolean falg = false;
		if (!isTDTerminal()) {
			falg = true;
		} else {
			if (isEP_720MODLE()) {
				falg = true;
			}
			if (isSIRIUS_MODLE()) {
				falg = true;
			}
		}
		return falg;
	}

	public static boolean Emui8() {
		return isEP_720MODLE() || isSIRIUS_MODLE();
	}

	public static boolean AboveAndroidO() {
		return (Build.VERSION.SDK_INT >= 26);
	}

	/**
	 * Ticker text is suppressed for EV751, EP720, EP720D and SIRIUS models and kept for all
	 * others.
	 */
	public static boolean NeedNotificationTickerText() {
		if ("EV751".equals(DeviceInfo.MODEL)) {
			return false;
		} else if (DeviceInfo.MODEL.equals("EP720")) {
			return false;
		} else if (DeviceInfo.MODEL.equals("EP720D")) {
			return false;
		} else if (DeviceInfo.isSIRIUS_MODLE()) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean NeedNoticeForDesk() {
		if (isEP820()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean SupportMonitorFloatWindow() {
		if (isEV751()) {
			return true;
		} else if (isSIRIUS_MODLE()) {
			return true;
		} else if (isEP_720MODLE()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs both a TD terminal and an EP720 or EP720D model.
	 */
	public static boolean SupportStatusBarImmersive() {
		boolean isSupport = false;
		if (isTDTerminal()) {
			if (isEP_720MODLE()) {
				isSupport = true;
			}
		}
		return isSupport;
	}

	public static boolean isMiniTouchScreen() {
		boolean isMiniTouch = false;
		if (isEP681()) {
			isMiniTouch = false;
		}else if (isEP630()) {
			isMiniTouch = false;
		} else if (isEP631()) {
			isMiniTouch = false;
		} else if(isALKAID()) {
			isMiniTouch = false;
		}
		return isMiniTouch;
	}

	public static boolean MiniScreenPubCamera() {
		boolean falg = false;
		if (DeviceInfo.MODEL.equals("ALKAID")) {
			falg = true;
		}
		return falg;
	}

	/**
	 * On TD terminals the model names are matched ignoring case, so "ep820" also qualifies; non-TD
	 * terminals always support it.
	 */
	public static boolean supportVideoGroupCalling() {
		if(DeviceInfo.isTDTerminal()){
			return DeviceInfo.MODEL.equalsIgnoreCase("EP820") ||
				   DeviceInfo.isSIRIUS_MODLE() ||
				   DeviceInfo.MODEL.equalsIgnoreCase("EP720") ||
				   DeviceInfo.MODEL.equalsIgnoreCase("EP720D");
		}else{
			return true;
		}
		
	}

	public static boolean needUpdateStateToPlatform() {
		return DeviceInfo.MODEL.equals("EP631S")
				|| DeviceInfo.MODEL.equals("EP681")
				|| DeviceInfo.MODEL.equals("EP630")
				|| DeviceInfo.MODEL.equals("ALKAID");
	}
	
	/**
	 * Returns 14 for EP631S, EV751, ALKAID and the models matched by the two DeviceInfo checks,
	 * and 16 for every other model.
	 */
	public static int getPOCStreamType() {
		boolean usepoc = false;
		if (DeviceInfo.MODEL.equals("EP631S") || DeviceInfo.MODEL.equals("EV751")) {
			usepoc = true;
		}else if(DeviceInfo.isEP_720MODLE()){
			usepoc = true;
		}else if(DeviceInfo.isSIRIUS_MODLE()){
			usepoc = true;
		}else if(DeviceInfo.MODEL.equals("ALKAID")){
			usepoc = true;
		}
		return usepoc?14:16;
	}
}
