/*
 * Holds container field 7, a single byte giving the camera type, whose values are listed in
 * CameraType; a type of -1 means unset, so hasValue is false and the container skips the field.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;

import lte.trunk.ecomm.common.utils.ByteUtils;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;

/**
 * 指示摄像头类型
 * ## header: id=0x07, data_len=0x01
 * ## data:
 * ##  - 1个byte的值
 * ## 0x00： 前置摄像头
 * ## 0x01： 后置摄像头
 * ## 0x02： 外置摄像头
 */
public class BtruncCameraIndicate extends BaseContainerField {
    public int type = -1;

    public BtruncCameraIndicate() {
        super(7);
    }

    @Override
    public boolean hasValue() {
        return type != -1;
    }

    @Override
    protected byte[] getFieldValue() {
        // One value byte plus the 2 header bytes makes 3, so the base toByte adds one zero byte to
        // reach 4.
        return ByteUtils.longToBytes2(type, 1);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void setFieldValue(byte[] value) {
        // Only the first byte is read; any further bytes are ignored.
        type = ByteUtils.bytesToInt2(Arrays.copyOfRange(value, 0x00, 0x01));
    }

    @Override
    public String getExtraPrintString() {
        return "BtruncCameraIndicate---->"
                + "type=" + this.type;
    }

    public static class CameraType {
        public static final int FRONT = 0;
        public static final int BACK = 1;
        public static final int OUT = 2;
        public static final int INVALID = -1;
    }
}
