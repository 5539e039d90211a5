/*
 * Serves the SM key-value store to other processes over Binder by delegating each typed get, set
 * and delete call to DataStoreUtils and logging names and values through SensitiveInfo. A Bundle
 * is stored as a single string of Base64-encoded key|value pairs joined by "~", which
 * setValuesByPart can overwrite or merge. Each key change that DataStoreUtils reports is relayed
 * to the registered IDataObserver callbacks, one task per key on a private handler thread. A
 * bitmask, smoothStep, tracks the data-smoothing steps and runs doSmoothingDataToDB once both
 * prerequisite steps are done.
 */
package lte.trunk.tms.devauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.sm.IDataCenterBinder;
import lte.trunk.tms.api.sm.IDataObserver;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.SensitiveInfo;

/**
 * TAPP模块SM提供的方法接口类，用于SM和TAPP各模块进程之间的通讯
 * 
 *
 */
public class SMDataCenterBinder extends IDataCenterBinder.Stub
{
    private static final String TAG = "SMDataCenterBinder";

    private Handler mHandler = null;
    /**
     * Owns the looper for mHandler, so observer callbacks run here and not on the thread that
     * changed the data.
     */
    private HandlerThread mHandlerThread = null;
    /**
     * Bitmask: 1 means the DC data copy is done, 2 means the DB is initialized, and 4 means
     * smoothing to the DB is done.
     */
    private int smoothStep = 0;
    
