/*
 * Base for the group-member tasks and holder of the state they share: type, priority, group DN,
 * handler, context and a GroupUtil3GPP instance. Its run does nothing and compareTo treats every
 * pair as equal, so subclasses override both to do work and to be ordered.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import lte.trunk.terminal.contacts.utils.GroupUtil3GPP;

/**
 * group member base task class
 * */
public class GroupMemberBaseTask implements Runnable,Comparable
{
	/**
	 * Task type codes kept in mType; the full-download subclass sets 0.
	 */
	public static final int TYPE_FULL_DOUWNLOAD = 0;
		
	
    public static final int TYPE_INCREMENT = 1;	
	
    public static final int TYPE_USER_OPERATION = 2;

    
    /**
     *  define the priority before running.
     * */
    protected long mPriority;
	
	/**
     *  taskType
     * */
	protected int mType;
	
	
    /**
     * mGroupDn
     * */
	protected String mGroupDn;
	
    /**
     * Each task creates its own GroupUtil3GPP when constructed.
     */
    protected GroupUtil3GPP mGroupUtil = new GroupUtil3GPP();

    /**
     * message handler
     * */
	protected Handler mMessageHandler;
	

    /**
     * context
    */
	protected Context mContext;

	public long getPriority()
	{
		return mPriority;
	}



	public void setPriority(long priority)
	{
		this.mPriority = priority;
	}



	public int getTaskType()
	{
		return mType;
	}


	public String getGroupDn()
	{
		return mGroupDn;
	}


	public void setGroupDn(String groupDn)
	{
		this.mGroupDn = groupDn;
	}


	@Override
	public int compareTo(@NonNull Object obj)
	{
		return 0;
	}


	@Override
	public void run()
	{
		
	}
	
	
}
