// Stand-in for the terminal's lte.trunk.terminal.tmo.CellList: the cells of one cell report.
package lte.trunk.terminal.tmo;

import java.util.ArrayList;
import java.util.List;

public class CellList {
    private final List<Cell> mCells = new ArrayList<Cell>();

    public List<Cell> getCellList() {
        return mCells;
    }
}
