/*
 * Sends local GPS fixes to the UI. report adds the latest device heading, removes a country code
 * from the sender number when one is present, and passes the info to gisNotifyToUI. Turning the
 * switch on registers an orientation-sensor listener that updates the heading, and turning it off
 * unregisters it.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;

public class GisLocalReporter extends GisBaseReporter
{
    private Sensor accelerometer;

    private SensorManager mSensorManager;

    private String mDirection;

    @Override
    public void setSwitch(boolean iswitch)
    {
        // The base switch is set first, then the listener is registered or removed to match.
        super.setSwitch(iswitch);
        if (iswitch)
        {
            registerSensorEvent();
        }
        else
        {
            unregisterSensorEvent();
        }
    }

    private MySensorEventListener mSensorListener = new MySensorEventListener();

    public GisLocalReporter()
    {
        super("Gis.Local");
        mReportPeriod = 2;
        mReportDistance = 0f;
    }

    @Override
    public void report(GpsInfo info)
    {
        // The heading stays null until the listener first accepts one.
        info.setDirection_x(mDirection);
        String senderNum = info.getSenderNumber();
        // 本地GIS消息，不需要拼接国家码
        if (!TextUtils.isEmpty(senderNum) && UserNumberUtil.isCCFormate(senderNum))
        {
            info.setSenderNumber(UserNumberUtil.getNumberWithoutCountryCode(senderNum));
        }
        gisNotifyToUI(info);
        MyLog.i(TAG, "send a local GPSINFO = " + info.toString());
    }

    @Override
    public boolean getSwitch()
    {
        return mReportSwitch;
    }

    public void registerSensorEvent()
    {
        MyLog.i(TAG, "registerSensorEvent");

        if (mSensorManager == null)
        {
            mSensorManager =
                (SensorManager)RuntimeEnv.appContext.getSystemService(
                    Context.SENSOR_SERVICE);
        }
        // The sensor is looked up again on every registration because unregisterSensorEvent clears
        // it.
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        mSensorManager
            .registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

    }

    public void unregisterSensorEvent()
    {
        MyLog.i(TAG, "unregisterSensorEvent");
        // Nothing happens if the listener was never registered.
        if (mSensorManager != null)
        {
            mSensorManager.unregisterListener(mSensorListener, accelerometer);
            accelerometer = null;
        }
    }

    /**
     * Debounces the heading: only more than 5 consecutive readings, each more than 5 degrees from
     * the stored heading, replace it. Example: stored 90 and six readings of 100; count reaches 6,
     * so mDirection becomes "100".
     */
    public class MySensorEventListener implements SensorEventListener
    {
        private int count = 0;

        float degree = 0f;

        private int lastDirection;

        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }

        public void onSensorChanged(SensorEvent event)
        {
            Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ORIENTATION)
            {
                // Events from other sensor types reuse the previous degree.
                degree = event.values[0];
            }
            int direction = (int)degree;

            if (Math.abs(lastDirection - direction) > 5)
            {
                count++;
            }
            else
            {
                // Any reading within 5 degrees of the stored heading restarts the run.
                count = 0;
            }
            if (count > 5)
            {
                mDirection = String.valueOf(direction);
                try
                {
                    // The sleep blocks the sensor callback thread for 20 ms on each accepted
                    // change.
                    Thread.sleep(20);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                lastDirection = direction;
                count = 0;
            }
        }
    }
}
