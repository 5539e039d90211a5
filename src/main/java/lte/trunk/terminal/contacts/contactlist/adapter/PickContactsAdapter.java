/*
 * Drives a multi-select contact picker list built from partitions: an optional select-all row
 * (partition 0), a phone-contacts indicator row (1), a collapsible phone-contacts partition (2)
 * and a local-contacts partition with a header (4). Callers feed data through
 * setPhoneContactsCursor and setLocalContactsCursor. Each call adds or refreshes its partition,
 * caches the data id of every row, and can prune selections whose ids are gone. All selection
 * state lives in the shared ContactListSelectionManager, keyed by each partition presenter's
 * phone-number URI string, and getView, item clicks, select-all and the phone/name matching all
 * read or write it there. Partition ids double as view types, except that partition 4 is split
 * into a header type and a row type.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.partition.ContactPartition;
import lte.trunk.terminal.contacts.contactlist.partition.EntryPartition;
import lte.trunk.terminal.contacts.contactlist.partition.Partition;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.PhoneNumberHelper;

/**
 * PickContactsAdapter <BR>
 */
public class PickContactsAdapter extends ContactListAdapter
{
    /**
     * View types returned by getItemViewType. Types 0 to 2 equal the ids of the partitions they
     * come from, while 3 and 4 split partition 4 into its header and its rows.
     */
    public static final int TYPE_SELECT_ALL = 0;

    public static final int TYPE_PHONE_CONTACT_INDICATOR = TYPE_SELECT_ALL + 1;

    public static final int TYPE_PHONE_CONTACT = TYPE_PHONE_CONTACT_INDICATOR + 1;

    public static final int TYPE_LOCAL_CONTACT_HEADER = TYPE_PHONE_CONTACT + 1;

    public static final int TYPE_LOCAL_CONTACT = TYPE_LOCAL_CONTACT_HEADER + 1;

    /**
     * Number of view types (5), returned by getViewTypeCount. Every type above is below it, as the
     * Adapter contract for view recycling requires.
     */
    private static final int TYPE_NUMBER = TYPE_LOCAL_CONTACT + 1;

    /**
     * Row count of the last phone cursor. Zero hides the indicator row and disables it.
     */
    private int mPhoneContactsCount = 0;

    /**
     * Starts true, but every setLocalContactsCursor call resets it to false, so the phone list
     * shows collapsed once local data arrives.
     */
    private boolean mIsPhoneContactsExpanded = true;

    /**
     * Arrow image for the collapsed state on non-Alkaid builds; SPINNER_UP is the expanded one.
     * Both are loaded once in the constructor.
     */
    private Drawable SPINNER = null;

    private Drawable SPINNER_UP = null;

    /**
     * Only controls whether the select-all row shows its count text; the checkbox in that row is
     * unaffected.
     */
    private boolean mIsShowHeader = true;

    private static final String TAG = "PickContactsAdapter";

    /**
     * Holds the selected data ids for each selection type string. The adapter keeps no copy of the
     * selection of its own.
     */
    private ContactListSelectionManager mSelectionManager;

    /**
     * A non-empty value switches checkSelectAll to search mode. It is also handed to the presenter
     * before each contact row is bound.
     */
    private String mQueryString;

    /**
     * Notified after selectAll and unselectAll. selectByPhonesAndNames calls the listener passed
     * to it instead.
     */
    private OnContactsOperationListener mListener;

    /** 手机联系人分区的所有数据ID列表（全选/取消全选时用于比较） **/
    private ArrayList<Integer> idListForPhone;

    /** 本地联系人分区的所有数据ID列表（全选/取消全选时用于比较） **/
    private ArrayList<Integer> idListForLocal;

    /**
     * <默认构造函数>
     */
    public PickContactsAdapter(Context context, ContactListSelectionManager sorter,
            OnContactsOperationListener listener)
    {
        super(context);
        mSelectionManager = sorter;
        mListener = listener;

        // The select-all row exists only on non-touch devices. It is added here, before any cursor
        // creates the contact partitions.
        if (!BuildUtil.isTouchScreen())
        {
            addSelectAllitem();
        }
        // Both arrow drawables are looked up by resource name through ResourceUtil and kept for
        // bindPhoneContactsIndicatorView.
        SPINNER = context.getResources().getDrawable(
                ResourceUtil.getDrawableId(context, "contactlist_spinner_selector"));
        SPINNER_UP = context.getResources().getDrawable(
                ResourceUtil.getDrawableId(context, "contactlist_spinner_up_selector"));
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_NUMBER;
    }

    /**
     * Must be false because isEnabled can switch off the indicator row.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * Only the indicator row can be disabled: it takes no clicks while mPhoneContactsCount is
     * zero. Headers, the select-all row and contact rows stay enabled.
     */
    @Override
    public boolean isEnabled(int position)
    {
        int type = getItemViewType(position);
        if (type == TYPE_PHONE_CONTACT_INDICATOR)
        {
            return mPhoneContactsCount > 0 ? true : false;
        }
        return true;
    }

    /**
     * Maps a position to a view type through its partition id. For example, a row in partition 2
     * yields TYPE_PHONE_CONTACT (2), and the header position of partition 4 yields
     * TYPE_LOCAL_CONTACT_HEADER (3).
     */
    @Override
    public int getItemViewType(int position)
    {
        Partition part = getPartitionManager().getPartitionByPosition(position);
        int partType = part.getPartitionId();
        // partition 4 holds the local contacts
        if (4 == partType)
        {
            return getPartitionManager().isHeader(position) ? TYPE_LOCAL_CONTACT_HEADER
                    : TYPE_LOCAL_CONTACT;
        }
        else
        {
            return part.getPartitionId();
        }
    }

