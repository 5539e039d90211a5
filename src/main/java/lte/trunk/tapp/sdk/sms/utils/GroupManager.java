/*
 * Lazily created singleton that chooses btrunc or normal implementations of Group, GroupCluster
 * and GroupMemQueryUtil by asking PlatformOperator for the mode on every call. Nothing is cached,
 * so each call returns a new object matching the mode at that moment.
 */
package lte.trunk.tapp.sdk.sms.utils;

import lte.trunk.tapp.sdk.dc.contacts.BtruncGroup;
import lte.trunk.tapp.sdk.dc.contacts.BtruncGroupCluster;
import lte.trunk.tapp.sdk.dc.contacts.Group;
import lte.trunk.tapp.sdk.dc.contacts.GroupCluster;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.PlatformOperator;

public class GroupManager
{

    private static final String TAG = "GroupManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance; the
     * second null check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    private static volatile GroupManager mInstance;

    public static GroupManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (GroupManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new GroupManager();
                }
            }
        }
        return mInstance;
    }

    private GroupManager()
    {
    }

    public Group getGroup()
    {
        if (isBtruncMode())
        {
            MyLog.i(TAG, "btrunc mode get Btrunc Group");
            return new BtruncGroup();
        }
        MyLog.i(TAG, "noraml mode get normal Group");
        return new Group();
    }

    public GroupCluster getGroupCluster()
    {
        if (isBtruncMode())
        {
            MyLog.i(TAG, "btrunc mode get Btrunc GroupCluster");
            return new BtruncGroupCluster();
        }
        MyLog.i(TAG, "noraml mode get normal GroupCluster");
        return new GroupCluster();
    }

    private boolean isBtruncMode()
    {
        return PlatformOperator.isBtruncMode();
    }

    public GroupMemQueryUtil getGroupMemQueryUtil()
    {
        if (isBtruncMode())
        {
            MyLog.i(TAG, "btrunc mode get BtruncGroupMemQueryUtil");
            return new BtruncGroupMemQueryUtil();
        }
        MyLog.i(TAG, "noraml mode get normal GroupMemQueryUtil");
        return new GroupMemQueryUtil();
    }
}
