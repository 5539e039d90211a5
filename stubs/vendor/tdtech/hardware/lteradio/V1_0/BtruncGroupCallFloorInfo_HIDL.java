// Stand-in for the modem HAL struct lteradio@1.0::BtruncGroupCallFloorInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class BtruncGroupCallFloorInfo_HIDL {
    public int floorInfoType;
    public String speakerNum = "";
    public String speakerName = "";
    public String grpNum = "";
    public String grpShortNum = "";
    public String SpeakerShortNum = "";
    public int callId;
}
