/*
 * Turns the button messages read by BluetoothSpp's threads into press and release broadcasts and
 * schedules reconnects. OnParse classifies each buffer with parsePTTButton and records the last
 * button state. OnDisconnected uses that state to send a release when a link drops while the
 * button is pressed. On BL_CODE_CONNECT_ERR it sets an alarm whose broadcast reaches
 * BluetoothSpp.reStart, bounded by its restart count.
 */
package lte.trunk.tapp.platform.bluetooth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * @brief
 * 蓝牙PTT按键解析类，将按键的按下/松开转换为广播，连接错误时定时发送重连广播。
 * @ingroup grp_tools_internal
 */
public class BluetoothSppPTT extends BluetoothSpp {



    /**
     * Last recognized button state; it returns to NONE after every disconnect.
     */
    public static final int BTN_STATE_DOWN = 1;
    public static final int BTN_STATE_UP = 2;
    public static final int BTN_STATE_NONE = 0;

    static final private String TAG = "BluetoothSppPTT";

    /**
     * @brief 按钮状态
     */
    private int bIsButtonState = BTN_STATE_NONE;

    public BluetoothSppPTT(Context context) {
        super(context);
    }

    /**
     * @brief
     *        解析PTT按键命令：ET=102; AT+P; #p; AT+PTTBTN=1 或包含+PTT=P 为按下，
     *        ET=103; AT+R; #r; AT+PTTBTN=0 或包含+PTT=R 为松开。<br>
     * @param  [in] buffer 		数据流。<br>
     *
     * @return Boolean 按下为true，松开为false，无法识别为null
     */
    private Boolean parsePTTButton(byte[] buffer) {
        try {
            // The whole buffer is decoded, zero padding included, and the log shows its first ten
            // characters.
            String tmp = new String(buffer, "UTF-8");
            //打印原始数据
            MyLog.i(TAG, "buffer:" + tmp.substring(0,10));

            //检测按下值
            if(       tmp.toLowerCase(Locale.getDefault()).contains("+PTT=P".toLowerCase(Locale.getDefault()))
                    || tmp.startsWith("ET=102;")
                    || tmp.startsWith("AT+P")
                    || tmp.startsWith("#p")
                    || tmp.startsWith("AT+PTTBTN=1")
                    ) {
              // Press patterns are tested first, so data matching both sets counts as a press.
              // "+PTT=P" is found anywhere and in any case, so "x+ptt=p" is a press, while the
              // other patterns must start the data and match case exactly, so "#P" is not
              // recognized.
              return true;
            }
            //检测松开值
            else if( tmp.toLowerCase(Locale.getDefault()).contains("+PTT=R".toLowerCase(Locale.getDefault()))
                    || tmp.startsWith("ET=103;")
                    || tmp.startsWith("AT+R")
                    || tmp.startsWith("#r")
                    || tmp.startsWith("AT+PTTBTN=0")
                    ) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Unrecognized data, or a decoding failure, yields null.
        return null;
    }


    @Override
    public int OnParse(byte[] dataBuf, int bufLen) {

        // bufLen is not used, since the buffer is parsed whole. The method returns 0 (BL_CODE_OK)
        // for a press or release and BL_CODE_FAIL otherwise, and unrecognized data leaves the
        // button state unchanged.
        int ret = 0;
            Boolean localBoolean;
            localBoolean = parsePTTButton(dataBuf);
            if (localBoolean == null) {
                MyLog.i(TAG,"localBoolean:" + localBoolean);
                ret = BL_CODE_FAIL;
            }  else if(localBoolean) {
                bIsButtonState = BTN_STATE_DOWN;
                // The broadcast reaches only receivers holding this permission.
                mContext.sendBroadcast(new Intent(ACTION_BLUESPP_PTT_DOWN), "lte.trunk.permission.POC_INFOMATION_INTENT");
            } else if(!localBoolean) {
                bIsButtonState = BTN_STATE_UP;
                mContext.sendBroadcast(new Intent(ACTION_BLUESPP_PTT_UP), "lte.trunk.permission.POC_INFOMATION_INTENT");
            }


        return ret;

    }

    @Override
    public void OnConnected() {
    }

    @Override
    public void OnDisconnected(int retCode) {


        //按下状态下断开时，补发松开广播
        if (BTN_STATE_DOWN == bIsButtonState) {
            // A release is sent when the last recognized message was a press, so receivers are not
            // left pressed after the link is lost.
            mContext.sendBroadcast(new Intent(ACTION_BLUESPP_PTT_UP), "lte.trunk.permission.POC_INFOMATION_INTENT");
        }

        bIsButtonState = BTN_STATE_NONE;


        // Only a connect error schedules a reconnect. The alarm broadcasts
        // ACTION_BLUESPP_PTT_RECONNECT, which BluetoothSpp handles through reStart, and reusing
        // request code 0 with the same intent makes a new alarm replace a pending one.
        if (retCode == BL_CODE_CONNECT_ERR) {
            MyLog.e(TAG,"BL_CODE_CONNECT_ERR");


            Intent intent = new Intent(ACTION_BLUESPP_PTT_RECONNECT);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            // On M and later the trigger time is the current elapsed time, so the alarm fires
            // without the RECONNECT_INTERVAL delay used on older releases; the exact and
            // idle-allowed variants are used where the API level offers them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + RECONNECT_INTERVAL,
                        pendingIntent);
            } else {
                alarmManager.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + RECONNECT_INTERVAL,
                        pendingIntent);
            }
        }



    }
}
