/*
 * Keeps the local copy of 3GPP group membership in step with the group server and runs user add
 * and remove requests for a group. Change notifications are parsed into per-group work. A group
 * whose stored etag matches the notification's previous etag gets an increment task built from the
 * diff. Any other group gets a full document download. There are three kinds of task: full
 * download, increment and user operation. Each kind has its own priority queue and lock, and all
 * are started from one HandlerThread. At most one task of each kind runs at a time on a
 * three-thread pool. A task is held back while another running task has the same group DN. Failed
 * downloads are retried a limited number of times, then parked, and a randomized timer later sends
 * an intent so they can be retried.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.XcapConnection;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo.MemberInfo;
import lte.trunk.terminal.contacts.netUtils.controller.AbstractGroupInfoProcessor;
import lte.trunk.terminal.contacts.netUtils.controller.GroupLogManager3GPP;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP.GmsUrlInfo;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP.GroupDocInfo;
import lte.trunk.terminal.contacts.utils.PullParserUtil;
import lte.trunk.terminal.contacts.utils.RandomUtils;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 3GPP群成员管理<br>
 */
public class GroupMembersManager3GPP extends AbstractGroupInfoProcessor
{
    
    private static final String TAG = "GroupMembersManager3GPP";
    
    /**
     * 全量下载文档优先级
     */
    private static final int FULL_DOWNLOAD_BASE_PRIORITY = 1;
    
    /**
     * Operation codes stored on each MemberInfo so the increment task knows whether the member was
     * added ("0"), replaced ("1") or removed ("2").
     */
    private static final String OPERATION_TYPE_ADD = "0";
    
    private static final String OPERATION_TYPE_UPDATE = "1";
    
    private static final String OPERATION_TYPE_DELETE = "2";
    
    /**
     * Compared with arg1 of a MSG_FULL_DOWNLOAD_MEMBER_FINISH message; any arg1 other than 0
     * counts as a failed download.
     */
    public static final int FULL_DOWNLOAD_GROUP_MEMBER_SECCUSS = 0;
    
    public static final int FULL_DOWNLOAD_GROUP_MEMBER_FAIL = -1;
    
    /**
     * One minute in milliseconds, the unit used when the retry delay is computed in minutes.
     */
    private static final int TIME_UNIT = 60 * 1000;
    
    /**
     * FINISH codes 0 to 2 are also the keys of the running-task slots in mHandleingContainer.
     * START codes 3 to 5 only ask the control thread to try launching a task of that kind.
     */
    public static final int MSG_FULL_DOWNLOAD_MEMBER_FINISH = 0;
    
    public static final int MSG_INCREMENT_MEMBER_FINISH = 1;
    
    public static final int MSG_USER_OPERATION_FINISH = 2;
    
    public static final int MSG_FULL_DOWNLOAD_MEMBER_START = 3;
    
    public static final int MSG_INCREMENT_MEMBER_START = 4;
    
    public static final int MSG_USER_OPERATION_START = 5;
    
    /**
     * 单例
     */
    private static volatile GroupMembersManager3GPP mInstance = null;
    
    /**
     * Class-level monitor used only by createInstance for double-checked creation of the
     * singleton.
     */
    private static final Object mLock = new Object();
    
    /**
     * One lock per queue, taken around every add, poll, scan and clear of that queue, so a scan
     * and a remove and re-add happen as one step.
     */
    private final Object mLockForFullDownload = new Object();
    
    private final Object mLockForIncrement = new Object();
    
    private final Object mLockForUserOperation = new Object();
    
    /**
     * Guards mFailTaskContainer while tasks are parked in it or moved back into the full-download
     * queue.
     */
    private final Object mLockForFailTask = new Object();
    
    /**
     * 队列存储全量下载，根据优先级优先处理
     */
    private final PriorityBlockingQueue<FullDownloadMemberTask3Gpp> mFullDownloadTaskQueue =
            new PriorityBlockingQueue<FullDownloadMemberTask3Gpp>();
    
    /**
     * 队列存储增量任务，根据优先级优先处理
     */
    private final PriorityBlockingQueue<IncrementMemberTask3GPP> mIncrementTaskQueue =
            new PriorityBlockingQueue<IncrementMemberTask3GPP>();
    
    /**
     * 队列存储用户操作任务，根据优先级优先处理
     */
    private final PriorityBlockingQueue<UserOperationMemberTask3gpp> mUserOperationTaskContainer =
            new PriorityBlockingQueue<UserOperationMemberTask3gpp>();
    
    private Context mContext;
    
    private CMManager mCMManager;
    
    /**
     * Database helper for group documents and etags, and for splitting the user DN list strings
     * carried in intents.
     */
    private GroupUtil3GPP mGroupUtil;
    
    /**
     * 群成员下载失败重试定时器
     */
    private Timer mGroupMemberDownloadRetryTimer;
    
    /**
     * 用户profile中的群组信息列表
     */
    private ArrayList<GroupBasicInfo> groupBasicInfoListFromCmc;
    
    /**
     * 数据库已存在group doc列表
     */
    private ArrayList<GroupDocInfo> groupDocList;
    
    private ContentResolver mContentResolver;
    
    /**
     * Three threads, one for each task kind. The running slots allow at most one task per kind at
     * a time.
     */
    private ExecutorService mfixedThreadPool;
    
    /**
     * Every START and FINISH message, and therefore every read or write of mHandleingContainer,
     * runs on this single thread.
     */
    private HandlerThread mControlThread;
    
    private Handler mHandler;
    
    /**
     * Running tasks keyed by the FINISH code of their kind. An entry here means a task of that
     * kind is in flight, and its group DN blocks same-group tasks.
     */
    private SparseArray mHandleingContainer;
    
    /**
     * Failed full-download tasks keyed by group DN, waiting for the retry timer. A later failure
     * of the same group replaces the earlier entry.
     */
    private HashMap<String, FullDownloadMemberTask3Gpp> mFailTaskContainer;
    
    /**
     * 初始化群服务
     * 
     * @param context
     *            上下文
     */
    public static void createInstance(Context context)
    {
        ECLog.i(TAG, "createInstance");
        // Double-checked locking: the volatile field makes the first unsynchronized read cheap
        // once the instance exists, and the second check inside the lock stops two threads from
        // both constructing it.
        if (mInstance == null)
        {
            synchronized (mLock)
            {
                if (mInstance == null)
                {
                    mInstance = new GroupMembersManager3GPP(context);
                }
            } // end block synchronized (mLock)
        } // end if (mInstance == null)
    }
    
