/*
 * Serves uri-keyed settings to the whole process through one lazily built instance, reading and
 * writing string values that the typed getters and setters parse or format. Most typed calls first
 * ask dcSmoothHelper for a redirect uri: a non-empty result sends the call to the
 * SMDataCenterProxy taken from SMManager, otherwise it goes to DCServiceProxy. Plain string reads
 * of non-secure uris are cached in mValueCache, which the listener's update-cache messages prune
 * and onBinderDied clears. Observers kept in mDataObservers are told of data-change messages on
 * the main thread, and each may get a paired SM observer for the uris that redirect. Video and
 * recording options are stored as index strings and turned into resolution labels by two lazily
 * filled tables.
 */
package lte.trunk.tapp.sdk.dc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.util.DCUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tms.api.dc.SMDataCenterProxy;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 
 *  
 * <데이터센터 관리 클래스>
*/
public final class DataManager implements IDataOperator
{
    /**
     * 데이터센터 사용 가능 broadcast Action
     */
    public static final String ACTION_DATA_CENTER_AVAILABLE = "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE";
    
    /**
     * TAG
     */
    private static final String TAG = "DC";
    
    /**
     * DataManager instance
     */
    private static volatile DataManager mDataManager = null;
    
    /**
     * 데이터센터 Service Proxy
     */
    private DCServiceProxy mServiceProxy  = null;
    
    /**
     * the observers list
     */
    List<DataObserver> mDataObservers;
    
    
    /**
     * Decides per uri and value type whether a call is redirected to the SM data center (a
     * non-empty uri means redirect), and is also told of loadUser and clearUserDataCache.
     */
    private DCSmoothHelper dcSmoothHelper;

	/**
	 * Pairs each registered DataObserver with the SM observer built for it in addDataObserver; an
	 * entry exists only when at least one of the observer's uris redirected, and
	 * removeDataObserver reads and drops it.
	 */
	private HashMap<DataObserver,lte.trunk.tms.api.dc.DataObserver> relativeObserver;

	/**
	 * Index-to-label table for video arguments, filled on first use by loadVideoValue; for example
	 * "3" maps to "720P".
	 */
	private HashMap<String, String> map;
	/**
	 * Index-to-label table for recording arguments with its own numbering, filled by
	 * loadVideoRecordingValue; here "2" maps to "720P", not "D1".
	 */
	private HashMap<String, String> mapForVideoRecording;
	
	
	/**
	 * Fetched from SMManager on every call instead of being kept, so each use sees the binder
	 * currently held there; the result may be null, which isAvailable checks.
	 */
	SMDataCenterProxy getSmDc(){
		return SMManager.getDefaultManager().getSMDataCenterBinder();
	}
    
    /**
     * 데이터센터 message 수신 listener
     */
    private class DCMessageListener extends IMessageListener.Stub
    {
        /**
         * Bound to the main looper, so observer callbacks run on the main thread even though
         * processMessage is called on a binder thread.
         */
        private final Handler mMsgHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // msg.what carries the EMessage id: 1 reports modified uris, 2 deleted uris, 3
                // does nothing here because updateCache already cleared the cache, and any other
                // id goes to the default Handler handling.
                switch (msg.what)
                {
                case 1:
                    if (msg.obj instanceof List<?>)
                    {
                        @SuppressWarnings("unchecked")
						List<String> list = (List<String>)msg.obj;
                        notifyModified(list);
                    }
                    break;
                    
                case 2:
                    if (msg.obj instanceof List<?>)
                    {
                        @SuppressWarnings("unchecked")
						List<String> list = (List<String>)msg.obj;
                        notifyDeleted(list);
                    }
                    break;
                case 3:
                	
                	break;
                default:
                    super.handleMessage(msg);
                }
            }
            
            // Snapshots the observer list under its lock and calls out after releasing it, so a
            // callback can add or remove observers without a ConcurrentModificationException or
            // holding the lock. Each observer gathers its own matching uris through containsUri
            // and is called only when at least one matched; for example a change to "a/b/" reaches
            // an observer of "a/b/c" with the set {"a/b/c"}.
            private void notifyModified(List<String> list)
            {
                DataObserver[] observers;
                synchronized (mDataObservers)
                {
                	int size = mDataObservers.size();
                    observers = new DataObserver[size];
                    mDataObservers.toArray(observers);
                }
                
                for (DataObserver observer : observers)
                {
                    Set<String> uris = new HashSet<String>();
                    for (String uri : list)
                        observer.containsUri(uri,uris);
                    
                    if (!uris.isEmpty())
                        observer.onDataChanged(uris);
                }
            }
            
