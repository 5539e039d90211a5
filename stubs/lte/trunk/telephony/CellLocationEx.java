// Stand-in for the trunking cell location that the terminal's TelephonyManagerEx reports (PLMN
// and logic cell id of the serving cell).
package lte.trunk.telephony;

public class CellLocationEx {
    private String mPlmn;
    private String mLogicCellId;

    public String getPlmn() {
        return mPlmn;
    }

    public String getLogicCellId() {
        return mLogicCellId;
    }
}
