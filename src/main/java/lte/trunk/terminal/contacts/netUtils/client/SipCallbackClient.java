/*
 * Bridges the group management SIP stack and the terminal's group services: it issues subscribe
 * and publish requests through a SipManager, and handles the callbacks that come back. Each
 * callback first checks its callId against the callIds saved elsewhere, then hands the result to
 * GroupLogService3GPP or GroupMembersService3GPP as an explicit service intent. Failed subscribes
 * are retried on alarms whose delay grows with a per-kind retry counter. Successful subscribes
 * schedule a re-subscribe alarm shortly before expiry. Group file subscriptions are tracked in an
 * index-to-callId map, which links each response to its alarm request code and to the next
 * subscription in the sequence.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SipManager;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.terminal.contacts.FailureRetryAlarmManager;
import lte.trunk.terminal.contacts.GroupLogService3GPP;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersService3GPP;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

/**
 * GMC SIP 回调.
 *
 */
public class SipCallbackClient extends BaseSipProxy
{
    /**
     * log.
     */
    private static final String TAG = "SipCallbackClient";

    /**
     * group订阅超时重试次数.
     */
    private int mSubscribleGroupRetryTimes = 0;

    /**
     * Counts affiliated group subscribe retries so getDelayTimeMills can lengthen the delay; it is
     * reset to 0 only when cancelSubscribeAffiliatedTimeOutRetryAlarm is called with resetTimes
     * true.
     */
    private int mSubscribeAffiliatedGroupTimes = 0;

    /**
     * 错误订阅回执.
     */
    private static final String ERROR_SUBSCRIBE_RETURN = "-1";

    /**
     * Context.
     */
    private Context mContext;

    /**
     * GMC sipManager.
     */
    private SipManager gmcSipManager;

    /**
     * 延时管理器.
     */
    private FailureRetryAlarmManager mFailureRetryAlarmManager;

    /**
     * Fixed alarm request codes, one per alarm kind, so the cancel methods can stop the same alarm
     * that was scheduled; per-group re-subscribe codes are computed as subscribe index plus the
     * base of 10010.
     */
    private static final int REQUESTCODE_SUBSCRIBE_AFFILIATEDGROUP_TIME_OUT = 10001;

    private static final int REQUESTCODE_SUBSCRIBE_GROUP_TIME_OUT = 10002;

    private static final int REQUESTCODE_REGSUBSCRIBE_AFFILIATEDGROUP = 10004;

    private static final int REQUESTCODE_REGSUBSCRIBE_GROUP_BASE = 10010;

    /**
     * Maps each group subscribe index to the callId returned for it; written only by
     * subscribeGroupFile and emptied only by cancelAllReSubscribeGroupAlarm.
     */
    private HashMap<Integer, String> mSubscribeGroupIndexCallIdMap;

    /**
     * One minute in milliseconds, the base unit of the retry back-off.
     */
    public static final int TIME_UNIT = 60 * 1000;

    public SipCallbackClient(Context context)
    {
        mContext = context;
        // The config name "GMCConfig" is also used wherever the manager is recreated lazily below.
        gmcSipManager = new SipManager(context, this, "GMCConfig");
        // 延时管理器
        mFailureRetryAlarmManager = new FailureRetryAlarmManager(mContext);
        mSubscribeGroupIndexCallIdMap = new HashMap<Integer, String>();
    }

    /**
     * 订阅affiliated group消息返回.
     *
     * @param result 结果
     */
    @Override
    public void onSubscribeAffiliatedGroupResponse(String callId, int result, int expires)
    {
        // The super call runs first; after that, any non-zero result (fail 1 or timeout 2) is
        // handled the same way, as a retry.
        super.onSubscribeAffiliatedGroupResponse(callId, result, expires);
        ECLog.i(TAG, "onSubscribeAffiliatedGroupResponse, success(0)/fail(1)/timeout(2), result: " + result);

        // 订阅失败(1)或超时(2), 做超时重试.
        if (result != 0)
        {
            handleSubscribeAffiliatedGroupTimeOutRetry(callId);
        }
        else
        {
            ECLog.i(TAG, "onSubscribeAffiliatedGroupResponse, expires: " + expires);
            // Only success reaches here; the re-subscribe alarm is based on the expires value the
            // server granted.
            handleReSubscribeAffiliatedGroup(callId, expires);
        }
    }

