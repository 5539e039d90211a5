// Stand-in for the terminal's lte.trunk.terminal.diagnose.DiagnoseTool, which collects per-module
// diagnose results and writes them to the device's diagnose record.
package lte.trunk.terminal.diagnose;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Results are collected in memory and written to the log when the record is made.
 */
public class DiagnoseTool {
    private static final String TAG = "DiagnoseTool";
    private static final DiagnoseTool sInstance = new DiagnoseTool();
    private static final List<String> sRecords = new ArrayList<String>();

    public static DiagnoseTool getInstance() {
        return sInstance;
    }

    /** Starts a new diagnose round: earlier results are dropped. */
    public void initDiagnoseErrorInfo(Context context) {
        synchronized (sRecords) {
            sRecords.clear();
        }
    }

    /** flag 0 = success, 1 = failure. */
    public static void recordDiagnoseInfo(String moduleId, String code, int flag) {
        synchronized (sRecords) {
            sRecords.add(moduleId + ":" + code + ":" + flag);
        }
    }

    public static void excuteDiagnoseRecord(Context context) {
        synchronized (sRecords) {
            for (String record : sRecords) {
                Log.i(TAG, "diagnose " + record);
            }
            sRecords.clear();
        }
    }
}
