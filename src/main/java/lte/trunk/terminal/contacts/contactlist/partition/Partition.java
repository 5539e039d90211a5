/*
 * Base for list sections: each holds its creating context and an id that setId can change later,
 * and subclasses report how many list rows they take.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.content.Context;

public abstract class Partition {
    private Context mContext;
    private int mId;

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getPartitionId() {
        return mId;
    }

    public Partition(Context context, int id) {
        mContext = context;
        mId = id;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int  getPartitionCount();
}
