/*
 * Holds a pan-tilt-zoom control request as a container field made of a command code, a command
 * value and a target UDN string. getFieldValue packs them in that order and setFieldValue unpacks
 * them in the same order: one byte for pTZCc, one byte for pTZCv, then the UDN bytes. Because the
 * layout is shared, the two methods must change together. hasValue lets the base class tell
 * whether the field carries anything.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import android.annotation.TargetApi;

import java.util.Arrays;

import lte.trunk.ecomm.common.utils.ByteUtils;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;

/**
 * Btrunc云台控制信息
 */
public class BtruncCloudControlCommand extends BaseContainerField
{
    
    public String targetUDN;
    
    /**
     * Command code, normally one of the PTZCC constants; setFieldValue decodes it from a single
     * byte.
     */
    public int pTZCc = 0;
    
    public int pTZCv = 0;
    
    public BtruncCloudControlCommand()
    {
        super(4);
    }
    
    @Override
    public boolean hasValue()
    {
        // The field counts as empty only when both codes are 0 and targetUDN is null or empty. For
        // example, pTZCc 0, pTZCv 0 and targetUDN "" gives false, while pTZCc 21 with no UDN gives
        // true.
        if ((0 == pTZCc) && (0 == pTZCv))
        {
            if ((null == targetUDN) || (targetUDN.length() <= 0))
            {
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected byte[] getFieldValue()
    {
        byte[] tmp = ByteUtils.byteMerge(ByteUtils.longToBytes2(pTZCc, 1), ByteUtils.longToBytes2(pTZCv, 1));
        return ByteUtils.byteMerge(tmp, targetUDN);
    }
    
    /**
     * TargetApi(9) tells Android lint that this method relies on Arrays.copyOfRange, which needs
     * API level 9.
     */
    @Override
    @TargetApi(9)
    protected void setFieldValue(byte[] data)
    {
        pTZCc = ByteUtils.bytesToInt2(Arrays.copyOfRange(data, 0, 1));
        pTZCv = ByteUtils.bytesToInt2(Arrays.copyOfRange(data, 1, 2));
        // The array needs at least 2 bytes. With exactly 2, the UDN becomes an empty string; with
        // fewer, this range is invalid and copyOfRange throws. The bytes are decoded with the
        // platform default charset.
        targetUDN = new String(Arrays.copyOfRange(data, 2, data.length));
    }
    
    @Override
    public String getExtraPrintString()
    {
        return "BtruncCloudControlCommand---->targetUDN=" + targetUDN + " pTZCc=" + pTZCc + "  pTZCv=" + pTZCv;
    }
    
    /**
     * PTZ_command_code
     */
    public interface PTZCC
    {
        /**
         * These are the values written into pTZCc; the numbering has gaps, with no constant for 1,
         * 10 or 17 to 20.
         */
        int E_LIGHT_PWRON = 2;
        
        int E_WIPER_PWRON = 3;
        
        int E_FAN_PWRON = 4;
        
        int E_HEATER_PWRON = 5;
        
        int E_AUX_PWRON1 = 6;
        
        int E_AUX_PWRON2 = 7;
        
        int E_SET_PRESET = 8;
        
        int E_CLE_PRESET = 9;
        
        int E_ZOOM_IN = 11;
        
        int E_ZOOM_OUT = 12;
        
        int E_FOCUS_NEAR = 13;
        
        int E_FOCUS_FAR = 14;
        
        int E_IRIS_OPEN = 15;
        
        int E_IRIS_CLOSE = 16;
        
        int E_TILT_UP = 21;
        
        int E_TILT_DOWN = 22;
        
        int E_PAN_LEFT = 23;
        
        int E_PAN_RIGHT = 24;
        
        int E_UP_LEFT = 25;
        
        int E_UP_RIGHT = 26;
        
        int E_DOWN_LEFT = 27;
        
        int E_DOWN_RIGHT = 28;
        
        int E_PAN_AUTO = 29;
        
        int E_FILL_PRE_SEQ = 30;
        
        int E_SET_SEQ_DWELL = 31;
        
        int E_SET_SEQ_SPEED = 32;
        
        int E_CLE_PRE_SEQ = 33;
        
        int E_STA_MEM_CRUISE = 34;
        
        int E_STO_MEM_CRUISE = 35;
        
        int E_RUN_CRUISE = 36;
        
        int E_RUN_SEQ = 37;
        
        int E_STOP_SEQ = 38;
        
        int E_GOTO_PRESET = 39;
        
        int E_PTZ_STOP = 99;
    }
}
