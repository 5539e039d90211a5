/*
 * Runs the data center service: on creation it attaches itself to the DataCenter. It then reads
 * progress flags from the "storedata" preferences to decide whether config values and the contacts
 * database still need upgrading, and either queues that work on a Handler or defers it to
 * broadcasts. The config upgrade waits for an online login by the default user. On a TD terminal
 * the contact upgrade deletes the contacts database file; otherwise it waits for the contacts
 * provider to report online. Once the base service is ready, a background thread re-encrypts
 * stored secure values with the newer AES scheme, then sends the ready broadcast.
 */
package lte.trunk.tapp.platform.dc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.FileUtils;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.platform.dc.contact.ContactUpgrade;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.AESNew;
import lte.trunk.tapp.sdk.dc.DCSmoothHelper;
import lte.trunk.tapp.sdk.dc.IDataBuffer;
import lte.trunk.tapp.sdk.dc.util.DCUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IBaseService;
import lte.trunk.tapp.sdk.util.DeviceUtil;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.platform.dc.UpgradeXmlParser;

/**
 * Data Center Service.<br/>
 * <p>
 * <ol>
 * <li>receive data change (config) broadcast, and send DCReady broadcast to application.</li>
 * <li>upgrade third platform to tapp : including .xml file and .db file.</li>
 * <li>encrypt some sensitive data which cam be saved by DataCenter.setValue()</li>
 * </ol>
 *
 */
public class DCService extends BaseService implements IBaseService
{
    private static final String ACTION_ECONTACTS_DB =
            "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED";
    private static final String DB_BROADCAST_PERMISSION =
            "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED";
    private static final String PERMISSION_SEND_BROADCAST =
            "lte.trunk.permission.SEND_TAPP_BROADCAST";
    private static final String PROVIDER_STATUS = "providerstatus";
    private static final String ECONTACTS_DB_ONLINE = "online";
    private static final String TRUE = "true";

    /**
     * Handler message codes for the two contact-upgrade routes. They differ from 2 (config
     * upgrade) and from 5 to 8 (contact smoothing steps), which MyHandler also receives as message
     * codes.
     */
    private static final int TD_TERMINAL = 10;
    private static final int PUB_TERMINAL = 11;

    protected String TAG = "DC";
    private MyReceiver mDbReadyReceiver = null;
    private MyReceiver mUserReadyReceiver = null;
    private MyReceiver mConfigReceiver = null;

    private Context mContext;
    /**
     * Static so the receivers and upgrade checks all reach the one handler created in onCreate.
     * Because onCreate runs on the main thread, the handler processes its messages on the main
     * looper.
     */
    private static Handler handler = null;

    private ContactUpgrade mContactUpgrade = null;
    /**
     * Set by the first qualifying provider-online broadcast so that later broadcasts don't start a
     * second contact smoothing. It is not cleared anywhere in this class.
     */
    private boolean mIsUpgrade = false;
    private DCSmoothHelper dcSmoothHelper = new DCSmoothHelper();

    @Override
    public void onCreate()
    {
        MyLog.i(TAG, "onCreate(), " + toString());
        DataCenter.getDC(this).attachService(this);
        mContext = getApplicationContext();

        // The handler must exist before checkContactsUpgrade, which posts to it. Any posted
        // message runs only after onCreate returns, since it is queued on the same looper.
        handler = new MyHandler();
        // Created up front because pubContactUpgrade registers this receiver and onDestroy checks
        // it before unregistering.
        mDbReadyReceiver = new MyReceiver();

        // 检查升级
        checkCfgUpgrade();
        checkContactsUpgrade();

        if (DeviceUtil.isTDTerminal())
        {
            // 对于TD终端，合并Platform的终端状态库和Tapp的终端状态库
            mergePltValueToTapp();
        }
        // Applies the table changes described by the raw upgrade resource before the base class's
        // onCreate runs.
        checkCmUpgrade();

        super.onCreate();
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        MyLog.i(TAG, "onBind(), Intent:" + intent);
        // Only an intent that the base class accepts as a start intent gets the DataCenter binder.
        // Any other bind returns null, so that client gets no connection.
        if (isStartIntent(intent))
        {
            return DataCenter.getDC(this);
        }
        return null;
    }