    /**
     * First looks for a recycled holder under the tag key for this type, falling back to the plain
     * tag. When none is found, it inflates the layout for the type, builds the holder and stores
     * it the same way. It then binds the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup Parentlayout)
    {
        int type = getItemViewType(position);
        int typeId = getTypeIdByType(type);

        ViewHolder viewHolder = null;
        if (null != convertView)
        {
            viewHolder = getViewHolderByTypeId(convertView, typeId);
        }

        if (viewHolder == null)
        {
            switch (type)
            {
                case TYPE_PHONE_CONTACT:
                case TYPE_LOCAL_CONTACT:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            ResourceUtil.getLayoutId(getContext(), "contactlist_item_checkable"),
                            null);
                    viewHolder = createContactItemView(convertView);
                    break;
                case TYPE_SELECT_ALL:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            ResourceUtil.getLayoutId(getContext(), "contactlist_item_selectall"),
                            null);
                    viewHolder = createSelectAllItemView(convertView);
                    break;

                case TYPE_LOCAL_CONTACT_HEADER:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            ResourceUtil.getLayoutId(getContext(), "contactlist_item_header"), null);
                    viewHolder = createLocalContactsHeaderView(convertView);
                    break;

                case TYPE_PHONE_CONTACT_INDICATOR:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            ResourceUtil.getLayoutId(getContext(),
                                    "contactlist_item_phone_indicator"), null);
                    viewHolder = createPhoneContactsIndicatorView(convertView);
                    break;

                default:
                    break;
            }

            if (null != convertView && null != viewHolder)
            {
                // View.setTag(int, Object) needs a key that is a resource id. A zero from
                // getTypeIdByType, from an unknown type or a failed lookup, therefore falls back
                // to the unkeyed tag.
                if (typeId != 0)
                {
                    convertView.setTag(typeId, viewHolder);
                }
                else
                {
                    convertView.setTag(viewHolder);
                }
            }

        }

        if (null != viewHolder)
        {
            switch (type)
            {
                case TYPE_SELECT_ALL:
                    bindSelectAllItemView(viewHolder);
                    break;
                case TYPE_PHONE_CONTACT:
                    bindPhoneContactItemView(viewHolder, position);
                    // On touch screens, the indexer view of each phone row is passed to
                    // mOnGetViewListener. Local rows pass theirs on every device.
                    if (BuildUtil.isTouchScreen() && mOnGetViewListener != null)
                    {
                        mOnGetViewListener.onGetView(position, viewHolder.indexer, false);
                    }
                    break;
                case TYPE_LOCAL_CONTACT_HEADER:
                    bindLocalContactsHeaderView(viewHolder);
                    break;
                case TYPE_LOCAL_CONTACT:
                    bindLocalContactItemView(viewHolder, position);
                    if (mOnGetViewListener != null)
                    {
                        mOnGetViewListener.onGetView(position, viewHolder.indexer, false);
                    }
                    break;
                case TYPE_PHONE_CONTACT_INDICATOR:

                    // The indicator partition stays in the list even with no phone contacts, so
                    // its row is shrunk to 0x1 and set GONE instead. Otherwise the visible size is
                    // set again on each bind, since the recycled view may still carry the shrunk
                    // size.
                    if (mPhoneContactsCount > 0)
                    {
                        bindPhoneContactsIndicatorView(viewHolder);

                        AbsListView.LayoutParams lp;
                        // The values -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants of
                        // Android layout params. The 1280x128 size and the height of 90 are fixed
                        // pixel sizes.
                        if (BuildUtil.isVehicleTerminal())
                        {
                            lp = new AbsListView.LayoutParams(1280, 128);
                        }
                        else if (BuildUtil.isAlkaid())
                        {
                            lp = new AbsListView.LayoutParams(-1, -2);
                        }
                        else
                        {
                            lp = new AbsListView.LayoutParams(-1, 90);
                        }
                        convertView.setVisibility(View.VISIBLE);
                        convertView.setLayoutParams(lp);
                    }
                    else
                    {
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, 1);
                        convertView.setVisibility(View.GONE);
                        convertView.setLayoutParams(lp);
                    }

                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getCount()
    {
        // The row count comes wholly from the partition manager, so the header, indicator and
        // select-all positions count as rows too.
        return getPartitionManager().getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // No row object is exposed; callers work with the data id from getItemId instead.
        return null;
    }

    /**
     * Returns the contact data id read from the row's cursor for rows of partitions 2 and 4. It
     * returns -1 for the select-all and indicator rows, the local header, a position with no
     * partition, and a null or closed cursor.
     */
    @Override
    public long getItemId(int position)
    {
        int dataId = -1;
        Partition part = getPartitionManager().getPartitionByPosition(position);
        if (part != null)
        {
            int partType = part.getPartitionId();
            // 4: local contacts partition, 2: phone contacts partition
            if ((4 == partType) || (2 == partType))
            {
                if (getItemViewType(position) != TYPE_LOCAL_CONTACT_HEADER)
                {
                    dataId = getContactDataId(position);
                }
            }
        }
        else
        {
            ECLog.i(TAG, "getItemId, partition is null");
        }

        return dataId;
    }

    // ----------------------------------------------------------
    // --- Adapter data source
    /**
     * <设置本地联系人cursor>
     * 
     * @param cursor 游标
     */
    public void setLocalContactsCursor(Cursor cursor)
    {
        // Same as the two-argument form, without pruning stale selections.
        setLocalContactsCursor(cursor, false);
    }

    /**
     * <设置本地联系人cursor>
     * 
     * @param cursor 游标
     * @param isNeedRemoveInvalidFromSelectionManager 布尔
     */
    public void setLocalContactsCursor(Cursor cursor, boolean isNeedRemoveInvalidFromSelectionManager)
    {
        // A null cursor is ignored, leaving the current partition, its cursor and the cached ids
        // unchanged.
        if (cursor == null)
        {
            return;
        }

        // Order matters here. Partition 4 must exist before its header flag is set, and the cursor
        // must be in place before the ids are read back from it.
        addLocalContactsPartition(cursor);
        // The local header shows only on touch screens; on other devices the select-all row
        // carries the count instead.
        setLocalContactPartitionHeaderVisibility(BuildUtil.isTouchScreen());
        // Each new local cursor collapses the phone list, even if the user had expanded it.
        collasePhoneContactsPartition();
        // Caches every data id of the local cursor. unselectAll and checkSelectAll use this list
        // rather than reading the cursor again.
        idListForLocal = getIdListFromCursor(getLocalSelectAllPartition());

        // With the flag set, selections of this type whose ids are no longer in the new cursor are
        // dropped. This keeps the selected set a subset of idListForLocal.
        if (isNeedRemoveInvalidFromSelectionManager)
        {
            ContactPartition localContactPart = getLocalSelectAllPartition();
            if (localContactPart != null && localContactPart.getContactsPresenter() != null)
            {
                removeInvalidFromSelectionManager(idListForLocal, localContactPart
                        .getContactsPresenter().getPhoneNumberUri());
            }
        }
    }

