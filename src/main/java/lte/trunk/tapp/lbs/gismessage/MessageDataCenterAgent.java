/*
 * Caches the XMPP and map server host, port, user name and password that other modules read
 * through the static getters and getPassword. The values come from DataManager data items and from
 * the user bundle and login status given by SMManager. A DataObserver watches the server address,
 * credential, token and authentication-process items and refreshes the cached values when they
 * change. It then posts message 1007, or 1009 carrying the new credentials, to the Handler passed
 * to the constructor. getHostIp resolves a host name on a worker thread while the caller waits up
 * to three seconds.
 */
package lte.trunk.tapp.lbs.gismessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sm.SMManager;
import lte.trunk.tapp.sdk.utils.PlatformOperator;

/**
 * 代理DataCenter，只把相关的XMPP连接信息返回给调用模块
 *
 *
 */
public class MessageDataCenterAgent {
	private static final String TAG = "MessageDataCenterAgent";
	/**
	 * The host and port fields are static, so all instances and the static getters share one set
	 * of values; ports stay -1 and hosts null until an update succeeds.
	 */
	private static String xmppHost = null;
	private static int xmppPort = -1;
	private static String xmppInternalHost= null;
	private static String mapHost = null;
	private static int mapPort = -1;

	/**
	 * Static, unlike userpd, which is per instance: getUsername needs no instance, but getPassword
	 * returns only the password stored in this object.
	 */
	private static String username = null;

	/***************************************************************************
	 * 方法描述: 用户信息更新的handler <br/>
	 ***************************************************************************/
	private Handler handler = null;

	/***************************************************************************
	 * 方法描述: 终端密码 <br/>
	 ***************************************************************************/
	private String userpd = null;

	/**
	 * Written by the resolver thread in getHostIp and read by the waiting caller after the wait
	 * ends.
	 */
	private static String hostIp = "";

	/**
	 * Starts as true and is reassigned from the platform in the constructor; it selects which
	 * server item is watched and how the host and port are read.
	 */
	private boolean isBtrancMode = true;

	public static final String PUB_SOLUTION_MODE_BTRUNC_CR2 = "B-TrunCR2";
	//协议密码在公共数据中的URI
	private String mimaUri;

	//GIS模式下，连接码在公共数据中的URI
	private String usernameUri;

	//GIS模式下，GIS服务器连接地址在公共数据中的URI
	private String xmppHostUri;

	//EAPP短信版本在公共数据中的URI
	private String eappVersionUri;

	//认证过程标志在公共数据中的URI
	private String authProcessUri;

	//用户令牌在公共数据中的URI
	private String tokenUri;

	/***************************************************************************
	 * 方法摘要: 构造方法 <br/>
	 * @param handler 用户信息更新的handler
	 ***************************************************************************/
	public MessageDataCenterAgent(Handler handler) 
	{
		// The handler must be stored before the listener is registered, because every change
		// branch of the observer posts to it.
		this.handler = handler;
		addDataListener();
		isBtrancMode = isBtrancMode();
	}

	/**
	 * Rebuilt on every addDataListener call, so the watched server item follows the current value
	 * of isBtrancMode.
	 */
	private void initUri()
	{
		usernameUri =DataManager.getUriFor("storedata", "KEY_TUN");
		    
		// The password token is addressed through getUriForSec, unlike the other items, which use
		// getUriFor.
		mimaUri = DataManager.getUriForSec("runtime", "KEY_TOKEN"); 
		// Btrunc mode watches the GIS server address item; any other mode watches the SMS server
		// address item.
		if(isBtrancMode)
	    {	xmppHostUri =DataManager.getUriFor("runtime", "GIS_SERVER");	
	    }
		else
		{	xmppHostUri =DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS");	
		}
		
		eappVersionUri =DataManager.getUriFor("runtime", "KEY_EAPP_SMS_VER"); 
		authProcessUri =DataManager.getUriFor("runtime", "GIS_AUTHEN_PROCESS");   
	    tokenUri = DataManager.getUriFor("runtime", "USER_TOKEN");
	    
	    
	    MyLog.i(TAG,"usernameUri="+Utils.toSafeText(usernameUri));
	    MyLog.i(TAG,"mimaUri="+Utils.toSafeText(mimaUri));	    
	    MyLog.i(TAG,"xmppHostUri="+Utils.toSafeText(xmppHostUri));
	    MyLog.i(TAG,"authProcessUri="+Utils.toSafeText(authProcessUri));	        
	    MyLog.i(TAG,"eappVersionUri="+Utils.toSafeText(eappVersionUri));

	}
	
