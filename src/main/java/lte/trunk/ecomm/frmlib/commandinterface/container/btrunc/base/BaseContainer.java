package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import lte.trunk.ecomm.common.utils.Base64;
import lte.trunk.ecomm.common.utils.ByteUtils;

/**
 * base container class, base usage: <br/>
 * 1. container extends this class, and implements interface IXXXContainer<br/>
 * 2. add or remove any field with container<br/>
 * 3. call toByte or fromByte for data processing<br/>
 */
public class BaseContainer {
    /**
     * Indent that aligns every line of the toString output.
     */
    private static final String LOG_PAD = "             ";
    // container content
    private int version = 1;    // container version, 1 byte
    private int subtype = 1;    // container subtype, 1 byte
    /**
     * Byte count of everything after the 4-byte header, padding included. It is updated by toByte
     * and fromByte.
     */
    private int length;            // following field total length, 2 bytes

    // container field content
    protected HashMap<Integer, BaseContainerField> FieldsMap = new HashMap<Integer, BaseContainerField>();

    /**
     * whether to send this container when call toBase64, atData or toByte methods
     * 当前container对应的所有field的对象变量中，只要有一个 具备有效的值，就返回true
     * 如果没有具备有效值的field，表示该Container内没有数据，可以不放到BTrunc中发送
     */
    public boolean hasValue() {
        // Returns true as soon as any field has a value; an empty map gives false.
        Iterator<Entry<Integer, BaseContainerField>> iter = FieldsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Integer, BaseContainerField> cur = iter.next();
            if (cur.getValue().hasValue())
                return true;
        }
        return false;
    }

    /**
     * get container data in base64 format
     * 获取Container编码后的数据，使用base64编码
     */
    public String toBase64() {
        // This always encodes, even when no field has a value; the result is then the 4-byte
        // header alone.
        return Base64.encode(toByte());
    }

    /**
     * ATCommand parameter in string format.<br/>
     * 获取可以直接放进AT命令的字符串格式，使用ASCII编码
     */
    public String toATData() {
        // Returns null when no field has a value, so an empty container can be left out of the
        // command.
        if (hasValue())
            return ByteUtils.HexToAsciiString(Base64.encode(toByte()).getBytes());
        else
            return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator<Entry<Integer, BaseContainerField>> iter = FieldsMap.entrySet().iterator();
        while (iter.hasNext()) {
            try {
                Entry<Integer, BaseContainerField> cur = iter.next();
                BaseContainerField curField = cur.getValue();
                if (curField.hasValue())
                    sb.append(curField.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The header printed here uses the length from the last toByte or fromByte and is not
        // recomputed. Printing each field calls its toByte.
        byte[] tmp = null;
        tmp = ByteUtils.byteMerge(tmp, ByteUtils.longToBytes2(version, 1));
        tmp = ByteUtils.byteMerge(tmp, ByteUtils.longToBytes2(subtype, 1));

        sb.insert(0, ByteUtils.formatBinary(ByteUtils.byteMerge(tmp, ByteUtils.longToBytes2(length, 2))));
        sb.insert(0, LOG_PAD + "version=" + version + " subtype=" + subtype + " length=" + length + "\n");

        return sb.toString().replace("\n", "\n" + LOG_PAD);
    }

    /**
     * get binary data of this container<br/>
     * 获取Container的编码后二进制数据
     */
    public byte[] toByte() {
        // Fields are appended in the map's iteration order. A field whose encoding throws is
        // printed and skipped, and the rest are still written.
        byte[] dataField = new byte[0x00];
        Iterator<Entry<Integer, BaseContainerField>> iter = FieldsMap.entrySet().iterator();
        while (iter.hasNext()) {
            try {
                Entry<Integer, BaseContainerField> cur = iter.next();
                BaseContainerField curField = cur.getValue();
                if (curField.hasValue())
                    dataField = ByteUtils.byteMerge(dataField, curField.toByte());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each field's bytes are already padded to a multiple of 4, so this length is too.
        length = dataField.length;

        //每个container都由如下字段组成: container_header + data, 共计4个字节+data
        byte[] header = null;
        header = ByteUtils.byteMerge(header, ByteUtils.longToBytes2(version, 1));
        header = ByteUtils.byteMerge(header, ByteUtils.longToBytes2(subtype, 1));
        return ByteUtils.byteMerge(ByteUtils.byteMerge(header, ByteUtils.longToBytes2(length, 2)), dataField);
    }

    /**
     * parse container from ATcommand parameter, parse errors are ignored
     */
    public void fromAtData(String atData) {
        // All parse errors are swallowed. Fields parsed before the failure keep their new values.
        try {
            fromByte(Base64.decode(new String(ByteUtils.AsciiStringToHex(atData))));
        } catch (Exception e) {
        }
    }

    /**
     * parse container from base64 data
     */
    public void fromBase64(String base64) throws Exception {
        fromByte(Base64.decode(base64));
    }

    /**
     * parse container from byte array
     * 如果fromByte方法中成功进入了While循环,就会进入相应的field解析:step-into.
     */
    public void fromByte(byte[] rawData) throws Exception {
        // A container needs at least the 4-byte header: version 1 byte, subtype 1 byte, length 2
        // bytes.
        if (rawData == null || rawData.length < 4) {
            throw new Exception("Container fromByte data length failed");
        }

        ByteHelper dataHelper = new ByteHelper(rawData);
        version = ByteUtils.bytesToInt2(dataHelper.getAndMove(1));
        subtype = ByteUtils.bytesToInt2(dataHelper.getAndMove(1));
        length = ByteUtils.bytesToInt2(dataHelper.getAndMove(2));
        // The loop runs to the end of rawData. The header length is stored but is not used as a
        // bound.
        while (!dataHelper.isEnd()) {
            int fieldId = ByteUtils.bytesToInt2(dataHelper.getAndMove(1));
            int fieldLength = ByteUtils.bytesToInt2(dataHelper.getAndMove(1));
            byte[] fieldValue = dataHelper.getAndMove(fieldLength);
            // Unknown field ids are skipped, but their value and padding are still consumed so the
            // next field lines up. A field that throws aborts the whole parse.
            BaseContainerField target = FieldsMap.get(fieldId);
            if (target != null) target.fromByte(fieldId, fieldLength, fieldValue);
            // each field is zero padded to a multiple of 4 bytes
            int pad_len = (fieldLength + 2) % 4;
            if (pad_len > 0) {
                // Any nonzero padding byte rejects the whole container.
                int padding = ByteUtils.bytesToInt2(dataHelper.getAndMove(4 - pad_len));
                if (padding != 0x00) throw new Exception("Container fromByte data padding value invalid");
            }
        }
    }

    /**
     * private internal class to help assort byte array<br/>
     * after get fields, their byte mapping index is moved automatically
     */
    class ByteHelper {
        byte[] data;
        int pos = 0;

        public ByteHelper(byte[] data) {
            this.data = data;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public byte[] getAndMove(int length) throws Exception {
            // Throws without moving pos when fewer than length bytes remain. A length of 0 returns
            // an empty array.
            if ((pos + length) > data.length)
                throw new Exception("Container fromByte data length too long");
            int oldPos = pos;
            pos += length;
            return Arrays.copyOfRange(data, oldPos, pos);
        }

        /**
         * whether get to the end of this byte array
         */
        public boolean isEnd() {
            return (data.length <= pos);
        }
    }
}
