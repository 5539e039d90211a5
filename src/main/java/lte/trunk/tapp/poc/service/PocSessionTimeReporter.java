/*
 * Registers a power-statistics listener with PowerReportManager so the power report can read how
 * long PoC sessions have run. pocRegisterPowerManager stores the PocService and then calls
 * registerPowerListener. registerPowerListener finds isPowerReportStarted and listen by
 * reflection, so a missing method only narrows which path is taken. The inner
 * AccumulatedTimeListener forwards start, stop and clear to PocService. Its getValue adds the
 * ongoing session time to PocService.mPocAccumulateTime. Every listener callback dereferences
 * pocService, so the service must be stored before registration.
 */
package lte.trunk.tapp.poc.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.powerreport.PowerReportManager;
import lte.trunk.terminal.powerreport.PowerStatisticsListener;

public class PocSessionTimeReporter {
    private static final String TAG = " PocSessionTimeReporter ";

    /**
     * Set to true only on the path where isPowerReportStarted exists and listen returns true; it
     * is checked only on that same path.
     */
    private boolean isListenerRegistered = false;

    /**
     * Static, so it is shared by every reporter instance; getValue overwrites it and clear resets
     * it to 0.
     */
    private static long totalTime = 0;

    private PocService pocService = null;

    public void pocRegisterPowerManager(PocService pocService) {
        // Stored before registering because the listener created during registration calls back
        // into this service.
        this.pocService = pocService;
        MyLog.i(TAG, "registerPowerManager");
        try {
            registerPowerListener();
        } catch (NoClassDefFoundError e) {
            MyLog.e(TAG, "PowerReportManager, class not exit.");
        }
    }

    /**
     * Synchronized so that two callers cannot both pass the isListenerRegistered check and
     * register twice.
     */
    private synchronized void registerPowerListener() throws NoClassDefFoundError {
        // PowerReportManager methods are looked up by reflection
        Class<?> mPowerReportMgrCls = null;
        Method isPowerReportStartedMethod = null;
        Method listenMethod = null;
        Object mPowerReportManager = null;
        try {
            mPowerReportMgrCls = Class.forName("lte.trunk.terminal.powerreport.PowerReportManager");
            // getInstance is called directly, not through reflection, so an absent class surfaces
            // as NoClassDefFoundError rather than ClassNotFoundException.
            mPowerReportManager = PowerReportManager.getInstance();
        } catch (ClassNotFoundException e) {
            MyLog.e(TAG, "PowerReportManager, ClassNotFoundException.");
        }
        if (mPowerReportMgrCls != null) {
            try {
                isPowerReportStartedMethod = mPowerReportMgrCls.getDeclaredMethod("isPowerReportStarted");
            } catch (NoSuchMethodException e) {
                MyLog.e(TAG, "isPowerReportStarted, isPowerReportStartedMethod not exit.");
                isPowerReportStartedMethod = null;
            }
        }
        if (mPowerReportMgrCls != null) {
            try {
                listenMethod = mPowerReportMgrCls.getDeclaredMethod("listen", int.class, PowerStatisticsListener.class);
            } catch (NoSuchMethodException e) {
                MyLog.e(TAG, "isPowerReportStarted, listenMethod not exit.");
                listenMethod = null;
            }
        }
        // Two paths: if isPowerReportStarted exists, registration waits until reporting has
        // started and the result is recorded. Otherwise listen is called at once, its return value
        // is not read and isListenerRegistered stays false.
        if (isPowerReportStartedMethod != null) {
            if (isListenerRegistered) {
                MyLog.i(TAG, "registerPowermanagerListener is true, needn't register");
                return;
            }
            if (PowerReportManager.getInstance() != null) {
                try {
                    // listenMethod is checked only after isPowerReportStarted returns true, so a
                    // missing listen is logged the same way as a report that has not started.
                    if ((Boolean) isPowerReportStartedMethod.invoke(mPowerReportManager)
                            && listenMethod != null) {
                        Boolean result = false;
                        // The listener type follows the service mode: 3 in MCPTT mode, otherwise
                        // 6, as the log lines name them.
                        if (pocService != null && pocService.isMCPTTMode()) {
                            result = (Boolean) listenMethod.invoke(mPowerReportManager, 3,
                                    new AccumulatedTimeListener());
                            MyLog.i(TAG, "POC PowerStatisticsListener  register TYPE_3GPP_POC=0x00000003");
                        } else {
                            result = (Boolean) listenMethod.invoke(mPowerReportManager, 6,
                                    new AccumulatedTimeListener());
                            MyLog.i(TAG, "POC PowerStatisticsListener register TYPE_POC=0x00000006");
                        }
                        // A false result leaves isListenerRegistered false, so a later call tries
                        // again.
                        if (result) {
                            MyLog.i(TAG, "powermanager register success");
                            isListenerRegistered = true;
                            return;
                        } else {
                            MyLog.i(TAG, "register failed, PowerReport hasn't been initialized");
                            return;
                        }
                    } else {
                        MyLog.i(TAG, "PowerManager, isPowerReportStarted returns false");
                        return;
                    }
                } catch (IllegalAccessException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalArgumentException");
                } catch (InvocationTargetException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager InvocationTargetException");
                }
            } else {
                MyLog.i(TAG, "PowerManager, getInstance returns null");
                return;
            }
        } else {
            if (listenMethod != null) {
                try {
                    if (pocService != null && pocService.isMCPTTMode()) {
                        listenMethod.invoke(mPowerReportManager, 3,
                                new AccumulatedTimeListener());
                        MyLog.i(TAG, "POC PowerStatisticsListener  register TYPE_3GPP_POC=0x00000003");
                    } else {
                        listenMethod.invoke(mPowerReportManager, 6, new AccumulatedTimeListener());
                        MyLog.i(TAG, "POC PowerStatisticsListener  register TYPE_POC=0x00000006");
                    }
                } catch (IllegalAccessException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalArgumentException");
                } catch (InvocationTargetException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager InvocationTargetException");
                }

            }
        }

    }

    // This listener used to acquire poc session time
    class AccumulatedTimeListener extends PowerStatisticsListener {
        /**
         * Each callback reaches pocService without a null check, so it relies on
         * pocRegisterPowerManager having stored a service.
         */
        @Override
        public void start() {
            MyLog.i(TAG, " POC PowerStatisticsListener: start ");
            pocService.getStartAccumulatedTime();
        }

        @Override
        public void stop() {
            pocService.getStopAccumulatedTime();
            MyLog.i(TAG, "POC PowerStatisticsListener: stop ");
        }

        @Override
        public void clear() {
            MyLog.i(TAG, "POC PowerStatisticsListener: clear");
            pocService.getClearAccumulatedTime();
            totalTime = 0;
        }

        @Override
        public long getValue() {
            MyLog.i(TAG, "POC PowerStatisticsListener: getValue ");
            // For example, 40 of ongoing time plus 100 already accumulated gives 140, which is
            // also stored in the shared totalTime.
            long ongoingTime = pocService.getOngoingSessionTime();
            totalTime = ongoingTime + PocService.mPocAccumulateTime;
            MyLog.i(TAG, "POC totalTime = " + totalTime);
            return totalTime;
        }
    }// end of class AccumulatedTimeListener

}
