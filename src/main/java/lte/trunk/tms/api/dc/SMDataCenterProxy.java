/*
 * Wraps a data-center binder so callers can read and write typed values by URI string, and fans
 * change notifications out to local observers. The constructor registers one remote observer. When
 * the service reports a changed URI, every registered DataObserver whose containsUri accepts it is
 * called with a one-element set. The observer list is static, so every instance of this class
 * shares it, and access to it is guarded by locking on the list itself. Every data method catches
 * any exception, logs it and returns a fixed fallback: false, null or -1.
 */
package lte.trunk.tms.api.dc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.IDataCenterBinder;
import lte.trunk.tms.api.sm.IDataObserver;
import lte.trunk.tms.api.sm.SMManager;

public class SMDataCenterProxy {

    private final static String TAG = "DataCenter";

    private IDataCenterBinder binder;

    /**
     * Static, so every instance of this class shares it; each read or write locks on the list
     * itself.
     */
    private static List<DataObserver> mDataObservers = new ArrayList<DataObserver>();

    public SMDataCenterProxy(IDataCenterBinder binder) {
        this.binder = binder;
        try {
            // If registration throws, the failure is only logged and construction still completes,
            // so local observers then hear no changes from this binder.
            binder.addDataObserver(new IDataObserver.Stub(){
            @Override
            public void onDataChanged(String uri) throws RemoteException {
                    // Copies the observers under the lock and calls them outside it, so an
                    // observer may add or remove observers during onDataChanged without blocking
                    // or disturbing this loop.
                    ArrayList<DataObserver> preventDeadLockList = new ArrayList<DataObserver>();
                    synchronized (mDataObservers) {
                        preventDeadLockList.addAll(mDataObservers);
                    }
                    for(DataObserver observer : preventDeadLockList){
                        if (observer.containsUri(uri)) {
                            Set<String> uris = new HashSet<String>();
                            uris.add(uri);
                            MyLog.i(TAG,"onDataChanged() uri =" + uri);
                            observer.onDataChanged(uris);
                        }
                    }
            }
            });
            MyLog.e(TAG,"addDataObserver init success!");
        } catch (Exception e) {
            MyLog.e(TAG,"addDataObserver init failed!");
        }
    }

    /**
     * Only a RemoteException from getSmoothStep counts as dead; a null binder or a successful call
     * gives false, and any other exception reaches the caller.
     */
    public boolean isBinderDied(){
        if(binder!=null){
            try {
                binder.getSmoothStep();
            }catch(RemoteException e){
                MyLog.e(TAG,"isBinderDied ",e);
                return true;
            }
        }
        return false;
    }

    public boolean isSmoothDone() {
        try {
            // Example: step 5 (binary 101) gives true and step 3 (binary 011) gives false; any
            // exception, such as one from a null binder, also gives false.
            int result = binder.getSmoothStep();
            // bit 0x4 of the smooth step marks smoothing as done
            return (result&4) == 4 ? true : false;
        } catch (Exception e) {
            MyLog.e(TAG,"isSmoothDone() false not ready",e);
        }
        return false;
    }

    public void setSmoothStep(final int doneType) {
        MyLog.i(TAG,"setSmoothStep() " + doneType);
        try {
            binder.setSmoothStep(doneType);
        } catch (Exception e) {
            MyLog.e(TAG,"setSmoothStep failed! try again");
            // retry once on the main thread after 500 ms
            Handler handler = new Handler(Looper.getMainLooper());
            // The single retry runs on the main thread and goes through the data-center binder
            // SMManager holds at that moment, not through this proxy's binder.
            handler.postDelayed(new Runnable(){
                public void run() {
                    SMManager.getDefaultManager().getSMDataCenterBinder().setSmoothStep(doneType);
                }
            }, 500);
        }
    }


    /**  DATA CENTER begin **/
    public boolean setBoolean(String uri, boolean value){
        try {
            return binder.setBoolean(uri, value);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    /**
     * On failure returns false whatever defValue is.
     */
    public boolean getBoolean(String uri, boolean defValue){
        try {
            return binder.getBoolean(uri, defValue);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    public boolean setString(String uri, String value){
        try {
            return binder.setString(uri, value);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    /**
     * On failure returns null rather than the value argument.
     */
    public String getString(String uri, String value){
        try {
            return binder.getString(uri, value);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return null;
    }

    public boolean deleteValue(String uri){
        try {
            return binder.deleteValue(uri);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    /**
     * Duplicates are judged by equals and ignored, so each observer is called at most once per
     * notification this proxy dispatches.
     */
    public void addDataObserver(DataObserver observer){
        synchronized (mDataObservers) {
            if (mDataObservers.contains(observer)) {
                MyLog.i(TAG, "addDataObserver,observer is already existed[" + observer + "]");
                return;
            } else {
                mDataObservers.add(observer);
            }
        }
    }

    public void removeDataObserver(DataObserver observer){
    	synchronized (mDataObservers) {
    		mDataObservers.remove(observer);
		}
    }

    public Bundle getValuesByPart(String uri) {
        try {
            return binder.getValuesByPart(uri);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return null;
    }

    public boolean setValuesByPart(String uri, Bundle values,boolean clear) {
        try {
            return binder.setValuesByPart(uri, values, clear);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    public boolean deleteValuesByPart(String uri) {
        try {
            return binder.deleteValuesByPart(uri);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    public boolean setInt(String uri, int value) {
        try {
            return binder.setInt(uri, value);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }

    /**
     * On failure returns -1 regardless of defValue, which a caller cannot tell apart from a stored
     * -1.
     */
    public int getInt(String uri, int defValue) {
        try {
            return binder.getInt(uri, defValue);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return -1;
    }

    public boolean loadUser(String userName) {
        try {
            return binder.loadUser(userName);
        } catch (Exception e) {
            MyLog.e(TAG,"DCDataCenterProxy failed!",e);
        }
        return false;
    }


    public void clearUserDataCache(String userName){
        try {
            binder.clearUserDataCache(userName);
        } catch (Exception e) {
            MyLog.e(TAG,"DataManager failed!",e);
        }
    }
    /** DATA CENTER end **/
}
