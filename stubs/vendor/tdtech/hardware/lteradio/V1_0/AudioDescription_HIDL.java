// Stand-in for the modem HAL struct lteradio@1.0::AudioDescription_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class AudioDescription_HIDL {
    public String ip = "";
    public int port;
    public int supportAudioCodec;
    public int armParam;
}
