/*
 * Holds one integer camera type taken from the nested CameraType constants, with INVALID (-1)
 * meaning unset. hasValue tests against INVALID, and clone is a plain field copy of that int.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 摄像头指示
 *
 */

public class CameraIndicate extends BaseField {

    private int type = CameraType.INVALID;

    /**
     * 设置摄像头类型，该类型为逻辑类型，映射关系如下：
     * 0  前置摄像头
     * 1  后置摄像头
     * 2  外接摄像头
     *
     * @param type 映射的摄像头类型
     */
    public void setCameraType(int type) {
        // The value is not checked against CameraType, so for example 5 is stored and hasValue
        // then returns true; passing INVALID clears it.
        this.type = type;
    }

    public int getCameraType() {
        return this.type;
    }

    @Override
    public boolean hasValue() {
        return type != CameraType.INVALID;
    }

    @Override
    public CameraIndicate clone() throws CloneNotSupportedException {
        return (CameraIndicate) super.clone();
    }

    @Override
    public String toString() {
        return "CameraIndicate{" +
                "type=" + type +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CameraIndicate{");
        // INVALID is handed to StringUtil together with the value, matching the unset marker that
        // hasValue uses.
        StringUtil.append(stringBuilder, "type", type, CameraType.INVALID);
        return StringUtil.validFieldsToString(stringBuilder);
    }

    public static class CameraType {
        /**
         * 前置摄像头
         */
        public static final int FRONT = 0;

        /**
         * 后置摄像头
         */
        public static final int BACK = 1;

        /**
         * 外接摄像头
         */
        public static final int OUT = 2;

        /**
         * 非法取值
         */
        public static final int INVALID = -1;
    }
}