    /**
     * 订阅group notify消息返回.
     *
     * @param result 结果
     */
    @Override
    public void onSubscribeGroupFileResponse(String callId, int result, int expires)
    {
        // On success the re-subscribe alarm is set before the next subscription is triggered; both
        // look up callId in mSubscribeGroupIndexCallIdMap, so the entry must still be present.
        super.onSubscribeGroupFileResponse(callId, result, expires);
        ECLog.i(TAG, "onSubscribeGroupFileResponse, success(0)/fail(1)/timeout(2), result: " + result);

        // 订阅失败(1)或超时(2), 做超时重试.
        if (result != 0)
        {
            handleSubscribeGroupTimeOutRetry(callId);
        }
        else
        {
            handleReSubscribeGroup(callId, expires);
            handleNextSubscribeGroup(callId);
        }

    }

    /**
     * 上一次Publish的Affiliated Group的数据, 更新的结果.
     *
     * @param callId callId
     * @param result 结果
     */
    @Override
    public void onPublishAffiliatedGroupResponse(String callId, int result)
    {
        super.onPublishAffiliatedGroupResponse(callId, result);
        // Without a callId the service could not match the result to its pending publish, so the
        // response is dropped.
        if (TextUtils.isEmpty(callId))
        {
            ECLog.e(TAG, "onPublishAffiliatedGroupResponse callId is null.");
            return;
        }

        ECLog.i(TAG, "onPublishAffiliatedGroupResponse, success(0)/fail(1)/timeout(2), callId: " + callId
                + " reason: " + result);

        // The result is forwarded as is, whether success, fail or timeout; GroupLogService3GPP
        // decides what to do with it.
        Intent intent = new Intent("lte.trunk.terminal.intent.action.PUBLISH_AFFILIATED_GROUP_RESULT");
        intent.putExtra("callid", callId);
        intent.putExtra("result", result);
        intent.setClass(mContext, GroupLogService3GPP.class);
        mContext.startService(intent);
    }

    /**
     * Sip回调.
     *
     * @param groupInfo 内容
     */
    @Override
    public void onDlgNotifyAffiliatedGroup(AffiliatedGroupInfo groupInfo)
    {
        super.onDlgNotifyAffiliatedGroup(groupInfo);
        ECLog.i(TAG, "Affiliated Group Callback.");

        if (null == groupInfo)
        {
            ECLog.e(TAG, "onDlgNotifyAffiliatedGroup groupInfo is null.");
            return;
        }

        // 获取Affiliated Group
        HashMap<String, String> hashMap = groupInfo.getmAffiliatedGroup();
        if (null == hashMap)
        {
            ECLog.e(TAG, "onDlgNotifyAffiliatedGroup hashMap is null.");
            return;
        }

        // Each check returns quietly, so a notify with no info, no group map or no callId produces
        // no intent.
        if (TextUtils.isEmpty(groupInfo.getCallId()))
        {
            ECLog.e(TAG, "onDlgNotifyAffiliatedGroup callId is null.");
            return;
        }

        // 获取以前存储的订阅callId.
        String subscribeCallId =
                EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP()
                        .getSubscribeAffiliatedGroupsCallId();
        ECLog.i(TAG, "onDlgNotifyAffiliatedGroup, saved callId: " + IoUtils.getConfusedText(subscribeCallId)
                + " new callId: " + IoUtils.getConfusedText(groupInfo.getCallId()) + " scanswitch:" + groupInfo
                .getmScanSwitch());
        ArrayList<String> scanGroupList = new ArrayList<String>();
        // Only a notify for the currently saved affiliated subscription is processed; notifies
        // from older or unknown dialogs are logged and ignored.
        if (groupInfo.getCallId().equals(subscribeCallId))
        {

            // 将信息的GroupList数据取出并插入list
            boolean finalResult = false;

            // 订阅信息为空则按照空组处理
            if (hashMap.size() == 0)
            {
                ECLog.i(TAG, "affiliated group count is 0");

                Intent intent = new Intent("lte.trunk.terminal.intent.action.AFFILIATED_GROUP_NOTIFY");
                intent.putExtra("callid", groupInfo.getCallId());
                intent.putExtra("scanswitch", groupInfo.getmScanSwitch());
                intent.putStringArrayListExtra("grouplist", scanGroupList);
                intent.setClass(mContext, GroupLogService3GPP.class);
                mContext.startService(intent);
                return;

            }
            else
            {
                // Every entry must have the exact, case-sensitive value "affiliated"; the first
                // other value stops the loop with finalResult false. For example, {A=affiliated,
                // B=affiliating} is ignored as not final, and the partly filled list is discarded.
                for (Map.Entry<String, String> entry : hashMap.entrySet())
                {
                    ECLog.i(TAG, "key= " + IoUtils.getConfusedText(entry.getKey()) + " and value= " + IoUtils
                            .getConfusedText(entry.getValue()));
                    scanGroupList.add(entry.getKey());
                    if ("affiliated".equals(entry.getValue()))
                    {
                        finalResult = true;
                    }
                    else
                    {
                        finalResult = false;
                        break;
                    }
                }
            }

            // Reached only with a non-empty map whose entries are all "affiliated", so grouplist
            // holds every key of the map.
            if (finalResult)
            {
                // 通知service
                Intent intent = new Intent("lte.trunk.terminal.intent.action.AFFILIATED_GROUP_NOTIFY");
                intent.putExtra("callid", groupInfo.getCallId());
                intent.putExtra("scanswitch", groupInfo.getmScanSwitch());
                intent.putStringArrayListExtra("grouplist", scanGroupList);
                intent.setClass(mContext, GroupLogService3GPP.class);
                mContext.startService(intent);
            }
            else
            {
                ECLog.i(TAG, "not final result, ignore this message.");
            }
        }
        else
        {
            ECLog.i(TAG, "onDlgNotifyAffiliatedGroup, callId not match, ignore this notify.");
        }
    }

