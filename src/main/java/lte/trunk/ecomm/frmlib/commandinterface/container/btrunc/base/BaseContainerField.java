package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;

import lte.trunk.ecomm.common.utils.ByteUtils;

/**
 * base container field class, base usage: <br/>
 * 1. container field extends this class<br/>
 * 2. set fieldId by constructor with real fieldId<br/>
 * 3. partly override {@link #getFieldValue()} and {@link #setFieldValue(byte[])} to get real value<br/>
 * 4. call {@link #hasValue()} to get whether this field have value
 * <br/>
 * 该类包括了一包含类型字段：<br/>
 * 1. 1个字节的field id字段 （在基类中填写）<br/>
 * 1. 1个字节的length， 表示field value部分的长度 (在父类中统一填写)<br/>
 * 2. value的内容不确定，由子类作解析和编码 (在派生类中统一处理)
 */
public abstract class BaseContainerField {
    //cached value of field value for future toByte() & fromByte
    private byte[] fieldValue;
    /**
     * Unpadded value length, as written in the length byte.
     */
    private int fieldLength;
    public int fieldId;

    //构造函数ContainerField是作为一个field和它的field id
    public BaseContainerField(int value) {
        fieldId = value;
    }

    /**
     * @throws Exception whether the input field content is invalid
     */
    protected abstract void setFieldValue(byte[] value) throws Exception;

    /**
     * whether this field have valid value, if this field return false,
     * they won't be put into BTruncation
     */
    public abstract boolean hasValue();

    /**
     * retrieve the content value of container field, whether it's null, depends on its value data
     */
    protected abstract byte[] getFieldValue();

    /**
     * parse a field byte array data to {@link BaseContainerField} class<br/>
     * <br/>
     * <b>now this method will set fieldId and fieldValue</b>
     * <br/>
     * 当前方法会被调用,当前fromByte(byte[]byte)把所有包括id和value放到一个字节数组中,
     * 然后把处理工作交给fromByte(int fieldId,int length,byte[]value).
     *
     * @throws Exception if the byte array data doesn't meet this field
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void fromByte(byte[] fieldData) throws Exception {
        // The layout is an id byte, a length byte, then the value. If fieldData is shorter than
        // the length says, the value copy is filled with zeros; trailing padding is ignored.
        int fieldId = ByteUtils.bytesToInt2(Arrays.copyOfRange(fieldData, 0, 0x01));
        int fieldLength = ByteUtils.bytesToInt2(Arrays.copyOfRange(fieldData, 0x01, 0x02));
        byte[] actualValue = Arrays.copyOfRange(fieldData, 0x02, fieldLength + 0x02);
        fromByte(fieldId, fieldLength, actualValue);
    }

    /**
     * parse a field byte array data to {@link BaseContainerField} class,<br/>
     * <b>this method will set fieldId, fieldLength, and fieldValue</b><br/>
     *
     * @throws Exception if the field value can't be parsed
     */
    public void fromByte(int fieldId, int fieldLength, byte[] fieldValue) throws Exception {
        // Id and length are stored before setFieldValue runs, so they change even if the value is
        // then rejected.
        this.fieldId = fieldId;
        this.fieldLength = fieldLength;
        setFieldValue(fieldValue);
    }

    /**
     * retrieved new field byte array from {@link BaseContainerField} class
     * if value field contains valid data<br/>
     * <b>this method will set fieldLength, and fieldValue</b>
     */
    public byte[] toByte() {
        byte[] result = null;

        // getFieldValue must not return null here. The length byte records the value length before
        // padding.
        fieldValue = getFieldValue();
        fieldLength = fieldValue.length;

        //Need 0 padding
        int pad_len = (this.fieldValue.length + 2) % 4;
        if (pad_len != 0) {
            this.fieldValue = ByteUtils.byteMerge(this.fieldValue, ByteUtils.longToBytes2(0, 4 - pad_len));
        }

        result = ByteUtils.byteMerge(result, ByteUtils.longToBytes2(fieldId, 1));
        result = ByteUtils.byteMerge(result, ByteUtils.longToBytes2(fieldLength, 1));
        result = ByteUtils.byteMerge(result, this.fieldValue);
        return result;
    }

    /**
     * this method is for internal use for debug output,could be overridden to meet to derived classes
     */
    protected String getExtraPrintString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getSimpleName() + "---->");
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String extra = getExtraPrintString();
        if (extra != null && extra.length() > 0) {
            sb.append(extra);
            sb.append("\n");
        }
        // Printing re-encodes the field, which refreshes the cached value and length.
        sb.append(ByteUtils.formatBinary(toByte()));
        return sb.toString();
    }
}
//end of class: BaseContainerField
