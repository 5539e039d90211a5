/*
 * Tracks whether a Bluetooth audio device is connected for the video app, and whether the
 * connected headset is one of two hands-free models. One shared instance is built from the
 * application context on first request. Its constructor asks the default adapter for the headset
 * profile proxy, which arrives later through a callback, and takes a first connection snapshot.
 * That snapshot in bluetoothConnected is refreshed only after observeHeadsetConnStatChange
 * registers its broadcast receiver, which then overwrites it on headset connect and disconnect
 * events.
 */
package lte.trunk.tapp.video.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class VideoBluetoothManager {
    private static final String TAG = "VideoBluetoothManager";
    private static final String INTENT_PREFIX_DELLKING = "DellKing";
    private static final String INTENT_PREFIX_BTH_500 = "BTH-500";

    public static volatile VideoBluetoothManager ins = null;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until the profile service callback delivers the proxy, and null again when that service
     * disconnects; while null, isBluetoothHandsFreeConnected returns false.
     */
    private BluetoothHeadset headsetProxy;
    /**
     * Set once from getConnectionStatus in the constructor, then changed only by the receiver that
     * observeHeadsetConnStatChange registers.
     */
    private boolean bluetoothConnected;

    /**
     * Both the null check and the creation run under the class lock, so concurrent first calls
     * build only one instance.
     */
    public static VideoBluetoothManager getBluetoothManager() {
        synchronized (VideoBluetoothManager.class) {
            if (ins == null) {
                ins = new VideoBluetoothManager(RuntimeEnv.appContext);
            }
        }
        return ins;
    }

    private VideoBluetoothManager(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // The proxy request is asynchronous; on a device with no Bluetooth adapter no proxy is
            // ever requested.
            bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                    MyLog.i(TAG, "onServiceDisconnected");
                    headsetProxy = null;
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    MyLog.i(TAG, "onServiceConnected");
                    headsetProxy = (BluetoothHeadset) proxy;
                }
            }, BluetoothProfile.HEADSET);
        }
        // Does not wait for the proxy, because getConnectionStatus queries the adapter directly.
        bluetoothConnected = getConnectionStatus();
    }

    public boolean getBluetoothConnected() {
        return bluetoothConnected;
    }

    public boolean isBluetoothHandsFreeConnected() {
        if (headsetProxy != null) {
            List<BluetoothDevice> devices = headsetProxy.getConnectedDevices();
            if (devices == null || devices.size() == 0) {
                MyLog.i(TAG, "isBluetoothHandsFreeConnected get null device:" + devices);
                return false;
            }
            Iterator<BluetoothDevice> iterator = devices.iterator();
            // Only the first device in the list is examined.
            if (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                String name = device.getName();
                // Matching is by name prefix: a device named "BTH-500 A1" gives true, while a
                // device with a null name gives false.
                if (name != null && (name.startsWith(INTENT_PREFIX_DELLKING) || name.startsWith(INTENT_PREFIX_BTH_500))) {
                    MyLog.i(TAG, "isBluetoothHandsFreeConnected get hand device:" + name);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断蓝牙是否连接
     */
    public boolean getConnectionStatus() {
        if (null == bluetoothAdapter) {
            MyLog.i(TAG, "VideoBluetoothManager------getConnectionStatus mBluetoothAdapter is null");
            return false;
        }
        // -1 means none connected. The first of A2DP, headset and health found in STATE_CONNECTED
        // is stored, so A2DP disconnected with headset connected gives true; a state such as
        // connecting counts as not connected.
        int connectionResult = -1;
        int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        MyLog.i(TAG, "VideoBluetoothManager------getConnectionStatus......a2dp: " + a2dp);

        int headSet = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        MyLog.i(TAG, "VideoBluetoothManager------getConnectionStatus......headset: " + headSet);

        int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        MyLog.i(TAG, "VideoBluetoothManager------getConnectionStatus......health: " + health);
        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            connectionResult = a2dp;
        } else if (headSet == BluetoothProfile.STATE_CONNECTED) {
            connectionResult = headSet;
        } else if (health == BluetoothProfile.STATE_CONNECTED) {
            connectionResult = health;
        }
        return connectionResult != -1;
    }

    /**
     * 监听蓝牙的状态
     */
    public void observeHeadsetConnStatChange(Context context) {
        // Each call registers one more receiver on the given context; the flag then follows
        // headset profile events only, not A2DP or health.
        IntentFilter intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        MyLog.i(TAG, "VideoBluetoothManager-------observeHeadsetConnStatChange ......");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                MyLog.i(TAG, "VideoBluetoothManager-------observeHeadsetConnStatChange action is:" + action);

                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    // A missing extra gives -1, which, like the connecting and disconnecting
                    // states, leaves bluetoothConnected unchanged.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    MyLog.i(TAG, "VideoBluetoothManager-------observeHeadsetConnStatChange state is:" + state);
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        bluetoothConnected = true;
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        bluetoothConnected = false;
                    }
                }
                MyLog.i(TAG, "VideoBluetoothManager-------observeHeadsetConnStatChange isBluetoothHeadsetConnected:" + bluetoothConnected);
            }
        }, intentFilter);
    }
}