    /**
     * Sip回调.
     *
     * @param sipInfo sip 消息
     */
    @Override
    public void onDlgNotifyGroupFile(SipInfo sipInfo)
    {
        super.onDlgNotifyGroupFile(sipInfo);
        ECLog.i(TAG, "Group Info Callback.");
        if (null == sipInfo)
        {
            ECLog.e(TAG, "onDlgNotifyGroupFile sipInfo is null.");
            return;
        }

        if (TextUtils.isEmpty(sipInfo.callId))
        {
            ECLog.e(TAG, "onDlgNotifyGroupFile, callId is empty, return.");
            return;
        }

        // 校验callId, 以前保存的callId+本次notify中的callId
        boolean isSubscribeCallIdExist = EcontactFactory.getInstance().getGroupLogManager3GPP()
                .getGroupInfoProcessor3GPP().isSubscribeGroupsCallIdExist(sipInfo.callId);

        ECLog.i(TAG, "onDlgNotifyGroupFile, isSubscribeCallIdExist: " + isSubscribeCallIdExist + " new callId: "
                + IoUtils.getConfusedText(sipInfo.callId));

        if (isSubscribeCallIdExist)
        {
            // The notify body is passed on as raw text; parsing happens in
            // GroupMembersService3GPP.
            Intent sendRawXmlIntent = new Intent("lte.trunk.terminal.intent.action.GROUP_NOTIFY");
            sendRawXmlIntent.putExtra("body", sipInfo.body);
            sendRawXmlIntent.setClass(mContext, GroupMembersService3GPP.class);
            mContext.startService(sendRawXmlIntent);
        }
        else
        {
            ECLog.i(TAG, "onDlgNotifyGroupFile, callId not match, ignore this notify.");
        }
    }

    /**
     * 用户订阅group file信息.
     *
     * @param subscribeInfo 订阅信息
     */
    public String subscribeGroupFile(SubscribeInfo subscribeInfo)
    {
        // The constructor always sets the manager; this rebuild with the same config only covers a
        // null field.
        if (gmcSipManager == null)
        {
            gmcSipManager = new SipManager(mContext, this, "GMCConfig");
        }
        String callId = gmcSipManager.subscribeGroupFile(subscribeInfo);
        ECLog.i(TAG, "subscribeGroupFile, callId: " + IoUtils.getConfusedText(callId));

        // An expires of 0 is an unsubscribe, so "-1" is returned and nothing is recorded even if a
        // callId came back. A repeated subscribe index overwrites its earlier callId in the map.
        if (subscribeInfo.getExpires() != 0 && !TextUtils.isEmpty(callId))
        {
            int subscribleGroupIndex = subscribeInfo.getSubscribeIndex();
            if (mSubscribeGroupIndexCallIdMap != null)
            {
                mSubscribeGroupIndexCallIdMap.put(subscribleGroupIndex, callId);
            }
            return callId;
        }

        return ERROR_SUBSCRIBE_RETURN;
    }

