/*
 * Reads the isSupportArcGIS runtime property, defaulting to "true", and reports whether its value
 * is exactly "true".
 */
package lte.trunk.tapp.sdk.map;

import lte.trunk.tapp.sdk.common.RuntimeEnv;

public class MapCfg {
    public static boolean isTAppSupportArcgis() {
        String isTAppSupportArcgis = RuntimeEnv.getTAppProperty("isSupportArcGIS", "true");
        return "true".equals(isTAppSupportArcgis);
    }
}
