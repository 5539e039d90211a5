/*
 * Subscription timing constants: an expiry value kept as text, a URL target, two alarm action
 * names, and a period time and a delay time.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

public class Constant {

    public static final String SUBSCRIBE_EXPIRED_TIME = "30";
    public static final String URL_TO = "subscribe";
    /**
     *定时器action
     */
    public static final String ALARM_DELAY_SUBSCRIBE_ACTION = "lte.trunk.tapp.action.ALARM_DELAY_SUBSCRIBE_ACTION";
    public static final String ALARM_PERIOD_SUBSCRIBE_ACTION = "lte.trunk.tapp.action.ALARM_PERIOD_SUBSCRIBE_ACTION";
    /**
     * 10 * 60 gives 600; both times are in seconds, the unit that LbsAlarmManager.alarm multiplies
     * by 1000.
     */
    public static final int SUBSCRIBE_PERIOD_TIME = 10 * 60; // s
    public static final int SUBSCRIBE_DELAY_TIME = 60; // s
}
