// Stand-in for the modem HAL struct lteradio@1.0::RadioResponseInfo (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class RadioResponseInfo {
    public int type;
    public int serial;
    public int error;
}