	private boolean isBtrancMode() {
		return PlatformOperator.isBtruncMode();
	}
	    /**************************************************************
     * 
     * 方  法  名：addDataListener 
     * 功能描述：添加数据项监听处理
     * 输入参数：  
     * 输出参数：
     * 返  回  值：void
     **************************************************************/
    DataObserver dataObserver;
	/**
	 * Each call rebuilds the URIs and builds a new observer that it stores in dataObserver. It
	 * runs from the constructor and again when updateIsTappAvailable(true) runs in Btrunc mode.
	 */
	public void addDataListener() 
	{
	    initUri();

		dataObserver = new DataObserver(){
			@Override
	  		public void onDataChanged(Set<String> uri) {
				for (String string : uri) 
				{
					MyLog.w(TAG, "onDataChanged: uri=" + Utils.toSafeText(string));
				}
				// 当前认证过程标志
				int authProcess = DataManager.getDefaultManager().getInt(authProcessUri, 0);

	        	// authProcess is read once per callback, defaulting to 0, and all three branches
	        	// below use it. The value 1 marks the native channel flow, and those branches set
	        	// arg1 = 1 on message 1007 so the receiver can tell the cases apart.
	        	if (uri.contains(xmppHostUri))
				{
	        		MyLog.i(TAG, "onDataChanged: xmppHostUri="+Utils.toSafeText(xmppHostUri)+",authProcess " + authProcess);
					updateXmppHostPort();
					if((authProcess == 1))
					{
						Message msg = handler.obtainMessage(1007);
			    		msg.arg1 = 1;
			    		msg.sendToTarget();
					}
					else 
					{
						handler.sendEmptyMessage(1007);
					}
					
					MyLog.i(TAG, "xmppconnect, xmppHostUri change,  xmppHostUri="+Utils.toSafeText(xmppHostUri));
				}

				// 用户名、密码或令牌变更时重新连接
	        	if (uri.contains(usernameUri)||uri.contains(mimaUri)||uri.contains(tokenUri))
				{
	        		// Outside Btrunc work, credentials are refreshed and a reconnect is posted
	        		// only for login status 0 or 1; other statuses ignore the change.
	        		int loginMode = SMManager.getDefaultManager().getLoginStatus();
	        		MyLog.i(TAG, "username or mima  changged, loginmode is " + loginMode);
	        		// In Btrunc work the new credentials go out in message 1009 through
	        		// resetUsernameAndPwd, and no 1007 is posted from this branch.
	        		if(isBtrancMode &&SmeUtils.isWorkInBtrunc())
				    {
		        		resetUsernameAndPwd();
		        		MyLog.i(TAG,"xmppconnect, usernameUri or mimaUri change.");
				    }
	        		else if (loginMode == 0
                            || (1 == loginMode)) 
	        		{
	        			updateUsernameAndPwd();
		        		if((authProcess == 1))
						{
							Message msg = handler.obtainMessage(1007);
				    		msg.arg1 = 1;
				    		msg.sendToTarget();
						}
						else 
						{
							handler.sendEmptyMessage(1007);
						}
		        		
		        		MyLog.i(TAG,"xmppconnect, usernameUri or mimaUri change, ,authProcess " + authProcess);
	        		}
				}
	        	
	        	// 认证过程标志变为原生通道流程时，更新信息并重新连接
	        	if (uri.contains(authProcessUri)&&(authProcess == 1))
				{
	        		// A change set that holds both the server item and this flag with authProcess
	        		// 1 posts 1007 with arg1 = 1 twice: once from the first branch and once here.
	        		updateUsernameAndPwd();
					updateXmppHostPort();
					Message msg = handler.obtainMessage(1007);
		    		msg.arg1 = 1;
		    		msg.sendToTarget();
		    		
		    		MyLog.i(TAG, "xmppconnect, receive authProcess uri change, new auth process is 1");
	        	}	        	
	        }
	  	};
	  
	  	// Only these five URIs are delivered to onDataChanged. The EAPP version URI is built in
	  	// initUri but is not registered.
	  	dataObserver.addUri(xmppHostUri);//Gis,服务器连接地址发送变化
	  	dataObserver.addUri(usernameUri);//Gis,连接码改变
	  	dataObserver.addUri(mimaUri);//gis,密码改变

	  	dataObserver.addUri(authProcessUri);
	  	dataObserver.addUri(tokenUri);
	  	DataManager.getDefaultManager().addDataObserver(dataObserver);
	  	MyLog.i(TAG,"DC addDataListener");
	}
	
    
    public void rmvDataListener()
    {
    	// Only the observer currently held in dataObserver is unregistered.
    	if(dataObserver != null){
    		DataManager.getDefaultManager().removeDataObserver(dataObserver);      
    	}
    	
    	MyLog.i(TAG,"DC rmvDataListener");
    }
	    
