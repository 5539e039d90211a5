/*
 * Process-wide store of two static flags that record whether group data should be updated from the
 * NAS table and from the UDC table. It also holds the intent action strings and the extra key
 * shared by the receiver and the update service. Both flags start false and change only through
 * their setters. Each getter and setter logs the value it returns or stores.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class BtruncEgroupUpdateManager {
    private static final String TAG = "BtruncEgroupUpdateManager";
    /**
     * Extra key set to true when the service is started for the update-done action and false when
     * it is started for the status-reset action.
     */
    public static final String KEY_BTRUNC_NAS_TAPP_DONE = "btrunc_update_done";

    /**
     * Read by the receiver on status reset; only setNeedUpdateFromUDCTable writes it.
     */
    private static boolean _needUpdateFromUDCTable = false;
    /**
     * Set to true by the receiver on every update-done broadcast and stays set until
     * setNeedUpdateFromNASTable(false) is called.
     */
    private static boolean _needUpdateFromNasTable = false;

    public static final String ACTION_UPDATE_DONE =
            "lte.trunk.terminal.contacts.btruncEgroups.updateDone";
    public static final String ACTION_BTRUNC_ECLUSTER_UPDATED =
            "lte.trunk.terminal.contacts.action.BTRUNC_ECLUSTER_UPDATED";
    /**
     * Broadcast that makes the receiver restart the update service if either flag is still true.
     */
    public static final String ACTION_BTRUNC_STATUS_RESET = "lte.trunk.action.BTRUNC_STATUS_RESET";

    /**
     * isNeedUpdateFromUDCTable
     * @return isNeedUpdateFromUDCTable .
     */
    public static boolean isNeedUpdateFromUDCTable() {
        ECLog.i(TAG, "isNeedUpdateFromUDCTable:" + _needUpdateFromUDCTable);
        return _needUpdateFromUDCTable;
    }

    /**
     * setNeedUpdateFromUDCTable
     * @param isNeedUpdateFromUDCTable .
     */
    public static void setNeedUpdateFromUDCTable(boolean isNeedUpdateFromUDCTable) {
        _needUpdateFromUDCTable = isNeedUpdateFromUDCTable;
        ECLog.i(TAG, "setNeedUpdateFromUDCTable:" + _needUpdateFromUDCTable);
    }

    /**
     * isNeedUpdateFromNASTable
     * @return isNeedUpdateFromNASTable .
     */
    public static boolean isNeedUpdateFromNASTable() {
        ECLog.i(TAG, "_needUpdateFromNasTable:" + _needUpdateFromNasTable);
        return _needUpdateFromNasTable;
    }

    /**
     * setNeedUpdateFromNASTable
     * @param isNeedUpdateFromNASTable .
     */
    public static void setNeedUpdateFromNASTable(boolean isNeedUpdateFromNASTable) {
        _needUpdateFromNasTable = isNeedUpdateFromNASTable;
        ECLog.i(TAG, "setNeedUpdateFromNASTable:" + _needUpdateFromNasTable);
    }
}
