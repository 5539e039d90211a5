// Stand-in for the modem HAL struct lteradio@1.0::BtruncRegInfo_HIDL (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

import java.util.ArrayList;

public final class BtruncRegInfo_HIDL {
    public int status;
    public int cause;
    public String subBCDNum = "";
    public String userName = "";
    public String emergencyPrivateNum = "";
    public String emergencyGrpNum = "";
    public int netTrunkCapability;
    public int privateNetCap;
    public String transMsg = "";
    public ArrayList<ServerListInfo_HIDL> serverListInfo = new ArrayList<ServerListInfo_HIDL>();
}
