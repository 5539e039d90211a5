/*
 * Mutable holder for one cluster record: id, eclusterDn, name, modify id, current group,
 * current-cluster flag, sort flag and dataset1, each with a plain getter and setter that perform
 * no checks.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync.bean;

/**
 * group info
 *
 */
public class ClusterInfo {
    /**
     * Boxed types default to null, not 0 or false, so an unset id means null.
     */
    private Integer id;
    private String eclusterDn;
    private String eclusterName;
    private String eclusterModifyId;
    private String currentEgroup;
    private Boolean currentEcluster;
    private String eclusterSortFlag;
    private String dataset1;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEclusterDn() {
        return eclusterDn;
    }

    public void setEclusterDn(String eclusterDn) {
        this.eclusterDn = eclusterDn;
    }

    public String getEclusterName() {
        return eclusterName;
    }

    public void setEclusterName(String eclusterName) {
        this.eclusterName = eclusterName;
    }

    public String getEclusterModifyId() {
        return eclusterModifyId;
    }

    public void setEclusterModifyId(String eclusterModifyId) {
        this.eclusterModifyId = eclusterModifyId;
    }

    public String getCurrentEgroup() {
        return currentEgroup;
    }

    public void setCurrentEgroup(String currentEgroup) {
        this.currentEgroup = currentEgroup;
    }

    /**
     * Returns a boxed Boolean that may be null; unboxing it straight into a boolean throws
     * NullPointerException.
     */
    public Boolean getCurrentEcluster() {
        return currentEcluster;
    }

    public void setCurrentEcluster(Boolean currentEcluster) {
        this.currentEcluster = currentEcluster;
    }

    public String getEclusterSortFlag() {
        return eclusterSortFlag;
    }

    public void setEclusterSortFlag(String eclusterSortFlag) {
        this.eclusterSortFlag = eclusterSortFlag;
    }
    
    /**
     * dataset1 is stored and returned as given; nothing in this class interprets it.
     */
    public String getDataset1() {
        return dataset1;
    }    
    
    public void setDataset1(String dataset1) {
        this.dataset1 = dataset1;
    }    
}
