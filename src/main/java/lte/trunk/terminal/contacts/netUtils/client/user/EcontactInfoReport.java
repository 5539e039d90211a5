/*
 * One page of a contact query result as filled by EcontactInfoParser.parse: offset, page count,
 * total count, initial modify ID and the contact records.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import java.io.Serializable;
import java.util.ArrayList;

public class EcontactInfoReport implements Serializable {

    private int mTotalCount = 0;

    private int mCurCount = 0;

    private int mOffset = 0;

    /**
     * Stays 0 when the response has no valid initContactsModifyID element.
     */
    private int mInitContactsModifyID;

    private ArrayList<EcontactInfo> mEcontactInfo = new ArrayList<EcontactInfo>();

    public EcontactInfoReport() {
    }

    public void SetTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public void SetCurCount(int curCount) {
        this.mCurCount = curCount;
    }

    public void SetOffset(int offset) {
        this.mOffset = offset;
    }

    public void setInitContactsModifyID(int initContactsModifyID){
        this.mInitContactsModifyID = initContactsModifyID;
    }

    /**
     * Appends a copy of each entry without clearing first, so a second call adds to the earlier
     * records.
     */
    public void SetEcontactInfoList(ArrayList<EcontactInfo> EcontactInfo) {

        for (EcontactInfo eContactsListNode : EcontactInfo) {

            EcontactInfo EcontactsListNode = new EcontactInfo();
            EcontactsListNode.copyFromEcontact(eContactsListNode);

            mEcontactInfo.add(EcontactsListNode);

        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this report.
     */
    public ArrayList<EcontactInfo> getEcontactInfoList() {
        return mEcontactInfo;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getCurCount() {
        return mCurCount;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getInitContactsModifyID(){
        return mInitContactsModifyID;
    }
}
