/*
 * Watches connectivity broadcasts, the mobile_data setting and data-center values, and turns each
 * change into a message on one of two handlers that request, bind or release a cellular or Wi-Fi
 * network and republish the local IP. The receivers and observers only enqueue messages, usually
 * removing any pending copy first, so bursts collapse into one action. mNetworkHandler drives one
 * cellular request and the IP refresh, while mBodyCameraHandler drives the Wi-Fi request and a
 * second cellular request. Each request is held in a callback field that is non-null while it
 * stands and is cleared when it is released. The constructor registers everything, and destroy
 * undoes those registrations and queues the release of the first cellular request.
 */
package lte.trunk.tapp.platform.server;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.util.Set;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 网络管理vos广播任务
 *
 */
public class NetworkManagerImpl
{
    private static final String TAG = "Network";

    /**
     * Static, so one context is shared by every instance; each constructor call overwrites it, and
     * all handlers and callbacks use whichever was set last.
     */
    private static Context mContext = null;

    /**
     * Message codes share one numbering: 100 to 105 are handled only by mNetworkHandler and 106 to
     * 113 only by mBodyCameraHandler, so a code sent to the other handler falls to its default
     * branch and is ignored.
     */
    private static final int MSG_NOTIFY_DATA_CENTER_AVAILABLE = 105;

    /**
     * USE and UNUSE request or release mCallback, EXE_BIND binds once that request is available,
     * NOTIFY starts a fresh IP refresh and RETRY repeats one after a delay.
     */
    private static final int NET_MSG_USE_APPOINTNET = 100;
    private static final int NET_MSG_UNUSE_APPOINTNET = 101;
    private static final int NET_MSG_EXE_BIND_APPOINTNET = 102;
    private static final int NET_MSG_NOTIFY_NETCHANGE = 103;
    private static final int NET_MSG_RETRY_NOTIFY_NETCHANGE = 104;
    
    /**
     * REQUEST and UNREQUEST add or drop mWifiNetCallback; BIND_TO_WIFI only broadcasts that Wi-Fi
     * is ready and UNBIND_TO_WIFI only logs.
     */
    private static final int NET_MSG_REQUEST_WIFI = 106;
    private static final int NET_MSG_UNREQUEST_WIFI = 107;
    private static final int NET_MSG_BIND_TO_WIFI = 108;
    private static final int NET_MSG_UNBIND_TO_WIFI = 109;
    
    /**
     * Codes for the second cellular request, held in mMobileCallback; BIND binds and then triggers
     * an IP refresh, while UNREQUEST and UNBIND both release it.
     */
    private static final int NET_MSG_REQUEST_MOBILE = 110;
    private static final int NET_MSG_UNREQUEST_MOBILE = 111;
    private static final int NET_MSG_BIND_MOBILE = 112;
    private static final int NET_MSG_UNBIND_MOBILE = 113;

    // 网络变化后等待的时间（毫秒）
    public static final int NET_FLUCTUATION_TIMEOUT = 1000;

    /**
     * Set while the cellular request made by useAppointNet is registered; useAppointNet will not
     * request again while it is set, and unUseAppointNetwork unregisters and clears it.
     */
    private ConnectivityManager.NetworkCallback mCallback = null;

    /**
     * Set by requestWifiNet and cleared by unRequestWifiNet; while set, no second Wi-Fi request is
     * registered.
     */
    private ConnectivityManager.NetworkCallback mWifiNetCallback = null;
    /**
     * Kept apart from mCallback, so both cellular requests can be registered at the same time and
     * are released independently.
     */
    private ConnectivityManager.NetworkCallback mMobileCallback = null;
    /**
     * Created only when per-process network requests are supported, hence the null check in
     * destroy.
     */
    private MobileNetworkObserver mMobileObserver;

    private DataObserver mDataObserver;
    private DataObserver mBodyCameraConnectObserver;
    private DataObserver mBodyCameraSwitchObserver;
    private DataManager mDataManager;
    // 当标记为true时,不再重复发送重试消息
    private boolean mISRetryNetworkChange = false;

    /**
     * Retry delays in seconds, indexed by ReGetIp_Count; multiTryNetworkChange clamps the index to
     * ReGetIp_Max_Count, so index 0 gives 2000 ms and any count above 7 gives 160000 ms.
     */
    private static final int[] reLoginPeriod = {2, 3, 5, 10, 20, 40, 80, 160};
    private static final int ReGetIp_Min_Count = 0;
    private static final int ReGetIp_Max_Count = 7;
    /**
     * Static retry index: reset to 0 when an IP is read successfully or a fresh refresh starts,
     * and raised by one after each retry attempt.
     */
    private static int ReGetIp_Count = ReGetIp_Min_Count;

