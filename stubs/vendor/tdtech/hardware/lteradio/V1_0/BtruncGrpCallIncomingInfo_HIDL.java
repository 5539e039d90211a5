// Stand-in for the modem HAL struct lteradio@1.0::BtruncGrpCallIncomingInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class BtruncGrpCallIncomingInfo_HIDL {
    public String gdn = "";
    public int callType;
    public int callAttribute;
    public int callPriority;
    public String callingNum = "";
    public String e2eKey = "";
    public AudioDescription_HIDL audioDesc = new AudioDescription_HIDL();
    public VideoDescription_HIDL videoDesc = new VideoDescription_HIDL();
    public String transMsg = "";
    public int privateCallAttribute;
}