    /**
     * <设置电话联系人cursor>
     * 
     * @param cursor 游标
     */
    public void setPhoneContactsCursor(Cursor cursor)
    {
        setPhoneContactsCursor(cursor, false);
    }

    /**
     * <设置电话联系人cursor>
     * 
     * @param cursor 游标
     * @param isNeedRemoveInvalidFromSelectionManager 布尔
     */
    public void setPhoneContactsCursor(Cursor cursor, boolean isNeedRemoveInvalidFromSelectionManager)
    {
        if (cursor == null)
        {
            return;
        }

        // Stored for the indicator label and for hiding and disabling the indicator row when the
        // count is zero.
        setPhoneContactsCount(cursor.getCount());
        addPhoneContactsPartition(cursor);
        // Cached the same way as the local ids, for unselectAll and checkSelectAll on touch and
        // Alkaid builds.
        idListForPhone = getIdListFromCursor(getPhoneSelectAllPartition());

        if (isNeedRemoveInvalidFromSelectionManager)
        {
            ContactPartition phoneContactPart = getPhoneSelectAllPartition();
            if (phoneContactPart != null && phoneContactPart.getContactsPresenter() != null)
            {
                removeInvalidFromSelectionManager(idListForPhone, phoneContactPart
                        .getContactsPresenter().getPhoneNumberUri());
            }
        }
    }

