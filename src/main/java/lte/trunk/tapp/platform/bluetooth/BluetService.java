/*
 * Runs a Bluetooth LE service behind a binder interface: it scans for nearby devices whose names
 * match a fixed set of substrings, connects to one over GATT, and turns its notification text into
 * push-to-talk key broadcasts. A scan ends after three matches or after 20 seconds, and a connect
 * attempt times out after 10 seconds; both timeouts run on a private handler thread. The scan
 * callback, the GATT callback, the binder methods and the timeout runnables all share the scan
 * flag, the connect state, the match list and the current GATT object. onCreate must build the
 * callbacks and the handler before any binder call uses them, and on a TD terminal it skips that
 * setup entirely.
 */
package lte.trunk.tapp.platform.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lte.trunk.tapp.sdk.ble.BleDeviceInfo;
import lte.trunk.tapp.sdk.ble.IBLEService;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;

@SuppressLint("NewApi")
public class BluetService extends BaseService {
	/**
	 * Prefixed to every line this class logs under BLE_LOG_TAG, so the message text follows it
	 * directly.
	 */
	protected String TAG = "BleService ";
	private static final String BLE_LOG_TAG = "BLE";
	private static final String BLE_ACTION_BLE_DISCONNCTED = "lte.trunk.tapp.action.ACTION_BLE_DISCONNCTED";
	private static final String BLE_ACTION_SCAN_FINISN = "lte.trunk.tapp.action.ACTION_SCAN_BLE_FINISH";
	private static final String BLE_ACTION_CONNECT_FINISH = "lte.trunk.tapp.action.ACTION_CONNECT_BLE_FINISH";
	private static final String ISSC_SPP_SERVICE_UUID = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
	private static final String ISSC_TX_POWER_UUID = "49535343-1e4d-4bd9-ba61-23c647249616";
	private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Delay after which mScanTimeoutRunnable ends a scan that has not already stopped early.
	 */
	private static final long SCAN_PERIOD = 20000; // 20s
	private static final long CONNECT_PERIOD = 10000; // 10s
	/**
	 * A scan stops early once this many distinct matching devices are in mMatchDevices.
	 */
	private static final int DEVICE_MAX_NUM = 3;
	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private BluetoothGatt mBluetoothGatt;

	private HandlerThread myThread;
	private Handler mHandler;
	/**
	 * Both flags are volatile because binder threads, Bluetooth callbacks and the handler thread
	 * all read and write them.
	 */
	private volatile boolean mScanning = false;
	private volatile int mConnectState = STATE_DISCONNECTED;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Devices seen in the current scan, in discovery order; doScan and doDisconnect clear it.
	 */
	List<BluetoothDevice> mMatchDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Set only when GATT reports connected and cleared on disconnect, so the connect timeout can
	 * tell whether the attempt succeeded.
	 */
	BluetoothDevice mConnectDevice = null;

	private LeScanCallback mLeScanCallback;
	private BluetoothGattCallback mGattCallback;
	private BluetoothSpp mBluetoothSpp = null;

	/**
	 * Each method forwards to the adapter or to the do* methods below, so all binder calls share
	 * this service's state.
	 */
	private final IBLEService.Stub mBinder = new IBLEService.Stub() {

		@Override
		public boolean isEnabled() throws RemoteException {
			return mBluetoothAdapter.isEnabled();
		}

		@Override
		public boolean enable(boolean isEnable) throws RemoteException {
			if (isEnable) {
				return mBluetoothAdapter.enable();
			} else {
				return mBluetoothAdapter.disable();
			}
		}

		@Override
		public void scan() throws RemoteException {
			doScan();
		}

		@Override
		public boolean connect(String addr) throws RemoteException {
			return doConnect(addr);
		}

		@Override
		public void disconnect() throws RemoteException {
			doDisconnect();
		}

		@Override
		public Bundle getConnectDevice() throws RemoteException {
			// The bundle always has the "BleDeviceInfo" key, and its value is null when no device
			// is connected.
			BleDeviceInfo mDev = null;
			Bundle bundle = new Bundle();
			if (mConnectDevice != null) {
				mDev = new BleDeviceInfo();
				mDev.setmDeviceName(mConnectDevice.getName());
				mDev.setmMacAddr(mConnectDevice.getAddress());
				mConnectDevice.getAddress();
			}
			bundle.putParcelable("BleDeviceInfo", mDev);
			return bundle;
		}

		@Override
		public IMessageManager getMessageMgr() throws RemoteException {
			return null;
		}

	};

