/*
 * Callback contract that receives one GpsInfo per call.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import lte.trunk.tapp.sdk.lbs.GpsInfo;

public interface GisReportCallBack
{
    public void call(GpsInfo info);
}
