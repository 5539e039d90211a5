/*
 * Maps the single broadcast-group flag of a PrivateAttribute bean to bit 256 of an int, and back.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateAttribute;

public class PrivateCallAttributeConvert {
    
    private static int BIT_BROADCAST_GROUP = 256;
    
    /**
     * convert
     * @param privateNetCapability 
     * @return PrivateAttribute
     */
    public static PrivateAttribute fromBit(int privateNetCapability) {
        PrivateAttribute value = new PrivateAttribute();
        // Only bit 256 is read: 257 and 256 both give broadcast-group true, and 1 gives false.
        value.setBroadCastGroup(BitUtils.isBitSet(privateNetCapability, BIT_BROADCAST_GROUP));
        return value;
    }
    
    /**
     * convert
     * @param privateNetCapability 
     * @return int
     */
    public static int toBit(PrivateAttribute privateNetCapability) {
        // The result is therefore either 0 or 256.
        int rslt = 0;
        if (privateNetCapability.isBroadCastGroup()) {
            rslt = BitUtils.setBit(rslt, BIT_BROADCAST_GROUP);
        }
        
        return rslt;
    }
}
