/*
 * Maps five call-attribute flags of a CallAttribute bean to the single bits 256 to 4096 of an int,
 * and back. toBit ORs in the mask of each true flag, starting from zero. fromBit sets each flag of
 * a new bean from whether its bit is set, and ignores every other bit.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;

public class CallAttributeConvert {
    
    /**
     * The masks sit in bits 8 to 12; the low byte of the value is not used by this mapping.
     */
    private static int BIT_EMERGECY = 256;
    
    private static int BIT_PRE_PRIORITY_CALL = 512;
    
    private static int BIT_ENCRYPT = 1024;
    
    private static int BIT_FORBID_ROBRIHTG_INDICATE = 2048;
    
    private static int BIT_MANUANSWER_INDICATE = 4096;
    
    /**
     * convert
     * @param attr attr
     * @return int
     */
    public static int toBit(CallAttribute attr) {
        // For an emergency, encrypted call the result is 256 | 1024 = 1280.
        int rslt = 0;
        if (attr.isEmergency()) {
            rslt = BitUtils.setBit(rslt, BIT_EMERGECY);
        }
        
        if (attr.isPrePriorityCall()) {
            rslt = BitUtils.setBit(rslt, BIT_PRE_PRIORITY_CALL);
        }
        
        if (attr.isEncrypt()) {
            rslt = BitUtils.setBit(rslt, BIT_ENCRYPT);
        }
        
        if (attr.isForbidRobRightIndicate()) {
            rslt = BitUtils.setBit(rslt, BIT_FORBID_ROBRIHTG_INDICATE);
        }
        
        if (attr.isManuAnswerIndicate()) {
            rslt = BitUtils.setBit(rslt, BIT_MANUANSWER_INDICATE);
        }
        
        return rslt;
    }
    
    /**
     * convert
     * @param attr attr 
     * @return CallAttribute
     */
    public static CallAttribute fromBit(int attr) {
        // fromBit(1280) sets emergency and encrypt and leaves the other three flags false.
        CallAttribute attribute = new CallAttribute();
        attribute.setEmergency(BitUtils.isBitSet(attr, BIT_EMERGECY));
        attribute.setPrePriorityCall(BitUtils.isBitSet(attr, BIT_PRE_PRIORITY_CALL));
        attribute.setEncrypt(BitUtils.isBitSet(attr, BIT_ENCRYPT));
        attribute.setForbidRobRightIndicate(BitUtils.isBitSet(attr, BIT_FORBID_ROBRIHTG_INDICATE));
        attribute.setManuAnswerIndicate(BitUtils.isBitSet(attr, BIT_MANUANSWER_INDICATE));
        
        return attribute;
    }
}