    @Override
    protected void onServiceReady()
    {
        // Runs off the main thread so the re-encryption pass in updateData, which visits every
        // buffered value, doesn't block it. The ready broadcast goes out only after that pass, so
        // clients see the re-encrypted values.
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                updateData();
                // 发DCREADY广播
                MyLog.i(TAG, "DC Service ready,"
                              + "send broadcast:" + "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
                dcSmoothHelper.doSmoothAndSendDCReadyBroadcast(getApplicationContext());
            }
        }).start();
    }

    @Override
    protected String getServiceName()
    {
        return "dcsvc";
    }

    /**
     * 检查.xml value升级进度
     * <p/>
     */
    private void checkCfgUpgrade()
    {
        // else 说明非.xml cfg 需要升级; 开机升级无法判断是否为default user，所以在登陆是判断是否需要升级;
        int progress = getConfigUpgadeProgress();

        // Progress 3 means done and 1 means not needed. Any other value, including the default 2
        // when the key is absent, registers a login receiver that only accepts senders holding the
        // tapp broadcast permission.
        if (progress == 3)
        {
            // cfg upgrade is finish
            MyLog.i(TAG, "config data havs upgrade finish");
        }
        else if (progress == 1)
        {
            // no need upgrade
            MyLog.i(TAG, "config data no need upgrade");
        }
        else
        {
            // need upgrade
            // 不在此处直接升级config值的原因是此时用户信息没有读取完毕，不能确定该用户是否是默认用户。
            // 所以需要在用户登陆的时候判断是否需要升级
            mConfigReceiver = new MyReceiver();
            IntentFilter filterUser = new IntentFilter();
            filterUser.addAction("lte.trunk.action.USER_LOGIN");
            registerReceiver(mConfigReceiver,
                    filterUser,
                    PERMISSION_SEND_BROADCAST,
                    null);
        }

    }
/**
 * .xml 库 upgrade控制
 */
    private void checkCmUpgrade()
    {
    	// Looks up the raw resource named upgrade in this package; its parsed content is handed to
    	// DataOpenHelper.upgradeDbTable.
    	int resId = mContext.getResources().getIdentifier("upgrade", "raw", mContext.getPackageName());
    	
    	InputStream inputStream = mContext.getResources().openRawResource(resId);
    	if(inputStream == null)
    	{
    		MyLog.i(TAG,"checkCmUpgrade inputStream == null");
    		return;
    	}
    	
    	UpgradeXmlParser upgradeXmlParser = new UpgradeXmlParser();
    	DataOpenHelper mDatabase = DataOpenHelper.getDatabaseHelper(this);
    	mDatabase.upgradeDbTable(upgradeXmlParser.parse(inputStream));
    }
    
/**
 * contact db upgrade
 */
    private void checkContactsUpgrade()
    {
        int progress = getContactUpgadeProgress();

        // 9 means done, and 4 (also the value returned when the key is absent) means not needed.
        // Any other stored value picks the TD or public route by terminal type.
        if (progress == 9)
        {
            // contact upgrade is finish
            MyLog.i(TAG, "pub terminal havs upgrade finish");
        }
        else if (progress == 4)
        {
            // no need upgrade
            MyLog.i(TAG, "no need upgrade");
        }
        else
        {
            // need upgrade
            Message msg = Message.obtain();
            if (DeviceUtil.isTDTerminal())
            {
                msg.what = TD_TERMINAL;
            }
            else
            {
                msg.what = PUB_TERMINAL;
            }
            // The message is queued rather than handled inline, so the chosen upgrade runs after
            // onCreate finishes.
            handler.sendMessage(msg);
        }
    }
