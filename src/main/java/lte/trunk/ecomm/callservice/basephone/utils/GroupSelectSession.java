/*
 * Mutable record of one group selection: its mode, result, group and cluster names, and whether it
 * has finished. Fields start as manual mode, success, empty strings and finished, and clear
 * restores those same values so a session can be reused. toString passes group and cluster through
 * SecurityUtils.toSafeText before printing them, and clone gives a field-by-field copy.
 */
package lte.trunk.ecomm.callservice.basephone.utils;

import lte.trunk.ecomm.common.utils.SecurityUtils;

public class GroupSelectSession implements Cloneable
{

    /**
     * Values for mSelectType.
     */
    public static final int MANUAL_MODE = 0;
    public static final int AUTO_MODE = 1;
    public static final int EMERGENCY_MODE = 2;
    
    /**
     * Values for mSelectResult.
     */
    public static final int SELECT_SUCCESS = 0;
    public static final int SELECT_FAIL = 1;
    
    /**
     * Values for mSelectStatus; they reuse 0 and 1 like the result codes, so the two sets cannot
     * be told apart by value alone.
     */
    public static final int SELECT_FINISHED = 0;
    public static final int SELECT_UN_FINISHED = 1;

    private int mSelectType = MANUAL_MODE;      //小区选择模式（0 手动选择  1 自动选择 2 应急模式）
    
    private int mSelectResult = SELECT_SUCCESS;    //小区选择结果
    private String mGroup = "";
    private String mCluster = "";
    
    private int mSelectStatus = SELECT_FINISHED;  //小区选择过程的完成状态

    public int getSelectType()
    {
        return mSelectType;
    }

    public int getSelectResult()
    {
        return mSelectResult;
    }

    public String getGroup()
    {
        return mGroup;
    }

    public String getCluster()
    {
        return mCluster;
    }

    public int getSelectStatus()
    {
        return mSelectStatus;
    }

    public void setSelectType(int mSelectType)
    {
        this.mSelectType = mSelectType;
    }

    public void setSelectResult(int mSelectResult)
    {
        this.mSelectResult = mSelectResult;
    }

    public void setGroup(String mGroup)
    {
        this.mGroup = mGroup;
    }

    public void setCluster(String mCluster)
    {
        this.mCluster = mCluster;
    }

    public void setSelectStatus(int mSelectStatus)
    {
        this.mSelectStatus = mSelectStatus;
    }

    @Override
    public String toString()
    {
        return "GroupSelectSession{" +
                "mSelectType=" + mSelectType +
                ", mSelectResult=" + mSelectResult +
                ", mGroup='" + SecurityUtils.toSafeText(mGroup) + '\'' +
                ", mCluster='" + SecurityUtils.toSafeText(mCluster) + '\'' +
                ", mSelectStatus=" + mSelectStatus +
                '}';
    }

    @Override
    public GroupSelectSession clone() throws CloneNotSupportedException
    {
        // A shallow copy is enough, since the fields are ints and immutable Strings.
        return (GroupSelectSession) super.clone();
    }

    /**
     * Resets to the same defaults as the field initialisers, so the two must stay in step when
     * fields are added.
     */
    public void clear()
    {
        this.mSelectType = MANUAL_MODE;
        this.mSelectResult = SELECT_SUCCESS;
        this.mGroup = "";
        this.mCluster = "";
        this.mSelectStatus = SELECT_FINISHED;
    }

}
