/*
 * Process-wide singleton that subscribes to push callbacks from PushStatusClient and turns each
 * one into a startService request. The no-argument registerPushCallback looks up the client
 * through EcontactFactory and hands it to the synchronized overload. That overload creates one
 * group listener and one contacts listener on first use and registers them with the client. Each
 * listener method logs, then calls a private notify method that builds an ACTION_ECON_INFO_CHANGE
 * intent with an integer "type" extra and payload extras. The intent targets GroupLogService, or
 * EcontactsLogService for the contacts-list update, and every notify method returns early when the
 * stored context is null.
 */
package lte.trunk.terminal.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.PushStatusClient;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

public class CallbackEntrance
{
	private static final String TAG = "CallbackEntrance";

	/**
	 * Guards only the creation block in getInstance; the volatile instance field lets the unlocked
	 * first null check see a fully built object.
	 */
	private static final Object mLock = new Object();

	@SuppressLint("StaticFieldLeak")
	private static volatile CallbackEntrance mCallbackEntrance;

	/**
	 * Application context captured by the first getInstance call; it stays null if that call
	 * passed null, and then every notify method just logs and returns.
	 */
	private Context mContext;

	/**
	 * Built once on the first registration and then reused, so every later registration hands the
	 * same listener object to the client.
	 */
	private PushStatusClient.GroupInfoUpdateListener mGroupInfoUpdateListener;

	private PushStatusClient.EContactsInfoUpdateListener mEContactsInfoUpdateListener;

	private CallbackEntrance(Context context)
	{
		// 保存一个Application级别的Context引用
		mContext = context;
	}

	/**
	 * 注册PUSH通道的回调监听
	 */
	public void registerPushCallback()
	{
		ECLog.i(TAG, "registerPushCallback, self : " + IoUtils.getConfusedText(toString()));
		// Each lookup is checked before use because either step can return null; a null factory or
		// client ends registration with only a log line.
		if (EcontactFactory.getInstance() == null)
		{
			ECLog.i(TAG, "registerPushCallback, EcontactFactory.getInstance() is null,return.");
			return;
		}

		if (EcontactFactory.getInstance().getPushStatusClient() == null)
		{
			ECLog.i(TAG, "registerPushCallback, EcontactFactory.getInstance().getPushStatusClient() is null,return.");
			return;
		}

		PushStatusClient pushStatusClient = EcontactFactory.getInstance().getPushStatusClient();
		registerPushCallback(pushStatusClient);
	}

	/**
	 * 向PushStatusClient中注册PUSH通道的回调监听
	 */
	public synchronized void registerPushCallback(PushStatusClient pushStatusClient)
	{
		// Synchronized so two threads cannot both see a null listener field and create two
		// listeners; the null check keeps a null client from reaching the register calls.
		if (pushStatusClient == null)
		{
			ECLog.i(TAG, "registerPushCallback, pushStatusClient is null,return.");
			return;
		}

		ECLog.i(TAG, "registerPushCallback, self : " + IoUtils.getConfusedText(toString()) + " , pushStatusClient : " + IoUtils
				.getConfusedText(pushStatusClient.toString()));
		// 创建回调监听，并向PushStatusClient中注册
		if (mGroupInfoUpdateListener == null)
		{
			mGroupInfoUpdateListener = new PushStatusClient.GroupInfoUpdateListener()
			{
				@Override
				public void onGroupListUpdate(String GEtag)
				{
					// Inside the anonymous class, toString refers to the listener, not to
					// CallbackEntrance, so these logs identify which listener object fired.
					ECLog.i(TAG,
							"onGroupListUpdate, listener : " + IoUtils.getConfusedText(toString()) + " , GEtag : " + IoUtils
									.getConfusedText(GEtag));

					notifyUpdatingGroupList(GEtag);
				}

				@Override
				public void onGroupAttrUpdate(String groupIdList)
				{
					ECLog.i(TAG,
							"onGroupAttrUpdate, listener : " + IoUtils.getConfusedText(toString()) + " , groupIdList : " + IoUtils
									.getConfusedText(groupIdList));

					notifyUpdatingGroupAttr(groupIdList);
				}

				@Override
				public void onGroupMemberUpdate(String groupIdList, String groupMemberOPId, String GMEtagList)
				{
					ECLog.i(TAG,
							"onGroupMemberUpdate, listener : " + IoUtils.getConfusedText(toString()) + " , groupIdList : "
									+ IoUtils.getConfusedText(groupIdList) + ",groupMemberOPId : " + IoUtils
									.getConfusedText(groupMemberOPId) + ",GMEtagList : " + IoUtils.getConfusedText(GMEtagList));

					notifyUpdatingGroupMember(groupIdList, groupMemberOPId, GMEtagList);

				}

				@Override
				public void onScanGroupListUpdate()
				{
					ECLog.i(TAG, "onScanGroupListUpdate, listener : " + IoUtils.getConfusedText(toString()));

					notifyUpdatingScanGroupList();
				}

				@Override
				public void onClusterAttrUpdate(String clusterDN, String clusterName)
				{
					ECLog.i(TAG,
							"onClusterAttrUpdate, listener : " + IoUtils.getConfusedText(toString()) + " , clusterDN : " + IoUtils
									.getConfusedText(clusterDN) + ",clusterName : " + IoUtils.getConfusedText(clusterName));

					notifyUpdatingClusterAttr(clusterDN, clusterName);
				}

				@Override
				public void onClusterDelete(String clusterDN)
				{
					ECLog.i(TAG,
							"onClusterDelete, listener : " + IoUtils.getConfusedText(toString()) + " , clusterDN : " + IoUtils
									.getConfusedText(clusterDN));

					notifyDeleteCluster(clusterDN);
				}

				@Override
				public void onClusterOrGroupUpdate(String clusterDN, String modifiedID)
				{
					ECLog.i(TAG,
							"onClusterOrGroupUpdate, listener : " + IoUtils.getConfusedText(toString()) + " , clusterDN : " + IoUtils
									.getConfusedText(clusterDN) + ",modifiedID : " + IoUtils.getConfusedText(modifiedID));

					notifyClusterOrGroupUpdate(clusterDN, modifiedID);
				}
			};
		}
		// Registration runs on every call even when the listener already existed, so a second
		// client passed in later gets the same listener objects attached.
		pushStatusClient.registerGroupInfoUpdateListener(mGroupInfoUpdateListener);

		if (mEContactsInfoUpdateListener == null)
		{
			mEContactsInfoUpdateListener = new PushStatusClient.EContactsInfoUpdateListener()
			{
				@Override
				public void onEContactsListUpdate()
				{
					ECLog.i(TAG, "onEContactsListUpdate, listener : " + IoUtils.getConfusedText(toString()));

					notifyUpdatingEContactsList();
				}
			};
		}
		pushStatusClient.registerEContactsInfoUpdateListener(mEContactsInfoUpdateListener);

	}

