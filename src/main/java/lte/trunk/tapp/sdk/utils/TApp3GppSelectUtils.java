/*
 * Stub check that always reports the phone as not a new 3GPP phone.
 */
package lte.trunk.tapp.sdk.utils;

public class TApp3GppSelectUtils {

    public static boolean isNew3GppPhone() {
        return false;
    }
}
