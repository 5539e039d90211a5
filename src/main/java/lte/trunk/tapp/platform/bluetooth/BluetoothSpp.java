/*
 * Manages two serial-port Bluetooth links that feed button data to the subclass hooks. start()
 * registers the broadcast receivers once and fetches the default adapter. It then connects a
 * bonded handset named "PTT-120" or "MS-BT PTT" on its own PTTConnectThread. If the headset
 * profile is connected, it also requests a headset proxy, and the first connected device of that
 * proxy gets a listener thread. Both reader threads pass a zeroed 512-byte buffer to OnParse and
 * report a lost link through OnDisconnected, while the receivers restart or stop these threads as
 * adapter, bond and link states change. stop() unregisters the system receiver, interrupts both
 * threads and closes the proxy, and start(), stop() and the listener's discovery cancel share the
 * object lock.
 */
package lte.trunk.tapp.platform.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * @brief
 * 该类实现了蓝牙PTT的设备监听、连接和数据读取功能：<br>
 * <民用>
 * 在开启连接和监听线程前利用BluetoothHeadset.getConnectedDevices()尝试获取耳机设备，未成功将不启动连接和监听线程。
 * 连接错误时由子类触发重连(最多MAX_RECONNECT_NUM次)<br>
 * </民用><br>
 * <行业><br>
 * 从已配对的蓝牙设备中查找PTT手柄并启动对应线程。蓝牙关闭、解除配对或断开时关闭线程<br>
 * </行业><br>
 * @ingroup grp_tools_internal
 */
public abstract class BluetoothSpp {
    /**
     * @brief 模块运行正常
     */
    public static final int BL_CODE_OK = 0;

    /**
     * @brief 连接错误，需要重连
     */
    public static final int BL_CODE_CONNECT_ERR = 1;

    /**
     * @brief 断开连接，不需要重连
     */
    public static final int BL_CODE_DISCONNECT = 2;

    /**
     * @brief 分析数据错误
     */
    public static final int BL_CODE_FAIL = 3;

    /**
     * @brief 普通蓝牙设备进入连接后sleep时间
     */
    public static final int MAX_CONNECT_SLEEPTIME = 3*1000;

    /**
     * @brief 单次读取的最大长度
     */
    public static final int MAX_READ_BUF = 512;

    /**
     * @brief Listener线程允许重新启动的最大次数
     */
    public static final int MAX_RECONNECT_NUM = 5;

    /**
     * @brief PTT按键按下广播
     */
    public static final String ACTION_BLUESPP_PTT_DOWN  = "com.thirdparty.intent.action.BT_PTT_KEY_DOWN";

    /**
     * @brief PTT按键松开广播
     */
    public static final String ACTION_BLUESPP_PTT_UP = "com.thirdparty.intent.action.BT_PTT_KEY_UP";

    /**
     * @brief Listener重连广播
     */
    public static final String ACTION_BLUESPP_PTT_RECONNECT = "lte.trunk.tapp.action.BLUETOOTH_SPP_RECONNECT";

    /**
     * @brief 连接行业手柄广播
     */
    public static final String ACTION_BLUESPP_CONNECT_PTT = "lte.trunk.tapp.action.BLUETOOTH_SPP_CONNECT_PTT";

    static final private String TAG = "BluetoothSpp";

    /**
     * @brief SPP串口服务UUID
     */
    private static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * @brief 上下文
     */
    protected Context mContext;

    /**
     * @brief 蓝牙处理类
     */
    private BluetoothAdapter mBluetoothAdapter;


    /**
     * @brief ListenerThread重连次数统计
     */
    private int mReconnectCnt = 0;

    /**
     * @brief 当前连接设备
     */
    private BluetoothDevice    mBluetoothDevice = null;

     /**
     * @brief connection线程
     */
    private Thread             mConnectionThread = null;
    /**
     * Thread reading the bonded handset found by autoConnectPTT or by a bond event;
     * startPTTConnect interrupts the previous one before storing a new one, so one reference is
     * kept at a time.
     */
    private Thread             mPTTConnectThread = null;

    /**
     * @brief 耳机Profile代理
     */
    private BluetoothHeadset   mBluetoothHeadset ;

