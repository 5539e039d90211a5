package lte.trunk.tapp.sdk.common;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * The default IAES: the keys come from the native library aes-jni. Without the library no key is
 * given (null), and the AES helpers take their own path for a missing key.
 */
public class AESImpl implements IAES
{
    private static final String TAG = "AESImpl";

    private static boolean sLibLoaded = false;

    static
    {
        try
        {
            System.loadLibrary("aes-jni");
            sLibLoaded = true;
            MyLog.i(TAG, "load lib success");
        }
        catch (Throwable t)
        {
            MyLog.w(TAG, "load lib fail,ignore native method!");
        }
    }

    @Override
    public boolean hasNativeLib()
    {
        return sLibLoaded;
    }

    @Override
    public String getAESKey()
    {
        return sLibLoaded ? nativeGetAESKey() : null;
    }

    @Override
    public String get128AESKey()
    {
        return sLibLoaded ? nativeGet128AESKey() : null;
    }

    @Override
    public String getALGORITHMPARA()
    {
        return sLibLoaded ? nativeGetALGORITHMPARA() : null;
    }

    private native String nativeGetAESKey();

    private native String nativeGet128AESKey();

    private native String nativeGetALGORITHMPARA();
}
