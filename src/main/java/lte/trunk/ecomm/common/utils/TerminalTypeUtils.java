/*
 * Classifies the device from its build manufacturer and model. Hand type depends on the model
 * constant appearing in the display name, car type is always false, and large screen needs an
 * exact model match.
 */
package lte.trunk.ecomm.common.utils;

import android.os.Build;

import lte.trunk.tapp.sdk.common.DeviceInfo;

public class TerminalTypeUtils
{
    private static final String MODEL_EP820 = "EP820";
    
    public static boolean isEP820()
    {
        
        // This is a substring match on the display name, so the model may appear with a
        // manufacturer prefix or trailing text.
        if (getDeviceName().contains(MODEL_EP820))
        {
            return true;
        }
        else
        {
            
            return false;
        }
        
    }
    
    public static boolean isHandType()
    {
        
        return (isEP820());
        
    }
    
    public static boolean isCarType()
    {
        return false;
    }
    
    /**
     * 判断是否为大屏终端
     * @return true表示大屏 false表示非大屏
     */
    public static boolean isLargeScreenTerminal()
    {
        // This is an exact, case-sensitive comparison against the raw model string, unlike
        // isEP820.
        return (DeviceInfo.MODEL.equals("EP820")
                || DeviceInfo.MODEL.equals("EP720") || DeviceInfo.MODEL
                    .equals("EP720D"));
        
    }
    
    /** Returns the consumer friendly device name */  
    public static String getDeviceName() {  
        String manufacturer = Build.MANUFACTURER;  
        String model = Build.MODEL;  
        // For example, manufacturer "abc" with model "X1" gives "Abc X1", and model "abc X1" gives
        // "Abc X1" without repeating the manufacturer.
        if (model.startsWith(manufacturer)) {  
            return capitalize(model);  
        } else {  
            return capitalize(manufacturer) + " " + model;  
        }  
    }  
      
  
    private static String capitalize(String s) {  
        if (s == null || s.length() == 0) {  
            return "";  
        }  
        char first = s.charAt(0);  
        if (Character.isUpperCase(first)) {  
            return s;  
        } else {  
            return Character.toUpperCase(first) + s.substring(1);  
        }  
    }
}
