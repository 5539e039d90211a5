// Stand-in for the modem HAL struct lteradio@1.0::BtruncPrivateCallBreakIndInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class BtruncPrivateCallBreakIndInfo_HIDL {
    public int callId;
    public int priority;
    public String breakNum = "";
    public String breakName = "";
    public String breakShortNum = "";
}
