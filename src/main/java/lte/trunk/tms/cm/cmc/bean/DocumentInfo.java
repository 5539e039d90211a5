/*
 * Mutable holder for one cached configuration document. It keeps string fields for the root, a
 * previous and a new tag, a selector and a cap, plus a full-update flag and a list of DocumentItem
 * entries to update. It has no logic of its own: each getter returns the stored reference and each
 * setter overwrites it, with no checks.
 */
package lte.trunk.tms.cm.cmc.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置管理缓存的文档信息
 */
public class DocumentInfo {
    public String getXcapRoot() {
        return xcapRoot;
    }

    public void setXcapRoot(String xcapRoot) {
        this.xcapRoot = xcapRoot;
    }

    private String xcapRoot;

    public String getNewEtag() {
        return newEtag;
    }

    public void setNewEtag(String newEtag) {
        this.newEtag = newEtag;
    }

    public String getPreviousEtag() {
        return previousEtag;
    }

    public void setPreviousEtag(String previousEtag) {
        this.previousEtag = previousEtag;
    }

    private String newEtag;
    private String previousEtag;
    private String doucmentSel;

    public String getDoucmentSel() {
        return doucmentSel;
    }

    public void setDoucmentSel(String doucmentSel) {
        this.doucmentSel = doucmentSel;
    }

    private boolean isFullUpdate;

    public boolean isFullUpdate() {
        return isFullUpdate;
    }

    public void setFullUpdate(boolean fullUpdate) {
        isFullUpdate = fullUpdate;
    }

    /**
     * Starts as an empty list, so the getter returns null only if a caller sets null. The getter
     * hands out the live list, so callers can add items to it in place.
     */
    private List<DocumentItem> updateNodeList = new ArrayList<>();

    public void setUpdateNodeList(List<DocumentItem> updateNodeList) {
        this.updateNodeList = updateNodeList;
    }

    public List<DocumentItem> getUpdateNodeList() {
        return updateNodeList;
    }

    private String cap;

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }
}
