/*
 * Base for reporters that take a GpsInfo through call, stamp it with the current username and pass
 * it to the subclass's report method for final processing and sending. Each reporter keeps its own
 * switch, period and distance, and changing them notifies GisReportManager using TAG as the key.
 * getSwitch combines the stored switch with router and login state. A single static LbsFacade
 * shared by all reporters must be set through setLbsFacade first; until then isNetConnected
 * returns false and the UI notifications send nothing.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.os.Bundle;

import java.util.ArrayList;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gismessage.LbsRouterAdapter;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.service.LbsFacade;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;

/**
 * 
 * <p>
 * Title: GisBaseReporter
 * </p>
 * <p>
 * Description: GpsInfo经GisReportCallBack的call方法进入到reporter模块，
 * 由各类型的reporter自行对这个GpsInfo进行最后加工，最后由其自行上报。
 * </p>
 * 
 */
public abstract class GisBaseReporter implements GisReportCallBack {
	/**
	 * Subclasses pass their own value through the constructor; it is both the type returned by
	 * getType and the key given to GisReportManager.notify.
	 */
	protected String TAG = "GisBaseReporter";
	/**
	 * 定期上报开关
	 */
	protected volatile boolean mReportSwitch = false;
	/**
	 * 上报周期
	 */
	protected int mReportPeriod = 0;
	/**
	 * 上报距离
	 */
	protected float mReportDistance = 0;
	public GpsInfo mInfo = null;

	public GisBaseReporter(String TAG) {
		this.TAG = TAG;
	}

	public String getType() {
		return TAG;
	}

	/**
	 * 更新上报距离，上报开关打开时通知GisReportManager
	 */
	public void setDistance(float Distance) {
		// An unchanged value returns at once, with no log and no notify; the check is exact float
		// equality.
		if (mReportDistance == Distance) {
			return;
		}
		MyLog.i(TAG, "setDistacne " + Distance);
		mReportDistance = Distance;
		if (GisReportManager.getInstance() == null) {
			MyLog.w(TAG, "setDistance GisReportManager.getInstance() is null");
			return;
		}
		// While the switch is off the new distance is only stored; the manager hears of it later,
		// when setSwitch(true) sends its own notify.
		if (mReportSwitch) {
			GisReportManager.getInstance().notify(TAG);
		}
	}

	public float getDistance() {
		return mReportDistance;
	}

	/**
	 * 更新上报周期，上报开关打开时通知GisReportManager
	 */
	public void setPeriod(int period) {
		if (mReportPeriod == period) {
			return;
		}
		MyLog.i(TAG, "setPeriod " + period);
		mReportPeriod = period;
		if (GisReportManager.getInstance() == null) {
			MyLog.w(TAG, "setPeriod GisReportManager.getInstance() is null");
			return;
		}
		if (mReportSwitch) {
			GisReportManager.getInstance().notify(TAG);
		}
	}

	public int getPeriod() {
		return mReportPeriod;
	}

	/**
	 * 更新上报开关并通知GisReportManager
	 */
	public void setSwitch(boolean iswitch) {
		if (mReportSwitch == iswitch) {
			return;
		}
		MyLog.i(TAG, "setSwitch " + iswitch);
		mReportSwitch = iswitch;
		if (GisReportManager.getInstance() == null) {
			MyLog.w(TAG, "setSwitch GisReportManager.getInstance() is null");
			return;
		}
		// Unlike the period and distance setters, this notifies on both on-to-off and off-to-on
		// changes.
		GisReportManager.getInstance().notify(TAG);
	}

	/**
	 * Returns true only when the stored switch is on and either the router reports
	 * connect-from-auth or the adapter has GIS report authority with the user logged in. For
	 * example, with the switch on, connect-from-auth false, authority true and login false, it
	 * returns false.
	 */
	public boolean getSwitch() {
		boolean isConnectFromAuth = false;
		boolean isLoginAndHasReportAuthor = false;
		if (mLbsFacade != null) {
			LbsRouterAdapter mRouterAdapter = mLbsFacade
					.getLbsRouterAdapter();
			if (mRouterAdapter != null && mRouterAdapter.getRouter() != null) {
				isConnectFromAuth = mRouterAdapter.getRouter()
						.isConnectFromAuth();
				MyLog.i(TAG, "isConnectFromAuth " + isConnectFromAuth);
			}
		}
		if (GisReportManager.getInstance().mAdapter.isGisRptAuthor
				&& isTAppLogin()) {
			isLoginAndHasReportAuthor = true;
		}
		MyLog.i(TAG, "HasReportAuthor " + GisReportManager.getInstance().mAdapter.isGisRptAuthor + ", " + "isTAppLogin " + isTAppLogin());
		return mReportSwitch
				&& (isConnectFromAuth || isLoginAndHasReportAuthor);
	}

	public boolean isTAppLogin() {
		return GisReportManager.getInstance().mAdapter.isTAppLogin();
	}

	/**
	 * 判断网络连接，路由状态为1表示已连接
	 */
	protected boolean isNetConnected() {
		boolean isConnected = false;
		if (mLbsFacade != null) {
			LbsRouterAdapter mRouterAdapter = mLbsFacade
					.getLbsRouterAdapter();
			int state = mRouterAdapter.getRouter().getState();
			if (state == 1) {
				isConnected = true;
			}

		}
		return isConnected;
	}
	
	@Override
	public void call(GpsInfo info) {
		// 增加发送人字段
		info.setSenderNumber(MessageDataCenterAgent.getUsername());
		report(info);
	}
	
	public void onDCAvailable() {}

	public void onEndGps(String startGpsCause) {};

	public abstract void report(GpsInfo info);

	/**
	 * @设置LbsFacade对象mLbsFacade
	 */
	public static void setLbsFacade(LbsFacade lbsFacade) {
		GisBaseReporter.mLbsFacade = lbsFacade;
	}

	/**
	 * @获取LbsFacade对象mLbsFacade
	 */
	public static LbsFacade getLbsFacade() {
		return mLbsFacade;
	}

	/**
	 * @notify gpsinfo to ui
	 */
	protected void gisNotifyToUI(GpsInfo info) {
		if (info == null) {
			MyLog.e(TAG, "notifyToUi, info is null");
			return;
		}
		MyLog.i(TAG, "gis notify ui gps info is " + info);
		Bundle bundle = new Bundle();
		// The single and batch paths both use the "gps_info" key; the receiver tells them apart
		// only by message code, 1001 here and 1005 in the batch method.
		bundle.putParcelable("gps_info", info);
		EMessage eMessage = new EMessage(1001, "",
				bundle);
		// If the facade or its service is missing, the message is built but silently dropped.
		if (mLbsFacade != null && mLbsFacade.mService != null) {
			mLbsFacade.mService.sendMsg(eMessage);
		}
	}

	/**
	 * @批量发送gpsinfo to ui
	 */
	protected void batchGisInfoNotifyToUI(final ArrayList<GpsInfo> gpsInfos) {
		// 健壮性处理
		if (gpsInfos == null || gpsInfos.isEmpty()) {
			MyLog.e(TAG, "batchGisInfoNotifyToUI, info is empty or null,so return");
			return;
		}
		MyLog.i(TAG, "gis notify ui batch gps " + gpsInfos.size());
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("gps_info", gpsInfos);
		EMessage eMessage = new EMessage(1005,
				"", bundle);
		if (mLbsFacade != null) {
			mLbsFacade.mService.sendMsg(eMessage);
		}
	}

	/**
	 * Static, so setLbsFacade affects every reporter instance at once.
	 */
	private static LbsFacade mLbsFacade;
}