    /**
     * One notification id serves the handset, so a connected notice and a later disconnected
     * notice replace each other and cancleNotification removes whichever is showing.
     */
    public static final int PTT_NOTIFICATION_ID = 0x1111;
    /**
     * Values passed to sendNotification: only PTT_STATE_CONNECTED selects the plain connected
     * text, and any other value builds the clickable disconnected notice.
     */
    public static final int PTT_STATE_CONNECTED = 0;
    public static final int PTT_STATE_DISCONNECTED = 1;
    /**
     * Delay in milliseconds that BluetoothSppPTT adds to its reconnect alarm on API levels below
     * M.
     */
    public static final int RECONNECT_INTERVAL = 2000;

    /**
     * @brief 广播处理
     */
    private BroadcastReceiver  mBluetoothReceiver = null;
    /**
     * Receives this app's reconnect and connect-handset broadcasts; it is registered with a sender
     * permission, so only senders holding it can deliver them.
     */
    private BroadcastReceiver  mPTTNotifyReceiver = null;

    /**
     * Only stores the context; no receiver, adapter or thread exists until start() is called.
     */
    public BluetoothSpp(Context context) {
        super();
        mContext = context;
    }

    /**
     * @brief Listener线程重连
     *
     * @return void
     */
    protected void reStart() {
        MyLog.e(TAG,"reStart");

        // The count survives start() because it is copied before start() zeroes mReconnectCnt and
        // written back afterwards. Traced from zero, counts 0 through 5 pass the check and become
        // 1 through 6, and the seventh call sees 6 > 5 and returns. Six restarts therefore run
        // until some other call of start() resets the count.
        int reconnectCnt = mReconnectCnt;
        if (reconnectCnt > MAX_RECONNECT_NUM) {
            MyLog.e(TAG,"MAX_RECONNECT_NUM:" + MAX_RECONNECT_NUM);
            return;
        }

        reconnectCnt ++;

        start();

        // start()会将计数清零，这里恢复累加后的计数
        mReconnectCnt = reconnectCnt;
    }

