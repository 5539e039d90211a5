/*
 * Interface for filling call-log rows: it adds computed values, sets the locale and looks up a
 * number's geocoded location.
 */
package com.altania.providers.econtacts;

import android.content.ContentValues;
import android.content.Context;

public interface CallLogInsertionHelper {
    void addComputedValues(ContentValues values);
    void setLocale(Context context);
    String getGeocodedLocationFor(String normalizedNumber, String countryIso);
}
