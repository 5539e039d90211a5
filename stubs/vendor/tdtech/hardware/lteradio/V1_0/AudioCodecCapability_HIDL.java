// Stand-in for the modem HAL struct lteradio@1.0::AudioCodecCapability_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class AudioCodecCapability_HIDL {
    public int supportAudioCodec;
    public int armParam;
}