    /***************************************************************************
     * 方法名称: updateXmppHostPort<br/> 
     * 方法描述: 更新XmppHost和port  <br/> 
     * 方法参数: <br/> 
     * 返回类型: void <br/> 
     * 抛出异常: <br/> 
     ***************************************************************************/	
  
    private void updateXmppHostPort() {
		 if(isBtrancMode )
		 {
				DataManager dm = DataManager.getDefaultManager();
				
				// 获取GIS服务器地址
				String gisServerAddress = dm.getString(xmppHostUri, null); 
				// An empty or missing address leaves the previous host and port untouched.
				if (TextUtils.isEmpty(gisServerAddress)) 
				{
							
					MyLog.i(TAG, "gisServerAddress is empty");
					return;
			    }

				// 解析GIS服务器地址
				String hostname = gisServerAddress.substring(0,gisServerAddress.indexOf(":"));
				// The address is split at its first colon, so "gis.example:5222" gives host
				// "gis.example" and port 5222.
				String portStr = gisServerAddress.substring(gisServerAddress.indexOf(":")+ 1);

				// The host is assigned before the port is parsed, so a non-numeric port leaves the
				// new host paired with the previous port.
				try {
					xmppHost = hostname;
					xmppPort = Integer.parseInt(portStr);
				} catch (NumberFormatException e) {
					MyLog.e(TAG, "getServerAddrV4 exception,portStr=" + Utils.toSafeText(portStr), e);
				}
		 }
		 else 
		 {
				// Outside Btrunc mode the SMS server entry is asked for with 5222 as the port
				// argument; a null result keeps the old values.
				ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SmsServer, 5222);
				if (serverAddress == null) 
				{			
					MyLog.e(TAG, "updateXmppHostPort, serverAddress=null");
					return;
				}
				xmppHost = serverAddress.getHostname();
				xmppPort = serverAddress.getPort();	
		}

