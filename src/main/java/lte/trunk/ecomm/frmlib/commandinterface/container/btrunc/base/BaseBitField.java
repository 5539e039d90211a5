package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Arrays;

import lte.trunk.ecomm.common.utils.ByteUtils;

/**
 * special Container child class for a bit field:<br/>
 * For 0 to 8 bits value, use byte[1] as content<br/>
 * For 9 to 16 bits value, use byte[2] as content<br/>
 * For 17 to 32 bits value, use byte[4] as content<br/>
 * For 33 to 64 bits value, use byte[8] as content<br/>
 * <br/>
 * Sub class should define a bean which can be assorted with {@link ContainerFieldInject}
 * and should be effective in {@link #getFieldBitValue()} and {@link #setFieldBitValues()}
 */
public abstract class BaseBitField extends BaseContainerField {
    /**
     * field value, supports byte[1] ~ byte[8]
     */
    private long bitValue = 0;

    /**
     * Number of bytes the value takes on the wire, 1 to 8 per the class comment. Parsing copies
     * exactly this many bytes and encoding writes this many.
     */
    public int fixLength;

    public BaseBitField(int fieldId, int length) {
        super(fieldId);
        fixLength = length;
    }

    /**
     * derived class should implements this method to assorted from bytes to its sub fields
     */
    protected abstract void setFieldBitValues();

    /**
     * derived class should implements this method to assorted from its sub fields to bytes
     */
    protected abstract void getFieldBitValue();

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void setFieldValue(byte[] filedValue) throws Exception {
        // Input shorter than fixLength is rejected. Bytes beyond fixLength are dropped by the copy
        // below.
        if (filedValue == null || filedValue.length < fixLength)
            throw new Exception(getClass().getSimpleName() + " setFieldValue length failed");
        bitValue = ByteUtils.bytesToLong2(Arrays.copyOf(filedValue, fixLength));
        // Sub fields are filled only after bitValue holds the new bits, because they read them
        // through getValue.
        setFieldBitValues();
    }

    /**
     * Positions start at 1, so pos 1 tests the lowest bit.
     */
    protected boolean getValue(int pos) {
        return (bitValue & (((long) 1) << (pos - 1))) > 0;
    }

    /**
     * This only sets bits; a false or null value leaves the bit as it was. Callers must reset
     * bitValue to zero first, as getFieldValue and hasValue do.
     */
    protected void setValue(int pos, Boolean value) {
        if (value != null && value)
            bitValue |= (((long) 1) << (pos - 1));
    }

    @Override
    protected byte[] getFieldValue() {
        // The reset is needed because setValue can only set bits, so stale bits would otherwise
        // reach the encoding.
        bitValue = 0l;
        getFieldBitValue();
        return ByteUtils.longToBytes2(bitValue, fixLength);
    }

    @Override
    public boolean hasValue() {
        // The bits are rebuilt from the sub fields, so the result reflects their current values,
        // not the last parsed bytes.
        bitValue = 0l;
        getFieldBitValue();
        return (bitValue > 0);
    }

    /**
     * debug print: names of all annotated fields of the sub class whose value is true
     */
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getExtraPrintString() {
        StringBuffer sb = new StringBuffer();

        Class<?> clazz = getClass();
        sb.append(clazz.getSimpleName() + "---->");

        // Only fields declared on the concrete class are listed, not inherited ones. An exception
        // for one field is printed and the loop goes on, and accessibility is restored afterwards.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            boolean fieldAccess = field.isAccessible();
            field.setAccessible(true);

            try {
                if (field.getAnnotations() != null && field.isAnnotationPresent(ContainerFieldInject.class)) {
                    ContainerFieldInject annotation = field.getAnnotation(ContainerFieldInject.class);
                    Object value = field.get(this);
                    if (value != null) {
                        //@formatter:off
                        if(value instanceof Boolean)
                        {
                            if((Boolean)value)
                                sb.append(annotation.name()+"|");
                        }
                        else if( (Boolean)value )
                        {
                            sb.append(annotation.name()+"|");
                        }
                        //@formatter:on
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            field.setAccessible(fieldAccess);
        }

        return sb.toString();
    }
}
