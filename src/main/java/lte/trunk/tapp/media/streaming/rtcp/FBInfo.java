/*
 * Holds one RTCP feedback entry, a packet id and bit mask, which RRInfo's feedback parsing fills
 * in.
 */
package lte.trunk.tapp.media.streaming.rtcp;

public class FBInfo {
    
    public int mPacketId = 0;
    
    public int mBitMask = 0;
    public void setPacketId(int packetid){
    	mPacketId = packetid;
    }
    
    public void setmBitMask(int bitmask){
    	mBitMask = bitmask;
    }
}
