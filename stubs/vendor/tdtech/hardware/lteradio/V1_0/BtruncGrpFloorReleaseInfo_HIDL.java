// Stand-in for the modem HAL struct lteradio@1.0::BtruncGrpFloorReleaseInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class BtruncGrpFloorReleaseInfo_HIDL {
    public String grpNum = "";
    public int cause;
    public int callId;
    public int callType;
}
