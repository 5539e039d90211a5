/*
 * Serves a key-value data store over Binder. The first path segment of each request URL picks a
 * buffer from a map that is filled once at construction and extended by loadUser, and the
 * remaining segments, joined with "/", form the key inside that buffer. Each entry point runs the
 * permission check before it looks at its input. Values for secure URLs are stored as three
 * "@"-joined encrypted parts and decoded on read. Successful changes are announced through the
 * attached service, so attachService must run before any write, getMessageMgr or loadUser.
 */
package lte.trunk.tapp.platform.dc;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.AESNew;
import lte.trunk.tapp.sdk.common.PermissionManager;
import lte.trunk.tapp.sdk.dc.IDataBuffer;
import lte.trunk.tapp.sdk.dc.IDataCenter;
import lte.trunk.tapp.sdk.dc.util.DCUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IBaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class DataCenter extends IDataCenter.Stub {

    /**
     * Joins the three encrypted parts in encryptValue, and decodeEncrytText splits on it again; a
     * stored value that splits into any count other than three is returned undecoded.
     */
    public static final String TAG_SEPARATOR = "@";

    private static final String TAG = "DC";
    private static final String TAG_CONTACTS = "TAPPContacts";
    /**
     * Category ids passed to getCmSchemaTableNameList: tables in the key-value category get a
     * SqliteDataBuffer, tables in the normal category a SqliteMultiDataBuffer.
     */
    private static final int KV_PARAM_TYPE = 0; // Key-value参数类型
    private static final int NORMAL_PARAM_TYPE = 1; // 普通参数类型

    /**
     * Guards only the lazy creation in getDC; calls on the instance take no lock.
     */
    private static final Object mLock = new Object();
    private static volatile DataCenter sDataCenter = null;

    private Context mContext = null;
    /**
     * Keyed by the first URL path segment. loadData fills it, and loadUser later adds or replaces
     * the per-user entries.
     */
    private Map<String, IDataBuffer> mDataCaches = new HashMap<>(); // <表名，
                                                                    // 缓存数据>
    private IBaseService mService = null;

    private boolean mTappChange = false;
    /**
     * Maps the buffer name used as a URL segment to the SharedPreferences file behind it, for
     * example "mdcconfig" to "mdc_config". The instance initializer below fills it each time a
     * DataCenter is constructed.
     */
    private static final HashMap<String, String> userFileNames = new HashMap<String, String>();
    {
        userFileNames.put("mdcconfig", "mdc_config");
        userFileNames.put("userdata", "userdata");
        userFileNames.put("profile_user", "profile_user");
        userFileNames.put("profile_vpn", "profile_vpn");
    }

    /**
     * Registers and loads every buffer eagerly, so the first getDC call does all the storage
     * reads.
     */
    private DataCenter(Context context) {
        mContext = context;
        loadData(context);
    }

    /**
     * The context from the first call is kept for the life of the process; context arguments in
     * later calls are ignored.
     */
    public static DataCenter getDC(Context context) {
        synchronized (mLock) {
            if (null == sDataCenter) {
                sDataCenter = new DataCenter(context);
            }
        }
        return sDataCenter;
    }

    /**
     * The other methods read mService without a null check; notifyUpdate, getMessageMgr and
     * loadUser need it to be set first.
     */
    public void attachService(IBaseService service) {
        mService = service;
    }

    /**
     * Puts replace earlier entries with the same name, so the fixed names "storedata", "runtime"
     * and "policyStoreData" override any schema table with those names. loadData is called on the
     * buffers only after all of them are registered.
     */
    private void loadData(Context context) {
        DataOpenHelper dataOpenHelper = DataOpenHelper.getDatabaseHelper(context);
        // 加载cmschema数据表
        List<String> kvTableList = dataOpenHelper.getCmSchemaTableNameList(KV_PARAM_TYPE);
        if (null != kvTableList) {
            for (String tableName : kvTableList) {
                mDataCaches.put(tableName, new SqliteDataBuffer(mContext, tableName));
            }
        }

        List<String> normalTableList = dataOpenHelper.getCmSchemaTableNameList(NORMAL_PARAM_TYPE);
        if (null != normalTableList) {
            for (String tableName : normalTableList) {
                mDataCaches.put(tableName, new SqliteMultiDataBuffer(mContext, tableName));
            }
        }

        // 加载存储配置数据表
        mDataCaches.put("storedata", new SPDataBuffer(mContext, "storedata"));

        // 加载RunTime数据表
        mDataCaches.put("runtime", new MemDataBuffer());

        // 加载PolicyData数据表
        mDataCaches.put("policyStoreData", new SPDataBuffer(mContext, "policyStoreData"));

        // Covers every registered buffer, including the in-memory "runtime" one.
        for (IDataBuffer buffer : mDataCaches.values()) {
            buffer.loadData();
        }
    }

    protected IDataBuffer getDataBuffer(String path) {
        return mDataCaches.get(path);
    }

    /**
     * Sends the same code and payload twice, first as a cache-update message and then as a
     * data-change message. The payload is the list of changed URLs.
     */
    private void notifyUpdate(int hasUpdate, Object data) {
        EMessage msg = new EMessage(hasUpdate, "MESSAGE_UPDATE_CACHE", data);
        mService.sendMsg(msg);

        msg = new EMessage(hasUpdate, "MESSAGE_DATA_CHANGE", data);
        mService.sendMsg(msg);
    }

    /**
     * Drops segment 0, the buffer name, and joins the rest. For example, "/runtime/a/b" gives
     * segments [runtime, a, b] and the key "a/b". Callers check that size > 1, because get(1)
     * would fail on a shorter list.
     */
    protected String getKeyStr(List<String> segments) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(segments.get(1));
        for (int i = 2; i < segments.size(); i++) {
            sb.append("/");
            sb.append(segments.get(i));
        }
        return sb.toString();
    }

    /**
     * Returns the live map, so changes by a caller affect lookups here.
     */
    public Map<String, IDataBuffer> getDataBuffer() {
        return mDataCaches;
    }

    @Override
    public String getValue(String url) throws RemoteException {
        return getInnerValue(url);
    }

    public String getInnerValue(String url) {
        String funcname = "getValue";
        dcPermissionProcess(funcname);

        MyLog.d(TAG, "getValue(), " + LogUtils.toSafeText(url));
        if (null == url) {
            return null;
        }

        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
            if (null != dataBuffer) {
                String value = dataBuffer.getValue(getKeyStr(segments));
                // Decoding is tried only on a non-empty value, for a secure URL and when the value
                // holds the separator, so plain values under secure URLs pass through unchanged.
                if (!TextUtils.isEmpty(value) && DCUtil.isSecureUri(url) && value.contains("@")) {
                    MyLog.i(TAG, "url: " + LogUtils.toSafeText(url) + " value:" + LogUtils.toSafeText(value));
                    value = decodeEncrytText(url, value);
                }
                return value;
            } else {
                MyLog.i(TAG, "dataBuffer is null !");
            }
        }
        return null;
    }

    /**
     * The parts are stored as iv@result@key, so the result is passed first, then the IV, then the
     * key. AESNew is tried first and AES is the fallback. If both fail, the stored string is
     * returned as it is.
     */
    private String decodeEncrytText(String url, String value) {
        String[] encryptValues = value.split(TAG_SEPARATOR);
        if (encryptValues.length == 3) {
            try {
                value = AESNew.decryptRandom(encryptValues[1], encryptValues[0], encryptValues[2]);
            } catch (Exception e) {
                MyLog.e(TAG, "decodeEncrytText() 1, decryptRandom Exception e");
                try {
                    value = AES.decryptRandom(encryptValues[1], encryptValues[0], encryptValues[2]);
                } catch (Exception e1) {
                    MyLog.e(TAG, "decryptRandom() 2, decryptRandom Exception ", e1);
                }
            }
        }

        return value;
    }

    /**
     * Each URL is also the key in the returned Bundle. Null URLs are skipped. Each lookup goes
     * through getValue, so the permission check runs again for every URL.
     */
    @Override
    public Bundle getValues(List<String> urls) throws RemoteException {
        String funcname = "getValue";
        dcPermissionProcess(funcname);

        if (null == urls) {
            return null;
        }
        MyLog.d(TAG, "getValues(), " + urls.size());
        Bundle bundle = new Bundle(urls.size());

        for (String url : urls) {
            if (url != null) {
                String value = getValue(url);
                bundle.putString(url, value);
            }
        }
        return bundle;
    }

    /**
     * A URL with one segment returns the whole buffer. With more segments, the joined key is
     * passed to getValues of the buffer. No decryption is applied here.
     */
    @Override
    public Bundle getValuesByPart(String url) throws RemoteException {
        String funcname = "getValuesByPart";
        dcPermissionProcess(funcname);

        MyLog.d(TAG, "getValuesByPart(), " + LogUtils.toSafeText(url));
        if (null == url) {
            return null;
        }

        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if (size > 0) {
            IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
            if (null != dataBuffer) {
                if (size > 1) {
                    return dataBuffer.getValues(getKeyStr(segments));
                } else {
                    return dataBuffer.getAllValues();
                }
            }
        }
        return null;
    }

    @Override
    public boolean setValue(String url, String value) throws RemoteException {
        return setInnerValue(url, value);
    }

    /**
     * A null value is stored as the empty string, encrypted first when the URL is secure. If the
     * result equals the stored value, true is returned without a notification. Only a successful
     * write notifies listeners.
     */
    public boolean setInnerValue(String url, String value) {
        String funcname = "setValue";
        dcPermissionProcess(funcname);

        MyLog.d(TAG, "setValue(), " + LogUtils.toSafeText(url));
        if (null == url) {
            return false;
        }

        String tempValue = value;
        if (null == value) {
            tempValue = "";
        }

        // Encryption runs before the URL is checked, so it also happens for URLs that are then
        // rejected.
        String svalue = encryptValue(url, tempValue);

        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
            if (null != dataBuffer) {
                String key = getKeyStr(segments);
                if (svalue.equals(dataBuffer.getValue(key))) {
                    return true;
                }
                if (dataBuffer.setValue(key, svalue)) {
                    List<String> list = new ArrayList<String>();
                    list.add(url);
                    notifyUpdate(1, list);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On an exception or a null map, the plaintext value is returned, so a failed encryption
     * stores the value unencrypted.
     */
    private String encryptValue(String url, String value) {
        String svalue = value;
        if (DCUtil.isSecureUri(url)) {
            try {
                Map<String, String> valueMap = AESNew.encryptRandom(value);
                if (valueMap != null) {
                    svalue =
                            valueMap.get("ivresult") + TAG_SEPARATOR + valueMap.get("encryptresult")
                                    + TAG_SEPARATOR + valueMap.get("encryptkey");
                } else {
                    MyLog.e(TAG, "encryptValue: encryptRandom is null");
                }
            } catch (Exception e) {
                MyLog.e(TAG, "encryptValue() value encrypt fail", e);
            }
        }
        return svalue;
    }

    /**
     * Unlike setInnerValue, a null value is not turned into "". A null whose key is already absent
     * is skipped. Otherwise a null svalue is passed to setValue, the same call delValue uses to
     * remove a key. The method returns true even when nothing was written, and all changed URLs go
     * out in one notification.
     */
    @Override
    public boolean setValues(Bundle values) throws RemoteException {
        String funcname = "setValues";
        dcPermissionProcess(funcname);

        if (null == values) {
            return false;
        }
        MyLog.d(TAG, "setValues(), " + values.size());

        List<String> list = new ArrayList<String>();

        for (String url : values.keySet()) {
            if (url == null) {
                continue;
            }
            Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();
            int size = segments.size();
            if (size > 1) {
                IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
                if (null != dataBuffer) {
                    String key = getKeyStr(segments);
                    String value = values.getString(url);
                    String dbvalue = dataBuffer.getValue(key);
                    if (value == null && dbvalue == null) {
                        continue;
                    }
                    String svalue = encryptValue(url, value);
                    // Writes only when the stored value differs, so unchanged keys are neither
                    // rewritten nor reported.
                    if (svalue == null || !svalue.equals(dbvalue)) {
                        if (dataBuffer.setValue(key, svalue)) {
                            list.add(url);
                        }
                    }
                }
            }
        }
        if (!list.isEmpty()) {
            notifyUpdate(1, list);
        }
        return true;
    }

    @Override
    public boolean setValuesByPart(String url, Bundle values, boolean clear)
            throws RemoteException {
        String funcname = "setValuesByPart";
        dcPermissionProcess(funcname);

        MyLog.d(TAG, "setValuesByPart(), " + LogUtils.toSafeText(url));
        if (null == url) {
            return false;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if (size > 0) {
            IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
            if (null != dataBuffer) {
                boolean ret = false;

                if (size > 1) {
                    ret = dataBuffer.setValues(getKeyStr(segments), values, clear);
                } else {
                    ret = dataBuffer.setAllValues(values, clear);
                }

                if (ret) {
                    List<String> list = new ArrayList<String>();
                    if (!url.endsWith("/")) {
                        url += "/";
                    }

                    for (String key : values.keySet()) {
                        list.add(url + key);
                    }

                    notifyUpdate(1, list);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A key that is already absent returns true without a notification. Removal writes null
     * through setValue.
     */
    @Override
    public boolean delValue(String url) throws RemoteException {
        String funcname = "delValue";
        dcPermissionProcess(funcname);

        MyLog.d(TAG, "delValue(), " + LogUtils.toSafeText(url));
        if (null == url) {
            return false;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
            if (null != dataBuffer) {
                String key = getKeyStr(segments);
                if (null == dataBuffer.getValue(key)) {
                    return true;
                }
                if (dataBuffer.setValue(key, null)) {
                    List<String> list = new ArrayList<String>();
                    list.add(url);
                    notifyUpdate(1, list);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called first in each data entry point, before any argument is checked. setTappChange,
     * isTappChange and getMessageMgr do not call it.
     */
    private void dcPermissionProcess(String funcname) {
        PermissionManager.checkPermission(TAG, mContext,
                "lte.trunk.permission.DATACENTER_MANAGER", funcname);
    }

    /**
     * A URL is reported only when it had a stored value and the null write succeeded. The method
     * returns true whether or not anything was removed.
     */
    @Override
    public boolean delValues(List<String> urls) throws RemoteException {
        String funcname = "delValue";
        dcPermissionProcess(funcname);

        if (null == urls) {
            return false;
        }
        MyLog.d(TAG, "delValues(), " + urls.size());

        List<String> list = new ArrayList<String>();
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();
            int size = segments.size();
            if (size > 1) {
                IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
                if (null != dataBuffer) {
                    String key = getKeyStr(segments);
                    if (null != dataBuffer.getValue(key) && dataBuffer.setValue(key, null)) {
                        list.add(url);
                    }
                }
            }
        }
        if (!list.isEmpty()) {
            notifyUpdate(1, list);
        }
        return true;
    }

    /**
     * Clears a key range, or the whole buffer for a single-segment URL, by passing a null bundle
     * with clear set. Listeners get a single entry, the URL with "/" appended, not the individual
     * keys.
     */
    @Override
    public boolean delValuesByPart(String url) throws RemoteException {
        String funcname = "delValuesByPart";
        dcPermissionProcess(funcname);

        MyLog.d(TAG, "delValuesByPart(), " + LogUtils.toSafeText(url));
        if (null == url) {
            return false;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if (size > 0) {
            IDataBuffer dataBuffer = getDataBuffer(segments.get(0));
            if (null != dataBuffer) {
                boolean ret = false;

                if (size > 1) {
                    ret = dataBuffer.setValues(getKeyStr(segments), null, true);
                } else {
                    ret = dataBuffer.setAllValues(null, true);
                }

                if (ret) {
                    List<String> list = new ArrayList<String>();
                    list.add(url + "/");
                    notifyUpdate(1, list);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only stores the flag. No permission check runs, and isTappChange reads the same field.
     */
    @Override
    public void setTappChange(boolean tappChange) throws RemoteException {
        MyLog.d(TAG_CONTACTS, "setTappChange, " + tappChange);
        mTappChange = tappChange;
    }

    public boolean isTappChange() {
        MyLog.d(TAG_CONTACTS, "isTappChange, " + mTappChange);
        return mTappChange;
    }

    /**
     * Returns null after the permission check whatever the argument.
     */
    @Override
    public String getAESInfo(String MOID) throws RemoteException {
        dcPermissionProcess("getAESInfo");

        MyLog.e(TAG, "getAESInfo fail,unknow uri:" + LogUtils.toSafeText(MOID));
        return null;
    }

    /**
     * Wraps the binder of the attached service in a message manager proxy.
     */
    @Override
    public IMessageManager getMessageMgr() throws RemoteException {
        return IMessageManager.Stub.asInterface(mService.getMsgMgrBinder());
    }

    /**********************************************
     *
     * loadUser Steps： 1、清空多用户数据涉及到使用的SP的cache数据 2、发送缓存更新消息 3、加载新用户的用户数据
     *
     **********************************************/
    @Override
    public boolean loadUser(String userName) throws RemoteException {
        String sharedPref = "sSharedPrefs";
        final String funcname = "loadUser";

        dcPermissionProcess(funcname);

        // The static cache field has a different name above SDK 23, and its layout also differs,
        // as the three branches below handle.
        if (Build.VERSION.SDK_INT > 23) {
            sharedPref = "sSharedPrefsCache";
        }

        try {
            // 获取SP在context的sSharedPrefs属性
            Field f0 = ContextWrapper.class.getDeclaredField("mBase");
            f0.setAccessible(true);
            // mContext must be a ContextWrapper; otherwise the read throws and the catch blocks
            // return false.
            Object obj = f0.get(mContext);
            Class<?> clazz = obj.getClass();
            Field f = clazz.getDeclaredField(sharedPref);
            f.setAccessible(true);
            // The field is static, so the object passed to get is not used.
            Object object = f.get(clazz);

            // In the HashMap layout the entries are keyed directly by file name.
            if (object instanceof HashMap) {
                HashMap<String, SharedPreferences> map =
                        (HashMap<String, SharedPreferences>) object;
                MyLog.i(TAG, "before: map size is " + map.size());
                for (String value : userFileNames.values()) {
                    map.remove(value);
                }
                MyLog.i(TAG, "after: map size is " + map.size());
                // Writes the same map object back; the removals above already changed it in place.
                f.set(null, map);
            } else if (object instanceof ArrayMap) {
                if (Build.VERSION.SDK_INT > 23) {
                    // 清除mSharedPrefsPaths
                    MyLog.i(TAG, "android 7.0 and above");
                    Field field = clazz.getDeclaredField("mSharedPrefsPaths");
                    field.setAccessible(true);
                    Object obj0 = field.get(obj);
                    ArrayMap<String, File> sPPaths = (ArrayMap<String, File>) obj0;
                    if (null != sPPaths) {
                        // Empties every cached name-to-file mapping of the context, not only those
                        // of the user files.
                        sPPaths.clear();
                        MyLog.i(TAG, "clear sPPaths");
                    }
                    // 清除sSharedPrefsCache
                    ArrayMap<String, ArrayMap<File, SharedPreferences>> sSharedPrefs =
                            (ArrayMap<String, ArrayMap<File, SharedPreferences>>) object;
                    // In this layout the entries are grouped per package and keyed by File, so
                    // each file name is first turned into its path.
                    ArrayMap<File, SharedPreferences> map =
                            (ArrayMap<File, SharedPreferences>) sSharedPrefs.get(mContext
                                    .getPackageName());
                    if (null != map) {
                        MyLog.i(TAG, "before: map size is " + map.size());
                        Iterator<String> it = userFileNames.values().iterator();
                        while (it.hasNext()) {
                            String val = (String) it.next();
                            // The public method is looked up through reflection, and the File it
                            // returns is used as the key to remove.
                            Method m = ContextWrapper.class
                                    .getMethod("getSharedPreferencesPath", String.class);
                            final File file = (File) m.invoke(mContext, val);
                            map.remove(file);
                        }
                        MyLog.i(TAG, "after: map size is " + map.size());
                        sSharedPrefs.put(mContext.getPackageName(), map);
                        f.set(null, sSharedPrefs);
                    } else {
                        MyLog.i(TAG, "map is null");
                    }

                } else {
                    // 清除 sSharedPrefs
                    ArrayMap<String, ArrayMap<String, SharedPreferences>> sSharedPrefs =
                            (ArrayMap<String, ArrayMap<String, SharedPreferences>>) object;
                    // Before SDK 24 the per-package map is keyed by file name, as in the HashMap
                    // case.
                    ArrayMap<String, SharedPreferences> map =
                            (ArrayMap<String, SharedPreferences>) sSharedPrefs.get(mContext
                                    .getPackageName());
                    if (null != map) {
                        MyLog.i(TAG, "before: map size is " + map.size());
                        for (String value : userFileNames.values()) {
                            map.remove(value);
                        }
                        MyLog.i(TAG, "after: map size is " + map.size());
                        sSharedPrefs.put(mContext.getPackageName(), map);
                        f.set(null, sSharedPrefs);
                    } else {
                        MyLog.i(TAG, "map is null");
                    }
                }
            }

            EMessage msg = null;
            // Sent with code 3 and payload 1, unlike notifyUpdate, which sends 1 and a list of
            // URLs.
            msg = new EMessage(3, "MESSAGE_UPDATE_CACHE", 1);
            mService.sendMsg(msg);
        } catch (NoSuchFieldException e) {
            MyLog.e(TAG, "occur an NoSuchFieldException: " + e.toString());
            return false;
        } catch (IllegalAccessException e) {
            MyLog.e(TAG, "occur an IllegalAccessException: " + e.toString());
            return false;
        } catch (IllegalArgumentException e) {
            MyLog.e(TAG, "occur an IllegalArgumentException: " + e.toString());
            return false;
        } catch (NoSuchMethodException e) {
            MyLog.e(TAG, "loadUser.NoSuchMethodException: " + e.toString());
            return false;
        } catch (Exception e) {
            MyLog.e(TAG, "loadUser.Exception: " + e.toString());
            return false;
        }

        MyLog.i(TAG, "loadUser userName in");
        if (TextUtils.isEmpty(userName)) {
            MyLog.e(TAG, "the user name is null");
            return false;
        }

        // 加载VPN和user信息到内存和sp
        for (String key : userFileNames.keySet()) {
            SPDataBuffer sp = new SPDataBuffer(mContext, userFileNames.get(key));
            mDataCaches.put(key, sp);
            sp.loadData(userName);
        }
        return true;
    }

    /**
     * An empty or null table key returns null without querying the database.
     */
    @Override
    public String getTableDataVersion(String talbeNameKey) throws RemoteException {
        final String funcname = "getTableDataVersion";
        dcPermissionProcess(funcname);
        if (TextUtils.isEmpty(talbeNameKey)) {
            return null;
        }
        DataOpenHelper dataOpenHelper = DataOpenHelper.getDatabaseHelper(mContext);
        String version = dataOpenHelper.queryCmSchemaVersion(talbeNameKey);
        return version;
    }

    /**
     * A negative group id returns null; any other value is passed on to the schema query.
     */
    @Override
    public List<String> getMutliTableNameList(int groupId) throws RemoteException {
        final String funcname = "getMutliTableNameList";
        dcPermissionProcess(funcname);
        if (groupId < 0) {
            return null;
        }

        DataOpenHelper dataOpenHelper = DataOpenHelper.getDatabaseHelper(mContext);
        List<String> talbeNameList = dataOpenHelper.getCmSchemaMutliTableNameList(groupId);
        return talbeNameList;
    }

    /**
     * Uses the same category lookup as loadData, so 0 and 1 list the key-value and normal tables.
     */
    @Override
    public List<String> getTableNameList(int categoryID) {
        final String funcname = "getTableNameList";
        dcPermissionProcess(funcname);
        if (categoryID < 0) {
            return null;
        }
        DataOpenHelper dataOpenHelper = DataOpenHelper.getDatabaseHelper(mContext);
        List<String> talbeNameList = dataOpenHelper.getCmSchemaTableNameList(categoryID);
        return talbeNameList;
    }

    /**
     * userName is used only to reject empty input. The buffer is found under the file name mapped
     * for "userdata", which is the same string as its map key, so loadUser must have registered
     * it. Otherwise the method returns without doing anything.
     */
    @Override
    public void clearUserDataCache(String userName) {
        final String funcname = "clearUserDataCache";
        dcPermissionProcess(funcname);

        if (TextUtils.isEmpty(userName)) {
            return;
        }
        String spKey = userFileNames.get("userdata");
        SPDataBuffer sp = (SPDataBuffer) getDataBuffer(spKey);
        if (null == sp) {
            return;
        }
        sp.clearCache();
    }
}
