/*
 * Keeps a process-wide cache of runtime configuration values and offers typed getters and setters
 * over it. The single instance is built lazily under a class lock. Its constructor fetches the
 * value of every key in BodyCameraConfig.runtimeConfigs from DataManager into a Bundle keyed by
 * URI, then registers one observer for those URIs. Getters read only the cached Bundle and fall
 * back to a caller default. Setters write to DataManager first and then update the cache. All
 * Bundle access is guarded by mLockBodyCameraData.
 */
package lte.trunk.tapp.bodycamera.dataManager;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public final class BodyCameraConfigureDataManger {
    
    private static BodyCameraConfigureDataManger mInstance = null;
    
    /**
     * Entries are keyed by the full URI from DataManager.getUriFor("runtime", key), not by the
     * bare key; guarded by mLockBodyCameraData.
     */
    private Bundle mBodyCameraConfigureData = null;
    
    private final Object mLockBodyCameraData = new Object();

    private static String TAG = "BCConfDM";

    private BodyCameraConfigureDataManger() {
        mBodyCameraConfigureData = new Bundle();

        // Loading errors are logged and swallowed, so the instance is still created, though the
        // cache may stay empty and no observer may be registered.
        try {
            init();
        }
        catch (IllegalAccessException exp) {
            MyLog.e(TAG, "BodyCameraConfigureDataManger, ERR IllegalAccessException"
                    + exp.getMessage());
        }
        catch (IllegalArgumentException exp) {
            MyLog.e(TAG, "BodyCameraConfigureDataManger, ERR IllegalArgumentException"
                    + exp.getMessage());
        }
        
    }
    
    public static BodyCameraConfigureDataManger getInstance() {
        // The null check runs under the class lock, so concurrent first calls create only one
        // instance; later calls still take the lock.
        synchronized (BodyCameraConfigureDataManger.class) {
            if (mInstance == null) {
                MyLog.e(TAG, "new BodyCameraConfigureDataManger()");
                mInstance = new BodyCameraConfigureDataManger();
            }

            return mInstance;
        }
    }
    
    public String getString(String key, String defVal)
    {
        String val = getDCValue(key);
        
        // Null means no String is cached under the key's URI; a found value is returned trimmed,
        // so " on " gives "on".
        if (val == null) {
            return defVal;
        }
        
        return val.trim();
    }
    
    public int getInt(String key, int defVal)
    {
        String val = getDCValue(key);
        
        MyLog.i(TAG, "getInt, key:" + key + ", val:" + val + ", default:" + defVal);
        
        try
        {
            // Null, empty and unparsable text all yield defVal: " 42 " parses to 42 after
            // trimming, while "4x" gives defVal.
            if (TextUtils.isEmpty(val))
            {
                return defVal;
            }
            else
            {
                return Integer.parseInt(val.trim());
            }
        }
        catch (NumberFormatException e)
        {
            return defVal;
        }
    }
    
    public boolean setInt(String key, int val)
    {
        MyLog.i(TAG, "setInt, key:" + key + ",val:" + val);

        // An empty URI means the key cannot be resolved, so nothing is written and false is
        // returned.
        String uri = DataManager.getUriFor("runtime", key);
        if (TextUtils.isEmpty(uri))
        {
            MyLog.i(TAG, "setInt, key:" + key + ", the uri is empty");
            return false;
        }
        
        // DataManager is written before the cache, so the cache only changes after that call
        // returns without throwing.
        DataManager.getDefaultManager().setInt(uri, val);
        
        synchronized (mLockBodyCameraData) {
            mBodyCameraConfigureData.putInt(uri, val);
        }

        return true;
    }
    
    public boolean getBoolean(String key, boolean defVal)
    {
        String val = getDCValue(key);
        
        MyLog.i(TAG, "getBoolean, key:" + key + ", val:" + val + ", default:" + defVal);
        
        // Only null or empty text gives defVal; any other text goes to Boolean.parseBoolean, which
        // is true only for "true" in any case, so "yes" or "1" returns false even when defVal is
        // true.
        if (TextUtils.isEmpty(val))
        {
            return defVal;
        }
        else
        {
            return Boolean.parseBoolean(val.trim());
        }
    }
    
    public boolean setBoolean(String key, boolean val)
    {
        MyLog.i(TAG, "setBoolean, key:" + key + ",val:" + val);
        
        // Same rule as setInt: an unresolved key returns false and leaves both DataManager and the
        // cache untouched.
        String uri = DataManager.getUriFor("runtime", key);
        if (TextUtils.isEmpty(uri))
        {
            MyLog.i(TAG,
                    "setBoolean, key:" + key + ", the uri is empty");
            return false;
        }
        
        DataManager.getDefaultManager().setBoolean(uri, val);
        
        synchronized (mLockBodyCameraData) {
            mBodyCameraConfigureData.putBoolean(uri, val);
        }

        return true;
    }
    
    public float getFloat(String key, float defVal)
    {
        String val = getDCValue(key);
        
        MyLog.i(TAG, "getFloat, key:" + key + ", val:" + val + ", default:" + defVal);
        
        // Same rule as getInt: " 1.5 " gives 1.5f, while null, empty or text Float.parseFloat
        // rejects gives defVal.
        try
        {
            if (TextUtils.isEmpty(val))
            {
                return defVal;
            }
            else
            {
                return Float.parseFloat(val.trim());
            }
        }
        catch (NumberFormatException e)
        {
            return defVal;
        }
    }
    
    /**
     * Shared lookup for every getter: it maps the key to its runtime URI and reads the cached
     * String under the lock, and it never queries DataManager itself.
     */
    private String getDCValue(String key)
    {
        String uri = DataManager.getUriFor("runtime", key);
        
        synchronized (mLockBodyCameraData) {
            String val = mBodyCameraConfigureData.getString(uri);
            
            return val;
        }
    }
    
    /**
     * Init BodyCameraConfigure : from DC.
     * 
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    private void init()
            throws IllegalAccessException, IllegalArgumentException
    {
        MyLog.i(TAG, "init BodyCameraConfigureData");
        
        // Loading runs first because the same URI list is then handed to the observer, so the
        // cached keys and the watched keys are the same set.
        List<String> uris = initBodyCameraConfigureData();
        
        addDataObserver(uris);
    }
    
    /**
     * InitBodyCameraConfigureData
     * 
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    private List<String> initBodyCameraConfigureData()
            throws IllegalAccessException, IllegalArgumentException
    {
        List<String> uris = new ArrayList<String>();

        for (String key : BodyCameraConfig.runtimeConfigs)
        {
            String uri = DataManager.getUriFor("runtime", key);
            uris.add(uri);
        }

        Bundle values = DataManager.getDefaultManager().getValues(uris);
        
        //values may be null.
        if (values == null)
        {
            MyLog.w(TAG, "initBodyCameraConfigureData, values null.");
        } 
        else
        {
            // The cache is cleared before putAll, so it holds exactly what DataManager returned.
            mBodyCameraConfigureData.clear();
            mBodyCameraConfigureData.putAll(values);
        }
        
        return uris;
    }
    
    /**
     * addDataObserver
     * 
     * @param uris List<String>
     */
    private void addDataObserver(List<String> uris)
    {
        MyLog.i(TAG, "addDataObserver");
        // One observer instance watches every URI in the list and is registered with the default
        // DataManager once.
        DataObserver observer = new BodyCameraConfigureDataObserver();
        
        Iterator<String> itrUris = uris.iterator();
        while (itrUris.hasNext())
        {
            observer.addUri(itrUris.next());
        }
        
        DataManager.getDefaultManager().addDataObserver(observer);
    }
    
    @Override
    public String toString() {
        synchronized (mLockBodyCameraData) {
            String val = mBodyCameraConfigureData.toString();
            return val;
        }
    }
    
    /**
     * BodyCameraConfigureDataObserver
     */
    private class BodyCameraConfigureDataObserver extends DataObserver
    {
        
        BodyCameraConfigureDataObserver()
        {
            super();
        }
        
        /**
         * onDataChanged
         * 
         * @param uriSet Set<String>
         */
        @Override
        public void onDataChanged(Set<String> uriSet)
        {
            MyLog.i(TAG,
                    "onDataChanged");
            
            // Only the bind-to-WiFi URI is handled: its current value is read back from
            // DataManager and logged. The cached Bundle is not updated, and other URIs are
            // ignored.
            for (String uri : uriSet)
            {
                if (uri.equals(DataManager.getUriFor("runtime",
                        BodyCameraConfig.KEY_RESULT_OF_BODYCAMERA_BIND_TO_WIFI)))
                {
                    boolean result = DataManager.getDefaultManager().getBoolean(uri, false);

                    MyLog.i(TAG, "onDataChanged, bodyCamera bind wifi status:" + result);
                }
                
            }
        }
    }
    
    /**
     * BodyCameraConfig
     */
    public static final class BodyCameraConfig
    {
        
        public static final String KEY_RESULT_OF_BODYCAMERA_BIND_TO_WIFI = "RESULT_OF_BODYCAMERA_BIND_TO_WIFI";
        public static final String KEY_STATUS_OF_CONNECT_TO_BODYCAMERA = "STATUS_OF_CONNECT_TO_BODYCAMERA";
        
        /**
         * Every key in this array is loaded into the cache and observed at construction; a key
         * left out here is never cached, so its getters return their default.
         */
        public static final String[] runtimeConfigs = new String[]
        { 
            KEY_RESULT_OF_BODYCAMERA_BIND_TO_WIFI, 
            KEY_STATUS_OF_CONNECT_TO_BODYCAMERA 
        };
        
        public static final boolean DC_STATUS_FALSE = false;
        public static final boolean DC_STATUS_TRUE = true;
    };
}