	@Override
	protected String getServiceName() {
		return "ble";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.i(TAG, "BleService Created");
		mContext = this;
		// On a TD terminal the adapter, callbacks and handler are not created and stay null.
		if (DeviceInfo.isTDTerminal()) {
			MyLog.i(TAG, "BluetService onCreate(), is TDTerminal; return!");
		} else {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			// The SPP helper is started here and stopped in onDestroy.
			mBluetoothSpp = new BluetoothSppPTT(mContext);
			mBluetoothSpp.start();
			initCallback();
			initThread();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only intents accepted by the base class's isStartIntent get the binder; others bind to
		// null.
		if (isStartIntent(intent)) {
			return mBinder;
		} else {
			return null;
		}
	}

	@Override
	public void onDestroy() {
		if (mBluetoothSpp != null) {
			mBluetoothSpp.stop();
		}
		MyLog.i(TAG, "BleService onDestroy");
		super.onDestroy();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	private void initCallback() {
		MyLog.i(TAG, "BleService initCallback");
		mLeScanCallback = new LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					final byte[] scanRecord) {
				// Rejects devices with no name and keeps those whose name contains any of the
				// three substrings, for example "BM70_BLE_01" passes and "Headset" does not.
				String devName = device.getName();
				if (devName == null
						|| (devName.contains("BLE-SPP")
								== false
						&& devName.contains("BM70_BLE")
								== false && devName
								.contains("SmartCase") == false)) {
					return;
				}
				// BluetoothDevice equality compares addresses, so repeated advertisements from one
				// device add it only once.
				if (mMatchDevices.contains(device) == false) {
					mMatchDevices.add(device);
					MyLog.i(BLE_LOG_TAG, TAG + "get new ble device success: "
							+ Utils.toSafeText(devName));
				}
				// With DEVICE_MAX_NUM at 3, the third distinct match ends the scan; the pending
				// timeout is removed so the finish broadcast is not sent a second time.
				if (mMatchDevices.size() == DEVICE_MAX_NUM) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
					mHandler.removeCallbacks(mScanTimeoutRunnable);
					sendScanFinishBroadCast();
					MyLog.i(BLE_LOG_TAG, TAG + "Scan finish.");
				}
			}
		};

