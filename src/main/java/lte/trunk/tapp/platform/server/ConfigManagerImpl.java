/*
 * Wires logging settings to the data center. The constructor registers a receiver for the
 * DATA_CENTER_AVAILABLE broadcast; each such broadcast calls initMylogByDC, which on first use
 * registers one DataObserver for the user key and three log keys, then applies current values. The
 * user value is SHA-256 hashed to upper-case hex and handed to UILog, and the level, minimum count
 * and maximum size go to MyLog.setLogConf. initMylogStaticParam is static and separate: it creates
 * the log directory and initializes MyLog and the UI click log file.
 */
package lte.trunk.tapp.platform.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.log.UILog;

/**
 * ConfigManagerImpl
 */
public class ConfigManagerImpl
{

    private Context mContext = null;

    /**
     * 日志标志
     */
    private static final String TAG = "ConfigManager";
    /**
     * Created at most once, so repeated broadcasts do not register a second observer.
     */
    DataObserver mObserver=null;

    /**
     * Only the DATA_CENTER_AVAILABLE action triggers work; other actions are just logged.
     */
    private BroadcastReceiver mReceiverfordc = new BroadcastReceiver()
    {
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
                initMylogByDC();
            }
        }
    };
    public ConfigManagerImpl(Context context)
    {
        mContext = context;
        // With a null context no receiver is registered, so the DC-driven settings are never
        // applied by this instance.
        if (mContext == null)
        {
            return ;
        }
        IntentFilter filterfordc = new IntentFilter();
        filterfordc.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"); 
        // Only senders holding the given permission reach the receiver; the null handler makes
        // onReceive run on the main thread.
        mContext.registerReceiver(mReceiverfordc, filterfordc, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }
    
    /**
     * Returns null for empty text or when SHA-256 is unavailable; getBytes uses the platform
     * default charset, so the digest depends on it.
     */
    private String sha256Check(String text){
        if( TextUtils.isEmpty(text) ){
            return null;
        }
        
        try{ 
            MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256"); 
            byte[] textBytes = text.getBytes(); 
            sha256Digest.update(textBytes, 0, textBytes.length); 
            byte[] sha256Bytes = sha256Digest.digest();
            // 转换为16进制字符串
            String valStr = toHexString(sha256Bytes);
            return valStr;
            
        }catch(NoSuchAlgorithmException exception) {
            Log.e(TAG, "AlgorithmException: SHA2,exception:" + exception.toString());
            return null;
        
        }
    }

    private String toHexString(byte[] b){     
        char[] hexChar ={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};     
        StringBuilder sb = new StringBuilder(b.length << 1);     //<<1是扩大两倍，因为每个字节对应两个16进制字符
        for(int i=0; i<b.length; i++){ 
            //用来取高位      
            sb.append(hexChar[(b[i] &0xf0) >>> 4]);  
            // Example: byte 0xAF gives (0xAF & 0xf0) >>> 4 = 10 → 'A' and 0xAF & 0x0f = 15 → 'F';
            // the mask also drops sign extension, and a 32-byte digest yields 64 characters.
            sb.append(hexChar[b[i] &0x0f]); 
        } 
        return sb.toString();    
    }    
    
    private void setUserPlanConfig(){
        String uriUserDn = DataManager.getUriFor("storedata", "KEY_TUN");
        String tmpUserdn = DataManager.getDefaultManager().getString(uriUserDn, null);
        // When the stored value is missing or empty, UILog receives "" rather than a hash.
        String userdn="";
        if(!TextUtils.isEmpty(tmpUserdn)){
            userdn = sha256Check(tmpUserdn);
            Log.i(TAG, "setLocalUserdn is " + userdn);
        }else{
            Log.e(TAG, "getUserdn() return null!");
        }
        UILog.setLocalUserdn(userdn);

    }
    private void setLogConfig(){
        String uriLevel = DataManager.getUriFor("cm_tapp_config", "T1316");
        String uriMinnum = DataManager.getUriFor("cm_tapp_config", "T1318");
        String uriMaxSize = DataManager.getUriFor("cm_tapp_config", "T1317");
        // Defaults when keys are absent: minimum count 3, maximum size 50, level "2".
        int signalMinNum = DataManager.getDefaultManager().getInt(uriMinnum, 3);
        // 配置值单位为MB
        int logMaxSize = DataManager.getDefaultManager().getInt(uriMaxSize, 50);
        // The value is in megabytes: the default 50 becomes 52428800 bytes.
        logMaxSize = logMaxSize * 1024 * 1024;
        String level = DataManager.getDefaultManager().getString(uriLevel, "2");
        // A non-numeric level throws NumberFormatException, which is not caught here and reaches
        // the receiver or observer.
        int logLevel = Integer.parseInt(level);
        MyLog.setLogConf(signalMinNum, logMaxSize, logLevel);
    }
    private void initMylogByDC(){
        String uriUserDn = DataManager.getUriFor("storedata", "KEY_TUN");
        String uriLevel = DataManager.getUriFor("cm_tapp_config", "T1316");
        String uriMinnum = DataManager.getUriFor("cm_tapp_config", "T1318");
        String uriMaxSize = DataManager.getUriFor("cm_tapp_config", "T1317");
        
        // Rebuilt on every call, but only the copy from the first call is captured by the
        // observer.
        HashSet<String> LOG_CONFIG_SET = new HashSet<String>();
        LOG_CONFIG_SET.add(uriLevel);
        LOG_CONFIG_SET.add(uriMinnum);
        LOG_CONFIG_SET.add(uriMaxSize);
        
        if (null == mObserver) {
            mObserver = new DataObserver() {
                @Override
                public void onDataChanged(Set<String> uri) {
                    // Several keys can change together; setLogConfig runs once per matching log
                    // key, so a change to all three applies it three times.
                    if( uri.contains(uriUserDn) ){
                        setUserPlanConfig();
                    } 
                    for( String action:LOG_CONFIG_SET ){
                        if(uri.contains(action)){
                            setLogConfig();
                        }
                    } 
                }
            };
            for (String uri : LOG_CONFIG_SET) {
                mObserver.addUri(uri);
            }
            mObserver.addUri(uriUserDn);
            DataManager.getDefaultManager().addDataObserver(mObserver);
        }
        // Current values are applied on every broadcast, not only when the observer reports a
        // change.
        setUserPlanConfig();
        setLogConfig();
        
    }
    
    /**
     * Returns true when the directory already exists or is created, false when the path is empty
     * or mkdirs fails; logFileName is only logged.
     */
    private static boolean createLogDirs(String logFileName)
    {
        
        String logPath = RuntimeEnv.getLogPath();
        if (TextUtils.isEmpty(logPath))
        {
            Log.i(TAG, "mLogPath is null");
            return false;
        }
        
        Log.i(TAG, "init,mLogFileName:" + logPath + "/" + logFileName);
        File dir = new File(logPath);
        if (!dir.exists())
        {

            if (!dir.mkdirs())
            {
                Log.i(TAG, "mkdirs failed:" + logPath);
                return false;
            }
        }
        return true;
    }
    /**
     * The level is fixed at 2 and the file name is the process display name plus ".log".
     */
    public static void initMylogStaticParam(){
        String logPath = RuntimeEnv.getLogPath();
        String logFileName = RuntimeEnv.procDisplayName + ".log";
        int logLevel = 2;
        
        // Short-circuit: with no app context the directory is not created and neither log is
        // initialized.
        if (RuntimeEnv.appContext == null || !createLogDirs(logFileName))
            return;
        MyLog.getInstance().init(true, logLevel, logPath, logFileName);
        UILog.setFilePathAndName(logPath, "UIClick.log");
        
    }
}
