/*
 * Keeps string key/value pairs in an Android SharedPreferences file behind the IDataBuffer
 * interface, with keys that share a "key/" prefix treated as one group by getValues and setValues.
 * A loadData overload must run before any read or write, because it sets mSp and every other
 * method returns null or false while mSp is null. The overload that takes a user name first points
 * the context's preferences directory at a per-user folder through reflection, then opens the file
 * there. Public methods synchronize on the instance, so one buffer serializes its own reads and
 * writes.
 */
package lte.trunk.tapp.platform.dc;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.IDataBuffer;
import lte.trunk.tapp.sdk.log.MyLog;

public class SPDataBuffer implements IDataBuffer
{
    private static final String TAG = "DC";
    /**
     * Default for the supportDirectboot property, so a missing property selects the plain data
     * path.
     */
    private static final String FALSE_STR = "false";

    private Context mContext = null;
    /**
     * Null until a loadData call succeeds; checkParam and the bulk methods use it as the "ready"
     * test.
     */
    private SharedPreferences mSp;
    /**
     * Null selects the app's default preferences file; "userdata" also enables the seeding in
     * initData.
     */
    private String mFilename = null;

    public SPDataBuffer(Context context, String filename) {
        this.mContext = context;
        this.mFilename = filename;
    }

    public synchronized void loadData() {
        if (mContext == null) {
            MyLog.e(TAG, "loadData(), context is null");
            return;
        }

        MyLog.i(TAG, "loadData(), get SharedPreferences from " + mContext);

        if (mFilename == null) {
            mSp = PreferenceManager.getDefaultSharedPreferences(mContext);
        } else {
            // Mode 0 is Context.MODE_PRIVATE.
            mSp = mContext.getSharedPreferences(mFilename, 0);
        }

        // Must follow the mSp assignment, because initData writes through setValue, which needs
        // mSp.
        initData();
    }

    /**
     * Shared guard: a null key or an unloaded buffer makes the caller return null or false without
     * touching storage.
     */
    private boolean checkParam(Object obj) {
        if (obj == null) {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }

        if (mSp == null) {
            MyLog.e(TAG, "mSp not ready");
            return false;
        }

        return true;
    }

    /**
     * Returns null both for a missing key and for an unloaded buffer, so callers can't tell the
     * two apart.
     */
    public synchronized String getValue(String key) {
        if (!checkParam(key)) {
            return null;
        }

        // if key isn't exit, value will be null by default which have been setted
        return mSp.getString(key, null);
    }

    /**
     * A null value deletes the key; an equal value is skipped, so no commit, which is a
     * synchronous disk write, is made when nothing changes.
     */
    public synchronized boolean setValue(String key, String value) {
        if (!checkParam(key)) {
            return false;
        }

        if (value == null) {
            if (mSp.contains(key)) {
                mSp.edit().remove(key).commit();
            }
        } else {
            if (!value.equals(mSp.getString(key, null)))
                mSp.edit().putString(key, value).commit();
        }

        // Returns true once the key passes checkParam; the commit result is not read.
        return true;
    }

