/*
 * Runs the trunking terminal's user-login engine inside an Android service and hands it to clients
 * through a UserAuthBinder. On creation it reads an optional config file on external storage. It
 * then picks one UserLogin implementation from that file or from the stored login type, and binds
 * to itself so that the engine's ready flag and an SM_READY broadcast follow that connection. Two
 * broadcast receivers later swap the active engine when the solution mode or the Btrunc account
 * changes. Each swap destroys the old engine and pushes the new one into the binder that onBind
 * created, so the swaps rely on a start-intent bind having happened first.
 */
package lte.trunk.tms.userauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.xpath.XPathSelector;
import lte.trunk.tms.userauth.btrunc.BtruncUserLogin;
import lte.trunk.tms.userauth.ccmd.CcmdUserLogin;
import lte.trunk.tms.userauth.mcx.McxUserLogin;
import lte.trunk.tms.userauth.witen.WitenUserLogin;

public class UserAuthService extends Service
{
    /**
     * Log tag for most messages here; lifecycle and bind messages use "SM" instead.
     */
    public String TAG = "UserLogin";
    
    /**
     * One of the two actions onBind accepts. bindToMySelf picks the TMS action on TD terminals and
     * this TAPP action otherwise.
     */
    private final String  ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";
    
    private final String ACTION_START_SERVICE_TMS = "lte.trunk.tmscore.action.START_SERVICE";

    /**
     * Used only to resolve which installed component is this service, so the self-bind can target
     * it explicitly.
     */
    private String ACTION_USERAUTH_SERVICE = "lte.trunk.action.USERAUTH_SERVICE";

    /**
     * Holds the same object as mUserAuthBinder. It is cached so that every later accepted bind
     * returns the binder created on the first one.
     */
    private IBinder mBinder = null;
    
    private UserAuthBinder mUserAuthBinder = null;
    
    /**
     * The active login engine. Each switch method calls onDestroy on the old engine before
     * replacing it.
     */
    private UserLogin mUserLogin = null;
    
    /**
     * mCcmdUserLogin , only instance when ccmd login.
     */
    private UserLogin mCcmdUserLogin = null;
    
    /**
     * Flags parsed from the config file. The field stays null when the file is missing or
     * unreadable, and is then passed as null to McxUserLogin.
     */
    private Bundle mMcxCfgBunlde;
    
    /**
     * True only when the config's use-third-party-idms text parses as true. In that case it
     * overrides the stored login type in onCreate.
     */
    private boolean mUse3rdIdms;
    