    /**
     * Unselects every id of selectionType that the manager holds but newIdList lacks. Example:
     * selected {3, 5, 9} and new list {3, 9, 12} leave only 5 to unselect, so removeCount is 1. A
     * null newIdList counts as empty, which unselects everything of that type. Any exception is
     * logged and swallowed, and unselects already made stay in place.
     */
    private void removeInvalidFromSelectionManager(ArrayList<Integer> newIdList,
            String selectionType)
    {
        int removeCount = 0;
        try
        {
            long beginTime = System.currentTimeMillis();
            ECLog
                    .i(TAG, "removeInvalidFromSelectionManager, selectionType : "
                            + IoUtils.getConfusedText(selectionType));
            ArrayList<Integer> selectedIdList = mSelectionManager.getSelectedIdList(selectionType);
            if (selectedIdList == null || selectedIdList.size() <= 0)
            {
                ECLog.i(TAG, "removeInvalidFromSelectionManager, selectedIdList is null or empty.");
            }
            else
            {
                if (newIdList == null)
                {
                    newIdList = new ArrayList<Integer>();
                }
                ECLog.i(TAG, "removeInvalidFromSelectionManager, newIdList size : "
                        + newIdList.size() + " , selectedIdList size : " + selectedIdList.size());
                // Hash sets keep removeAll from scanning a list once for every selected id.
                Set<Integer> newIdSet = new HashSet<Integer>(newIdList);
                Set<Integer> selectedIdSet = new HashSet<Integer>(selectedIdList);
                selectedIdSet.removeAll(newIdSet);
                ECLog.i(TAG,
                        "removeInvalidFromSelectionManager, remove invalid size : "
                                + selectedIdSet.size());
                if (selectedIdSet.size() > 0)
                {
                    for (Integer value : selectedIdSet)
                    {
                        mSelectionManager.unselect(selectionType, value);
                        removeCount += 1;
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            ECLog.i(TAG, "removeInvalidFromSelectionManager, removeCount : " + removeCount
                    + ", coast time : " + String.valueOf(endTime - beginTime));
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "removeInvalidFromSelectionManager, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * <切换电话联系人列表所在组分区的展开状态>
     */
    public void togglePhoneContactsPartitionExpanding()
    {
        // Flips the flag and at once shows or hides partition 2 to match.
        mIsPhoneContactsExpanded = !mIsPhoneContactsExpanded;
        updatePhoneContactsPartitionExpanding();
    }

    /**
     * <获取所有组数据的联系人数量>
     * 
     * @return int
     */
    public int getAllPartitionContactsCounts()
    {
        // Sums the contact counts of the phone and local partitions. A missing partition adds
        // nothing, so with neither present the result is 0.
        ContactPartition localContactPartition = (ContactPartition) getPartitionManager()
                .getPartition(4);
        ContactPartition phoneContactPartition = (ContactPartition) getPartitionManager()
                .getPartition(2);

        int count = 0;

        if (phoneContactPartition != null)
        {
            count += phoneContactPartition.getPartitionContactsCount();
        }

        if (localContactPartition != null)
        {
            count += localContactPartition.getPartitionContactsCount();
        }

        return count;
    }

    /**
     * <全选所有数据>
     */
    public void selectAll()
    {
        // Local contacts are always selected, and phone contacts only on touch or Alkaid builds.
        // unselectAll, isSelectAllChecked and selectByPhonesAndNames follow the same split.
        // mListener is notified even when nothing changed.
        ContactPartition localContactPartition = getLocalSelectAllPartition();
        selectAllOfPartition(localContactPartition);

        if (BuildUtil.isTouchScreen() || BuildUtil.isAlkaid())
        {
            ContactPartition phoneContactPartition = getPhoneSelectAllPartition();
            selectAllOfPartition(phoneContactPartition);
        }
        
        notifySelection();
    }

    private void selectAllOfPartition(ContactPartition currentContactPartition)
    {
        if (currentContactPartition != null)
        {
            // getSelectIdList returns only ids not yet selected, so select receives just the
            // additions. With no cursor the list is empty and nothing is added.
            ArrayList<Integer> idlist = getSelectIdList(currentContactPartition);

            ECLog.i(TAG,
                    "selectAllOfPartition idlist is " + IoUtils.getConfusedText(idlist.toString()));

            String selectionTypeString = currentContactPartition.getContactsPresenter()
                    .getPhoneNumberUri();
            mSelectionManager.select(selectionTypeString, idlist);

            ECLog.i(TAG, "selectAllOfPartition select selectionTypeString is "
                    + selectionTypeString);
        }
        else
        {
            ECLog.i(TAG, "selectAllOfPartition currentContactPartition is null. ");
        }
    }

    /**
     * <取消全选所有数据>
     */
    public void unselectAll()
    {
        ContactPartition localContactPartition = getLocalSelectAllPartition();
        // Unselects from the cached id list rather than the current cursor. If no cursor was ever
        // set, the list is null and this partition is skipped.
        unselectAllOfPartition(localContactPartition, idListForLocal);

        if (BuildUtil.isTouchScreen() || BuildUtil.isAlkaid())
        {
            ContactPartition phoneContactPartition = getPhoneSelectAllPartition();
            unselectAllOfPartition(phoneContactPartition, idListForPhone);
        }
        
        notifySelection();
    }

    private void unselectAllOfPartition(ContactPartition currentContactPartition,
            ArrayList<Integer> idList)
    {
        if (idList == null)
        {
            ECLog.i(TAG, "unselectAllOfPartition idList is null. ");
            return;
        }

        if (currentContactPartition != null)
        {
            // unselect it from selection manager
            String selectionTypeString = currentContactPartition.getContactsPresenter()
                    .getPhoneNumberUri();
            mSelectionManager.unselect(selectionTypeString, idList);
        }
        else
        {
            ECLog.i(TAG, "unselectAllOfPartition currentContactPartition is null. ");
        }
    }

    /**
     * A null or empty query string means normal mode. Every call also writes a log line.
     */
    private boolean isSearchMode()
    {
        boolean isSearchMode = !TextUtils.isEmpty(mQueryString);
        ECLog.i(TAG, "isSearchMode is " + isSearchMode);
        return isSearchMode;
    }

    // 判断传进来的数据是否只要有1条不在选中列表中，就返回false，否则返回true.
    private boolean checkSelectAll(String type, ContactPartition partition,
            ArrayList<Integer> idList)
    {
        // A null type, partition or manager, or an empty id list, counts as not all selected.
        if (type == null)
        {
            return false;
        }

        if (partition == null)
        {
            return false;
        }

        if (idList == null || idList.size() == 0)
        {
            return false;
        }

        if (mSelectionManager == null)
        {
            return false;
        }

        // In search mode each id is looked up, so selections outside idList do not matter. For
        // example, ids {2, 4} with {2, 4, 7} selected give true, whereas the size test below would
        // compare 2 with 3 and give false.
        if (isSearchMode())
        {
            for (Integer id : idList)
            {
                if (!mSelectionManager.isSelected(type, id))
                {
                    return false;
                }
            }
            return true;
        }

        // Outside search mode only sizes are compared: 10 ids with 10 selected of this type gives
        // true. This is correct only while every selected id of the type is also in idList, which
        // the optional pruning in setLocalContactsCursor and setPhoneContactsCursor guarantees
        // when it is asked for.
        boolean result = true;

        if (partition.getContactsPresenter() != null)
        {
            int selectedCount = mSelectionManager.getSelectedCount(partition.getContactsPresenter()
                    .getPhoneNumberUri());

            result = idList.size() == selectedCount;
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * <判断是否为全选>
     * 
     * @return boolean
     */
    public boolean isSelectAllChecked()
    {
        // Without touch and Alkaid, only the local cursor matters. All are selected when its row
        // count equals the selected count of its type, and a null or closed cursor means false.
        if (!BuildUtil.isTouchScreen() && !BuildUtil.isAlkaid())
        {
            ContactPartition contactPartition = getLocalSelectAllPartition();

            Cursor cursor = contactPartition.getCursor();

            if (cursor == null || cursor.isClosed())
            {
                return false;
            }

            if (cursor.getCount() != mSelectionManager.getSelectedCount(contactPartition
                    .getContactsPresenter().getPhoneNumberUri()))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            ContactPartition localContactPartition = getLocalSelectAllPartition();
            ContactPartition phoneContactPartition = getPhoneSelectAllPartition();

            boolean needCheckLocal = false;
            boolean needCheckPhone = false;

            boolean isSelectedAllForLocal = true;
            boolean isSelectedAllForPhone = true;

            // A partition takes part only if it has a presenter, a cursor and at least one
            // contact. An empty partition neither blocks nor grants the check.
            if (localContactPartition != null
                    && localContactPartition.getContactsPresenter() != null
                    && localContactPartition.getCursor() != null
                    && localContactPartition.getPartitionContactsCount() > 0)
            {
                needCheckLocal = true;
                String typeForLocal = localContactPartition.getContactsPresenter()
                        .getPhoneNumberUri();
                isSelectedAllForLocal = checkSelectAll(typeForLocal, localContactPartition,
                        idListForLocal);
            }

            if (phoneContactPartition != null
                    && phoneContactPartition.getContactsPresenter() != null
                    && phoneContactPartition.getCursor() != null
                    && phoneContactPartition.getPartitionContactsCount() > 0)
            {
                needCheckPhone = true;
                String typeForPhone = phoneContactPartition.getContactsPresenter()
                        .getPhoneNumberUri();
                isSelectedAllForPhone = checkSelectAll(typeForPhone, phoneContactPartition,
                        idListForPhone);
            }

            ECLog.i(TAG, "isSelectAllChecked" + " , needCheckLocal:" + needCheckLocal
                    + " , needCheckPhone:" + needCheckPhone + " , isSelectedAllForLocal:"
                    + isSelectedAllForLocal + " , isSelectedAllForPhone:" + isSelectedAllForPhone);

            // With both partitions present, both must be fully selected; with one, that one
            // decides. With neither, the result is false, so an empty list never shows as all
            // selected.
            if (needCheckPhone && needCheckLocal)
            {
                return isSelectedAllForLocal && isSelectedAllForPhone;
            }
            else if (needCheckLocal)
            {
                return isSelectedAllForLocal;
            }
            else if (needCheckPhone)
            {
                return isSelectedAllForPhone;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * <联系人列表的条目点击方法>
     * 
     * @param view 视图
     * @param position 位置
     * @param id id
     */
    public void onContactListItemClicked(View view, int position, long id)
    {
        // The clicked row's partition supplies the selection type, and the long id is narrowed to
        // int to match the manager's Integer keys. Only the checkbox in the clicked view is
        // refreshed, not the whole list.
        String selectionType = getSelectionType(position);
        toggleItemSelection(selectionType, (int) id);

        int typeId = getTypeIdByType(getItemViewType(position));
        ViewHolder viewHolder = getViewHolderByTypeId(view, typeId);
        updateItemCheckBox(viewHolder, selectionType, (int) id);
    }

    /**
     * Holds the count label and the arrow image of the indicator row; the other holder fields stay
     * null.
     */
    private ViewHolder createPhoneContactsIndicatorView(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.phoneEntryLabel = (TextView) convertView.findViewById(ResourceUtil.getId(
                getContext(), "phone_count_label"));
        viewHolder.indicator = (ImageView) convertView.findViewById(ResourceUtil.getId(
                getContext(), "label"));

        return viewHolder;
    }

    /**
     * Rows of both contact partitions share this layout and holder, so binding differs only in the
     * partition number passed to bindContactData.
     */
    private ViewHolder createContactItemView(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.contactName = (TextView) convertView.findViewById(ResourceUtil.getId(
                getContext(), "contact_name"));
        viewHolder.secondary = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                "secondary"));
        viewHolder.photoFrameLayout = (FrameLayout) convertView.findViewById(ResourceUtil.getId(
                getContext(), "photo_frame"));
        viewHolder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(getContext(),
                "checkbox"));
        viewHolder.indexer = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                "indexer"));

        return viewHolder;
    }

    /**
     * Only the header text view is filled; the other holder fields stay null.
     */
    private ViewHolder createLocalContactsHeaderView(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.header = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                "header_label"));

        return viewHolder;
    }

    /**
     * The count view receives buildHeaderString, and the checkbox receives the result of
     * isSelectAllChecked when bound.
     */
    private ViewHolder createSelectAllItemView(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.count = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(),
                "count"));
        viewHolder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(getContext(),
                "checkbox"));

        return viewHolder;
    }