		mGattCallback = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status,
					int newState) {
				super.onConnectionStateChange(gatt, status, newState);
				MyLog.i(BLE_LOG_TAG, TAG + "status:" + status + " newState"
						+ newState);
				// The connect-finish broadcast is not sent here; it waits until service discovery
				// completes in onServicesDiscovered.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					mConnectState = STATE_CONNECTED;
					mConnectDevice = gatt.getDevice();
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					MyLog.i(BLE_LOG_TAG, TAG + "ble device disconnected");
					mConnectState = STATE_DISCONNECTED;
					mConnectDevice = null;
					// Receivers must hold the BLE manager permission to get this or any other
					// broadcast from this class.
					Intent intent = new Intent(BLE_ACTION_BLE_DISCONNCTED);
					mContext.sendBroadcast(intent, "lte.trunk.permission.BLE_MANAGER");
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				super.onServicesDiscovered(gatt, status);
				MyLog.i(BLE_LOG_TAG, TAG + "onServicesDiscovered status:"
						+ status);
				if (status != BluetoothGatt.GATT_SUCCESS) {
					return;
				}
				// Notifications need two steps: setCharacteristicNotification routes updates to
				// this callback locally, and writing the CCC descriptor asks the peripheral to
				// start sending them.
				BluetoothGattService service = gatt.getService(UUID
						.fromString(ISSC_SPP_SERVICE_UUID));
				BluetoothGattCharacteristic characteristic = service
						.getCharacteristic(UUID
								.fromString(ISSC_TX_POWER_UUID));
				gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString(CLIENT_CHARACTERISTIC_CONFIG));
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
				// The finish broadcast carries the connected device's address; if the device was
				// cleared meanwhile, no broadcast is sent.
				if (mConnectDevice != null) {
					MyLog.i(BLE_LOG_TAG, TAG + "mConnectDevice is not null");
					sendConnectFinishBroadCast();
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt,
					BluetoothGattCharacteristic characteristic) {
				super.onCharacteristicChanged(gatt, characteristic);
				// Bytes are decoded with the platform default charset and trimmed, so "PTTon\r\n"
				// still matches; any other text is only logged.
				String str = new String(characteristic.getValue()).trim();
				MyLog.i(BLE_LOG_TAG, TAG + "onCharacteristicChanged: " + str);
				if (str.equals("PTTon")) {
					MyLog.i(BLE_LOG_TAG, TAG + "pocPress");
					Intent intent = new Intent("android.intent.action.ACTION_PTTKEY_DOWN_TD");
					mContext.sendBroadcast(intent, "lte.trunk.permission.BLE_MANAGER");
				} else if (str.equals("PTToff")) {
					MyLog.i(BLE_LOG_TAG, TAG + "pocRelease");
					Intent intent = new Intent("android.intent.action.ACTION_PTTKEY_UP_TD");
					mContext.sendBroadcast(intent, "lte.trunk.permission.BLE_MANAGER");
				}
			}
		};
	}

	private void initThread() {
		// The thread's looper runs only the scan and connect timeout runnables.
		myThread = new HandlerThread("ble_thread");
		myThread.start();
		mHandler = new Handler(myThread.getLooper());
	}

	private Runnable mScanTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// A timeout that fires after the scan already ended, through the device cap or
			// doDisconnect, does nothing.
			if (mScanning == true) {
				MyLog.i(BLE_LOG_TAG, TAG + "Scan timeout, stop scan");
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;
				sendScanFinishBroadCast();
				MyLog.i(BLE_LOG_TAG, TAG + "scan timeout broadcast dev");
			}
		}
	};

	private Runnable mConnectTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The state is reset whenever the timeout fires; if no device reported connected in
			// time, the GATT is closed and the finish broadcast goes out with a null address.
			mConnectState = STATE_DISCONNECTED;
			if (mConnectDevice == null) {
				MyLog.i(BLE_LOG_TAG, TAG + "connect timeout, stop connect");
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
				sendConnectFinishBroadCast();
			}
		}
	};

	private void doScan() {
		MyLog.i(BLE_LOG_TAG, TAG + "doScan");
		// Starting a scan abandons any pending or current connection: its timeout, its device and
		// its GATT object.
		mHandler.removeCallbacks(mConnectTimeoutRunnable);
		mConnectDevice = null;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// A second call during a scan keeps the existing match list and timer and returns after
		// that teardown.
		if (mScanning) {
			MyLog.i(BLE_LOG_TAG, TAG + "it is still scan");
			return;
		}
		if (!mScanning) {
			// A classic discovery in progress is cancelled before the LE scan starts.
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
		}
		mMatchDevices.clear();
		mHandler.removeCallbacks(mScanTimeoutRunnable);
		mHandler.postDelayed(mScanTimeoutRunnable, SCAN_PERIOD);
		if (!mScanning) {
			// Stopping first ensures the callback is not left registered twice before it is
			// started again.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mScanning = true;
			MyLog.i(BLE_LOG_TAG, TAG + "begin to scan");
		}
	}

	/**
	 * synchronized orders concurrent connect calls only; the other methods do not lock.
	 */
	private synchronized boolean doConnect(String addr) {
		MyLog.i(BLE_LOG_TAG, TAG + "begin to connect. mMatchDevices size is "
				+ mMatchDevices.size());
		BluetoothDevice mDevice = null;
		// A scanned device with the given address is preferred; if none is found, the adapter
		// builds a device from the address.
		for (BluetoothDevice dev : mMatchDevices) {
			String address = dev.getAddress();
			if (address != null && address.equals(addr)) {
				mDevice = dev;
			}
		}
		if (null == mDevice) {
			mDevice = mBluetoothAdapter.getRemoteDevice(addr);
			if (mDevice == null) {
				MyLog.i(BLE_LOG_TAG, TAG + "no device found");
				return false;
			}
		}
		MyLog.i(BLE_LOG_TAG, TAG + "connect to Gatt");
		if (mBluetoothGatt != null) {
			BluetoothDevice mGattDevice = mBluetoothGatt.getDevice();
			// The existing GATT is kept only when it belongs to the same device and is still
			// connecting; in every other case, including that device already connected, it is
			// closed and a new connection is made.
			if (mDevice.equals(mGattDevice) && (!mDevice.equals(mGattDevice)
					|| mConnectState == STATE_CONNECTING)) {
				return true;
			} else {
				MyLog.i(BLE_LOG_TAG, TAG + "close old ble connection");
				mBluetoothGatt.close();
				mBluetoothGatt = null;
				mConnectDevice = null;
			}
		}
		mHandler.removeCallbacks(mConnectTimeoutRunnable);
		// The timeout is armed before connectGatt, so an attempt that never reports connected is
		// closed after 10 seconds.
		mHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_PERIOD);
		// autoConnect is true, so the stack connects whenever the device becomes reachable.
		mBluetoothGatt = mDevice.connectGatt(this, true, mGattCallback);
		mConnectState = STATE_CONNECTING;
		return true;
	}

	private void doDisconnect() {
		MyLog.i(BLE_LOG_TAG, TAG + "ble doDisconnect");
		// Clears every timer, the GATT object, any running scan and the match list.
		mConnectState = STATE_DISCONNECTED;
		mHandler.removeCallbacks(mScanTimeoutRunnable);
		mHandler.removeCallbacks(mConnectTimeoutRunnable);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
		mConnectDevice = null;
		mMatchDevices.clear();
	}

	private void sendScanFinishBroadCast() {
		Intent intent = new Intent(BLE_ACTION_SCAN_FINISN);
		int size = mMatchDevices.size();
		MyLog.i(BLE_LOG_TAG, TAG + "match size is " + size);
		String[] devices = new String[size];
		for (int i = 0; i < size; i++) {

			devices[i] = mMatchDevices.get(i).getAddress();
		}
		// Despite its key, the array holds MAC addresses in discovery order, and it is empty when
		// nothing matched.
		intent.putExtra("deviceNames", devices);
		mContext.sendBroadcast(intent, "lte.trunk.permission.BLE_MANAGER");
	}

	private void sendConnectFinishBroadCast() {
		// A null address in the broadcast means the connect attempt ended without a device.
		String deviceName = null;
		if (mConnectDevice != null) {
			deviceName = mConnectDevice.getAddress();
		}
		MyLog.i(BLE_LOG_TAG, TAG + "connect finish. send broadcast");
		Intent intent = new Intent(BLE_ACTION_CONNECT_FINISH);
		intent.putExtra("connectDevice", deviceName);
		mContext.sendBroadcast(intent, "lte.trunk.permission.BLE_MANAGER");

	}
}
