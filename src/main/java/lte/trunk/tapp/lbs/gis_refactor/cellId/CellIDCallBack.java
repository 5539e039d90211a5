package lte.trunk.tapp.lbs.gis_refactor.cellId;

/**
 * 基站小区查询接口<br>
 */
public interface CellIDCallBack
{
    
    /**基站小区信息改变并通知上层应用
     * @param cellid CELL ID
     */
    void onCellIDChange(String cellid);
    
}
