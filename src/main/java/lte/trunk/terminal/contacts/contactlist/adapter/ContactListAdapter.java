/*
 * Serves as the abstract base for partitioned contact list adapters: a PartitionManager owns the
 * sections and their cursors, and an AlphaScrollerMap built from the primary partition's cursor
 * turns a letter-index title into a row. getPositionByIndexer chains the two, so
 * setPrimaryContactPartition or setCursor must run first for it to return anything but -1.
 * Subclasses supply the BaseAdapter methods, and getPhoneNumberList relies on their
 * getItemViewType returning a partition id. The class also carries two search result arrays and a
 * view callback that callers set and read back.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;

import lte.trunk.terminal.contacts.contactlist.SearchContactBean;
import lte.trunk.terminal.contacts.contactlist.partition.ContactPartition;
import lte.trunk.terminal.contacts.contactlist.partition.ContactsPresenter;
import lte.trunk.terminal.contacts.contactlist.partition.PartitionManager;
import lte.trunk.terminal.contacts.contactlist.publicinterface.CallInteraction;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public abstract class ContactListAdapter extends BaseAdapter {
    private final String TAG = "ContactListAdapter";

    /**
     * Listener stored for subclasses, given a position, a TextView and whether the row shows a
     * photo.
     */
    public static interface OnGetViewListener {
        void onGetView(int pos, TextView tv, boolean hasPhoto);
    }

    private Context mContext;
    private PartitionManager mPartitions;
    private AlphaScrollerMap mAlphaScrollerMap;
    protected OnGetViewListener mOnGetViewListener;

    public ContactListAdapter(Context context) {
        mContext = context;
        mPartitions = new PartitionManager();
        mAlphaScrollerMap = new AlphaScrollerMap();
    }

    public void setOnGetViewListener(OnGetViewListener listener) {
        mOnGetViewListener = listener;
    }

    protected Context getContext() {
        return mContext;
    }

    public PartitionManager getPartitionManager() {
        return mPartitions;
    }

    public ContactPartition getPrimaryContactPartition() {
        return mPartitions.getPrimaryPartition();
    }

    /**
     * The scroll index is rebuilt only when the chosen partition exists; otherwise the previous
     * index stays.
     */
    public void setPrimaryContactPartition(int partitionid) {
        mPartitions.setPrimaryContactPartition(partitionid);
        if (mPartitions.getPrimaryPartition() != null) {
            mAlphaScrollerMap.setCursor(mPartitions.getPrimaryPartition().getCursor());
        }
    }

    public ContactsPresenter getPrimaryPresenter() {
        return mPartitions.getPrimaryPartition() != null ?
                mPartitions.getPrimaryPartition().getContactsPresenter() : null;
    }

    public ContactsPresenter getPresenter(int partitionId) {
        // Assumes a partition exists under the id and is a ContactPartition; the result is used
        // without a null check.
        return ((ContactPartition) mPartitions.getPartition(partitionId)).getContactsPresenter();
    }

    /**
     * Rebuilds the scroll index from any cursor, regardless of which partition is primary.
     */
    public void setCursor(Cursor cursor) {
        mAlphaScrollerMap.setCursor(cursor);
    }

    /**
     * 获取某个联系人分区中对应的位置：
     * 第一步：由 indexer 获取所在分区中的位置position；
     * 第二步：由 position 获得所在联系人的全集中位置
     */
    public int getPositionByIndexer(String indexer) {
        int cursor_position = mAlphaScrollerMap.getPartitionPositionByIndexer(indexer);
        return (cursor_position != -1) ? mPartitions.getGlobalPositionForContactPartitionItem(cursor_position) : -1;
    }

    public AlphaScrollerMap getAlphaScrollerMap(){
        return mAlphaScrollerMap;
    }

    /**
     * Returns 0 for an unknown partition, a missing or closed cursor, or a failing getCount. The
     * failing cursor is closed, so later calls take the closed-cursor path straight to 0.
     */
    public int getContactsCount(int contactPartitionId) {
        ContactPartition partitionContact = (ContactPartition) mPartitions.getPartition(contactPartitionId);
        if (partitionContact != null) {
            Cursor cursor = partitionContact.getCursor();
            // 避免已经关闭数据库的情况下，直接响应count请求，报异常
            if (cursor != null && !cursor.isClosed()) {
                try {
                    int count = cursor.getCount();
                    ECLog.d(TAG, "cursor is still open, count = " + count);
                    return count;
                } catch (Exception e) {
                    ECLog.e(TAG, "FATAL Exception visit cursor after database closed, exception is " + e.toString());
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return 0;
    }

    public boolean isContactPartitionEmpty(int contactPartitionId) {
        // True for an empty cursor and for every case where the count falls back to 0.
        return getContactsCount(contactPartitionId) > 0 ? false : true;
    }

    public String getContactName(int position) {
        ContactPartition contactPartition = (ContactPartition) getPartitionManager().getPartitionByPosition(
                position);

        // position is an index over the whole list; the partition manager maps it to a partition
        // and to the row inside that partition's cursor.
        Cursor cursor = contactPartition.getCursor();
        // Position in its own contact partition.
        int positionInCursor = getPartitionManager().getPositionInPartition(position);
        // position must fall inside the list for the column read below to hit a row.
        cursor.moveToPosition(positionInCursor);

        String name = cursor.getString(contactPartition.getContactsPresenter()
                .getContactNameColIdx(cursor));
        return name;
    }

    /**
     * Get phone number list by position of the adapter
     *
     * @param position position of the adapter
     * @return LinkedHashMap<column id, phone number info>
     */
    public LinkedHashMap<Integer, String> getPhoneNumberList(int position) {
        // The item id narrows to int before the lookup, and the view type doubles as the partition
        // id passed to getPresenter.
        int contactId = (int) getItemId(position);
        int viewType = getItemViewType(position);
        ContactsPresenter presenter = getPresenter(viewType);
        LinkedHashMap<Integer, String> list =
                CallInteraction.getPhoneTypeList(getContext(), presenter, contactId);
        return list;
    }

    /**
     * Phone and local search results are kept as given and only handed back by the getters here.
     */
    private SparseArray<SearchContactBean> mPhoneSearchContactsArray;

    public void setPhoneContactsSearchList(SparseArray<SearchContactBean> array) {
        mPhoneSearchContactsArray = array;
    }

    public SparseArray<SearchContactBean> getPhoneContactsSearchList() {
        return mPhoneSearchContactsArray;
    }

    private SparseArray<SearchContactBean> mLocalSearchContactsArray;

    public void setLocalContactsSearchList(SparseArray<SearchContactBean> array) {
        mLocalSearchContactsArray = array;
    }

    public SparseArray<SearchContactBean> getLocalContactsSearchList() {
        return mLocalSearchContactsArray;
    }
}
