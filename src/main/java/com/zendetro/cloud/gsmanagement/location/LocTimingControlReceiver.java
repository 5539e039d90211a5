package com.zendetro.cloud.gsmanagement.location;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocTimingControlReceiver extends BroadcastReceiver {

    private final String TAG = this.getClass().getSimpleName()+"-->>";

    @Override
    public void onReceive(Context context, Intent intent) {
      //确定服务是否启动
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocTimingService.class.getName().equals(service.service.getClassName())) {
                //服务正在运行
                break;
            }
        }
        // Only "start" or "stop" act. Any other value, or a missing extra (null), does nothing,
        // and equals is called on the literal so null cannot throw.
        String controlFlag = intent.getStringExtra("controlFlag");

        Log.i(TAG,"接收到定时定位广播信息: controlFlag="+controlFlag);
        if("start".equals(controlFlag)){
            //设置开始定位定时任务时间
            int locMin = intent.getIntExtra("locMin", 1);
            //定位上报间隔（分钟）
            int reportMin = intent.getIntExtra("reportMin", 5);
            // Missing extras fall back to 1 minute for locMin and 5 minutes for reportMin. Both
            // are passed on unchanged to LocTimingService.
            Intent intentStart = new Intent(context, LocTimingService.class);
            intentStart.putExtra("controlFlag","start");
            intentStart.putExtra("locMin",locMin);
            intentStart.putExtra("reportMin",reportMin);
            context.startService(intentStart);

        }else if("stop".equals(controlFlag)){
            //停止服务
            Intent intentStart = new Intent(context, LocTimingService.class);
            intentStart.putExtra("controlFlag","stop");
            context.startService(intentStart);
        }



    }

}
