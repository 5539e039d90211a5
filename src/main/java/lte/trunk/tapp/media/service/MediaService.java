/*
 * An Android service whose start-up prepares camera, H264 and configuration state before the base
 * service starts. onCreate runs camera and H264 set-up on a worker thread while it does the rest
 * of its set-up on the main thread. It then waits up to ten seconds on a latch before calling the
 * base onCreate. Configuration data is initialised at once if the data center is already
 * available, and otherwise when its availability broadcast arrives. onBind hands out one cached
 * binder until onUnbind clears it.
 */
package lte.trunk.tapp.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.base.TemperatureManager.TemperatureManager;
import lte.trunk.tapp.media.camera.CameraFactory;
import lte.trunk.tapp.media.streaming.mp4.H264EncodeParasGenerator;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.CrashHandler;
import lte.trunk.tapp.sdk.server.ServiceManager;

public class MediaService extends BaseService
{
    public static final String SERVICE_NAME = "mediasvc";

    private final static String TAG = "MediaService";

    private IBinder mMediaServiceBinder = null;

    private BroadcastReceiver myReceiver = null;

    @Override
    public void onCreate()
    {
        MediaLog.i(TAG, "onCreate");
        // The latch has a count of 1 and lets onCreate wait for the worker; the worker counts it
        // down whether or not initialisation succeeded, so a failure does not hold start-up for
        // the full timeout.
        final CountDownLatch lock = new CountDownLatch(1);
        new Thread()
        {
            @Override
            public void run()
            {

                boolean isSuc = CameraFactory.getCameraManager().initCameraCapability();
                MediaLog.i(TAG, "onCreate, initCameraCapability:" + isSuc);
                if(isSuc)
                {
                    // H264 parameters are initialised only after camera capability init succeeds.
                    isSuc = H264EncodeParasGenerator.getInstance().initH264Paras();
                    MediaLog.i(TAG, "onCreate, initH264Paras:" + isSuc);
                }
                lock.countDown();
            }
        }.start();

        CrashHandler.getInstance().init(this, null);

        MediaEngine.setContext(getApplicationContext());

        MediaServiceServer.getInstance();
        
        TemperatureManager.getInstance().init();

        // The receiver covers a data center that becomes available after start-up; the
        // availability check below covers one that already is.
        myReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                MediaLog.i(TAG, "onCreate, onReceive, " + action);
                if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action))
                {
                    MediaConfigureDataManger.getInstance().init();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");

        // Only senders holding SEND_TAPP_BROADCAST can deliver to this receiver; with a null
        // handler, onReceive runs on the main thread.
        registerReceiver(myReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST"
                , null);

        boolean isDcAvailable = DataManager.getDefaultManager().isAvailable();
        MediaLog.i(TAG, "onCreate, isDcAvailable:" + isDcAvailable);
        if (isDcAvailable)
        {

            MediaConfigureDataManger.getInstance().init();
        }

        try
        {
            // wait up to 10 s for camera and H264 initialisation
            lock.await(10000L, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {

            MediaLog.i(TAG, " mLock.await timeout ");
        }
        
        // Base onCreate runs only after the latch opens or the wait ends, so it comes after camera
        // and H264 set-up have finished or timed out.
        super.onCreate();

    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected void onServiceReady()
    {
        MediaLog.i(TAG, "onServiceReady");

        Intent serviceReady = new Intent("lte.trunk.tapp.action.MEDIA_SERVICE_READY");
        // FLAG_RECEIVER_INCLUDE_BACKGROUND
        serviceReady.addFlags(16777216);
        // Only receivers holding RECEIVE_TAPP_BROADCAST get the readiness broadcast.
        sendBroadcast(serviceReady, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

    }

    @Override
    public void onDestroy()
    {
        MediaLog.i(TAG, "onDestroy");

         if(null != myReceiver)
         {
             unregisterReceiver(myReceiver);
         }

        super.onDestroy();

    }

    @Override
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        MediaLog.i(TAG, "onBind, Intent " + intent.getAction());

            // Intents that isStartIntent rejects get no binder.
            if (!isStartIntent(intent))
            {
                return null;
            }

            if (null == mMediaServiceBinder)
            {
                mMediaServiceBinder = new BinderMediaService();
            }
            return mMediaServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        MediaLog.i(TAG, "onUnbind");
        // Clearing the cached binder makes the next onBind build a new BinderMediaService.
        mMediaServiceBinder = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Foreground start is requested on every start command, before the base handling runs.
        ServiceManager.startForground(this);
        return super.onStartCommand(intent, flags, startId);
    }

}
