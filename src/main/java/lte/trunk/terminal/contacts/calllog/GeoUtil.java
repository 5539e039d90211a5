/*
 * Supplies a country code taken from the default locale's region, such as "US" for en_US.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.Context;

import java.util.Locale;

public class GeoUtil {
	public static String getCurrentCountryIso(Context context) {
    	return Locale.getDefault().getCountry();
    }
}
