// Stand-in for the modem HAL struct lteradio@1.0::BtruncGroupInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class BtruncGroupInfo_HIDL {
    public String grpNum = "";
    public String grpShortNum = "";
    public String grpName = "";
}
