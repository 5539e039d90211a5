package lte.trunk.ecomm.common.utils;

/**
 * 关键log打印常量类
 * 方便过滤查看，sp相关关键log
 *
 */
public class LogConstant {

    /**
     * [SP_KPI]关键log
     */
    public static final String SP_TAG = "[SP_KPI]";

}