		MyLog.i(TAG, "updateXmppHostPort, xmppHost="+ Utils.toSafeText(xmppHost) + ", xmppPort=" +Utils.toSafeText(String.valueOf(xmppPort)));
	}
	
	/***************************************************************************
	 * 方法摘要: 更新MapHost和port <br/>
	 * @return void <br/> 
	 ***************************************************************************/
	private void updateMapHostPort() 
	{
		// The map server entry is asked for with 80 as the port argument; a null result keeps the
		// previous map host and port.
		ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.MapServer, 80);
		if (serverAddress == null) 
		{
			MyLog.e(TAG, "updateMapHostPort, serverAddress=null");
			return;
		}
		mapHost = serverAddress.getHostname();
		mapPort = serverAddress.getPort();

		MyLog.i(TAG, "updateMapHostPort, mapHost="+ Utils.toSafeText(mapHost) + ", mapPort=" +Utils.toSafeText(String.valueOf(mapPort)));
	}
    /***************************************************************************
	 * 方法摘要: 更新用户名和密码 <br/>
	 * @return void <br/> 
	 ***************************************************************************/
	private void updateUsernameAndPwd()
	{

		// Both values must be non-null to be stored. If either is missing, the cached pair is
		// kept, and if both equal the cached ones, nothing is written.
		String tmpTun = getTunFromDC();
		String tmpPwd = getPwdFromDC();
		if (tmpTun != null && tmpPwd != null) 
		{
			if (tmpTun.equals(username) && tmpPwd.equals(userpd)) 
			{
				MyLog.i(TAG, "the new tun/token is same to local's.");
			} 
			else 
			{
				username = tmpTun;
				userpd = tmpPwd;
				MyLog.i(TAG, "updateUsernameAndPwd, username="+ Utils.toSafeText(username));
			}
		} 
		else 
		{
			MyLog.e(TAG, "data empty: tmpTun=" + Utils.toSafeText(tmpTun));
		}
	}

	private void updateUsername() 
	{
		// Unlike updateUsernameAndPwd, a missing value clears the cached user name here, and the
		// password is never touched.
		String tmpTun = getTunFromDC();
		if (tmpTun == null) {
			MyLog.e(TAG, "data empty: tmpTun=" + Utils.toSafeText(tmpTun));
			if (tmpTun == null) {
				username = null;
			}
			return;
		}

		if (tmpTun.equals(username)) {
			MyLog.e(TAG, "the new tun is same to local's.");
			return;
		}
		username = tmpTun;
	}

	private void resetUsernameAndPwd() 
	{

		// Same checks as updateUsernameAndPwd. Message 1009, with bundle keys "tun" and "pwd", is
		// posted only when the pair actually changed.
		String tmpTun = getTunFromDC();
		String tmpPwd = getPwdFromDC();
		if (tmpTun != null && tmpPwd != null) {
			if (tmpTun.equals(username) && tmpPwd.equals(userpd)) {
				MyLog.i(TAG, "the new tun/token is same to local's.");
			} else {
				username = tmpTun;
				userpd = tmpPwd;
				MyLog.i(TAG, "reset UsernameAndPwd, username="+ Utils.toSafeText(username));

				Bundle bundle = new Bundle();
				bundle.putString("tun", tmpTun);
				bundle.putString("pwd", tmpPwd);
				Message handlerMessage = handler
						.obtainMessage(1009);
				handlerMessage.setData(bundle);
				handlerMessage.sendToTarget();
			}
		} else {
			MyLog.e(TAG, "data empty: tmpTun=" + Utils.toSafeText(tmpTun));
		}
	}
	  
  /***************************************************************************
	 * 方法摘要:更新所需的其它信息<br/>
	 * @return void <br/> 
	 ***************************************************************************/
    public void updateAllNeedInfo()
    {
    	// Refreshes credentials first, then the XMPP and map addresses; each step keeps its old
    	// values when its source is empty.
    	updateUsernameAndPwd();
    	updateXmppHostPort();
    	updateMapHostPort();
    }
    public void updateAllNeedInfo(boolean isFromAuth)
    {
    	// The authentication path refreshes only the user name and the XMPP address; the password
    	// and the map address stay as they are.
    	if(isFromAuth)
    	{    		
    		updateUsername();
    		updateXmppHostPort();
    	}
    	else
    	{    		
    		updateUsernameAndPwd();
    		updateXmppHostPort();
    		updateMapHostPort();
    	}
    	
    }
    /***************************************************************************
   	 * 方法名称: updateAuthProcess<br/>
   	 * 方法描述:更新自助认证过程标志:0，默认值：1，原生通道流程；2：sdk通道流程<br/>
   	 * @return void <br/>
   	 ***************************************************************************/
    public void updateAuthProcess(int paramValue)
    {
    	// Writes the flag to the data item the observer watches, where 0 is the default, 1 the
    	// native channel flow and 2 the SDK channel flow; the result only reports whether the
    	// write succeeded.
    	boolean result = DataManager.getDefaultManager().setInt(authProcessUri, paramValue);
    	MyLog.i(TAG, "update authProcess " + paramValue + ", update suc: " + result);
    }
    /***************************************************************************
   	 * 方法名称: updateIsTappAvailable<br/>
   	 * 方法描述:更新终端的可用状态<br/>
   	 * @param flag 终端可用的标志
   	 * @return void <br/>
   	 ***************************************************************************/
    public void updateIsTappAvailable(boolean flag)
    {
       
        // Available: refresh everything, post 1007 and, in Btrunc mode, register a fresh observer.
        // Unavailable: unregister and post 1010.
        if (true == flag)
        {
             updateAllNeedInfo();
             handler.sendEmptyMessage(1007);
             MyLog.i(TAG, "xmppconnect, receive TappAvailable.");
             if(isBtrancMode)
             {
             	addDataListener();    	
             }
        }
        else
        {
        	rmvDataListener();
        	
        	handler.sendEmptyMessage(1010);
        	MyLog.i(TAG, "xmppconnect, receive TappUnAvailable.");
        }
		// The GIS report adapter is told the login state in both cases, when a GisReportManager
		// instance exists.
		if (null != GisReportManager.getInstance()) {
			GisReportManager.getInstance().mAdapter.SetIsTAppLogin(flag);
		}
    }
    /***************************************************************************
   	* 方法名称: updateIsXmppAvailable<br/>
   	* 方法描述:通知XMPP可用<br/>
   	* @return void <br/>
   	***************************************************************************/
    public void updateIsXmppAvailable()
    {    	
        // Both messages go to the same handler's queue, 1014 before 1007.
        handler.sendEmptyMessage(1014);
        handler.sendEmptyMessage(1007);
        MyLog.i(TAG, "xmppconnect, receive XmppAvailable.");       
    }
	/***************************************************************************
	 * 方法摘要:从数据中心中获取登录用户名 <br/>
	 * @return String <br/>
	 ***************************************************************************/
	private String getTunFromDC()
	{
		// In Btrunc work the Btrunc user DN is tried first; the country code is only logged.
		String tun=null;
		if(isBtrancMode &&SmeUtils.isWorkInBtrunc())
		{
			String userDN = lte.trunk.tms.api.sm.SMManager.getDefaultManager().getBtruncUserdn();
			
			String ccCode = lte.trunk.tms.api.sm.SMManager.getDefaultManager().getBtruncCountryCode();
			MyLog.i(TAG,"getTundata btrunc, userDN="+Utils.toSafeText(userDN) +" ccCode ="+Utils.toSafeText(ccCode) );

			tun = userDN;
		}
		// An empty DN, or a mode other than Btrunc work, falls back to "userISDN" from the
		// SMManager user bundle; an empty value becomes null.
		if(TextUtils.isEmpty(tun))
		{
			Bundle bundleData = lte.trunk.tms.api.sm.SMManager.getDefaultManager().getUser();
			if (bundleData == null) 
			{
				MyLog.e(TAG, "getTunFromDC, bundle is null");
				return null;
			}

			tun = bundleData.getString("userISDN", null);

			if (TextUtils.isEmpty(tun) ) 
			{
				MyLog.e(TAG, "data empty, tun=" + tun);
				tun = null;
			}
		}

		return tun;
	}
    /***************************************************************************
     * 方法名称: getPwdFromDC<br/>
     * 方法描述: 获回终端密码 <br/>
     * 方法参数: @return<br/>
     * 返回值: String 返回终端密码 <br/>
     * 抛出异常: <br/>
     ***************************************************************************/
	private String getPwdFromDC() 
	{
		// Empty strings are turned into null, so callers only need to test for null.
		String pwd;
		Bundle bundleData = lte.trunk.tms.api.sm.SMManager.getDefaultManager().getUser();

		if (bundleData == null) {
			MyLog.e(TAG, "getPwdFromDC, bundle is null");
			pwd = null;
		} else {
			pwd = bundleData.getString("user_password", null);

			if (TextUtils.isEmpty(pwd) ) {
				MyLog.e(TAG, "data empty");
				pwd = null;
			}
		}

		// 用户信息中没有密码时，从运行时数据的令牌中获取
		if (TextUtils.isEmpty(pwd)) {
			// Fallback to the runtime token item, which is the same secure item as the mimaUri
			// field; for example, a bundle without "user_password" and a stored token returns the
			// token.
			String mimaUri = DataManager.getUriForSec("runtime", "KEY_TOKEN");
			pwd = DataManager.getDefaultManager().getString(mimaUri, "");
			if (TextUtils.isEmpty(pwd)) {
				MyLog.e(TAG, "runtime data empty");
				pwd = null;
			}
			MyLog.i(TAG, "get pwd from key token is " + Utils.toSafeText(pwd));
		}

		return pwd;
	}

	/***************************************************************************
	 * 方法摘要:从数据中心中获取是否通信模块登录成功 <br/>
	 * @return boolean <br/>
	 ***************************************************************************/
	private boolean getIsTappAvailableFromDC() 
	{
		// Only login status 0 counts as logged in here, while onDataChanged accepts 0 or 1 for
		// refreshing credentials.
		int isTappAvailable = lte.trunk.tms.api.sm.SMManager.getDefaultManager().getLoginStatus();
		return (isTappAvailable == 0);
	}

	/***************************************************************************
	 * 方法摘要:返回通信模块的连接情况 <br/>
	 * @return boolean <br/>
	 ***************************************************************************/
	public boolean isTappLoginSucc() 
	{
		boolean value = getIsTappAvailableFromDC();
		MyLog.i(TAG, "isTappLoginSucc=" + value);
		return value;
	}

	/***************************************************************************
	 * 方法名称: getHostIp<br/>
	 * 方法描述: 通过主机名获回IP <br/>
	 * 方法参数: hostname</br>
	 * 返回类型: String <br/>
	 * 抛出异常: <br/>
	 ***************************************************************************/

	public static String getHostIp(final String host) 
	{
		// hostIp is reset first, so a lookup that has not finished when the wait ends returns an
		// empty string.
		hostIp = "";
		MyLog.i(TAG, "host=" + Utils.toSafeText(host));
		final Object lock = new Object();
		synchronized (lock) 
		{
			// The caller holds the lock while starting the thread, so the worker's synchronized
			// block cannot run notifyAll until the caller's wait has released the lock; the
			// wake-up therefore cannot be lost.
			Thread thread = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					hostIp = NetworkManager.getIpByHost(host);
					synchronized (lock) 
					{
						lock.notifyAll();
					}
				}
			});
			thread.start();
			try 
			{
				// Waits at most 3 × 1000 = 3000 ms. An interrupt is logged, and whatever hostIp
				// holds is returned.
				lock.wait(3 * 1000);
			} 
			catch (InterruptedException e) 
			{
				MyLog.e(TAG, "getXmppHostipException", e);
			}
		}
		MyLog.i(TAG, "getHostIp(), hostip=" + Utils.toSafeText(hostIp));
		return hostIp;
	}
    
    public static String getXmppHostIp() 
    {
    	// 主机名校验
    	if(TextUtils.isEmpty(xmppHost)) 
    	{
    		// Returns null with no lookup when no XMPP host has been cached yet; otherwise the
    		// call can block for up to three seconds.
    		MyLog.e(TAG, "getXmppHostIp,"
    				+ "xmppHost is null, "
    				+ "xmppHost="+ Utils.toSafeText(xmppHost));
    		return null;
    	}
    	
        return getHostIp(xmppHost);
    }
    
    public static String getMapHostIp()
    {
    	// 主机名校验
    	if(TextUtils.isEmpty(mapHost)) 
    	{
    		// Same guard for the map host, which only updateMapHostPort sets.
    		MyLog.e(TAG, "getMapHostIp,"
    				+ "mapHost is null, "
    				+ "mapHost=" + Utils.toSafeText(mapHost));
    		return null;
    	}
    	
        return getHostIp(mapHost);
    }


	@Override
	public String toString() {
		return super.toString();
	}
	
	/***************************************************************************
	 * 方法摘要: 获取通信模块连接xmpp服务的主机名 <br/>
	 * @return String XMPP服务主机名  <br/>
	 ***************************************************************************/
	public static String getXmppHost() 
    {
		MyLog.i(TAG, "getXmppHost, xmppHost=" +Utils.toSafeText(xmppHost));
	    return xmppHost;
	}
    
	/***************************************************************************
	 * 方法摘要: 获取通信模块连接xmpp服务端口 <br/>
	 * @return int XMPP端口  <br/>
	 ***************************************************************************/
	public static int getXmppPort() 
    {
		 // Returns -1 until an XMPP address has been read successfully.
		 MyLog.i(TAG, "getXmppPort, xmppPort="+ Utils.toSafeText(String.valueOf(xmppPort)));
	     return xmppPort;
	}
    
	/***************************************************************************
	 * 方法摘要: 获取通信模块连接地图服务主机名  <br/>
	 * @return String 地图服务主机名  <br/>
	 ***************************************************************************/
	public static String getMapHost()
    {
		MyLog.i(TAG, "getMapHost, mapHost=" +Utils.toSafeText(mapHost));
        return mapHost;
	}
    
	/***************************************************************************
	 * 方法摘要: 获取通信模块连接地图服务主机端口 <br/>
	 * @return int 地图服务主机端口  <br/>
	 ***************************************************************************/
	public static int getMapPort()
    {
		MyLog.i(TAG, "getMapPort, mapPort="+Utils.toSafeText(String.valueOf(mapPort)));
        return mapPort;
	}
	
	/***************************************************************************
	 * 方法摘要: 获取通信模块连接xmpp的连接标识 <br/>
	 * @return String 连接标识  <br/>
	 ***************************************************************************/
	public static String getUsername() 
    {
		// Shared value: the next credential refresh overwrites whatever setUsername stored, if the
		// data source differs.
		return username;
	}
    
	/***************************************************************************
	 * 方法摘要: 获取通信模块连接xmpp的密码 <br/>
	 * @return String 连接密码  <br/>
	 ***************************************************************************/
	public String getPassword() 
    {
		// Per-instance value, filled by the credential refresh of this object or by setPassword.
		return userpd;
	}

	/***************************************************************************
	 * 方法摘要: 设置通信模块连接xmpp连接标识 <br/>
	 ***************************************************************************/
	public static void setUsername(String nm) 
    {
		username = nm;
	}

    
	/***************************************************************************
	 * 方法摘要: 设置通信模块连接xmpp连接密码 <br/>
	 ***************************************************************************/
	public void setPassword(String password) 
    {
		userpd = password;
	}
    /**
     * The internal host is set only through this setter; no data item or refresh in this class
     * writes it.
     */
    public static void setXmppInternalHost(String addr)
    {
    	xmppInternalHost = addr;
    }

	/**
	 * 内网IP
	 * @return string
	 */
    public static String getXmppInternalHost()
    {
    	return xmppInternalHost;
    }
}
