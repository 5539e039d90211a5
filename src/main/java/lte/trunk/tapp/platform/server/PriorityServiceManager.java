/*
 * Starts a set of high-priority services one at a time, in descending ResolveInfo.priority order,
 * and tells a listener once every one is up. Callers fill svcInfos with addService, and then
 * startService sorts them, copies them into priorityServiceList as ComponentNames, registers a
 * receiver for three readiness broadcasts and starts the head of the list. Each readiness
 * broadcast removes the matching entry and starts the next head, and entries already running are
 * dropped without being started. When the list empties, onPriorityServiceReady is called and the
 * receiver is unregistered; destroy also unregisters it.
 */
package lte.trunk.tapp.platform.server;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tms.api.sm.SMManager;

/********************************************************************************
 *  Description : 高优先级服务管理者，包括注册服务、维护正在运行的高优先级服务和服务状态监听.<br>
 *********************************************************************************/
public class PriorityServiceManager
{
    private static final String TAG = "PriorityServiceManager";
    
    //目前应用启动需要三个高优先级服务先启动,数据中心、设备先证和用户鉴权
    public static List<String> svcNameList = new ArrayList<String>();
    
    /**
     * Candidates gathered by addService and consumed by startService; removeService and
     * clearServiceList prune it before a start.
     */
    private List<ResolveInfo> svcInfos = Collections.synchronizedList(new ArrayList<ResolveInfo>());
    
    /**
     * Non-null only while registered: the register method uses it to skip a second registration,
     * and unregistering resets it to null.
     */
    private BroadcastReceiver mServiceReadyReceiver;
    
    //service manager服务端实现类
    private ServiceManagerImpl svcmgr;
    
    //context
    private Context context;
    
    /**
     * Queue of components still to come up, head first in priority order; startService rebuilds
     * it, and it shrinks as each service is found running or reports readiness.
     */
    private LinkedList<ComponentName> priorityServiceList = new LinkedList<ComponentName>();
    
    //服务启动状态监听器
    private IPriorityServiceStatusListener listener;
    
    static
    {
        svcNameList.add("lte.trunk.tms.devauth.DevAuthService");
        svcNameList.add("lte.trunk.tms.userauth.UserAuthService");
        svcNameList.add("lte.trunk.tapp.platform.dc.DCService");
    }
    
    /**
     * 构造方法
     * 
     * @param context
     */
    public PriorityServiceManager(Context context, ServiceManagerImpl svcmgr,
            IPriorityServiceStatusListener listener)
    {
        this.context = context;
        this.svcmgr = svcmgr;
        this.listener = listener;
    }
    
    /**
     * 注册广播接收器，用于接受高优先级服务启动成功广播
     */
    private void registerServiceReadyBroadcast()
    {
        // Guards against registering the same receiver twice when startService runs again before
        // the list has drained.
        if (null != mServiceReadyReceiver)
        {
            MyLog.i(TAG, "registerServiceReadyBroadcast have register");
            return;
        }
        mServiceReadyReceiver = innerServiceReadyReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        intentFilter.addAction("lte.trunk.action.DEV_SERVICE_STARTED");
        intentFilter.addAction("lte.trunk.action.SM_READY");
        if (null != context)
        {
            // Registered with the DATACENTER_MANAGER permission, so only broadcasters holding that
            // permission reach the receiver.
            context.registerReceiver(mServiceReadyReceiver,
                    intentFilter,
                    "lte.trunk.permission.DATACENTER_MANAGER",
                    null);
        }
    }
    
    /**
     * 注销广播接收器<br>
     */
    public void destroy()
    {
        unregisterServiceReadyBroadcast();
    }
    
    /**
     * 注销广播接收器<br>
     */
    private void unregisterServiceReadyBroadcast()
    {
        if (null != context && null != mServiceReadyReceiver)
        {
            context.unregisterReceiver(mServiceReadyReceiver);
            // Cleared so that the guard in registerServiceReadyBroadcast lets a later startService
            // register again.
            mServiceReadyReceiver = null;
        }
    }
    