    public SMDataCenterBinder()
    {
        // Every key that DataStoreUtils reports as changed is passed to notifyDataChange, which
        // fans it out to the remote observers.
        DataStoreUtils.setDataChangeObserve(new DataStoreUtils.IDSDataChangeObserver()
        {
            public void onDataChange(String key)
            {
                notifyDataChange(key);
            }
        });
        
        mHandlerThread = new HandlerThread("SMDataCenterBinderThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
    
    @Override
    public void setSmoothStep(int doneType) throws RemoteException {
        MyLog.i("SM", "setSmoothStep doneType=" + doneType);
        // Bits are ORed in, so steps can arrive in any order and a repeated step changes nothing.
        // For example, setSmoothStep(1) gives 1; a later setSmoothStep(2) gives 3, smoothing runs,
        // and the mask becomes 7.
        smoothStep = smoothStep | doneType;
        boolean isDCCopyDataDone = (smoothStep & 1) == 1;
        boolean isDBInitedDone = (smoothStep & 2) == 2;
        boolean isSmoothDone = (smoothStep & 4) == 4;
        // Bit 4 guards the block, so smoothing runs at most once for each instance of this binder.
        if (!isSmoothDone && isDCCopyDataDone && isDBInitedDone) {
            DataStoreUtils.doSmoothingDataToDB();
            smoothStep = smoothStep | 4;
            DataStoreUtils.setSmoothingDataToDbDone();
            MyLog.i("SM", "setSmoothStep doneType to db");
        }
    }
    
    /**
     * Returns 4 (done) when only TmsCore exists or when DataStoreUtils has recorded that smoothing
     * finished; otherwise returns the current bitmask.
     */
    @Override
    public int getSmoothStep() throws RemoteException {
    	//TmsCore has been upgrade
    	if (TMSCore.getInstance().checkOnlyTmsCoreExist())
    	{
    		return 4;
    	}
        //TmsCore first install
        if(DataStoreUtils.isSmoothinDataToDbDone())
        {
            return 4;
        }
        return smoothStep;
    }
    
    @Override
    public boolean setBoolean(String name, boolean value) throws RemoteException
    {
        MyLog.i("SM", "setBoolean() uri=" + SensitiveInfo.toSafeText(name) +
                           " value=" + SensitiveInfo.toSafeText(value+""));
        DataStoreUtils.setBoolean(name, value);

        // The setters report success unconditionally; the result does not reflect the outcome of
        // the DataStoreUtils call.
        return true;
    }
    
    @Override
    public boolean getBoolean(String name, boolean defValue) throws RemoteException
    {
        MyLog.i("SM", "getBoolean() uri=" + SensitiveInfo.toSafeText(name));
        return (DataStoreUtils.getBoolean(name, defValue));
    }
    
    @Override
    public boolean setString(String name, String value) throws RemoteException
    {
        MyLog.i("SM", "setString() uri=" + SensitiveInfo.toSafeText(name) + 
                " value=" + SensitiveInfo.toSafeText(value));
        DataStoreUtils.setString(name, value);

        return true;
    }
    
    @Override
    public String getString(String name, String defValue) throws RemoteException
    {
        MyLog.i("SM", "getString() uri=" + SensitiveInfo.toSafeText(name));
        return DataStoreUtils.getString(name, defValue);
    }
    
    @Override
    public boolean deleteValue(String value) throws RemoteException
    {
        MyLog.i("SM", "deleteValue() uri=" + SensitiveInfo.toSafeText(value));
        DataStoreUtils.deleteValue(value);

        return true;
    }
    
    @Override
    public Bundle getValuesByPart(String value) throws RemoteException
    {
        MyLog.i("SM", "getValuesByPart() uri=" + SensitiveInfo.toSafeText(value));
        // A missing key reads as "", which toBundle turns into an empty Bundle.
        return toBundle(DataStoreUtils.getString(value, ""));
    }
    
    @Override
    public boolean setValuesByPart(String uri, Bundle values, boolean isFullOverwrite) throws RemoteException
    {
        MyLog.i("SM", "setValuesByPart() uri=" + SensitiveInfo.toSafeText(uri) + " value="
                + SensitiveInfo.toSafeText(toString(values)));
        if (isFullOverwrite)
        {
            DataStoreUtils.setString(uri, toString(values));
        }
        else
        {
            // Merge mode keeps the stored pairs and lets keys in values override them. For
            // example, stored {a=1,b=2} plus {b=3} is saved as {a=1,b=3}.
            Bundle valuesByPart = getValuesByPart(uri);
            valuesByPart.putAll(values);
            DataStoreUtils.setString(uri, toString(valuesByPart));
        }

        return true;
    }

    /**
     * Serializes the bundle as Base64(key)|Base64(value) pairs joined by "~". A null or empty
     * bundle gives "".
     */
    private String toString(Bundle values)
    {
        StringBuffer sb = new StringBuffer();
        if (values != null)
        {
            for (String key : values.keySet())
            {
                // Entries that are not strings read as "" through the default, so only string
                // values survive the round trip.
                String value = values.getString(key, "");
                // 编码
                sb.append(Base64Encode(key) + "|" + Base64Encode(value) + "~");
            }

            // Removes the separator after the last pair, so "k|v~" becomes "k|v".
            if (sb.length() > 0 && "~".equals(sb.substring(sb.length() - 1, sb.length())))
            {
                sb.delete(sb.length() - 1, sb.length());
            }
        }
        return sb.toString();
    }

    private Bundle toBundle(String values)
    {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(values))
        {
            // Neither separator can occur inside Base64 text, so splitting on "~" and "|" recovers
            // the encoded fields.
            String[] splitDates = values.split("~");
            for (int i = 0; i < splitDates.length; i++)
            {
                String[] fields = splitDates[i].split("\\|");

                // A pair with no value part is stored with an empty value.
                if (fields.length >= 2)
                {
                    // 解码
                    bundle.putString(Base64Decode(fields[0]), Base64Decode(fields[1]));
                }
                else if(fields.length == 1)
                {
                    // 解码
                    bundle.putString(Base64Decode(fields[0]), "");
                }
            }
        }

        return bundle;
    }

    private String Base64Decode(String key)
    {
        try
        {
            // Decodes the bytes with the platform default charset, the same charset Base64Encode
            // uses through getBytes.
            return new String(Base64.decode(key, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // If the text is not valid Base64, it is returned unchanged.
            return key;
        }
    }

    private String Base64Encode(String key)
    {
        try
        {
            // Base64.DEFAULT may add line breaks to the output, but these do not affect splitting
            // and are accepted by decode.
            return Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            return key;
        }
    }
    
    @Override
    public boolean deleteValuesByPart(String value) throws RemoteException
    {
        MyLog.i("SM", "deleteValuesByPart() uri=" + SensitiveInfo.toSafeText(value));
        //部分删除待实现，此处删除全部
        DataStoreUtils.deleteValue(value);

        return true;
    }
    
    @Override
    public boolean setInt(String name, int value) throws RemoteException
    {
        MyLog.i("SM", "setInt() uri=" + SensitiveInfo.toSafeText(name) +" value="
                + SensitiveInfo.toSafeText(value+""));
        DataStoreUtils.setInt(name, value);

        return true;
    }
    
    @Override
    public int getInt(String name, int defValue) throws RemoteException
    {
        // Logs the stored value read with default -1, separately from the value actually returned
        // with defValue.
        MyLog.i("SM", "getInt() uri=" + SensitiveInfo.toSafeText(name) + " value=" 
                + DataStoreUtils.getInt(name, -1) + " defValue=" + defValue);
        return DataStoreUtils.getInt(name, defValue);
    }
    
    @Override
    public boolean loadUser(String userName) throws RemoteException
    {
        MyLog.i("SM", "loadUser() userName=" + SensitiveInfo.toSafeText(userName));
        DataStoreUtils.setLoadUserName(userName);
        return true;
    }
    
    @Override
    public void clearUserDataCache(String userName) throws RemoteException
    {
        MyLog.i("SM", "clearUserDataCache() userName=" + SensitiveInfo.toSafeText(userName));
        // The loaded user name is reset only when it names the user being cleared; the user's data
        // is cleared in every case.
        if (!TextUtils.isEmpty(DataStoreUtils.getLoadUserName()) && DataStoreUtils.getLoadUserName().equals(userName))
        {
            DataStoreUtils.setLoadUserName("");
        }
        DataStoreUtils.clearUserData(userName);
    }
    
    private class MessageListenerList extends RemoteCallbackList<IDataObserver>
    { 
        /**
         * Unregisters the observer whose process died, then hands on to the base handler.
         */
        @Override public void onCallbackDied( IDataObserver callback, Object cookie)
        {
            unregister(callback);
            super.onCallbackDied(callback, cookie);
        }
    }

    /**
     * Guarded by its own monitor in both addDataObserver and the broadcast task, so registration
     * and broadcasting do not interleave.
     */
    private MessageListenerList mMsgListeners = new MessageListenerList();
    
    @Override
    public void addDataObserver(IDataObserver observer) throws RemoteException
    {
        MyLog.i("SM", "addDataObserver() observer=" + observer);
        // Null observers are ignored.
        if (observer != null)
        {
            synchronized (mMsgListeners)
            {
                mMsgListeners.register(observer);
            }
        }
    }
    
    private synchronized void notifyDataChange (final String uri)
    {
        if (uri == null)
        {
            return;
        }
        // Posting the task keeps remote callbacks off the caller's thread, and notifications run
        // in the order the keys were reported.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                synchronized (mMsgListeners)
                {
                    try
                    {
                        // Takes the callbacks registered at this moment; each beginBroadcast must
                        // be matched by the finishBroadcast below.
                        int n = mMsgListeners.beginBroadcast();
                        for (int i = 0; i < n; i++)
                        {
                            IDataObserver listener = mMsgListeners.getBroadcastItem(i);
                            if (listener != null)
                            {
                                try
                                {
                                    // A failure in one observer is logged and the loop goes on to
                                    // the next, so finishBroadcast is still reached.
                                    listener.onDataChanged(uri);
                                }
                                catch (Exception e)
                                {
                                    MyLog.e("SM","notifyDataChange ", e);
                                }
                            }
                        }
                        mMsgListeners.finishBroadcast();
                    }
                    catch (Exception e)
                    {
                        MyLog.e("SM","beginBroadcast error ", e);
                    }
                }
            }
        });
    }
}
