/*
 * Handles push-to-talk session and token broadcasts by logging their extras and showing toasts.
 * For a session broadcast, PocSession true reports the opened group. When it is false, the end
 * reason is reported and a log message is chosen from the Reason code; codes without a case log
 * nothing more. A token broadcast reports the action, speaker name, number and fail reason. Either
 * branch returns early when the intent carries no extras.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lte.trunk.tms.api.log.MyLog;

public class SdkPocReceiver extends BroadcastReceiver 
{
	public static final String TAG = "SdkPocReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Logged before the null check, so broadcasts without an action still leave a trace.
		MyLog.i(TAG, "onReceive action=" + action);

		if (action == null)
		{
			return;
		}

		if ("lte.trunk.tapp.action.POC_SESSION".equals(action))
		{
			Bundle extras = intent.getExtras();
			if (extras == null)
			{
				return;
			}
			
			// Bundle getters return false or 0 for absent keys, so a broadcast lacking these
			// extras is handled as a session end with reason 0, which matches no case below.
			boolean isSession = extras.getBoolean("PocSession");
			
			String name = extras.getString("GroupName");
			int action_v = extras.getInt("Action");
			int session_error = extras.getInt("Reason");
			
			MyLog.i(TAG, "收到poc session广播,name:"+name+",isSession:"+isSession+",session_error:"+session_error);
			
			if (isSession)
			{
				
				Toast.makeText(context, "收到poc广播   : 会话开启"+action_v+" "+name, Toast.LENGTH_LONG).show();
			}
			else
			{
				
				Toast.makeText(context, "收到poc广播,会话结束   :"+session_error, Toast.LENGTH_LONG).show();
				
				// Each listed code maps to one log line. For example, Reason 1007 logs the
				// audio-preempted message, while 1019 has no case and gets only the toast.
				switch (session_error) {
				case 1000:
					MyLog.i(TAG, "poc :  会话结束");
					break;
				case 1001:
					MyLog.i(TAG, "poc :  当前存在呼叫");
					
					break;
				case 1002:
					MyLog.i(TAG, "poc :  service进程未运行");
					break;
				case 1003:
					MyLog.i(TAG, "poc :  Poc service接口异常");
					break;
				case 1004:
					MyLog.i(TAG, "poc :  Poc 未注册");
					break;
				case 1005:
					MyLog.i(TAG, "poc :  Poc 呼叫对端号码不能为空");
					break;
				case 1006:
					MyLog.i(TAG, "poc :  Poc Poc组呼按键无效");
					break;
				case 1007:
					MyLog.i(TAG, "poc :  音频被抢占");
					break;
				case 1008:
					MyLog.i(TAG, "poc :  状态错误");
					break;
				case 1009:
					MyLog.i(TAG, "poc :  Poc组选择失败");
					break;
				case 1010:
					MyLog.i(TAG, "poc :  组建立超时");
					break;
				case 1011:
					MyLog.i(TAG, "poc :  组会话被普通组呼抢占");
					break;	
				case 1012:
					MyLog.i(TAG, "poc :  组会话被紧急组呼抢占");
					break;
				case 1013:
					MyLog.i(TAG, "poc :  组会话被音频管理通知释放");
					break;
				case 1014:
					MyLog.i(TAG, "poc :  组会话被Poc服务释放");
					break;
				case 1015:
					MyLog.i(TAG, "poc :  音频资源申请被拒绝");
					break;
				case 1016:
					MyLog.i(TAG, "poc :  Poc会话建立失败");
					break;
				case 1017:
					MyLog.i(TAG, "poc :  Poc会话建立被拒绝");
					break;
				case 1018:
					MyLog.i(TAG, "poc :  多媒体用户面检测中断");
					break;
				case 1028:
					MyLog.i(TAG, "poc :  Poc紧急组呼热麦状态重置");
					break;
				case 1029:
					MyLog.i(TAG, "poc :  Poc紧急组呼热麦打开");
					break;
				case 1022:
					MyLog.i(TAG, "poc :  授权失败");
					break;
				case 1026:
					MyLog.i(TAG, "poc :  Poc话权强制释放");
					break;	

				default:
					break;
				}
				
			}
			
		}
		
		// The two action strings differ, so at most one of the two branches runs per broadcast
		// even though this is a separate if.
		if ("lte.trunk.tapp.action.POC_TOKEN".equals(action))
		{
			Bundle extras = intent.getExtras();
			if (extras == null)
			{
				return;
			}
			
			int Action = extras.getInt("Action");
			
			String name ="";
			String number = "";
			if (7  == Action)
			{
				name = extras.getString("SpeakmManName");
				number = extras.getString("SpeakManNumber");

			}
			else
			{
				name = extras.getString("SpeakmManName");
				number = extras.getString("SpeakManNumber");

			}
			
			// An absent FailReason reads as 0.
			int reason = extras.getInt("FailReason");
			
			MyLog.i(TAG, "tokneAct:"+Action+",speakName:"+name+",speakNum:"+number+",reason:"+reason);
			Toast.makeText(context, "tokneAct:"+Action+",speakName:"+name+",speakNum:"+number+",reason:"+reason, Toast.LENGTH_LONG).show();

			
		}
	}

}
