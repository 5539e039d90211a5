// Stand-in for the modem HAL struct lteradio@1.0::PrivateCallMediaChangeInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class PrivateCallMediaChangeInfo_HIDL {
    public int callId;
    public AudioDescription_HIDL audioDesc = new AudioDescription_HIDL();
    public VideoDescription_HIDL videoDesc = new VideoDescription_HIDL();
    public int msgType;
    public int cause;
}
