/*
 * Opens VideoCallActivity when an incoming video call broadcast arrives, passing along all of the
 * broadcast's extras.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lte.trunk.tms.api.log.MyLog;

public class SdkInComingCallReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("lte.trunk.tapp.action.VIDEO_CALL_INCOMING".equals(intent.getAction()))
		{
			MyLog.i("SDKDEMO", "RECEIVE A BROADCATS,INCOMING A CALL.");
			
			Intent newIntent = new Intent(context,VideoCallActivity.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			newIntent.putExtras(intent.getExtras());
			
			context.startActivity(newIntent);
			
		}
	}

}
