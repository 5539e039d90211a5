/*
 * A list section backed by a contacts cursor. Its row count is the cursor's row count plus one
 * header row when headers are shown, or zero while hidden. The constructor's type picks a local or
 * phone presenter to bind rows; any other type leaves no presenter. The cursor is held by
 * reference and can be swapped through setCursor.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.content.Context;
import android.database.Cursor;

public class ContactPartition extends Partition {

    private Cursor mCursor;
    private boolean mShowHeader;
    private boolean mShow = true;
    private ContactsPresenter mContactsPresenter;

    /**
     * Type codes for the five-argument constructor: 1 local, 2 phone, 3 other.
     */
    public static final int LOCAL_CONTACT = 1;
    public static final int PHONE_CONTACT = LOCAL_CONTACT + 1;
    public static final int OTHER = LOCAL_CONTACT + 2;
    public ContactPartition(Context context, int id) {
        super(context, id);
    }

    public ContactPartition(Context context, int id, Cursor cursor) {
        // Defaults to no header and type OTHER, so this partition has no presenter.
        this(context, id, false,cursor,OTHER);
    }

    public ContactPartition(Context context, int id, boolean showHeader, Cursor cursor, int type) {
        super(context, id);
        this.mCursor = cursor;
        this.mShowHeader = showHeader;

        switch (type) {
            case LOCAL_CONTACT:
                mContactsPresenter = new LocalContactsPresenter(context);
                break;
            case PHONE_CONTACT:
                mContactsPresenter = new PhoneContactsPresenter(context);
                break;
            // OTHER or any unknown type leaves mContactsPresenter null, so getContactsPresenter
            // can return null.
            default:
                break;
        }
    }

    public ContactsPresenter getContactsPresenter() {
        return mContactsPresenter;
    }

    public boolean hasHeader() {
        return mShowHeader;
    }

    public void setShowHeader(boolean b) {
        mShowHeader = b;
    }

    public int getHeaderCount() {
        return mShowHeader ? 1 : 0;
    }

    public void setCursor(Cursor cursor) {
        this.mCursor = cursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getPartitionCount() {
        // For example, an open cursor with 5 rows and a shown header gives 6; after hide() it
        // gives 0 whatever the cursor holds.
        return mShow ? getPartitionContactsCount() + getHeaderCount() : 0;
    }

    public int getPartitionContactsCount() {
        // A null or closed cursor counts as zero rows instead of being queried.
        return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
    }

    public void hide() {
        this.mShow = false;
    }

    public void show() {
        this.mShow = true;
    }
}
