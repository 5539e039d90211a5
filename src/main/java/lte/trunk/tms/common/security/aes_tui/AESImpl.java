/*
 * Provides the IAES key material and key derivation through native methods of the aes-jni library,
 * which is loaded once when the class initializes. A load failure is only logged, so the class
 * still loads, but each native method then throws UnsatisfiedLinkError when called.
 */
package lte.trunk.tms.common.security.aes_tui;

import lte.trunk.tapp.sdk.log.MyLog;

public class AESImpl implements IAES {

    private static final String TAG="AESImpl";
    private static final String PERMISSION = "no permission";

    static {
        try {
            System.loadLibrary("aes-jni");
            MyLog.i(TAG, "load lib success");
        } catch (Throwable t) {
            MyLog.w(TAG, "load lib fail,ignore native method!");
        }
    }
    
    @Override
    public native String getAESKey(String userId);
    
    @Override
    public native String getAESKeyB(String userId);
    
    @Override
    public native String getAESKeyC(String userId);
    
    @Override
    public native String getALGORITHMPARA(String userId);
    
    @Override
    public native byte[] getAes256RawKey(byte[] seed, byte[] rawsalt, int iteration);
    
    @Override
    public native byte[] getAes128RawKey(byte[] seed, byte[] rawsalt, int iteration);
    
    @Override
    public native byte[] getSalt();
}
