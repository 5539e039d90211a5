/*
 * Column lists for call log cursors; callers get copies or new arrays, never the static arrays.
 */
package lte.trunk.terminal.contacts.calllog;

import android.provider.CallLog.Calls;

/**
 * Projections of the call log queries: the platform columns, which the enterprise calls table
 * has under the same names, and for the TD enterprise calls table its own columns as well.
 */
public final class CallLogQuery {

    /**
     * 17 platform columns; the order is the order of the cursor columns.
     */
    private static final String[] PROJECTION = new String[] {
            Calls._ID,
            Calls.NUMBER,
            Calls.DATE,
            Calls.DURATION,
            Calls.TYPE,
            Calls.COUNTRY_ISO,
            Calls.VOICEMAIL_URI,
            Calls.GEOCODED_LOCATION,
            Calls.CACHED_NAME,
            Calls.CACHED_NUMBER_TYPE,
            Calls.CACHED_NUMBER_LABEL,
            Calls.CACHED_LOOKUP_URI,
            Calls.CACHED_MATCHED_NUMBER,
            Calls.CACHED_NORMALIZED_NUMBER,
            Calls.CACHED_PHOTO_ID,
            Calls.CACHED_FORMATTED_NUMBER,
            Calls.IS_READ,
    };

    /**
     * Appended after the platform columns, so in the TD projection radio_type is at index 17 and
     * is_emergent at 21 (22 columns in all).
     */
    private static final String[] TD_PROJECTION = new String[] {
            "radio_type",
            "ring_times",
            "cloud_name",
            "cloud_number_type",
            "is_emergent",
    };

    private CallLogQuery() {
    }

    public static String[] getProjection() {
        // Returns a clone, so a caller changing the array cannot alter the shared static one.
        return PROJECTION.clone();
    }

    /**
     * Returns the same columns as getProjection().
     */
    public static String[] getProjection_SDK21() {
        return PROJECTION.clone();
    }

    public static String[] getTDProjection() {
        // A new 22-element array on each call: the platform columns first, then the TD columns.
        String[] projection = new String[PROJECTION.length + TD_PROJECTION.length];
        System.arraycopy(PROJECTION, 0, projection, 0, PROJECTION.length);
        System.arraycopy(TD_PROJECTION, 0, projection, PROJECTION.length, TD_PROJECTION.length);
        return projection;
    }

    public static String[] getTDProjection_SDK21() {
        return getTDProjection();
    }
}