    /**
     * 将ResolveInfo加入列表
     * 
     * @param info
     */
    public void addService(ResolveInfo info)
    {
        if (null == info)
        {
            MyLog.e(TAG, "add service failure ,service is null");
            return;
        }
        svcInfos.add(info);
    }
    
    /**
     * 将ComponentName移除列表
     * 
     * @param nameCmp
     */
    public void removeService(ComponentName nameCmp)
    {
        if (null == nameCmp)
        {
            MyLog.e(TAG, "remove service failure ,service is null");
            return;
        }
        if (!svcInfos.isEmpty())
        {
            Iterator<ResolveInfo> itr = svcInfos.iterator();
            if (null == itr)
            {
                return;
            }
            ResolveInfo item;
            while (itr.hasNext())
            {
                item = (ResolveInfo) itr.next();
                // Matches on both package and class name, and the loop keeps going, so every entry
                // with that pair is removed, not only the first.
                if (item.serviceInfo.packageName.equals(nameCmp.getPackageName())
                        && item.serviceInfo.name.equals(nameCmp.getClassName()))
                {
                    itr.remove();
                }
            }
        }
    }
    
    /**
     * 将ComponentName从运行列表中移除
     * 
     * @param component
     */
    public void removeReadyService(ComponentName component)
    {
        if (null == component)
        {
            MyLog.e(TAG, "removeReadyService component is null");
            return;
        }
        synchronized (priorityServiceList)
        {
            if (priorityServiceList.isEmpty())
            {
                MyLog.e(TAG, "high priority service list is empty,can not remove Service");
                return;
            }
            // contains and remove use ComponentName equality, that is package plus class name.
            if (true == priorityServiceList.contains(component))
            {
                MyLog.i(TAG, "remove Ready Service component " + component);
                priorityServiceList.remove(component);
            }
            else
            {
                MyLog.e(TAG, "remove Ready Service failure,list not contains component " + component);
            }
        }
    }
    
    /**
     * 清空服务列表<br>
     */
    public void clearServiceList()
    {
        svcInfos.clear();
    }
    
    /**
     * 开始服务
     */
    public void startService()
    {
        MyLog.i(TAG, "startService size=" + svcInfos.size());
        // With nothing to start, the listener is told at once and no receiver is registered.
        if (svcInfos.isEmpty())
        {
            notifyPriorityServiceReady();
            return;
        }
        if (svcInfos.size() > 1)
        {
            // compare returns rhs minus lhs, so higher priorities sort first; for lhs 5 and rhs 10
            // it returns 5, placing lhs after rhs.
            Collections.sort(svcInfos, new Comparator<ResolveInfo>()
            {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs)
                {
                    return (rhs.priority - lhs.priority);
                }
                
            });
        }
        // Cleared before the refill so entries from an earlier start don't linger in the queue.
        priorityServiceList.clear();
        for (ResolveInfo info : svcInfos)
        {
            priorityServiceList.add(new ComponentName(info.serviceInfo.packageName,
                info.serviceInfo.name));
        }
        
        // The receiver is registered before the first service is started, so broadcasts sent once
        // that service comes up can reach it.
        registerServiceReadyBroadcast();
        