    /**
     * @brief 注册广播并开启蓝牙监听
     *
     * @return void
     */
    synchronized public void start() {
        MyLog.i(TAG, "start bluetooth");
        // Any start() not made through reStart gives the listener a fresh restart budget.
        mReconnectCnt = 0;

        // Only logs; setup still continues, and a connected proxy will replace the running
        // listener through startListener.
        if (mBluetoothDevice != null) {
            MyLog.w(TAG, "BluetoothDevice already started");
        }
        // The null check keeps the system receiver registered once, even though start() is
        // re-entered from reStart and from this receiver itself.
        if (null == mBluetoothReceiver) {
            mBluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MyLog.i(TAG, "mBluetoothReceiver:" + intent.getAction());
                    if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                        // A missing extra yields -1, which matches neither branch and is ignored.
                        int connectState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                        MyLog.i(TAG, "connectState:" + connectState);
                        if (BluetoothProfile.STATE_CONNECTED == connectState) {
                            //连接后强制等待3秒
                            try {
                                // Waits MAX_CONNECT_SLEEPTIME, 3 s, on the receiving thread before
                                // re-running start(), which then sees the new headset state and
                                // can open a listener.
                                Thread.sleep(MAX_CONNECT_SLEEPTIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //有蓝牙设备连接本机后，重新打开监听
                            start();
                        } else if (BluetoothProfile.STATE_DISCONNECTED == connectState){
                            // Only the headset listener is stopped here; the handset thread is
                            // handled by the bond, adapter and ACL branches.
                            if (null != mConnectionThread
                                    ){
                                MyLog.w(TAG, "interrupt old ConnectionThread");
                                mConnectionThread.interrupt();
                                mConnectionThread = null;
                            }
                        }
                    }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED
                            .equals(intent.getAction())) {

                        // Bond changes matter only for the two handset names; a device with no
                        // name cannot be matched and is skipped.
                        final BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = intent.getIntExtra(
                                BluetoothDevice.EXTRA_BOND_STATE, -1);
                        if (device == null) {
                            return;
                        }
                        String deviceName = device.getName();
                        if (TextUtils.isEmpty(deviceName)) {
                            MyLog.i(TAG,"deviceName is Empty");
                            return;
                        }
                        MyLog.i(TAG,"ACTION_BOND_STATE_CHANGED , state = " + state);
                        switch (state) {
                            case BluetoothDevice.BOND_BONDED:
                                // A newly bonded handset gets a new PTTConnectThread at once,
                                // without waiting for another start().
                                if ("PTT-120".equals(deviceName)
                                        ||"MS-BT PTT".equals(deviceName)
                                        ) {
                                    MyLog.i(TAG,"PTT BOND_BONDED");
                                    startPTTConnect(device);
                                }
                                break;
                            case BluetoothDevice.BOND_NONE:
                                if ("PTT-120".equals(deviceName)
                                        ||"MS-BT PTT".equals(deviceName)
                                        ) {
                                    MyLog.i(TAG,"PTT BOND_NONE");
                                    //过滤行业手柄
                                    interruptPTTConnThread();
                                    cancleNotification();
                                }
                            default:
                                break;
                        }

                    }

                    else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                            ){
                        // STATE_ON reconnects a bonded handset and STATE_OFF stops the handset
                        // thread and clears its notice; the intermediate turning-on and
                        // turning-off states do nothing.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                autoConnectPTT();
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                //蓝牙关闭时，关闭行业手柄连接
                                interruptPTTConnThread();
                                cancleNotification();
                            default:
                                break;
                        }

                    }
                   else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                        final BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device == null) {
                            return;
                        }
                        String deviceName = device.getName();
                        if (TextUtils.isEmpty(deviceName)) {
                            MyLog.i(TAG,"deviceName is Empty");
                            return;
                        }

                        if ("PTT-120".equals(deviceName)
                                ||"MS-BT PTT".equals(deviceName)
                                ) {
                            MyLog.i(TAG,"PTT ACTION_ACL_DISCONNECTED");
                            // On an ACL link loss the handset thread is stopped but the notice
                            // stays, switched to disconnected, so the user can tap it to broadcast
                            // ACTION_BLUESPP_CONNECT_PTT and connect again.
                            interruptPTTConnThread();
                            sendNotification(deviceName, PTT_STATE_DISCONNECTED);
                        }
                    }
                }
            };

            // These four system events drive both the headset listener and the handset thread.
            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            mContext.registerReceiver(mBluetoothReceiver, filter);
            MyLog.i(TAG,"registerReceiver mBluetoothReceiver");
        }

        if (null == mPTTNotifyReceiver) {
            mPTTNotifyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    MyLog.i(TAG,"mPTTNotifyReceiver:" + action);
                    // The reconnect broadcast comes from the alarm BluetoothSppPTT sets after a
                    // connect error and is bounded by reStart's count; the connect-handset
                    // broadcast comes from the disconnected notification.
                    if (ACTION_BLUESPP_PTT_RECONNECT.equals(action)) {
                        reStart();
                    }
                    else if(ACTION_BLUESPP_CONNECT_PTT.equals(action)) {
                        autoConnectPTT();
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BLUESPP_PTT_RECONNECT);
            filter.addAction(ACTION_BLUESPP_CONNECT_PTT);
            mContext.registerReceiver(mPTTNotifyReceiver, filter,"lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        }

        MyLog.i(TAG,"start init");


        // The adapter is fetched on every start(). When there is none, the receivers stay
        // registered but no thread starts, and autoConnectPTT returns early while
        // mBluetoothAdapter is null.
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            MyLog.e(TAG, "openBle mBluetoothAdapter fail");
            return;
        }

        // The handset is tried before the headset check, so it connects even when no headset is
        // attached.
        autoConnectPTT();

        // The headset listener is set up only while the headset profile reports connected;
        // otherwise start() ends here.
        int headSettate = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        if (headSettate != BluetoothHeadset.STATE_CONNECTED) {
            MyLog.w(TAG,"headSettate not connected: "+headSettate);
            return;
        }

        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices != null && bondedDevices.size() > 0) {
            // Any old proxy is closed first, so repeated start() calls hold one headset proxy at a
            // time.
            if (null != mBluetoothHeadset) {
                MyLog.w(TAG, "close mBluetoothHeadset");
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                mBluetoothHeadset = null;
            }


            // The proxy arrives asynchronously, and the listener starts from this callback, so
            // start() returns before any socket is opened.
            mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                    MyLog.i(TAG,"onServiceDisconnected");
                    // 2 equals BL_CODE_DISCONNECT, so BluetoothSppPTT releases a held button but
                    // sets no reconnect alarm.
                    BluetoothSpp.this.OnDisconnected(2);
                    mBluetoothDevice =null;
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    MyLog.i(TAG,"onServiceConnected");
                    mBluetoothHeadset = (BluetoothHeadset) proxy;

                    List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
                    Iterator iterator = connectedDevices.iterator();

                    // Only the first connected headset device is used; with an empty list nothing
                    // starts and mBluetoothDevice keeps its previous value.
                    if (iterator.hasNext()) {
                        BluetoothDevice bluetoothDevice = (BluetoothDevice)iterator.next();
                        mBluetoothDevice = bluetoothDevice;
                        MyLog.i(TAG, "onServiceConnected:" + BluetoothSpp.this.mBluetoothDevice.getName() + "," + mBluetoothDevice.getAddress());

                        // OnConnected is called as soon as a connected device is known, before its
                        // socket connects.
                        BluetoothSpp.this.OnConnected();
                        BluetoothSpp.this.startListener(BluetoothSpp.this.mBluetoothDevice);
                    }
                }
            },  1);

        } else {
            MyLog.w(TAG,"no BondDeviceSize");
        }
    }


    /**
     * @brief 停止监听并释放蓝牙资源
     *
     * @return void
     */
    synchronized public void stop() {
        MyLog.w(TAG, "stop");
        // Unregistering and nulling lets a later start() register a new system receiver.
        if (mBluetoothReceiver != null) {
            mContext.unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiver = null;
        }

        if (mConnectionThread != null){
            MyLog.w(TAG, "interrupt old ConnectionThread");
            mConnectionThread.interrupt();
            mConnectionThread = null;
        }

        // The notification is cancelled here only when a handset thread existed.
        if (mPTTConnectThread != null){
            MyLog.i(TAG, "interrupt PTTConnectThread");
            mPTTConnectThread.interrupt();
            mPTTConnectThread = null;
            cancleNotification();
        }


        // The proxy is only requested after an adapter was found, so mBluetoothAdapter is set
        // whenever mBluetoothHeadset is.
        if (null != mBluetoothHeadset) {
            MyLog.w(TAG, "close mBluetoothHeadset");
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    /**
     * @brief 子类实现
     * @return void
     */
    abstract public void OnConnected() ;

    /**
     * @brief 子类实现
     * @param [in] retCode 异常码<br>
     *
     * @return void
     */
    abstract public void OnDisconnected(int retCode) ;

    /**
     * @brief 子类实现
     * @param [in, out] dataBuf  数据指针<br>
     * @param [in] bufLen  数据长度<br>
     *
     * @return int 成功为BL_CODE_OK，失败为BL_CODE_FAIL
     */
    abstract public int OnParse(byte[] dataBuf, int bufLen) ;

    /**
     * @brief 开启单个设备连接和数据读取线程。
     *
     * @param [in, out] bluetoothDevice 要连接的蓝牙设备<br>
     *
     * @return void
     */
    private void startListener(final BluetoothDevice bluetoothDevice) {

        // One listener at a time: an older thread is interrupted first, and it sees that interrupt
        // only between reads.
        if (null != mConnectionThread) {
            MyLog.w(TAG, "interrupt old ConnectionThread");
            mConnectionThread.interrupt();
            mConnectionThread = null;
        }

        mConnectionThread = new Thread(new Runnable() {
            public void run() {

                BluetoothSocket mSocket = null;
                InputStream    mInStream = null;
                // Captured when the thread starts, so the loop checks its own interrupt flag even
                // if mConnectionThread is later replaced or cleared.
                Thread         myThread = mConnectionThread;


                MyLog.i(TAG, "Start listener");

                do {
                    try {
                        synchronized (BluetoothSpp.this) {
                            // Discovery is cancelled before each connect, under the object lock
                            // that start() and stop() also hold.
                            mBluetoothAdapter.cancelDiscovery();
                        }

                        // Opens an unauthenticated RFCOMM socket to the service UUID; connect()
                        // blocks until the link is up or throws.
                        mSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                        mSocket.connect();

                        MyLog.i(TAG,"connect ok");

                        mInStream = mSocket.getInputStream();

                        MyLog.i(TAG,"getInputStream ok");
                    } catch (Exception e) {
                        e.printStackTrace();

                        do {
                            try {
                                if (null != mInStream) {
                                    mInStream.close();
                                }

                                if (null != mSocket){
                                    mSocket.close();
                                }

                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } while (false);

                        // After a connect failure both handles are closed and the subclass gets
                        // BL_CODE_CONNECT_ERR, which in BluetoothSppPTT arms the reconnect alarm.
                        // mInStream stays null, so the read loop below exits at once.
                        OnDisconnected(BL_CODE_CONNECT_ERR);
                    }

                    byte[] buf = new byte[MAX_READ_BUF];

                    while (true) {
                        if (null == mInStream) {
                            MyLog.e(TAG, "null mInStream");
                            break;
                        }

                        try {
                            // The buffer is zeroed before each read and the whole 512 bytes go to
                            // OnParse rather than the read count, so bytes past the new data are
                            // zeros, not leftovers. OnParse's return value is not used.
                            Arrays.fill(buf, (byte) 0);
                            mInStream.read(buf);

                            BluetoothSpp.this.OnParse(buf,MAX_READ_BUF);
                        } catch (Exception e) {
                            do {
                                e.printStackTrace();

                                try {
                                    if (null != mInStream) {
                                        mInStream.close();
                                    }

                                    if (null != mSocket){
                                        mSocket.close();
                                    }

                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                            } while (false);

                            // A read error ends the link with BL_CODE_DISCONNECT, which does not
                            // ask the subclass to reconnect.
                            BluetoothSpp.this.OnDisconnected(BL_CODE_DISCONNECT);

                            break;
                        }


                        // The interrupt flag is checked only after a read returns and is parsed,
                        // so a thread blocked in read() stays there until data or an error
                        // arrives.
                        if (myThread.isInterrupted()) {
                            MyLog.e(TAG, "isInterrupted");
                            break;
                        }
                    }

                    MyLog.e(TAG,"exception exit");

                } while (false);

                // This final close covers the interrupt exit; on the error paths the handles were
                // already closed and are closed again.
                try {
                    if (null != mInStream) {
                        mInStream.close();
                    }

                    if (null != mSocket){
                        mSocket.close();
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        });

        mConnectionThread.start();
    }
    private void autoConnectPTT(){

        MyLog.i(TAG, "autoConnectPTT() in");
        // Needs start() to have set mBluetoothAdapter; before that, or on a device with no
        // adapter, nothing happens.
        if (null == mBluetoothAdapter) {
            MyLog.i(TAG, "autoConnectPTT(), BluetoothAdapter is null, return!");
            return;
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            Iterator iterator = pairedDevices.iterator();
            while(iterator.hasNext()){
                BluetoothDevice device = (BluetoothDevice)iterator.next();
                String deviceName = device.getName();

                //过滤行业手柄
                if ("PTT-120".equals(deviceName)
                        ||"MS-BT PTT".equals(deviceName)
                        ) {
                    // Only the first bonded device with a handset name is connected, and the loop
                    // stops there.
                    startPTTConnect(device);
                    break;
                }
            }
        }
    }
    private void startPTTConnect(BluetoothDevice device){
        MyLog.i(TAG,"startPTTConnect()");
        // TD terminals skip the handset connection, just as they skip its notification.
        if(DeviceInfo.isTDTerminal()){
            MyLog.i(TAG, "startPTTConnect(), is TDTerminal; return!");
            return;
        }
        interruptPTTConnThread();
        mPTTConnectThread = new PTTConnectThread(device);
        mPTTConnectThread.start();
    }
    /**
     * Clearing the reference lets the next startPTTConnect create a fresh thread; the interrupted
     * thread leaves its read loop only when a read throws or its stream is null.
     */
    private void interruptPTTConnThread(){
        if(null == mPTTConnectThread){
            return;
        }
        mPTTConnectThread.interrupt();
        mPTTConnectThread = null;
    }

    /**
     * Connects once to one handset and reads it until the link fails; the thread itself never
     * retries.
     */
    class PTTConnectThread extends Thread{
        private BluetoothSocket mSocket;
        private InputStream    mInputStream = null;
        private BluetoothDevice mDevice;
        public PTTConnectThread(BluetoothDevice device){
            MyLog.i(TAG, "PTTConnectThread()");
            try {
                mDevice = device;
                // Uses the authenticated RFCOMM variant. If creation throws, mSocket stays null
                // and run() returns at once.
                mSocket = device.createRfcommSocketToServiceRecord(MY_UUID_INSECURE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            try {
                MyLog.i(TAG,"start PTT connect...");
                if(null == mSocket){
                    MyLog.i(TAG,"mSocket is null !");
                    return;
                }
                mSocket.connect();
                // The connected notice is posted as soon as connect() returns, before the input
                // stream is opened.
                sendNotification(mDevice.getName(), PTT_STATE_CONNECTED);
                MyLog.i(TAG,"PTT connect ok!");
                mInputStream = mSocket.getInputStream();
            } catch (IOException e) {
                // A connect failure closes the socket and ends the thread with no OnDisconnected
                // call and no change to the notice.
                try {
                    if (null != mSocket) {
                        mSocket.close();
                        mSocket = null;
                    }

                    if(null != mInputStream){
                        mInputStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                return;
            }

            byte[] buf = new byte[MAX_READ_BUF];
            while (true) {
                if (null == mInputStream) {
                    MyLog.e(TAG, "null mInStream");
                    break;
                }
                try {
                    Arrays.fill(buf, (byte) 0);
                    mInputStream.read(buf);

                    // Same contract as the listener: a zeroed 512-byte buffer, passed whole to
                    // OnParse.
                    BluetoothSpp.this.OnParse(buf,MAX_READ_BUF);
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        mInputStream.close();
                        mSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    // BL_CODE_DISCONNECT sets no reconnect alarm in BluetoothSppPTT, and the
                    // notification is not changed here.
                    BluetoothSpp.this.OnDisconnected(BL_CODE_DISCONNECT);

                    break;
                }
            }
            // Closes whatever the loop left open when it exited through the null-stream check.
            try {
                if (null != mInputStream) {
                    mInputStream.close();
                }

                if (null != mSocket){
                    mSocket.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts an ongoing, non-auto-cancelling notice under PTT_NOTIFICATION_ID, so each call
     * replaces the previous notice.
     */
    private void sendNotification(String deviceName, int state) {
        if (DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG, "sendNotification(), is TDTerminal; return!");
            return;
        }

        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext);
        // When the lookup returns 0, the application's own icon is used instead.
        int iconId = ResourceUtil.getDrawableId(mContext, "icon_notif_small");
        if(iconId == 0)
        {
            iconId = mContext.getApplicationInfo().icon;
        }
        builder.setSmallIcon(iconId);
        //设备名称
        builder.setContentTitle(deviceName);

        builder.setOngoing(true);
        builder.setAutoCancel(false);
        // The connected state shows only a status line. The disconnected state adds hint text and
        // a content intent broadcasting ACTION_BLUESPP_CONNECT_PTT, which mPTTNotifyReceiver turns
        // into autoConnectPTT().
        if (state == PTT_STATE_CONNECTED) {
            builder.setContentInfo(ResourceUtil.getString(
                RuntimeEnv.appContext, "connected"));
        } else {
            builder.setContentInfo(ResourceUtil.getString(
                RuntimeEnv.appContext, "disconnected"));
            builder.setContentText(ResourceUtil.getString(
                RuntimeEnv.appContext, "click_to_connect_ptt"));
            Intent intent = new Intent(ACTION_BLUESPP_CONNECT_PTT);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            builder.setContentIntent(pi);
        }
        notificationManager.notify(PTT_NOTIFICATION_ID, builder.build());
    }
    /**
     * Called without the TD check; on TD terminals sendNotification posted nothing, so there is
     * nothing to remove.
     */
    private void cancleNotification(){
        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PTT_NOTIFICATION_ID);
    }


}