/**
 * get config data progress
 * @return
 */
    private int getConfigUpgadeProgress()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = mContext.getSharedPreferences("storedata",
                0);
        String progress = sp.getString("CONFIG_UPGRADE_PROGRESS",
	        Integer.toString(2));
        MyLog.i(TAG, "config progress is " + progress);

        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(progress);
    }
/**
 * get contact db progress
 * @return
 */
    private int getContactUpgadeProgress()
    {
        SharedPreferences sp = mContext.getSharedPreferences("storedata",
                0);
        // Defaults to 4, so a device that never stored this key is treated as needing no contact
        // upgrade.
        String progress = sp.getString("CONTACT_UPGRADE_PROGRESS",
            Integer.toString(4));
        MyLog.i(TAG, "contact progress is " + progress);

        return Integer.parseInt(progress);
    }
/**
 * when user login success,do something
 * @param loginMode
 */
    private void doUserLogin(int loginMode)
    {
        // Only mode 0 continues. The receiver passes 1 when the loginMode extra is missing, so
        // such a login is treated as offline.
        MyLog.i(TAG, "login mode=" + loginMode);
        //先判断登陆状态如果是离线不做任何操作
        if (0 != loginMode)
        {
            MyLog.i(TAG, "user is offline");
            return;
        }

        // 先判断登陆的用户是否是DefaultUser，不是的话不作任何处理
        if (!isDefaultUser())
        {
            return;
        }

        // 需要升级时发Handler消息进行cfg升级
        int progress = getConfigUpgadeProgress();
        // Uses the same finished and not-needed codes as checkCfgUpgrade. Any other value queues
        // message 2, which runs configDataUpgrade on the handler.
        if (3 == progress
                || 1 == progress)
        {
            return;
        }
        else
        {
            MyLog.i(TAG, "config upgrade");
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }
/**
 * upgrade td contact db
 */
    private void tdContactUpgrade()
    {
        // Returns early when FileUtils gives no path for contacts.db, leaving the stored progress
        // untouched.
        String filePath = FileUtils.getDatabasePath(mContext, "contacts.db");
        if(filePath == null){
        	MyLog.e(TAG, "tdContactUpgrade: filePath is null");
        	return;
        }
        File file = new File(filePath);

        // Deleting the database file is the whole TD upgrade. Progress 9 is stored only after a
        // successful delete; if the commit fails, the old progress remains and the delete runs
        // again on the next start.
        try
        {
        	// 删除联系人数据库
            if (FileUtility.delFiles(file.getCanonicalPath()))
            {
            	// 设升级成功标志
                SharedPreferences sp = this.getSharedPreferences("storedata",
                        0);
                SharedPreferences.Editor ep = sp.edit();
                if (ep.putString("CONTACT_UPGRADE_PROGRESS",
                        Integer.toString(9))
                        .commit())
                {
                    MyLog.i(TAG, "TD terminal upgrade success");
                }
                else
                {
                    // 升级标记保存不成功，等待下次开机时再次升级
                    MyLog.i(TAG, "TD terminal will repeat upgrade");
                }
            }
            else
            {
                MyLog.i(TAG, "TD terminal upgrade fail");
            }
        }
        catch (IOException e)
        {
            MyLog.i(TAG, "getCanonicalPath occur an exception:" + e.toString());
        }
    }

    /**
     * Defers the public-terminal contact upgrade until the contacts provider broadcasts its
     * status, accepting only senders that hold the provider's status permission. MyReceiver then
     * decides from the status extra whether to start smoothing.
     */
    private void pubContactUpgrade()
    {
    	// register db
        MyLog.i(TAG, "registerReceiver in");
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ACTION_ECONTACTS_DB);
        // register Broadcast
        registerReceiver(mDbReadyReceiver, mFilter, DB_BROADCAST_PERMISSION, null);
        MyLog.i(TAG, "registerReceiver out");
    }