    /**
     * 初始化网络广播及注册数据中心通知
     *
     * @param context
     */
    public NetworkManagerImpl(Context context)
    {
        MyLog.d(TAG, "NetworkManager create");
        mContext = context;
        IntentFilter filterfordc = new IntentFilter();
        IntentFilter filterforconchange = new IntentFilter();
        // Only this action reaches mReceiverfordc, and the permission argument below limits
        // delivery to senders holding that permission.
        filterfordc.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        
        // TD terminals on API 19 listen for the immediate connectivity action instead of the
        // standard one; both receivers accept either action, so nothing else depends on which was
        // chosen.
        if (DeviceInfo.isTDTerminal() && Build.VERSION.SDK_INT == 19)
        {
        	filterforconchange.addAction("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE");
        }
        else
        {
        	filterforconchange.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        mContext.registerReceiver(mReceiverfordc,
            filterfordc,
            "lte.trunk.permission.SEND_TAPP_BROADCAST",
            null);
        // Both receivers share one filter, so each connectivity change is handled twice: once for
        // the cellular path and once for the Wi-Fi path.
        mContext.registerReceiver(mReceiverforconchange, filterforconchange);
        mContext.registerReceiver(mReceiverForBodyCamera, filterforconchange);
        MyLog.d(TAG, "registerReceiver for NetworkManager success!");
        mDataManager = DataManager.getDefaultManager();
        
        // 若设备支持网络到某一进程配置，则需要添加手机native lte配置的监听
        if(NetworkManager.isSupportRequestNetwork())
        {
        	// These listeners and the mobile_data observer exist only when per-process requests
        	// are supported; on other devices only the broadcasts drive this class.
        	addMobileNetCheckListener();
        	
        	// Passing a Handler makes onChange run on the looper of the thread running this
        	// constructor.
        	mMobileObserver = new MobileNetworkObserver(new Handler());
        	// notifyForDescendants is false, so only the mobile_data setting itself is watched.
        	context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, mMobileObserver);
        	
        	addBodyCameraConnectListener();
        }
    }

    /**
     * 退出，删除广播和数据中心监听
     */
    public void destroy()
    {
        // Mirrors the constructor's registrations; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so destroy must run once
        // and only after construction.
        mContext.unregisterReceiver(mReceiverfordc);
        mContext.unregisterReceiver(mReceiverforconchange);
        mContext.unregisterReceiver(mReceiverForBodyCamera);
        if (mMobileObserver != null)
        {
            mContext.getContentResolver().unregisterContentObserver(mMobileObserver);
        }
        mDataManager.removeDataObserver(mDataObserver);
        mDataManager.removeDataObserver(mBodyCameraConnectObserver);
        mDataManager.removeDataObserver(mBodyCameraSwitchObserver);
        // The release runs later on the handler; it unregisters mCallback if set and then queues
        // an immediate IP refresh.
        mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
        mNetworkHandler.sendEmptyMessage(NET_MSG_UNUSE_APPOINTNET);
    }

    /**
     * Broadcasts the new local IP, or null when the connection is gone, only to receivers holding
     * the receive permission; the logged value is passed through LogUtils.toSafeText.
     */
    private void notifyIpChanged(String localIp)
    {
        Intent intent = new Intent("lte.trunk.tapp.action.LOCAL_IP_CHANGED");
        intent.putExtra("lte.trunk.tapp.extra.LOCAL_IP", localIp);
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        MyLog.i(TAG, "sendBroadcast lte.trunk.tapp.action.LOCAL_IP_CHANGED,localip=" + LogUtils.toSafeText(localIp));
    }

    
    private boolean tryNetworkChange()
    {
		boolean ret = false;
		if (mDataManager.isAvailable())
		{
			// KEY_LOCAL_IP in the runtime table holds the last published IP, so a broadcast goes
			// out only when the live IP differs from it.
			String uriIp = DataManager.getUriFor("runtime",
				"KEY_LOCAL_IP");
			String localIp = mDataManager.getString(uriIp, null);
			String newIp = NetworkManager.getActiveIp(mContext);
			if(newIp != null)
			{
				if (!newIp.equals(localIp))
				{
					MyLog.i(TAG,
						"tryNetworkChange,local ip changed,old=" + LogUtils.toSafeText(localIp)
							+ ",now="
							+ LogUtils.toSafeText(newIp));

					mDataManager.setString(uriIp, newIp);
					notifyIpChanged(newIp);
					ret = true;
				}
				else
				{
					MyLog.i(TAG,
						"tryNetworkChange,local ip has no change,ip=" + LogUtils.toSafeText(localIp));
					ret = true;
				}
				// A successful read ends the retry cycle: the pending retry is dropped, the flag
				// is cleared so a later failure may schedule again, and the delay index returns to
				// 0.
				mNetworkHandler.removeMessages(NET_MSG_RETRY_NOTIFY_NETCHANGE);
				mISRetryNetworkChange = false;
				ReGetIp_Count = ReGetIp_Min_Count;
			}
			else
			{
				// The retry state is left untouched so multiTryNetworkChange can decide whether to
				// schedule a retry.
				MyLog.w(TAG, "tryNetworkChange,tryNetworkConnect,newIp is null!");
			}
		}
		else
		{
			MyLog.e(TAG, "tryNetworkChange fail, dc isn't available");
		}
       
        return ret;
    }

