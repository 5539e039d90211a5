package lte.trunk.tapp.media.streaming;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A Stream is a raw stream of audio/video that can be sent over the network.
 */
public interface Stream
{
    public void setTimeToLive(int ttl) throws IOException;
    
    public String getSessionDescription() throws IllegalStateException;
    
    public void configure() throws IllegalStateException, IOException;
    
    public void start() throws IllegalStateException, IOException;
    /**
     * Unlike start(), stop() declares no checked exception, so callers need not handle IOException
     * here.
     */
    public void stop();
    
    public boolean isStreaming();
    
    public void setDestinationAddress( InetAddress address );
    /**
     * Both overloads are abstract; how one port maps to RTP and RTCP is left to each
     * implementation.
     */
    public void setDestinationPorts( int rtpPort, int rtcpPort );
    public void setDestinationPorts( int port );
    
    public int[] getDestinationPorts();
    
    public long getSSRC();
    
    public long getBitrate();
    
    /**
     * Sets the output stream the data is written to.
     * @param outStream The output stream
     * @param channelIdentifier The channel identifier
     */
    public void setOutputStream(OutputStream outStream, byte channelIdentifier);
    
}
