// Stand-in for the terminal's lte.trunk.telephony.mbms.MbmsListener: the multicast (MBMS)
// callbacks that callers override; each does nothing by default.
package lte.trunk.telephony.mbms;

import java.util.ArrayList;
import java.util.List;

public class MbmsListener {
    public void saiChanged(ArrayList<String> saiList) {
    }

    public void tmgiLost(ArrayList<String> tmgiList) {
    }

    public void onMtchStatusChanged(int status) {
    }

    public void onMapDataChanged(List<String> mapDataList) {
    }
}