        startServiceOrderByPriority();
        
    }
    
    /**
     * 从高优先级服务列表中调起优先级最高的service，其余根据broadcast的状态进行调起
     */
    private void startServiceOrderByPriority()
    {
        
        // An empty queue ends the chain: the listener is notified once, and the receiver is
        // released.
        if (priorityServiceList.isEmpty())
        {
            MyLog.i(TAG, "high priority service list is empty,notify service is ready");
            notifyPriorityServiceReady();
            unregisterServiceReadyBroadcast();
            return;
        }
        // 获取list中优先级最高的服务名称
        ComponentName component = priorityServiceList.getFirst();
        
        //判断目标服务是否已经启动，如果已经启动，则忽略直接启动该服务
        if(isServiceRunning(component))
        {
            // An already-running head is removed and the method recurses on the new head, so a run
            // of ready services is skipped in one call; the depth is bounded by the list size.
            MyLog.i(TAG, "Service ["+component.getClassName()+"] is already running,ignore start it!");
            removeReadyService(component);
            startServiceOrderByPriority();
            return;
        }
        // Only the head is started here; the rest wait until a readiness broadcast calls back into
        // this method.
        MyLog.i(TAG, "startServiceOrderByPriority:" + component);
        
        //根据组名，包名实例化Intent
        Intent intent = ServiceManager.createServiceIntent(component);
        
        //启动服务
        context.startService(intent);
    }
    
    /**
     * 判断目标服务是否在运行<br>
     * @param component
     * @return
     */
    private boolean isServiceRunning(ComponentName component)
    {
        // The two auth services are judged by SMManager state (isDevReady, isReady), while every
        // other component is checked through svcmgr.
        if("lte.trunk.tms.devauth.DevAuthService".equals(component.getClassName()))
        {
            if(SMManager.getDefaultManager().isDevReady())
            {
                return true;
            }
            return false;
        }
        if("lte.trunk.tms.userauth.UserAuthService".equals(component.getClassName()))
        {
            if(SMManager.getDefaultManager().isReady())
            {
                return true;
            }
            return false;
        }
        return svcmgr.isServiceRunning(component);
    }

    /**
     * 内部服务状态广播接收器
     */
    private BroadcastReceiver innerServiceReadyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MyLog.i(TAG, "onReceive intent:" + intent);
            // Null arguments are ignored, so the queue does not advance.
            if (null == intent || null == context)
            {
                return;
            }
            String action = intent.getAction();
            // DATA_CENTER_AVAILABLE removes no entry; the next step re-checks the current head
            // through isServiceRunning, which drops it if svcmgr reports it running.
            if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action))
            {
                MyLog.i(TAG, "DCService start OK");
                startServiceOrderByPriority();
            }
            if ("lte.trunk.action.DEV_SERVICE_STARTED".equals(action))
            {
                MyLog.i(TAG, "DevAuthService start OK");
                //遍历，把devauth从列表中移除
                for (int index = 0; index < priorityServiceList.size(); index++)
                {
                    // Removes only the first DevAuthService entry, matched by class name alone;
                    // the break ends the scan because indexes shift after remove.
                    if (priorityServiceList.get(index)
                            .getClassName()
                            .equals("lte.trunk.tms.devauth.DevAuthService"))
                    {
                        priorityServiceList.remove(index);    
                        break;
                    }
                }
                startServiceOrderByPriority();
            }
            if ("lte.trunk.action.SM_READY".equals(action))
            {
                MyLog.i(TAG, "UserAuthService start OK");
                //遍历，把userauth从列表中移除
                for (int index = 0; index < priorityServiceList.size(); index++)
                {
                    // Same single removal as for DevAuthService, here for the UserAuthService
                    // class name.
                    if (priorityServiceList.get(index)
                            .getClassName()
                            .equals("lte.trunk.tms.userauth.UserAuthService"))
                    {
                        priorityServiceList.remove(index);    
                        break;
                    }
                }
                startServiceOrderByPriority();
                return;
            }
            
        }
    };
    
    /**
     * 通知监听器高优先级服务已经启动<br>
     */
    private void notifyPriorityServiceReady()
    {
        // A null listener is tolerated; the ready state is then simply not reported.
        if (null != listener)
        {
            listener.onPriorityServiceReady();
        }
    }
    
    /**
     * 服务状态监听器
     */
    public interface IPriorityServiceStatusListener
    {
        /**
         * 如果高优先级服务已经启动，会抛出该方法<br>
         */
        void onPriorityServiceReady();
    }
}
