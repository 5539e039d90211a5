/*
 * Holds a camera pan-tilt-zoom control request: a command code from the nested PTZCC constants, an
 * integer value for that command and the target terminal's ID. Each member is 0 or null by
 * default, and hasValue reports the field as present once any of them is set. clone is a plain
 * field copy, which is enough because the only reference held is an immutable String.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 云控指令
 *
 */

public class CloudControlCommand extends BaseField {

    /**
     * 云控指令
     */
    private int pTZCc = 0;

    /**
     * 云控指令指示值
     */
    private int pTZCv = 0;

    /**
     * 目标终端的id
     */
    private String targetUDN;

    /**
     * 设置云控指令的值，取值见PTZCC定义
     */
    public void setPTZCc(int pTZCc) {
        // The code is stored without checking it against PTZCC, so a value with no constant, such
        // as 1 or 10, is kept as is.
        this.pTZCc = pTZCc;
    }

    public int getPTZCv() {
        return pTZCv;
    }

    /**
     * 设置云控指令指示值。
     */
    public void setPTZCv(int pTZCv) {
        this.pTZCv = pTZCv;
    }

    public String getTargetUDN() {
        return targetUDN;
    }

    /**
     * 设置目标终端ID
     */
    public void setTargetUDN(String targetUDN) {
        // Stored as given; hasValue treats null and "" alike as not set.
        this.targetUDN = targetUDN;
    }

    public int getPTZCc() {
        return pTZCc;
    }

    @Override
    public boolean hasValue() {
        // For example, only setPTZCc(PTZCC.E_ZOOM_IN) gives 11 != 0 and so true, while both
        // numbers at 0 with a target of "" or null give false. No PTZCC constant is 0, so the zero
        // default never matches a real command.
        return pTZCc != 0 || pTZCv != 0 || !TextUtils.isEmpty(targetUDN);
    }

    @Override
    public CloudControlCommand clone() throws CloneNotSupportedException {
        return (CloudControlCommand) super.clone();
    }

    @Override
    public String toString() {
        // targetUDN is printed between quotes, so an unset target appears as 'null'.
        return "CloudControlCommand{" +
                "pTZCc=" + pTZCc +
                ", pTZCv=" + pTZCv +
                ", targetUDN='" + targetUDN + '\'' +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CloudControlCommand{");
        StringUtil.append(stringBuilder, "pTZCc", pTZCc);
        StringUtil.append(stringBuilder, "pTZCv", pTZCv);
        StringUtil.append(stringBuilder, "targetUDN", targetUDN);
        return StringUtil.validFieldsToString(stringBuilder);
    }

    /**
     * 云控指令的值
     */
    public interface PTZCC {
        /**  辅助灯 */
        int E_LIGHT_PWRON = 2;

        /**  雨刷 */
        int E_WIPER_PWRON = 3;

        /**  风扇 */
        int E_FAN_PWRON = 4;

        /**  加热器 */
        int E_HEATER_PWRON = 5;

        /**  辅助开关1 */
        int E_AUX_PWRON1 = 6;

        /**  辅助开关2 */
        int E_AUX_PWRON2 = 7;

        /**  设置预置位 */
        int E_SET_PRESET = 8;

        /**  清除预置位 */
        int E_CLE_PRESET = 9;

        /**  变焦拉近 */
        int E_ZOOM_IN = 11;

        /**  变焦拉远 */
        int E_ZOOM_OUT = 12;

        /**  聚焦近 */
        int E_FOCUS_NEAR = 13;

        /**  聚焦远 */
        int E_FOCUS_FAR = 14;

        /**  光圈扩大 */
        int E_IRIS_OPEN = 15;

        /**  光圈缩小 */
        int E_IRIS_CLOSE = 16;

        /**  向上 */
        int E_TILT_UP = 21;

        /**  向下 */
        int E_TILT_DOWN = 22;

        /**  向左 */
        int E_PAN_LEFT = 23;

        /**  向右 */
        int E_PAN_RIGHT = 24;

        /**  向上 向左 */
        int E_UP_LEFT = 25;

        /**  向上 向右 */
        int E_UP_RIGHT = 26;

        /**  向下 向左 */
        int E_DOWN_LEFT = 27;

        /**  向下 向右 */
        int E_DOWN_RIGHT = 28;

        /**  自动水平扫描 */
        int E_PAN_AUTO = 29;

        /**  加入巡航序列 */
        int E_FILL_PRE_SEQ = 30;

        /**  设定巡航驻留时间 */
        int E_SET_SEQ_DWELL = 31;

        /**  设定巡航速度 */
        int E_SET_SEQ_SPEED = 32;

        /**  清除巡航序列 */
        int E_CLE_PRE_SEQ = 33;

        /**  开始记录云镜动作 */
        int E_STA_MEM_CRUISE = 34;

        /**  停止记录云镜动作 */
        int E_STO_MEM_CRUISE = 35;

        /**  启动云镜动作 */
        int E_RUN_CRUISE = 36;

        /**  开始巡航 */
        int E_RUN_SEQ = 37;

        /**  停止巡航 */
        int E_STOP_SEQ = 38;

        /**  转到预置位 */
        int E_GOTO_PRESET = 39;

        /**  云台停止  */
        int E_PTZ_STOP = 99;
    }

}
