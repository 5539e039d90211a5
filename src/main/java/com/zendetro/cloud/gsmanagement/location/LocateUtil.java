/*
 * Cordova plugin whose "locate" action runs a Baidu LocationClient and sends one fix to the
 * JavaScript side as "latitude|||longitude|||address". execute keeps the callback open with a
 * NO_RESULT reply, sets fromWeb and calls locate, which checks the fine-location permission and
 * then starts a fresh client with mListener attached. The listener drops the first GPS fix or the
 * first network fix by detaching itself and calling locate again, and it reports a later fix. The
 * two first-fix flags and the static callback carry state across these repeated calls.
 */
package com.zendetro.cloud.gsmanagement.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * cordova定位
 */
public class LocateUtil extends CordovaPlugin {

	/**
	 * Static, so every plugin instance shares it; the latest execute call replaces it, and later
	 * results from any listener go to that callback.
	 */
	public static CallbackContext cb = null;

	private LocationClient mLocClient;
	/**
	 * The two flags are not reset by execute, so a later locate request starts from whatever state
	 * the previous one left.
	 */
	private boolean isFirstGPSLocation = true;
	private boolean isFirstNetLocation = true;


	private static final String TAG = "=====";

	/**
	 * Set by execute and cleared after a fix is reported; it forms part of the check that decides
	 * whether a GPS fix is reported.
	 */
	private boolean fromWeb = false;


	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		if ("locate".equals(action)) {
			Log.e("====", "进入原生cordova locate");
			cb = callbackContext;
			// NO_RESULT with keepCallback keeps the JavaScript callback open, so the listener can
			// later send ERROR or OK to it.
			PluginResult result1 = new PluginResult(PluginResult.Status.NO_RESULT);
	        result1.setKeepCallback(true);  // Keep callback
	        cb.sendPluginResult(result1);
	        
	        fromWeb = true;
			// Returns true at once; the location arrives asynchronously through mListener.
			locate();
			return true;
		}
		return false;
	}



	private void locate() {
		Log.e(TAG, "进入locate方法");
		//   执行定位
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int selfPermissionResult = ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (selfPermissionResult != PackageManager.PERMISSION_GRANTED) {
				Log.e("====", "无定位权限 " + selfPermissionResult);

				// On this path no client is started and nothing further is sent to the callback
				// from this method.
				ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2184);

			} else {
				Log.e("====", "有定位权限 " + selfPermissionResult);
				// A new client is built on every call, including the repeated calls that the
				// listener makes after dropping a fix.
				mLocClient = new LocationClient(cordova.getActivity());
				mLocClient.registerLocationListener(mListener); //注册监听函数
				LocationClientOption option = new LocationClientOption();

				//可选，设置定位模式，默认高精度
				//LocationMode.Hight_Accuracy：高精度；
				//LocationMode. Battery_Saving：低功耗；
				//LocationMode. Device_Sensors：仅使用设备；
				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

				//可选，设置返回经纬度坐标类型，默认gcj02
				//gcj02：国测局坐标；
				//bd09ll：百度经纬度坐标；
				//bd09：百度墨卡托坐标；
				//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
				option.setCoorType("bd09ll");

				option.SetIgnoreCacheException(true);

				option.setIsNeedAddress(true);

				//可选，设置是否使用gps，默认false
				//使用高精度和仅用设备两种定位模式的，参数必须设置为true
				option.setOpenGps(true);

				option.setIgnoreKillProcess(true);

				option.setProdName("智慧平望");

				// The options must be set before start so that the first request uses them.
				mLocClient.setLocOption(option);
				mLocClient.start();

			}
		}

	}

	/**
	 * 获取定位
	 */
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// The error is sent with keepCallback, so the callback can still receive a later
			// result.
			if (bdLocation == null) {
				Log.e(TAG, "定位结果异常");
				PluginResult result = new PluginResult(PluginResult.Status.ERROR,"定位失败");
				result.setKeepCallback(true);
				cb.sendPluginResult(result);
				return;
			}
			Log.e(TAG, "本次定位code = " + bdLocation.getLocType());
			Log.e(TAG, "本次定位code desc = " + bdLocation.getLocTypeDescription());

			// The GPS provider state is only logged; it does not change which branch runs.
			LocationManager locationManager = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
			Log.e(TAG, "GPS是否开启:" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
			{
				// Type 0 is treated as a failure and sent as an ERROR without touching either
				// first-fix flag.
				if (bdLocation.getLocType() == 0) {  // 本次是异常定位
					PluginResult result = new PluginResult(PluginResult.Status.ERROR,"定位失败");
					result.setKeepCallback(true);
					cb.sendPluginResult(result);
					// A failed fix ends here; it is no position to report.
					return;
				}
				//GPS定位结果 (61)
				if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
					Log.e(TAG, "定位成功" + "GPS"+ "---->卫星连接数:" + bdLocation.getSatelliteNumber() +"/速度:" + bdLocation.getSpeed() +"/精度:" + bdLocation.getRadius()
							+ "/纬度:" + bdLocation.getLatitude() +"/经度:" + bdLocation.getLongitude()+"/地址:" + bdLocation.getAddrStr());
					// Trace: GPS first gives GPS=false and Net=true, then a new client starts. The
					// next GPS fix is reported, but a network fix is dropped and flips the flags
					// back. Fixes are therefore dropped until two in a row are of the same kind.
					if(isFirstGPSLocation){//第一条GPS定位数据,过滤掉
						Log.e(TAG, "定位成功" + "--->第一条GPS定位数据,过滤掉");
						isFirstGPSLocation = false;
						isFirstNetLocation = true;
						mLocClient.unRegisterLocationListener(mListener);
						locate();
						return;
					}
				}else{// 网络定位 (161 )
					Log.e(TAG, "定位成功" + "NET" + "---->网络定位类型:" + bdLocation.getNetworkLocationType() + "/精度:" + bdLocation.getRadius() + "/纬度:" + bdLocation.getLatitude() +"/经度:" + bdLocation.getLongitude()+"/地址:" + bdLocation.getAddrStr());
					// Every non-GPS type goes through this branch, not only 161.
					if(isFirstNetLocation){	//第一条网络定位数据,过滤掉
						Log.e(TAG, "定位成功" + "--->第一条网络定位数据,过滤掉");
						isFirstNetLocation = false;
						isFirstGPSLocation = true;
						mLocClient.unRegisterLocationListener(mListener);
						locate();
						return;
					}
				}

				// With a network fix this always passes, since isFirstNetLocation is false after
				// the branch above. With a GPS fix it also needs fromWeb to be set.
				if((fromWeb && (!isFirstGPSLocation)) || (!isFirstNetLocation)){

					String latitude = String.valueOf(bdLocation.getLatitude());
					String longitude = String.valueOf(bdLocation.getLongitude());
					// String.valueOf turns a null address into the text "null".
					String address = String.valueOf(bdLocation.getAddrStr());
					
					Log.e(TAG, "latitude = " + latitude);
					Log.e(TAG, "longitude = " + longitude);
					Log.e(TAG, "address = " + address);

					// An address that contains "|||" would split into more than three parts on the
					// JavaScript side.
					PluginResult result = new PluginResult(PluginResult.Status.OK,latitude+"|||"+longitude+"|||"+address); // 返回格式：纬度|||经度|||地址
					result.setKeepCallback(true);
					cb.sendPluginResult(result);

					// Clearing fromWeb and detaching the listener stops this client's later fixes
					// from reaching the callback until execute is called again.
					fromWeb = false;

					// unregister listener
					mLocClient.unRegisterLocationListener(mListener);
				}

			}
		}


	};

}
