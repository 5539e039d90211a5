/*
 * Keeps the XMPP login name, password and server host and port in step with the data center and
 * the session manager, and informs the owner's Handler when they change. addDataListener must run
 * first. It fills the observed URIs through initUri and registers an observer whose callbacks
 * refresh the host or the credentials and post message codes to the Handler. Most values live in
 * static fields that every instance shares and that static getters read, while the password and
 * the login flag belong to the instance. getHostIp resolves a host name on a background thread and
 * returns whatever was found within three seconds.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 用户名、服务地址数据中心处理
 * 
 */
public class XmppMsgDataCenterAgent {

	private static final String TAG = "XmppMsgDataCenterAgent";

	private DataManager mDataManager;

	private Handler handler;

	/**
	 * These are static, so each holds the value from whichever instance last ran initUri; they
	 * stay null until addDataListener runs, and the observer compares changed URIs against them.
	 */
	private static String smNameUri = null;
	private static String usernameUri = null;
	private static String mimaUri = null;
	private static String xmppHostUri = null;
	private static String isTappAvailableUri = null;
	private static String eappVersionUri = null;


	private static String smname = null;
	private static String xmppHost = null;
	private static String username = null;
	private String password = null;
	/**
	 * Stays -1 until updateXmppHost obtains a server address; a failed lookup keeps the previous
	 * host and port.
	 */
	private static int xmppPort = -1;

	private static String tokenUri = null;

	private Context mContext;
	private boolean isTappLoginSucc = false;
	private int mode;

	public XmppMsgDataCenterAgent(Handler mHandler, Context mContext, int mode) {
		this.handler = mHandler;
		this.mContext = mContext;
		this.mode = mode;
	}

	/**
	 * The watched host key must match the source that updateXmppHost reads, so that a change
	 * notification leads to the right refresh.
	 */
	private void initUri() {
		usernameUri = DataManager.getUriFor("storedata", "KEY_TUN");
		mimaUri = DataManager.getUriForSec("runtime", "KEY_TOKEN");

		// mode 1: btrunc MMSS server
		if(mode == 1) {
			xmppHostUri = DataManager.getUriFor("runtime", "MMSS_SERVER");
		} else {
			xmppHostUri = DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS");
		}

		eappVersionUri = DataManager.getUriFor("runtime", "KEY_EAPP_SMS_VER");

		tokenUri = DataManager.getUriFor("runtime","USER_TOKEN");

		MyLog.i(TAG, "usernameUri=" + Utils.toSafeText(usernameUri));
		MyLog.i(TAG, "mimaUri=" + Utils.toSafeText(mimaUri));
		MyLog.i(TAG, "xmppHostUri=" + Utils.toSafeText(xmppHostUri));
		MyLog.i(TAG, "eappVersionUri=" + Utils.toSafeText(eappVersionUri));
		mDataManager = DataManager.getDefaultManager();
	}

	public void addDataListener() {
		initUri();
		DataObserver dataObserver = new DataObserver() {

			@Override
			public void onDataChanged(Set<String> uri) {
				for(String string : uri){
				    MyLog.w(TAG, "onDataChanged: uri=" + Utils.toSafeText(string));
				}
				// The host and port are refreshed before code 1 is posted, so whatever handles
				// code 1 reads the new values.
				if (uri.contains(xmppHostUri)) {
					MyLog.i(TAG, "onDataChanged: xmppHostUri=" + Utils.toSafeText(xmppHostUri));
					updateXmppHost();
					sendHandlerMessage(1);
					MyLog.i(TAG, "xmppconnect, xmppHostUri change,  xmppHostUri=" + Utils.toSafeText(xmppHostUri));
				}

				// Credential changes are acted on only in mode 1 while working in btrunc; in other
				// modes they are only logged. Code 1 is posted even when updateUsernameAndPwd
				// found no change, and pending code-1 messages are not removed first.
				if (uri.contains(usernameUri) || uri.contains(mimaUri) || uri.contains(tokenUri)) {
					int loginmode = SMManager.getDefaultManager().getLoginStatus();
                    MyLog.i(TAG, "username or mima  changged, loginmode is "+ loginmode);

					if (mode == 1 && SmeUtils.isWorkInBtrunc()) {
						updateUsernameAndPwd();
						// credentials changed, reconnect
						handler.sendEmptyMessage(1);
						MyLog.i(TAG, "xmppconnect, usernameUri or mimaUri change.");
					}
				}
			}

		};
		dataObserver.addUri(xmppHostUri);
		dataObserver.addUri(usernameUri);
		dataObserver.addUri(mimaUri);
		dataObserver.addUri(tokenUri);
		DataManager.getDefaultManager().addDataObserver(dataObserver);
		MyLog.i(TAG, "DC addDataListener");
	}

	private void updateXmppHost() {
		ServerAddress serverAddress = null;
		if(mode == 1) {
			serverAddress = getBtruncModeServerAddress();
		} else {
			// Other modes ask ServerAddressHelper for the SMS server, passing 5222 as the port
			// argument.
			serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SmsServer, 5222);
		}