/**
 * <p>
 * 对value值进行库合并
 */
    private void configDataUpgrade()
    {
        DataOpenHelper mDatabase = DataOpenHelper.getDatabaseHelper(this);
        // null indicates the default user has not been set
        String name = getDefaultUser();
        // An absent or empty default user throws an unchecked RuntimeException, which neither this
        // method nor MyHandler catches.
        if (TextUtils.isEmpty(name))
        {
            throw new RuntimeException("default user is null");
        }

        mDatabase.configUpgrade(name);
    }

/**
 * <p>
 * 获取保存在Tapp的默认用户
 * 
 * @return String
 */
    private String getDefaultUser()
    {
        // The key is spelled DEFALUT_TUN as stored. Returns null when no default user was ever
        // saved.
        return this.getSharedPreferences("storedata", 0)
                .getString("DEFALUT_TUN",
                        null);
    }

/**
 * <p>
 * 判断当前用户是否是默认用户
 * 
 * @return
 *         boolean
 */
    private boolean isDefaultUser()
    {
        String defaultUser = getDefaultUser();
        String curUser = this.getSharedPreferences("storedata", 0)
                .getString("KEY_TUN", null);
        // True only when a default user is stored and equals the current KEY_TUN value. An absent
        // default user gives false even if no current user is stored either.
        if (defaultUser != null && defaultUser.equals(curUser))
        {
            MyLog.i(TAG, "user is default user");
            return true;
        }
        MyLog.i(TAG, "user not default user");
        return false;
    }

/**
 * <p>
 * 判断当前是否在线登陆且登陆用户是default用户
 * 
 * @return
 *         boolean;如果是需要进行升级的状态就返回true;否则返回false
 */
    private boolean getDefaultUserAvailable()
    {
        MyLog.i(TAG, "getDefaultUserAvailable in...");
        // Login status 0 is the online case, matching loginMode 0 in doUserLogin. Any other status
        // returns false without checking the user.
        if (SMManager.getDefaultManager().getLoginStatus() == 0)
        {
            return isDefaultUser();
        }
        else
        {
            return false;
        }
    }

/**
 * <p>
 * 升级Msg的Handler
 * 
 */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            MyLog.i(TAG, "receiver msg in, msg.what is " + msg.what);
            // Codes 5 to 8 come from MyReceiver, which sends the stored contact progress as the
            // message code. For example, stored progress 6 becomes smooth(6) on a freshly created
            // ContactUpgrade. Progress values 4 or 9 arriving this way fall to the default branch.
            switch (msg.what)
            {
                case 2:
                {
                    configDataUpgrade();
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                {
                    mContactUpgrade = new ContactUpgrade(DCService.this);
                    mContactUpgrade.smooth(msg.what);
                    break;
                }
                case TD_TERMINAL:
                {
                    tdContactUpgrade();
                    break;
                }
                case PUB_TERMINAL:
                {
                    pubContactUpgrade();
                    break;
                }
                default:
                {
                    MyLog.e(TAG, "unkown message!!!");
                    break;
                }
            }

            super.handleMessage(msg);
        }

    }

