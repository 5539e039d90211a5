package lte.trunk.tapp.sdk.lbs;

import lte.trunk.tapp.sdk.lbs.GpsInfo;

/**
 * Receives the local GPS fixes asked for with openGpsForWatermark.
 */
interface IGpsListener
{
    void onMessage(in GpsInfo gps);
}
