package com.gardatix.tksdk.secret;

/**
 * Base64 of the SDK, the same as android.util.Base64 (flags as there).
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
