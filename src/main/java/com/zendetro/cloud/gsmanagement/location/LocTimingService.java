package com.zendetro.cloud.gsmanagement.location;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zendetro.cloud.gsmanagement.MainActivity;
import com.zendetro.cloud.gsmanagement.R;
import com.zendetro.cloud.gsmanagement.utils.AlarmManagerUtils;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 定时定位服务
 */
public class LocTimingService extends Service {

    protected final String TAG = this.getClass().getSimpleName() + "-->>";

	private static final double PI = 3.14159265358979324;
	private static final double EARTH_RADIUS = 6378245.0;
	private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

	private int batteryLevel;
	private AlarmManager locAlarm;
	private PendingIntent pendingIntentLoc;
	private PendingIntent pendingIntentReport;
	private boolean isTaskRunning;
	private int minuteLoc;
	private int minuteReport;
	private String userLoginName;
	private LocateTimingSettings locateTimingSettings;
	private GregorianCalendar calendar;
    private boolean isFirstGPSLocation = true;
    private boolean isFirstNetLocation = true;

	private LocationClient mLocClient;

	private PowerManager.WakeLock wakeLock;
    private boolean fromBroadcast = false;
	private String userId;
	private String id;

	RequestBody requestBody;
	OkHttpClient okHttpClient = new OkHttpClient();
	OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
        Log.e(TAG, "onCreate:启动定时定位服务");
		super.onCreate();
		// 初始化定位对象
		mLocClient = new LocationClient(getApplicationContext());
		// 注册定位监听
		mLocClient.registerLocationListener(mListener);
		// 初始化定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 设置返回定位结果是百度经纬度
		option.SetIgnoreCacheException(true);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 使用gps定位
        option.setIgnoreKillProcess(true);
        option.setProdName(getString(R.string.app_name_gusu));

		mLocClient.setLocOption(option);
		mLocClient.start();// 启动SDK定位

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("bc_locTiming_action_locate");
		filter.addAction("bc_locTiming_action_report");
		registerReceiver(receiver, filter);