    /**
     * Clears the stored IP and broadcasts null only if an IP was stored, so repeated disconnect
     * broadcasts notify once, then queues release of the first cellular request on mNetworkHandler
     * and of the Wi-Fi request on mBodyCameraHandler.
     */
    private void networkDisconnected()
    {
        String uriIp = DataManager.getUriFor("runtime",
            "KEY_LOCAL_IP");
        String localIp = mDataManager.getString(uriIp, null);
        if (localIp != null)
        {
            MyLog.i(TAG, "local ip changed to null,old=" + LogUtils.toSafeText(localIp));
            mDataManager.setString(uriIp, null);
            notifyIpChanged(null);
        }
        else
        {
            MyLog.i(TAG, "local ip is still null");
        }
        
        // UNUSE also queues a NOTIFY refresh, which finds no connection in multiTryNetworkChange
        // and stops there.
        mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
        mNetworkHandler.sendEmptyMessage(NET_MSG_UNUSE_APPOINTNET);

        mBodyCameraHandler.removeMessages(NET_MSG_UNREQUEST_WIFI);
        mBodyCameraHandler.sendEmptyMessage(NET_MSG_UNREQUEST_WIFI);
    }

    /**
     * When the data center becomes available, refreshes the IP at once if neither the use-mobile
     * switch nor a connected body camera needs cellular; otherwise initNetwork releases and
     * re-requests the cellular network, and each step triggers its own refresh.
     */
    private BroadcastReceiver mReceiverfordc = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                MyLog.e(TAG, " Receive broadcast with null intent");
                return;
            }
            MyLog.i(TAG, " Receive broadcast " + intent.getAction());
            if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(intent.getAction()))
            {
                MyLog.i(TAG, " Receive broadcast ACTION_DATA_CENTER_AVAILABLE");
                if(!NetworkManager.isUseMobileEnable() && !NetworkManager.isBodyCameraConnected())
                {
                	// Removing any pending copy first means repeated availability broadcasts yield
                	// one refresh.
                	mNetworkHandler.removeMessages(MSG_NOTIFY_DATA_CENTER_AVAILABLE);
                	mNetworkHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CENTER_AVAILABLE);
                }
                else
                {
                	initNetwork();
                }
            }
        }
    };

    /**
     * Always queues UNUSE first and then USE only if mobile data is on; the handler runs them in
     * that order, so an existing request is released before a new one is made. UNUSE refreshes the
     * IP at once and USE again after 2000 ms.
     */
    private void initNetwork()
    {
        MyLog.i(TAG, "initNetwork()");
        boolean isMobileOpened = NetworkManager.isMobileDataOpened(mContext);
        NetworkManager.isWifiConnected(mContext);
       
        mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
        mNetworkHandler.sendEmptyMessage(NET_MSG_UNUSE_APPOINTNET);
        
        if(isMobileOpened)
        {
        	mNetworkHandler.removeMessages(NET_MSG_USE_APPOINTNET);
            mNetworkHandler.sendEmptyMessage(NET_MSG_USE_APPOINTNET);
        }
        
        MyLog.i(TAG, "initNetwork:isMobileOpened:" + isMobileOpened + "mobile ip :" + LogUtils.toSafeText(NetworkManager.getMobileIpAddress(mContext))+ " ; wifi ip :"+ LogUtils.toSafeText(NetworkManager.getWiFiIpAddress(mContext)) + " ; activeIp : "+ LogUtils.toSafeText(NetworkManager.getActiveIp(mContext)));

    }

    /**
     * Watches the T1370 entry of cm_tapp_config; the switch value defaults to
     * NetworkManager.isMobileNetOpenDefault when unset, and nothing is queued while mobile data is
     * off.
     */
    private void addMobileNetCheckListener()
    {
        mDataObserver = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> uri)
            {
                String mobileNetworkSwitchUri = DataManager.getUriFor(
                			"cm_tapp_config", "T1370");
                
                boolean defaultValue = NetworkManager.isMobileNetOpenDefault();
                boolean isMobileSwitchOpened = mDataManager.getBoolean(mobileNetworkSwitchUri, defaultValue);
        		
                boolean isMobileDataOpened = NetworkManager.isMobileDataOpened(mContext);
                boolean isBodyCameraConnected = NetworkManager.isBodyCameraConnected();
                
        		MyLog.i(TAG, "mobile check listener, isMobileDataOpened = " + isMobileDataOpened + " ; isMobileSwitchOpened = " + isMobileSwitchOpened + " ; defaultValue = " + defaultValue);
        
                if(!isMobileDataOpened)
                {
                	return;
                }
                
                // Switch on requests cellular after 1000 ms; switch off releases it after 1000 ms,
                // but only when no body camera is connected, since a connected body camera also
                // keeps the request in addBodyCameraConnectListener.
                if(isMobileSwitchOpened)
                {
                	MyLog.i(TAG, "open custom mobile switch ");
                    mNetworkHandler.removeMessages(NET_MSG_USE_APPOINTNET);
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_USE_APPOINTNET, 1000);
                }
                else
                {
                	if(!isBodyCameraConnected)
                	{
                		MyLog.i(TAG, "close custom mobile switch ");
                 	   	mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
      	       		    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_UNUSE_APPOINTNET, 1000);
                 }
                }
                MyLog.i(TAG, "mobile check listener, activeIp = " + LogUtils.toSafeText(NetworkManager.getActiveIp(mContext)));
            }
        };
        // Only this one URI is registered, so onDataChanged reads the switch itself and ignores
        // the uri set it is given.
        String mobileNetworkSwitchUri = DataManager.getUriFor(
        			"cm_tapp_config", "T1370");
        mDataObserver.addUri(mobileNetworkSwitchUri);
        mDataManager.addDataObserver(mDataObserver);
    }
    
    /**
     * Cellular side of connectivity changes: on loss of connection it clears the IP and releases
     * both the cellular and Wi-Fi requests; otherwise it requests or releases cellular after 1000
     * ms, depending on the use-mobile switch and the body camera state.
     */
    private BroadcastReceiver mReceiverforconchange = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                MyLog.e(TAG, " Receive broadcast with null intent");
                return;
            }
            MyLog.i(TAG, " Receive broadcast " + intent.getAction());
            
            
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())|| "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE".equals(intent.getAction()))
            {
            	
            	if(!NetworkManager.isNetworkConnected(context))
            	{
            		MyLog.i(TAG, "NetworkConnected disconnected set Datamanager local ip to null");
                	networkDisconnected();  
                	return;
            	}
                
 
               // 这里不判断Wifi的连接情况，只根据lte绑定开关做相应处理
            	if(!NetworkManager.isUseMobileEnable() && !NetworkManager.isBodyCameraConnected()) 
                {
            		MyLog.i(TAG, "net change , need unRequest mobile");
            		// Removing the pending copy and waiting 1000 ms lets a burst of connectivity
            		// broadcasts settle into one action of each kind.
            		mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_UNUSE_APPOINTNET, 1000);
                   
                } else
                {
                	MyLog.i(TAG, "net change , need request mobile");
                	mNetworkHandler.removeMessages(NET_MSG_USE_APPOINTNET);
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_USE_APPOINTNET, 1000);
                }
            }
        }
    };
    
    /**
     * Wi-Fi side of the same broadcasts: releases the Wi-Fi request on disconnect; requests Wi-Fi
     * when per-process requests are supported, Wi-Fi is connected and the recorder switch is on;
     * on unsupported devices with Wi-Fi connected it records a successful Wi-Fi bind directly.
     */
    private BroadcastReceiver mReceiverForBodyCamera = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
			String action = intent.getAction();
			MyLog.i(TAG, "bodyCamera net receiver : CONNECTIVITY_ACTION");
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				|| "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE"
					.equals(action))
			{
				if (!NetworkManager.isNetworkConnected(context))
				{
					MyLog.i(TAG, "net disconnect, need unRequest wifi");
					mBodyCameraHandler.removeMessages(NET_MSG_UNREQUEST_WIFI);
					mBodyCameraHandler.sendEmptyMessage(NET_MSG_UNREQUEST_WIFI);
					return;
				}

				// query bodyCamera switch
				String bodyCameraSwitchUri = DataManager.getUriFor(
					"userdata",
					"VIDEOUPLOAD_RECORDER_SWITCH_STATUS");

				// An unset recorder switch reads as false, so Wi-Fi is requested only after the
				// switch has been turned on.
				boolean isBodyCameraSwitchOpened = DataManager.getDefaultManager().getBoolean(
					bodyCameraSwitchUri, false);

				boolean isWifiConnected = NetworkManager.isWifiConnected(context);

				MyLog.i(TAG, "isBodyCameraSwitchOpened = "
					+ isBodyCameraSwitchOpened + " ; isWifiConnected = "
					+ isWifiConnected);
				
				// When supported but the switch is off or Wi-Fi is down, nothing is sent here and
				// any existing Wi-Fi request stays as it is.
				if (NetworkManager.isSupportRequestNetwork()
					&& isWifiConnected && isBodyCameraSwitchOpened)
				{
					MyLog.i(TAG,
						"wifi is connected and bodyCamera switch is open, request wifi");
					mBodyCameraHandler.removeMessages(NET_MSG_REQUEST_WIFI);
					mBodyCameraHandler.sendEmptyMessage(NET_MSG_REQUEST_WIFI);
				}
				else if(isWifiConnected && !NetworkManager.isSupportRequestNetwork())
				{
					// 此处，为不支持网络到某一进程功能的终端，若wifi已经连接，则仍然设置已经绑定wifi成功
					MyLog.i(TAG, "not support request net, set bind wifi is true");
					NetworkManager.saveResultOfBindWifi(true);
				}

			}
           
        }
    };

    /**
     * Built in a field initializer, so it exists before the constructor body registers receivers,
     * and it binds to the looper of the constructing thread. mCallback and the retry fields are
     * changed only through its messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mNetworkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Resetting the retry state first lets multiTryNetworkChange schedule a new retry
                // starting from the 2000 ms delay.
                case MSG_NOTIFY_DATA_CENTER_AVAILABLE:
                    MyLog.i(TAG, "receive  MSG_NOTIFY_DATA_CENTER_AVAILABLE");
                    // 重新发起设置网络IP变化消息
                    mNetworkHandler.removeMessages(NET_MSG_RETRY_NOTIFY_NETCHANGE);
                	mISRetryNetworkChange = false;
                	ReGetIp_Count = ReGetIp_Min_Count;
                    multiTryNetworkChange();
                    
                    break;

                case NET_MSG_USE_APPOINTNET:
                    MyLog.i(TAG, "NetworkHandler handleMessage : use mobile");
                    // The IP refresh waits 2000 ms, twice NET_FLUCTUATION_TIMEOUT, so a new
                    // request has time to come up; it is scheduled even when useAppointNet
                    // returned early.
                    useAppointNet(mContext);
                    mNetworkHandler.removeMessages(NET_MSG_NOTIFY_NETCHANGE);
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_NOTIFY_NETCHANGE,NET_FLUCTUATION_TIMEOUT * 2);
                    
                    break;

                case NET_MSG_UNUSE_APPOINTNET:
                    MyLog.i(TAG, "NetworkHandler handleMessage : unUse mobile");
                    // Release, then refresh at once so the stored IP follows the network that
                    // remains.
                    unUseAppointNetwork(mContext);
                    mNetworkHandler.removeMessages(NET_MSG_NOTIFY_NETCHANGE);
                    mNetworkHandler.sendEmptyMessage(NET_MSG_NOTIFY_NETCHANGE);
                    
                    break;

                case NET_MSG_EXE_BIND_APPOINTNET:

                    // Reached 1000 ms after the cellular request reports onAvailable;
                    // bind_in_process is broadcast whatever bindResult is.
                    boolean bindResult = NetworkManager.bindToMobileNet(mContext);
                    MyLog.i(TAG,
                        "NetworkHandler handleMessage : bind mobile = " + bindResult);
                    Intent intent =
                        new Intent("lte.trunk.tapp.action.bind_in_process");
                    mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                    mNetworkHandler.removeMessages(NET_MSG_NOTIFY_NETCHANGE);
                    mNetworkHandler.sendEmptyMessage(NET_MSG_NOTIFY_NETCHANGE);
                    break;

                case NET_MSG_NOTIFY_NETCHANGE:
                    MyLog.i(TAG, "receive NET_MSG_NOTIFY_NETCHANGE");
                    mNetworkHandler.removeMessages(NET_MSG_RETRY_NOTIFY_NETCHANGE);
                    mISRetryNetworkChange = false;
                    ReGetIp_Count = ReGetIp_Min_Count;
                    multiTryNetworkChange();
                    
                    break;

                // The retry flag is still set here, so a failure in this attempt schedules no
                // further retry; the index is raised afterwards and only reset by a success or a
                // fresh NOTIFY or data-center message.
                case NET_MSG_RETRY_NOTIFY_NETCHANGE:
                    MyLog.i(TAG, "receive NET_MSG_RETRY_NOTIFY_NETCHANGE");
                    mNetworkHandler.removeMessages(NET_MSG_RETRY_NOTIFY_NETCHANGE);
                    multiTryNetworkChange();
                    ReGetIp_Count++;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing without a connection, checked through RuntimeEnv.appContext. On failure, and
     * only while the retry flag is clear, it sets the flag and schedules one retry after
     * reLoginPeriod[ReGetIp_Count] seconds; count 0 gives 2000 ms, and count 9 is clamped to 7,
     * giving 160000 ms.
     */
    private void multiTryNetworkChange()
    {
        if (NetworkManager.isNetworkConnected(RuntimeEnv.appContext))
        {
            MyLog.i(TAG, "multiTryNetworkChange");
            boolean ret = tryNetworkChange();
            if(!ret && !mISRetryNetworkChange)
            {
            	MyLog.i(TAG, "useAppointNet : activeIp = null, try changeNetwork delayed!!");
                mISRetryNetworkChange = true;
                if (ReGetIp_Count > ReGetIp_Max_Count)
                {
                    ReGetIp_Count = ReGetIp_Max_Count;
                }
                long delaytime = reLoginPeriod[ReGetIp_Count] * 1000L;
                mNetworkHandler.removeMessages(NET_MSG_RETRY_NOTIFY_NETCHANGE);
                mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_RETRY_NOTIFY_NETCHANGE, delaytime);
            }
        }
    }

    /**
     * Requests a cellular network with internet capability unless this process is already bound to
     * cellular or mCallback already holds a request. The bind itself happens later in
     * NET_MSG_EXE_BIND_APPOINTNET. With no networks listed, mCallback stays null, so a later USE
     * tries again.
     */
    @SuppressLint("NewApi")
    private void useAppointNet(Context context)
    {
        MyLog.i(TAG, "useAppointNet");
        ConnectivityManager conMgr =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (NetworkManager.getCurBindNetworkType(context) == NetworkCapabilities.TRANSPORT_CELLULAR)
        {
            MyLog.i(TAG, "Already bound to mobile network.");
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        if (mCallback != null)
        {
            MyLog.i(TAG, "Already request mobile network.");
            return;
        }
        Network[] networks = conMgr.getAllNetworks();
        if (networks != null && networks.length > 0)
        {
            mCallback = new ConnectivityManager.NetworkCallback()
            {
                @Override
                public void onAvailable(Network network)
                {
                    super.onAvailable(network);
                    MyLog.i(TAG, "requestMobileNet  success!!");
                    mNetworkHandler.removeMessages(NET_MSG_EXE_BIND_APPOINTNET);
                    // Binding waits 1000 ms after availability, and removing first collapses
                    // repeated onAvailable calls into one bind.
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_EXE_BIND_APPOINTNET,NET_FLUCTUATION_TIMEOUT);
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                    NetworkCapabilities networkCapabilities)
                {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    MyLog.i(TAG, "onCapabilitiesChanged:" + networkCapabilities);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive)
                {
                    super.onLosing(network, maxMsToLive);
                    MyLog.i(TAG, "onLosing");
                }

                @Override
                public void onLost(Network network)
                {
                    super.onLost(network);

                    // Release now and request again 1000 ms later; the release clears mCallback,
                    // which lets the later useAppointNet register a new callback.
                    MyLog.i(TAG, "mobile lost , unUse mobile ,then use mobile again");
                    mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
                    mNetworkHandler.sendEmptyMessage(NET_MSG_UNUSE_APPOINTNET);
                    
    	            mNetworkHandler.removeMessages(NET_MSG_USE_APPOINTNET);
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_USE_APPOINTNET, NET_FLUCTUATION_TIMEOUT);
                }
            };
            conMgr.requestNetwork(request, mCallback);
            MyLog.i(TAG, "requestNetwork end ");
        }
        else
        {
            MyLog.i(TAG, "No network canbe request.");
        }
    }

    /**
     * Acts only while mCallback is set: clears the process binding, unregisters the callback and
     * broadcasts unbind_in_process. Returns the result of clearing the binding, or true when
     * nothing was held; the handler ignores the result.
     */
    @SuppressLint("NewApi")
    private boolean unUseAppointNetwork(Context context)
    {
        boolean result = true;
        ConnectivityManager conMgr =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mCallback != null)
        {
            result = NetworkManager.setCurBindNetwork(context, null);
            conMgr.unregisterNetworkCallback(mCallback);
            mCallback = null;
            Intent intent =
                new Intent("lte.trunk.tapp.action.unbind_in_process");
            context.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }
        return result;
    }



    /**
     * Second handler, bound like mNetworkHandler to the constructing thread's looper; it handles
     * the Wi-Fi and second cellular requests, and NET_MSG_BIND_MOBILE hands the IP refresh over to
     * mNetworkHandler.
     */
    @SuppressLint("HandlerLeak")
	private Handler mBodyCameraHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case NET_MSG_REQUEST_WIFI:
                	
                	MyLog.i(TAG, "handle msg request wifi");
                	requestWifiNet(mContext);
                    
                    break;
                case NET_MSG_UNREQUEST_WIFI:
                	
                	MyLog.i(TAG, "handle msg unRequest wifi");
    				unRequestWifiNet(mContext);
                	
                	break;
                	
                case NET_MSG_BIND_TO_WIFI:
                	MyLog.i(TAG, "handle msg : send bind wifi");
                	// No binding happens here; bind_to_wifi is only broadcast to receivers holding
                	// the receive permission.
                	Intent bindWifiIntent = new Intent("lte.trunk.tapp.action.bind_to_wifi");
                  	mContext.sendBroadcast(bindWifiIntent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                	
                	break;
                	
                case NET_MSG_UNBIND_TO_WIFI:

                	MyLog.i(TAG, "main process not need unbind wifi !");

                	break;
                	
                case NET_MSG_REQUEST_MOBILE:
                	
                	MyLog.i(TAG, "handle msg request mobile");
                	requestMobile(mContext);
                    
                    break;
                case NET_MSG_UNREQUEST_MOBILE:
                	
                	MyLog.i(TAG, "handle msg unRequest mobile");
    				unRequestMobile(mContext);
                	
                    break;
                case NET_MSG_BIND_MOBILE:
                	// Unlike the Wi-Fi case, this process binds itself to cellular, announces it,
                	// then queues an immediate IP refresh on mNetworkHandler.
                	boolean result = NetworkManager.bindToMobileNet(mContext);
                	MyLog.i(TAG, "bind mobile result = " + result);
                	Intent bindMobileIntent = new Intent("lte.trunk.tapp.action.bind_to_pub_mobile");
                  	mContext.sendBroadcast(bindMobileIntent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                	
                	mNetworkHandler.removeMessages(NET_MSG_NOTIFY_NETCHANGE);
                    mNetworkHandler.sendEmptyMessage(NET_MSG_NOTIFY_NETCHANGE);
                    
                	break;
                // Handled the same way as NET_MSG_UNREQUEST_MOBILE.
                case NET_MSG_UNBIND_MOBILE:
                	
                	MyLog.i(TAG, "unRequest mobile");
                	
                	unRequestMobile(mContext);
                	
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Public, and also called directly from the recorder switch observer. Returns early on a null
	 * context, when already bound to Wi-Fi, when a Wi-Fi request is held or when no networks are
	 * listed; otherwise it requests Wi-Fi with internet capability, broadcasting bind_to_wifi on
	 * availability and releasing the request on loss.
	 */
	@SuppressLint("NewApi")
	public void requestWifiNet(Context context)
	{

		if (context == null)
		{
			MyLog.i(TAG, "context is null");
			return;
		}
		
		MyLog.i(TAG, "start request wifi");
		if (NetworkManager.getCurBindNetworkType(context) == NetworkCapabilities.TRANSPORT_WIFI)
		{
			MyLog.i(TAG, "already bind to wifi");
			return;
		}
		
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		NetworkRequest wifiRequest = builder.build();
		
		if (mWifiNetCallback != null)
		{
			MyLog.i(TAG, "already request wifi");
			return;
		}
		
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network[] networks = conMgr.getAllNetworks();
		
		if (networks != null && networks.length > 0)
		{
			mWifiNetCallback = new ConnectivityManager.NetworkCallback()
			{
				@Override
				public void onAvailable(Network network)
				{
					super.onAvailable(network);
					MyLog.i(TAG, "request wifi success, notify bodyCamera process bind wifi");
					
					// Removing first collapses repeated onAvailable calls into one broadcast.
					mBodyCameraHandler.removeMessages(NET_MSG_BIND_TO_WIFI);
            		mBodyCameraHandler.sendEmptyMessage(NET_MSG_BIND_TO_WIFI);
					
				}

				@Override
				public void onLost(Network network)
				{
					super.onLost(network);

					MyLog.i(TAG, "wifi lost, unRequest wifi");
					
                    mBodyCameraHandler.removeMessages(NET_MSG_UNREQUEST_WIFI);
                    mBodyCameraHandler.sendEmptyMessage(NET_MSG_UNREQUEST_WIFI);
					
				}
			};
			conMgr.requestNetwork(wifiRequest, mWifiNetCallback);
			MyLog.i(TAG, "request wifi end ");
		}
		else
		{
			MyLog.i(TAG, "networks is null");
		}
	}

    /**
     * Releases the Wi-Fi request and broadcasts unbind_to_wifi only if one is held, so repeated
     * release messages broadcast once per request.
     */
    private void unRequestWifiNet(Context context)
    {
		if (context == null)
		{
			MyLog.i(TAG, "context is null");
			return;
		}
		
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mWifiNetCallback != null)
		{
			MyLog.i(TAG, "unregister wifi callback ");
			
			conMgr.unregisterNetworkCallback(mWifiNetCallback);
			mWifiNetCallback = null;
			
            Intent intent = new Intent("lte.trunk.tapp.action.unbind_to_wifi");
			context.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

		}
    }
    
	/**
	 * Same checks in the same order as requestWifiNet, plus one more: the request is made only
	 * while a body camera is connected, otherwise it returns and mMobileCallback stays null.
	 */
	@SuppressLint("NewApi")
	private void requestMobile(Context context)
	{
		MyLog.i(TAG, "start request mobile");
		if (NetworkManager.getCurBindNetworkType(context) == NetworkCapabilities.TRANSPORT_CELLULAR)
		{
			MyLog.i(TAG, "already bind to mobile");
			return;
		}
		
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		NetworkRequest mobileRequest = builder.build();
		
		if (mMobileCallback != null)
		{
			MyLog.i(TAG, "already request mobile");
			return;
		}
		
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network[] networks = conMgr.getAllNetworks();
		
		if (networks != null && networks.length > 0)
		{
			
			boolean isBodyCameraConnected = NetworkManager.isBodyCameraConnected();
			if(!isBodyCameraConnected)
			{
				return;
			}
			
			mMobileCallback = new ConnectivityManager.NetworkCallback()
			{
				@Override
				public void onAvailable(Network network)
				{
					
					super.onAvailable(network);
					MyLog.i(TAG, "request mobile success, now bind mobile");
					mBodyCameraHandler.removeMessages(NET_MSG_BIND_MOBILE);
                    // Binding waits 1000 ms; NET_MSG_BIND_MOBILE then binds and triggers the IP
                    // refresh.
                    mBodyCameraHandler.sendEmptyMessageDelayed(NET_MSG_BIND_MOBILE,NET_FLUCTUATION_TIMEOUT);
				}

				@Override
				public void onLost(Network network)
				{
					
					super.onLost(network);
					MyLog.i(TAG, "mobile lost, unRequest mobile");
					mBodyCameraHandler.removeMessages(NET_MSG_UNREQUEST_MOBILE);
                    // Loss only releases; unlike the mCallback path, no new request is scheduled.
                    mBodyCameraHandler.sendEmptyMessage(NET_MSG_UNREQUEST_MOBILE);
				}
			};
			conMgr.requestNetwork(mobileRequest, mMobileCallback);
			MyLog.i(TAG, "request mobile end ");
		}
		else
		{
			MyLog.i(TAG, "networks is null");
		}
	}

    /**
     * Acts only while mMobileCallback is set, so UNREQUEST_MOBILE and UNBIND_MOBILE can both
     * arrive without a second broadcast.
     */
    private void unRequestMobile(Context context)
    {
		if (context == null)
		{
			MyLog.i(TAG, "context is null");
			return;
		}


		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mMobileCallback != null)
		{
			MyLog.i(TAG, "unregister mobile callback ");
			conMgr.unregisterNetworkCallback(mMobileCallback);
			mMobileCallback = null;
			
            Intent intent = new Intent("lte.trunk.tapp.action.unbind_to_pub_mobile");
			context.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
		}
    }

    
    /**
     * Watches STATUS_OF_CONNECT_TO_BODYCAMERA in runtime, unset reading as false: connecting
     * queues an immediate cellular request, and disconnecting releases it only if the use-mobile
     * switch is off, so a request the switch wants is kept.
     */
    private void addBodyCameraConnectListener()
    {
        final String bodyCameraConnectUri = DataManager.getUriFor(
                			"runtime", "STATUS_OF_CONNECT_TO_BODYCAMERA");
        
        mBodyCameraConnectObserver = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> uri)
            {
        		// The value is read fresh from the default manager, so the uri set passed in is
        		// not used.
        		boolean result = DataManager.getDefaultManager().getBoolean(bodyCameraConnectUri, false);
        		if(result)
        		{
        			MyLog.i(TAG, "bodyCamera change to connected, notify request mobile");
        			mNetworkHandler.removeMessages(NET_MSG_USE_APPOINTNET);
        			mNetworkHandler.sendEmptyMessage(NET_MSG_USE_APPOINTNET);
         		}
        		else
        		{
        			if(!NetworkManager.isUseMobileEnable())
        			{	
        				MyLog.i(TAG, "bodyCamera change to disconnected , and use mobile switch is closed, unRequest mobile.");
        				mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
        				mNetworkHandler.sendEmptyMessage(NET_MSG_UNUSE_APPOINTNET);
        			}
        		}
            }
        };
        
        mBodyCameraConnectObserver.addUri(bodyCameraConnectUri);
        mDataManager.addDataObserver(mBodyCameraConnectObserver);
    }
    
    
    /**
     * Watches the recorder switch. On unsupported devices it only records the Wi-Fi bind result as
     * the switch value. Otherwise switching on requests Wi-Fi directly if Wi-Fi is connected;
     * switching off queues a Wi-Fi release and, when NetworkManager.isMobileNetSwitchOpened is
     * false, a release of the second cellular request.
     */
    private void addBodyCameraSwitchLister()
    {
        final String bodyCameraSwitchUri = DataManager.getUriFor(
                							"userdata", "VIDEOUPLOAD_RECORDER_SWITCH_STATUS");
        mBodyCameraSwitchObserver = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> uri)
            {
        		boolean result = DataManager.getDefaultManager().getBoolean(bodyCameraSwitchUri, false);
        		if(result)
        		{
        			MyLog.i(TAG, "open bodyCamera switch");
        			
        			if(!NetworkManager.isSupportRequestNetwork())
        			{
        				// 此处，为不支持网络到某一进程功能的终端，直接设置已经绑定wifi成功
        				MyLog.i(TAG, "not support request net, set bind wifi is true");
        				NetworkManager.saveResultOfBindWifi(true);
        				
        				return;
        			}
        			

    				// wifi已连接则直接request网络
        			boolean isWifiConnected = NetworkManager.isWifiConnected(mContext);
        			if(isWifiConnected)
        			{
        				MyLog.i(TAG, "wifi is connected, request wifi");
        				requestWifiNet(mContext);
        			}
        			
        		}
        		else
        		{
        			
        			if(!NetworkManager.isSupportRequestNetwork())
        			{
        				// 此处，为不支持网络到某一进程功能的终端
        				MyLog.i(TAG, "not support request net, set bind wifi is false");
        				NetworkManager.saveResultOfBindWifi(false);
        				
        				return;
        			}
        			
        			MyLog.i(TAG, "close bodyCamera switch, need unbind wifi, and recover the pub lte bind status");
        			
        			mBodyCameraHandler.removeMessages(NET_MSG_UNREQUEST_WIFI);
                    mBodyCameraHandler.sendEmptyMessage(NET_MSG_UNREQUEST_WIFI);
                    
        			if(NetworkManager.isMobileNetSwitchOpened())
        			{
        				MyLog.i(TAG, "no need unbind pub lte net");
        				
        			}
        			else
        			{
        				// 取消lte request
        				MyLog.i(TAG, "need unbind pub lte net");
        				mBodyCameraHandler.removeMessages(NET_MSG_UNREQUEST_MOBILE);
                        mBodyCameraHandler.sendEmptyMessage(NET_MSG_UNREQUEST_MOBILE);
        			}
        		}
            }
        };
        mBodyCameraSwitchObserver.addUri(bodyCameraSwitchUri);
        mDataManager.addDataObserver(mBodyCameraSwitchObserver);
    }
    
    /**
     * 此监听用于监听native mobile lte数据连接
     *
     */
    class MobileNetworkObserver extends ContentObserver {

        public MobileNetworkObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MyLog.i(TAG,"MobileNetworkObserver onChange :"+selfChange);
            // Acts only while the use-mobile switch is on and no body camera is connected; with a
            // body camera connected, the request is left to addBodyCameraConnectListener.
            if(NetworkManager.isUseMobileEnable() && !NetworkManager.isBodyCameraConnected())
	        {
            	// Both branches wait NET_FLUCTUATION_TIMEOUT, 1000 ms, and remove only pending
            	// messages of the same code, so at most one USE and one UNUSE are queued from
            	// here.
            	if (NetworkManager.isMobileDataOpened(mContext))
                {
                	MyLog.i(TAG, "MobileNetworkObserver MobileConnected");
                	mNetworkHandler.removeMessages(NET_MSG_USE_APPOINTNET);
	                mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_USE_APPOINTNET, NET_FLUCTUATION_TIMEOUT);
                } else
                {
                    MyLog.i(TAG, "MobileNetworkObserver MobileDisconnected");
                    mNetworkHandler.removeMessages(NET_MSG_UNUSE_APPOINTNET);
                    mNetworkHandler.sendEmptyMessageDelayed(NET_MSG_UNUSE_APPOINTNET, NET_FLUCTUATION_TIMEOUT);
                }
	        }
			return;
        }

    };
}
