/*
 * Carries a forward sequence number as a two-byte container field, with -1 standing for "not set"
 * so that hasValue reports the field as empty.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import android.annotation.TargetApi;

import java.util.Arrays;

import lte.trunk.ecomm.common.utils.ByteUtils;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;

/**
 * 转发序列号，2字节，-1表示未设置
 */
public class BtruncForwardPassSequence extends BaseContainerField
{
    public int seqID = -1;
    
    public BtruncForwardPassSequence()
    {
        super(16);
    }
    
    @Override
    public boolean hasValue()
    {
        return (seqID != -1);
    }
    
    @Override
    protected byte[] getFieldValue()
    {
        return ByteUtils.longToBytes2(seqID, 2);
    }
    
    @Override
    @TargetApi(9)
    protected void setFieldValue(byte[] data)
    {
        // Only bytes 0 and 1 are read and any further bytes are ignored; a one-byte array is
        // zero-padded by copyOfRange.
        seqID = ByteUtils.bytesToInt2(Arrays.copyOfRange(data, 0, 2));
    }
    
    @Override
    public String getExtraPrintString()
    {
        return "BtruncForwardPassSequence---->seqID=" + seqID;
    }
}
