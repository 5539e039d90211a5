/*
 * Keeps one process-wide set of call-enable state: a lazily built singleton that, once init gets a
 * Context, sets up the UDC permission check, reads the emergency-boot flag on enterprise terminals
 * and creates login controllers that depend on the platform mode. Both controllers are given the
 * same UserInfo object, which the register, user-number and TD-network queries read back. Data
 * observers on the local IP key and the priority-interrupt config key refresh the cached IP or
 * pass the change to the boot controller. The eApp product version and local IP are cached on
 * first read and refreshed on demand. Call init before any method that uses the context, the UDC
 * check or the controllers.
 */
package lte.trunk.ecomm.callservice.logic.enable;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.content.power.PowerManagerEx;
import lte.trunk.ecomm.callservice.logic.bean.UserInfo;
import lte.trunk.ecomm.callservice.logic.enable.setting.SwitchSettingManager;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.T3GppSelectUtils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public class EnableManager {

	private static final String TAG = "EnableManager";

	private static final boolean DEBUG = true;

	private static EnableManager mInstance = null;

	private Context mContext = null;

	private UdcPermissionCheck mUdcCheck = null;

	private BootAndLoginController mBootAndLoginController = null;

	private T3GppLoginController mT3GppLoginController = null;

	private boolean isEmergencyBoot = false;

	private UserInfo mCurUserInfo = new UserInfo();

	DataObserver groupAndPtpCallSwitchObserver;

	DataManager mDataManager = DataManager.getDefaultManager();

	String uriInterruptedByPriorityuri = DataManager.getUriFor(
			"cm_tapp_config", "T1615");

	private String mClietVsersion = "5.1.1";
	private String mServerVersion = "";
	private VersionUtil.ProductVersion mEappVersion = null;
	private String mLocalIp = null;

	/**
	 * 通过key获取IP
	 */
	private static final String uriLocalIP = DataManager.getUriFor("runtime", "KEY_LOCAL_IP");

	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * building an instance.
	 */
	public static EnableManager getInstance() {
		if (mInstance == null) {
			synchronized (EnableManager.class) {
				if (mInstance == null) {
					mInstance = new EnableManager();
				}
			}
		}
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		mUdcCheck = new UdcPermissionCheck(context);
		if (Ability.isEnterpriseTerminal()) {
			PowerManagerEx mPowerManager = new PowerManagerEx(mContext);
			isEmergencyBoot = mPowerManager.isEmergencyBoot();
		}
		
		// Because && binds tighter than ||, the boot controller is set up on a Btrunc TD device,
		// or when solution mode and channel mode both hold.
		if(PlatformOperator.isBtruncModeInTdDevice() || PlatformOperator.isBtruncSolutionMode()&&PlatformOperator.isChannelMode()){
			initBootAndLoginController();
            registerGroupAndPtpCallSwitch();
		}
		
		// The 3GPP controller is considered only outside channel mode, and
		// initT3GppLoginController still builds it only on a new 3GPP phone.
		if(!PlatformOperator.isChannelMode()){
			initT3GppLoginController();
		}
		else{
			MyLog.i(TAG,"channel mode, not need init T3GppLoginController");
		}
		
		
		//拿到本地ip
		DataManager dataManager = DataManager.getDefaultManager();
		if (dataManager != null) {
			DataObserver dataObserver = new DataObserver() {
				@Override
				public void onDataChanged(Set<String> uri) {
					// The changed set may hold other URIs, so the IP is re-read only when the
					// local IP key is among them.
					if (uri != null && (uri.contains(uriLocalIP))) {
						updateLocalIp(true);
					}
				}
			};
			dataObserver.addUri(uriLocalIP);
			dataManager.addDataObserver(dataObserver);
			MyLog.i(TAG,"EnableManager init add localIp observer!");
		}
	}

	public void initBootAndLoginController() {
		MyLog.i(TAG, "init bootAndLoginController");
		// The controller is built once; later calls reset the shared UserInfo but keep the same
		// controller, which still holds that object.
		mCurUserInfo.clean();
		if (mBootAndLoginController == null) {
			mBootAndLoginController = new BootAndLoginController(mContext, mCurUserInfo);
		}
	}

	public void initT3GppLoginController() {
		boolean isNew3GppPhone = T3GppSelectUtils.isNew3GppPhone();
		MyLog.i(TAG, "initT3GppLoginController, isNew3GppPhone = " + isNew3GppPhone);
		// This resets the same UserInfo the boot controller holds, if that controller exists.
		mCurUserInfo.clean();
		if (isNew3GppPhone && mT3GppLoginController == null) {
			mT3GppLoginController = new T3GppLoginController(mContext, mCurUserInfo);
		}
	}

	public boolean checkUdcPermission(int callType) {
		return mUdcCheck.checkPermission(callType);
	}

	public boolean isGroupCallSwitchOn() {
		boolean isGroupCallSwitchOn = SwitchSettingManager.getInstance().isGroupCallEnabled();
		if (DEBUG)
			MyLog.i(TAG, "isGroupCallSwitchOn=" + isGroupCallSwitchOn);

		return isGroupCallSwitchOn;
	}

	public boolean hasRegister() {
		return mCurUserInfo.hasRegister;
	}

	public UserInfo getUserInfo() {
		return mCurUserInfo;
	}

	public String getUserNumber() {
		String userName = mCurUserInfo.userDn;
		return userName != null ? userName : "";
	}

	public boolean isAirPlaneMode() {
		// A missing setting reads as 0, and only the value 1 counts as airplane mode.
		int airplainMode = Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		boolean isAir = (airplainMode == 1);
		return isAir;
	}

	public boolean isTDNetWork() {
		// Reports false until MDC info has been filled in.
		return mCurUserInfo.mdcInfo != null ? mCurUserInfo.mdcInfo
				.isTdMdc() : false;
	}

	public boolean isEmergencyBoot() {
		MyLog.i(TAG, "isEmergencyBoot() = " + isEmergencyBoot);
		return isEmergencyBoot;
	}

	/**
	 * register switch of interrupted by priority
	 */
	private void registerGroupAndPtpCallSwitch() {
		groupAndPtpCallSwitchObserver = new DataObserver() {

			@Override
			public void onDataChanged(Set<String> uri) {
				MyLog.i(TAG, "groupAndPtpCallSwitch uri change ="
						+ SecurityUtils.toSafeText(uri.toString()));
				// init creates the boot controller before calling this registration, so the
				// callback finds it built.
				if (uri.contains(uriInterruptedByPriorityuri)) {
					mBootAndLoginController.setPriorityInterruptSwitch();

				}
			}
		};
		groupAndPtpCallSwitchObserver.addUri(uriInterruptedByPriorityuri);
		mDataManager.addDataObserver(groupAndPtpCallSwitchObserver);
	}

	public String getClietVsersion() {
		return mClietVsersion;
	}

	public String getServerVersion() {
		return mServerVersion;
	}

	public void setServerVersion(String version) {
		MyLog.i(TAG, "setServerVersion: " + mServerVersion + " > " + version);
		mServerVersion = version;
	}
	
	/**
	 * 提取版本号最后一个“/”之后的数值
	 * 如当前版本号为 eAPP-5.1/1.1.0.0，取出“110”
	 * @param mdcVersion
	 * @return 如以上情况返回 110，无数据返回-1
	 */
	public int parseMdcVersion(String mdcVersion){
		int ver = -1;
		if (mdcVersion != null) {
			String acVer = null;
			try {
				acVer = mdcVersion.substring(mdcVersion.lastIndexOf("/") + 1);
			} catch (Exception ex) {

			}
			if (acVer != null) {
				try {
					String[] vers = acVer.split("\\" + ".");
					if (vers.length > 0) {
						ver = Integer.parseInt(vers[0]) * 100;
					}
					if (vers.length > 1) {
						ver += Integer.parseInt(vers[1]) * 10;
					}
					if (vers.length > 2) {
						ver += Integer.parseInt(vers[2]);
					}
				} catch (Exception ex) {

				}
			}
		}
		
		return ver;
	}

	public VersionUtil.ProductVersion getEAppVersion() {
		// The version is fetched only on the first call; after that the cached value comes back
		// unless updateEAppVersion(true) is called.
		return updateEAppVersion(mEappVersion == null);
	}

	public VersionUtil.ProductVersion updateEAppVersion(boolean isUpdate) {
		if (isUpdate) {
			mEappVersion = VersionUtil.getEAppVersion();
		}
		return mEappVersion;
	}

	public String getLocalIp() {
		// A null or empty cached IP triggers a fresh read on every call until a value is stored.
		return updateLocalIp(TextUtils.isEmpty(mLocalIp));
	}

	public String updateLocalIp(boolean isUpdate) {
		if (isUpdate) {
			// Stores null when the key has no value.
			mLocalIp = DataManager.getDefaultManager().getString(uriLocalIP, null);
		}
		return mLocalIp;
	}
}