/**
 * <p>
 * 注册消息的广播
 * 
 */
    class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            MyLog.i(TAG, "receive an action is " + action);

            if (TextUtils.isEmpty(action))
            {
                return;
            }

            // msg2 is used only on the provider-online path, where upgradeProgress carries the
            // stored contact progress into the message code.
            Message msg2 = null;
            int upgradeProgress = 0;
            if (action.equals(DCService.ACTION_ECONTACTS_DB))
            {
                String status = intent.getStringExtra(PROVIDER_STATUS);
                if (TextUtils.isEmpty(status))
                {
                    MyLog.w(TAG, "intent not have status extra");
                    return;
                }
                if (status.equals(DCService.ECONTACTS_DB_ONLINE))
                {
                    // An online provider alone is not enough: the user must also be logged in
                    // online as the default user. Otherwise the broadcast is dropped, and a later
                    // broadcast has to trigger the upgrade.
                    if (getDefaultUserAvailable())
                    {
                        if (mIsUpgrade)
                        {
                            return;
                        }
                        // Set before sending so that any later online broadcast returns at the
                        // check above.
                        mIsUpgrade = true;
                        upgradeProgress = getContactUpgadeProgress();
                        msg2 = Message.obtain();
                        msg2.what = upgradeProgress;
                        handler.sendMessage(msg2);
                    }
                    else
                    {
                        MyLog.i(TAG, "db is ready, user not ready");
                        return;
                    }
                }
                else
                {
                    MyLog.i(TAG, "db not ready");
                    return;
                }

            }
            else if (action.equals("lte.trunk.action.USER_LOGIN"))
            {
                // A missing loginMode extra defaults to 1, which doUserLogin treats as offline.
                int loginMode = intent.getIntExtra("loginMode", 1);
                doUserLogin(loginMode);
            }
            else
            {
                MyLog.i(TAG, "unkown action");
            }

        }
    }

    @Override
    public void onDestroy()
    {
        if (mDbReadyReceiver != null)
        {
            unregisterReceiver(mDbReadyReceiver);
            unregisterReceiver(mUserReadyReceiver);
        }

        super.onDestroy();
    }

    // 字段update
    private void updateData()
    {
        // The pass runs only when this flag exists and differs from "true"; a missing flag also
        // skips it. The flag is set to "true" at the end, so the pass runs at most once.
        String uri = DCUtil.getUriFor("storedata", "KEY_SMOOTH_UPDATE_ENCRYPT_DATE");
        String smoothUpdate = DataCenter.getDC(this).getInnerValue(uri);
        MyLog.i(TAG, "AES smoothUpdate:" + smoothUpdate);

        if (smoothUpdate == null || TRUE.equals(smoothUpdate))
        {
            return;
        }

        // Walks every buffer type held by the DataCenter. Each buffer's full value set is read and
        // qualifying entries are rewritten. The bundle is then written back with clear false, so
        // its keys are merged into the buffer rather than replacing it.
        Map<String, IDataBuffer> mDataMap = DataCenter.getDC(this).getDataBuffer();
        Set<String> keySet = mDataMap.keySet();
        for (String type : keySet)
        {
            IDataBuffer buffer = mDataMap.get(type);
            Bundle bundle = buffer.getAllValues();
            if (bundle == null)
            {
                continue;
            }
            Set<String> bundleKeys = bundle.keySet();
            for (String key : bundleKeys)
            {
                String value = bundle.getString(key);
                // A value is rewritten only when it has the three-part @ form and its old-scheme
                // decryption matches the plain copy kept under the secure URI. Every other value
                // is left as is.
                if (TextUtils.isEmpty(value) || !isEncrypt(type, key, value)
                        || !value.contains("@"))
                {
                    continue;
                }
                MyLog.i(TAG, "AES read,type: " + type + " key: " + LogUtils.toSafeText(key));
                MyLog.i(TAG, "AES read,value: " + LogUtils.toSafeText(value));

                // Decrypts with the old AES scheme. encryptValue then re-encrypts the plain text
                // with AESNew in the same iv@ciphertext@key layout.
                String encryptText = decodeEncrytText(value);
                MyLog.i(TAG, "AES decodeEncrytText,value: " + LogUtils.toSafeText(encryptText));

                value = encryptText;
                value = encryptValue(value);
                MyLog.i(TAG, "AES encryptValue,value: " + LogUtils.toSafeText(value));

                bundle.putString(key, value);
            }

            buffer.setAllValues(bundle, false);
        }

        // Marks the migration done so later service starts skip it.
        DataCenter.getDC(this).setInnerValue(uri, TRUE);
    }

    /**
     * The result is the three AESNew.encryptRandom map entries ivresult, encryptresult and
     * encryptkey, joined with @. A null map or any exception returns the input unchanged.
     */
    private String encryptValue(String value)
    {
        String valueStr = null;
        try
        {
            Map<String, String> valueMap = AESNew.encryptRandom(value);
            if (valueMap == null)
            {
                MyLog.e(TAG, "encryptValue: encryptRandom is null");
                return value;
            }
            valueStr = valueMap.get("ivresult") + "@"
                    + valueMap.get("encryptresult") + "@"
                    + valueMap.get("encryptkey");
            return valueStr;
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "encryptValue() value encrypt fail", e);
            valueStr = value;
        }
        return valueStr;
    }

    /**
     * decodeEncrytText
     * <p>
     * 
     * @param encryptText
     * @return
     */
    private String decodeEncrytText(String encryptText)
    {
        // Expects iv@ciphertext@key; for example, "a@b@c" becomes decryptRandom("b", "a", "c").
        // Any other part count returns the input unchanged, as in "a@b" or "a@b@" (split drops the
        // trailing empty part). A decryption exception also returns the input unchanged.
        String[] info = encryptText.split("@");
        /* 只有iv、密文和key三段的情况下 */
        if (info.length == 3)
        {
            try
            {
                encryptText = AES.decryptRandom(info[1], info[0], info[2]);
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "decodeEncrytText(), decryptRandom Exception", e);
            }
        }
        return encryptText;
    }

    /** check if a value is encrypt
     * <p>
     * 
     * @param type
     * @param key
     * @param value
     * @return
     */
    private boolean isEncrypt(String type, String key, String value)
    {
        // The secure URI for this type and key holds the plain copy that the decrypted value is
        // compared against.
        String uriStr = DCUtil.getUriForSec(type, key);
        if (TextUtils.isEmpty(value))
        {
            return false;
        }
        String storeData = DataCenter.getDC(this).getInnerValue(uriStr);
        String[] info = value.split("@");
        String deEncrytValue = null;
        /* 只有iv、密文和key三段的情况下 */
        if (info.length == 3)
        {
            try
            {
                deEncrytValue = AES.decryptRandom(info[1], info[0], info[2]);
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "decodeEncrytText(), decryptRandom Exception", e);
            }
        }
        // True only when the secure copy is non-empty and equals the decryption. A value without
        // exactly three parts leaves deEncrytValue null and so gives false.
        return !TextUtils.isEmpty(storeData) && storeData.equals(deEncrytValue) ? true : false;
    }

    /**
     * <p>
     * 对于TD机具：合并Platform的终端状态库和Tapp的终端状态库 功能：
     * 只做一次
     * 
     */
    private void mergePltValueToTapp()
    {
        /* 判断是否已经合并过库 */
        String uriStr = DCUtil.getUriFor("storedata",
                "HAVE_CHANGED_CM_CONFIG_VAULE");
        boolean isChanged = false;
        try
        {
            // A RemoteException from getValue is ignored and leaves isChanged false, so the merge
            // runs.
            String str = DataCenter.getDC(this).getValue(uriStr);
            if (str != null)
            {
                isChanged = Boolean.parseBoolean(str);
            }
        }
        catch (RemoteException e)
        {
        }
        if (isChanged)
        {
            MyLog.i(TAG, "merge platform value to tapp is already done !");
            return;
        }

        // Copies the entry keyed 203 in cm_platform_config to key T1615 in cm_tapp_config, passing
        // "0" as the target value. The flag is set afterwards, so later starts return early.
        String targetValue = String.valueOf(0);
        DataOpenHelper mDatabase = DataOpenHelper.getDatabaseHelper(this);
        mDatabase.copyValueBetweenTables("cm_platform_config", "203", "cm_tapp_config",
                "T1615", targetValue);

        DataCenter.getDC(this).setInnerValue(uriStr, Boolean.toString(true));
    }
}
