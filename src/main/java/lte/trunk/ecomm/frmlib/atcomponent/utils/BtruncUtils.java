package lte.trunk.ecomm.frmlib.atcomponent.utils;

import lte.trunk.container.TdContainerUtilsEx;
import lte.trunk.tapp.sdk.log.MyLog;

public class BtruncUtils {

    private static final String TAG = "BtruncUtils";

    /**
     * These values are also XORed into the low bits of socket request serials.
     */
    public static final int VP1_NS = 1;
    public static final int VP2_NS = 2;

    /**
     * Whether container or not.
     *
     * @return true is container.
     */
    public static boolean isContainer() {
        boolean result = false;
        try {
            // Catching Throwable also covers Errors such as a missing class, so the call falls
            // back to false.
            result = TdContainerUtilsEx.isContainer();
        } catch (Throwable e) {
            MyLog.e(TAG, "isContainer: exception is ", e);
        }
        return result;
    }

    /**
     * Get the container namespace.
     *
     * @return the namespace, 0 if it cannot be read.
     */
    public static int getNameSpace() {
        int nameSpace = 0;
        try {
            // Any failure yields 0, which socket requests treat as no namespace.
            nameSpace = TdContainerUtilsEx.getNamespace();
        } catch (Throwable e) {
            MyLog.e(TAG, "getNameSpace: exception is ", e);
        }
        return nameSpace;
    }
}
