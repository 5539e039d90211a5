/*
 * Decides whether the group call tab is shown, combining a license flag, the TD terminal's Btrunc
 * state and group-call permissions read from the data manager.
 */
package lte.trunk.tapp.sdk.utils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class VideoUtils {
	
	private static final String TAG = VideoUtils.class.getSimpleName();
	
	public static boolean needShowGroupCalltab(int lm_status, boolean hasLicense,
		            boolean needVisibelPoc){
		        // A missing license hides the tab before any other check, even on a TD terminal
		        // working in Btrunc.
		        if(!hasLicense) {
		        MyLog.i(TAG, "needShowGroupCalltab hasFeature is false");
		        return false;
		      }

				// A TD terminal working in Btrunc shows the tab without needing the POC flag or
				// the stored permission.
				if (DeviceInfo.isTDTerminal() && TappSmeUtils.isWorkInBtrunc()) {
	          return true;
		    	} else {
		        return hasGroupCallPermission(needVisibelPoc);
		    	}
		}

	private static boolean hasGroupCallPermission(boolean needVisibelPoc) {
		      if(!needVisibelPoc) {
		        MyLog.i(TAG, "no poc permission");
		        return false;
		      }
		      // 集团对讲的权限： 系统参数和oat都有,持有poc才显示
		        String uriLaunchable = DataManager.getUriFor("profile_user",
		            "VideoGroupLaunchable");
		        DataManager dataManager = DataManager.getDefaultManager();
		        // -1 is the default when the user profile has no VideoGroupLaunchable value, and
		        // it triggers the fallback to the T1603 configuration entry.
		        int groupLaunchable = dataManager.getInt(uriLaunchable, -1);
		        MyLog.i(TAG,
		            "hasGroupCallPermission groupLaunchable: " + groupLaunchable);

		        if (groupLaunchable == -1) {
          uriLaunchable = DataManager.getUriFor("cm_tapp_config",
              "T1603");
          groupLaunchable = dataManager.getInt(uriLaunchable, -1);
          MyLog.i(TAG,
                    "hasGroupCallPermission OAT update groupLaunchable : "
                        + groupLaunchable);
          // In the fallback entry, 0 allows group calls; 1 or a missing value (-1) does not.
          if (groupLaunchable == 0) {// oat进行系统参数的修改
            return true;
	        	}
	        } else {
          // In the profile value only 1 allows group calls; 0 or any other value hides the tab.
          if (groupLaunchable == 1) {
            return true;
          }
		        }
		        return false;
		    }

}
