/*
 * Names two reporter kinds as enum constants.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

public enum ReporterType
{
    TMO_REPORTER,
    
    CHANNEL_REPORTER;
}
