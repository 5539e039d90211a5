/*
 * Coordinates access to the monitor camera tree. A manual setup sequence first obtains a push
 * token and then registers, and listener callbacks advance or reset it. Child nodes are loaded
 * from the shared MonitorCameraCache or fetched over the network. Camera status updates are fed
 * into that cache. mManualTriggerStep decides which token and register callbacks are reported to
 * the subclass, and mTaskId stamps each network query so that stale results can be dropped. The
 * constructor wires the listeners and subscribes to camera state, and every outcome reaches the
 * subclass through the abstract notify methods.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.ICameraStateCallback;
import lte.trunk.tapp.sdk.server.StateManager;

/***************************************************************************************************
 * <pre>类描述：</br>
 * 		摄像头控制器事件处理基类
 * </pre>
 * 
 **************************************************************************************************/
public abstract class MonitorCameraEvent
{

    // Tag
    private static final String TAG = "MonitorCameraModule_Event";

    /** 摄像头服务器对象之手动触发步骤 -- 初始化 */
    private static final int MANUAL_STEP_INIT = 0;

    /** 摄像头服务器对象之手动触发步骤 -- 获取Token */
    private static final int MANUAL_STEP_PUSH_TOKEN = 1;

    /** 摄像头服务器对象之手动触发步骤 -- 消息注册 */
    private static final int MANUAL_STEP_REGISTER = 2;

    /** 消息注册对象 */
    private MonitorCameraRegister mRegister = MonitorCameraRegister.getInstance();

    /** 获取Token对象 */
    private MonitorCameraPushToken mPushToken = MonitorCameraPushToken.getInstance();

    /** 手动触发步骤 */
    private int mManualTriggerStep = MANUAL_STEP_INIT;

    /** 任务Id */
    private int mTaskId = 0;
    /** 任务Id锁 */
    private final Object mTaskIdLock = new Object();

