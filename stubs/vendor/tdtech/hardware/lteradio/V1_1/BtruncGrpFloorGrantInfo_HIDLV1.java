// Stand-in for the modem HAL struct lteradio@1.1::BtruncGrpFloorGrantInfo_HIDLV1 (floor grant with
// container data); plain data holder with the fields the call service reads.
package vendor.tdtech.hardware.lteradio.V1_1;

import vendor.tdtech.hardware.lteradio.V1_0.AudioDescription_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.VideoDescription_HIDL;

public final class BtruncGrpFloorGrantInfo_HIDLV1 {
    public int callType;
    public int callAttribute;
    public String gdn = "";
    public int floorStatus;
    public String e2eKey = "";
    public AudioDescription_HIDL audioDesc = new AudioDescription_HIDL();
    public VideoDescription_HIDL videoDesc = new VideoDescription_HIDL();
    public int callId;
    public int tsmCause;
    public String transMsg = "";
}
