package lte.trunk.tapp.platform.appdal;

import android.os.Build;

import java.lang.reflect.Method;

public class DalDevice {
    /**
     * tag
     */
    public static final String TAG = "DalDevice";

    /**
     * the instance of device.
     */
    private static IDevice sDeviceInfo;

    /**
     * the class list.
     */
    private static Class<? extends IDevice>[] sDeviceClassList = new Class[]{
                PubDeviceAtexPhone.class,
                PubDeviceDefault.class, PubDeviceRG730.class, PubDeviceTel580.class,PubDeviceSHTAL09.class,
                TdDeviceALKAID.class, TdDeviceEP630.class, TdDeviceEP631S.class,
                TdDeviceEP681.class, TdDeviceEP720.class, TdDeviceEP720D.class,
                TdDeviceEP820.class, TdDeviceEV751.class,
                TdDeviceSIRIUS.class, PubDeviceMate10.class
    };

    /**
     * hidden constructor.
     */
    private DalDevice() {
    }

    /**
     * get instance of IDevice, if instance not exist currently, then create a
     * new one.
     * 
     * @return IDevice instance of device driver
     */
    public static IDevice getInstance() {
        // Lazily creates one driver per process from Build.MODEL. The second check inside the lock
        // stops two threads from both creating it.
        if (sDeviceInfo == null) {
            synchronized (DalDevice.class) {
                if (sDeviceInfo == null) {
                    sDeviceInfo = generateDeivce(Build.MODEL);
                }
            }
        }
        return sDeviceInfo;
    }

    /**
     * search in class list array to find matched driver
     * 
     * @param localDeviceName String device model name of phone
     * @return a available device driver instance of IDevice
     */
    static IDevice generateDeivce(String localDeviceName) {
        IDevice device = null;

        // Any reflection failure aborts the whole search, and null is returned rather than the
        // default driver.
        try {
            for (Class<? extends IDevice> classes : sDeviceClassList) {
                Method isDeviceMatched =
                        classes.getDeclaredMethod(IDevice.METHOD_DEVICE_MATCHED, String.class);
                boolean matched = (boolean) isDeviceMatched.invoke(null, localDeviceName);
                if (matched) {
                    device = classes.newInstance();
                }
            }
            // 如果device为null，则判定当前设备不在列表中，返回默认实现
            if (device == null) {
                device = new PubDeviceDefault();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return device;
    }

    /**
     * check if input CharSequence is empty.
     * @param s input CharSequence, could be null
     * @return boolean if input is null or length == 0, return true, else return false.
     */
    public static boolean isEmpty(final CharSequence s) {
        if (s == null) {
            return true;
        }

        return s.length() == 0;
    }

}