    /**
     * The label shows mPhoneContactsCount, and the arrow follows mIsPhoneContactsExpanded. On
     * Alkaid it is set as a background selector; elsewhere it is set as an image from the
     * preloaded drawables.
     */
    private void bindPhoneContactsIndicatorView(ViewHolder viewHolder)
    {
        if (null != viewHolder && null != viewHolder.phoneEntryLabel)
        {
            viewHolder.phoneEntryLabel.setText(String.valueOf(mPhoneContactsCount));
        }
        if (null != viewHolder && null != viewHolder.indicator)
        {
            if (BuildUtil.isAlkaid())
            {
                if (mIsPhoneContactsExpanded)
                {
                    viewHolder.indicator.setBackgroundResource(ResourceUtil.getDrawableId(
                            getContext(), "contactlist_spinner_expanded_selector"));
                }
                else
                {
                    viewHolder.indicator.setBackgroundResource(ResourceUtil.getDrawableId(
                            getContext(), "contactlist_spinner_selector"));
                }
            }
            else
            {
                viewHolder.indicator.setImageDrawable(mIsPhoneContactsExpanded ? SPINNER_UP
                        : SPINNER);
            }
        }
    }

    /**
     * Moves the partition's cursor to the row's offset within its partition before binding. With a
     * null or closed cursor the views are left as they were.
     */
    private void bindPhoneContactItemView(ViewHolder viewHolder, int position)
    {
        ContactPartition part = (ContactPartition) getPartitionManager().getPartitionByPosition(
                position);
        Cursor cursor = part.getCursor();

        if (cursor == null || cursor.isClosed())
        {
            return;
        }

        cursor.moveToPosition(getPartitionManager().getPositionInPartition(position));
        bindContactData(cursor, viewHolder, 2);
    }

    private void bindLocalContactsHeaderView(ViewHolder viewHolder)
    {
        if (null != viewHolder && null != viewHolder.header)
        {
            viewHolder.header.setText(buildHeaderString());
        }
    }

    /**
     * Same steps as the phone row, for partition 4 and its search list.
     */
    private void bindLocalContactItemView(ViewHolder viewHolder, int position)
    {
        ContactPartition part = (ContactPartition) getPartitionManager().getPartitionByPosition(
                position);
        Cursor cursor = part.getCursor();
        if (cursor == null || cursor.isClosed())
        {
            return;
        }

        cursor.moveToPosition(getPartitionManager().getPositionInPartition(position));
        bindContactData(cursor, viewHolder, 4);
    }

