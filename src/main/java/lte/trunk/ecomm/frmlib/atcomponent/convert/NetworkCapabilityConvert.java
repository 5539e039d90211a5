/*
 * Converts the two capability flags of a NetworkCapability bean to bits 256 and 512 of an int, and
 * back. Each direction touches only these two bits.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.NetworkCapability;

public class NetworkCapabilityConvert {
    
    private static int BIT_HALF_DUPLEX_CALL = 256;
    
    private static int BIT_E2E_ENCRYPTY = 512;
    
    /**
     * convert
     * @param networkCapability networkCapability
     * @return NetworkCapability
     */
    public static NetworkCapability fromBit(int networkCapability) {
        NetworkCapability value = new NetworkCapability();
        // Bits outside 256 and 512 are ignored, so an input of 768 gives both flags true and 256
        // gives only half-duplex.
        value.setSupportHalfDuplexCall(BitUtils.isBitSet(networkCapability, BIT_HALF_DUPLEX_CALL));
        value.setSupportE2EEncrypty(BitUtils.isBitSet(networkCapability, BIT_E2E_ENCRYPTY));
        return value;
    }
    
    /**
     * convert
     * @param networkCapability networkCapability
     * @return int
     */
    public static int toBit(NetworkCapability networkCapability) {
        // Starting from zero means the result holds nothing but the two mapped bits.
        int rslt = 0;
        if (networkCapability.isSupportHalfDuplexCall()) {
            rslt = BitUtils.setBit(rslt, BIT_HALF_DUPLEX_CALL);
        }
        
        if (networkCapability.isSupportE2EEncrypty()) {
            rslt = BitUtils.setBit(rslt, BIT_E2E_ENCRYPTY);
        }
        return rslt;
    }
}
