/*
 * Classifies the running device from Build fields. isTDTerminal accepts either a manufacturer
 * match or a model found in modelList, while the other checks compare Build.MODEL against fixed
 * model strings by exact match, prefix or substring. Every answer depends only on values fixed at
 * class load, so none of them changes during a process.
 */
package lte.trunk.tapp.sdk.util;

import android.os.Build;

import java.util.ArrayList;

/**
 * 设备工具
 * 
 */
public class DeviceUtil {
    /**
     * 设备的型号（终端型号）
     */
    public final static String MODEL = Build.MODEL;

    /**
     * 设备名字
     */
    public final static String DEVICE = Build.DEVICE;

    /**
     * 设备生产商
     */
    public final static String MANUFACTURER = Build.MANUFACTURER;

    public static final String MANUFACTURER_TD = "TD-TECH";
    public static final String MODEL_ALKAID = "ALKAID";
    public static final String MODEL_EP630 = "EP630";
    public static final String MODEL_EP631 = "EP631";
    public static final String MODEL_EP631S = "EP631S";
    public static final String MODEL_EP681 = "EP681";
    public static final String MODEL_EP720 = "EP720";
    public static final String MODEL_EP720D = "EP720D";
    public static final String MODEL_EP820 = "EP820";
    private static final String MODEL_EP821 = "EP821";
    public static final String MODEL_EP920 = "EP920";
    public static final String MODEL_EV751 = "EV751";
    private static final String MODEL_SIRIUS = "SIRIUS";
    private static int ADDRESS_TYPE_PUBLIC = 0; // 公网地址类型
    
    /**
     * Filled by an instance initializer in an anonymous ArrayList subclass. contains() compares
     * with equals, so a model must match an entry exactly, including case.
     */
    private static ArrayList<String> modelList = new ArrayList<String>() {
        
        {
            add(MODEL_ALKAID);
            add(MODEL_EP630);
            add(MODEL_EP631);
            add(MODEL_EP631S);
            add(MODEL_EP820);
            add(MODEL_EP681);
            add(MODEL_EP720);
            add(MODEL_EP720D);

            add(MODEL_EV751);

            add(MODEL_SIRIUS);


            add(MODEL_EP821);

        }
        
    };
    
    public static boolean isTDTerminal() {
        return MANUFACTURER.equals(MANUFACTURER_TD) || modelList.contains(MODEL);
    }
    
    /**
     * 通过Build.Module 判断是否为EP720系列
     */
    public static boolean isEP_720MODLE() {
        if (MODEL.equals(MODEL_EP720)) {
            return true;
        } else if (MODEL.equals(MODEL_EP720D)) {
            return true;
        }
        return false;
    }

    /**
     * 通过Build.Module 判断是否为SIRIUS系列,包含SIRIUS和EP821
     */
    public static boolean isSIRIUS_MODLE() {
        // Mixed matching: MODEL must start with the first constant but may contain the second
        // anywhere.
        if ((MODEL.startsWith(MODEL_SIRIUS) || MODEL.contains(MODEL_EP821))) {
            return true;
        }
        return false;
    }
    
    
    // 公网地址类型且终端型号支持时，才可发送公网消息
    public static boolean isSupportSendPubMsg(int iAddressType) {
        // These are substring tests, so any model containing one of the strings counts, and the
        // "EP720D" test is already covered by "EP720". When iAddressType is anything other than
        // ADDRESS_TYPE_PUBLIC, the result is false whatever the model.
        if ((iAddressType == ADDRESS_TYPE_PUBLIC) &&
                (MODEL.contains("EP820") || MODEL.contains("EV751") || MODEL.contains("EP720") ||
                        MODEL.contains("EP720D") || MODEL.contains("SIRIUS") || MODEL.contains("ALKAID"))) {
            return true;
        }
        return false;
    }
}