            // Same snapshot-and-match steps as notifyModified, but ends in onDataDeleted; the list
            // is copied to an array sized inside the lock so it matches the list at that moment.
            private void notifyDeleted(List<String> list)
            {
                DataObserver[] observers;
                synchronized (mDataObservers)
                {
                	int size = mDataObservers.size();
                    observers = new DataObserver[size];
                    mDataObservers.toArray(observers);
                }
                
                for (DataObserver observer : observers)
                {
                    Set<String> uris = new HashSet<String>();
                    for (String uri : list)
                        observer.containsUri(uri,uris);
                    
                    if (!uris.isEmpty())
                        observer.onDataDeleted(uris);
                }
            }
        };
        
        /**
         * Cache updates are applied at once on the calling binder thread, while data-change
         * notices are posted to the main-thread handler with the same id and payload; messages
         * with any other description are ignored.
         */
        @Override
        public void processMessage(EMessage message) throws RemoteException
        {
            MyLog.d(TAG, "processMessage:" + message.getDescription());
            String msgType = message.getDescription();
            int id = message.getMsgId();
            Object obj = message.getObj();
            
            if ("MESSAGE_UPDATE_CACHE".equals(msgType))
            {
                updateCache(id, obj);
            }
            else if ("MESSAGE_DATA_CHANGE".equals(msgType))
            {
                Message msg = mMsgHandler.obtainMessage();
                msg.what = id;
                msg.obj = obj;
                mMsgHandler.sendMessage(msg);
            }
        }
        
        /**
         * Ids 1 and 2 both drop cached entries for the listed uris, and id 3 empties the whole
         * cache; any other id leaves it alone.
         */
        private void updateCache(int id, Object obj)
        {
            switch (id)
            {
            case 1:
            case 2:
                
                StringBuffer logBuf=new StringBuffer(); 
                logBuf.append("Process DataChange:");

                if (obj instanceof List<?>)
                {
                    @SuppressWarnings("unchecked")
					List<String> list = (List<String>)obj;
                    
                    synchronized (mValueCache)
                    {
                        for (String uri : list)
                        {
                            logBuf.append(uri);
                            logBuf.append(";");
                            // A uri ending in "/" is treated as a prefix: "x/y/" drops "x/y/a" and
                            // "x/y/z/b" but keeps "x/ya"; any other uri drops only its exact key.
                            if (uri.endsWith("/"))
                            {
                                // Removal goes through the iterator because deleting from the key
                                // set while looping over it would otherwise throw
                                // ConcurrentModificationException.
                                Iterator<String> it=mValueCache.keySet().iterator();
                                while(it.hasNext())
                                {
                                	String uriStr=it.next();
                                	if(uriStr.startsWith(uri))
                                		it.remove();
                                }
                            }
                            else
                            {
                                mValueCache.remove(uri);
                            }
                        }
                        
                    }
                }
                break;
                
            case 3:
                synchronized (mValueCache)
                {
                	MyLog.i(TAG, "clear cache...");
                    mValueCache.clear();
                }
                
                break;
            default:
            	break;
            }
        }
    }
    
    /**
     * The collections are built before the proxy, which receives this instance and the listener
     * whose handlers read mDataObservers.
     */
    public DataManager(Context context)
    {
    	mDataObservers= new ArrayList<DataObserver>();
    	dcSmoothHelper = new DCSmoothHelper();
    	relativeObserver = new HashMap<DataObserver,lte.trunk.tms.api.dc.DataObserver>();
    	map = new HashMap<String, String>();
    	mapForVideoRecording = new HashMap<String,String>();
        mServiceProxy = new DCServiceProxy(context, new DCMessageListener(), this);
    }
    
    /**
     * default data manager instanct
     * @return DataManager
     */
    public static DataManager getDefaultManager()
    {
        // Double-checked locking, which relies on mDataManager being volatile;
        // RuntimeEnv.appContext must already be set when the first call arrives.
        if (mDataManager == null)
        {
            synchronized (DataManager.class)
            {
                if (mDataManager == null)
                {
                    mDataManager = new DataManager(RuntimeEnv.appContext);
                }
            }
        }
        return mDataManager;
    }
    
    /**
     * create base uri
     * @param bundleName
     *         bundle name
     * @param module
     *         module name
     * @return uri
     */
    public static String getUriFor(String bundleName, String module)
    {
        return DCUtil.getUriFor(bundleName, module);
    }
    
    /**
     * create security uri
     * @param bundleName
     *         bundle name
     * @param module
     *         module name
     * @return uri 
     */
    public static String getUriForSec(String bundleName, String module)
    {
        return DCUtil.getUriForSec(bundleName, module);
    }
    
    /**
     * create uri
     * @param bundleName
     *         bundle name
     * @param module
     *         module name
     * @param key
     *         key of uri
     * @return uri
     */
    public static String getUriFor(String bundleName, String module, String key)
    {
        return DCUtil.getUriFor(bundleName,module, key);
    }
    
    /**
     * create base uri
     * @param pkgName
     *         package name
     * @return uri
     */
    public static String getUriFor(String pkgName)
    {
        return DCUtil.getUriFor(pkgName);
    }
    
    /**
     * 데이터센터 service 사용 가능 여부
     * @return 사용 가능 true, 사용 불가 false
     */
    public boolean isAvailable()
    {
    	// Reports unavailable whenever the SM binder is missing or its isSmoothDone is false,
    	// before the proxy connection is even checked.
    	if(getSmDc()==null||!getSmDc().isSmoothDone()){
    		MyLog.i(TAG,"isSmoothDone : false");
    		return false;
    	}
        return mServiceProxy.isConnected();
    }
    
    /**
     * is security uri
     * @param uri
     *         uri path
     * @return security uri true, vice versa false
     */
    public static boolean isSecureUri(String uri)
    {
        return DCUtil.isSecureUri(uri);
    }
    
    /**
     * register data observer
     * @param observer
     *         data observer instance
     */
    public void addDataObserver(final DataObserver observer)
    {
        // Runs wholly under the mDataObservers lock; an observer already present (by equals) is
        // only logged. Only the uris in observer.uriSet at this moment are mirrored to the SM
        // side, so uris added to the observer later never reach its SM observer.
        MyLog.i(TAG, "addDataObserver : " + observer);
        synchronized (mDataObservers)
        {
            if (!mDataObservers.contains(observer))
            {
            	final lte.trunk.tms.api.dc.DataObserver smObserver = new lte.trunk.tms.api.dc.DataObserver(){
					@Override
					public void onDataChanged(Set<String> uri) {
						// Maps SM change uris back to the observer's own uris: each SM uri is
						// turned into a key by formatToDCKey, and every observed uri containing
						// that key as a substring is reported; the observer is called only when
						// something matched.
						Set<String> relativeDCURI = new HashSet<String>();
						Set<String> relativeSMURI = uri;
						for(String smItem : relativeSMURI){
							for(String dcItem : observer.uriSet){
								if(dcItem.contains(dcSmoothHelper.formatToDCKey(smItem)))
									relativeDCURI.add(dcItem);
							}
						}
						
						if(relativeDCURI.size()>0)
							observer.onDataChanged(relativeDCURI);
					}
            	};
            	for(String uri : observer.uriSet){
            		// Uses the unchecked redirect lookup; uris that yield an empty result stay
            		// served only by the DC listener path.
            		String smUri = dcSmoothHelper.getRedirectToSmUriWithoutCheck(uri, String.class);
                    if (!TextUtils.isEmpty(smUri))
                    {
                        smObserver.addUri(smUri);
                        MyLog.i(TAG, "addDataObserver : smUri=" + LogUtils.toSafeText(smUri));
                    }
            	}
            	
                // The SM observer is registered and remembered only if at least one uri
                // redirected, so relativeObserver has no entry for purely local observers.
                if(smObserver.uriSet.size()>0){
                	getSmDc().addDataObserver(smObserver);
                	relativeObserver.put(observer,smObserver);
                }
        
                mDataObservers.add(observer);
            }
            else
            {
                MyLog.i(TAG, "addDataObserver,observer is already existed[" + observer + "]");
            }
        }
    }
    
    /**
     * unregister data observer
     * @param observer
     *         data observer instance
     */
    public void removeDataObserver(final DataObserver observer)
    {
        MyLog.i(TAG, "removeDataObserver() : " + observer);
        synchronized (mDataObservers)
        {
        	// The SM observer is unregistered before the map entry and list entry go, all under
        	// the same lock, so a concurrent addDataObserver cannot interleave.
        	getSmDc().removeDataObserver(relativeObserver.get(observer));
        	relativeObserver.remove(observer);
            mDataObservers.remove(observer);
        }
    }
    
    /**
     * the cached map
     */
    private final Map<String, String> mValueCache = new HashMap<String, String>();
    
    /**
     * Secure uris skip the cache for both reading and storing. For others a cache hit returns at
     * once; a miss asks the proxy and stores only non-null results, so an absent value is fetched
     * remotely on every call. The lock is not held during the remote call, so two threads may both
     * fetch and the later put wins.
     */
    private String getString(String uri)
    {
        if (isSecureUri(uri))
        {
            String v = mServiceProxy.getValue(uri);
            return v;
        }
        
        synchronized (mValueCache)
        {
            if (mValueCache.containsKey(uri))
            {
                String v = mValueCache.get(uri);
                MyLog.i(TAG, LogUtils.toSafeText(uri) + " cache:::" + LogUtils.toSafeText(v));
                return v;
            }
        }
        
        String v = mServiceProxy.getValue(uri);
        MyLog.i(TAG, LogUtils.toSafeText(uri) + ":::" + LogUtils.toSafeText(v));
        if (null != v)
        {
            synchronized (mValueCache)
            {
                mValueCache.put(uri, v);
            }
        }
        return v;
    }
    
    @Override
    public String getString(String uri, String defValue)
    {
    	// A non-empty redirect uri sends the read and the default to the SM data center; otherwise
    	// a null local result becomes defValue.
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri,String.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().getString(smUri, defValue);
    	}
        String v = getString(uri);
        return null != v ? v : defValue;
    }
    
    @Override
    public int getInt(String uri, int defValue)
    {
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri,int.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().getInt(smUri, defValue);
    	}
        // Unparsable text falls back to defValue: "42" gives 42, "12a" gives defValue.
        String v = getString(uri);
        if (null != v)
        {
            try
            {
                return Integer.parseInt(v);
            }
            catch (NumberFormatException e)
            {
                
            }
        }
        return defValue;
    }
    
    @Override
    public boolean getBoolean(String uri, boolean defValue)
    {
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri,boolean.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().getBoolean(smUri, defValue);
    	}
        // Boolean.parseBoolean yields true only for "true" in any case; any other non-null text,
        // such as "yes", gives false rather than defValue.
        String v = getString(uri);
        if (null != v)
        {
            try
            {
                return Boolean.parseBoolean(v);
            }
            catch (NumberFormatException e)
            {
                
            }
        }
        return defValue;
    }
    
    @Override
    public float getFloat(String uri, float defValue)
    {
        // No redirect check here, so float reads always use the local cached path; getLong and
        // getDouble behave the same way.
        String v = getString(uri);
        if (null != v)
        {
            try
            {
                return Float.parseFloat(v);
            }
            catch (NumberFormatException e)
            {
                
            }
        }
        return defValue;
    }
    
    @Override
    public long getLong(String uri, long defValue)
    {
        String v = getString(uri);
        if (null != v)
        {
            try
            {
                return Long.parseLong(v);
            }
            catch (NumberFormatException e)
            {
                
            }
        }
        return defValue;
    }
    
    /***
     * get values
     * @param uris
     *         uris list
     * @return bundle values, bundle with key-value pair
     */
    @Override
    public Bundle getValues(List<String> uris)
    {
        // A null list gives null. The reply is built from the cache only when every uri is
        // non-secure and cached; one secure or uncached uri sends the whole list to the proxy. An
        // empty list stays local and yields an empty Bundle.
        if (null == uris)
            return null;
        
        boolean isLocal = true;
        synchronized (mValueCache)
        {
            for (String uri : uris)
            {
                if (isSecureUri(uri) || !mValueCache.containsKey(uri))
                {
                    isLocal = false;
                    break;
                }
            }
        }
        Bundle bundle;
        
        if (isLocal)
        {
            synchronized (mValueCache)
            {
                bundle = new Bundle(uris.size());
                String v;
                for (String uri : uris)
                {
                    v = mValueCache.get(uri);
                    MyLog.i(TAG, LogUtils.toSafeText(uri) + ":");
                    bundle.putString(uri, v);
                }
            }
        }
        else
        {
            bundle = mServiceProxy.getValues(uris);
            MyLog.i(TAG, "uris:::*" + (null != bundle ? bundle.size() : "-1"));
            if (null != bundle)
            {
                {
                    synchronized (mValueCache)
                    {
                        Set<String> keySet = bundle.keySet();
                        // Only non-secure keys from the remote reply are cached, matching the rule
                        // in the single-value getString.
                        for(String key : keySet) {
                        	if (!isSecureUri(key)) 
                        	{
                        		mValueCache.put(key, bundle.getString(key));
                        	}
                        }
                    }
                }
            }
        }
        
        return bundle;
    }
    
    /***
     * get values
     * @param uri
     *         base uri, prefix path
     * @return bundle values, bundle with key-value pair
     */
    @Override
    public Bundle getValuesByPart(String uri)
    {
    	// Prefix reads are never cached; they are either redirected or passed straight to the
    	// proxy.
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri,Bundle.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().getValuesByPart(smUri);
    	}
        Bundle bundle = mServiceProxy.getValuesByPart(uri);
        MyLog.i(TAG, LogUtils.toSafeText(uri) + ":::*" + (null != bundle ? bundle.size() : "-1"));
        
        return bundle;
    }
    
    private boolean putString(String uri, String value)
    {
        MyLog.i(TAG, LogUtils.toSafeText(uri) + "<");
        // A null value turns the write into deleteValue, which does its own redirect check with a
        // null type.
        if (null == value)
        {
            return deleteValue(uri);
        }
        synchronized (mValueCache)
        {
            // When the cache already holds an equal value the remote write is skipped and true is
            // returned. The cache itself is not written here; entries change only through reads,
            // update-cache messages and onBinderDied.
            if (value.equals(mValueCache.get(uri)))
                return true;
        }
        
        return mServiceProxy.setValue(uri,value);
    }
    
    @Override
    public boolean setString(String uri, String value)
    {
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri, String.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().setString(smUri, value);
    	}
        return putString(uri, value);
    }
    
    @Override
    public boolean setInt(String uri, int value)
    {
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri, int.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().setInt(smUri, value);
    	}
        return putString(uri, Integer.toString(value));
    }
    
    @Override
    public boolean setBoolean(String uri, boolean value)
    {
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri, boolean.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().setBoolean(smUri, value);
    	}
        return putString(uri, Boolean.toString(value));
    }
    
    @Override
    public boolean setFloat(String uri, float value)
    {
        // No redirect check: the float is written as its Java text form, for example 1.5f becomes
        // "1.5"; setLong and setDouble do the same.
        return putString(uri, Float.toString(value));
    }
    
    @Override
    public boolean setLong(String uri, long value)
    {
        return putString(uri, Long.toString(value));
    } 

    @Override
    public boolean setValues(Bundle values)
    {
        MyLog.i(TAG, "uris<" + (null != values ? values.size() : "-1"));
        // The whole bundle goes to the proxy with no redirect lookup and no cache comparison;
        // deleteValues likewise sends its list straight through.
        return mServiceProxy.setValues(values);
    }
    
    @Override
    public boolean setValuesByPart(String uri, Bundle values, boolean clear)
    {
        MyLog.i(TAG, LogUtils.toSafeText(uri) + "<" + (null != values ? values.size() : "-1"));
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri, Bundle.class);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().setValuesByPart(smUri, values, clear);
    	}
        return mServiceProxy.setValuesByPart(uri,values,clear);
    }
    
    @Override
    public boolean deleteValue(String uri)
    {
        MyLog.i(TAG, "delete " + LogUtils.toSafeText(uri));
    	// Deletes look up the redirect with a null type since no value type applies.
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri, null);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().deleteValue(smUri);
    	}
        return mServiceProxy.delValue(uri);
    }
    
    @Override
    public boolean deleteValues(List<String> uris)
    {
        MyLog.i(TAG, "delete uris " + (null != uris ? uris.size() : "-1"));
        return mServiceProxy.delValues(uris);
    }
    
    @Override
    public boolean deleteValuesByPart(String uri)
    {
        MyLog.i(TAG, "delete " + LogUtils.toSafeText(uri));
    	String smUri = dcSmoothHelper.getRedirectToSmUri(uri, null);
    	if(!TextUtils.isEmpty(smUri)){
    		return getSmDc().deleteValuesByPart(smUri);
    	}
        return mServiceProxy.delValuesByPart(uri);
    }
    
    @Override
    public void setTappChange(boolean tappChange)
    {
        MyLog.i(TAG, "setTappChange()");
        mServiceProxy.setTappChange(tappChange);
    }
    
    @Override
    public void restoreSettings()
    {
        // Removes everything under the base uri built for "userdata", through deleteValuesByPart
        // so a redirect still applies.
        final String uri = getUriFor("userdata");
        deleteValuesByPart(uri);
    }
    
    /**
     * 数据中心进程异常结束之后，清空本地数据
     */
    public void onBinderDied()
    {
        // Cached values can only be invalidated by messages from the service, so once its process
        // has died they are all dropped.
        synchronized (mValueCache)
        {
            mValueCache.clear();
        }
    }
    
    public String getAESInfo(String uriStr)
    {
        return mServiceProxy.getAESInfo(uriStr);
    }
    
    /**
     * load user data
     * @param userName
     *         user name
     * @return true if load data to memory is successful, vice versa false.
     */
    public boolean loadUser(String userName)
    {
        MyLog.i(TAG, "loadUser...");
        // The helper learns of the user only after the proxy reports success; the proxy's result
        // is returned either way.
        boolean result=mServiceProxy.loadUser(userName);
        if(result)
        	dcSmoothHelper.loadUser(userName);
        return result;
    }
    
    @Override
    public double getDouble(String uri, double defValue)
    {
        String v = getString(uri);
        if (null != v)
        {
            try
            {
                return Double.parseDouble(v);
            }
            catch (NumberFormatException e)
            {
                
            }
        }
        return defValue;
    }
    
    @Override
    public boolean setDouble(String uri, double value)
    {
        return putString(uri, Double.toString(value));
    }
    
    /**
     * get video argument
     * @param key
     *         key of video arg
     * @param defValue
     *         default value of  key
     * @return video argument, string format.
     */
    public String getVideoArgs(String key ,String defValue)
    {
    	// An empty or null key returns defValue without a lookup. Otherwise the stored index under
    	// module "cm_tapp_config" is read and turned into a label, so a stored "2" returns "D1";
    	// an index absent from the table gives null, and any exception is logged and yields
    	// defValue.
    	if(TextUtils.isEmpty(key))
    	{
    		MyLog.i(TAG, "getVideoArgs key is null");
    		return defValue;
    	}
    	try
    	{
    		String uri= getUriFor("cm_tapp_config", key);
    		
    		String stringValue=getString(uri);
			if(TextUtils.isEmpty(stringValue))
			{
				return defValue;
			}
    		
			String value = converterVideoArgs(stringValue,true);
			return value;
    	}catch (Exception e) {
    		MyLog.i(TAG, "getVideoArgs occur exception:" + e);
			return defValue;
		}
    }
    
    /**
     * set video argument
     * @param key
     *         key of video arg
     * @param value
     *          value of key
     */
    public void setVideoArgs(String key ,String value)
    {
    	if(TextUtils.isEmpty(key))
    	{
    		MyLog.i(TAG, "setVideoArgs key is null");
    		return;
    	}
    	
    	String uri= getUriFor("cm_tapp_config", key);
		// Converts the label back to its index before storing, so "720P" is saved as "3".
		String intValue = converterVideoArgs(value, false);
		setString(uri, intValue);     
    }
    
    /*
     * converter video and value
     */
	private String converterVideoArgs(String value, boolean flag)
	{
		// With flag true the index is looked up directly; with flag false every entry is scanned
		// for a label equal to value, and since the labels are distinct at most one index matches.
		if (map.size() == 0) 
		{
			loadVideoValue();
		}
		String result = "";
		if (flag)
		{
			result = map.get(value);
		} 
		else 
		{
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) 
			{
				String idValue = iterator.next();
				if (value != null && value.equals(map.get(idValue))) 
				{
					result = idValue;
				}
			}
		}
		
		MyLog.i(TAG, "converterVideoValue: value:" + value + "------->result:"+ result);

		return result;
	}
	 
	/*
     * save the default video and value
     */
	private void loadVideoValue()
	{
		map.put("0", "QCIF");
		map.put("1", "CIF");
		map.put("2", "D1");
		map.put("3", "720P");
		map.put("4", "1080P");

	}
	
    /*
     * save the default value of priority
     */
	private void loadVideoRecordingValue()
	{
		mapForVideoRecording.put("0", "CIF");
		mapForVideoRecording.put("1", "D1");
		mapForVideoRecording.put("2", "720P");
		mapForVideoRecording.put("3", "1080P");
	}
	
    /*
     * converter the prority of recording
     */
	private String converterVideoRecordingArgs(String value, boolean flag)
	{
		// Same two-way lookup as converterVideoArgs, but against the recording table, so "D1"
		// converts to "1" here instead of "2".
		if (mapForVideoRecording.size() == 0) 
		{
			loadVideoRecordingValue();
		}
		String result = "";
		if (flag) 
		{
			result = mapForVideoRecording.get(value);
		}
		else 
		{
			Iterator<String> iterator = mapForVideoRecording.keySet().iterator();
			while (iterator.hasNext())
			{
				String idValue = iterator.next();
				if (value != null && value.equals(mapForVideoRecording.get(idValue))) 
				{
					result = idValue;
				}
			}
					
		}
		MyLog.i(TAG, "converterVideoRecordingArgs: value:" + value + "------->result:" + result);
		return result;
	}
	 
    /**
	 * get parameter of list
	 * @param uri
	 *             uri path
	 * @param defValue
	 *             the default value , String type
	 * @return:return parameter value
	 */	
	public String getListArgs(String uri , String defValue)
	{
		// Unlike getVideoArgs the caller supplies the full uri; the stored index is decoded with
		// the recording table, so "3" returns "1080P".
		if(TextUtils.isEmpty(uri))
		{
			MyLog.i(TAG, "getListArgs key is null");
			return defValue;
		}

		try
		{
			String intValue=getString(uri);
			if(TextUtils.isEmpty(intValue))
			{
				return defValue;
			}
			
			String value = converterVideoRecordingArgs(intValue,true);
			return value;
					
		}catch (Exception e) {
			MyLog.i(TAG, "getListArgs occur exception:" + e);
			return defValue;
		}
	}

    /**
	 * set parameter of list
	 * @param uri
	 *             uri path
	 * @param value
	 *             the value of selected item , String type
	 */	
	public void setListArgs(String uri , String value)
	{
    	if(TextUtils.isEmpty(uri))
    	{
    		MyLog.i(TAG, "setListArgs key is null");
    		return;
    	}
    	
		// The selected label is stored as its recording-table index, for example "CIF" becomes
		// "0".
		String intValue = converterVideoRecordingArgs(value,false);

		setString(uri,intValue);
	}
    
    
    /**
	 * get table version
	 * @param pkgName
	 *             package name
	 * @return: the version String of the data table.
	 */	
	public String getTableDataVersion(String pkgName)
	{
		MyLog.i(TAG, "getTableDataVersion()");
		// Passed straight to the proxy with no cache or redirect step, as are both table-name list
		// queries below.
		return mServiceProxy.getTableDataVersion(pkgName);
	}
	
	/**
	 * get set table names by category
	 * @param category
	 *        see <code>DCConsts.CATEGORY_xxx</code>
	 * @return the all table name by category, if no matched, return empty list.
	 */
	public List<String> getMutliTableNameList(int category)
	{
		MyLog.i(TAG, "getMutliTableNameList()");
		return mServiceProxy.getMutliTableNameList(category);
	}
	
	/**
	 * get single table names by category
	 * @param category
	 *        see <code>DCConsts.CATEGORY_xxx</code>
	 * @return the all table name by category, if no matched, return empty list.
	 */
	public List<String> getTableNameList(int category)
	{
		MyLog.i(TAG, "getTableNameList()");
		return mServiceProxy.getTableNameList(category);
	}
	
	/**
	 * clear cached memory
	 * @param userName
	 *        user name
	 */
	public void clearUserDataCache(String userName)
	{
		// The proxy is cleared before the helper; the local mValueCache is left as it is.
		mServiceProxy.clearUserDataCache(userName);
		dcSmoothHelper.clearUserDataCache(userName);
	}
    
}
