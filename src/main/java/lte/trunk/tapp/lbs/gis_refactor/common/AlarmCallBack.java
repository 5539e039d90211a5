package lte.trunk.tapp.lbs.gis_refactor.common;

/**
 * GIS定时器回调<br>
 *
 */
public interface AlarmCallBack {
    /**
     * 超时回调<br>
     */
    void onAlarmTimeout(String alarmId);
}
