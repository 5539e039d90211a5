package lte.trunk.ecomm.common.video;

/**
 * Constants shared by the video parts of the call service and the video service.
 */
public class VideoComConstants
{
    /** A value that was never set. */
    public static final int ILLEGAL_VALUE = -1;

    /** AVPF (RTX retransmission) switched on. */
    public static final int AVPF_ENABLE = 1;
}
