/*
 * Keeps the login credentials and the XMPP and map server addresses that are read from the
 * device's data-center services, and turns login-state changes into handler messages. When
 * updateIsTappAvailable(true) is called, it refreshes the user name and password from SMManager
 * and both server addresses from ServerAddressHelper, then posts message 1007. A false flag posts
 * 1010 instead. In both cases the flag is passed to GisReportManager's adapter when that singleton
 * exists. Hosts, ports and the user name sit in static fields that other classes read through
 * static getters, while the password belongs to each instance.
 */
package lte.trunk.tapp.lbs.service;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class LbsDataCenterAgent
{
	private static final String TAG = "LbsDataCenterAgent" ;
	
	/**
	 * Stays null, and the port stays -1, until a lookup succeeds; a later failed lookup keeps the
	 * last good values.
	 */
	private static String xmppHost = null;
	
	private static int xmppPort = -1;
	
	private static String xmppInternalHost = null;
	
	private static String mapHost = null;
	
	private static int mapPort = -1;
	
	/**
	 * Static and shared by every instance, unlike userpd, which is per instance.
	 */
	private static String username = null; // 手机号
	
	private static String hostIp = "";
	
	private Handler handler = null;

	private String userpd = null; // 直接从数据中心获取token
	
	public LbsDataCenterAgent(Handler handler)
	{
		super();
		this.handler = handler;
	}
	
	private void updateXmppHostPort()
	{
		ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SmsServer, 5222);
        if (null == serverAddress)
        {
        	MyLog.e(TAG, "updateXmppHostPort, serverAddress=null");
        	return;
        }
        
        xmppHost = serverAddress.getHostname();
        xmppPort = serverAddress.getPort();
        
        MyLog.i(TAG, "updateXmppHostPort, xmppHost="+Utils.toSafeText(xmppHost)+", xmppPort="+Utils.toSafeText(String.valueOf(xmppPort)));
	}
	
	private void updateMapHostPort()
	{
		ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.MapServer, 80);
        if (null == serverAddress)
        {
        	MyLog.e(TAG, "updateMapHostPort, serverAddress=null");
        	return;
        }
        
        mapHost = serverAddress.getHostname();
        mapPort = serverAddress.getPort();
        
        MyLog.i(TAG, "updateMapHostPort, mapHost="+Utils.toSafeText(mapHost)+", mapPort="+Utils.toSafeText(String.valueOf(mapPort)));
	}
	
	/**
	 * 更新username\password
	 */
	private void updateUsernameAndPwd()
	{
		// Both values are read before anything is compared; if either is null, the stored pair is
		// left unchanged.
		String tmpTun = getTunFromDC();
		String tmpPwd = getPwdFromDC();
		
		if (null == tmpTun || null == tmpPwd)
		{
			MyLog.e(TAG, "data empty: tmpTun="+Utils.toSafeText(tmpTun));
			return;
		}
		else if (tmpTun.equals(username) && tmpPwd.equals(userpd))
		{
			MyLog.i(TAG, "the new tun/token is same to local's.");
			return;
		}
		
		username = tmpTun;
		userpd = tmpPwd;
		MyLog.i(TAG, "updateUsernameAndPwd, username="+Utils.toSafeText(username));
	}
	
	/**
	 * 处理tapp可用状态变化通知
	 * @param flag tapp是否可用
	 */
	public void updateIsTappAvailable(boolean flag)
	{		
		if (true == flag)
		{
			// The credentials and addresses are refreshed before 1007 is queued, so whatever
			// handles 1007 reads the new values.
			updateUsernameAndPwd();   //更新用户名和密码
			updateXmppHostPort();
			updateMapHostPort();
			handler.sendEmptyMessage(1007);
			MyLog.i(TAG, "xmppconnect, receive TappAvailable.");
		}
		else
		{
			handler.sendEmptyMessage(1010);
			MyLog.i(TAG, "xmppconnect, receive TappUnAvailable.");
		}

		// getInstance is called a second time after the null check.
		if(null != GisReportManager.getInstance())
		    GisReportManager.getInstance().mAdapter.SetIsTAppLogin(flag);
	}
	
	public void updateIsXmppAvailable()
	{
		// Both messages go to the same handler with no delay, so 1014 is queued ahead of 1007.
		handler.sendEmptyMessage(1014);
		handler.sendEmptyMessage(1007);
		MyLog.i(TAG, "xmppconnect, receive XmppAvailable.");
	}
	
	private String getTunFromDC()
	{
		Bundle bundle = SMManager.getDefaultManager().getUser();
		if (null == bundle)
		{
			MyLog.e(TAG, "getTunFromDC, bundle is null");
			return null;
		}
		
		String tun = bundle.getString("userISDN", null);
		
		// An empty string becomes null, so updateUsernameAndPwd treats an empty value the same as
		// a missing one.
		if (TextUtils.isEmpty(tun))
		{
			MyLog.e(TAG, "data empty, tun empty");
			tun = null;
		}
		
		return tun;
	}
	
	private String getPwdFromDC()
	{
		Bundle bundle = SMManager.getDefaultManager().getUser();
		if (null == bundle)
		{
			MyLog.e(TAG, "getPwdFromDC, bundle is null");
			return null;
		}
		
		String pwd = bundle.getString("user_password", null);
		
		if (TextUtils.isEmpty(pwd))
		{
			MyLog.e(TAG, "data empty");
			pwd = null;
		}
		
		return pwd;
	}

	private boolean getIsTappAvailableFromDC()
	{
		int isTappAvailable = SMManager.getDefaultManager().getLoginStatus();
		// Only a status of 0 counts as logged in; any other value gives false.
		return ( (0 == isTappAvailable) ? true : false);
	}

	/**
	 * 返回tapp是否登录成功
	 */
	public boolean isTappLoginSucc()
	{
		boolean value = getIsTappAvailableFromDC();
		MyLog.i(TAG, "isTappLoginSucc="+value);
		return value;
	}
	
	public static String getHostIp(String host)
	{
		// Static and reset to an empty string on each call; the worker thread writes its result
		// here.
		hostIp = "";
	    java.lang.Object lock = new java.lang.Object();
		
		/**
		 * 通过DNS解析出IP地址
		 */

		MyLog.i(TAG, "host="+Utils.toSafeText(host));

	    // The lock is held before the thread starts, so the worker's notifyAll cannot run until
	    // wait has released the lock.
	    synchronized (lock) {
	        Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					hostIp = NetworkManager.getIpByHost(host);
                    synchronized (lock) {
                    	lock.notifyAll();
                    }
				}
			});
	        t.start();
	        try {
	            // Returns on notify or after 3000 ms. On timeout the method returns whatever
	            // hostIp holds at that moment, which is an empty string unless the worker has
	            // already finished. An interrupt is only logged.
	            lock.wait(3000);
	        } catch (InterruptedException e) {
	        	MyLog.e(TAG,"getXmppHostipException",e);
	        }
	    }
		MyLog.i(TAG, "getHostIp(), hostip="+Utils.toSafeText(hostIp));
		return hostIp;
	}
	
	public static String getXmppHostIp()
	{		
		/**
		 * 通过DNS解析出IP地址
		 */

		if(TextUtils.isEmpty(xmppHost))
		{
			MyLog.e(TAG, "getXmppHostIp,xmppHost is null, xmppHost="+Utils.toSafeText(xmppHost));
			return null;
		}
		return getHostIp(xmppHost);
	}
	
	public static String getMapHostIp()
	{
		/**
		 * 通过DNS解析出IP地址
		 */
		if(TextUtils.isEmpty(mapHost))
		{
			MyLog.e(TAG, "getMapHostIp,mapHost is null, mapHost="+Utils.toSafeText(mapHost));
			return null;
		}
		return getHostIp(mapHost);
	}
	
	public static String getXmppHost()
	{
		MyLog.i(TAG, "getXmppHost, xmppHost="+Utils.toSafeText(xmppHost));
		return xmppHost;
	}

	public static int getXmppPort()
	{
		MyLog.i(TAG, "getXmppPort, xmppPort="+Utils.toSafeText(String.valueOf(xmppPort)));
		return xmppPort;
	}

	public static String getMapHost()
	{
		MyLog.i(TAG, "getMapHost, mapHost="+Utils.toSafeText(mapHost));
		return mapHost;
	}

	public static int getMapPort()
	{
		MyLog.i(TAG, "getMapPort, mapPort="+Utils.toSafeText(String.valueOf(mapPort)));
		return mapPort;
	}

	public static String getUsername()
	{
		return username;
	}
	
	public String getPassword()
	{
		return userpd;
	}

	public static void setUsername(String username)
	{
		LbsDataCenterAgent.username = username;
	}
	
	public void setPassword(String password)
	{
		// Changes only this instance's password; the static user name is set separately.
		this.userpd = password;
	}
	
	/**
	 * No other method in this class sets or reads this field.
	 */
	public static void setXmppInternalHost(String addr)
	{
		xmppInternalHost = addr;
	}
	
	public static String getXmppInternalHost()
	{
		return xmppInternalHost;
	}
}
