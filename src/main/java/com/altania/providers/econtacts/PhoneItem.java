/*
 * A plain holder for one phone entry: the number, the display name, an int type and a sort key,
 * stored as passed with no checks.
 */
package com.altania.providers.econtacts;

public class PhoneItem {

    public String mNumber;

    public String mName;

    public int mType;

    public String mSortKey;

    public PhoneItem(String aNumber, String aName, int aType, String aSortKey) {
        super();
        mNumber = aNumber;
        mName = aName;
        mType = aType;
        mSortKey = aSortKey;
    }
}