    /**
     * Both values are recomputed from the selection manager on each bind. mIsShowHeader only hides
     * the count; the checkbox stays visible.
     */
    private void bindSelectAllItemView(ViewHolder viewHolder)
    {
        if (null != viewHolder && null != viewHolder.checkBox)
        {
            viewHolder.checkBox.setChecked(isSelectAllChecked());
        }
        if (null != viewHolder && null != viewHolder.count)
        {
            viewHolder.count.setText(buildHeaderString());
            if (!mIsShowHeader)
            {
                viewHolder.count.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.count.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The presenter receives the query string before the name is bound, together with the search
     * list of the matching partition: 2 for phone, 4 for local. The checkbox reflects whether this
     * row's data id is selected under the partition's type. The name shows only on the first of
     * consecutive rows with the same contact id, so a contact's further numbers appear under one
     * name.
     */
    private void bindContactData(Cursor cursor, ViewHolder viewHolder, int idxPartition)
    {
        if (viewHolder == null)
        {
            return;
        }

        ContactPartition partition = (ContactPartition) getPartitionManager().getPartition(
                idxPartition);
        partition.getContactsPresenter().setQueryString(mQueryString);

        if (idxPartition == 2)
        {
            partition.getContactsPresenter().bindContactName(viewHolder.contactName, cursor,
                    getContext(), getPhoneContactsSearchList());
        }
        else if (idxPartition == 4)
        {
            partition.getContactsPresenter().bindContactName(viewHolder.contactName, cursor,
                    getContext(), getLocalContactsSearchList());
        }

        partition.getContactsPresenter().bindPhoneNumber(viewHolder.secondary, cursor, getContext());

        if (viewHolder.checkBox != null)
        {
            viewHolder.checkBox.setChecked(mSelectionManager.isSelected(partition
                    .getContactsPresenter().getPhoneNumberUri(),
                    Integer.valueOf(partition.getContactsPresenter().getDataId(cursor))));
        }

        // isFirstEntry may move the cursor back a row, so this call must stay after every read of
        // the current row.
        boolean bFirstEntry = isFirstEntry(cursor, partition.getContactsPresenter()
                .getDataContactColIdx(cursor));

        if (viewHolder.contactName != null)
        {
            viewHolder.contactName.setVisibility(bFirstEntry ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Compares the contact id at the current row with the id in the row above. Example: contact
     * ids 7, 7, 8 give true, false, true. A negative column index or the first row gives true.
     * When it steps back, the cursor is left on the previous row, which is why every reader here
     * calls moveToPosition first.
     */
    private boolean isFirstEntry(Cursor cursor, int colIdxId)
    {
        if (colIdxId > -1)
        {
            int contactId = cursor.getInt(colIdxId);

            if (cursor.getPosition() > 0)
            {
                cursor.moveToPrevious();

                int contactIdLast = cursor.getInt(colIdxId);

                if (contactId == contactIdLast)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * On touch screens the presenter formats the local row count. Otherwise the string is the
     * selected count over the total, so 3 of 20 local contacts selected gives "3/20".
     */
    private String buildHeaderString()
    {
        if (BuildUtil.isTouchScreen())
        {
            return getPresenter(4).getListHeader(
                    getPartitionManager().getPartitionCount(4, false));
        }
        else
        {
            int selected = 0;
            ContactPartition contactPartition = getLocalSelectAllPartition();
            if (contactPartition != null)
            {
                selected = mSelectionManager.getSelectedCount(contactPartition
                        .getContactsPresenter().getPhoneNumberUri());
            }

            int all = getPartitionManager().getPartitionCount(4, false);

            return selected + "/" + all;
        }
    }

    /**
     * Returns partition 4 cast to ContactPartition, or null when the partition is absent.
     */
    private ContactPartition getLocalSelectAllPartition()
    {
        Partition partition = getPartitionManager().getPartition(4);

        ECLog.i(TAG, "getLocalSelectAllPartition partition:" + partition);

        return (ContactPartition) partition;
    }

    /**
     * Returns partition 2 cast to ContactPartition, or null when the partition is absent.
     */
    private ContactPartition getPhoneSelectAllPartition()
    {
        Partition partition = getPartitionManager().getPartition(2);

        ECLog.i(TAG, "getPhoneSelectAllPartition partition:" + partition);

        return (ContactPartition) partition;
    }

    /**
     * The presenter's URI string of the row's partition is the key under which that partition's
     * selections are stored.
     */
    private String getSelectionType(int position)
    {
        ContactPartition contactPartition = (ContactPartition) getPartitionManager()
                .getPartitionByPosition(position);
        return contactPartition.getContactsPresenter().getPhoneNumberUri();
    }

    private void toggleItemSelection(String selectionType, int id)
    {
        mSelectionManager.toggle(selectionType, Integer.valueOf(id));
    }

    /**
     * Reads the state back from the manager after the toggle, so the checkbox shows what was
     * stored.
     */
    private void updateItemCheckBox(ViewHolder viewHolder, String selectionType, int id)
    {
        boolean isSelected = mSelectionManager.isSelected(selectionType, Integer.valueOf(id));

        if (null != viewHolder && null != viewHolder.checkBox)
        {
            viewHolder.checkBox.setChecked(isSelected);
        }
    }

    /**
     * Entry partition 0 produces the TYPE_SELECT_ALL row.
     */
    private void addSelectAllitem()
    {
        EntryPartition selectall = new EntryPartition(getContext(), 0);
        getPartitionManager().add(selectall);
    }

    /**
     * When partition 4 already exists, only its cursor is swapped. The first time, it is created
     * and made the primary contact partition.
     */
    private void addLocalContactsPartition(Cursor cursor)
    {
        // add the local contact partition if needed
        if (getPartitionManager().isPartitionExist(4))
        {
            getPartitionManager().setCursor(4, cursor);
        }
        else
        {
            ContactPartition localPartition = new ContactPartition(getContext(), 4, true, cursor, 1);
            getPartitionManager().add(localPartition);

            ECLog.i(TAG, "addLocalContactsPartition,add ContactPartition TYPE_LOCAL_CONTACT");

            setPrimaryContactPartition(4);
        }
    }

    /**
     * Casts without a null check, so partition 4 must already exist; setLocalContactsCursor adds
     * it just before calling this.
     */
    private void setLocalContactPartitionHeaderVisibility(boolean visible)
    {
        ContactPartition part = (ContactPartition) getPartitionManager().getPartition(4);

        part.setShowHeader(visible);
    }

    /**
     * Forces the collapsed state and applies it to partition 2 if that partition exists.
     */
    private void collasePhoneContactsPartition()
    {
        mIsPhoneContactsExpanded = false;
        updatePhoneContactsPartitionExpanding();
    }

    private void setPhoneContactsCount(int count)
    {
        mPhoneContactsCount = count;
    }

    /**
     * Indicator partition 1 stands for the pair: if it exists, only the cursor of partition 2 is
     * replaced. The first time, the indicator is added before the phone partition, and then the
     * current expand state is applied.
     */
    private void addPhoneContactsPartition(Cursor cursor)
    {
        // partition 1 is the phone contact indicator, partition 2 the phone contacts
        if (getPartitionManager().isPartitionExist(1))
        {
            getPartitionManager().setCursor(2, cursor);
        }
        else
        {
            // add the phone contact indicator
            EntryPartition indicator = new EntryPartition(getContext(), 1);
            getPartitionManager().add(indicator);

            // add the phone contact partition
            ContactPartition phonePartition = new ContactPartition(getContext(), 2, false, cursor, 2);
            getPartitionManager().add(phonePartition);

            ECLog.i(TAG, "addPhoneContactsPartition,add ContactPartition TYPE_PHONE_CONTACT");

            updatePhoneContactsPartitionExpanding();
        }
    }

    /**
     * Expanded shows partition 2 and makes it primary; collapsed hides it and makes local
     * partition 4 primary. Before the phone partition exists this does nothing, so an earlier
     * toggle only flips the flag.
     */
    private void updatePhoneContactsPartitionExpanding()
    {
        if (!getPartitionManager().isPartitionExist(2))
        {
            return;
        }

        if (mIsPhoneContactsExpanded)
        {
            ContactPartition part = (ContactPartition) getPartitionManager().getPartition(2);
            part.show();
            setPrimaryContactPartition(2);
        }
        else
        {
            ContactPartition part = (ContactPartition) getPartitionManager().getPartition(2);
            part.hide();
            setPrimaryContactPartition(4);
        }
    }

    /**
     * Moves the row's cursor to its offset within the partition and reads the data id through the
     * presenter. A null or closed cursor gives -1.
     */
    private int getContactDataId(int position)
    {
        Partition part = getPartitionManager().getPartitionByPosition(position);
        Cursor cursor = ((ContactPartition) part).getCursor();
        if (cursor == null || cursor.isClosed())
        {
            return -1;
        }

        cursor.moveToPosition(getPartitionManager().getPositionInPartition(position));

        return ((ContactPartition) part).getContactsPresenter().getDataId(cursor);
    }

    /**
     * OnContactsOperationListener <BR>
     */
    public interface OnContactsOperationListener
    {
        /**
         * <联系人勾选状态变化>
         */
        void onContactsSelectChange();
    }
    
    /**
     * With no listener registered, selection changes go unreported.
     */
    private void notifySelection()
    {
        if(mListener != null)
        {
            mListener.onContactsSelectChange();
        }
    }

    /**
     * 获取将要勾选的IDList (用于全选的时候)
     **/
    private ArrayList<Integer> getSelectIdList(ContactPartition currentContactPartition)
    {
        // A missing partition or cursor gives an empty list, so the select call that follows adds
        // nothing.
        ArrayList<Integer> idlist = new ArrayList<Integer>();
        Cursor cursor = (currentContactPartition == null) ? null : currentContactPartition.getCursor();
        if (cursor == null)
        {
            ECLog.e(TAG, "getSelectIdList, cursor is null.");
            return idlist;
        }

        // moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
        // moveToNext loop visits every row including the first. An empty cursor runs the loop zero
        // times.
        cursor.moveToFirst();
        cursor.moveToPrevious();

        int addedCount = 0;
        while (cursor.moveToNext())
        {
            int dataid = currentContactPartition.getContactsPresenter().getDataId(cursor);

            // Ids already selected are skipped, so select gets only new ones.
            if (mSelectionManager.isSelected(currentContactPartition.getContactsPresenter()
                    .getPhoneNumberUri(), Integer.valueOf(dataid)))
            {
                continue;
            }
            else
            {
                idlist.add(Integer.valueOf(dataid));
                addedCount += 1;
            }
        }

        return idlist;
    }

    /**
     * 获取每个Partition的所有联系人的idlist
     **/
    private ArrayList<Integer> getIdListFromCursor(ContactPartition currentContactPartition)
    {

        // Collects the data id of every row in cursor order, keeping duplicates. If reading fails
        // part way, the exception is logged and the ids read so far are returned.
        ArrayList<Integer> idList = new ArrayList<Integer>();

        Cursor cursor = (currentContactPartition == null) ? null : currentContactPartition.getCursor();
        if (cursor == null)
        {
            ECLog.e(TAG, "getIdListFromCursor, cursor is null.");
            return idList;
        }

        try
        {
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext())
            {
                int dataId = currentContactPartition.getContactsPresenter().getDataId(cursor);
                idList.add(Integer.valueOf(dataId));
            }
        }
        catch(Exception e)
        {
            ECLog.e(TAG, "getIdListFromCursor exception:" + Arrays.toString(e.getStackTrace()));
        }
        return idList;
    }

    /**
     * <获取全选的cursor方法>
     * 
     * @return Cursor
     */
    public Cursor getCursor()
    {

        // Exposes only the local partition's cursor, or null before it exists; the phone cursor is
        // never returned.
        ContactPartition contactPartition = getLocalSelectAllPartition();

        if (contactPartition != null)
        {

            return contactPartition.getCursor();
        }

        return null;
    }

    /**
     * 设置是否显示全选行中的计数
     * 
     * @param showheader 是否显示，布尔值
     */
    public void setShowHeader(boolean showheader)
    {
        // Takes effect the next time the select-all row is bound.
        mIsShowHeader = showheader;
    }

    /**
     * 设置查询字符串
     * 
     * @param s 查询字符串
     */
    public void setQueryString(String s)
    {
        // Read at bind time and by isSearchMode; setting it does not refresh the list by itself.
        mQueryString = s;
    }

    /**
     * 根据电话和姓名勾选联系人
     * 
     * @param phones 需要勾选联系人的电话list
     * @param names 需要勾选联系人的姓名list
     * @param selectByPhonesAndNamesEndListener
     *            监听接口
     */
    public void selectByPhonesAndNames(ArrayList<String> phones,
            ArrayList<String> names, OnContactsOperationListener selectByPhonesAndNamesEndListener)
    {
        // Selects local rows whose number and display name match a pair in phones and names, and
        // on touch or Alkaid builds does the same for phone rows. The lookup reformats the phones
        // list in place, so the caller's list changes. The passed listener, not mListener, is
        // called at the end, even when nothing matched.
        ContactPartition currentContactPartition = getLocalSelectAllPartition();
        if (currentContactPartition != null)
        {
            ECLog.i(TAG,
                    "selectByPhonesAndNames localContactPartition is "
                            + currentContactPartition.getPartitionId());
            ECLog.i(TAG,
                    "selectByPhonesAndNames getPartitionContactsCount = "
                            + currentContactPartition.getPartitionContactsCount());

            ArrayList<Integer> idList = getSelectedIdListByPhonesAndNames(currentContactPartition,
                    phones, names);

            ECLog.i(TAG,
                    "selectByPhonesAndNames idList.size is " + idList.size() + ", idList is "
                            + IoUtils.getConfusedText(idList.toString()));

            String selectionTypeString = currentContactPartition.getContactsPresenter()
                    .getPhoneNumberUri();
            mSelectionManager.select(selectionTypeString, idList);

            ECLog.i(TAG, "selectByPhonesAndNames select selectionTypeString is "
                    + selectionTypeString);
        }

        if (BuildUtil.isTouchScreen() || BuildUtil.isAlkaid())
        {
            currentContactPartition = getPhoneSelectAllPartition();
            if (currentContactPartition != null)
            {
                ECLog.i(TAG,
                        "selectByPhonesAndNames phoneContactPartition is "
                                + currentContactPartition.getPartitionId());
                ECLog.i(TAG,
                        "selectByPhonesAndNames getPartitionContactsCount = "
                                + currentContactPartition.getPartitionContactsCount());

                ArrayList<Integer> idList = getSelectedIdListByPhonesAndNames(
                        currentContactPartition, phones, names);

                String selectionTypeString = currentContactPartition.getContactsPresenter()
                        .getPhoneNumberUri();
                mSelectionManager.select(selectionTypeString, idList);

                ECLog.i(TAG, "selectByPhonesAndNames select selectionTypeString is "
                        + selectionTypeString);
            }
        }

        if (selectByPhonesAndNamesEndListener != null)
        {
            selectByPhonesAndNamesEndListener.onContactsSelectChange();
        }
    }

    /**
     * phones and names are parallel lists, pairing phones.get(i) with names.get(i). Null lists,
     * lists of different sizes, or a null or closed cursor give an empty result.
     */
    private ArrayList<Integer> getSelectedIdListByPhonesAndNames(
            ContactPartition currentContactPartition, ArrayList<String> phones,
            ArrayList<String> names)
    {
        ArrayList<Integer> idList = new ArrayList<Integer>();

        Cursor cursor = (currentContactPartition == null) ? null : currentContactPartition.getCursor();
        if (cursor == null)
        {
            ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, cursor is null");
            return idList;
        }

        if (cursor.isClosed())
        {
            ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, cursor is closed");
            return idList;
        }

        if (phones == null)
        {
            ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, phones is null");
            return idList;
        }

        if (names == null)
        {
            ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, names is null");
            return idList;
        }

        if (names.size() != phones.size())
        {
            ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, names.size() != phones.size()");
            return idList;
        }

        // Caller numbers are normalised with PhoneNumberHelper.formatNumber and written back into
        // phones, so cursor numbers formatted the same way can be found with indexOf.
        for (int i = 0; i < phones.size(); i++)
        {
            String phone = phones.get(i);
            phone = PhoneNumberHelper.formatNumber(phone);
            phones.set(i, phone);
        }

        cursor.moveToFirst();
        cursor.moveToPrevious();

        int idListCount = 0;
        while (cursor.moveToNext())
        {
            int dataId = currentContactPartition.getContactsPresenter().getDataId(cursor);
            String phoneNumber = cursor.getString(currentContactPartition.getContactsPresenter()
                    .getPhoneNumberColIdx(cursor));

            String contactName = cursor.getString(currentContactPartition.getContactsPresenter()
                    .getContactNameColIdx(cursor));

            // A non-empty note name replaces the contact name for matching. A missing column,
            // shown by a negative index, keeps the contact name.
            int noteNameIndex = currentContactPartition.getContactsPresenter().getNoteNameColIdx(cursor);
            String noteName = "";
            if (noteNameIndex >= 0)
            {
                noteName = cursor.getString(noteNameIndex);
            }

            if (!TextUtils.isEmpty(noteName))
            {
                contactName = noteName;
            }

            // Rows with no name or no number cannot match and are skipped.
            if (TextUtils.isEmpty(contactName))
            {
                ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, dataId=" + dataId
                        + ",contactName is null or empty.");
                continue;
            }

            if (TextUtils.isEmpty(phoneNumber))
            {
                ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, dataId=" + dataId
                        + ",phoneNumber is null or empty.");
                continue;
            }

            phoneNumber = PhoneNumberHelper.formatNumber(phoneNumber);
            
            // indexOf finds only the first occurrence, so a number listed twice is compared only
            // against the name at its first index. Example: phones [100, 100] with names [A, B]
            // select a row 100/A but not a row 100/B.
            int phoneIndex = phones.indexOf(phoneNumber);
            if (phoneIndex >= 0)
            {
                ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, dataId=" + dataId
                        + " , phoneIndex >= 0");
                String name = names.get(phoneIndex);

                // Names must match exactly, case included. Ids already selected are left out, so
                // select gets only new ones.
                if (contactName.equals(name))
                {
                    boolean isSelected = mSelectionManager.isSelected(currentContactPartition
                            .getContactsPresenter().getPhoneNumberUri(), Integer.valueOf(dataId));
                    if (!isSelected)
                    {
                        idList.add(Integer.valueOf(dataId));
                        idListCount += 1;
                    }
                }
                else
                {
                    ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, dataId=" + dataId + ","
                            + "contactName(" + IoUtils.getConfusedText(contactName)
                            + ") not equals name(" + IoUtils.getConfusedText(name) + ")");
                }
            }
        }
        ECLog.i(TAG, "getSelectedIdListByPhonesAndNames, idListCount is " + idListCount);
        return idList;
    }

    /**
     * Prefers the tag stored under typeId and falls back to the unkeyed tag, matching the two ways
     * getView stores holders.
     */
    private ViewHolder getViewHolderByTypeId(View view, int typeId)
    {
        ViewHolder viewHolder = null;
        if (null != view)
        {
            if (typeId != 0 && null != view.getTag(typeId))
            {
                viewHolder = (ViewHolder) view.getTag(typeId);
            }
            else if (null != view.getTag())
            {
                viewHolder = (ViewHolder) view.getTag();
            }
        }
        return viewHolder;
    }

    /**
     * Maps a view type to the resource id used as its tag key. An unknown type, or a failed
     * resource lookup, gives 0.
     */
    private int getTypeIdByType(int type)
    {
        int typeId = 0;
        String typeIdResName = "";
        switch (type)
        {
            case TYPE_SELECT_ALL:
                typeIdResName = "tag_pick_contacts_select_all";
                break;

            case TYPE_PHONE_CONTACT_INDICATOR:
                typeIdResName = "tag_pick_contacts_phone_contact_indicator";
                break;

            case TYPE_PHONE_CONTACT:
                typeIdResName = "tag_pick_contacts_phone_contact";
                break;

            case TYPE_LOCAL_CONTACT_HEADER:
                typeIdResName = "tag_pick_contacts_local_contact_header";
                break;

            case TYPE_LOCAL_CONTACT:
                typeIdResName = "tag_pick_contacts_local_contact";
                break;

            default:
                break;
        }
        if (!TextUtils.isEmpty(typeIdResName))
        {
            try
            {
                typeId = ResourceUtil.getId(getContext(), typeIdResName);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "getTypeIdByType exception.");
            }
        }
        return typeId;
    }

    /**
     * A single holder class serves every row type. Each create method fills only the fields its
     * layout has, and the rest stay null.
     */
    private class ViewHolder
    {
        //phone contacts indicator
        TextView phoneEntryLabel;

        ImageView indicator;

        //header
        TextView header;
        
        //selectall
        TextView count;
        
        //item
        TextView contactName;

        TextView secondary;

        FrameLayout photoFrameLayout;

        CheckBox checkBox;

        TextView indexer;
        
    }

}
