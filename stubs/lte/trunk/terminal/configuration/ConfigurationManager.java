// Stand-in for the terminal's lte.trunk.terminal.configuration.ConfigurationManager, the reader of
// the configuration the operator provisions over the air.
package lte.trunk.terminal.configuration;

import android.os.Bundle;

/**
 * Nothing is provisioned here: every value reads as the caller's default and every part is empty.
 */
public class ConfigurationManager {
    private static final String AUTHORITY = "content://lte.trunk.terminal.configuration/";
    private static final ConfigurationManager sInstance = new ConfigurationManager();

    public static ConfigurationManager getInstance() {
        return sInstance;
    }

    /** The address of one key of a configuration part. */
    public String getUriFor(String part, String key) {
        return AUTHORITY + part + "/" + key;
    }

    /** The address of the rows of a part whose column equals value. */
    public String getUriFor(String part, String column, String value) {
        return AUTHORITY + part + "?" + column + "=" + value;
    }

    public String getValue(String uri, String defaultValue) {
        return defaultValue;
    }

    public Bundle getValuesByPart(String uri) {
        return new Bundle();
    }
}
