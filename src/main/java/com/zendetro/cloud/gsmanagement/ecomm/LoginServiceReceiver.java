/*
 * Reacts to login-related broadcasts by logging their extras and showing toasts. A device login
 * result counts as success only for code 0. A user login shows a toast and logs the current user
 * from SMManager. A user logout shows the fail reason, with an extra toast for "105". Login
 * activity updates are only logged.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import lte.trunk.tms.api.sm.SMManager;

public class LoginServiceReceiver extends BroadcastReceiver {

	 @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Returning here also keeps the switch on a String from throwing on a null action.
	        if(action == null)
	        {
	            return;
	        }
	        switch (action) {
	            case "lte.trunk.action.DEVICE_LOGIN_RESULT":
	                LogUtil.d("ACTION_DEVICE_LOGIN_RESULT:");
	                // When the extra is absent, -1 is used, so the result lands in the failure
	                // branch.
	                int result = intent.getIntExtra("AasLoginResult", -1);
	                LogUtil.d("lte.trunk.action.DEVICE_LOGIN_RESULT result: " + result);
	                if(result == 0){
	                    Toast.makeText(context, "设备登录成功", Toast.LENGTH_LONG).show();
	                }else{
	                	Toast.makeText(context, "设备登录失败", Toast.LENGTH_LONG).show();
	                }
	                break;
	            case "lte.trunk.action.tapp.USER_LOGIN":
	            	LogUtil.d("用户登录成功:"+SMManager.getDefaultManager().getUser());
	                Toast.makeText(context, "用户登录成功", Toast.LENGTH_SHORT).show();
	                break;
	            case "lte.trunk.action.tapp.USER_LOGOUT":
	                String failCode = intent.getStringExtra("fail_reason");
	                String userISDN = intent.getStringExtra("userISDN");
	                LogUtil.d(userISDN+" Receive logout failCode:" + failCode);
	                Toast.makeText(context, "logout code "+ failCode, Toast.LENGTH_LONG).show();
	                // Putting the literal first keeps a missing fail_reason (null) from throwing;
	                // for "105" this toast appears in addition to the code toast above.
	                if("105".equals(failCode)){
	                    Toast.makeText(context, "login fail: network error.", Toast.LENGTH_LONG).show();
	                }
	                break;
	            case "lte.trunk.action.LOGIN_ACTIVITY_UPDATE":
	            	String error_code =intent.getStringExtra("fail_reason");
	                // -1 marks a missing KickOutType extra in the log line.
	                int mKickOutType =intent.getIntExtra("KickOutType",-1);
	                LogUtil.d("error_code:"+error_code+" mKickOutType:"+mKickOutType);
	                break;
	            default:
	                break;
	        }	
	    }
}
