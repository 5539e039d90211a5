package lte.trunk.tapp.sdk;

/**
 * Gives the location service the serving cell: PLMN id and E-UTRAN cell id.
 */
interface IECGICallback
{
    String getPlmnId();

    String getECI();
}
