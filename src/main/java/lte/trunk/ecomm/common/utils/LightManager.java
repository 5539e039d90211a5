/*
 * Forwards call start and end events to LightManagerEx as LED events, but only on enterprise
 * terminals and only when the state changes. The singleton keeps the last state sent for each LED
 * event number in a concurrent map. notifyLed maps a callType to an LED event number, compares the
 * requested state with the cached one and drops repeats.
 */
package lte.trunk.ecomm.common.utils;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.light.LightManagerEx;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * LightManager是Ecomm为了缓存曾经参与call过的ledEvent的通知状态设置的，可以根据用户实际需求在业务逻辑中选择是否需要使用该类
 * 该类主要具备如下功能：
 * 1. singleton给用户提供notifyLed() API，无需关心彩灯的开关状态，以及callType和彩灯对应事件之间的映射关系
 * 2. 通用逻辑，通知灯效事件前，比较状态是否有改变，如果无改变，则丢弃
 *
 */
public class LightManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LightManager lightManager = null;

    /**
     * 未接来电彩灯事件标记定义
     */
    public static final int EVENT_MISSED_CALL = 100;
    /**
     * Last start flag sent per LED event number; an absent key means nothing was sent yet, so the
     * first event of each kind goes through.
     */
    private ConcurrentHashMap<Integer, Boolean> ledEventTypeFlag = new ConcurrentHashMap<Integer, Boolean>();
    private static String TAG = "LightManager";

    /**
     * 单例
     */
    private LightManager() {
    }

    public static LightManager getInstance() {
        if (lightManager == null) {
            synchronized (LightManager.class) {
                if (lightManager == null) {
                    lightManager = new LightManager();
                }
            }
        }
        return lightManager;
    }

    /**
     * 对外提供开关彩灯入口
     * @param callType  call的类型，或EVENT_MISSED_CALL
     * @param isStared 对应call的开始（true）和结束（false）
     */
    public void notifyLed(int callType, boolean isStared)
    {
        //企业手机才立灯
        if(!Ability.isEnterpriseTerminal())
        {
            // Returns before touching the cache, so non-enterprise terminals never record any
            // state.
            return;
        }

        int ledEventType;   //彩灯定义的不同事件类型
        // Several callTypes share one LED event and therefore one cached flag. Starting callType 2
        // and then callType 14 sends only the first start, and the first end from either one turns
        // the event off.
        switch (callType) {
            case 2:
            case 3:
            case 13:
            case 14:
                ledEventType = 9;
                // containsKey is checked first because get returns null for an absent key, and
                // comparing that null Boolean with a boolean would unbox it and throw.
                if (ledEventTypeFlag.containsKey(ledEventType)
                        && ledEventTypeFlag.get(ledEventType) == isStared) {
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_VIDEO isStarted is same ,do nothing");
                } else {
                    // The cache is updated before notify, so the new state is recorded even if the
                    // notify call throws.
                    ledEventTypeFlag.put(ledEventType, isStared);

                    LightManagerEx.getInstance().notify(ledEventType, isStared);
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_VIDEO notify, isStarted = " + isStared);
                }
                break;
            case 1:
            case 4:
                ledEventType = 10;
                if (ledEventTypeFlag.containsKey(ledEventType)
                        && ledEventTypeFlag.get(ledEventType) == isStared) {
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_EMERGENCY isStarted is same ,do nothing");
                } else {
                    ledEventTypeFlag.put(ledEventType, isStared);
                    LightManagerEx.getInstance().notify(ledEventType, isStared);
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_EMERGENCY notify, isStarted = " + isStared);
                }
                break;
            case 9:
            case 10:
            case 18:
                ledEventType = 0;
                if (ledEventTypeFlag.containsKey(ledEventType)
                        && ledEventTypeFlag.get(ledEventType) == isStared) {
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_AUDIO isStarted is same ,do nothing");
                } else {
                    ledEventTypeFlag.put(ledEventType, isStared);
                    LightManagerEx.getInstance().notify(ledEventType, isStared);
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_AUDIO notify, isStarted = " + isStared);
                }
                break;
            // EVENT_MISSED_CALL is 100, which callers pass in place of a callType to drive its own
            // LED event.
            case EVENT_MISSED_CALL:
                ledEventType = 11;
                if (ledEventTypeFlag.containsKey(ledEventType)
                        && ledEventTypeFlag.get(ledEventType) == isStared) {
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_MISSED_CALL isStarted is same ,do nothing");
                } else {
                    ledEventTypeFlag.put(ledEventType, isStared);
                    LightManagerEx.getInstance().notify(ledEventType, isStared);
                    MyLog.i(TAG, "LightManagerEx.LED_EVENT_MISSED_CALL notify, isStarted = " + isStared);
                }
                break;
            // Unlisted callTypes change neither the cache nor the light.
            default:
                MyLog.i(TAG, "LightManager error callType, donothing");
        }
    }
}
