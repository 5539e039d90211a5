/*
 * Tracks one process-wide status in a static field, starting at INIT. update moves to a new status
 * and logs the transition under two tags. isIn tests whether the current status equals a given
 * one. Each enum constant's toString returns its lowercase name, which is what appears in the
 * logs.
 */
package lte.trunk.ecomm.callservice.logic.bean;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 系统处理状态信息
 */
public class ProcessStatus {
    private static final String TAG = "ProcessStatus";

    private static Status sCurStatus = Status.INIT;

    public static void update(Status newStatus) {
        // Null or unchanged input is ignored, so repeated updates log nothing. From INIT,
        // update(INIT) does nothing, while update(REGISTED) logs "update: [init] >>>> [registed]".
        if (newStatus == null || sCurStatus.equals(newStatus)) {
            return;
        }
        MyLog.i(TAG, "update: [" + sCurStatus.toString() + "] >>>> [" + newStatus.toString() + "]");
        MyLog.i("LTE_Srv#Tapp", "update: [" + sCurStatus.toString() + "] >>>> [" + newStatus.toString() + "]");
        sCurStatus = newStatus;
    }

    public static boolean isIn(Status status) {
        // Equivalent to status != null && sCurStatus.equals(status), so null always yields false.
        return !(status == null || !sCurStatus.equals(status));
    }

    /** 处理状态枚举类型*/
    public enum Status {
        /** 初始化状态*/
        INIT("init"),
        /** 信号丢失 */
        OUT_OF_SERVICE("out_of_service"),
        /** 信号正常 */
        IN_SERVICE("in_service"),
        /** 关机 */
        POWER_OFF("power_off"),
        /** 正在登录 */
        USER_LOGIN_IN("user_login_in"),
        /** 正在登出 */
        USER_LOGIN_OUT("user_login_out"),
        /** 正在更新用户信息 */
        USER_UPDATE("user_update"),
        /** 正在配置组采集状态 */
        CONFIG_CAPACITY("config_capacity"),
        /** 正在设置OTA参数状态*/
        CONFIG_OTA_PARAMS("config_ota_params"),
        /** 正在设置扫描组状态*/
        CONFIG_SCAN_GROUPS("config_scan_groups"),
        /** 正在更新默认用户状态*/
        UPDATE_DEFAULT_USER("update_default_user"),
        /** 正在设置ViewMode状态*/
        CONFIG_VMODE("config_vmode"),
        /** 正在注册系统 */
        REGISTING("registing"),
        /** 注册系统 */
        REGISTED("registed"),
        /** 注销系统 */
        UNREGISTED("unregisted"),
        /** 注册异常 */
        REGIST_EXCEPTION("regist_exception"),
        /** 设置默认组状态 */
        SET_CUR_GROUP("set_cur_group"),
        /** 组DB更新状态 */
        GROUP_DB_UPDATE("group_db_update"),
        /** 上报网络组信息 */
        UPLOAD_NAS_GROUP("upload_nas_group");
        /**
         * Lowercase label passed in by each constant and returned by toString.
         */
        String stateName = null;

        Status(String stateName) {
            this.stateName = stateName;
        }

        @Override
        public String toString() {
            return stateName;
        }
    }


}