    /**
     * Maps the login-type codes to engines: 3 selects Witen, 4 selects Ccmd alongside Witen, 2
     * selects Btrunc with the stored default account, and 1 selects Mcx.
     */
    private BroadcastReceiver mSolutionChangeReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }
            String action = intent.getAction();
            MyLog.i(TAG, "SolutionChangeReceiver recv " + action);
            if ("lte.trunk.action.SOLUTION_CHANGE_REMOTE".equals(action))
            {
                // A missing extra yields -1, which falls to the default branch and leaves the
                // engine unchanged.
                int solutionMode = intent.getIntExtra("userLoginType", -1);
                switch (solutionMode)
                {
                    case 3:
                        switchToWitenLogin();
                        break;
                    case 4:
                        switchToCappLogin();
                        break;
                    case 2:
                        String btruncDefaultUser = DataStoreUtils
                            .getString("STORE_SM_BTRUNC_DEFAULT_ACCOUNT", null);
                        switchToBtruncLogin(btruncDefaultUser);
                        break;
                    case 1:
                        switchToMcxLogin();
                        break;
                    default:
                        MyLog.i(TAG,
                            "solutionMode is invalid,ignore");
                }
            }
        }
    };
    
	/**
	 * Switches to, or re-points, the Btrunc engine using the account carried in the BTRUNC_START
	 * intent.
	 */
	private BroadcastReceiver mBtruncAccountChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if ("lte.trunk.action.BTRUNC_START".equals(intent.getAction())) {
				String newBtruncUserdn = intent.getStringExtra("btrunc_account");
				MyLog.i(TAG, "BTRUNC_START recv: " + SensitiveInfo.toSafeText(newBtruncUserdn));
				switchToBtruncLogin(newBtruncUserdn);
			}
		}
	};
    
    /**
     * ServiceConnection
     */
    private final ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clears the engine's ready flag while the self-binding is down.
            mUserLogin.mIsReady = false;
            MyLog.i(TAG, "UserAuthService Disconnected ,name=" + name);
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Runs once the self-bind receives the binder from onBind. The broadcast reaches only
            // receivers that hold the security-manager permission.
            mUserLogin.mIsReady = true;
            Intent intent = new Intent("lte.trunk.action.SM_READY");
            sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
            MyLog.i(TAG, "UserAuthService Connected.");
        }
    };
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        MyLog.i(TAG, "onCreate UserAuthService");
        // The bind starts before mUserLogin is assigned. The connection callbacks that use
        // mUserLogin are delivered later on the main thread, after onCreate returns.
        bindToMySelf();
        
        // Sets mMcxCfgBunlde and mUse3rdIdms as side effects, and these are read just below. The
        // returned Bundle is the same object as mMcxCfgBunlde.
        getThirdpartyIdmsFlag();
        
        if (true == mUse3rdIdms)
        {
            MyLog.i(TAG, "getThirdpartyIdmsFlag: true,new McxUseLogin instance");
            mUserLogin = new McxUserLogin(getApplicationContext(), mMcxCfgBunlde);
        }
        else
        {
            // Code 4 has no case here, so a stored Ccmd type starts with a plain Witen engine, as
            // any unknown code does.
            int solutionMode = DataStoreUtils.getUserLoginType();
            MyLog.i(TAG, "current solution mode is " + solutionMode);
            switch (solutionMode)
            {
                case 1:
                    // older network versions only support Witen login
                    String netVer = DataStoreUtils.getNetVersionFromDC();
                    if (NetHelper.convertVersionToInt(netVer) < 510)
                    {
                        mUserLogin = new WitenUserLogin(getApplicationContext());
                    }
                    else
                    {
                        mUserLogin = new McxUserLogin(getApplicationContext(), mMcxCfgBunlde);
                    }
                    break;
                case 3:
                    mUserLogin = new WitenUserLogin(getApplicationContext());
                    break;
                case 2:
                    String btruncDefaultUser = DataStoreUtils
                        .getString("STORE_SM_BTRUNC_DEFAULT_ACCOUNT", null);
                    // The Btrunc engine starts with whatever default account was last stored,
                    // possibly null.
                    mUserLogin = new BtruncUserLogin(getApplicationContext(), btruncDefaultUser);
                    break;
                default:
                    mUserLogin = new WitenUserLogin(getApplicationContext());
                    break;
            
            }
        }

        // The receivers are registered last, so a switch can only act on an engine that onCreate
        // has already chosen.
        registerSolutionChange();

    }

    @Override
    public void onDestroy()
    {
        if (mUserLogin != null)
        {
            // Lets the engine release its own resources before the service goes away.
            mUserLogin.onDestroy();
        }
        // Both receivers were registered by registerSolutionChange from onCreate.
        unregisterReceiver(mSolutionChangeReceiver);
        unregisterReceiver(mBtruncAccountChangeReceiver);
        MyLog.i("SM", "==== onDestroy ");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        MyLog.i("SM", "==== onBind, Intent " + intent.getAction());
        // Only the TAPP or TMS start actions get a binder. Any other action gets null.
        if (isStartIntent(intent))
        {
            // The binder is built once, from the engines current at the first accepted bind. Later
            // engine changes reach it only through setUserLogin.
            if (mBinder == null)
            {
                MyLog.i("SM", " onBind, bind UserAuthServiceBinder ");
                SMManager.getDefaultManager().getSMDataCenterBinder().setSmoothStep(2);
                mUserAuthBinder = new UserAuthBinder(mUserLogin, mCcmdUserLogin, getApplicationContext());
                mBinder = mUserAuthBinder;
            }
        }
        else
        {
            return null;
        }
        return mBinder;
    }

    /**
     * Resolves action_service to one installed service component, then returns an intent that
     * carries action_start_service and targets that component explicitly. It returns null when the
     * action is empty or nothing resolves.
     */
    private Intent getServiceIntent(Context context, String action_service, String action_start_service)
    {
        if (TextUtils.isEmpty(action_service))
        {
            Log.e(TAG, "Cann't find service, ACTION_SERVICE is empty!");
            return null;
        }
        
        Intent intent = new Intent(action_service);
        ResolveInfo info = context.getPackageManager().resolveService(intent, PackageManager.GET_RESOLVED_FILTER);
        if (info == null)
        {
            Log.e(TAG, "Cann't find service by intent:" + intent);
            return null;
        }
        
        ComponentName componentName = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Log.i(TAG, "service info:" + componentName);
        // The start action is what makes onBind treat this bind as accepted and return the real
        // binder.
        Intent mintent = new Intent(action_start_service);
        mintent.setComponent(componentName);
        return mintent;
    }

    private void bindToMySelf()
    {
        String action_start = null;
        if(DeviceHelper.isTDTerminal()) {
            action_start = ACTION_START_SERVICE_TMS;
        } else {
            action_start = ACTION_START_SERVICE_TAPP;
        }
        Intent intent = getServiceIntent(
        		this.getApplicationContext(),
        		ACTION_USERAUTH_SERVICE,
        		action_start);
        
        MyLog.i(TAG, "bind to myself:" + intent);
        if (intent == null)
        {
            MyLog.e(TAG, "bind to myself, intent is null.");
            return;
        }
        // A failure is only logged. In that case mConnection never fires, and the engine is never
        // marked ready by it.
        boolean bbindres = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!bbindres)
        {
            MyLog.e(TAG, "bind to myself failed");
            return;
        }
    }
    
    private boolean isStartIntent(Intent intent)
    {
        if (intent == null)
        {
            MyLog.e("SM", "Service intent is null");
            return false;
        }
        // Either start action is accepted whatever the terminal type.
        return ACTION_START_SERVICE_TAPP.equals(intent.getAction()) ||
            ACTION_START_SERVICE_TMS.equals(intent.getAction());
    }

    private void switchToWitenLogin()
    {
        // Switching to the engine type already active is a no-op, so a repeated broadcast does not
        // reset login state.
        if (mUserLogin instanceof WitenUserLogin)
        {
            MyLog.i(TAG, "current UserLogin was WitenUserLogin already.");
            return;
        }
        mUserLogin.onDestroy();
        mUserLogin = null;
        mUserLogin = new WitenUserLogin(getApplicationContext());
        mUserAuthBinder.setUserLogin(mUserLogin, null);
    }

    private void switchToCappLogin()
    {
        // Ccmd mode counts as active only when the Ccmd engine exists. Otherwise the primary
        // engine is recreated as Witen, and both engines are passed to the binder.
        if (mCcmdUserLogin != null && mCcmdUserLogin instanceof CcmdUserLogin)
        {
            MyLog.i(TAG, "current UserLogin was CappUserLogin already.");
            return;
        }
        mUserLogin.onDestroy();
        mUserLogin = null;
        mUserLogin = new WitenUserLogin(getApplicationContext());
        mCcmdUserLogin = new CcmdUserLogin(getApplicationContext());
        mUserAuthBinder.setUserLogin(mUserLogin, mCcmdUserLogin);
    }
    
    /**
     * Example with Btrunc active and stored default "A": account "A" returns early. Account "B" is
     * stored and passed to changeDefaultAccount. An empty account is also stored and passed on.
     * From any other engine, the account is stored and a new BtruncUserLogin is built with it.
     */
    private void switchToBtruncLogin(String account)
    {
        // Read before the store below, so the comparison uses the previous default account.
        String btruncDefaultUser = DataStoreUtils.getString("STORE_SM_BTRUNC_DEFAULT_ACCOUNT", null);
        if (mUserLogin instanceof BtruncUserLogin)
        {
            if (!TextUtils.isEmpty(account) && account.equals(btruncDefaultUser))
            {
                MyLog.i(TAG, "switchToBtruncLogin current UserLogin was BtruncUserLogin already.");
                return;
            }
            MyLog.i(TAG, "switchToBtruncLogin changeDefaultAccount to " + SensitiveInfo.toSafeText(account));
            DataStoreUtils.setString("STORE_SM_BTRUNC_DEFAULT_ACCOUNT", account);
            mUserLogin.changeDefaultAccount(account);
        }
        else
        {
            MyLog.i(TAG, "switchToBtruncLogin init new instance of BtruncUserLogin");
            DataStoreUtils.setString("STORE_SM_BTRUNC_DEFAULT_ACCOUNT", account);
            mUserLogin.onDestroy();
            mUserLogin = null;
            mUserLogin = new BtruncUserLogin(getApplicationContext(), account);
            mUserAuthBinder.setUserLogin(mUserLogin, null);
        }
    }
    
    private void switchToMcxLogin()
    {
        if (mUserLogin instanceof McxUserLogin)
        {
            MyLog.i(TAG, "current UserLogin was McxUserLogin already.");
            return;
        }
        mUserLogin.onDestroy();
        mUserLogin = null;
        mUserLogin = new McxUserLogin(getApplicationContext(), mMcxCfgBunlde);
        mUserAuthBinder.setUserLogin(mUserLogin, null);
    }
    
    private void registerSolutionChange()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.action.SOLUTION_CHANGE_REMOTE");
        // Only broadcasters holding READ_USER_STATE can deliver solution changes. A null scheduler
        // runs onReceive on the main thread.
        registerReceiver(
        		mSolutionChangeReceiver,
        		intentFilter,
            "lte.trunk.permission.READ_USER_STATE",
            null);
        IntentFilter filter = new IntentFilter("lte.trunk.action.BTRUNC_START");
        // Btrunc start broadcasts need a different sender permission, SEND_TAPP_BROADCAST.
        registerReceiver(mBtruncAccountChangeReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }
    
