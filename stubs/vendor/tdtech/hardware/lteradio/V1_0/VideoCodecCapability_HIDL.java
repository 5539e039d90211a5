// Stand-in for the modem HAL struct lteradio@1.0::VideoCodecCapability_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class VideoCodecCapability_HIDL {
    public int supportVideoCodec;
    public int h264Param;
    public int h265Param;
}
