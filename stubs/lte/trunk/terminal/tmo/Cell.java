// Stand-in for the terminal's lte.trunk.terminal.tmo.Cell: one measured LTE cell of a cell report.
package lte.trunk.terminal.tmo;

public class Cell {
    private int mCellId;
    private int mRsrp;
    private int mSinr;
    private int mGtchBler;

    public int getCellID() {
        return mCellId;
    }

    public int getRSRP() {
        return mRsrp;
    }

    public int getSINR() {
        return mSinr;
    }

    public int getGTCH_BLER() {
        return mGtchBler;
    }
}
