/*
 * Converts the four flags of a PrivateNetCapability bean to bits 256, 512, 1024 and 2048 of an
 * int, and back. fromBit creates a new bean and sets each flag from its own mask. toBit ORs the
 * masks of the true flags into a value that starts at zero.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateNetCapability;

public class PrivateNetCapabilityConvert {
    
    /**
     * The four masks occupy bits 8 to 11; the low byte and the higher bits play no part.
     */
    private static int BIT_BROADCAST = 256;
    
    private static int BIT_VIDEO_GROUP = 512;
    
    private static int BIT_VIDEO_PULL = 1024;
    
    private static int BIT_GROUP_JOIN = 2048;
    
    /**
     * convert
     * @param privateNetCapability privateNetCapability
     * @return PrivateNetCapability
     */
    public static PrivateNetCapability fromBit(int privateNetCapability) {
        PrivateNetCapability value = new PrivateNetCapability();
        // Any other bits are ignored: 0x300 (768) sets broadcast and video group only.
        value.setBroadcast(BitUtils.isBitSet(privateNetCapability, BIT_BROADCAST));
        value.setVideoGroup(BitUtils.isBitSet(privateNetCapability, BIT_VIDEO_GROUP));
        value.setVideoPull(BitUtils.isBitSet(privateNetCapability, BIT_VIDEO_PULL));
        value.setGroupJoin(BitUtils.isBitSet(privateNetCapability, BIT_GROUP_JOIN));
        return value;
    }
    
    /**
     * convert
     * @param privateNetCapability privateNetCapability
     * @return int
     */
    public static int toBit(PrivateNetCapability privateNetCapability) {
        // Video pull plus group join gives 1024 | 2048 = 3072.
        int rslt = 0;
        if (privateNetCapability.isBroadcast()) {
            rslt = BitUtils.setBit(rslt, BIT_BROADCAST);
        }
        
        if (privateNetCapability.isVideoGroup()) {
            rslt = BitUtils.setBit(rslt, BIT_VIDEO_GROUP);
        }
        
        if (privateNetCapability.isVideoPull()) {
            rslt = BitUtils.setBit(rslt, BIT_VIDEO_PULL);
        }
        
        if (privateNetCapability.isGroupJoin()) {
            rslt = BitUtils.setBit(rslt, BIT_GROUP_JOIN);
        }
        return rslt;
    }
}