		if (null == serverAddress) {
			MyLog.e(TAG, "updateXmppHostPort, serverAddress=null");
			return;
		}
		xmppHost = serverAddress.getHostname();
		xmppPort = serverAddress.getPort();
	}


	private ServerAddress getBtruncModeServerAddress() {
		String uri = DataManager.getUriFor("runtime" , "MMSS_SERVER");
		String svrinfo = DataManager.getDefaultManager().getString(uri , null);
		MyLog.i(TAG , " MMS SERVER URI is " + Utils.toSafeText(uri));
		if(TextUtils.isEmpty(svrinfo) || "null".equalsIgnoreCase(svrinfo) || !svrinfo.contains(":")) {
			MyLog.e(TAG , "checkServerAddr ,server address error");
			return null;
		}
		String hostname = svrinfo.substring(0, svrinfo.indexOf(":"));
		String portStr = svrinfo.substring(svrinfo.indexOf(":") + 1);
		try{
			int port = Integer.parseInt(portStr);

			MyLog.i(TAG, "getBtruncModeServerAddress: hostname is " + Utils.toSafeText(hostname) + " port is " + Utils.toSafeText(portStr));
			return  new ServerAddress(hostname, port);
		} catch(NumberFormatException e){
			MyLog.e(TAG,"getServerAddrV4 exception,portStr="+ Utils.toSafeText(portStr),e);
			return null;
		}

	}

	/**
	 * This public variant takes the new name and password only when both are present and one of
	 * them differs, and posts nothing to the Handler.
	 */
	public void updateUsernameAndPassword() {
		String tmpTun = getTunFromDC();
		String tmpPwd = getPwdFromDC();
		if(tmpTun == null || tmpPwd == null) {
			MyLog.e(TAG, "updateUsernameAndPassword: tmpTun=" + Utils.toSafeText(tmpTun));
			return;
		}
		if(tmpTun.equals(username) && tmpPwd.equals(password)) {
			MyLog.i(TAG, "updateUsernameAndPassword token is same.");
			return;
		}
		MyLog.w(TAG, "updateUsernameAndPassword token has changed!.");
		username = tmpTun;
		password = tmpPwd;
	}

	private void updateUsernameAndPwd() {
		String tmpTun = getTunFromDC();
		String tmpPwd = getPwdFromDC();
		// When the name is missing, only username is cleared; when only the password is missing,
		// password is cleared. In both cases nothing is posted.
		if(tmpTun == null || tmpPwd == null) {
			MyLog.e(TAG, "data empty: tmpTun=" + Utils.toSafeText(tmpTun));
			if(tmpTun == null) {
				username = null;
			} else {
				password = null;
			}
			return;
		} 
		if(tmpTun.equals(username) && tmpPwd.equals(password)){
			MyLog.e(TAG, "the new tun/token is same to local's.");
			return;
		} 

		username = tmpTun;
		password = tmpPwd;

		// Code 2 carries the new credentials under the keys tun and pwd, and is sent only when
		// they changed.
		Bundle bundle = new Bundle();
		bundle.putString("tun", tmpTun);
		bundle.putString("pwd", tmpPwd);
		Message handlerMessage = handler.obtainMessage(2);
		handlerMessage.setData(bundle);
		handlerMessage.sendToTarget();
	}

	public void updateIsTappAvailable(boolean isTappAvailable) {
		// A true argument is checked again against the session manager's login status; the
		// credentials are refreshed first, even if that check then fails.
		if(isTappAvailable) {
			updateUsernameAndPwd();
			isTappAvailable = getIsTappAvailableFromDC();
			if(isTappAvailable){
				isTappLoginSucc = true;
				updateXmppHost();
				sendHandlerMessage(1);
				MyLog.i(TAG, "xmppconnect, receive TappAvailable.");
			} else {
				isTappLoginSucc = false;
				sendHandlerMessage(3);
				MyLog.i(TAG, "xmppconnect, receive TappUnAvailable.");
			}
		} else {
			isTappLoginSucc = false;
			sendHandlerMessage(3);
			MyLog.i(TAG, "xmppconnect, receive TappUnAvailable.");
		}
		MyLog.i(TAG, "update isTappLoginSucc=" + isTappLoginSucc);
	}

	public void updateIsXmppAvailable() {
		// Code 4 is posted before code 1, and each replaces any pending message with the same
		// code.
		sendHandlerMessage(4);
		sendHandlerMessage(1);
		MyLog.i(TAG, "xmppconnect, receive XmppAvailable.");
	}		

	private String getTunFromDC(){
		String tun = null;

		// In btrunc mode the user DN is the login name; the country code is only logged.
		if(mode == 1 && SmeUtils.isWorkInBtrunc()) {
				String userDN = SMManager.getDefaultManager().getBtruncUserdn();
				String ccCode = SMManager.getDefaultManager().getBtruncCountryCode();
				tun = userDN;
			MyLog.i(TAG, "getTundata btrunc, userDN=" + Utils.toSafeText(userDN)
					+ " ccCode =" + Utils.toSafeText(ccCode)
					+ " number is " + Utils.toSafeText(tun));
		} 
		// Falls back to userISDN from the session manager's user bundle; an empty result becomes
		// null, so callers only test for null.
		if(TextUtils.isEmpty(tun)) {
				Bundle bundle = SMManager.getDefaultManager().getUser();
				if (null != bundle) {
					String isdn = bundle.getString("userISDN", null);
				tun = isdn;
				} else {
					MyLog.e(TAG, "getTundata empty, bundle=" + bundle);
				}
			if(TextUtils.isEmpty(tun)) {
				MyLog.e(TAG, "data empty, tun=" + tun);
				tun = null;
			}
		}
		return tun;
	}

	private String getPwdFromDC(){
		String pwd = null;

		Bundle bundle = SMManager.getDefaultManager().getUser();
		if (null != bundle) {
			pwd = bundle.getString("user_password", null);
		} else {
			MyLog.e(TAG, "getPwddata empty, bundle=" + bundle);
		}
		if(TextUtils.isEmpty(pwd)){
			MyLog.i(TAG, "data empty pwd");
			pwd = null;
		}

		// When the bundle has no password, the secure runtime KEY_TOKEN value is used instead; an
		// empty value again becomes null.
		if(TextUtils.isEmpty(pwd)){
			String mimaUri = DataManager.getUriForSec("runtime", "KEY_TOKEN");
			pwd = DataManager.getDefaultManager().getString(mimaUri, "");
			if(TextUtils.isEmpty(pwd)){
				MyLog.e(TAG, "runtime data empty");
				pwd = null;
			}
			MyLog.i(TAG, "get from key token ");
		}

		return pwd;
	}

	public static boolean getIsTappAvailableFromDC() {
		int isTappAvailable = SMManager.getDefaultManager().getLoginStatus();
		// A login status of 0 counts as logged in; any other value counts as not logged in.
		return isTappAvailable == 0 ? true : false;
	}

	/**
	 * Refreshes only the name and the host; the password is left as it is.
	 */
	public void updateAllNeedInfo() {
		updateUsername();
		updateXmppHost();
	}

	private void updateUsername() {
		String tmpTun = getTunFromDC();
		if(tmpTun == null){
			MyLog.e(TAG, "data empty: tmpTun=" + Utils.toSafeText(tmpTun));
			if(tmpTun == null) {
				username = null;
			} 
			return;
		}
		if(tmpTun.equals(username)){
			MyLog.e(TAG, "the new tun is same to local's.");
			return;
		} 
		username = tmpTun;
	}

	public boolean isTappLoginSucc(){
		// Reads the login status again on every call, overwriting the flag that
		// updateIsTappAvailable set.
		isTappLoginSucc = getIsTappAvailableFromDC();
		MyLog.i(TAG, "isTappLoginSucc=" + isTappLoginSucc);
		return isTappLoginSucc;
	}

	public static String getHostIp(final String xmppHost) {
		if (xmppHost == null) {
			return null;
		} else {
			final String[] hostIp = { "" };
        	MyLog.i(TAG, "host=" + Utils.toSafeText(xmppHost));
			final Object lock = new Object();
			// The caller holds the lock while it starts the worker, so the worker's notifyAll can
			// run only after wait has released the lock. On timeout or interrupt the method
			// returns the array's current content, which is the initial empty string if resolution
			// has not finished.
			synchronized (lock) {
				// resolve on a worker thread, wait at most 3 seconds
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String host = xmppHost;
						hostIp[0] = NetworkManager.getIpByHost(host);
						synchronized (lock) {
							lock.notifyAll();
					}
				}
			}).start();
			try {
				lock.wait(3*1000);
			} catch (InterruptedException e) {
				MyLog.e(TAG, "getXmppHostipException", e);
			}
		}
        	MyLog.i(TAG, "getXmppHost(), hostip=" + Utils.toSafeText(hostIp[0]));
        	return hostIp[0];
		}
	}
	

	public static String getXmppHostIp() {
		if (TextUtils.isEmpty(xmppHost)) {
			MyLog.e(TAG, "getXmppHostIp,xmppHost is null, xmppHost=" + Utils.toSafeText(xmppHost));
			return null;
		} else {
			// This call may block the caller for up to three seconds.
			return getHostIp(xmppHost);
		}
	}

	public static String getXmppHost() {
		MyLog.i(TAG, "xmppHost=" + Utils.toSafeText(xmppHost));
		return xmppHost;
	}

	public static int getXmppPort() {
		MyLog.i(TAG, "xmppPort=" + Utils.toSafeText(String.valueOf(xmppPort)));
		return xmppPort;
	}

	public static String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public static String getSmname() {
		return smname;
	}

	public static void setUsername(String username) {
		XmppMsgDataCenterAgent.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 发送Handler消息
	 * 
	 * @param what
	 *            消息类型
	 */
	private void sendHandlerMessage(final int what) {
		if (handler != null) {
			// Removing pending messages with the same code first makes repeated triggers collapse
			// into a single pending message.
			handler.removeMessages(what);
			handler.sendEmptyMessage(what);
		} else
			MyLog.i(TAG, " handler is none , message for " + what
					+ " is not send");
	}
}
