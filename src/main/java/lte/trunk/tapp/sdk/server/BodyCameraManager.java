/*
 * Keeps two broadcast receivers that bind or unbind the current process to mobile data or Wi-Fi on
 * request. Each action is acted on only when NetworkManager reports that this process's pid
 * belongs to the matching bind list, so a broadcast sent to many processes affects only the listed
 * ones. Both receivers are registered with the permission
 * lte.trunk.permission.SEND_TAPP_BROADCAST, so only senders holding it are delivered. Register and
 * unregister come in pairs, called from BaseService's onCreate and onDestroy.
 */
package lte.trunk.tapp.sdk.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class BodyCameraManager {

	private static final String TAG = "BodyCameraManager";
	private BroadcastReceiver mReceiver = null;
	private BroadcastReceiver mReceiverForBodyCamera = null;

	public void registerBindReceiver(Context context) {
		registerBindMobileReceiver(context);
		registerBindWifiReceiver(context);
	}

	public void registerBindMobileReceiver(Context context) {
		// 注册绑定公网事件对应的广播监听器
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				MyLog.i(TAG, "onCreate, onReceive, " + action);
				int pid = android.os.Process.myPid();
				// The unbind and bind checks are separate ifs, but the two actions differ, so at
				// most one of them runs per broadcast.
				if ("lte.trunk.tapp.action.unbind_in_process".equals(action)) {
					if (NetworkManager.isBelongBindMobile(context, pid)) {
						boolean mBindResult = NetworkManager
								.unBindToMobileNet(context);
						MyLog.i(TAG, "unbind mobile Net is : " + mBindResult);
					}
				}
				if (NetworkManager.isBelongBindMobile(context, pid)
						&& "lte.trunk.tapp.action.bind_in_process"
								.equals(action)) {
					boolean mBindResult = NetworkManager
							.bindToMobileNet(context);
					MyLog.i(TAG, "bind mobile Net is : " + mBindResult);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("lte.trunk.tapp.action.unbind_in_process");
		filter.addAction("lte.trunk.tapp.action.bind_in_process");
		// A sender without lte.trunk.permission.SEND_TAPP_BROADCAST cannot reach this receiver.
		context.registerReceiver(mReceiver, filter,
				"lte.trunk.permission.SEND_TAPP_BROADCAST", null);
	}

	public void registerBindWifiReceiver(Context context) {
		// 执行绑定wifi和解绑wifi事件的广播监听器
		mReceiverForBodyCamera = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				MyLog.i(TAG, "receive : " + action);
				int pid = android.os.Process.myPid();
				if ("lte.trunk.tapp.action.bind_to_wifi".equals(action)
						&& NetworkManager.isBelongBindWifi(context, pid)) {
					// 如果是绑定wifi的数据包，且该数据包是本身app执行的，就往下继续执行
					boolean previousResult = NetworkManager
							.getResultOfBindWifi();
					// The saved result from an earlier bind is checked first, so a repeated
					// bind_to_wifi is a no-op until an unbind saves false.
					if (previousResult) {
						// 如果之前已经绑定过wifi了，就不再执行绑定操作
						MyLog.i(TAG,
								"bind process to wifi : already bind to wifi !");
					} else { // 之前没有绑定过wifi，执行绑定wifi操作
						boolean bindResult = NetworkManager
								.bindToWifiNet(context);
						boolean saveResult = NetworkManager
								.saveResultOfBindWifi(bindResult);
						MyLog.i(TAG, "bind process to wifi : bindResult = "
								+ bindResult + " ; saveResult = " + saveResult);
					}
				} else if ("lte.trunk.tapp.action.unbind_to_wifi"
						.equals(action) && NetworkManager.isBelongBindWifi(context, pid)) {
					// 绑定wifi解绑操作
					boolean unBindResult = NetworkManager
							.unBindToWifiNet(context);
					// False is saved whatever unBindResult was, so the next bind_to_wifi will try
					// binding again.
					boolean saveResult = NetworkManager
							.saveResultOfBindWifi(false);
					MyLog.i(TAG, "new --- unbind to wifi , unBindResult = "
							+ unBindResult + " ; saveResult = " + saveResult);
				} else if ("lte.trunk.tapp.action.bind_to_pub_mobile".equals(action) && NetworkManager.isBelongBindMobile(context, pid)) {
					boolean mBindResult = NetworkManager.bindToMobileNet(context);
					MyLog.i(TAG, "bind pub mobile result = " + mBindResult);
				} else if ("lte.trunk.tapp.action.unbind_to_pub_mobile".equals(action) && NetworkManager.isBelongBindMobile(context, pid)) {
					boolean unBindResult = NetworkManager.unBindToMobileNet(context);
					MyLog.i(TAG, "unbind pub mobile result = " + unBindResult);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("lte.trunk.tapp.action.bind_to_wifi");
		filter.addAction("lte.trunk.tapp.action.unbind_to_wifi");
		filter.addAction("lte.trunk.tapp.action.bind_to_pub_mobile");
		filter.addAction("lte.trunk.tapp.action.unbind_to_pub_mobile");
		context.registerReceiver(mReceiverForBodyCamera, filter,
				"lte.trunk.permission.SEND_TAPP_BROADCAST", null);
	}
	
	/**
	 * Mobile receiver first, then Wi-Fi; each is skipped if it was never created.
	 */
	public void unRegisterBindReceiver(Context context) {
		unRegisterBindMobileReceiver(context);
		unRegisterBindWifiReceiver(context);
	}

	public void unRegisterBindWifiReceiver(Context context) {
		if (mReceiverForBodyCamera != null) {
			context.unregisterReceiver(mReceiverForBodyCamera);
		}
	}
	
	public void unRegisterBindMobileReceiver(Context context) {
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
		}
	}
}
