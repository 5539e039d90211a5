// Stand-in for the modem HAL struct lteradio@1.0::PrivateCallProcessBaseInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class PrivateCallProcessBaseInfo_HIDL {
    public int callId;
    public int callStatus;
    public int callType;
    public int callAttribute;
    public int callPriority;
    public String e2eKey = "";
    public AudioDescription_HIDL audioDesc = new AudioDescription_HIDL();
    public VideoDescription_HIDL videoDesc = new VideoDescription_HIDL();
}