//    initUeCfgFile内容如下：
//        <?xml version="1.0" encoding="UTF-8"?>
//        <dynamic-ue-cfg>
//        <use-third-party-idms>true</use-third-party-idms>
//        <use-offline-profile>false</use-offline-profile>
//        <use-encode-scope>true</use-encode-scope>
//        <use-encode-redirect_uri>true</use-encode-redirect_uri>
//        <use-no-client_secret>true</use-no-client_secret>
//        <use-auth-request-cookie>true</use-auth-request-cookie>
//        </dynamic-ue-cfg>
    private Bundle getThirdpartyIdmsFlag()
    {
        // Fixed path on external storage. When the file is absent, mUse3rdIdms stays false and
        // mMcxCfgBunlde stays null.
        File initUeCfgFile = new File("/sdcard/mcptt-ue-init-config.xml");
        if (!initUeCfgFile.exists())
        {
            MyLog.e(TAG, "getThirdpartyIdmsFlag : initUeCfgFile is not exists");
            return null;
        }
        
        // 读文件中的内容
        String initUeCfgStr = readAll(initUeCfgFile);
        if (null == initUeCfgStr)
        {
            MyLog.e(TAG, "getThirdpartyIdmsFlag : read file return null");
            return null;
        }
        
        // Created only after the file was read, so each key below is present whenever the bundle
        // exists.
        mMcxCfgBunlde = new Bundle();
        
        XPathSelector uriSelector = new XPathSelector("//use-third-party-idms/text()");
        String value = uriSelector.select(initUeCfgStr);
        // Boolean.parseBoolean is true only for "true" in any letter case. A missing element or
        // any other text gives false.
        mMcxCfgBunlde.putBoolean("init_cfg_Use3rdIdms", Boolean.parseBoolean(value));
        // Parsed from the same value as the bundle entry above, so the two always agree.
        mUse3rdIdms = Boolean.parseBoolean(value);
        
        uriSelector = new XPathSelector("//use-offline-profile/text()");
        value = uriSelector.select(initUeCfgStr);
        mMcxCfgBunlde.putBoolean("init_cfg_UseOfflineProfile", Boolean.parseBoolean(value));
        
        uriSelector = new XPathSelector("//use-encode-scope/text()");
        value = uriSelector.select(initUeCfgStr);
        mMcxCfgBunlde.putBoolean("init_cfg_EncodeScope", Boolean.parseBoolean(value));
        
        uriSelector = new XPathSelector("//use-encode-redirect_uri/text()");
        value = uriSelector.select(initUeCfgStr);
        mMcxCfgBunlde.putBoolean("init_cfg_EncodeRedirectUri", Boolean.parseBoolean(value));
        
        uriSelector = new XPathSelector("//use-no-client_secret/text()");
        value = uriSelector.select(initUeCfgStr);
        mMcxCfgBunlde.putBoolean("init_cfg_NoneClientSecret", Boolean.parseBoolean(value));
        
        uriSelector = new XPathSelector("//use-auth-request-cookie/text()");
        value = uriSelector.select(initUeCfgStr);
        mMcxCfgBunlde.putBoolean("init_cfg_AuthRequestCookie", Boolean.parseBoolean(value));
        
        return mMcxCfgBunlde;
    }

    /**
     * Reads the whole file as UTF-8 text; returns null if it cannot be read.
     */
    private String readAll(File file) {
        byte[] result = null;
        if (file != null && file.exists() && file.isFile()) {
            long longLength = file.length();
            int length = 0;
            // The buffer is sized to the file length, capped at Integer.MAX_VALUE. A zero-length
            // file gives an empty buffer and a non-null result.
            if (longLength > Integer.MAX_VALUE){
                length = Integer.MAX_VALUE;
            }else{
                length = (int) longLength;
            }
            result = new byte[length];
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file),
                        result.length);
                in.read(result);
            } catch (IOException e) {
                // A read error discards the buffer, so the method returns null.
                result = null;
                MyLog.e(TAG, "Exception occurred during file reading. " + file + " " + e);
            } finally {
                // A close error is only logged and does not change the result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        MyLog.e(TAG, "Can't close stream for " + file);
                    }
                }
            }
        }
        // The result is also null when the file is null, missing or not a regular file.
        if (null == result) {
            return null;
        }
        try {
            // Decodes as UTF-8, the encoding the config's XML header declares.
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.e(TAG, "readUEProfile : UnsupportedEncodingException");
            return null;
        }
    }
}