    /**
     * 订阅Affiliated Group消息.
     */
    public String subscribeAffiliatedGroup(SubscribeInfo subscribeInfo)
    {
        if (gmcSipManager == null)
        {
            gmcSipManager = new SipManager(mContext, this, "GMCConfig");
        }
        String callId = gmcSipManager.subscribeAffiliatedGroup(subscribeInfo);
        ECLog.i(TAG, "subscribeAffiliatedGroup, callId: " + IoUtils.getConfusedText(callId));

        // Same return rule as subscribeGroupFile, but no map entry is kept: the affiliated callId
        // is saved by the group info processor instead.
        if (subscribeInfo.getExpires() == 0 || TextUtils.isEmpty(callId))
        {
            ECLog.i(TAG, "unsubscribeAffiliatedGroup, callId: " + IoUtils.getConfusedText(subscribeInfo.getCallId()));
            return ERROR_SUBSCRIBE_RETURN;
        }
        return callId;
    }

    /**
     * 上报Affiliated Group.
     */
    public String publishAffiliatedGroup(ArrayList<String> scanGroupList,String scanSwitch)
    {

        if (gmcSipManager == null)
        {
            gmcSipManager = new SipManager(mContext, this, "GMCConfig");
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();

        // scanGroupList must not be null, as it is iterated directly; duplicate names collapse
        // into one map key.
        for (String group : scanGroupList)
        {
            ECLog.i(TAG, "uploadAffiliatedGroup scanGroupList is " + IoUtils.getConfusedText(group));
            hashMap.put(group, "Affiliated");
        }

        ECLog.i(TAG, "publishAffiliatedGroup, hashMap size is " + hashMap.size());
        // An empty callId is passed because the publish is a new request; its callId comes back
        // from publishAffiliatedGroup.
        AffiliatedGroupInfo affiliatedGroupInfo = new AffiliatedGroupInfo("", hashMap);

        ECLog.i(TAG, "publishAffiliatedGroup, scanSwitch is " + scanSwitch);
        // "1" maps to ON and "0" maps to OFF; any other value, including null, leaves the scan
        // switch unset on the info object.
        if ("1".equals(scanSwitch))
        {
            affiliatedGroupInfo.setmScanSwitch("ON");
        }
        else if ("0".equals(scanSwitch))
        {
            affiliatedGroupInfo.setmScanSwitch("OFF");
        }

        // The callId is returned without checking, so callers get whatever the SIP manager
        // returns, empty included.
        String callId = gmcSipManager.publishAffiliatedGroup(affiliatedGroupInfo);
        return callId;
    }

    /**
     * 超时重试.
     *
     * @param callId
     */
    private void handleSubscribeAffiliatedGroupTimeOutRetry(String callId)
    {
        if (TextUtils.isEmpty(callId))
        {
            ECLog.e(TAG, "handleSubscribeAffiliatedGroupTimeOutRetry, no callId.");
            return;
        }
        String subscribeCallId =
                EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP()
                        .getSubscribeAffiliatedGroupsCallId();
        ECLog.i(TAG, "handleSubscribeAffiliatedGroupTimeOutRetry, saved callId: "
                + IoUtils.getConfusedText(subscribeCallId) + " new callId: " + IoUtils.getConfusedText(callId));
        // A retry is scheduled only for the subscription still saved as current, so stale failures
        // do not start alarms.
        if (callId.equals(subscribeCallId))
        {
            // 重试intent
            Intent intent = new Intent("lte.trunk.terminal.intent.action.SUBSCRIBE_AFFILIATEDGROUP_TIMEOUT_RETRY");
            intent.putExtra("callid", callId);
            intent.setClass(mContext, GroupLogService3GPP.class);
            // 获取延时时间
            long delayTimeMills = getDelayTimeMills(mSubscribeAffiliatedGroupTimes);
            // 设置延时alarm
            mFailureRetryAlarmManager.startAlarm(intent, delayTimeMills, REQUESTCODE_SUBSCRIBE_AFFILIATEDGROUP_TIME_OUT);
            // Incremented after scheduling, so the first retry uses count 0 and waits one minute.
            mSubscribeAffiliatedGroupTimes++;
        }
        else
        {
            ECLog.i(TAG, "SUBSCRIBE_AFFILIATED_GROUP, callId not match.");
        }

    }

    /**
     * 超时重试.
     *
     * @param callId
     */
    private void handleSubscribeGroupTimeOutRetry(String callId)
    {
        if (TextUtils.isEmpty(callId))
        {
            ECLog.e(TAG, "handleSubsribeGroupTimeOutRetry, no callId.");
            return;
        }

        // 校验callId, 以前保存的callId+本次notify中的callId
        boolean isSubscribeCallIdExist =
                EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP()
                        .isSubscribeGroupsCallIdExist(callId);

        ECLog.i(TAG, "TYPE_SUBSCRIBE_GROUP_FILE, isSubscribeCallIdExist: " + isSubscribeCallIdExist + " new callId: "
                + IoUtils.getConfusedText(callId));

        // Only callIds still in the saved group subscription set are retried; all group retries
        // share one request code and one counter, whichever group failed.
        if (isSubscribeCallIdExist)
        {
            // 重试intent
            Intent intent = new Intent("lte.trunk.terminal.intent.action.SUBSCRIBE_GROUP_TIMEOUT_RETRY");
            intent.putExtra("callid", callId);
            intent.setClass(mContext, GroupLogService3GPP.class);

            // 获取延时时间
            long delayTimeMills = getDelayTimeMills(mSubscribleGroupRetryTimes);

            // 设置延时alarm
            mFailureRetryAlarmManager.startAlarm(intent, delayTimeMills, REQUESTCODE_SUBSCRIBE_GROUP_TIME_OUT);
            mSubscribleGroupRetryTimes++;
        }
        else
        {
            ECLog.i(TAG, "TYPE_SUBSCRIBE_GROUP_FILE, callId not match.");
        }
    }

    private void handleReSubscribeAffiliatedGroup(String callId, int expires)
    {

        if (TextUtils.isEmpty(callId))
        {
            ECLog.e(TAG, "re-subscribe affiliated group, no callId.");
            return;
        }
        // Zero or negative expires means nothing to renew, so no alarm is set.
        if (expires <= 0)
        {
            ECLog.e(TAG, "re-subscribe affiliated group, expires time error.");
            return;
        }

        Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_AFFILIATEDGROUP");
        intent.setClass(mContext, GroupLogService3GPP.class);

        // 比过期时间早点重订阅
        long reSubscribeAffiliatedGroupDelayMillis = (expires * 900L);
        ECLog.i(TAG, "re-subscribe affiliated group alarm begin, delay: " + reSubscribeAffiliatedGroupDelayMillis);
        // 设置延时alarm
        mFailureRetryAlarmManager
                .startAlarm(intent, reSubscribeAffiliatedGroupDelayMillis, REQUESTCODE_REGSUBSCRIBE_AFFILIATEDGROUP);
    }

    private void handleReSubscribeGroup(String callId, int expires)
    {

        if (TextUtils.isEmpty(callId))
        {
            ECLog.e(TAG, "re-subscribe group, no callId.");
            return;
        }
        if (expires <= 0)
        {
            ECLog.e(TAG, "re-subscribe group, expires time error.");
            return;
        }
        // The request code must come from the map, so a callId that was never recorded by
        // subscribeGroupFile, or was cleared, gets no re-subscribe alarm.
        if (mSubscribeGroupIndexCallIdMap != null && mSubscribeGroupIndexCallIdMap.size() > 0)
        {
            int requestCode = -1;
            Set<Integer> iterator = mSubscribeGroupIndexCallIdMap.keySet();

            int index;
            for (Integer subscribeIndex : iterator)
            {
                index = subscribeIndex;
                if (callId.equals(mSubscribeGroupIndexCallIdMap.get(index)))
                {
                    // A unique code per group, e.g. subscribe index 2 gives 10012, so several
                    // group re-subscribe alarms can be pending at once.
                    requestCode = index + REQUESTCODE_REGSUBSCRIBE_GROUP_BASE;
                    break;
                }
            }

            if (requestCode == -1)
            {
                ECLog.e(TAG, "handleReSubscribeGroup can not get requestCode");
                return;
            }

            // 比过期时间早点重订阅
            long reSubscribeGroupDelayMilis = (expires * 900L);
            Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_GROUP");
            // The callid and requestcode extras let cancelResubscribeGroupAlarm stop this alarm
            // later from the intent delivered by it.
            intent.putExtra("callid", callId);
            intent.putExtra("requestcode", requestCode);
            intent.setClass(mContext, GroupLogService3GPP.class);
            ECLog.i(TAG, "re-subscribe  group alarm begin, delay: " + reSubscribeGroupDelayMilis + "   callId :"
                    + IoUtils.getConfusedText(callId));

            // 设置延时alarm
            mFailureRetryAlarmManager.startAlarm(intent, reSubscribeGroupDelayMilis, requestCode);
        }
        else
        {
            ECLog.e(TAG, "handleReSubscribeGroup no subscribe data");
        }

    }

    /**
     * 执行下一个定订阅.
     */
    public void handleNextSubscribeGroup(String callId)
    {
        // Finds the index of callId, then looks at index + 1; if callId is not in the map, the
        // index stays -1 and -1 + 1 = 0 is looked up instead.
        if (!TextUtils.isEmpty(callId))
        {
            int nextSunscribeIndex = -1;
            int index;
            Set<Integer> iterator = mSubscribeGroupIndexCallIdMap.keySet();
            for (Integer subscribeIndex : iterator)
            {
                index = subscribeIndex;
                if (callId.equals(mSubscribeGroupIndexCallIdMap.get(index)))
                {
                    nextSunscribeIndex = index + 1;
                    break;
                }
            }

            String nextSubscribeCallId = mSubscribeGroupIndexCallIdMap.get(nextSunscribeIndex);
            ECLog.i(TAG, "handleNextSubscribeGroup nextSunscribeIndex :" + nextSunscribeIndex
                    + "   nextSubscribeCallId:" + IoUtils.getConfusedText(nextSubscribeCallId));
            // An empty slot at the next index means that subscription has not been made yet, so
            // the service is asked to start it. If the next index already has a callId, nothing is
            // sent. For example, with {0=a, 1=b}, callId a finds b and does nothing, while callId
            // b finds nothing at 2 and sends the intent.
            if (TextUtils.isEmpty(nextSubscribeCallId))
            {
                ECLog.i(TAG, "handleNextSubscribeGroup: " + IoUtils.getConfusedText(callId));

                Intent sendRawXmlIntent = new Intent("lte.trunk.terminal.intent.action.ACTION_NEXT_SUBSCRIBE_GROUP");
                sendRawXmlIntent.putExtra("callId", callId);
                sendRawXmlIntent.setClass(mContext, GroupLogService3GPP.class);
                mContext.startService(sendRawXmlIntent);
            }
        }
        else
        {
            ECLog.i(TAG, "callid is empty");
        }

    }

    /**
     * @Description ： 获取延时时间
     */
    public long getDelayTimeMills(int subscribleGroupRetryTimes)
    {
        // Doubles the delay every 5 retries, capped at 2^4: retries 0–4 give 60,000 ms, 5–9 give
        // 120,000, 10–14 give 240,000, 15–19 give 480,000 and 20 or more give 960,000, well within
        // int range.
        int sureCount = (subscribleGroupRetryTimes / 5);
        if (sureCount > 4)
        {
            sureCount = 4;
        }

        return ((1 << sureCount) * TIME_UNIT);
    }

    /**
     * 取消affiliated订阅超时重试的alarm.
     */
    public void cancelSubscribeAffiliatedTimeOutRetryAlarm(boolean resetTimes)
    {
        // 重试intent
        Intent intent = new Intent("lte.trunk.terminal.intent.action.SUBSCRIBE_AFFILIATEDGROUP_TIMEOUT_RETRY");
        // Rebuilds the action, target class and request code used when the retry was scheduled, so
        // the alarm manager can identify that alarm.
        intent.setClass(mContext, GroupLogService3GPP.class);
        mFailureRetryAlarmManager.stopAlarm(intent, REQUESTCODE_SUBSCRIBE_AFFILIATEDGROUP_TIME_OUT);

        // With false, the pending alarm is dropped but the back-off keeps growing from its current
        // count.
        if (resetTimes)
        {
            // 将次数重置为0 ，超时重试次数重新开始累加
            mSubscribeAffiliatedGroupTimes = 0;
        }

    }

    /**
     * 取消订阅超时重试的alarm.
     */
    public void cancelSubscribleGroupTimeOutRetryAlarm(boolean resetTimes)
    {
        // 重试intent
        Intent intent = new Intent("lte.trunk.terminal.intent.action.SUBSCRIBE_GROUP_TIMEOUT_RETRY");
        intent.setClass(mContext, GroupLogService3GPP.class);
        // Stops the single shared group retry alarm, whichever group scheduled it.
        mFailureRetryAlarmManager.stopAlarm(intent, REQUESTCODE_SUBSCRIBE_GROUP_TIME_OUT);

        if (resetTimes)
        {
            // 将次数重置为0 ，超时重试次数重新开始累加
            mSubscribleGroupRetryTimes = 0;
        }
    }

    /**
     * 取消重订阅affiliated group的alarm.
     */
    public void cancelReSubscribeAffiliatedGroupAlarm()
    {
        Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_AFFILIATEDGROUP");
        intent.setClass(mContext, GroupLogService3GPP.class);
        // Uses the same fixed request code as handleReSubscribeAffiliatedGroup.
        mFailureRetryAlarmManager.stopAlarm(intent, REQUESTCODE_REGSUBSCRIBE_AFFILIATEDGROUP);
    }

    public void cancelAllReSubscribeGroupAlarm()
    {
        ECLog.i(TAG, "cancelAllReSubscribeGroupAlarm");
        // Without map entries the per-group request codes cannot be rebuilt, so nothing is
        // stopped.
        if (mSubscribeGroupIndexCallIdMap == null || mSubscribeGroupIndexCallIdMap.size() == 0)
        {
            ECLog.i(TAG, "no ReSubscribeGroupAlarm");
            return;
        }

        int requestCodeTemp;
        for (Integer subscribeIndex : mSubscribeGroupIndexCallIdMap.keySet())
        {
            // Recomputes each code as in handleReSubscribeGroup and adds the same extras before
            // stopping.
            requestCodeTemp = subscribeIndex + REQUESTCODE_REGSUBSCRIBE_GROUP_BASE;
            Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_GROUP");
            intent.putExtra("callid", mSubscribeGroupIndexCallIdMap.get(subscribeIndex));
            intent.putExtra("requestcode", requestCodeTemp);
            intent.setClass(mContext, GroupLogService3GPP.class);
            mFailureRetryAlarmManager.stopAlarm(intent, requestCodeTemp);
        }
        // Clearing the map after stopping means later success responses find no request code and
        // the chain in handleNextSubscribeGroup loses its old entries; new entries come only from
        // subscribeGroupFile.
        mSubscribeGroupIndexCallIdMap.clear();

    }

    public void cancelResubscribeGroupAlarm(Intent intent)
    {
        if (intent == null)
        {
            ECLog.i(TAG, "cancelResubscribeGroupAlarm intent is null");
            return;
        }
        // The code is read from the extra set by handleReSubscribeGroup; -1 marks an intent
        // without it, and such an intent is only logged.
        int requestCode = intent.getIntExtra("requestcode", -1);
        if (requestCode != -1)
        {
            mFailureRetryAlarmManager.stopAlarm(intent, requestCode);
        }
        else
        {
            ECLog.i(TAG, "cancelResubscribeGroupAlarm wrong requestCode");
        }

    }

    /**
     * GMC SIP是否注册上
     * @return
     */
    public boolean isSipRegistered() {
        if (gmcSipManager == null)
        {
            gmcSipManager = new SipManager(mContext, this, "GMCConfig");
        }
        // The answer comes straight from the SIP manager's isPocRegisted; the only work done here
        // is the lazy creation of the manager.
        return gmcSipManager.isPocRegisted();
    }
}
