// Stand-in for the modem HAL struct lteradio@1.0::ServerListInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

public final class ServerListInfo_HIDL {
    public int serverType;
    public int port;
    public String ipAddr = "";
}