	/**
	 * 获取CallbackEntrance实体的单例
	 *
	 * @param context 上下文实例
	 * @return CallbackEntrance实体对象
	 */
	public static CallbackEntrance getInstance(Context context)
	{
		// Local copy that shadows the field; it only matters when this call is the one that
		// constructs the singleton.
		Context mContext = null;
		// 保存一个Application级别的Context引用
		if (context != null)
		{
			mContext = context.getApplicationContext();
		}

		if (null == mCallbackEntrance)
		{
			synchronized (mLock)
			{
				// Second check under the lock stops two racing callers from each creating an
				// instance. Once an instance exists, the context argument is ignored, so a later
				// call cannot replace a null context.
				if (null == mCallbackEntrance)
				{
					mCallbackEntrance = new CallbackEntrance(mContext);
				}
			}
		}
		return mCallbackEntrance;
	}

	/**
	 * 数据变更通知（集群或群组信息变更）
	 */
	private void notifyClusterOrGroupUpdate(String clusterDN, String modifiedID)
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyClusterOrGroupUpdate, mContext is null, return");
			return;
		}

		// All notify methods use this same action; the receiving service tells the events apart by
		// the "type" extra, which is 7 here, together with the cluster DN and modified id.
		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("clusterlistdn", clusterDN);
		intent.putExtra("clusterlistmodifyid", modifiedID);
		intent.putExtra("type", 7);

		// setClass makes the intent explicit, so GroupLogService is chosen by class and the action
		// string does not select the receiver.
		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);

	}

	/**
	 * 下载集群修改的消息
	 */
	private void notifyUpdatingClusterAttr(String clusterDN, String clusterName)
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyUpdatingClusterAttr, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("clusterlistdn", clusterDN);
		intent.putExtra("clusterlistname", clusterName);
		intent.putExtra("type", 5);

		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);

	}

	/**
	 * 删除集群
	 */
	protected void notifyDeleteCluster(String clusterDN)
	{
		// Unlike the other notify methods this one is protected, so same-package code and
		// subclasses can call or override it.
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyDeleteCluster, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("clusterlistdn", clusterDN);
		intent.putExtra("type", 6);

		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);
	}

	/**
	 * 下载组成员
	 *
	 * @param groupIdList 需要更新成员的群组ID列表
	 * @param groupMemberOPId 当前操作成员的id
	 * @param GMEtagList 组成员E-Tag列表
	 */
	private void notifyUpdatingGroupMember(String groupIdList, String groupMemberOPId, String GMEtagList)
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyUpdatingGroupMember, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("grouplist", groupIdList);
		intent.putExtra("groupmemberopid", groupMemberOPId);
		intent.putExtra("GMEtag", GMEtagList);
		// Carries three payload extras, the most of any notify method, all passed through from
		// onGroupMemberUpdate unchanged.
		intent.putExtra("type", 3);

		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);
	}

	/**
	 * 下载组属性
	 *
	 * @param groupIdList 需要更新属性的群组ID列表
	 */
	private void notifyUpdatingGroupAttr(String groupIdList)
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyUpdatingGroupAttr, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("grouplist", groupIdList);
		intent.putExtra("type", 2);

		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);
	}

	/**
	 * 更新组列表
	 */
	private void notifyUpdatingGroupList(String GEtag)
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyUpdatingGroupList, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("type", 1);
		intent.putExtra("GEtag", GEtag);

		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);
	}

	/**
	 * 更新扫描组列表
	 */
	private void notifyUpdatingScanGroupList()
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyUpdatingScanGroupList, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		intent.putExtra("type", 4);

		intent.setClass(mContext, GroupLogService.class);
		mContext.startService(intent);
	}

	/**
	 * 下载通讯录列表变更的消息
	 */
	private void notifyUpdatingEContactsList()
	{
		if (mContext == null)
		{
			ECLog.i(TAG, "notifyUpdatingEContactsList, mContext is null, return");
			return;
		}

		Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");

		// Uses type 1 just as notifyUpdatingGroupList does, but it targets EcontactsLogService, so
		// the target class keeps the two events apart.
		intent.putExtra("type", 1);

		intent.setClass(mContext, EcontactsLogService.class);
		mContext.startService(intent);

	}
}
