package lte.trunk.terminal.contacts.calllog;

import android.net.Uri;

/**
 * Uri helpers for the call log.
 */
public class UriUtils {

    /** Parses a string into a Uri, or returns null for a null string. */
    public static Uri parseUriOrNull(String uriString) {
        return uriString == null ? null : Uri.parse(uriString);
    }
}
