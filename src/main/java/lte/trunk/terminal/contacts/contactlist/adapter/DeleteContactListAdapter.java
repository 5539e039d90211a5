/*
 * Backs a checkable contact list for picking contacts to delete. setCursor rebuilds the
 * partitions: a select-all entry on non-touch devices, then the contacts partition. getView then
 * inflates and binds one row per view type. Selection is kept twice: contactIdMap with
 * contactSelectedArray hold a per-row flag in the row order of the first non-search load, while
 * mSelectionManager holds the selected ids among the current cursor's rows. Clicks, selectAll and
 * unselectAll write the flags; notifySelection then rebuilds the manager from them and reports the
 * count to the SelectStatusListener. While a query is set, rows highlight the matched text.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.SearchContactBean;
import lte.trunk.terminal.contacts.contactlist.partition.ContactPartition;
import lte.trunk.terminal.contacts.contactlist.partition.EntryPartition;
import lte.trunk.terminal.contacts.contactlist.partition.Partition;
import lte.trunk.terminal.contacts.contactlist.partition.PhoneContactsPresenter;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class DeleteContactListAdapter extends ContactListAdapter {
    private static final String TAG = "DeleteContactListAdapter";

    /**
     * The TYPE_ values serve both as partition ids and as view types; TYPE_CONTACT_HEADER is never
     * a partition id and is only derived for header positions inside the contacts partition.
     */
    public static final int TYPE_SELECT_ALL = 0;

    public static final int TYPE_CONTACT_HEADER = 1;

    public static final int TYPE_CONTACT = 2;

    public static final int TYPE_NUMBER = 3;

    private Context mContext;

    private ContactListSelectionManager mSelectionManager;

    /**
     * Only the values 1 and 2 change binding: 2 uses the phone contacts search list, the
     * PhoneContactsPresenter cast and the SIM icon, and 1 uses the local contacts search list and
     * the edit icon.
     */
    private int mContactType;

    private String mQueryString;

    private SelectStatusListener mSelectStatusListener;

    /**
     * Built once, on the first non-search setCursor with rows; each cursor _id maps to its row
     * index at that time. Lookups in selectAll, unselectAll, setPreSelected, toggleContactItem and
     * notifySelection expect the id to be a key here.
     */
    private HashMap<Integer, Integer> contactIdMap; // map保存联系人ID，position

    /**
     * Indexed by the row numbers stored in contactIdMap, so it keeps the flags of rows that a
     * later search cursor leaves out.
     */
    private ArrayList<Boolean> contactSelectedArray; // 联系人是否选中，与联系人ID对应

    /**
     * Filled through setSimCursor; bindContactItemView shows the SIM icon when a row's raw contact
     * id is contained here.
     */
    private SimContactList mSimContactList = new SimContactList();

    /**
     * Cleared after the first qualifying load, so later cursors reuse the same id-to-row map
     * instead of rebuilding it.
     */
    private boolean mIsFirstLoadContacts = true;

    public DeleteContactListAdapter(Context context, int contactType) {
        super(context);
        mContext = context;
        mSelectionManager = new ContactListSelectionManager();
        mSelectionManager.addDefaultSelectionType();
        contactIdMap = new HashMap<Integer, Integer>();
        contactSelectedArray = new ArrayList<Boolean>();
        mContactType = contactType;
    }

    public void setSelectStatusListener(SelectStatusListener listener) {
        mSelectStatusListener = listener;
    }

    /**
     * Called from notifySelection after the manager has been rebuilt, so the count covers only
     * selected ids present in the current cursor.
     */
    public interface SelectStatusListener {

        /**
         * 选中状态变化时回调，count为当前选中的联系人数量
         */
        void onSelectStatusChanged(int count);
    }

    @Override
    public int getCount() {
        return getPartitionManager().getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Only contact rows have a real id; header and select-all rows report -1, and
        // onContactListItemClicked relies on this id to toggle the contact.
        if (TYPE_CONTACT == getItemViewType(position)) {
            return getContactId(position);
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // The contacts partition splits into a header position (TYPE_CONTACT_HEADER) and item
        // positions (TYPE_CONTACT); any other partition returns its own id, and a position with no
        // partition gives -1.
        Partition partition = getPartitionManager().getPartitionByPosition(position);
        if (partition != null) {
            if (TYPE_CONTACT == partition.getPartitionId()) {
                return getPartitionManager().isHeader(position) ? TYPE_CONTACT_HEADER : TYPE_CONTACT;
            }
            return partition.getPartitionId();
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three view types getView can inflate: select-all, header and checkable
        // contact.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        // A recycled view carries its ViewHolder as its tag; a fresh view is inflated for the
        // type, and an unknown type leaves both the view and the holder null.
        if (convertView != null) {
            if (convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        } else {
            switch (type) {
                case TYPE_SELECT_ALL:
                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_selectall"),
                            null);
                    viewHolder = createSelectAllItemView(convertView);
                    break;

                case TYPE_CONTACT_HEADER:
                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_header"),
                            null);
                    viewHolder = createContactsHeaderView(convertView);
                    break;

                case TYPE_CONTACT:
                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_checkable"),
                            null);
                    viewHolder = createContactItemView(convertView);
                    break;

                default:
                    viewHolder = null;
                    break;
            }

            if (convertView != null && viewHolder != null) {
                convertView.setTag(viewHolder);
            }
        }
        if (viewHolder != null) {
            switch (type) {
                case TYPE_SELECT_ALL:
                    bindSelectAllItemView(viewHolder);
                    break;

                case TYPE_CONTACT_HEADER:
                    bindContactsHeaderView(viewHolder);
                    break;

                case TYPE_CONTACT:
                    bindContactItemView(viewHolder, position);
                    // Reports the contact row together with its indexer view to the listener kept
                    // by the superclass.
                    if (mOnGetViewListener != null) {
                        mOnGetViewListener.onGetView(position, viewHolder.indexer, false);
                    }
                    break;

                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        // Partitions are rebuilt from scratch on each new cursor, so positions before this call no
        // longer apply.
        clearAllPartition();
        if (!BuildUtil.isTouchScreen()) {
            addSelectAllItem();
        }
        addContactsPartition(cursor);

        if (cursor != null && !cursor.isClosed()) {
            // Search cursors hold only a subset of rows, so the map is built only from a
            // non-search cursor with rows. For ids 7, 3 and 12 in that order the map becomes {7:0,
            // 3:1, 12:2} and the flags [false, false, false], unless an id is already selected in
            // the manager.
            if (cursor.getCount() > 0 && !getSearchMode()) {
                if (mIsFirstLoadContacts) {
                    mIsFirstLoadContacts = false;
                    // 当进入删除联系人界面时,建立map联联系人的关系
                    contactIdMap.clear();
                    contactSelectedArray.clear();
                    int contactId;
                    String contact_Id_index = "_id";
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        contactId = cursor.getInt(cursor.getColumnIndex(contact_Id_index));
                        contactIdMap.put(contactId, i);
                        if (mSelectionManager.isSelected(contactId)) {
                            contactSelectedArray.add(true);
                        } else {
                            contactSelectedArray.add(false);
                        }
                        cursor.moveToNext();
                    }
                }
            }
        }
        // Rebuilds the manager from the flags for this cursor and notifies the listener.
        notifySelection();
    }

    public void setSimCursor(Cursor simcursor) {
        mSimContactList.setCursor(simcursor);
    }

    public int getContactType() {
        return mContactType;
    }

    public int getSelectedCount() {
        return mSelectionManager.getSelectedCount();
    }

    /**
     * Adds ids not yet selected, up to the manager's limit, then marks every selected id in the
     * flag array. notifySelection then rebuilds the manager from those flags.
     */
    public void selectAll() {
        Cursor cursor = getPrimaryContactPartition().getCursor();

        if (cursor == null) {
            return;
        }

        if (cursor.isClosed()) {
            return;
        }

        ArrayList<Integer> idlist = getSelectIdList(cursor);
        mSelectionManager.select(idlist);
        int index;
        for (int contactId : mSelectionManager.getSelectedIds()) {
            index = contactIdMap.get(contactId);
            if (index >= 0) {
                contactSelectedArray.set(index, true);
            }
        }

        notifySelection();
    }

    public void unselectAll() {
        int index;
        // Only ids the manager currently holds are cleared; after notifySelection these are the
        // selected rows of the current cursor, so flags of rows outside a search result stay set.
        for (int contactId : mSelectionManager.getSelectedIds()) {
            index = contactIdMap.get(contactId);
            if (index >= 0) {
                contactSelectedArray.set(index, false);
            }
        }
        mSelectionManager.unselect();
        notifySelection();
    }

    public boolean isSelectAllChecked() {
        // A reached selection limit counts as fully selected, so the select-all box shows checked
        // and a toggle runs unselectAll.
        if (mSelectionManager.isReachLimit()) {
            ECLog.i(TAG, "mSelectionManager reach limit.");
            return true; // 支持记录选择数量上限
        }
        ContactPartition contactPartition = getPrimaryContactPartition();
        if (contactPartition != null) {
            Cursor cursor = contactPartition.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                ECLog.i(TAG, "cursor.getCount() == mSelectionManager.getSelectedCount(): " + (cursor.getCount() == mSelectionManager.getSelectedCount()));
                ECLog.i(TAG, "cursor count is: " + cursor.getCount() + " and mSelectionManager.getSelectedCount() is: " + mSelectionManager.getSelectedCount());
                // Compares row count with selected count; for a cursor of 5 rows with 5 selected
                // ids this is true, with 4 it is false.
                return cursor.getCount() == mSelectionManager.getSelectedCount() ? true : false;
            }
        }
        ECLog.i(TAG, "return false");
        return false;
    }

    public int[] getSelectedIds() {
        return mSelectionManager.getSelectedIds();
    }

    /**
     * Selects the id and sets its flag. contactIdMap must already hold this id as a key, so the
     * call belongs after the first setCursor.
     */
    public void setPreSelected(int contactId) {
        mSelectionManager.select(contactId);
        if (contactIdMap != null) {
            if (contactIdMap.get(contactId) >= 0) {
                contactSelectedArray.set(contactIdMap.get(contactId), true);
            }
        }
    }

    /**
     * 根据联系人ID获取当前在Adapter中的位置
     *
     * @param id 联系人ID
     * @return 当前在Adapter中的位置，如果没找到，则返回-1
     */
    public int getPosition(int id) {
        // Scans the contact rows in order and converts the first matching row index into an
        // adapter position that includes any select-all row and header. The scan leaves the cursor
        // moved.
        Cursor cursor = getPrimaryContactPartition().getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (getPrimaryPresenter().getContactId(cursor) == id) {
                    return getPartitionManager().getGlobalPositionForContactPartitionItem(cursor.getPosition());
                }
            }
        }
        return -1;
    }

    public void onContactListItemClicked(View view, int position, long id) {
        // The view's tag must be the ViewHolder set in getView; the select-all checkbox or the
        // contact's checkbox is updated directly, then notifySelection resyncs the manager and the
        // listener.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        switch (getItemViewType(position)) {
            case TYPE_SELECT_ALL:
                toggleSelectAll(viewHolder.checkBox);
                break;

            case TYPE_CONTACT:
                toggleContactItem(viewHolder.checkBox, (int) id);
                break;

            default:
                break;
        }
        notifySelection();
    }

    /**
     * Holds the child views of one row; a header row fills only header, a select-all row only
     * checkBox, and a contact row the other fields.
     */
    private class ViewHolder {

        public TextView contactName;

        public TextView secondary;

        public ImageView simIcon;

        public ImageView editIcon;

        public CheckBox checkBox;

        public TextView header;

        public TextView indexer;
    }

    private ViewHolder createContactsHeaderView(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.header = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "header_label"));
        return viewHolder;
    }

    private ViewHolder createContactItemView(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.contactName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "contact_name"));
        viewHolder.secondary = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "secondary"));
        viewHolder.simIcon = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "sim_icon"));
        viewHolder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(getContext(), "checkbox"));
        viewHolder.indexer = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "indexer"));
        viewHolder.editIcon = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "edit_icon"));
        return viewHolder;
    }

    private ViewHolder createSelectAllItemView(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(getContext(), "checkbox"));
        return viewHolder;
    }

    private void bindContactsHeaderView(ViewHolder viewHolder) {
        viewHolder.header.setText(buildHeaderString());
    }

    private void bindContactItemView(ViewHolder viewHolder, int position) {
        // The position is first mapped to a row inside the contacts partition and the shared
        // cursor is moved there, so all reads below come from that row.
        Cursor cursor = ((ContactPartition) getPartitionManager().getPartitionByPosition(position)).getCursor();

        if (cursor == null) {
            return;
        }

        if (cursor.isClosed()) {
            return;
        }
        cursor.moveToPosition(getPartitionManager().getPositionInPartition(position));
        ECLog.i(TAG, "mContactType is: " + mContactType);
        if (getPrimaryPresenter() == null) {
            return;
        }
        // The presenter needs the current query before any search highlighting uses it.
        getPrimaryPresenter().setQueryString(mQueryString);
        bindContactName(viewHolder.contactName, cursor, getContext());

        // The secondary line stays hidden unless bindPhoneNumberSearch finds the match in the
        // number.
        viewHolder.secondary.setVisibility(View.GONE);
        boolean isSearching = isSearching();
        if (2 == mContactType) {
            if (isSearching) {
                // Search binding overwrites the plain name set above with a highlighted version.
                SearchContactBean searchContactBean = getSearchContactBean(cursor, getPhoneContactsSearchList());
                bindContactNameSearch(viewHolder.contactName, getContext(), searchContactBean);
                bindPhoneNumberSearch(viewHolder.secondary, getContext(), searchContactBean);
            }
            int rawId = ((PhoneContactsPresenter) getPrimaryPresenter()).getRawContactId(cursor);
            viewHolder.simIcon.setVisibility(mSimContactList.contains(rawId) ? View.VISIBLE : View.GONE);
        } else if (1 == mContactType) {
            if (isSearching) {
                SearchContactBean searchContactBean = getSearchContactBean(cursor, getLocalContactsSearchList());
                bindContactNameSearch(viewHolder.contactName, getContext(), searchContactBean);
                bindPhoneNumberSearch(viewHolder.secondary, getContext(), searchContactBean);
            }

            // The edit icon appears only when the dataset1 column holds "new".
            String edit_new = cursor.getString(cursor.getColumnIndex("dataset1"));
            if ("new".equals(edit_new)) {
                ECLog.i(TAG, "bindContactItemView---edit_new is " + edit_new);
                viewHolder.editIcon.setVisibility(View.VISIBLE);
            } else {
                ECLog.i(TAG, "bindContactItemView---edit_new is " + edit_new);
                viewHolder.editIcon.setVisibility(View.GONE);
            }
        }
        int id = getPrimaryPresenter().getContactId(cursor);
        // The checkbox always follows the selection manager, so recycled rows show this contact's
        // state.
        viewHolder.checkBox.setChecked(mSelectionManager.isSelected(id));
    }

    private boolean isSearching() {
        // A null or empty query means no search, so no highlighting is applied.
        return mQueryString != null && !mQueryString.equals("") ? true : false;
    }

    private void bindContactName(TextView textView, Cursor cursor, Context context) {
        if (textView == null || context == null) {
            return;
        }

        // Prefers the note name, then the contact name, then the missing-name string; a column
        // index of -1 means the column is absent and is read as empty.
        int nameColIdx = getPrimaryPresenter().getNoteNameColIdx(cursor);
        String noteName = nameColIdx > -1 ? cursor.getString(nameColIdx) : "";
        String showName;
        if (!TextUtils.isEmpty(noteName)) {
            showName = noteName;
        } else {
            nameColIdx = getPrimaryPresenter().getContactNameColIdx(cursor);
            String name = nameColIdx > -1 ? cursor.getString(nameColIdx) : "";
            if (!TextUtils.isEmpty(name)) {
                showName = name;
            } else {
                showName = context.getResources().getString(ResourceUtil.getStringId(context, "contactlist_missing_name"));
            }
        }
        ECLog.i(TAG, "noteName = " + IoUtils.getConfusedText(noteName) + ", showName = " + IoUtils.getConfusedText(showName));
        textView.setText(showName);
    }

    private void bindContactNameSearch(TextView textView, Context context, SearchContactBean searchContactBean) {
        if (textView == null || context == null) {
            return;
        }
        // The name already bound by bindContactName is kept as the fallback text to highlight when
        // the search bean has no name.
        String sourceName = textView.getText().toString();
        if (searchContactBean == null) {
            return;
        }
        String contactsName = searchContactBean.getName();

        boolean isInNumber = fuzzySearchIsInNumber(searchContactBean); // 匹配项在号码内 匹配项在名字内判断

        if (isInNumber) {// 匹配项在号码内，不处理 名字 的匹配显示
            return;
        }
        if (TextUtils.isEmpty(contactsName)) {
            if (!TextUtils.isEmpty(sourceName)) {
                getPrimaryPresenter().setPrefixHighlighter(context);
                getPrimaryPresenter().getPrefixHighlighter().setText(textView, sourceName, mQueryString.toCharArray());
            }
        } else {
            // A case-insensitive substring match uses the prefix highlighter; with no such match,
            // stored matchIndex and matchFrom positions use the contacts search highlighter, and
            // the prefix highlighter is the last fallback.
            if (contactsName.toUpperCase().contains(mQueryString.toUpperCase())) { // 搜索姓名匹配判断不区分大小写
                getPrimaryPresenter().setPrefixHighlighter(context);
                getPrimaryPresenter().getPrefixHighlighter().setText(textView, contactsName, mQueryString.toCharArray());
            } else if ((searchContactBean.matchIndex != null) && (searchContactBean.matchFrom != null)) {
                getPrimaryPresenter().setContactsSearchHighlighter(context);
                getPrimaryPresenter().getContactsSearchHighlighter().setText(textView, contactsName, mQueryString.toCharArray(),
                                searchContactBean.matchIndex, searchContactBean.matchFrom);
            } else {
                getPrimaryPresenter().setPrefixHighlighter(context);
                getPrimaryPresenter().getPrefixHighlighter().setText(textView, contactsName, mQueryString.toCharArray());
            }
        }
    }

    private void bindPhoneNumberSearch(TextView textView, Context context, SearchContactBean searchContactBean) {
        if (textView == null || context == null) {
            return;
        }

        boolean showNumberText = false;
        if (searchContactBean != null) {
            String phoneNumberString = searchContactBean.getNumber();
            boolean isInNumber = fuzzySearchIsInNumber(searchContactBean); // 匹配项在号码内 匹配项在名字内判断
            // Only a match in the number makes the secondary line visible, with the query
            // highlighted in the number.
            if (isInNumber) {
                getPrimaryPresenter().setPrefixHighlighter(context);
                getPrimaryPresenter().getPrefixHighlighter().setText(textView, phoneNumberString, mQueryString.toCharArray(), "");
                showNumberText = true;
            }
        }

        if (showNumberText) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private SearchContactBean getSearchContactBean(Cursor cursor, SparseArray<SearchContactBean> mSearchContactsArray) {
        if (mSearchContactsArray == null || cursor == null) {
            return null;
        }
        int columnIndex = -1;
        // Both known contact types key the search results by the _id column; any other type finds
        // no column index and gets null.
        if (1 == mContactType) {
            columnIndex = cursor.getColumnIndex("_id");
        } else if (2 == mContactType) {
            columnIndex = cursor.getColumnIndex("_id");
        }
        if (columnIndex > -1) {
            int columnValue = cursor.getInt(columnIndex);
            // Looks up the search result for this contact id; an id missing from the array gives
            // null, and callers then skip highlighting.
            SearchContactBean searchContactbean = mSearchContactsArray.get(columnValue);
            return searchContactbean;
        }
        return null;
    }

    private boolean fuzzySearchIsInNumber(SearchContactBean searchContactBean) {
        boolean ret = false;
        if (searchContactBean != null) {
            String userDn = searchContactBean.getNumber();
            String name = searchContactBean.getName();
            // Nulls are treated as empty, so a bean with neither number nor name counts as a name
            // match. Number "1234" with name "Li" gives true, while equal strings give false.
            if (userDn == null) {
                userDn = "";
            }
            if (name == null) {
                name = "";
            }
            if (!userDn.equals(name)) {
                ret = true;
            }
        }

        return ret;
    }

    private void bindSelectAllItemView(ViewHolder viewHolder) {
        // Recomputed on every bind, so the box reflects the current cursor count against the
        // selected count.
        viewHolder.checkBox.setChecked(isSelectAllChecked());
    }

    private void clearAllPartition() {
        getPartitionManager().clearPartition();
    }

    private void addSelectAllItem() {
        getPartitionManager().add(new EntryPartition(getContext(), TYPE_SELECT_ALL));
    }

    private void addContactsPartition(Cursor cursor) {
        // A null or closed cursor adds no contacts partition, so the list then holds at most the
        // select-all entry.
        if (cursor == null) {
            return;
        }

        if (cursor.isClosed()) {
            return;
        }
        getPartitionManager().add(
                        new ContactPartition(getContext(), TYPE_CONTACT, BuildUtil.isTouchScreen(), cursor, mContactType));
    }

    private String buildHeaderString() {
        if (!getSearchMode()) {
            // Outside search the presenter builds the header from the contact count; in search the
            // result string is followed by the count, as in " (4)" for four rows.
            return getPrimaryPresenter() != null ? getPrimaryPresenter().getListHeader(getContactsCount(TYPE_CONTACT)) : "";
        } else {
            return mContext.getResources().getString(ResourceUtil.getStringId(getContext(), "search_contact_result")) + " (" + getContactsCount(TYPE_CONTACT) + ")";
        }
    }

    private void notifySelection() {

        // With no partition, a null cursor or no rows, the method returns before resetting the
        // manager, so the listener is not called in those cases.
        if (getPrimaryContactPartition() == null) {
            return;
        }

        Cursor cursor = getPrimaryContactPartition().getCursor();
        int listCount = 0;
        if (cursor == null) {
            return;
        } else {
            listCount = cursor.getCount();
        }

        if (listCount == 0) {
            return;
        }
        // The manager is cleared and then refilled only with ids of the current cursor whose flag
        // is set, so its count covers visible rows only.
        mSelectionManager.unselect();
        cursor.moveToFirst();
        int current;
        String contact_Id_index = "_id";
        int listpostion;
        for (int i = 0; i < listCount; i++) {
            // Each _id is turned into its first-load row through contactIdMap, and that row's flag
            // decides selection.
            current = cursor.getInt(cursor.getColumnIndex(contact_Id_index));
            listpostion = contactIdMap.get(current);
            if (contactSelectedArray.get(listpostion)) {
                mSelectionManager.select(current);
            }
            cursor.moveToNext();
        }
        if (mSelectStatusListener != null) {
            mSelectStatusListener.onSelectStatusChanged(mSelectionManager.getSelectedCount());
        }
    }

    private ArrayList<Integer> getSelectIdList(Cursor cursor) {
        // Moving to the first row and back one leaves the cursor before row 0, so the loop below
        // visits each row from the start, including the first.
        cursor.moveToFirst();
        cursor.moveToPrevious();
        int count = 0;
        ArrayList<Integer> idlist = new ArrayList<Integer>();
        int contactId;
        while (cursor.moveToNext()) {
            // The limit is checked against count, which counts only ids added in this call, not
            // ids already selected.
            if (mSelectionManager.isReachLimit(count)) { // 达到选择数量上限时停止添加
                break;
            }
            contactId = getPrimaryPresenter().getContactId(cursor);
            if (!mSelectionManager.isSelected(contactId)) {
                idlist.add(contactId);
                count++;
            }
        }
        return idlist;
    }

    private void toggleSelectAll(CheckBox checkBox) {
        // Picks the action from the current state, then sets the checkbox from the state
        // recomputed after selectAll or unselectAll.
        if (isSelectAllChecked()) {
            unselectAll();
        } else {
            selectAll();
        }
        checkBox.setChecked(isSelectAllChecked());
    }

    private void toggleContactItem(CheckBox checkBox, int contactId) {
        // Toggles in the manager first, then mirrors the new state into the checkbox and into the
        // row's flag, so notifySelection keeps the change.
        mSelectionManager.toggle(contactId);
        checkBox.setChecked(mSelectionManager.isSelected(contactId));
        if (contactIdMap.get(contactId) >= 0) {
            contactSelectedArray.set(contactIdMap.get(contactId), mSelectionManager.isSelected(contactId));
        }
    }

    private int getContactId(int position) {
        Partition partition = getPartitionManager().getPartitionByPosition(position);
        // Casts without checking, so the position must belong to the contacts partition, as
        // getItemId ensures before calling.
        Cursor cursor = ((ContactPartition) partition).getCursor();
        if (cursor != null) {
            cursor.moveToPosition(getPartitionManager().getPositionInPartition(position));
            int id = getPrimaryPresenter().getContactId(cursor);
            return id;
        }
        return -1;
    }

    /**
     * When set, setCursor skips building the id-to-row map and the header shows the search result
     * text.
     */
    private boolean mSearchMode;

    public void setSearchMode(boolean searchMode) {
        mSearchMode = searchMode;
    }

    public boolean getSearchMode() {
        return mSearchMode;
    }

    /**
     * A non-empty query turns on highlighting in bindContactItemView and is handed to the
     * presenter on each bind.
     */
    public void setQueryString(String queryString) {
        mQueryString = queryString;
    }
}
