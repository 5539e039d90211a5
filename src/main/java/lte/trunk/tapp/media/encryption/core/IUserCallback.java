/*
 * Receives a finished datagram together with three boolean flags describing it.
 */
package lte.trunk.tapp.media.encryption.core;

import java.net.DatagramPacket;

public interface IUserCallback
{
    public void onDrainData(DatagramPacket dataGram, boolean isAudio, boolean isPlainRtp, boolean isRtpTransport);
    	
}
