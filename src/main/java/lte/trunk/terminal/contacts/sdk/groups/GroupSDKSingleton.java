/*
 * Keeps one lazily created, process-wide instance holding an application context; init and destroy
 * start and stop GroupFileManager, then CurrentGroupManager, with that context.
 */
package lte.trunk.terminal.contacts.sdk.groups;

import android.annotation.SuppressLint;
import android.content.Context;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.sdk.groups.current.CurrentGroupManager;
import lte.trunk.terminal.contacts.sdk.groups.sync.GroupFileManager;

/**
 * 单例类
 */
public class GroupSDKSingleton
{
    private static final String TAG = "GroupSDKSingleton";

    /**
     * Lock for double-checked creation; the field is volatile, so other threads see only a fully
     * built instance.
     */
    private static final Object mLock = new Object();

    @SuppressLint("StaticFieldLeak")
    private static volatile GroupSDKSingleton mInstance;

    private Context mContext;

    public static GroupSDKSingleton getInstance(Context context)
    {
        // Only the first call's context is kept, and later contexts are ignored; a null first
        // context leaves mContext null for good.
        Context applicationContext = null;
        if (context != null)
        {
            applicationContext = context.getApplicationContext();
        }
        if (mInstance == null)
        {
            synchronized (mLock)
            {
                if (mInstance == null)
                {
                    mInstance = new GroupSDKSingleton(applicationContext);
                }
            }
        }
        return mInstance;
    }

    private GroupSDKSingleton(Context context)
    {
        this.mContext = context;
    }

    /**
     * 初始化
     */
    public void init()
    {
        ECLog.i(TAG, "init");
        GroupFileManager.getInstance(mContext).init();
        CurrentGroupManager.getInstance(mContext).init();
    }

    /**
     * 反初始化
     */
    public void destroy()
    {
        ECLog.i(TAG, "destroy");
        GroupFileManager.getInstance(mContext).destroy();
        CurrentGroupManager.getInstance(mContext).destroy();
    }

}
