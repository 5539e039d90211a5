// Stand-in for the modem HAL struct lteradio@1.0::BtruncGrpFloorGrantInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class BtruncGrpFloorGrantInfo_HIDL {
    public int callType;
    public int callAttribute;
    public String gdn = "";
    public int floorStatus;
    public String e2eKey = "";
    public AudioDescription_HIDL audioDesc = new AudioDescription_HIDL();
    public VideoDescription_HIDL videoDesc = new VideoDescription_HIDL();
    public int callId;
    public int tsmCause;
}
