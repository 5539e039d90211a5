/*
 * Forwards push-related broadcasts to PushStatusService. The push-service started, available and
 * unavailable actions and the group and address push-process actions are each retargeted to that
 * service and started; any other action is only logged. The received intent itself is reused, so
 * its action and extras reach the service unchanged.
 */
package lte.trunk.terminal.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

/**
 * 推送服务相关广播接收器
 * 
 */
public class InfoReceiver extends BroadcastReceiver
{

    /**
     * Log tag.
     */
    private static final String TAG = "InfoReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent or an empty action ends handling before any service is started.
        if ((intent == null) || TextUtils.isEmpty(intent.getAction()))
        {
            ECLog.e(TAG, "onReceive(), intent = " + intent);
            return;
        }

        String action = intent.getAction();
        ECLog.i(TAG, "receive action is: "+action);
        
      if (null == action)
      {
          ECLog.e(TAG, "intent with out action,quit");
          return;
      }

        // All five recognised actions take the same path; the branches only tell them apart by
        // name.
        if (action.equals("lte.trunk.action.PUSH_SERVICE_STARTED"))
        {
            startPushStatusService(context,intent);
        }
        else if (action.equals("lte.trunk.action.PUSH_SERVICE_AVAILABLE")) 
        {
            // 推送服务可用
            startPushStatusService(context,intent);
        }
        else if (action.equals("lte.trunk.action.PUSH_SERVICE_UNAVAILABLE")) 
        {
            // 推送服务不可用
            startPushStatusService(context,intent);
        }
        else if (action.equals("lte.trunk.action.econtact.group.PUSH_PROCESS")
              || action.equals("lte.trunk.action.econtact.addr.PUSH_PROCESS")) 
        {
            // 处理推送消息
            startPushStatusService(context,intent);
        }

        ECLog.i(TAG, "onReceive end");
    }
    


    private void startPushStatusService(Context context,Intent intent)
    {
        try
        {
            // setClass makes the received intent explicit for PushStatusService while keeping its
            // action and extras.
            intent.setClass(context,PushStatusService.class);
            context.startService(intent);
        }
        catch (Exception e)
        {
            // A failure to start the service is logged with its stack trace and otherwise
            // swallowed, so onReceive still ends normally.
            ECLog.e(TAG, "startPushStatusService exception:" + Arrays.toString(e.getStackTrace()));
        }
    }

}
