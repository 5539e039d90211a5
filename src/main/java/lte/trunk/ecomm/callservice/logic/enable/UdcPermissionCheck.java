/*
 * Maps numeric call types to user-profile permission keys and reports whether the current user may
 * place that call. checkPermission looks up the key for the type, and checkUdcPermission reads the
 * profile bundle from SMManager and compares that key's value with "1". The call is allowed for an
 * unmapped type, a null eApp version, a version below 400, a null SMManager or a null profile.
 */
package lte.trunk.ecomm.callservice.logic.enable;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * UDC用户权限对比检查
 */
public class UdcPermissionCheck {
	
	private static final String TAG = "UdcPermissionCheck";
	
	/**用户权限是否允许支持组呼*/
	public static final String URI_PTT_GROUP_AUTHOR = DataManager.getUriFor(
            "profile_user", "PTTGroupAuthor");
	
	/** context */
	private Context mContext = null;
	
	/**
	 * Types 4 and 10 share one key, and types that are not listed are never checked against the
	 * profile.
	 */
	private Map<Integer, String> mCallTypeMap = new HashMap<Integer, String>();
	
	public UdcPermissionCheck(Context context) {
		mContext = context;
		init();
	}
	
	private void init() {
		mCallTypeMap.put(1, "P2PVideoAuthor");
		mCallTypeMap.put(2, "VideoMonitorAuthor");
		mCallTypeMap.put(3, "VideoUploadAuthor");
		mCallTypeMap.put(4, "AudioP2PAuth");
		mCallTypeMap.put(5, "PTTGroupAuthor");
		mCallTypeMap.put(10, "AudioP2PAuth");
	}
	
	/**
	 * Example: type 5 looks up "PTTGroupAuthor" and is decided by the profile, while type 7 is not
	 * in the map and returns true without reading anything.
	 */
	public boolean checkPermission(int type) {
		MyLog.i(TAG, "checkPermission  type: " + type);
		if (mCallTypeMap.containsKey(type)) {
			return checkUdcPermission(mCallTypeMap.get(type));
		}
		return true;
	}
	
	/**
	 * 对比UDC用户权限
	 * @param profileType 查看的权限
	 * @return true 允许 false 不允许
	 */
	private boolean checkUdcPermission(String profileType) {
		VersionUtil.ProductVersion eappVersion = EnableManager.getInstance().getEAppVersion();
		if (eappVersion == null) {
			MyLog.i(TAG, "eappVersion is null !");
			return true;
		}
		
		if (eappVersion.compareVersion(400) < 0) {
			MyLog.i(TAG, "eappVersion is small than 4.0 !");
			return true;
		}
		
		SMManager sm = SMManager.getDefaultManager();
		if (sm == null) {
			MyLog.i(TAG, "checkPermission SMManager is null");
			return true;
		}
		Bundle bundle = sm.getUserProfile();
		if (bundle == null) {
			MyLog.i(TAG, "checkPermission getUserProfile is null");
			return true;
		}
		
		// A key that is absent from the profile defaults to "1" and so counts as allowed; any
		// other value, such as "0", denies the call.
		String permission = bundle.getString(profileType, "1");
		MyLog.i(TAG, "checkPermission  profileType: " + profileType + "permission :" + permission);
		return "1".equalsIgnoreCase(permission);
	}
}
