package lte.trunk.tapp.platform.sip.codecs;

/**
 * An audio codec offered in SDP: its static or preferred payload number, rtpmap name and clock.
 */
public interface Codec
{
    int getNumber();

    int getSampRate();

    /**
     * The encoding name of the rtpmap line, e.g. "PCMU".
     */
    String getUserName();

    /**
     * The name the media engine knows it by, e.g. "AMR-WB".
     */
    String getName();

    void initCodec();
}
