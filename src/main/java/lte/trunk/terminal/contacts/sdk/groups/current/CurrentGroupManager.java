/*
 * Keeps one process-wide manager that writes the current cluster and group through
 * CurrentGroupUtils and reports them by broadcast. A CURRENT_INFO_UPDATE reaches
 * setCurrentClusterAndGroup, which stores the pair and sends GROUP_CHANGED. An EXPECT_CURRENT
 * request calls setExpectCurrentGroup and then startOrStopCurrentGroupListener, which registers or
 * drops a content observer. While the flag is true, each observed change reaches
 * MyOnCurrentGroupChangeListener, which sends EXPECT_CURRENT_RESULT. Stopping discards the
 * CurrentGroupUtils instance, and the next start builds a fresh one.
 */
package lte.trunk.terminal.contacts.sdk.groups.current;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class CurrentGroupManager
{
    private static final String TAG = "GroupCurrent.CurrentGroupManager";
    
    /**
     * Only an application context, or null, is ever stored here. volatile lets the unlocked read
     * in getInstance see a fully built instance from another thread.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile CurrentGroupManager mInstance;
    private static final Object mLock = new Object();
    
    private Context mContext;

    private CurrentGroupUtils mCurrentGroupUtils;
    private MyOnCurrentGroupChangeListener mOnCurrentGroupChangeListener;

    /**
     * Because it starts false, no listener runs and no EXPECT_CURRENT_RESULT is sent until an
     * EXPECT_CURRENT request turns it on.
     */
    private boolean expectCurrentGroup = false;   // Save expect current group or not.

    private CurrentGroupManager(Context context)
    {
        mContext = context;
        // Created eagerly so that setCurrentClusterAndGroup can write before any listener starts.
        // After a stop this field is null, and writes only log a failure until a start recreates
        // it.
        mCurrentGroupUtils = new CurrentGroupUtils(mContext);
    }

    public static CurrentGroupManager getInstance(Context context)
    {
        // The context matters only on the first call; later calls return the existing instance and
        // ignore theirs. A null context leaves the manager with a null context for the whole
        // process.
        Context applicationContext = null;
        
        if (context != null)
        {
            applicationContext = context.getApplicationContext();
        }
        
        // The unlocked check skips the lock once the instance exists. The second check under mLock
        // stops two racing threads from each building an instance.
        if (mInstance == null)
        { 
            synchronized (mLock)
            {
                if (mInstance == null)
                {
                    mInstance = new CurrentGroupManager(applicationContext);
                }
            }
        }
        return mInstance;
    }

    public void init()
    {
        ECLog.i(TAG, "init");
    }

    public void destroy()
    {
        ECLog.i(TAG, "init");
        // Drops both helper objects as well as unregistering, so a later start must rebuild them;
        // init does nothing beyond logging.
        stopCurrentGroupListener();
    }

    public void setCurrentClusterAndGroup(String clusterDn, String groupDn)
    {
        ECLog.i(TAG, "setCurrentClusterAndGroup, clusterDn : " 
                + IoUtils.getConfusedText(clusterDn) + " , groupDn : " + IoUtils.getConfusedText(groupDn));

        // Null after any stop. For example, if EXPECT_CURRENT with false arrives and then a
        // CURRENT_INFO_UPDATE, the pair is neither stored nor broadcast.
        if (mCurrentGroupUtils != null)
        {
            // CurrentGroupUtils returns silently when its own checks fail, and the GROUP_CHANGED
            // broadcast below is sent either way.
            mCurrentGroupUtils.setCurrentClusterAndGroup(clusterDn, groupDn);
            // Send group changed broadcast if do set current group Action.
            sendCurrentGroupChangedBroadcast(groupDn);
        }
        else
        {
            ECLog.i(TAG, "setCurrentClusterAndGroup, failed, mCurrentGroupUtils is null");
        }
    }
    
    // Get expect current group flag;
    private boolean isExpectCurrentGroup()
    {
        ECLog.i(TAG, "isExpectCurrentGroup : " + IoUtils.getConfusedText(String.valueOf(expectCurrentGroup)));
        return expectCurrentGroup;
    }
    
    public void setExpectCurrentGroup(boolean expectCurrentGroup)
    {
        ECLog.i(TAG, "setExpectCurrentGroup, expectCurrentGroup : " 
                + IoUtils.getConfusedText(String.valueOf(expectCurrentGroup)));

        this.expectCurrentGroup = expectCurrentGroup;
    }
    
    public void startOrStopCurrentGroupListener()
    {
        // Repeated starts are harmless: existing objects are reused, and CurrentGroupUtils refuses
        // to register a second observer.
        if (isExpectCurrentGroup())
        {
            //如果需要expect current，尝试开启current监听
            startCurrentGroupListener();
        }
        else
        {
            stopCurrentGroupListener();
        }
    }

    private void startCurrentGroupListener()
    {
        ECLog.i(TAG, "startCurrentGroupListener");
        
        // Recreates the helper that stopCurrentGroupListener discarded.
        if (mCurrentGroupUtils == null)
        {
            mCurrentGroupUtils = new CurrentGroupUtils(mContext);
        }

        if (mOnCurrentGroupChangeListener == null)
        {
            mOnCurrentGroupChangeListener = new MyOnCurrentGroupChangeListener(mContext);
        }

        // On a repeated start the registration is skipped, but the listener reference is still
        // replaced.
        mCurrentGroupUtils.startCurrentGroupListen(mOnCurrentGroupChangeListener);
    }

    private void stopCurrentGroupListener()
    {
        ECLog.i(TAG, "stopCurrentGroupListener");
        
        if (mCurrentGroupUtils != null)
        {
            mCurrentGroupUtils.stopCurrentGroupListen();
            // Discarding the instance also discards its last-seen pair. After a restart, the first
            // change is compared against empty strings and is reported even if the values are
            // unchanged.
            mCurrentGroupUtils = null;
        }

        if (mOnCurrentGroupChangeListener != null)
        {
            mOnCurrentGroupChangeListener = null;
        }
    }
    
    /**
     * Static, so it holds no reference to the manager and reaches it through getInstance on each
     * callback.
     */
    private static class MyOnCurrentGroupChangeListener implements CurrentGroupUtils.OnCurrentGroupChangeListener
    {
        private Context context;
        
        MyOnCurrentGroupChangeListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onCurrentGroupChange(String currentCluster, String currentGroup)
        {
            ECLog.i(TAG, "MyOnCurrentGroupChangeListener, onCurrentGroupChange currentCluster : " 
                    + IoUtils.getConfusedText(currentCluster) 
                    + " , currentGroup : " + IoUtils.getConfusedText(currentGroup));
            // Rechecks the flag at callback time. A change that arrives after the flag is cleared,
            // but before the listener is stopped, is dropped.
            boolean expectCurrentGroup = CurrentGroupManager.getInstance(context).isExpectCurrentGroup();
            ECLog.i(TAG, "MyOnCurrentGroupChangeListener, onCurrentGroupChange, isExpectCurrentGroup : " 
                    + IoUtils.getConfusedText(String.valueOf(expectCurrentGroup)));
            if (expectCurrentGroup)
            {
                // This is the manager's application context, so it is null only when the manager
                // itself was built from a null context.
                if (context == null)
                {
                    ECLog.e(TAG, "MyOnCurrentGroupChangeListener, onCurrentGroupChange, mContext is null.");
                    return;
                }
                CurrentGroupManager.getInstance(context).sendCurrentBroadcast(currentCluster, currentGroup);
            }
        }
    }
    
    // send broadcast when change current group
    private void sendCurrentBroadcast(String currentCluster, String currentGroup)
    {
        ECLog.i(TAG, "sendCurrentBroadcast, currentCluster : " 
                + IoUtils.getConfusedText(currentCluster) 
                + " , currentGroup : " + IoUtils.getConfusedText(currentGroup));

        Intent intent = new Intent("lte.trunk.action.EXPECT_CURRENT_RESULT");
        if (Build.VERSION.SDK_INT >= 26)
        {
            // Also deliver to receivers of apps in the background.
            intent.addFlags(16777216);
        }
        intent.putExtra("currentCluster", currentCluster);
        intent.putExtra("currentGroup", currentGroup);
        try
        {
            if (mContext == null)
            {
                ECLog.e(TAG, "sendCurrentBroadcast, mContext is null.");
            }
            else
            {
                // Only receivers that hold lte.trunk.permission.RECEIVE_EXPECT_CURRENT are
                // delivered this intent.
                mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_EXPECT_CURRENT");
                ECLog.i(TAG, "sendCurrentBroadcast, success.");
            }
        }
        catch (Exception e)
        {
            // Send failures are logged with the stack trace and not rethrown, so callers never
            // learn of them.
            ECLog.i(TAG, "sendCurrentBroadcast, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    // send broadcast when change current group
    private void sendCurrentGroupChangedBroadcast(String currentGroup)
    {
        ECLog.i(TAG, "sendCurrentGroupChangedBroadcast, currentGroup : " + IoUtils.getConfusedText(currentGroup));

        Intent intent = new Intent("lte.trunk.action.GROUP_CHANGED");
        if (Build.VERSION.SDK_INT >= 26)
        {
            // Also deliver to receivers of apps in the background.
            intent.addFlags(16777216);
        }
        // Only the group value is carried, under the key groupID; the cluster is not included.
        intent.putExtra("groupID", currentGroup);
        try
        {
            if (mContext == null)
            {
                ECLog.e(TAG, "sendCurrentGroupChangedBroadcast, mContext is null.");
            }
            else
            {
                // Only receivers that hold lte.trunk.permission.GROUP_CALL are delivered this
                // intent.
                mContext.sendBroadcast(intent, "lte.trunk.permission.GROUP_CALL");
                ECLog.i(TAG, "sendCurrentGroupChangedBroadcast, success.");
            }
        }
        catch (Exception e)
        {
            ECLog.i(TAG, "sendCurrentGroupChangedBroadcast, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }
}
