/*
 * Adapts an expandable picker list of groups: the first row is an optional select-all entry,
 * followed by one row per group from a group cursor, each expanding to that group's members from a
 * separate member cursor. Partitions supply the row order. A map from group-cursor row to
 * member-cursor rows is rebuilt whenever either cursor is replaced, and the child methods read
 * members through that map. Checked state lives in the shared selection manager, keyed by a
 * group-type string and a member-type string, and the adapter re-reads it on every bind. The
 * listener hears about selection changes and about clicks on a row's expand indicator.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.partition.ContactPartition;
import lte.trunk.terminal.contacts.contactlist.partition.EntryPartition;
import lte.trunk.terminal.contacts.contactlist.partition.PartitionManager;
import lte.trunk.terminal.contacts.egroup.list.EGroupEncryptGroupManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Click listener for the expand indicator frame of each group row; bindGroupView registers this
 * adapter on it.
 */
public class PickEGroupAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

    private static final String TAG = "PickEGroupAdapter";

    /**
     * Used both as partition ids and as group view types, so getGroupTypeCount must stay greater
     * than the largest of them.
     */
    public static final int TYPE_SELECT_ALL = 0;

    public static final int TYPE_EGROUP = 1;

    private static final int TYPE_NUMBER = 2;

    /**
     * Backgrounds applied to the expand indicator; loaded once in initResources from the adapter's
     * context.
     */
    private Drawable DRAWABLE_EXPANDED;

    private Drawable DRAWABLE_COLLAPSED;

    /**
     * Extra pixels added to the right edge of the indicator's touch area in setTouchDelegate.
     */
    private int DELEGATE_EXTENSION;

    private Context mContext;

    private OnEGroupOperationListener mListener;

    private ContactListSelectionManager mSelectionManager;

    private PartitionManager mPartitionManager;

    /**
     * Content URI strings used only as keys in the selection manager, so group and member
     * selections are tracked separately.
     */
    public static final String SELECTION_BTRUNC_GROUP_TYPE = EContactsContract.BtruncGroups.CONTENT_URI.toString();

    public static final String SELECTION_GROUP_TYPE = EContactsContract.Groups.CONTENT_URI.toString();

    /**
     * Selection key for group rows, picked once in the constructor from the trunking mode; every
     * group select, unselect and count call uses it.
     */
    private String mSelectionGroupType;

    public static final String SELECTION_MEMBER_TYPE = EContactsContract.GroupsMembers.CONTENT_URI.toString();

    private String mSelectionMemberType = SELECTION_MEMBER_TYPE;

    /**
     * Keys are row positions in the group cursor; values are the member-cursor row positions of
     * that group's members, in member-cursor order.
     */
    private LinkedHashMap<Integer, ArrayList<Integer>> mPositionMap;

    private EGroupEncryptGroupManager mEncryptGroupManager = null;

    /**
     * Member rows for all groups, read by row position through mPositionMap; getChildView returns
     * null while it is unset.
     */
    private Cursor mEGroupMemberCursor;

    public PickEGroupAdapter(Context cotnext, ContactListSelectionManager selectionManager, OnEGroupOperationListener listener) {
    	// The mode is read only here, so the adapter must be rebuilt if the mode changes.
    	if(TDUtils.isBtruncMode()){
    		mSelectionGroupType = SELECTION_BTRUNC_GROUP_TYPE;
    	}else {
    		mSelectionGroupType = SELECTION_GROUP_TYPE;
    	}
        mContext = cotnext;
        mSelectionManager = selectionManager;
        mListener = listener;
        mPositionMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
        mPartitionManager = new PartitionManager();
        mEncryptGroupManager = new EGroupEncryptGroupManager(mContext);

        // TouchScreen不需要显示全选项
        if (!BuildUtil.isTouchScreen()) {
            // The select-all partition is added before any group partition, so when present it
            // takes group position 0 and groups follow it.
            addSelectAllItem();
        }
        initResources();
        // No group partition exists yet, so this returns without building anything; the map is
        // filled later by the cursor setters.
        initGroupChildMap();
    }

    /**
     * Releases the encryption-group manager; call once the adapter is no longer shown.
     */
    public void release(){
    	if(mEncryptGroupManager != null){
    		mEncryptGroupManager.release();
    	}
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Children and groups are identified by position only; the real ids come from getChildId
        // and getGroupId.
        return childPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {

        // Translates the list position into a position inside its partition, which is the
        // group-cursor row used as the map key.
        int PosInPartition = mPartitionManager.getPositionInPartition(groupPos);
        ArrayList<Integer> tList = mPositionMap.get(PosInPartition);
        if(tList == null || tList.get(childPos) == null){
            return -1;
        }
        // Moves the shared member cursor, so any caller that depends on its current row must
        // reposition it afterwards.
        mEGroupMemberCursor.moveToPosition(tList.get(childPos));
        return mEGroupMemberCursor.getInt(mEGroupMemberCursor.getColumnIndex("_id"));
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean bool, View convertView, ViewGroup parent) {

        ChildViewHolder holder = null;
        if (mEGroupMemberCursor == null) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
            		ResourceUtil.getLayoutId(mContext, "contactlist_item_emember_checkable"), null);
            holder = createChildView(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        bindChildView(groupPos, childPos, holder);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {

        // Groups whose id matches no member row have no map entry and report zero children.
        int PosInPartition = mPartitionManager.getPositionInPartition(groupPos);
        if(mPositionMap == null || mPositionMap.get(PosInPartition) == null){
            return 0;
        }

        return mPositionMap.get(PosInPartition).size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return groupPos;
    }

    @Override
    public int getGroupCount() {
        return mPartitionManager.getCount();
    }

    @Override
    public long getGroupId(int groupPos) {
        // Only group rows have a database id; the select-all row and a missing cursor both yield
        // -1.
        int partitionIndex = mPartitionManager.getPartitionByPosition(groupPos).getPartitionId();

        if (partitionIndex == TYPE_EGROUP) {
            Cursor tCursor = ((ContactPartition) mPartitionManager.getPartition(TYPE_EGROUP)).getCursor();

            if (tCursor != null) {
                int PosInPartition = mPartitionManager.getPositionInPartition(groupPos);
                tCursor.moveToPosition(PosInPartition);
                return tCursor.getInt(tCursor.getColumnIndex("_id"));
            }
        }

        return -1;
    }

    @Override
    public int getGroupTypeCount() {
        // Two view types: select-all and group rows, matching the partition ids returned by
        // getGroupType.
        return 2;
    }

    @Override
    public int getGroupType(int groupPos) {
        return mPartitionManager.getPartitionByPosition(groupPos).getPartitionId();
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        int rowViewType = getGroupType(groupPos);

        // A recycled view keeps its holder in the plain tag; the group position sits under a
        // separate keyed tag, so the two do not collide.
        if (convertView != null) {
            if (convertView.getTag() != null) {
                holder = (GroupViewHolder) convertView.getTag();
            }
        } else {
            switch (rowViewType) {
                case TYPE_SELECT_ALL:
                    convertView = LayoutInflater.from(mContext).inflate(
                    		ResourceUtil.getLayoutId(mContext, "contactlist_item_selectall"), null);
                    holder = createSelectAllView(convertView);
                    break;
                case TYPE_EGROUP:
                    convertView = LayoutInflater.from(mContext).inflate(
                    		ResourceUtil.getLayoutId(mContext, "contactlist_item_egroup_checkable"), null);
                    holder = createGroupView(convertView);
                    break;
                default:
            }
            // An unknown row type leaves holder null, so such a row gets no tag and no binding.
            if (holder != null && convertView != null) {
                convertView.setTag(holder);
            }
        }

        if (holder != null) {
            switch (rowViewType) {
                case TYPE_SELECT_ALL:
                    bindSelectAllView(holder);
                    break;
                case TYPE_EGROUP:
                    // The position tag is written even when the group partition is missing,
                    // because onClick reads it from the row.
                    if (mPartitionManager.isPartitionExist(TYPE_EGROUP)) {
                        bindGroupView(holder, groupPos, isExpanded);
                    }
                    // Rewritten on each bind because recycled views move between positions;
                    // onClick reads it back to tell the listener which group was tapped.
                    convertView.setTag(ResourceUtil.getId(mContext, "tag_contactlist_group_position"), groupPos);
                    break;
                default:
            }
        }

        return convertView;
    }

    /**
     * Reuses the existing group partition when there is one, then rebuilds the child map against
     * the new cursor.
     */
    public void setGroupCursor(Cursor cursor) {
        addGroupPartition(cursor);
        initGroupChildMap();
    }

    public void setChildCursor(Cursor cursor) {
        mEGroupMemberCursor = cursor;
        // The map is built only when both cursors are present, so the two setters may be called in
        // either order.
        initGroupChildMap();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the _id column values of the cursors, which stay with their rows across reloads.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    public void selectAll() {

    	// Returns quietly when no group partition or cursor exists yet.
    	Cursor tGroupCursor = getGroupCursor();
        if (tGroupCursor == null){
            return;
        }
        // Only ids not yet selected are passed on, so groups already checked are not selected a
        // second time.
        ArrayList<Integer> idlist = getSelectionIdList(tGroupCursor);
        mSelectionManager.select(mSelectionGroupType, idlist);
        mListener.onGroupSelectChange();
    }

    public void unselectAll() {
        // Clears every group selection under the current key; member selections are left as they
        // are.
        mSelectionManager.unselect(mSelectionGroupType);
        mListener.onGroupSelectChange();
    }

    public boolean isSelectAllChecked() {
        // On vehicle terminals an empty group list never shows select-all as checked; elsewhere
        // zero groups with zero selected compares equal and returns true.
        if(BuildUtil.isVehicleTerminal()){
            if(mPartitionManager.getPartitionCount(TYPE_EGROUP) > 0){
                return mPartitionManager.getPartitionCount(TYPE_EGROUP) == mSelectionManager.getSelectedCount(mSelectionGroupType);
            }else{
                return false;
            }
        }else{
            // Example: 10 groups with 10 selected returns true; 10 with 9 selected returns false.
            return mPartitionManager.getPartitionCount(TYPE_EGROUP) == mSelectionManager.getSelectedCount(mSelectionGroupType);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the indicator frame registers this listener, so other views are ignored.
        if (v.getId() == ResourceUtil.getId(mContext, "group_indicator")) {
            // Relies on the indicator frame's direct parent being the row view that getGroupView
            // tagged with the group position.
            View view = (View) v.getParent();
            mListener.onToggleGroupExpand((Integer) view.getTag(ResourceUtil.getId(mContext, "tag_contactlist_group_position")));
        }
    }

    public void onGroupItemChecked(View view, long id) {
        // The checkbox is set from the manager after toggling, so it shows the stored state rather
        // than flipping on its own.
        mSelectionManager.toggle(mSelectionGroupType, (int) id);
        GroupViewHolder groupViewHolder = (GroupViewHolder) view.getTag();
        // The view must be a group row whose tag holds a GroupViewHolder.
        groupViewHolder.checkBox.setChecked(mSelectionManager.isSelected(mSelectionGroupType, (int) id));
    }
    
    public void onChildItemChecked(View view, long id) {
        // Member ids share one key across all groups, so the same member _id is checked under
        // every group that shows it.
        mSelectionManager.toggle(mSelectionMemberType, (int) id);
        ChildViewHolder childViewHolder = (ChildViewHolder) view.getTag();
        childViewHolder.checkBox.setChecked(mSelectionManager
                .isSelected(mSelectionMemberType, (int) id));
    }
    

    private ChildViewHolder createChildView(View convertView) {
        ChildViewHolder holder = new ChildViewHolder();
        holder.memberName = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "name"));
        holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(mContext, "member_checkbox"));
        return holder;
    }
    
     private void bindChildView(int groupPos, int childPos, ChildViewHolder holder) {

        int PosInPartition = mPartitionManager.getPositionInPartition(groupPos);
        ArrayList<Integer> tList = mPositionMap.get(PosInPartition);
        if (tList == null || tList.get(childPos) == null) {
            return;
        }

        mEGroupMemberCursor.moveToPosition(tList.get(childPos));
        // The shown text is the member_userid column; null becomes an empty string.
        String eMemberName = mEGroupMemberCursor.getString(mEGroupMemberCursor.getColumnIndex("member_userid"));
        holder.memberName.setText(eMemberName == null ? "" : eMemberName);

        int eMemberID = mEGroupMemberCursor.getInt(mEGroupMemberCursor.getColumnIndex("_id"));
        // Checked state is read fresh on each bind, so recycled rows never keep a stale check.
        holder.checkBox.setChecked(mSelectionManager.isSelected(mSelectionMemberType, eMemberID));
    }

    private GroupViewHolder createGroupView(View convertView) {
        GroupViewHolder holder = new GroupViewHolder();
        // Only group rows fill these fields; select-all rows fill count and checkBox instead.
        holder.groupIndicatorFrame = (FrameLayout) convertView.findViewById(ResourceUtil.getId(mContext, "group_indicator"));
        holder.memberCount = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "count"));

        holder.groupIndicator = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "indicator"));

        holder.groupNameFrame = (View) convertView.findViewById(ResourceUtil.getId(mContext, "name_frame"));
        holder.groupName = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "name"));
        holder.encrypt = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "encrypt_bg"));
        holder.encrypt2 = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "encrypt_bg2"));
        holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(mContext, "group_checkbox"));

        return holder;
    }

    private GroupViewHolder createSelectAllView(View convertView) {
        GroupViewHolder holder = new GroupViewHolder();
        // Select-all rows share the group holder class but use just these two fields.
        holder.count = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "count"));
        holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(mContext, "checkbox"));
        return holder;
    }

    /**
     * Binds one group row: name and checked state from the group cursor, indicator artwork and
     * touch area, then the encryption icon layout chosen by terminal type.
     */
    @SuppressLint("InlinedApi")
	private void bindGroupView(GroupViewHolder holder, int groupPos, boolean isExpanded) {
        ContactPartition partition = (ContactPartition) mPartitionManager.getPartition(TYPE_EGROUP);
        Cursor tCursor = partition.getCursor();

        if (tCursor == null) {
            return;
        }

        int PosInPartition = mPartitionManager.getPositionInPartition(groupPos);
        tCursor.moveToPosition(PosInPartition);

        String egroupName = tCursor.getString(tCursor.getColumnIndex("group_name"));

        int gid = tCursor.getInt(tCursor.getColumnIndex("_id"));
        String groupDN = tCursor.getString(tCursor.getColumnIndex("group_number"));
        // Both branches hide the member count and indicator; the indicator background is still set
        // below, so showing it again needs only a visibility change.
        if(BuildUtil.isTdTerminal()){
            holder.memberCount.setVisibility(View.GONE);
            holder.groupIndicator.setVisibility(View.GONE);
        }else{
            holder.memberCount.setVisibility(View.GONE);

            holder.groupIndicator.setVisibility(View.GONE);
        }
        // The background follows the expanded flag passed in by the list on each bind.
        if (isExpanded) {
            holder.groupIndicator.setBackground(DRAWABLE_EXPANDED);
        } else {
            holder.groupIndicator.setBackground(DRAWABLE_COLLAPSED);
        }

        // Set touch delegate for the group indicator.
        setTouchDelegate(holder.groupIndicatorFrame);
        // The touch delegate widens only the hit area; clicks still arrive here through onClick.
        holder.groupIndicatorFrame.setOnClickListener(this);

        holder.groupName.setText(egroupName == null ? "" : egroupName);
        holder.checkBox.setChecked(mSelectionManager.isSelected(mSelectionGroupType, gid));

        // Encryption is looked up by the group_number column, not by the row id.
        boolean isEncryptGroup = mEncryptGroupManager.bEncrypted(groupDN);
        //Touchscreen do the layout of group icon and name here
        if (BuildUtil.isTouchScreen()) {
            adjustEncryptIconLayoutForTouchTerminal(holder, isEncryptGroup);
        } else {
            adjustEncryptIconLayoutForCompactTerminal(holder, isEncryptGroup);
        }
    }
    
    /**
     * Defers the single-line versus multi-line check on the group name to onPostExecute, a later
     * main-thread callback, instead of reading the line count straight after setText.
     */
    private class LayoutConfigAsyncTask extends AsyncTask<GroupViewHolder, Integer, Integer> {

        private GroupViewHolder groupViewHolder;

        @Override
        protected Integer doInBackground(GroupViewHolder... params) {
            // Background work only keeps the holder; all view changes happen in onPostExecute on
            // the main thread.
            groupViewHolder = params[0];
            return null;
        }

        @SuppressLint("InlinedApi")
		@Override
        protected void onPostExecute(Integer result) {
            // A name wrapping to two or more lines gets the side icon encrypt and the name frame
            // is placed before it; a one-line name uses encrypt2 instead.
            if (groupViewHolder.groupName.getLineCount() > 1) {
                groupViewHolder.encrypt.setVisibility(View.VISIBLE);
                groupViewHolder.encrypt2.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupViewHolder.groupNameFrame
                        .getLayoutParams();
                groupViewHolder.encrypt.setVisibility(View.VISIBLE);
                lp.addRule(RelativeLayout.START_OF,
                        ResourceUtil.getId(mContext, "encrypt_bg"));
                groupViewHolder.groupNameFrame.setLayoutParams(lp);
            } else {
                groupViewHolder.encrypt.setVisibility(View.GONE);
                groupViewHolder.encrypt2.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Extends the view's hit rectangle to the right and installs it on the parent, so taps just
     * past the indicator still reach it.
     */
    private void setTouchDelegate(View view) {
        Rect bound = new Rect();
        view.getHitRect(bound);
        // Example: a hit rectangle spanning 0 to 40 with an extension of 24 becomes 0 to 64.
        bound.right += DELEGATE_EXTENSION;
        View parent = (View) view.getParent();
        // A parent holds one touch delegate, so this replaces any earlier one on the same parent.
        parent.setTouchDelegate(new TouchDelegate(bound, view));
    }

    @SuppressLint("InlinedApi")
	private void adjustEncryptIconLayoutForCompactTerminal(GroupViewHolder holder, boolean encrypt) {
        // addRule on the same verb overwrites the earlier anchor, so a recycled row switches
        // cleanly between icon and checkbox.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.groupNameFrame.getLayoutParams();

        // Encrypted groups put the name before the lock icon; others put it straight before the
        // checkbox.
        if(encrypt){
            holder.encrypt.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.START_OF,
                    ResourceUtil.getId(mContext, "encrypt_bg"));
        } else{
            holder.encrypt.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.START_OF,
                    ResourceUtil.getId(mContext, "group_checkbox"));
        }
        holder.groupNameFrame.setLayoutParams(lp);
    }
    
    @SuppressLint("InlinedApi")
	private void adjustEncryptIconLayoutForTouchTerminal(GroupViewHolder holder, boolean encrypt) {
        // Resets the icon and anchor first, because a recycled row may still show another group's
        // encrypted layout.
        holder.encrypt.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.groupNameFrame.getLayoutParams();
        lp.addRule(RelativeLayout.START_OF, ResourceUtil.getId(mContext, "group_checkbox"));
        holder.groupNameFrame.setLayoutParams(lp);
        if (encrypt) {
            // A new task per bind; only encrypted groups wait for the line-count check.
            new LayoutConfigAsyncTask().execute(holder);
        } else {
            holder.encrypt.setVisibility(View.GONE);
            holder.encrypt2.setVisibility(View.GONE);
        }
    }

    private void bindSelectAllView(GroupViewHolder holder) {
        // Recomputed on each bind, so the header changes only once the list redraws after a
        // selection change.
        holder.checkBox.setChecked(isSelectAllChecked());
        holder.count.setText(buildHeaderString());
        holder.count.setVisibility(View.VISIBLE);
    }

    private String buildHeaderString() {
        int selectCount = mSelectionManager.getSelectedCount(mSelectionGroupType);
        int allCount = mPartitionManager.getPartitionCount(TYPE_EGROUP);
        // Example: 3 selected of 10 groups gives "3/10".
        return selectCount + "/" + allCount;
    }

    private void addSelectAllItem() {
        // Partition id TYPE_SELECT_ALL makes getGroupType return the select-all view type for this
        // row.
        mPartitionManager.add(new EntryPartition(mContext, TYPE_SELECT_ALL));
    }

    private void addGroupPartition(Cursor cursor) {

        // Replacing the cursor on the existing partition keeps one group partition and leaves the
        // select-all row at its position.
        if (mPartitionManager.isPartitionExist(TYPE_EGROUP)) {
            ContactPartition eGgroupPartition = (ContactPartition) mPartitionManager.getPartition(TYPE_EGROUP);
            eGgroupPartition.setCursor(cursor);
        } else {
            mPartitionManager.add(new ContactPartition(mContext, TYPE_EGROUP, cursor));
        }

    }

    private void initResources() {
        // Loaded once at construction; ResourceUtil turns the names into resource ids for this
        // context.
        DRAWABLE_EXPANDED = mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "contactlist_pick_egroup_expanded"));
        DRAWABLE_COLLAPSED = mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "contactlist_pick_egroup_collapsed"));
        // getDimension returns a float in pixels, and the cast truncates it, so 12.75 becomes 12.
        DELEGATE_EXTENSION = (int) mContext.getResources().getDimension(ResourceUtil.getDimenId(mContext, "contactlist_pick_egroup_group_indicator_touch_delegate_extension"));
    }

    /**
     * Rebuilds mPositionMap in two passes: members are grouped by their group_id column, then each
     * group row picks up the list for its own _id.
     */
    @SuppressLint("UseSparseArrays")
	private void initGroupChildMap() {

        Cursor tGroupsCursor = null, tMembersCursor = null;

        if (mPartitionManager.isPartitionExist(TYPE_EGROUP)) {
            tGroupsCursor = ((ContactPartition) mPartitionManager.getPartition(TYPE_EGROUP)).getCursor();
            tMembersCursor = mEGroupMemberCursor;
        }

        // Returns before clearing when a cursor is missing, so the earlier map stays in place.
        if (tGroupsCursor == null || tMembersCursor == null) {
            return;
        }

        // Cleared only once both cursors are known, so stale entries from old cursors never
        // survive a rebuild.
        mPositionMap.clear();

        HashMap<Integer, ArrayList<Integer>> lGidHashMap = new HashMap<>();
        // moveToFirst then moveToPrevious puts the cursor before the first row, so the loop below
        // visits every row; on an empty cursor moveToNext is false at once.
        tMembersCursor.moveToFirst();
        tMembersCursor.moveToPrevious();
        int gid;
        // Example: member rows 0, 1, 2 with group_id 7, 9, 7 give {7: [0, 2], 9: [1]}.
        while (tMembersCursor.moveToNext()) {
            gid = tMembersCursor.getInt(tMembersCursor.getColumnIndex("group_id"));
            if (lGidHashMap.containsKey(gid)) {
                lGidHashMap.get(gid).add(tMembersCursor.getPosition());
            } else {
                ArrayList<Integer> idlist = new ArrayList<Integer>();
                idlist.add(tMembersCursor.getPosition());
                lGidHashMap.put(gid, idlist);
            }

        }

        // Continuing the example: group rows 0 and 1 with _id 9 and 7 give the map {0: [1], 1: [0,
        // 2]}.
        tGroupsCursor.moveToFirst();
        tGroupsCursor.moveToPrevious();
        ArrayList<Integer> newlist;
        while (tGroupsCursor.moveToNext()) {
            gid = tGroupsCursor.getInt(tGroupsCursor.getColumnIndex("_id"));
            if (lGidHashMap.get(gid) != null) {
                // A copy is stored so later changes to the scratch map cannot touch the adapter's
                // lists.
                newlist = new ArrayList<Integer>(lGidHashMap.get(gid));
                mPositionMap.put(tGroupsCursor.getPosition(), newlist);
            }
        }
    }
    
     private Cursor getGroupCursor() {
        if (!mPartitionManager.isPartitionExist(TYPE_EGROUP)) {
            return null;
        }
        return ((ContactPartition) mPartitionManager.getPartition(TYPE_EGROUP)).getCursor();
    }
     
    /**
     * Collects the _id of every group row not yet selected under the current group key, walking
     * the whole cursor from the start.
     */
    private ArrayList<Integer> getSelectionIdList(Cursor pCursor){
    	pCursor.moveToFirst();
        pCursor.moveToPrevious();
        int id;
        int i = 0;
        ArrayList<Integer> idlist = new ArrayList<Integer>();
        while (pCursor.moveToNext()) {     
                id = pCursor.getInt(pCursor.getColumnIndex("_id"));
                if(!mSelectionManager.isSelected(mSelectionGroupType, id)){
                	idlist.add(id);
                	i++;
                }
            }
		return idlist;
    }
    
     /**
      * Selects the groups whose number and name both match a pair in the parallel lists, then
      * tells the given listener rather than mListener.
      */
     public void selectByNumbersAndNames(ArrayList<String> numbers, ArrayList<String> names, OnEGroupOperationListener listener) {  	
    	 Cursor tGroupCursor = getGroupCursor();
         if (tGroupCursor == null){
        	 ECLog.i(TAG, "selectByNumbersAndNames groupCursor is null, return. ");
             return;
         }
         // Returns an empty list when either list is null or their sizes differ, so nothing is
         // selected in those cases.
         ArrayList<Integer> idList = getSelectedIdListByNumbersAndNames(tGroupCursor,numbers,names);
         // Errors from the selection manager or the listener are logged and swallowed, so the
         // caller is not told of a failure.
         try {
        	 mSelectionManager.select(mSelectionGroupType, idList);
        	 if(listener != null){
        		 listener.onGroupSelectChange();
        	 }
         } catch (Exception e) {
        	 ECLog.e(TAG, "selectByNumbersAndNames exception:" + e.getMessage());
         }
    }

    private ArrayList<Integer> getSelectedIdListByNumbersAndNames(Cursor cursor,
                                                                  ArrayList<String> numbers,
                                                                  ArrayList<String> names) {

        // numbers and names are parallel lists: entry i of names is the name expected for entry i
        // of numbers.
        ArrayList<Integer> idList = new ArrayList<Integer>();
        if(cursor == null){
        	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, cursor is null");
            return idList;
        }

        ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, cursor count is "+cursor.getCount());
        if(numbers == null){
        	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, numbers is null");
            return idList;
        }

        if(names == null){
        	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, names is null");
            return idList;
        }
        // Unequal sizes would break the index pairing used below, so no group is matched at all.
        if(names.size() != numbers.size()){
        	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, names.size() != numbers.size()");
            return idList;
        }

        int id = 0;
        String groupName = null;
        String groupNumber = null;
        String name = null;

        cursor.moveToFirst();
        cursor.moveToPrevious();
        int idListCount = 0;
        boolean is3GPPMode51 = TDUtils.is3GPPMode();
        boolean isBtruncMode = TDUtils.isBtruncMode();
        String cc = CountryCodeUtils.getCountryCode();

        // Reads each group row's id, number and name and keeps the id when the number's matching
        // name equals the group name.
        while (cursor.moveToNext()) {
            
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            groupNumber = cursor.getString(cursor.getColumnIndex("group_number"));
            groupName = cursor.getString(cursor.getColumnIndex("group_name"));
            
            // Rows missing a name or a number can never match and are skipped.
            if(TextUtils.isEmpty(groupName)){
            	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, groupName is null or empty.");
                continue;
            }
            
            if(TextUtils.isEmpty(groupNumber)){
            	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, groupNumber is null or empty.");
                continue;
            }
            
            //判断号码是否存在于传入号码列表中
            int groupNumberIndex = numbers.indexOf(groupNumber);
            // An exact match is tried first; only when it fails is the stored number stripped and
            // looked up again.
            if(groupNumberIndex < 0){  //如果号码不存在，判断是否为号码长摇场景,如果是号码长摇场景,去掉传入号码中的号码类型即可
                // Every "tel:" in the stored number is removed; for example "tel:1001" is then
                // looked up as "1001".
                if (is3GPPMode51 || groupNumber.startsWith("tel:")) {
                	groupNumberIndex = numbers.indexOf(groupNumber.replace("tel:", ""));
                } else if (isBtruncMode && !TextUtils.isEmpty(cc)) {
                	// String.replace removes every occurrence of the country code, not only a
                	// leading one; with a code of 44, "441001" becomes "1001".
                	groupNumberIndex = numbers.indexOf(groupNumber.replace(cc, ""));
				}
            }
            
            // indexOf gives the first match, so with repeated numbers only the first paired name
            // is compared.
            if(groupNumberIndex < 0){
            	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, groupNumber is " + IoUtils.getConfusedText(groupNumber) + ", groupName is " + IoUtils.getConfusedText(groupName)+ ", groupIndex < 0");
                continue;
            }
            
            //判断名称是否存在于传入名称列表
            name = names.get(groupNumberIndex);
            // Names must match exactly, case included; a matching number with another name is
            // logged and skipped.
            if(groupName.equals(name)){
            	// Groups already selected are left out, so select receives only new ids.
            	boolean isSelected = mSelectionManager.isSelected(mSelectionGroupType, id);
                if (!isSelected) {
                    idList.add(id);
                    idListCount++;
                }
            } else {
            	ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, id="+id+",groupName("+IoUtils.getConfusedText(groupName)+") not equals name("+IoUtils.getConfusedText(name)+")");
            }
        }

        ECLog.i(TAG, "getSelectedIdListByNumbersAndNames, idListCount is "+idListCount);
        return idList;
    }

    /**
     * Callbacks from the adapter: onGroupSelectChange after select-all, unselect-all or a
     * name-and-number selection, and onToggleGroupExpand with the position of the row whose
     * indicator was tapped.
     */
    public interface OnEGroupOperationListener {
        public void onGroupSelectChange();

        public void onToggleGroupExpand(int clickedGroupPosition);
    }

    /**
     * Shared by select-all and group rows; each create method fills only the fields its layout
     * has, leaving the others null.
     */
    private class GroupViewHolder {
        FrameLayout groupIndicatorFrame;

        ImageView groupIndicator;

        TextView memberCount;

        View groupNameFrame;

        TextView groupName;

        ImageView encrypt;

        ImageView encrypt2;

        TextView count;

        CheckBox checkBox;
    }
    
    /**
     * Holds the member name and checkbox of a child row, stored in the row's tag for reuse.
     */
    private class ChildViewHolder {
        TextView memberName;

        CheckBox checkBox;
    }
}
