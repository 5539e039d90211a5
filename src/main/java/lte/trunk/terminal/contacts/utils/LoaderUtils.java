/*
 * Starts or restarts a loader by id, either on the framework LoaderManager taken from an Activity
 * or on a support-library LoaderManager passed in. Each short overload calls its full overload
 * with isDestroy set to true. The full overloads look the id up with getLoader. A missing loader
 * is created with initLoader. An existing one goes to restartLoader, and is first destroyed when
 * it has not been reset and isDestroy is true. A null activity or manager is logged as an error
 * and nothing is started.
 */
package lte.trunk.terminal.contacts.utils;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

/**
 * Description: <Loader相关工具类>
 */
public class LoaderUtils
{
    private static final String TAG = "LoaderUtils";

    /**
     * 在activity中创建Loader或者Loader已经创建过，则使用initLoader创建/restartLoader重新处理
     * 
     * @param activity LoaderManager对应的Activity
     * @param loaderId loader的id
     * @param args 传给loader的参数
     * @param callback loader回调
     */
    public static <T> void initOrRestartLoader(Activity activity, int loaderId, Bundle args,
            LoaderManager.LoaderCallbacks<T> callback)
    {
        // Defaults isDestroy to true, so a live loader under this id is destroyed before it is
        // restarted.
        initOrRestartLoader(activity, loaderId, true, args, callback);
    }
    
    /**
     * 本方法跟initOrRestartLoader(Activity, int, Bundle, LoaderCallbacks)的逻辑一致，
     * 只是多了一个isDestroy的参数，可用于控制Loader销毁与否
     * @param isDestroy 重启前是否先销毁未被reset的loader
     */
    public static <T> void initOrRestartLoader(Activity activity, int loaderId, boolean isDestroy, Bundle args,
            LoaderManager.LoaderCallbacks<T> callback)
    {
        // Without an activity there is no LoaderManager to ask, so the call is logged and dropped,
        // and the callback is never invoked.
        if (activity == null)
        {
            ECLog.e(TAG, "initOrRestartLoader is fail, activity is null. loaderId = " + loaderId);
            return;
        }
        
        LoaderManager loadManager = activity.getLoaderManager();
        
        // getLoader returns null when no loader has this id, which selects the initLoader branch
        // below.
        Loader<T> loader = loadManager.getLoader(loaderId);
        
        // 已存在则重启
        if (loader != null)
        {
            // 未被reset且需要销毁时先销毁
            if (!loader.isReset() && isDestroy)
            {
                ECLog.i(TAG, "initOrRestartLoader, destroyLoader:" + loaderId);
                loadManager.destroyLoader(loaderId);
            }

            loadManager.restartLoader(loaderId, args, callback);
            ECLog.i(TAG, "initOrRestartLoader, restartLoader:" + loaderId);
        }

        // 不存在则创建
        else
        {
            // This branch is reached only when no loader exists yet, so initLoader creates it
            // through the callback with these args.
            loadManager.initLoader(loaderId, args, callback);
            ECLog.i(TAG, "initOrRestartLoader, initLoader:" + loaderId);
        }
    }
    
    /**
     * 使用v4包的LoaderManager创建Loader，已创建过则重新处理
     * @param loaderManager v4包的loaderManager
     * @param loaderId loader的id
     * @param args 传给loader的参数
     * @param callback loader回调
     */
    public static <T> void initOrRestartLoaderSupportV4(android.support.v4.app.LoaderManager loaderManager, int loaderId,
            Bundle args, android.support.v4.app.LoaderManager.LoaderCallbacks<T> callback)
    {
        // Same default as the framework overload: isDestroy is true.
        initOrRestartLoaderSupportV4(loaderManager,loaderId,true,args,callback);
    }
    
    /**
     * @param loaderManager v4包的loaderManager
     * @param loaderId loader的id
     * @param isDestroy 重启前是否先销毁未被reset的loader
     * @param args 传给loader的参数
     * @param callback loader回调
     */
    public static <T> void initOrRestartLoaderSupportV4(android.support.v4.app.LoaderManager loaderManager,
            int loaderId, boolean isDestroy, Bundle args,
            android.support.v4.app.LoaderManager.LoaderCallbacks<T> callback)
    {
        if (loaderManager == null)
        {
            ECLog.e(TAG, "initOrRestartLoaderSupportV4 is fail, loaderManager is null. loaderId = "
                    + loaderId);
            return;
        }
        // Mirrors the framework version step for step, using the support Loader type.
        android.support.v4.content.Loader<T> loader = loaderManager.getLoader(loaderId);
        
        // 已存在则重启
        if (loader != null)
        {
            // 未被reset且需要销毁时先销毁
            if (!loader.isReset() && isDestroy)
            {
                ECLog.i(TAG, "initOrRestartLoaderSupportV4, destroyLoader:" + loaderId);
                loaderManager.destroyLoader(loaderId);
            }

            loaderManager.restartLoader(loaderId, args, callback);
            ECLog.i(TAG, "initOrRestartLoaderSupportV4, restartLoader:" + loaderId);
        }

        // 不存在则创建
        else
        {
            loaderManager.initLoader(loaderId, args, callback);
            ECLog.i(TAG, "initOrRestartLoaderSupportV4, initLoader:" + loaderId);
        }
    }
}