		userId = LoginData.getUserId();
    }

    public void startForeground() {
        // 创建一个通知
        Notification notification = new Notification();
        startForeground(0,notification);
    }

	/**
	 * 以前台方式运行;若不是登录或控制信息启动,则在应用运行时发起一次定位,否则取消闹钟
	 * @param intent i
	 * @param flags f
	 * @param startId s
	 * @return return
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        Log.e(TAG, "onStartCommand()");
		locateTimingSettings = new LocateTimingSettings(getApplicationContext(), userLoginName);

		if (intent != null && (intent.hasExtra("fromLogin") || intent.hasExtra("controlFlag"))) {
			if (!intent.hasExtra("fromLogin") && intent.hasExtra("controlFlag")) {
				Log.e(TAG, "intent不为空并且包含controlFlag信息");
			}
		} else {
			Log.e(TAG, "服务启动,但是intent为空 或者 既不是登录启动也不是定时任务触发启动");


            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run:  启动定时任务啦");
                    boolean isTrue = MainActivity.isAppRunning(getApplicationContext());
                    if (isTrue) {
                        Log.e(TAG, "run:  启动定时任务啦: 上传坐标");
                        handlerLocate();
                    } else {
                        Log.e(TAG, "run:  启动定时任务啦: 关闭Alarm");
                        AlarmManagerUtils.getInstance(getApplicationContext()).CancelAlarm();
                    }
                }
            }).start();

          AlarmManagerUtils.getInstance(getApplicationContext()).getUpAlarmManagerWorkOnOthers();
		}
		return START_STICKY;
	}

	/**
	 * 注册定时定位的闹钟
	 */
	private void registerLocAndReportAlarm(int locMin, int reportMin) {
		Log.e(TAG, "注册定位和上报闹钟:定位间隔为:" + locMin + " / 上报间隔为：" + reportMin);

		locAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		Intent locIntent = new Intent();
		locIntent.setAction("com.locTiming.locate");
		pendingIntentLoc = PendingIntent.getBroadcast(getApplicationContext(), 2, locIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 21) {
            locAlarm.setAlarmClock(new AlarmManager.AlarmClockInfo(new GregorianCalendar().getTimeInMillis(), pendingIntentLoc), pendingIntentLoc);
        } else if (Build.VERSION.SDK_INT >= 19) {
            locAlarm.setExact(AlarmManager.RTC_WAKEUP, new GregorianCalendar().getTimeInMillis(), pendingIntentLoc);
        }
    }

    /**
     * 取消定时定位的闹钟
     */
    private void cancelLocAndReportAlarm() {
        Log.e(TAG, "结束定位任务和上报任务闹钟");
        AlarmManager locAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        //alarm定位
        Intent locIntent = new Intent();
        locIntent.setAction("com.locTiming.locate");
        PendingIntent pendingIntentLoc = PendingIntent.getBroadcast(getApplicationContext(), 2, locIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        locAlarm.cancel(pendingIntentLoc);
    }

    /**
     * 根据当前时间注册下次结束定位任务的闹钟[时分,秒=0]
     * @param timeInfo 用来比较出偏移量
     */
    private void registerNextStopTaskAlarm(int[] timeInfo) {
        LocTimingDetailBean bean = new LocTimingDetailBean();

        Log.e(TAG, "注册结束任务的闹钟:星期" + bean.getWeekday()
                + "/" + bean.getEndHour() + ":" + bean.getEndMin());

        //星期差
        int offsetDay = 0;
        if(bean.getWeekday() != timeInfo[0]) {
            if(bean.getWeekday() > timeInfo[0]) {
                offsetDay = bean.getWeekday() - timeInfo[0];
            }
            else {
                offsetDay = (7 - timeInfo[0]) + bean.getWeekday();
            }
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.HOUR_OF_DAY, bean.getEndHour());
        calendar.set(GregorianCalendar.MINUTE, bean.getEndMin());
        calendar.set(GregorianCalendar.SECOND,0);//秒0
        calendar.add(GregorianCalendar.DATE, offsetDay);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.locTiming.control");
        intent.putExtra("controlFlag", "stop");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 21) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * 取消定时定位任务开始或结束的闹钟
     */
    private void cancelTaskAlarm() {
        Log.e(TAG, "取消定时定位任务开始或结束的闹钟");
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction("com.locTiming.control");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 设定立即触发的定位闹钟
     */
    private void startEternalTask() {
        Log.e("===", "启动无限循环");

        locAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent locIntent = new Intent();
        locIntent.setAction("com.locTiming.locate");
        pendingIntentLoc = PendingIntent.getBroadcast(getApplicationContext(), 2, locIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= 21) {
            locAlarm.setAlarmClock(new AlarmManager.AlarmClockInfo(new GregorianCalendar().getTimeInMillis(), pendingIntentLoc), pendingIntentLoc);
        } else if (Build.VERSION.SDK_INT >= 19) {
            locAlarm.setExact(AlarmManager.RTC_WAKEUP, new GregorianCalendar().getTimeInMillis(), pendingIntentLoc);
        }

    }

	private void uploadData2(LocBean bean) {
        Log.e(TAG, "开始上传定位数据。。。");
		if (bean == null) {
			return;
		}

		if(TextUtils.isEmpty(userId)){
			userId = LoginData.getUserId();
		}
		if(TextUtils.isEmpty(id)){
			id = LoginData.getPara2();
		}
		String	mLocCodeBatch = "";
		String	mLongitudeBatch = "";
		String	mLatitudeBatch = "";
		String	mLocTimeBatch = "";
		String	mModeBatch = "";
		String	mCoorTypeBatch = "";
		String	mBatteryLevelBatch = "";
		String	mLocAddressBatch = "";
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.add(GregorianCalendar.SECOND, 30);

//封装请求格式
		mLocCodeBatch = mLocCodeBatch + bean.getLocCode() + ",";
		mLongitudeBatch = mLongitudeBatch + bean.getLongitude() + ",";
		mLatitudeBatch = mLatitudeBatch + bean.getLatitude() + ",";
		mLocTimeBatch = mLocTimeBatch + bean.getTime() + ",";
		mModeBatch = mModeBatch + bean.getType() + ",";
		mCoorTypeBatch = mCoorTypeBatch + bean.getCoorType() + ",";
		mBatteryLevelBatch  = mBatteryLevelBatch + bean.getBatteryLevel() + ",";
		mLocAddressBatch = mLocAddressBatch + bean.getAddress() + ",";

		clientBuilder.readTimeout(30, TimeUnit.SECONDS);
		clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
		clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
		okHttpClient = clientBuilder.build();

		String para =
				"userId="+ userId +";id="+id
						+";longitude="+Double.parseDouble(bean.getLongitude())
						+";latitude="+Double.parseDouble(bean.getLatitude())
						+";address="+bean.getAddress();
		Log.e("定位上传字段",para);
		if(Double.parseDouble(bean.getLatitude()) != Double.MIN_VALUE && Double.parseDouble(bean.getLongitude()) != Double.MIN_VALUE) {
			try {
				requestBody = new FormBody.Builder().add("para", para).build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Request request = new Request.Builder().url("http://203.0.113.10:8082/qkwg/Grid_Patrol/userLocusEidt").post(requestBody).build();

			okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e(TAG, "onFailure: "+e.getMessage() );
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String s = response.body().string();
					Log.e(TAG, "onResponse: "+s );
				}
			});

		}
	}

	/**
	 * 当前周、时、分
	 */
	public int[] getCurTimeInfo() {
        GregorianCalendar calendar = new GregorianCalendar();
        int weekDay = 0;
        int dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case GregorianCalendar.MONDAY:
                weekDay = 1;
                break;
            case GregorianCalendar.TUESDAY:
                weekDay = 2;
                break;
            case GregorianCalendar.WEDNESDAY:
                weekDay = 3;
                break;
            case GregorianCalendar.THURSDAY:
                weekDay = 4;
                break;
            case GregorianCalendar.FRIDAY:
                weekDay = 5;
                break;
            case GregorianCalendar.SATURDAY:
                weekDay = 6;
                break;
            case GregorianCalendar.SUNDAY:
                weekDay = 7;
                break;
        }

        return new int[] {weekDay, calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE)};
	}

	@Override
	public void onDestroy() {
        stopForeground(true);
        Log.e(TAG, "onDestroy()");
        cancelLocAndReportAlarm();
		if (null != mLocClient) {
			mLocClient.unRegisterLocationListener(mListener);
			// 停止定位服务
			mLocClient.stop();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private boolean isServiceRunning(String servicename) {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceInfos == null || serviceInfos.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : serviceInfos) {
			if (servicename.equals(info.service.getClassName())) {
				return true;
			}

		}
		return false;
	}

    /**
     * 定位监听类
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e(TAG, "本次定位fromBroadcast = " + fromBroadcast);
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.e(TAG, "GPS是否开启:"+gps);
            if (location == null) {
                Log.e(TAG, "定位结果异常");
                return;
            }

            LocBean mLocBean = new LocBean();
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                Log.e(TAG, "定位成功GPS---->卫星连接数:" + location.getSatelliteNumber()
                        + "/速度:" + location.getSpeed()
                        + "/精度:" + location.getRadius()
                        + "/纬度:" + location.getLatitude()
                        + "/经度:" + location.getLongitude()
                        + "/地址:" + location.getAddrStr());
                if(isFirstGPSLocation){
                    Log.e(TAG, "定位成功--->第一条GPS定位数据,过滤掉");
                    isFirstGPSLocation = false;
                    isFirstNetLocation = true;
                    return;
                }
                mLocBean.setType("2");
            } else {
                Log.e(TAG, "定位成功NET---->网络定位类型:" + location.getNetworkLocationType()
                        + "/精度:" + location.getRadius()
                        + "/纬度:" + location.getLatitude()
                        + "/经度:" + location.getLongitude()
                        + "/地址:" + location.getAddrStr());
                if(isFirstNetLocation) {
                    Log.e(TAG, "定位成功--->第一条网络定位数据,过滤掉");
                    isFirstNetLocation = false;
                    isFirstGPSLocation = true;
                    return;
                }
                mLocBean.setType("5");
            }

            mLocBean.setCoorType("1");
            mLocBean.setBatteryLevel(String.valueOf(batteryLevel));
            mLocBean.setLatitude(String.valueOf(location.getLatitude()));
            mLocBean.setLongitude(String.valueOf(location.getLongitude()));
            mLocBean.setLocCode("0");
            mLocBean.setAddress(location.getAddrStr());

            // 只上传由广播或定时任务发起的定位结果
            if(fromBroadcast && (!isFirstGPSLocation || !isFirstNetLocation)) {
                uploadData2(mLocBean);
            }
            fromBroadcast = false;
        }
    };
    /**
     * 请求定位返回结果说明
     */
    private String getRequestLocationResult(int returnValue) {
        String resultExplain = "其他";
        if (returnValue == 0) {
            resultExplain = "定位请求成功";
        } else if (returnValue == 1) {
            resultExplain = "定位服务没有启动";
        } else if (returnValue == 2) {
            resultExplain = "没有监听函数";
        } else if (returnValue == 6) {
            resultExplain = "请求间隔过短";
        }

        return resultExplain;
    }

    /**
     * 接收发起定位、发起上报和电量变化的广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(TextUtils.isEmpty(action)) {
                return;
            }

            //接收到发起定位的通知时
            if(action.equals("bc_locTiming_action_locate")) {
                Log.e(TAG, "receiver:接收到发起定位的广播");
                fromBroadcast = true;
                mLocClient.requestLocation();
                // 一分钟后再次定位
                Log.e(TAG, "onReceive: reset loc");
                if (Build.VERSION.SDK_INT >= 21) {
                    locAlarm.setAlarmClock(new AlarmManager.AlarmClockInfo(new GregorianCalendar().getTimeInMillis() + 60 * 1000, pendingIntentLoc), pendingIntentLoc);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    locAlarm.setExact(AlarmManager.RTC_WAKEUP, new GregorianCalendar().getTimeInMillis() + 60 * 1000, pendingIntentLoc);
                }
            }
            //接收到上报位置的通知时
            if(action.equals("bc_locTiming_action_report")) {
                Log.e(TAG, "receiver:接收到发起上报的广播");
            }

            if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int intLevel = -1;
                if(level >= 0 && scale > 0) {
                    intLevel = (level*100)/scale;
                }
                batteryLevel = intLevel;
            }
        }
    };

    private void handlerLocate() {
        Log.e("====", "handler 循环一次");
		fromBroadcast = true;
        LogUtil.v("handlerLocate", "");
        mLocClient.requestLocation();
    }

    private void locateLoop() {
        while(true) {
            try {
                Thread.sleep(30*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e("====", "循环一次");
            fromBroadcast = true;
            int result = mLocClient.requestLocation();
            Log.e(TAG, "receiver:requestLocation()方法返回值说明:" + getRequestLocationResult(result));
        }
    }
}