    public synchronized Bundle getValues(String key) {
        if (!checkParam(key)) {
            return null;
        }

        if (!key.endsWith("/")) {
            key += "/";
        }

        int keylen = key.length();

        Bundle values = new Bundle();
        // The cast assumes every stored value is a String, as values written through this class
        // are.
        Map<String, String> map = (Map<String, String>) mSp.getAll();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().startsWith(key)) {
                values.putString(entry.getKey().substring(keylen), entry.getValue());
            }
        }

        return values;
    }

    /**
     * Deletions and writes are staged on one editor and applied by a single commit, so the group
     * changes in one step.
     */
    public synchronized boolean setValues(String key, Bundle bundle, boolean isDel) {
        boolean saveFlag = false;

        if (!checkParam(key)) {
            return false;
        }

        SharedPreferences.Editor Editor = mSp.edit();

        if (!key.endsWith("/")) {
            key += "/";
        }

        // With isDel, every key under the prefix is staged for removal before the bundle is
        // written.
        if (isDel) {
            Map<String, String> map = (Map<String, String>) mSp.getAll();
            for (String str : map.keySet()) {
                if (str.startsWith(key)) {
                    Editor.remove(str);
                    saveFlag = true;
                }
            }
        }

        if (bundle != null) {
            int inx = key.length();
            StringBuilder sb = new StringBuilder(128);
            sb.append(key);

            for (String subkey : bundle.keySet()) {
                if (subkey == null) {
                    continue;
                }

                // Overwrites the previous subkey after the prefix: "cfg/" + "ip" gives "cfg/ip",
                // then "port" gives "cfg/port"; StringBuilder.replace clamps the end to the
                // current length.
                sb.replace(inx, Integer.MAX_VALUE, subkey);
                String value = bundle.getString(subkey);
                // Bundle.getString also returns null for a non-String entry, so such entries
                // remove the key.
                if (value == null) {
                    Editor.remove(sb.toString());
                } else {
                    Editor.putString(sb.toString(), value);
                }

                saveFlag = true;
            }
        }

        // A call with nothing to change skips the commit but still returns true.
        if (saveFlag) {
            Editor.commit();
        }

        return true;
    }

    /**
     * Copies every entry into a new Bundle; returns null while unloaded.
     */
    public Bundle getAllValues() {
        synchronized(this) {
            if (mSp == null) {
                MyLog.e(TAG, "mSp not ready");
                return null;
            }

            Bundle values = new Bundle();
            Map<String, String> map = (Map<String, String>) mSp.getAll();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                values.putString(entry.getKey(), entry.getValue());
            }
            return values;
        }
    }

    public synchronized boolean setAllValues(Bundle bundle, boolean isDel) {
        if (mSp == null) {
            MyLog.e(TAG, "mSp not ready");
            return false;
        }

        boolean saveFlag = false;
        SharedPreferences.Editor splp = mSp.edit();

        if (isDel) {
            // SharedPreferences applies clear() before the puts on commit, so the bundle entries
            // survive the wipe.
            splp.clear();
            saveFlag = true;
        }

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key == null) {
                    continue;
                }

                String value = bundle.getString(key);
                if (value == null) {
                    splp.remove(key);
                } else {
                    splp.putString(key, value);
                }

                saveFlag = true;
            }
        }

        if (saveFlag) {
            splp.commit();
        }

        return true;
    }

    /**
     * Encrypts the user name and points the shared preferences directory to that user's path.
     *
     * @param userName the user whose data is loaded
     */
    public synchronized void loadData(String userName) {
        // Reflection changes mPreferencesDir on the base context, so every later
        // getSharedPreferences call through that base context also resolves in the user directory,
        // not only this buffer's.
        if (mContext == null) {
            MyLog.e(TAG, "loadData(mUserName), context is null");
            return;
        }


        MyLog.i(TAG, "loadData(mUserName), get SharedPreferences from " + mContext);
        try {
            //反射获取ContextImpl里的mPreferencesDir变量的值,从而为mSp成员变量赋值
            Field mBasefield = ContextWrapper.class.getDeclaredField("mBase");  //获取基类ContextWrapper的成员变量mBase
            mBasefield.setAccessible(true);
            // If mContext is not a ContextWrapper, this get throws IllegalArgumentException, which
            // the catch below logs.
            Object mBaseValue = mBasefield.get(mContext); //获取mBase的value值，即ContextImpl对象

            Field mPreferencesField = mBaseValue.getClass().getDeclaredField("mPreferencesDir");
            //直接获取ContextImpl里私有属性mPreferencesDir,然后修改它
            mPreferencesField.setAccessible(true);

            //获取是否支持directboot
            String newPath = null;
            String supportDirectboot = RuntimeEnv.getTAppProperty("supportDirectboot", FALSE_STR);
            // The encrypted name is the per-user folder name; a failure here lands in the final
            // catch.
            String mUserName = AES.encrypt(userName);
            // Boolean.valueOf is true only for "true" in any letter case, so other values take the
            // plain data path.
            if (Boolean.valueOf(supportDirectboot)) {
                newPath = RuntimeEnv.getDeviceProtectedStoragePath(mUserName);

                // move data left in the old location to the new path
                String oldPath = "data/user_de/0/lte.trunk.tapp/" + mUserName;
                File oldFile = new File(oldPath);
                // Old files are deleted only after a successful copy, so a failed copy leaves them
                // in place.
                if (oldFile.exists() && FileUtility.copyFileBetweenDir(oldPath, newPath)) {
                    FileUtility.delFiles(oldPath);
                }
            } else {
                newPath = RuntimeEnv.getDataAbsolutePath(mUserName);
            }

            // Returning here leaves mSp and the preferences directory as they were.
            if (TextUtils.isEmpty(newPath)) {
                MyLog.i(TAG, "newPath is null, load user data fail");
                return;
            }

            File spDir = new File(newPath);

            // The user folder is not created here; it must already exist.
            if (!spDir.exists()) {
                MyLog.e(TAG, "user data " + mFilename + " load fail");
                return;
            }
            mPreferencesField.set(mBaseValue, spDir);

            if (mFilename == null) {
                mSp = PreferenceManager.getDefaultSharedPreferences(mContext);
            } else {
                mSp = mContext.getSharedPreferences(mFilename, 0);
            }

            MyLog.i(TAG, "user data " + mFilename + " load success");
            // Seeds defaults for the newly opened user file.
            initData();

        } catch (NoSuchFieldException e) {
            MyLog.e(TAG, "NoSuchFieldException occurred: " + e.getMessage());
        } catch (IllegalAccessException e) {
            MyLog.e(TAG, "IllegalAccessException occurred: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            MyLog.e(TAG, "IllegalArgumentException occurred: " + e.getMessage());
        } catch (Exception e) {
            MyLog.i(TAG, "user name encrypt exception:" + e.toString());
        }
    }

    /**
     * @brief This method init some key and value
     */
    private void initData() {
        if (mSp == null) {
            MyLog.i(TAG, "sp is null, no need to init");
            return;
        }

        if (mFilename != null && mFilename.equals("userdata") && DeviceInfo.isTDTerminal()) {
            setValue("KEY_GIS_DATA", "true");
        }
    }

    /**
     * Wipes every key in the open file but keeps mSp, so the buffer stays usable; does nothing
     * while unloaded.
     */
    public synchronized void clearCache() {
        if (mSp != null) {
            SharedPreferences.Editor editor = mSp.edit();
            editor.clear().commit();
            MyLog.i(TAG, "clear cache");
        } else {
            MyLog.i(TAG, "sp is null");
        }
    }
}
