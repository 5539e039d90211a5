// Stand-in for the modem HAL struct lteradio@1.0::RspMsgPayload (vendor HIDL interface of the terminal's
// radio); plain data holder with the fields the call service reads and writes.
package vendor.tdtech.hardware.lteradio.V1_0;

import java.util.ArrayList;

public final class RspMsgPayload {
    public String strData = "";
    public ArrayList<Integer> nDatas = new ArrayList<Integer>();
    public ArrayList<String> strDatas = new ArrayList<String>();
}
