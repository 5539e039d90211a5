/*
 * Observes the cluster table through a ContentObserver and reads or writes the current cluster and
 * group through the group info database. TDUtils.isBtruncMode picks between the Btrunc and the
 * default table and calls. On each change, the observer re-reads both values, compares them with
 * the last pair it saw, and calls the listener only when either value differs.
 * startCurrentGroupListen and stopCurrentGroupListen bracket that observation, while
 * setCurrentClusterAndGroup writes directly whether or not anything is listening.
 */
package lte.trunk.terminal.contacts.sdk.groups.current;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.Arrays;
import java.util.HashMap;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class CurrentGroupUtils
{
    private static final String TAG = "GroupCurrent.CurrentGroupUtils";

    private Context mContext;
    /**
     * Set when registration is attempted and cleared only by unregister. While it is non-null,
     * registerCurrentGroupObserver returns without registering again.
     */
    private ContentObserver mCurrentCroupObserver;
    private OnCurrentGroupChangeListener mOnCurrentGroupChangeListener;
    /**
     * Last reported pair. It stays null until the first change check, after which it always holds
     * a non-null value, possibly empty.
     */
    private String mCurrentCluster;
    private String mCurrentGroup;

    public CurrentGroupUtils(Context context)
    {
        mContext = context;
    }

    public void startCurrentGroupListen(OnCurrentGroupChangeListener onCurrentGroupChangeListener)
    {
        ECLog.i(TAG, "setOnCurrentGroupChangeListener");

        // The observer is registered before the listener is stored. onChange checks the listener
        // for null, so a change landing in between is skipped.
        registerCurrentGroupObserver();
        mOnCurrentGroupChangeListener = onCurrentGroupChangeListener;
    }
    
    public void stopCurrentGroupListen()
    {
        ECLog.i(TAG, "stopCurrentGroupListen");
        
        // Unregistering before the listener is cleared means no further onChange calls arrive for
        // this observer.
        unregisterCurrentGroupObserver();
        if (mOnCurrentGroupChangeListener != null)
        {
            mOnCurrentGroupChangeListener = null;   
        }
    }

    private void registerCurrentGroupObserver()
    {
        ECLog.i(TAG, "registerCurrentGroupObserver");
        
        if (mContext == null)
        {
            ECLog.e(TAG, "registerCurrentGroupObserver mContext is null");
            return;
        }
        
        if (mContext.getContentResolver() == null)
        {
            ECLog.e(TAG, "registerCurrentGroupObserver mContext.getContentResolver() is null");
            return;
        }
        
        if (mCurrentCroupObserver != null)
        {
            ECLog.e(TAG, "registerCurrentGroupObserver mCurrentCroupObserver is not null, it is registered.");
            return;
        }

        try
        {
            // new Handler() binds to the calling thread's Looper, so onChange runs on that thread.
            // On a thread without a Looper, the constructor throws, the catch logs it, and nothing
            // is registered.
            mCurrentCroupObserver = new ContentObserver(new Handler())
            {
                @Override
                public void onChange(boolean selfChange)
                {
                    super.onChange(selfChange);

                    ECLog.i(TAG, "mCurrentCroupObserver onChange");
                    if (mOnCurrentGroupChangeListener != null)
                    {
                        // The database is read only while a listener is set.
                        HashMap<String, String> currentInfoMap = getCurrentClusterAndGroup();
                        notifyCurrentGroupChangeIfChanged(currentInfoMap);
                    }
                }
            };            

            Uri uri = null;
            // The table is chosen once, at registration. A later mode switch leaves the observer
            // on the table chosen here until the next stop and start.
            if (TDUtils.isBtruncMode())
            {
                ECLog.i(TAG, "registerCurrentGroupObserver uri is BtruncECluster");
                uri = EContactsContract.BtruncECluster.CONTENT_URI;
            }
            else
            {
                uri = EContactsContract.ECluster.CONTENT_URI;
            }
            // With notifyForDescendants true, changes to any URI under the table's content URI
            // also trigger onChange.
            mContext.getContentResolver().registerContentObserver(uri, true, mCurrentCroupObserver);

        }
        catch (Exception e)
        {
            ECLog.e(TAG, "registerCurrentGroupObserver exception:" + Arrays.toString(e.getStackTrace()));
        }
    }
    
    private void notifyCurrentGroupChangeIfChanged(HashMap<String, String> currentInfoMap)
    {
        // Empty defaults make a null map, from a missing context or database, count as an empty
        // pair. An empty pair is reported if a non-empty pair was seen last.
        String currentCluster = "";
        String currentGroup = "";
        
        if (null != currentInfoMap)
        {
            if (TDUtils.isBtruncMode())
            {
                currentCluster = currentInfoMap.get("ecluster_dn");
                currentGroup = currentInfoMap.get("current_egroup");
            }
            else
            {
                currentCluster = currentInfoMap.get("ecluster_dn");
                currentGroup = currentInfoMap.get("current_egroup");
            }
        }
        
        // Normalising both sides makes null and empty compare equal. For example, null values with
        // no prior pair give "" against "", so nothing is reported.
        currentGroup = (null == currentGroup) ? "" : currentGroup;
        currentCluster = (null == currentCluster) ? "" : currentCluster;
        mCurrentCluster = (null == mCurrentCluster) ? "" : mCurrentCluster;
        mCurrentGroup = (null == mCurrentGroup) ? "" : mCurrentGroup;
        
        ECLog.i(TAG, "notifyCurrentGroupChangeIfChanged, currentCluster : " + IoUtils.getConfusedText(currentCluster) 
            + " , currentGroup : " + IoUtils.getConfusedText(currentGroup));
        ECLog.i(TAG, "notifyCurrentGroupChangeIfChanged, old mCurrentCluster : " 
                + IoUtils.getConfusedText(mCurrentCluster) + " , old mCurrentGroup : " 
                + IoUtils.getConfusedText(mCurrentGroup));
        
        boolean isChanged = true;
        // Example: the last pair is ("c1","g1") and the new pair is ("c1","g2"). The group
        // differs, so ("c1","g2") is stored and passed to the listener; the next onChange with the
        // same values reports nothing.
        if (currentCluster.equals(mCurrentCluster) && currentGroup.equals(mCurrentGroup))
        {
            isChanged = false;
        }
        else
        {
            mCurrentCluster = currentCluster;
            mCurrentGroup = currentGroup;
        }
        ECLog.i(TAG, "notifyCurrentGroupChangeIfChanged, isChanged : " + IoUtils.getConfusedText(String.valueOf(isChanged)));
        
        if (isChanged)
        {
            // The listener is non-null here because onChange checked it just before, on the same
            // handler thread.
            mOnCurrentGroupChangeListener.onCurrentGroupChange(currentCluster, currentGroup);
        }
    }

    private void unregisterCurrentGroupObserver()
    {
        ECLog.i(TAG, "unregisterCurrentGroupObserver");
        
        if (mContext == null)
        {
            ECLog.e(TAG, "unregisterCurrentGroupObserver mContext is null");
            return;
        }
        
        if (mContext.getContentResolver() == null)
        {
            ECLog.e(TAG, "unregisterCurrentGroupObserver mContext.getContentResolver() is null");
            return;
        }
        
        if (mCurrentCroupObserver == null)
        {
            ECLog.e(TAG, "unregisterCurrentGroupObserver mCurrentCroupObserver is null");
            return;
        }
        
        try
        {
            mContext.getContentResolver().unregisterContentObserver(mCurrentCroupObserver);
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "unregisterCurrentGroupObserver exception:" + Arrays.toString(e.getStackTrace()));
        }
        finally
        { 
            // Cleared even when unregistering throws, so the next register attempt can build a new
            // observer.
            mCurrentCroupObserver = null;
        }
    }
    
    // Get current Cluster id and group id;
    private HashMap<String, String> getCurrentClusterAndGroup()
    {   
        // Returns null whenever a dependency is missing, and the caller treats null as an empty
        // pair.
        if (mContext == null)
        {
            ECLog.e(TAG, "getCurrentClusterAndGroup mContext is null");
            return null;
        }
        
        if (mContext.getContentResolver() == null)
        {
            ECLog.e(TAG, "getCurrentClusterAndGroup mContext.getContentResolver() is null");
            return null;
        }
        
        if (EcontactFactory.getInstance() == null)
        {
            ECLog.e(TAG, "getCurrentClusterAndGroup EcontactFactory.getInstance() is null");
            return null;
        }
        
        if (EcontactFactory.getInstance().getGroupInfoDb() == null)
        {
            ECLog.e(TAG, "getCurrentClusterAndGroup EcontactFactory.getInstance().getGroupInfoDb() is null");
            return null;
        }

        HashMap<String, String> currentInfoMap = null;
        
        if (TDUtils.isBtruncMode())
        {
            ECLog.i(TAG, "getCurrentClusterAndGroup btrunc");
            // Both queries return a map, which notifyCurrentGroupChangeIfChanged reads under the
            // keys ecluster_dn and current_egroup.
            currentInfoMap = EcontactFactory.getInstance().getGroupInfoDb().getBtruncCurrentClusterAndGroup(mContext.getContentResolver());
        }
        else
        {
            currentInfoMap = EcontactFactory.getInstance().getGroupInfoDb().getCurrentClusterAndGroup(mContext.getContentResolver()); 
        }
        
        return currentInfoMap;
    }
    
    // set current Cluster id and group id;
    public void setCurrentClusterAndGroup(String clusterDn, String groupDn)
    {
        ECLog.i(TAG, "setCurrentClusterAndGroup, clusterDn : " + IoUtils.getConfusedText(clusterDn) 
            + " , groupDn : " + IoUtils.getConfusedText(groupDn));
        
        if (mContext == null)
        {
            ECLog.e(TAG, "setCurrentClusterAndGroup mContext is null");
            return;
        }
        
        if (mContext.getContentResolver() == null)
        {
            ECLog.e(TAG, "setCurrentClusterAndGroup mContext.getContentResolver() is null");
            return;
        }
       
        if (EcontactFactory.getInstance() == null)
        {
            ECLog.e(TAG, "setCurrentClusterAndGroup EcontactFactory.getInstance() is null");
            return;
        }
        
        if (EcontactFactory.getInstance().getGroupInfoDb() == null)
        {
            ECLog.e(TAG, "setCurrentClusterAndGroup EcontactFactory.getInstance().getGroupInfoDb() is null");
            return;
        }
        
        if (TDUtils.isBtruncMode())
        {
            ECLog.i(TAG, "setCurrentClusterAndGroup btrunc");
            EcontactFactory.getInstance().getGroupInfoDb().setBtruncCurrentClusterAndGroup(mContext.getContentResolver(), clusterDn, groupDn);
        }
        else
        {
            EcontactFactory.getInstance().getGroupInfoDb().setCurrentClusterAndGroup(mContext.getContentResolver(), clusterDn, groupDn);
        }
    }
    
    /**
     * Implementations are called on the observer's handler thread, with both values non-null but
     * possibly empty.
     */
    public interface OnCurrentGroupChangeListener
    {
        void onCurrentGroupChange(String currentCluster, String currentGroup);
    }
}
