/*
 * Returns random numbers from a new SHA1PRNG SecureRandom created on each call, with the provider
 * chosen by SDK level. SDK 17 to 23 uses the provider named "Crypto", 24 and above uses a new
 * CryptoProvider instance, and anything below 17 uses the default lookup. Any failure is logged
 * and a fixed fallback is returned instead of thrown.
 */
package lte.trunk.terminal.contacts.utils;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import lte.trunk.tms.common.security.aes_tms.CryptoProvider;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class RandomUtils {
    private final static String TAG = "RandomUtils";

    public static double getSecureRandomNextDouble() {
        // nextDouble yields values in [0, 1), so this 1.0 is returned only when creating or
        // reading the generator failed.
        double secureRandomNextDouble = 1.0;
        try {
            SecureRandom sr;
            if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT <= 23) {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } else if (Build.VERSION.SDK_INT >= 24) {
                sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            } else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
            secureRandomNextDouble = sr.nextDouble();
        } catch (NoSuchAlgorithmException e) {
            ECLog.e(TAG, "getSecureRandomNextDouble, NoSuchAlgorithmException : " + Arrays.toString(e.getStackTrace()));
        } catch (NoSuchProviderException e) {
            ECLog.e(TAG, "getSecureRandomNextDouble, NoSuchProviderException : " + Arrays.toString(e.getStackTrace()));
        } catch (Exception e){
            ECLog.e(TAG, "getSecureRandomNextDouble, Exception : " + Arrays.toString(e.getStackTrace()));
        }
        return secureRandomNextDouble;
    }

    public static int getSecureRandomNextInt(int value) {
        int secureRandomNextInt = 0;
        try {
            SecureRandom sr;
            if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT <= 23) {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } else if (Build.VERSION.SDK_INT >= 24) {
                sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            } else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
            // nextInt throws IllegalArgumentException when value is 0 or less, and the last catch
            // turns that into the fallback 0. A normal draw can also return 0, so callers cannot
            // tell failure from a draw.
            secureRandomNextInt = sr.nextInt(value);
        } catch (NoSuchAlgorithmException e) {
            ECLog.e(TAG, "getSecureRandomNextInt, NoSuchAlgorithmException : " + Arrays.toString(e.getStackTrace()));
        } catch (NoSuchProviderException e) {
            ECLog.e(TAG, "getSecureRandomNextInt, NoSuchProviderException : " + Arrays.toString(e.getStackTrace()));
        } catch (Exception e){
            ECLog.e(TAG, "getSecureRandomNextInt, Exception : " + Arrays.toString(e.getStackTrace()));
        }
        return secureRandomNextInt;
    }
}
