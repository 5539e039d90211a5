/*
 * Keeps one process-wide record of the channel service state and passes each update on to
 * registered listeners. The single instance is made lazily by getInstance and starts at
 * STATE_OUT_OF_SERVICE. Its constructor builds a broadcast receiver and then registers it with the
 * application context for the channel service state action. Only senders that hold the named
 * permission get through. A broadcast is acted on only in Btrunc solution channel mode: its
 * ServiceState extra replaces the current state, then each listener is called in registration
 * order with the new value.
 */
package lte.trunk.ecomm.callservice.basephone.channelmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class BtruncServiceState
{
    private static String TAG = "BtruncServiceState";

    /**
     * Made by getInstance and never reset, so the receiver is registered once per process.
     */
    private static BtruncServiceState mInstance = null;

    /**
     * These codes match the integer carried in the ServiceState extra of the channel state
     * broadcast.
     */
    public static int STATE_IN_SERVICE = 0;

    public static int STATE_OUT_OF_SERVICE = 1;

    public static int STATE_ONLY_EMERGENCY = 2;

    public static int STATE_AIRPLANE = 3;

    public static int STATE_CONNECT_EXCEPTION = 4;

    private int mCurrentState;

    private BroadcastReceiver mServiceStateReceiver;

    private List<StateChangeListener> listenerList = new ArrayList<StateChangeListener>();
    

    private BtruncServiceState()
    {
        setCurrentState(STATE_OUT_OF_SERVICE);
        // initReceiver must run before registerBroadcastReceiver; otherwise a null receiver would
        // be passed to registerReceiver.
        initReceiver();
        registerBroadcastReceiver();
        
    }

    public static BtruncServiceState getInstance()
    {
        if (null == mInstance)
        {
            synchronized (BtruncServiceState.class)
            {
                if (null == mInstance)
                {
                    mInstance = new BtruncServiceState();
                }
            }
        }
        return mInstance;
    }

    private int getCurrentState()
    {
        return mCurrentState;
    }

    private void setCurrentState(int value)
    {
        mCurrentState = value;
    }

    private void registerBroadcastReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.action.CHANNEL_SERVICE_STATE");
        // Only senders holding this permission are delivered, and the null scheduler means
        // onReceive runs on the main thread.
        RuntimeEnv.appContext.registerReceiver(mServiceStateReceiver, intentFilter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        
    }

    private void initReceiver()
    {
        mServiceStateReceiver = new BroadcastReceiver()
        {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(PlatformOperator.isBtruncSolutionMode()&&PlatformOperator.isChannelMode())
                {
                    if ("lte.trunk.action.CHANNEL_SERVICE_STATE".equals(intent.getAction()))
                    {
                        // A broadcast without the extra is read as STATE_OUT_OF_SERVICE.
                        int newMode = intent.getIntExtra("ServiceState", STATE_OUT_OF_SERVICE);
                        MyLog.i(TAG, "BtruncServiceState newMode=" + newMode+"; listener size="+listenerList.size());
                        setCurrentState(newMode);
                        // Listeners run one after another on the receiver's thread, in the order
                        // they were registered.
                        for(StateChangeListener listener : listenerList)
                        {
                            listener.stateChange(getCurrentState());
                        }
                    }
                }else
                {
                    MyLog.i(TAG, "BtruncServiceState, not in btrunc channel, discard");
                }
               
            }
        };
    }
    
    /**
     * A listener already in the list, by equals, is not added a second time.
     */
    public void reisteStateChangeListener(StateChangeListener listener)
    {
        if(!listenerList.contains(listener))
        {
            listenerList.add(listener);
        }
    }

}
