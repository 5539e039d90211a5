/*
 * Picks one of four reporters: isSendByNas chooses between the NAS and SIP families, and the type
 * picks the base or Pub variant within that family. Any other type is logged and yields null,
 * which callers must handle.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.Context;

import lte.trunk.tapp.sdk.log.MyLog;

public class CellidReportFactory {
    private static final String TAG = "CellidReportFactory";

    public static CellidBaseReporter getSipReportInstatance(boolean isSendByNas, ReporterType type, Context context) {
        if (isSendByNas) {
            // TMO_REPORTER gets the reporter driven by the configuration switch, and
            // CHANNEL_REPORTER gets the variant with the switch forced on.
            switch (type) {
                case TMO_REPORTER:
                    return new CellIDNasReporter(context);
                case CHANNEL_REPORTER:
                    return new CellIDNasPubReporter(context);
                default:
                    MyLog.i(TAG, "reporter type error");
                    return null;
            }
        } else {
            switch (type) {
                case TMO_REPORTER:
                    return new CellIDSipReporter(context);
                case CHANNEL_REPORTER:
                    return new CellIDSipPubReporter(context);
                default:
                    MyLog.i(TAG, "reporter type error");
                    return null;
            }
        }
    }
}