    /**
     * <pre>信息</br>
     * 			获取Token回调监听</br>
     * </pre>
     */
    private MonitorCameraPushToken.CameraPushTokenListener mPushTokenListener = new MonitorCameraPushToken.CameraPushTokenListener()
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPushTokenCompleted(int retCode)
        {
            // Only the token-obtained and token-failed cases look at the manual step, so they act
            // only when toRequestRegister started the sequence. Results from other triggers are
            // just logged.
            switch (retCode)
            {
                case 0:
                    MyLog.i(TAG, "Push token obtained");

                    if (MANUAL_STEP_PUSH_TOKEN == getManualTriggerStep())
                    {
                        // The step moves to MANUAL_STEP_REGISTER before toRegister runs, so the
                        // register listener recognises the coming result as part of the manual
                        // sequence and reports it.
                        setManualTriggerStep(MANUAL_STEP_REGISTER);
                        toRegister();
                    }
                    else
                    {
                        MyLog.i(TAG, "Not manual trigger");
                    }
                    break;
                case 1:
                    MyLog.i(TAG, "Push token get fail");

                    if (MANUAL_STEP_PUSH_TOKEN == getManualTriggerStep())
                    {
                        // Resetting to MANUAL_STEP_INIT ends the sequence, so a later
                        // toRequestRegister can start it again. The subclass receives -1 no matter
                        // which code the token request produced.
                        setManualTriggerStep(MANUAL_STEP_INIT);
                        notifyRegisterCompleted(-1);
                    }
                    else
                    {
                        MyLog.i(TAG, "Not manual trigger");
                    }
                    break;
                case 2:
                    MyLog.i(TAG, "Monitor camera list updated, refresh from root node");
                    break;
                case 3:
                    MyLog.i(TAG, "Push token released");

                    // When the token is released, any register session still open is closed,
                    // because a registration without a token no longer counts (see isRegister).
                    MonitorCameraRegister register = getRegister();
                    if (register.isRegistered())
                    {
                        register.closeSession();
                    }
                    break;
                case 4:
                    // The subclass is told to drop its camera data. This case does not change the
                    // manual step or the cache.
                    notifyClear();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * <pre>信息</br>
     * 			注册回调监听</br>
     * </pre>
     */
    private MonitorCameraRegister.CameraRegisterListener mRegisterListener = new MonitorCameraRegister.CameraRegisterListener()
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onRegisterCompleted(int retCode)
        {
            switch (retCode)
            {
                // -2 and -1 are both failures, but retCode is passed on unchanged so the subclass
                // can tell them apart.
                case -2:
                case -1:
                    MyLog.i(TAG, "Register fail");

                    if (MANUAL_STEP_REGISTER == getManualTriggerStep())
                    {
                        // The step is reset before notifying, so if the subclass calls
                        // toRequestRegister from inside notifyRegisterCompleted, that call starts
                        // from a clean state.
                        setManualTriggerStep(MANUAL_STEP_INIT);
                        notifyRegisterCompleted(retCode);
                    }
                    else
                    {
                        MyLog.i(TAG, "Not manual trigger");
                    }
                    break;
                case 0:
                    MyLog.i(TAG, "Register success");

                    if (MANUAL_STEP_REGISTER == getManualTriggerStep())
                    {
                        setManualTriggerStep(MANUAL_STEP_INIT);
                        notifyRegisterCompleted(retCode);
                    }
                    else
                    {
                        MyLog.i(TAG, "Not manual trigger");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * <pre>信息</br>
     * 			更新列表结果回调监听</br>
     * </pre>
     */
    private MonitorCameraUpdate.CameraUpdateListener mUpdateListener = new MonitorCameraUpdate.CameraUpdateListener()
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUpdateSuccess(MonitorCameraQueryCondition condition)
        {
            MyLog.i(TAG, "onUpdateSuccess");

            // The condition carries the task id that was current when loadFromNetwork ran. If
            // addTaskId has run since, the result is ignored; for example, a request stamped "3"
            // that arrives after the id became 4 is dropped.
            if (condition.getTaskId().compareTo(String.valueOf(getTaskId())) != 0)
            {
                MyLog.i(TAG, "Invalid task");
                return;
            }

            // 从本地加载数据，通知结果

            notifyLoadSuccessResult(condition.getNodeId(),
                    condition.getOffsetSubNodeId(),
                    condition.getCount());

            // After the success notice, a status query is issued for the same page, using the node
            // id, offset and count the request was made with.
            queryCameraStatus(condition.getNodeId(),
                    condition.getOffsetSubNodeId(),
                    condition.getCount());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUpdateFail(MonitorCameraQueryCondition condition, int retCode)
        {
            if (condition.getTaskId().compareTo(String.valueOf(getTaskId())) != 0)
            {
                MyLog.i(TAG, "Invalid task");
                return;
            }

            switch (retCode)
            {
                case 2:
                    MyLog.i(TAG, "Monitor camera list changed, refresh again");

                    // The list changed on the server, so the load restarts from the root "0" with
                    // section "0", no offset and no unique tag. The original node id is not kept.
                    loadFromNetwork("0", "0", condition.getCount(), "", null);
                    break;
                case 4:
                    MyLog.i(TAG, "No monitor camera sub node");

                    // -3 is the same code toLoadSubNodes uses for a missing node or a node with no
                    // sub nodes.
                    notifyLoadErrorResult(-3);
                    break;
                default:

                    // If the first section of the root fails, the code falls back to the cached
                    // root children through toLoadDefaultNodes(count, true). That call reports
                    // whatever the cache holds, or -3 or -2. Any other failure reports -1.
                    if ((condition.getNodeId().compareTo("0") == 0) &&
                            (condition.getNextSectionStartId().compareTo("0") == 0))
                    {
                        toLoadDefaultNodes(condition.getCount(), true);
                    }
                    else
                    {
                        notifyLoadErrorResult(-1);
                    }
                    MyLog.i(TAG, "onUpdateFail " + retCode);
                    
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSearchListResult(int retCode, ArrayList<MonitorCameraEndNode> array)
        {
            notifySearchListResult(retCode, array);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void onQueryDetailsResult(int retCode, ArrayList<MonitorCameraEndNode> array)
        {
            notifyQueryDetailsResult(retCode, array);
        }
    };

    /**
     * <pre>功能描述</br>
     * 			构造方法</br>
     * </pre>
     */
    public MonitorCameraEvent() 
    {
        // The listeners are attached to the shared singleton token and register objects, so their
        // callbacks drive this instance's manual step.
        mPushToken.setCameraPushTokenListener(mPushTokenListener);
        mRegister.setCameraRegisterListener(mRegisterListener);

        // This subscribes to state pushes and also reads the current status-query ability once.
        initCameraStateQuery();
    }

    /**
     * <pre>功能描述</br>
     *          设置手动触发-步骤</br>
     * </pre>
     *
     * @param step
     */
    private void setManualTriggerStep(int step)
    {
        mManualTriggerStep = step;
    }

    /**
     * <pre>功能描述</br>
     *          获取手动触发-步骤</br>
     * </pre>
     */
    private int getManualTriggerStep()
    {
        return mManualTriggerStep;
    }

    /**
     * <pre>功能描述</br>
     * 			获取Token对象</br>
     * </pre>
     */
    private MonitorCameraPushToken getPushToken()
    {
        return mPushToken;
    }

    /**
     * <pre>功能描述</br>
     * 			获取注册对象</br>
     * </pre>
     */
    private MonitorCameraRegister getRegister()
    {
        return mRegister;
    }

    /**
     * <pre>功能描述</br>
     * 			增加任务Id</br>
     * </pre>
     */
    protected void addTaskId()
    {
        synchronized (mTaskIdLock)
        {
            // Incrementing the id invalidates every network query still in flight, because their
            // stamped ids no longer match in the update listener.
            mTaskId++;
        }
    }

    /**
     * <pre>功能描述</br>
     * 			获取任务Id</br>
     * </pre>
     */
    private int getTaskId()
    {
        synchronized (mTaskIdLock)
        {
            return mTaskId;
        }
    }

    /**
     * <pre>功能描述</br>
     * 			判断是否注册成功</br>
     * </pre>
     */
    protected boolean isRegister()
    {
        // Registration counts only while a push token exists; a registered session without a token
        // returns false.
        MonitorCameraPushToken pushToken = getPushToken();
        if (!pushToken.isExist())
        {
            return false;
        }

        MonitorCameraRegister register = getRegister();
        return register.isRegistered();
    }

    /**
     * <pre>功能描述</br>
     * 			注册流程：注册 --> 订阅</br>
     * </pre>
     */
    private boolean toRegister()
    {
        MonitorCameraRegister register = getRegister();

        // The result arrives later through mRegisterListener. The return value is true whether or
        // not initRegister succeeds.
        register.initRegister();

        MyLog.i(TAG, "toRegister");

        return true;
    }

    /**
     * <pre>功能描述</br>
     * 			请求注册</br>
     * </pre>
     * 
     * @return true：请求中；false：不需要请求
     */
    protected boolean toRequestRegister()
    {
        // A token is needed before registration. When the token is missing, only the token is
        // requested here, and registration follows in onPushTokenCompleted.
        MonitorCameraPushToken pushToken = getPushToken();

        // 获取Token检测
        if (!pushToken.isExist())
        {
            // 2. 申请Token

            setManualTriggerStep(MANUAL_STEP_PUSH_TOKEN);
            // The step is set before the request, so a result delivered during the call is still
            // recognised as manual.
            pushToken.requestPushToken();
            return true;
        }

        // 注册检测
        MonitorCameraRegister register = getRegister();
        // When the token and the registration both exist, the method returns false and leaves the
        // manual step unchanged, so no notifyRegisterCompleted follows.
        if (!register.isRegistered())
        {
            // 1. 注册流程

            setManualTriggerStep(MANUAL_STEP_REGISTER);
            register.initRegister();
            return true;
        }

        return false;
    }

    /**
     * <pre>功能描述</br>
     * 			加载监控摄像头列表</br>
     * </pre>
     * 
     * @param count
     * @param onlyLocal
     */
    protected void toLoadDefaultNodes(int count, boolean onlyLocal)
    {
        // A local-only load reads the root "0" from the cache with an empty offset and never
        // touches the network.
        if (onlyLocal)
        {
            toLoadSubNodes("0", "", count, true);
            return;
        }

        // The cached root's name is sent as the uniqueTag of the network query. It is null when
        // the root is not cached.
        MonitorCameraNode node = MonitorCameraCache.getInstance().getNode("0");
    	String uniqueTag = null;
    	if (null != node) {
    		uniqueTag = node.getNodeName();
    	}

    	loadFromNetwork("0", "0", count, "", uniqueTag);
    }

    /**
     * <pre>功能描述</br>
     * 			加载摄像头列表子节点</br>
     * </pre>
     * 
     * @param nodeId
     * @param offsetSubNodeId
     * @param count
     * @param onlyLocal
     */
    protected void toLoadSubNodes(String nodeId,
                                    String offsetSubNodeId,
                                    int count,
                                    boolean onlyLocal)
    {
        // An empty node id or a count of zero or less is rejected with -3 before the cache is
        // read.
        if (TextUtils.isEmpty(nodeId) ||
            (count <= 0))
        {
            notifyLoadErrorResult(-3);
            return;
        }

        // Start --- 内部本地缓存处理

        // 根据节点Id加载本地缓存
        String []idBuffer = new String[]{offsetSubNodeId, null};
        MonitorCameraCache cacheInstance = MonitorCameraCache.getInstance();
        // idBuffer[0] is the start offset and idBuffer[1] starts as null. The code later passes
        // idBuffer[1] as the page start id, so any value it holds comes from loadMoreNodes. The
        // return value is the number of nodes loaded, and -1 is handled as an error.
        int nodeCount = cacheInstance.loadMoreNodes(nodeId, idBuffer, count);
        
        if (-1 == nodeCount)
        {
            notifyLoadErrorResult(-3);
            return;
        }
        
        // 节点信息
        MonitorCameraNode node = cacheInstance.getNode(nodeId);
        
        if (onlyLocal)// 本地加载
        {
            // 调用本地结果通知，并不从网络加载
            if (0 == nodeCount)
            {
                // With nothing loaded, a missing node or a node whose sub-node count is 0 gives
                // -3. A node that reports sub nodes none of which are cached gives -2.
                if (null == node)
                {
                    notifyLoadErrorResult(-3);
                }
                else
                {
                    // 根节点刷新失败，或者无监控设备
                    int subNodeCount = node.getSubNodeCount();
                    if (0 == subNodeCount)
                    {
                        notifyLoadErrorResult(-3);
                    }
                    else
                    {
                        notifyLoadErrorResult(-2);
                    }
            
                }
            }
            else
            {
                // Local-only success does not query camera status, unlike the cache branch below.
                notifyLoadSuccessResult(nodeId, idBuffer[1], nodeCount);
                MyLog.i(TAG, "Load only from local");
            }
            
            return;
        }

        // 判断是否需要网络更新
        
        if ((nodeCount != count) &&
            isNeedLoadFromNetwork(node))
        {
            // The network is used only when the cache returned a different number than requested
            // and the node's paging is not finished. For example, with count 20, 12 cached and a
            // cursor of "35", the network is queried from "35"; with a cursor of "0", the 12
            // cached nodes are served.
            String nextSectionStartId;

            if (null == node)
            {
                // A node that is not cached, or one with an empty cursor, is fetched from section
                // "0", the first one.
                nextSectionStartId = "0";
            }
            else
            {
                nextSectionStartId = node.getNextSectionStartId();
                if (TextUtils.isEmpty(nextSectionStartId))
                {
                    nextSectionStartId = "0";
                }
            }

            // idBuffer[1] is passed as the offset, so onUpdateSuccess reports the page starting at
            // the same sub node the cache used. A null uniqueTag is sent for sub-node loads.
            loadFromNetwork(nodeId, nextSectionStartId, count, idBuffer[1], null);

            MyLog.i(TAG, "Load from network");
        }
        else
        {
            if (0 == nodeCount)
            {
                if (null == node)
                {
                    notifyLoadErrorResult(-3);
                }
                else
                {
                    // 根节点刷新失败，或者无监控设备
                    int subNodeCount = node.getSubNodeCount();
                    if (0 == subNodeCount)
                    {
                        notifyLoadErrorResult(-3);
                    }
                    else
                    {
                        notifyLoadErrorResult(-2);
                    }
            
                }
            }
            else
            {
                notifyLoadSuccessResult(nodeId, idBuffer[1], nodeCount);
                
                // The status query happens here only on the cache path; results from the network
                // path query status in onUpdateSuccess.
                queryCameraStatus(nodeId, idBuffer[1], nodeCount);
                
                MyLog.i(TAG, "Load from cache");
            }
            
            return;
        }

    }

    /**
     * <pre>功能描述</br>
     * 			根据节点信息判断是否需要从网络加载摄像头列表</br>
     * </pre>
     * 
     * @param node
     */
    private boolean isNeedLoadFromNetwork(MonitorCameraNode node)
    {
        // A cursor of "0" means the sections are complete. A missing node, a null or empty cursor,
        // or any other value all require the network.
        if (null == node)
        {
            MyLog.i(TAG, "Not found node");
            return true;
        }

        String nextSectionStartId = node.getNextSectionStartId();
        if (TextUtils.isEmpty(nextSectionStartId))
        {
            MyLog.i(TAG, "Section start id is null");
            return true;
        }

        if (nextSectionStartId.compareTo("0") != 0)
        {
            MyLog.i(TAG, "Section start id is not end");
            return true;
        }

        return false;
    }

    /**
     * <pre>功能描述</br>
     * 			从网络更新列表</br>
     * </pre>
     * 
     * @param parentNodeId
     * @param nextSectionStartId
     * @param count
     * @param offsetSubNodeId
     * @param uniqueTag
     */
    protected void loadFromNetwork(String parentNodeId,
                                    String nextSectionStartId,
                                    int count,
                                    String offsetSubNodeId,
                                    String uniqueTag)
    {
        // Each call creates its own MonitorCameraUpdate with the shared update listener, so
        // several queries can be outstanding; the task id tells them apart.
        MonitorCameraQueryCondition condition = new MonitorCameraQueryCondition();
        condition.setNodeId(parentNodeId);
        condition.setNextSectionStartId(nextSectionStartId);
        condition.setCount(count);
        condition.setOffsetSubNodeId(offsetSubNodeId);
        condition.setUniqueTag(uniqueTag);
        condition.setTaskId(String.valueOf(getTaskId()));
        
        MonitorCameraUpdate cameraUpdate = new MonitorCameraUpdate();
        cameraUpdate.setListener(mUpdateListener);
        cameraUpdate.updateCameraList(condition);
    }

    /**
     * <pre>功能描述</br>
     *          初始化摄像头状态查询</br>
     * </pre>
     */
    private void initCameraStateQuery()
    {
        // The callback is a Binder stub, so onStateChanged and onCameraStatusAbilityChanged can
        // arrive on a thread other than the caller's.
        StateManager.getInstance(RuntimeEnv.appContext)
                .subscribeCameraState(new ICameraStateCallback.Stub()
        {

            @Override
            public void onStateChanged(int errCode, Bundle cameraState) throws RemoteException
            {
                // A nonzero errCode is only logged, and neither the cache nor the subclass is
                // touched.
                if (errCode != 0)
                {
                    MyLog.i(TAG, "onStateChanged result = " + errCode);
                    return ;
                }

                if (cameraState == null)
                {
                    MyLog.i(TAG, "Bundle is null");
                    return ;
                }

                HashMap<String, Integer> statusMap = new HashMap<String, Integer>();

                for (String key : cameraState.keySet())
                {
                    // Keys are camera ids from the bundle. A key whose value is missing or null
                    // maps to status 0 through the default "0".
                    String value = cameraState.getString(key, "0");
                    statusMap.put(key, Integer.parseInt(value));
                }

                // An empty bundle produces no cache update and no notification.
                if (statusMap.size() > 0)
                {
                    // The cache is updated before the subclass is notified, so a subclass that
                    // reads the cache inside notifyCameraStatusChanged sees the new status.
                    MonitorCameraCache.getInstance().setCameraEndNodeStatus(statusMap);
                    notifyCameraStatusChanged(statusMap);
                }
                else
                {
                    MyLog.i(TAG, "No camera end node");
                }
            }

            /**
             *
             * {@inheritDoc}
             */
            @Override
            public void onCameraStatusAbilityChanged(boolean isSupport) throws RemoteException
            {
                MyLog.i(TAG, "onCameraStatusAbilityChanged " + isSupport);

                // Pushed ability changes overwrite the value read at startup by
                // updateCameraStatusAbility.
                setCameraStatusAbility(isSupport);
            }

        });

        // The initial ability is read synchronously right after subscribing, so the flag is set
        // before any push arrives.
        updateCameraStatusAbility();
    }

    /**
     * <pre>功能描述</br>
     *          查询摄像头状态</br>
     * </pre>
     *
     * @param parentNodeId 父节点Id
     * @param startSubNodeId 起始子节点
     * @param count 数量
     */
    private void queryCameraStatus(String parentNodeId,
                                    String startSubNodeId,
                                    int count)
    {
        if (!isSupportCameraStatusAbility())
        {
            MyLog.i(TAG, "Not support camera status query");
            return ;
        }

        ArrayList<MonitorCameraNode> array = MonitorCameraCache.getInstance()
                .getNodes(parentNodeId, startSubNodeId, count);
        ArrayList<String> cameraList = new ArrayList<String>();

        for (MonitorCameraNode node : array)
        {
            // Nodes of type "1" are treated as camera end nodes and cast to MonitorCameraEndNode,
            // and only their camera DNs are collected.
            if (node.getNodeType().compareTo("1") == 0)
            {
                cameraList.add((((MonitorCameraEndNode)node)).getCameraDN());
            }
        }

        // A page with no end nodes sends no query.
        if (cameraList.size() > 0)
        {
            StateManager.getInstance(RuntimeEnv.appContext)
                    .queryCameraState(cameraList);
        }
    }

    /** 摄像头状态功能支持情况 */
    private boolean mCameraStatusAbility = false;

    /**
     * <pre>信息</br>
     *          更新摄像头状态查询功能支持情况</br>
     * </pre>
     */
    private void updateCameraStatusAbility()
    {
        boolean isSupport = StateManager.getInstance(RuntimeEnv.appContext)
                .queryCameraStatusAbility();
        setCameraStatusAbility(isSupport);
    }

    /**
     * <pre>功能描述</br>
     *          设置摄像头状态功能</br>
     * </pre>
     *
     * @param isSupport
     */
    private void setCameraStatusAbility(boolean isSupport)
    {
        mCameraStatusAbility = isSupport;
    }

    /**
     * <pre>功能描述</br>
     *          是否支持摄像头状态功能</br>
     * </pre>
     *
     * @return true:支持；false：不支持
     */
    public boolean isSupportCameraStatusAbility()
    {
        // In Btrunc mode, status queries are reported as unsupported whatever the stored flag
        // says.
        if (SmeUtils.isWorkInBtrunc())
        {
            return false;
        }

        return mCameraStatusAbility;
    }

    /**
     * <pre>功能描述</br>
     *          子类实现：注册结果通知</br>
     * </pre>
     * 
     * @param retCode
     */
    abstract protected void notifyRegisterCompleted(int retCode);
    
    /**
     * <pre>功能描述</br>
     *          清除监控摄像头数据</br>
     * </pre>
     */
    abstract protected void notifyClear();
    
    /**
     * <pre>功能描述</br>
     * 			加载监控摄像头列表失败通知</br>
     * </pre>
     * 
     * @param retCode
     */
    abstract protected void notifyLoadErrorResult(int retCode);
    
    /**
     * <pre>功能描述</br>
     * 			加载监控摄像头列表成功通知</br>
     * </pre>
     * 
     * @param count
     */
    abstract protected void notifyLoadSuccessResult(String parentNodeId,
                                                    String startSubNodeId,
                                                    int count);

    /**
     * <pre>功能描述</br>
     *          查询摄像头状态结果通知</br>
     * </pre>
     *
     * @param map
     */
    abstract protected void notifyCameraStatusChanged(HashMap<String, Integer> map);
    
    /**
     * <pre>功能描述</br>
     * 			监控摄像头列表搜索结果通知</br>
     * </pre>
     * 
     * @param retCode
     * @param array
     */
    abstract protected void notifySearchListResult(int retCode, ArrayList<MonitorCameraEndNode> array);
    
    /**
     * <pre>功能描述</br>
     *          监控摄像头详细信息查询结果通知</br>
     * </pre>
     *
     * @param retCode
     * @param array
     */
    abstract protected void notifyQueryDetailsResult(int retCode, ArrayList<MonitorCameraEndNode> array);

}