    /**
     * 构造函数，私有化
     * 
     * @param context
     *            上下文
     */
    private GroupMembersManager3GPP(Context context)
    {
        mContext = context;
        // Looked up again in getGroupIdsFromCmc if it is null at that point.
        mCMManager = CMManager.getDefaultManager();
        groupBasicInfoListFromCmc = new ArrayList<GroupBasicInfo>();
        groupDocList = new ArrayList<GroupDocInfo>();
        mContentResolver = context.getContentResolver();
        mGroupUtil = new GroupUtil3GPP();
        
        // Tasks are Runnables handed to this pool. Their results come back only through the FINISH
        // messages handled below.
        mfixedThreadPool = Executors.newFixedThreadPool(3);
        mFailTaskContainer = new HashMap<String, FullDownloadMemberTask3Gpp>();
        mHandleingContainer = new SparseArray();
        // The thread must be started before getLooper() is called, otherwise the handler has no
        // looper to bind to.
        mControlThread = new HandlerThread(TAG);
        mControlThread.start();
        mHandler = new Handler(mControlThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The logged codes map to ff(0)/sf(3) for full finish and start, fi(1)/si(4) for
                // increment and fu(2)/su(5) for user operation.
                ECLog.i(TAG,
                        "handleMessage msg what (ff(0)sf(3),fi(1)si(4),fu(2)su(5)) : "
                                + msg.what);
                switch (msg.what)
                {
                    case MSG_FULL_DOWNLOAD_MEMBER_FINISH:
                        // The failing task is still in its running slot at this point, and
                        // handleFullDownloadFailTask reads it from there.
                        int isDownloadSuccessFlag = msg.arg1;
                        if (isDownloadSuccessFlag != FULL_DOWNLOAD_GROUP_MEMBER_SECCUSS)
                        {
                            // Must run before the slot is removed on the next line, because
                            // handleFullDownloadFailTask reads the task from that slot.
                            handleFullDownloadFailTask();
                        }
                        // Freeing the slot and then starting all three kinds lets tasks that were
                        // held back by a group-DN conflict with the finished task try again.
                        mHandleingContainer.remove(MSG_FULL_DOWNLOAD_MEMBER_FINISH);
                        startAllTaskThread();
                        break;
                    case MSG_INCREMENT_MEMBER_FINISH:
                        mHandleingContainer.remove(MSG_INCREMENT_MEMBER_FINISH);
                        startAllTaskThread();
                        break;
                    case MSG_USER_OPERATION_FINISH:
                        mHandleingContainer.remove(MSG_USER_OPERATION_FINISH);
                        startAllTaskThread();
                        break;
                    // START messages only try to launch the head of one queue. If that kind is
                    // already running, nothing happens until its FINISH frees the slot.
                    case MSG_FULL_DOWNLOAD_MEMBER_START:
                        startFullDownloadThread();
                        break;
                    case MSG_INCREMENT_MEMBER_START:
                        startIncrementTaskThread();
                        break;
                    case MSG_USER_OPERATION_START:
                        startUserOperationThread();
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    /**
     * Returns null until createInstance has been called.
     */
    public static GroupMembersManager3GPP getInstance()
    {
        return mInstance;
    }
    
    @Override
    public int process(Intent intent)
    {
        // Returns 0 and ignores the intent; notifications and requests come in through the public
        // handle methods instead.
        return 0;
    }
    
    /**
     * 处理GROUP_MEMBER_NOTIFY
     * 
     * @param intent
     *            通知消息
     */
    public void handleGroupMemberNotify(Intent intent)
    {
        // Uses the same monitor as the synchronized methods below, so notifications, retries,
        // member requests and state changes never interleave.
        synchronized (this)
        {
            //判断是否为null
            if (intent == null)
            {
                ECLog.i(TAG, "handleGroupMemberNotify, intent is null, return.");
                return;
            }
            
            // The notification XML is read from the "body" extra. An empty body, an empty profile
            // group list or, outside plug test mode, a missing proxy ends processing before any
            // parsing.
            String body = intent.getStringExtra("body");
            // body为null时直接返回
            if (TextUtils.isEmpty(body))
            {
                ECLog.e(TAG, "handleGroupMemberNotify, body is empty, return.");
                return;
            }
            
            //profile中无群组，直接返回
            if (groupBasicInfoListFromCmc.size() == 0)
            {
                ECLog.i(TAG, "handleGroupMemberNotify, no group in user profile, return.");
                return;
            }
            
            // Outside plug test mode the proxy is needed later to build full-download URLs, so a
            // notification cannot be handled without it.
            if (!GmsUrlInfo.isPlugTestMode()
                    && TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy))
            {
                ECLog.e(TAG, "handleGroupMemberNotify, cannot get gms_http_proxy, return.");
                return;
            }
            ECLog.i(TAG,
                    "handleGroupMemberNotify, body : " + IoUtils.getConfusedText(body));
            // The xcap-root attribute of the xcap-diff element is the base path joined with each
            // document's sel to form the download URL.
            String xcapRoot = XcapConnection.parseXml(body, "//*:xcap-diff/@xcap-root");
            if (TextUtils.isEmpty(xcapRoot))
            {
                ECLog.e(TAG, "handleGroupMemberNotify, cannot get xcap-root, return.");
                return;
            }
            
            // If the wildcard search finds no document element, a second expression rooted at
            // xcap-diff is tried before giving up.
            List<String> documentXmlList = XcapConnection.parseXmlAsList(body, "//*:document");
            if (documentXmlList.size() == 0)
            {
                ECLog.e(TAG, "handleGroupMemberNotify, first no document entry");
                // Only runs when the first search came back empty. The method returns only if this
                // second search is empty as well.
                documentXmlList =
                        XcapConnection.parseXmlAsList(body, "xcap-diff//*:document");
                if (documentXmlList.size() == 0)
                {
                    ECLog.e(TAG, "handleGroupMemberNotify, second no document entry");
                    return;
                }
            }
            
            ArrayList<GroupIncrementOperation> groupIncrementOperationList =
                    new ArrayList<GroupIncrementOperation>();
            ArrayList<GroupDocInfo> needDownLoadGroupDoc = new ArrayList<GroupDocInfo>();
            
            // Reloads the stored group documents so that etag comparisons and URL updates below
            // work on the current database state.
            mGroupUtil.getGroupDocListFromDb(mContentResolver, groupDocList);
            for (String documentXml : documentXmlList)
            {
                ECLog.i(TAG, "handleGroupMemberNotify, document start----------------------");
                
                //群文档路径
                String groupUrl =
                        XcapConnection.parseXml(documentXml, "//*:document/@sel");
                // A document without a new etag or a sel path is skipped, because neither the
                // update decision nor the URL can be made without them.
                String newTag =
                        XcapConnection.parseXml(documentXml, "//*:document/@new-etag");
                String previousTag =
                        XcapConnection.parseXml(documentXml, "//*:document/@previous-etag");
                
                if (TextUtils.isEmpty(newTag))
                {
                    ECLog.e(TAG, "handleGroupMemberNotify, Tag is null, ignore this notify");
                    continue;
                }
                if (TextUtils.isEmpty(groupUrl))
                {
                    ECLog.e(TAG,
                            "handleGroupMemberNotify, groupUrl is null, ignore this notify");
                    continue;
                }
                
                // 根据群文档路径取出群URI
                String groupUri = parseUri(groupUrl);
                ECLog.i(TAG,
                        "handleGroupMemberNotify, parse groupUri: "
                                + IoUtils.getConfusedText(groupUri));
                
                //群uri为NULL，跳过此群
                if (TextUtils.isEmpty(groupUri))
                {
                    ECLog.e(TAG, "handleGroupMemberNotify, cannot get groupUri.");
                    continue;
                }
                //群不在profile中，跳过此群 
                if (!isGroupExistInProfile(groupUri))
                {
                    ECLog.e(TAG,
                            "handleGroupMemberNotify, handleNotifyGroupFile, parse groupUri is not in userProfile.");
                    continue;
                }
                
                //此次通知要处理的群已经在全量任务队列中
                if (isAlreadyInFullQueue(groupUri))
                {
                    // A group with a full download already queued needs no more work:
                    // isAlreadyInFullQueue has just raised that task's priority, and the full
                    // download makes any diff redundant.
                    ECLog.i(TAG,
                            "handleGroupMemberNotify, isAlreadyInFullQueue:"
                                    + IoUtils.getConfusedText(groupUri));
                    continue;
                }
                
                // Both flags stay false when the group has no stored document. The group then
                // falls into the full-download branch below as a new document.
                boolean isNeedFullMemebrDownload = false;
                boolean hasIncrementOperation = false;
                GroupIncrementOperation groupIncrementOperation =
                        new GroupIncrementOperation(groupUri);
                // Only the first stored document with this group URI is examined; the loop breaks
                // in both branches.
                for (GroupDocInfo groupDocInfo : groupDocList)
                {
                    //数据库中存在此群group doc
                    if (groupUri.equals(groupDocInfo.getGroupUri()))
                    {
                        // If the notification's previous etag equals the stored one, the diff
                        // applies to exactly the version held locally and can be used as an
                        // increment. For example, previous "e1" with local "e1" uses the increment
                        // path, and previous "e1" with local "e0" needs a full download.
                        String localEtag = groupDocInfo.getNewTag();
                        ECLog.i(TAG,
                                "handleGroupMemberNotify, previousTag :" + previousTag
                                        + "  localEtag:" + localEtag);
                        
                        //previous Etag与本地Etag不同走全量
                        if (previousTag == null || !previousTag.equals(localEtag))
                        {
                            // A missing previous etag is handled like a mismatch, because the diff
                            // cannot be tied to the local version.
                            isNeedFullMemebrDownload = true;
                            break;
                        }
                        //previous Etag与本地Etag相同走增量
                        else
                        {
                            if (!TextUtils.isEmpty(documentXml))
                            {
                                // Removes every "diff:" substring from the document text before
                                // the add, replace and remove elements are parsed.
                                documentXml = documentXml.replaceAll("diff:", "");
                            }
                            // Fills groupIncrementOperation and reports whether the diff held any
                            // member or group-detail change. An empty diff falls through to the
                            // full-download branch.
                            hasIncrementOperation =
                                    getGroupIncrementOperation(groupIncrementOperation,
                                            groupUri, documentXml);
                            break;
                        }
                    }
                }
                
                ECLog.i(TAG,
                        "handleGroupMemberNotify, hasIncrementOperation :"
                                + hasIncrementOperation);
                // Full-download branch, taken on an etag mismatch, on a diff with no usable
                // change, or when the group has no stored document.
                if (isNeedFullMemebrDownload || !hasIncrementOperation)
                {
                    String url;
                    // In plug test mode the URL is xcap-root, "/" and sel. Otherwise it is proxy,
                    // "/", xcap-root and sel with nothing between root and sel. For example proxy
                    // P, root R and sel "/G" give "P/R/G".
                    if (GmsUrlInfo.isPlugTestMode())
                    {
                        url = xcapRoot + "/" + groupUrl;
                    }
                    else
                    {
                        url = GmsUrlInfo.gms_http_proxy + "/" + xcapRoot + groupUrl;
                    }
                    
                    // Stays true only when no stored document has this group URI; a new
                    // GroupDocInfo is then created below.
                    boolean needAdd = true;
                    for (GroupDocInfo groupDocInfo : groupDocList)
                    {
                        if (groupDocInfo != null
                                && groupUri.equals(groupDocInfo.getGroupUri()))
                        {
                            // The stored document keeps the freshly built URL even if it ends up
                            // not being downloaded.
                            groupDocInfo.setDocUrl(url);
                            needAdd = false;
                            ECLog.i(TAG, "handleGroupMemberNotify, newTag : " + newTag
                                    + "  local tag :" + groupDocInfo.getNewTag());
                            // A download is queued only when the new etag differs from the stored
                            // one. An equal etag means the local document is already that version,
                            // so its process type is cleared and nothing is queued.
                            if (!newTag.equals(groupDocInfo.getNewTag()))
                            {
                                // The notification's new etag is recorded through setPreviousTag
                                // and the document is marked "groupinfoupdate" before it is
                                // queued.
                                groupDocInfo.setPreviousTag(newTag);
                                groupDocInfo.setProcessType("groupinfoupdate");
                                needDownLoadGroupDoc.add(groupDocInfo);
                            }
                            else
                            {
                                groupDocInfo.setProcessType(null);
                            }
                            break;
                        }
                    }
                    
                    // Unknown group documents are marked "groupinfo" and added to groupDocList, so
                    // a later document entry for the same group in this notification finds it.
                    if (needAdd)
                    {
                        GroupDocInfo newGroupDocInfo = new GroupDocInfo();
                        newGroupDocInfo.setDocUrl(url);
                        newGroupDocInfo.setGroupUri(groupUri);
                        newGroupDocInfo.setPreviousTag(newTag);
                        newGroupDocInfo.setProcessType("groupinfo");
                        groupDocList.add(newGroupDocInfo);
                        needDownLoadGroupDoc.add(newGroupDocInfo);
                    }
                }
                else
                {
                    // Increment branch: the new etag goes with the operation so that it is written
                    // to the database when the task is queued.
                    groupIncrementOperation.setEtag(newTag);
                    groupIncrementOperationList.add(groupIncrementOperation);
                }
                ECLog.i(TAG, "handleGroupMemberNotify, document end----------------------");
            }
    
            //处理增量
            for (GroupIncrementOperation groupIncrementOperation : groupIncrementOperationList)
            {
                // Later notifications give smaller values. For example, elapsed times of 1000 and
                // 2000 ms give MAX minus 1000 and MAX minus 2000.
                long priority = Long.MAX_VALUE - SystemClock.elapsedRealtime();
                // The etag is stored before the task runs, so the next notification's previous
                // etag is compared against this new value.
                mGroupUtil.updateGroupEtag(mContentResolver, groupIncrementOperation);
                IncrementMemberTask3GPP task =
                        new IncrementMemberTask3GPP(mContext, mHandler, priority);
                task.setGroupIncrementOperation(groupIncrementOperation);
                addToQueue(task);
            }
            
            // 处理全量
            ECLog.i(TAG,
                    "handleGroupMemberNotify, needDownLoadGroupDoc size :"
                            + needDownLoadGroupDoc.size());
            for (GroupDocInfo groupDocInfo : needDownLoadGroupDoc)
            {
                // Every full download starts at the base priority of 1, and one more is added when
                // it replaces queued increments.
                FullDownloadMemberTask3Gpp task =
                        new FullDownloadMemberTask3Gpp(mContext,
                                mHandler,
                                FULL_DOWNLOAD_BASE_PRIORITY);
                task.setGroupDocInfo(groupDocInfo);
                // Pending increments for this group are dropped because the full download
                // supersedes them. When any were removed, the task's priority is raised from 1 to
                // 2.
                if (deleteIncrementTaskByGroupDn(groupDocInfo.getGroupUri()))
                {
                    task.setPriority(task.getPriority() + 1);
                }
                addToQueue(task);
            }
            //开启下载
            mHandler.sendEmptyMessage(MSG_FULL_DOWNLOAD_MEMBER_START);
            // Both START messages are only queued here; the tasks start on the control thread
            // after this method releases its monitor.
            mHandler.sendEmptyMessage(MSG_INCREMENT_MEMBER_START);
        }
    }
    
    /**
     * 判断此次通知要处理的群是否已在全量任务队列中，在则提高其优先级
     */
    private boolean isAlreadyInFullQueue(String groupDn)
    {
        // Scans the full queue for a task with the same group DN. The first match is taken out,
        // has its priority raised by one, and is put back, because a PriorityBlockingQueue does
        // not reorder an element whose priority changes while it is inside.
        boolean isAlreadyInTasks = false;
        synchronized (mLockForFullDownload)
        {
            FullDownloadMemberTask3Gpp sameTask = null;
            for (FullDownloadMemberTask3Gpp fullDownloadTask : mFullDownloadTaskQueue)
            {
                if (fullDownloadTask != null && groupDn.equals(fullDownloadTask.getGroupDn()))
                {
                    sameTask = fullDownloadTask;
                    isAlreadyInTasks = true;
                    break;
                }
            }
            
            if (sameTask != null)
            {
                // Remove, change and re-add all happen under mLockForFullDownload, so no poll can
                // see the task with a half-updated position.
                mFullDownloadTaskQueue.remove(sameTask);
                sameTask.setPriority(sameTask.getPriority() + 1);
                mFullDownloadTaskQueue.add(sameTask);
            }
        }
        return isAlreadyInTasks;
    }
    
    /**
     * 根据group DN删除当前增量队列中此群的所有增量任务
     */
    private boolean deleteIncrementTaskByGroupDn(String groupDn)
    {
        // Returns true only when at least one queued increment task for the group was removed.
        // Empty DNs and groups without queued increments return false.
        if (TextUtils.isEmpty(groupDn))
        {
            ECLog.e(TAG, "clearIncrementTaskByGroupDn groupDn is empty");
            return false;
        }
        
        synchronized (mLockForIncrement)
        {
            ArrayList<IncrementMemberTask3GPP> incrementMemberTaskList =
                    new ArrayList<IncrementMemberTask3GPP>();
            // Matches are collected first and removed afterwards, so the queue is not changed
            // while it is being iterated.
            for (IncrementMemberTask3GPP incrementMemberTask : mIncrementTaskQueue)
            {
                if (groupDn.equals(incrementMemberTask.getGroupDn()))
                {
                    incrementMemberTaskList.add(incrementMemberTask);
                }
            }
            ECLog.i(TAG,
                    "clearIncrementTaskByGroupDn incrementMemberTaskList size :"
                            + incrementMemberTaskList.size());
            if (incrementMemberTaskList.size() > 0)
            {
                for (IncrementMemberTask3GPP task : incrementMemberTaskList)
                {
                    mIncrementTaskQueue.remove(task);
                }
            }
            else
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 群URI是否在用户profile中
     * 
     * @param groupUri
     *            群URI
     * @return 是否存在
     */
    private boolean isGroupExistInProfile(String groupUri)
    {
        // Linear search of the profile groups loaded by getGroupIdsFromCmc. While that list is
        // empty, every group is treated as not in the profile.
        boolean isExisted = false;
        for (GroupBasicInfo groupBasicInfo : groupBasicInfoListFromCmc)
        {
            if (groupBasicInfo != null
                    && groupUri.equals(groupBasicInfo.getGroupDN()))
            {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }
    
    /**
     * 将群中的所有增量信息，保存到groupIncrementOperation中
     * 
     * @param groupIncrementOperation
     *            群增量信息
     * @param groupUri
     *            群URI
     * @param documentXml
     *            通知中的document xml
     * @return 是否有增量操作
     */
    private boolean getGroupIncrementOperation(
            GroupIncrementOperation groupIncrementOperation, String groupUri,
            String documentXml)
    {
        // Builds the add, replace and remove member lists from the diff, plus any group name or
        // priority change, and stores whatever is present on groupIncrementOperation.
        ECLog.i(TAG,
                "getGroupIncrementOperation group uri :"
                        + IoUtils.getConfusedText(groupUri));
        groupIncrementOperation.setGroupDN(groupUri);
        
        //解析用户信息
        GroupMembersInfo groupMembersInfo = new GroupMembersInfo();
        groupMembersInfo.setGroupDN(groupUri);
        
        // Add entries are parsed before replace entries because getUpdateMemberInfoList merges a
        // replace for a member added in the same diff into that add entry.
        List<MemberInfo> addMemberInfoList = getAddMemberInfoList(groupMembersInfo, documentXml);
        
        List<MemberInfo> updateMemberInfoList =
                getUpdateMemberInfoList(addMemberInfoList, groupMembersInfo, documentXml);
        
        List<MemberInfo> deleteMemberInfoList = getDeleteMemberInfoList(groupMembersInfo,
                documentXml);
        
        // Reads the same replace elements as the member update parse. Only a replace whose sel is
        // exactly "/group/list-service" contributes here.
        ContentValues groupValues = getGroupDetailOperation(documentXml);
        
        //判断是否有增量操作
        boolean hasIncrementOperation = false;
        // The member list gets adds, then updates, then removes, in that order, and is only
        // attached when at least one list is non-empty.
        if (addMemberInfoList.size() != 0 || updateMemberInfoList.size() != 0
                || deleteMemberInfoList.size() != 0)
        {
            ECLog.i(TAG,
                    "getGroupIncrementOperation addMemberInfoList size :"
                            + addMemberInfoList.size()
                            + "  updateMemberInfoList size :"
                            + updateMemberInfoList.size()
                            + "  deleteMemberInfoList size:"
                            + deleteMemberInfoList.size());
            groupMembersInfo.getMemberInfoList().addAll(addMemberInfoList);
            groupMembersInfo.getMemberInfoList().addAll(updateMemberInfoList);
            groupMembersInfo.getMemberInfoList().addAll(deleteMemberInfoList);
            groupIncrementOperation.setGroupMembersInfo(groupMembersInfo);
            hasIncrementOperation = true;
        }
        // A group name or priority change alone is enough to count as an increment, even with no
        // member change.
        if (groupValues.size() > 0)
        {
            groupIncrementOperation.setContentValues(groupValues);
            hasIncrementOperation = true;
        }
        
        return hasIncrementOperation;
    }
    
    /**
     * 解析群中新增的成员信息
     * 
     * @param groupMembersInfo
     *            群信息
     * @param documentXml
     *            通知中的document xml
     * @return 新增成员列表
     */
    private List<MemberInfo> getAddMemberInfoList(
            GroupMembersInfo groupMembersInfo, String documentXml)
    {
        // Each add element yields one MemberInfo with operation type "0". An add with no entry uri
        // is skipped.
        List<MemberInfo> addMemberInfoList = new ArrayList<MemberInfo>();
        List<String> addXmlList = XcapConnection.parseXmlAsList(documentXml, "//*:add");
        ECLog.i(TAG, "getAddMemberInfoList addXmlList size :" + addXmlList.size());
        for (String addXml : addXmlList)
        {
            String memberId =
                    XcapConnection.parseXml(addXml, "//*:add/*:entry/@uri");
            ECLog.i(TAG,
                    "getAddMemberInfoList add userUri :"
                            + IoUtils.getConfusedText(memberId));
            if (TextUtils.isEmpty(memberId))
            {
                continue;
            }
            MemberInfo addMemberInfo = groupMembersInfo.new MemberInfo();
            addMemberInfo.setOpType(OPERATION_TYPE_ADD);
            addMemberInfo.setUserDN(memberId);
            String memberName =
                    XcapConnection.parseXml(addXml,
                            "//*:add/*:entry/*:display-name/text()");
            ECLog.i(TAG,
                    "getAddMemberInfoList add memberName :"
                            + IoUtils.getConfusedText(memberName));
            // With no display name, the member's URI is used as the name.
            if (TextUtils.isEmpty(memberName))
            {
                addMemberInfo.setUserName(memberId);
            }
            else
            {
                addMemberInfo.setUserName(memberName);
            }
            // The priority is set only when the text is present. Text that is not a number, such
            // as "abc", leaves the fallback value 1.
            String memberPriorityString =
                    XcapConnection.parseXml(addXml, "//*:entry/*:user-priority/text()");
            if (!TextUtils.isEmpty(memberPriorityString))
            {
                int memberPriority = 1;
                try
                {
                    memberPriority = Integer.parseInt(memberPriorityString);
                    
                }
                catch (NumberFormatException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                addMemberInfo.setUserPriority(memberPriority);
            }
            addMemberInfoList.add(addMemberInfo);
            
        }
        return addMemberInfoList;
    }
    
    /**
     * 解析群中更新的成员信息，对同时新增的成员直接合并到新增列表中
     * 
     * @param addMemberInfoList
     *            新增成员列表
     * @param groupMembersInfo
     *            群信息
     * @param documentXml
     *            通知中的document xml
     * @return 更新成员列表
     */
    private List<MemberInfo> getUpdateMemberInfoList(
            List<MemberInfo> addMemberInfoList, GroupMembersInfo groupMembersInfo,
            String documentXml)
    {
        // Each replace element whose sel contains a tel: or sip: URI yields an update with
        // operation type "1". The group-level sel "/group/list-service" has neither, so parseUri
        // returns null and that replace is skipped here.
        List<MemberInfo> updateMemberInfoList = new ArrayList<MemberInfo>();
        List<String> updateXmlList = XcapConnection.parseXmlAsList(documentXml, "//*:replace");
        ECLog.i(TAG, "getUpdateMemberInfoList updateXmlList size :" + updateXmlList.size());
        for (String updateXml : updateXmlList)
        {
            String memberIdSel =
                    XcapConnection.parseXml(updateXml, "//*:replace/@sel");
            ECLog.i(TAG,
                    "getUpdateMemberInfoList update userUri sel :"
                            + IoUtils.getConfusedText(memberIdSel));
            if (TextUtils.isEmpty(memberIdSel))
            {
                continue;
            }
            String memberId = parseUri(memberIdSel);
            ECLog.i(TAG,
                    "getUpdateMemberInfoList update userUri :"
                            + IoUtils.getConfusedText(memberId));
            if (TextUtils.isEmpty(memberId))
            {
                continue;
            }
            MemberInfo updataMemberInfo = groupMembersInfo.new MemberInfo();
            updataMemberInfo.setOpType(OPERATION_TYPE_UPDATE);
            updataMemberInfo.setUserDN(memberId);
            String memberName =
                    XcapConnection.parseXml(updateXml,
                            "//*:replace/*:display-name/text()");
            ECLog.i(TAG,
                    "getUpdateMemberInfoList update memberName :"
                            + IoUtils.getConfusedText(memberName));
            if (!TextUtils.isEmpty(memberName))
            {
                updataMemberInfo.setUserName(memberName);
            }
            String memberPriorityString =
                    XcapConnection.parseXml(updateXml,
                            "//*:replace/*:user-priority/text()");
            ECLog.i(TAG,
                    "getUpdateMemberInfoList update memberPriority:"
                            + memberPriorityString);
            // A missing priority is set to null explicitly so the merge below can tell "not
            // changed" apart from a value.
            if (!TextUtils.isEmpty(memberPriorityString))
            {
                int memberPriority = 1;
                try
                {
                    memberPriority = Integer.parseInt(memberPriorityString);
                }
                catch (NumberFormatException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                updataMemberInfo.setUserPriority(memberPriority);
            }
            else
            {
                updataMemberInfo.setUserPriority(null);
            }
            
            // If the same diff also added this member, the replaced name and priority are copied
            // into the add entry, and no separate update is produced. For example, add "sip:u"
            // with priority 2 and replace priority 5 leave a single add with priority 5.
            boolean isAddAndUpdateMember = false;
            for (int i = 0; i < addMemberInfoList.size(); i++)
            {
                if (addMemberInfoList.get(i) != null
                        && addMemberInfoList.get(i).getUserDN().equals(memberId))
                {
                    isAddAndUpdateMember = true;
                    if (updataMemberInfo.getUserPriority() != null)
                    {
                        addMemberInfoList.get(i)
                                .setUserPriority(updataMemberInfo.getUserPriority());
                    }
                    
                    if (updataMemberInfo.getUserName() != null)
                    {
                        addMemberInfoList.get(i)
                                .setUserName(updataMemberInfo.getUserName());
                    }
                }
            }
            if (!isAddAndUpdateMember)
            {
                updateMemberInfoList.add(updataMemberInfo);
            }
        }
        return updateMemberInfoList;
    }
    
    /**
     * 解析群中删除的成员信息
     * 
     * @param groupMembersInfo
     *            群信息
     * @param documentXml
     *            通知中的document xml
     * @return 删除成员列表
     */
    private List<MemberInfo> getDeleteMemberInfoList(
            GroupMembersInfo groupMembersInfo, String documentXml)
    {
        // Each remove element whose sel contains a tel: or sip: URI yields a MemberInfo with
        // operation type "2" and only the user DN set.
        List<MemberInfo> deleteMemberInfoList = new ArrayList<MemberInfo>();
        List<String> deleteXmlList = XcapConnection.parseXmlAsList(documentXml, "//*:remove");
        ECLog.i(TAG, "getDeleteMemberInfoList deleteXmlList size :" + deleteXmlList.size());
        for (String deleteXml : deleteXmlList)
        {
            MemberInfo deleteMemberInfo = groupMembersInfo.new MemberInfo();
            String memberIdSel =
                    XcapConnection.parseXml(deleteXml, "//*:remove/@sel");
            ECLog.i(TAG,
                    "getDeleteMemberInfoList delete userUri :"
                            + IoUtils.getConfusedText(memberIdSel));
            if (TextUtils.isEmpty(memberIdSel))
            {
                continue;
            }
            String memberId = parseUri(memberIdSel);
            ECLog.i(TAG,
                    "getDeleteMemberInfoList delete userUri :" + IoUtils.getConfusedText(memberId));
            if (TextUtils.isEmpty(memberId))
            {
                continue;
            }
            deleteMemberInfo.setOpType(OPERATION_TYPE_DELETE);
            deleteMemberInfo.setUserDN(memberId);
            deleteMemberInfoList.add(deleteMemberInfo);
            
        }
        return deleteMemberInfoList;
    }
    
    /**
     * 解析群自身信息（群名称、群优先级）的变更
     * 
     * @param documentXml
     *            通知中的document xml
     * @return 群信息变更值
     */
    private ContentValues getGroupDetailOperation(String documentXml)
    {
        // Collects "group_name" and "group_priority" values for the group row from replace
        // elements that target the list-service node.
        ContentValues groupValues = new ContentValues();
        
        List<String> updateXmlList = XcapConnection.parseXmlAsList(documentXml, "//*:replace");
        ECLog.i(TAG, "getGroupDetailOperation updateXmlList size :" + updateXmlList.size());
        for (String updateXml : updateXmlList)
        {
            String updateSel =
                    XcapConnection.parseXml(updateXml, "//*:replace/@sel");
            ECLog.i(TAG,
                    "getGroupDetailOperation updateSel:"
                            + IoUtils.getConfusedText(updateSel));
            
            if ("/group/list-service".equals(updateSel))
            {
                String groupName =
                        XcapConnection.parseXml(updateXml,
                                "//*:replace/*:display-name/text()");
                ECLog.i(TAG,
                        "getGroupDetailOperation groupName:"
                                + IoUtils.getConfusedText(groupName));
                // An empty name is not written, so the stored name stays unchanged.
                if (!TextUtils.isEmpty(groupName))
                {
                    groupValues.put("group_name", groupName);
                }
                
                String groupPriorityString =
                        XcapConnection.parseXml(updateXml,
                                "//*:replace/*:on-network-group-priority/text()");
                ECLog.i(TAG,
                        "getGroupDetailOperation groupPriorityString:"
                                + groupPriorityString);
                // Without priority text, the rest of this replace element is skipped. A priority
                // that does not parse is stored as 1.
                if (TextUtils.isEmpty(groupPriorityString))
                {
                    continue;
                }
                int groupPriority = 1;
                try
                {
                    groupPriority = Integer.parseInt(groupPriorityString);
                }
                catch (NumberFormatException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                groupValues.put("group_priority", groupPriority);
                
            }
        }
        return groupValues;
    }
    
    /**
     * 全量下载失败处理
     */
    private void handleFullDownloadFailTask()
    {
        // Reads the failed task from the full-download running slot. The FINISH handler calls this
        // before it clears that slot.
        FullDownloadMemberTask3Gpp task =
                (FullDownloadMemberTask3Gpp) mHandleingContainer.get(MSG_FULL_DOWNLOAD_MEMBER_FINISH);
        if (task != null && !TextUtils.isEmpty(task.getGroupDn()))
        {
            ECLog.i(TAG,
                    "handleFailTask groupdn :"
                            + IoUtils.getConfusedText(task.getGroupDn()));
            int failRetryTimes = task.getRetryTimes();
            boolean isInFullDownloadTaskQueue = false;
            // When no retries are left, the task is parked with its count reset to 3 and waits for
            // the retry timer. For example, a task with 1 retry that fails is requeued with 0, and
            // if that run fails too it is parked with 3.
            if (failRetryTimes <= 0)
            {
                synchronized (mLockForFailTask)
                {
                    task.setRetryTimes(3);
                    mFailTaskContainer.put(task.getGroupDn(), task);
                }
            }
            else
            {
                // If the group already has a full download queued, that queued task takes the
                // reduced retry count and the failed task is dropped, so the group is not queued
                // twice.
                synchronized (mLockForFullDownload)
                {
                    for (FullDownloadMemberTask3Gpp fullDownloadTask : mFullDownloadTaskQueue)
                    {
                        if (fullDownloadTask != null
                                && task.getGroupDn().equals(fullDownloadTask.getGroupDn()))
                        {
                            fullDownloadTask.setRetryTimes(failRetryTimes - 1);
                            isInFullDownloadTaskQueue = true;
                            break;
                        }
                    }
                }
                // Otherwise the failed task itself goes back into the queue with one retry fewer.
                if (!isInFullDownloadTaskQueue)
                {
                    task.setRetryTimes(failRetryTimes - 1);
                    addToQueue(task);
                }
            }
            
        }
        else
        {
            ECLog.e(TAG, "handleFailTask fail task is null");
        }
    }
    
    /**
     * 从用户profile获取群组信息列表
     */
    private void getGroupIdsFromCmc()
    {
        // Replaces the profile group list with the groups parsed from the MCPTT user profile. If
        // parsing throws, the list stays cleared and empty.
        String response;
        groupBasicInfoListFromCmc.clear();
        if (mCMManager == null)
        {
            mCMManager = CMManager.getDefaultManager();
        }
        // readUEProfile is called on whatever thread invoked this method.
        response = mCMManager.readUEProfile(ProfileType.MCPTTUSER);
        ECLog.i(TAG, "getGroupIdsFromCmc, response: " + IoUtils.getConfusedText(response));
        PullParserUtil pullParserUtil = new PullParserUtil();
        try
        {
            groupBasicInfoListFromCmc = pullParserUtil.parserGroupBasicInfoList(response);
        }
        catch (IOException e)
        {
            ECLog.i(TAG,
                    e.getMessage());
        }
        catch (XmlPullParserException e)
        {
            ECLog.i(TAG, e.getMessage());
        }
        
        ECLog.i(TAG,
                "getGroupIdsFromCmc, groupUriListFromCmc.size() is: "
                        + groupBasicInfoListFromCmc.size());
        
    }
    
    /**
     * 解析uri
     * 
     * @param url
     *            群组dn
     * @return String 解析后的群组dn
     */
    private String parseUri(String url)
    {
        // Returns the first "tel:" run followed by digits, else everything from the first "sip:"
        // to the end of that line, else null. For example, a path containing "tel:12345/x" yields
        // "tel:12345". A "tel:" followed by no digit yields just "tel:".
        Pattern p = Pattern.compile("tel:[0-9]*");
        Matcher m = p.matcher(url);
        if (m.find())
        {
            ECLog.i(TAG, "parseUri m:" + IoUtils.getConfusedText(m.group()));
            return m.group();
        }
        // Tried only when no tel: match was found, so a path holding both schemes returns the tel:
        // one.
        Pattern p1 = Pattern.compile("sip:.*");
        Matcher m1 = p1.matcher(url);
        if (m1.find())
        {
            ECLog.i(TAG, "parseUri m1:" + IoUtils.getConfusedText(m1.group()));
            return m1.group();
        }
        return null;
    }
    
    /**
     * 启动群文档重试定时器
     */
    private void startGroupMemberDownloadRetryTimer()
    {
        // Called whenever the full queue is found empty. With nothing parked, no timer is started
        // and any existing timer is left as it is.
        if (mFailTaskContainer.size() == 0)
        {
            ECLog.i(TAG, "no fail task");
            return;
        }
        
        // Only one retry timer is pending at a time; a new schedule replaces the previous one.
        if (mGroupMemberDownloadRetryTimer != null)
        {
            mGroupMemberDownloadRetryTimer.cancel();
        }
        mGroupMemberDownloadRetryTimer = new Timer();
        
        // The timer fires once and only sends the retry action to GroupMembersService3GPP. It does
        // not touch the queues itself.
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                intent.setAction("lte.trunk.terminal.intent.action.ACTION_DOWNLOAG_FAILED_GROUPDOC");
                intent.setClass(mContext, GroupMembersService3GPP.class);
                mContext.startService(intent);
            }
        };
        long delayTime = getDownloadDocDelayTime();
        ECLog.i(TAG, "mGroupMemberDownloadRetryTimer delayTime:" + delayTime);
        
        mGroupMemberDownloadRetryTimer.schedule(task, delayTime);
        
    }
    
    /**
     * 重试间隔为5到10分钟之间的随机值
     */
    private long getDownloadDocDelayTime()
    {
        // Scales a random factor into the range 5 to 10 minutes so that retries are spread out.
        // For example, a factor of 0.5 gives 7.5 minutes, which is 450000 ms.
        double random =
                      RandomUtils.getSecureRandomNextDouble() * 5.0
                              + 5.0;
        
        return Math.round(random * TIME_UNIT);
    }
    
    /**
     * 处理群组失败重试机制
     */
    public synchronized void handleGroupMemberDownloadFailRetry()
    {
        // Moves every parked failure back into the full queue and then asks the control thread to
        // start downloading.
        if (mFailTaskContainer == null)
        {
            ECLog.i(TAG, "handleGroupMemberDownloadFailRetry mGroupMemberDownloadFailTasks is null");
            return;
        }
        if (mFailTaskContainer.size() == 0)
        {
            ECLog.i(TAG, "handleGroupMemberDownloadFailRetry no fail task");
            return;
        }
        
        ECLog.i(TAG, "handleGroupMemberDownloadFailRetry mGroupMemberDownloadFailTasks size:"
                + mFailTaskContainer.size());
            
        synchronized (mLockForFailTask)
        {
            for (String groupDn : mFailTaskContainer.keySet())
            {
                // A group that already has a queued full download is not added again;
                // isAlreadyInFullQueue raises the queued task's priority instead.
                if (!isAlreadyInFullQueue(groupDn))
                    {
                    addToQueue(mFailTaskContainer.get(groupDn));
                    }
                }
            // The parked set is emptied whether or not each entry was re-queued.
            mFailTaskContainer.clear();
        }
        mHandler.sendEmptyMessage(MSG_FULL_DOWNLOAD_MEMBER_START);
    }
    
    /**
     * 根据不同type进行不同逻辑处理
     * 
     * @param intent
     *            包含有用消息
     */
    public synchronized void handleGroupMemberIntent(Intent intent)
    {
        // The failure callbacks always pass this value 1 and a null third argument.
        int ret = 1;
        if (intent == null)
        {
            ECLog.e(TAG, "handleGroupMemberIntent intent is null");
            processGroupCallback("AddUserFailed", ret, null);
            return;
        }
        
        int updateType = intent.getIntExtra("type", -1);
        ECLog.i(TAG, "handleGroupMemberIntent. updateType = " + updateType);
        // Only type 12 is handled; any other type is ignored without a callback.
        if (updateType == 12)
        {
            ECLog.e(TAG, "handleGroupMemberIntent,updateType is match ");
            String modifyGroupDN = intent.getStringExtra("dgroupmodifydn");
            if (TextUtils.isEmpty(modifyGroupDN))
            {
                ECLog.i(TAG, "modifyGroupDN is empty");
                processGroupCallback("AddUserFailed", ret, null);
                return;
            }
            
            String addUserDNListString = intent.getStringExtra("dgroupaddlist");
            String delUserDNListString = intent.getStringExtra("dgroupdeletelist");
            // parseUserDnListString decides which operation is requested. When the add list is
            // non-null it wins, and the delete list is used only when the add list is null.
            ArrayList<String> addUserDNList = mGroupUtil.parseUserDnListString(addUserDNListString);
            ArrayList<String> delUserDNList = mGroupUtil.parseUserDnListString(delUserDNListString);
            
            ECLog.i(TAG,
                    "handleGroupMemberChange group dn:" + IoUtils.getConfusedText(modifyGroupDN));
            if (addUserDNList != null)
            {
                // Adding needs both the group creation XUI and the proxy; without them the request
                // fails immediately with "AddUserFailed".
                if (TextUtils.isEmpty(GmsUrlInfo.groupCreationXUI) || TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy))
                {
                    ECLog.e(TAG,
                            "add user, cannot get url info from initConfig.");
                    processGroupCallback("AddUserFailed", ret, null);
                    return;
                }
                // The member names come from the "member_name" list extra and are paired with the
                // add DNs by setAddUserDnAndUserNameList.
                ArrayList<String> userNameList_Add = intent.getStringArrayListExtra("member_name");
                ECLog.i(TAG,
                        "add user, userDNList size: " + addUserDNList.size()
                                + " userNameList size: " + userNameList_Add.size());
                
                UserOperationMemberTask3gpp task =
                        new UserOperationMemberTask3gpp(mContext, mHandler);
                task.setAddUserDnAndUserNameList(addUserDNList, userNameList_Add);
                // The task reports its outcome back through this manager, which is passed in as
                // the callback.
                task.setProcessMessageCallback(getInstance());
                task.setGroupDn(modifyGroupDN);
                addToQueue(task);
            }
            else if (delUserDNList != null)
            {
                // Deleting has the same URL requirement and reports "DelUserFailed".
                if (TextUtils.isEmpty(GmsUrlInfo.groupCreationXUI) || TextUtils.isEmpty(GmsUrlInfo.gms_http_proxy))
                {
                    ECLog.e(TAG,
                            "delete user, cannot get url info from initConfig.");
                    processGroupCallback("DelUserFailed", ret, null);
                    return;
                }
                
                ECLog.i(TAG,
                        "delete user, userDNList size: " + delUserDNList.size());
                
                UserOperationMemberTask3gpp task =
                        new UserOperationMemberTask3gpp(mContext, mHandler);
                task.setDeleteUserDnList(delUserDNList);
                task.setProcessMessageCallback(getInstance());
                task.setGroupDn(modifyGroupDN);
                addToQueue(task);
            }
            else
            {
                ECLog.i(TAG, "handleDynamicGroupInfoChange, no process");
            }
                    
            // Sent even when nothing was queued; startUserOperationThread then finds an empty
            // queue and returns.
            mHandler.sendEmptyMessage(MSG_USER_OPERATION_START);
        }
    }
    
    /**
     * 按任务类型添加任务到对应队列中
     * 
     * @param task
     *            群成员任务
     */
    private void addToQueue(GroupMemberBaseTask task)
    {
        // Sends each task to the queue for its runtime type, under that queue's lock. A null task
        // or an unknown type is only logged.
        if (task == null)
        {
            ECLog.e(TAG, "addToQueue task is null");
        }
        else if (task instanceof FullDownloadMemberTask3Gpp)
        {
            synchronized (mLockForFullDownload)
            {
                mFullDownloadTaskQueue.add((FullDownloadMemberTask3Gpp) task);
            }
        }
        else if (task instanceof IncrementMemberTask3GPP)
        {
            synchronized (mLockForIncrement)
            {
                mIncrementTaskQueue.add((IncrementMemberTask3GPP) task);
            }
        }
        else if (task instanceof UserOperationMemberTask3gpp)
        {
            synchronized (mLockForUserOperation)
            {
                mUserOperationTaskContainer.add((UserOperationMemberTask3gpp) task);
            }
        }
        else
        {
            ECLog.e(TAG, "addToQueue no matched task type");
        }
    }
    
    /**
     * Each kind is tried in turn. Kinds that are already running or have empty queues return at
     * once.
     */
    private void startAllTaskThread()
    {
        startFullDownloadThread();
        startIncrementTaskThread();
        startUserOperationThread();
    }
    
    /**
     * 开启全量任务
     */
    private void startFullDownloadThread()
    {
        // Only one full download runs at a time; a second START is ignored until its FINISH clears
        // the slot.
        if (mHandleingContainer.get(MSG_FULL_DOWNLOAD_MEMBER_FINISH) != null)
        {
            ECLog.i(TAG, "startFullDownloadThread  task is runing");
            return;
        }
        
        // An empty full queue is the point at which parked failures get their retry timer.
        if (mFullDownloadTaskQueue.size() == 0)
        {
            ECLog.i(TAG, "startFullDownloadThread no task");
            startGroupMemberDownloadRetryTimer();
            return;
        }
        
        FullDownloadMemberTask3Gpp fullDownloadMemberTask = null;
        synchronized (mLockForFullDownload)
        {
            // Polls the head of the queue, the first element in the tasks' own ordering.
            fullDownloadMemberTask = mFullDownloadTaskQueue.poll();
        }
        
        if (fullDownloadMemberTask == null)
        {
            ECLog.e(TAG, "wrong fullDownloadMemberTask");
            return;
        }
        
        // If a running task has the same group DN, the task goes back into the queue. It is tried
        // again when some running task finishes and startAllTaskThread runs.
        if (isConflectTask(fullDownloadMemberTask))
        {
            ECLog.i(TAG,
                    "startFullDownloadThread isConflectTask true :"
                            + IoUtils.getConfusedText(fullDownloadMemberTask.getGroupDn()));
            addToQueue(fullDownloadMemberTask);
        }
        else
        {
            // Occupies the full-download slot before execution; the FINISH message for this kind
            // frees it.
            mHandleingContainer.put(MSG_FULL_DOWNLOAD_MEMBER_FINISH, fullDownloadMemberTask);
            ECLog.i(TAG,
                    "startFullDownloadThread groupdn :"
                            + IoUtils.getConfusedText(fullDownloadMemberTask.getGroupDn()));
            mfixedThreadPool.execute(fullDownloadMemberTask);
        }
        
    }
    
    /**
     * 开启增量任务
     */
    private void startIncrementTaskThread()
    {
        // Same running-slot, empty-queue, poll and conflict steps as the full download, without
        // the retry timer.
        if (mHandleingContainer.get(MSG_INCREMENT_MEMBER_FINISH) != null)
        {
            ECLog.i(TAG, "startIncrementTaskThread task is runing");
            return;
        }
        
        if (mIncrementTaskQueue.size() == 0)
        {
            ECLog.i(TAG, "startIncrementTaskThread no increment task");
            return;
        }
        
        IncrementMemberTask3GPP incrementMemberTask = null;
        synchronized (mLockForIncrement)
        {
            // Increment tasks removed by deleteIncrementTaskByGroupDn are gone by now, so a full
            // download for the same group is never preceded by its stale diffs.
            incrementMemberTask = mIncrementTaskQueue.poll();
        }
        if (incrementMemberTask == null)
        {
            ECLog.e(TAG, "wrong incrementMemberTask");
            return;
        }
        
        // A conflicting increment goes back into the increment queue unchanged.
        if (isConflectTask(incrementMemberTask))
        {
            addToQueue(incrementMemberTask);
        }
        else
        {
            mHandleingContainer.put(MSG_INCREMENT_MEMBER_FINISH, incrementMemberTask);
            ECLog.i(TAG,
                    "startIncrementTaskThread groupDn:"
                            + IoUtils.getConfusedText(incrementMemberTask.getGroupDn()));
            mfixedThreadPool.execute(incrementMemberTask);
        }
        
    }
    
    /**
     * 开始用户管理任务
     */
    private void startUserOperationThread()
    {
        // User operations follow the same single-slot, conflict-checked start as the other two
        // kinds.
        if (mHandleingContainer.get(MSG_USER_OPERATION_FINISH) != null)
        {
            ECLog.i(TAG, "startUserOperationThread userOperation thread is running");
            return;
        }
        
        if (mUserOperationTaskContainer.size() == 0)
        {
            ECLog.i(TAG, "startUserOperationThread no user operation task");
            return;
        }
        
        UserOperationMemberTask3gpp userOperationMemberTask = null;
        synchronized (mLockForUserOperation)
        {
            userOperationMemberTask = mUserOperationTaskContainer.poll();
        }
        if (userOperationMemberTask == null)
        {
            ECLog.i(TAG, "startUserOperationThread wrong userOperation task");
            return;
        }
        if (isConflectTask(userOperationMemberTask))
        {
            addToQueue(userOperationMemberTask);
        }
        else
        {
            // Occupies the user-operation slot before handing the task to the pool.
            mHandleingContainer.put(MSG_USER_OPERATION_FINISH, userOperationMemberTask);
            mfixedThreadPool.execute(userOperationMemberTask);
        }
        
    }
    
    /**
     * 判断正在处理的任务中是否有相同groupDN的任务，有则冲突
     */
    private boolean isConflectTask(GroupMemberBaseTask task)
    {
        // With nothing running there can be no conflict. The task is then stored under its own
        // getTaskType() key before the caller stores it under the FINISH key of its kind.
        if (mHandleingContainer.size() == 0)
        {
            mHandleingContainer.put(task.getTaskType(), task);
            return false;
        }
        
        GroupMemberBaseTask baseTask = null;
        // Compares the candidate's group DN with each running task. Any running task for the same
        // group, of any kind, counts as a conflict.
        for (int i = 0; i < mHandleingContainer.size(); i++)
        {
            baseTask = (GroupMemberBaseTask) mHandleingContainer.valueAt(i);
            if (baseTask != null && task.getGroupDn().equals(baseTask.getGroupDn()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @Title: handlerUserStateChange
     * @Description: 根据用户状态进行不同的处理
     * @param intent
     */
    public synchronized void handlerUserStateChange(Intent intent)
    {
        if (intent == null)
        {
            ECLog.i(TAG, "handlerUserStateChange intent is null");
            return;
        }
        
        String action = intent.getAction();
        ECLog.i(TAG, "handlerUserStateChange action :" + action);
        // Logout clears the queued work. A profile update or initialization reloads the profile
        // groups that notifications are checked against.
        if ("lte.trunk.action.USER_LOGOUT".equals(action))
        {
            clearTask();
        }
        else if ("lte.trunk.action.USER_PROFILE_UPDATE".equals(action)
                || "lte.trunk.action.USER_PROFILE_INITIALIZED".equals(action))
        {
            getGroupIdsFromCmc();
        }
        
        // Runs for every non-null intent, so any user state change cancels a pending retry timer.
        if (mGroupMemberDownloadRetryTimer != null)
        {
            mGroupMemberDownloadRetryTimer.cancel();
            mGroupMemberDownloadRetryTimer = null;
        }
        
    }
    
    /**
     * @Title: clearTask
     * @Description: 退出登录，清空3gpp群成员消息
     */
    private void clearTask()
    {
        // Each queue is cleared under its own lock. Running tasks and parked failures are not
        // touched here.
        synchronized (mLockForFullDownload)
        {
            mFullDownloadTaskQueue.clear();
        }
        synchronized (mLockForIncrement)
        {
            mIncrementTaskQueue.clear();
        }
        synchronized (mLockForUserOperation)
        {
            mUserOperationTaskContainer.clear();
        }
        // Removes every START or FINISH message still waiting on the control thread.
        mHandler.removeCallbacksAndMessages(null);
        
    }
    
    /**
     * @Title: restart3GPPGroupMemberProcessor
     * @Description: 重新启动3gpp模式群成员处理类
     */
    public void restart3GPPGroupMemberProcessor()
    {
        // Reloads the profile groups only when the user is logged in and the database, the user
        // profile and SIP registration are all ready. In any other state the list stays as it was.
        boolean isLogin = TDUtils.isUserLogin();
        
        // 用户登录状态下，才重新启动3GPP群服务
        if (isLogin)
        {
            // 获取用户数据库状态
            boolean isUserDatabaseReady =
                    GroupLogManager3GPP.getDatabaseStatus();
            
            // 获取用户Profile状态
            boolean isUserProfileReady =
                    GroupLogManager3GPP.getUserProfileStatus();
            
            // 获取sip登陆状态
            boolean isSipReady = GroupLogManager3GPP.isSipRegistered();
            
            ECLog.i(TAG,
                    "restart3GPPGroupMemberProcessor, user is login, isUserDatabaseReady : "
                            + IoUtils.getConfusedText(String.valueOf(isUserDatabaseReady))
                            + " , isUserProfileReady : "
                            + IoUtils.getConfusedText(String.valueOf(isUserProfileReady))
                            + " , isSipReady : " + IoUtils.getConfusedText(String.valueOf(isSipReady))
                            + " , ");
            
            // 数据库、Profile、sip均就绪后，获取群组信息
            if (isUserDatabaseReady && isUserProfileReady && isSipReady)
            {
                ECLog.i(TAG,
                        "restart3GPPGroupMemberProcessor, getGroupIdsFromCmc.");
                getGroupIdsFromCmc();
            }
        }
        else
        {
            ECLog.i(TAG,
                    "restart3GPPGroupMemberProcessor, user is not login, don't restart 3gpp group service.");
        }
    }
    
}
