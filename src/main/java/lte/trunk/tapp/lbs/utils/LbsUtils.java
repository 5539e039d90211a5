package lte.trunk.tapp.lbs.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.LbsStringUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;

/**
 * Helpers of the location service: direct-boot switch, GIS text conversion, subscribe texts,
 * map file names and the ack alarm.
 */
public class LbsUtils {

    private static final String TAG = "LbsUtils";

    private static final String TMP_SUFFIX = ".tmp";

    /**
     * The same tapp property as the message service reads.
     */
    public static final boolean isSupportDe = SmsDeUtils.isSupportDe;

    /**
     * Converts a received GIS message ("status;x;y;height;result;time" with its orientation) into
     * a GpsInfo of its sender. Null when the text does not parse.
     */
    public static GpsInfo convertToEMessage(ELbsMsg msg) {
        if (msg == null) {
            return null;
        }
        GpsInfo gpsInfo = GpsInfo.convertGpsInfo(msg.getMsgText(), msg.getOrientation());
        if (gpsInfo != null) {
            gpsInfo.setSenderNumber(msg.getFrom());
        }
        return gpsInfo;
    }

    /**
     * Joins the user numbers with ","; null for a null or empty list.
     */
    public static String getArrayString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return LbsStringUtil.getArrayString(list.toArray());
    }

    /**
     * Parses the text of a subscribe ack, "number;result" entries joined by ",". The bundle maps
     * each number to true when its result is "1" (the subscription is not held).
     */
    public static Bundle parseSubscribeAck(String msgText) {
        if (TextUtils.isEmpty(msgText)) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String entry : msgText.split(",")) {
            String[] item = entry.split(";");
            if (item.length >= 2 && !TextUtils.isEmpty(item[0])) {
                bundle.putBoolean(item[0].trim(), "1".equals(item[1].trim()));
            }
        }
        return bundle;
    }

    /**
     * Replaces the extension oldExt of fileName by newExt; other names are returned unchanged.
     */
    public static String renameExtFileName(String fileName, String oldExt, String newExt) {
        if (fileName == null || oldExt == null || newExt == null || !fileName.endsWith(oldExt)) {
            return fileName;
        }
        return fileName.substring(0, fileName.length() - oldExt.length()) + newExt;
    }

    /**
     * The temporary name a map file is downloaded under; null for an empty name.
     */
    public static String renameToTmp(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return fileName + TMP_SUFFIX;
    }

    /**
     * Starts (timerLength above 0) or cancels the ack alarm of a sent GIS message, as
     * LbsFacade.setAckAlarm does.
     */
    public static void setAckAlarm(Context context, int timerLength, String timerIntentAction,
            long packageId, long sendTime) {
        MyLog.i(TAG, "setAckAlarm, timelength=" + timerLength + ",action=" + timerIntentAction
                + ",packageId=" + Utils.toSafeText(String.valueOf(packageId)));
        Intent intent = new Intent(timerIntentAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("packageid", packageId);
        intent.putExtra("time", sendTime);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, (int) packageId, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (timerLength > 0) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + timerLength, alarmIntent);
        } else {
            am.cancel(alarmIntent);
        }
    }
}
