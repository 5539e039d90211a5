/*
 * Feeds an expandable list where each top-level row is a cluster read from one cursor and each
 * child row is a group read from a second member cursor, with checkboxes recording which groups
 * are marked for scanning. setEclusterCursor must run before setChildCursor, because the second
 * call rebuilds every lookup map by joining member rows to cluster rows through the cluster id,
 * and it stops early if no cluster cursor is held. Check state lives in mChildSelectMap keyed by
 * group number, so a group listed under several clusters shares one state. Cluster clicks toggle
 * all members and onChildItemChecked toggles one group; both keep the selected count within 100
 * minus the implicit groups, and cluster clicks are reported to an OnEGroupOperationListener.
 */
package lte.trunk.terminal.contacts.egroup.scanlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.egroup.list.EGroupEncryptGroupManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class EditEGroupScanListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private static final int TYPE_NUMBER = 2;

    public static final int TYPE_ELUSTER = 1;

    /**
     * Cluster number whose row shows the localized default cluster label in bindGroupView instead
     * of the stored ecluster_name.
     */
    private static final String DEFAULT_ECLUSTER = "0";

    /**
     * Holds group numbers of implicit, non-broadcast member rows; only its size is read, as the
     * number of slots taken off the selection cap.
     */
    private ConcurrentHashMap<String, Boolean> mImplicitGroupMap;

    /**
     * Checked state per group number (group_dn) for non-implicit groups only. It is keyed by
     * number, not by cluster, so the same group under two clusters flips in both.
     * getSelectedScanGroup hands out this map itself.
     */
    private ConcurrentHashMap<String, Boolean> mChildSelectMap;

    // key -- eclusterPosition ; value -- true/false
    private ConcurrentHashMap<Integer, Boolean> mGroupSelectMap;

    /**
     * Cluster id to display label, filled by initEclusterMap; getGroup reaches it through
     * mEclusterArrayList.
     */
    private ConcurrentHashMap<Integer, String> mEclusterMap;

    // <key --eclusterPosition ,value--- ArrayList<EGroup position>>
    private ConcurrentHashMap<Integer, ArrayList<Integer>> mPositionMap;

    /**
     * Distinct cluster ids in the order first met in the cluster cursor; getGroup reads it by
     * group position.
     */
    private ArrayList<Integer> mEclusterArrayList;

    /**
     * Cluster rows. Its row count is the group count, and its row position is the group position
     * used as the key in mPositionMap, mGroupSelectMap and mEclusterAndMemberHashMap.
     */
    private Cursor mEclusterCursor;

    /**
     * Group rows, one per cluster membership. Child rows are reached by moving this one shared
     * cursor to positions stored in mPositionMap, so every read changes its current position.
     */
    private Cursor mEClusterMemberCursor;

    private String TAG = "EditEGroupScanListAdapter";

    /**
     * Pixels added to the right edge of the expand indicator's touch area, read from a dimension
     * resource in initResources.
     */
    private int DELEGATE_EXTENSION;

    /**
     * Indicator backgrounds for expanded and collapsed clusters, picked by screen type in
     * initResources.
     */
    private int DRAWABLE_EXPANDED;

    private int DRAWABLE_COLLAPSED;

    private Context mContext;

    private OnEGroupOperationListener mListener;

    /**
     * Distinct numbers of groups whose group_type is DYNAMIC_GROUP, implicit ones included;
     * isDynamicEcluster tests membership and getCheckedCount subtracts its size.
     */
    private ArrayList<String> mDynamicGroupList;

    /**
     * Non-implicit groups whose ban_scan_edit equals BAN_SCAN_EDIT, whatever their scannable
     * value.
     */
    private ArrayList<String> mBanScanGroupList;

    /**
     * The part of mBanScanGroupList whose scannable is 1; returned by getBanEditScanGroupList and
     * used in 3GPP counting.
     */
    private ArrayList<String> mBanEditScanGroupList;

    // key -- eclusterPosition ;value--- eclusterMember
    ConcurrentHashMap<Integer, ArrayList<String>>mEclusterAndMemberHashMap;

    //只在3GPP使用，计算选中组的时将这些组过滤掉。
    private HashSet<String> mImplicitLastScannableGroupSet;

    /**
     * Built with the context in the constructor; release passes the release call on to it.
     */
    private EGroupEncryptGroupManager mEncryptGroupManager;

    /**
     * Group type kept out of mImplicitGroupMap, so implicit groups of this type do not shrink the
     * selection cap.
     */
    private static final int BROADCAST_GROUP = 255;
    /**
     * ban_scan_edit value marking a group whose check state the user cannot change. Every test
     * calls equals on this constant, so a null column value counts as not banned.
     */
    private static final String BAN_SCAN_EDIT = "1";

    //非隐式组
    private static final int NO_IMPLICIT_EGROUP = 0;
    public static final int TYPE_SELECT_ALL = 0;
    private static final int SCANNBLE_OFF = 0;
    /**
     * Group type of dynamic groups; unless mIsScanSwitchCap is set, their rows are drawn as not
     * editable and clicks on them are ignored.
     */
    private static final int DYNAMIC_GROUP = 3;

    //inout切换是否放开能力
    private Boolean mIsScanSwitchCap = false;

    /**
     * One Toast reused for every cap warning, so repeated refusals update its text instead of
     * creating new toasts.
     */
    private Toast toast;

    public static final String SELECTION_GROUP_TYPE = EContactsContract.Groups.CONTENT_URI.toString();

    public static final String SELECTION_MEMBER_TYPE = EContactsContract.GroupsMembers.CONTENT_URI.toString();

    /**
     * Creates the empty maps and resolves drawables and the touch extension; no cursor is held
     * until setEclusterCursor and setChildCursor are called.
     */
    public EditEGroupScanListAdapter(Context context, OnEGroupOperationListener listener) {
        mContext = context;
        mListener = listener;
        mChildSelectMap = new ConcurrentHashMap<String, Boolean>();
        mGroupSelectMap = new ConcurrentHashMap<Integer, Boolean>();
        mImplicitGroupMap = new ConcurrentHashMap<String, Boolean>();
        mPositionMap = new ConcurrentHashMap<Integer, ArrayList<Integer>>();
        mEncryptGroupManager = new EGroupEncryptGroupManager(mContext);
        mDynamicGroupList = new ArrayList<String>();
        mBanScanGroupList = new ArrayList<String>();
        mBanEditScanGroupList = new ArrayList<String>();
        mImplicitLastScannableGroupSet = new HashSet<String>();
        mEclusterAndMemberHashMap = new ConcurrentHashMap<Integer, ArrayList<String>>();

        // Resource ids depend on BuildUtil.isTouchScreen, so they are resolved once here rather
        // than on each bind.
        initResources();
    }

    public void release() {
        if (mEncryptGroupManager != null) {
            mEncryptGroupManager.release();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Reads group_name at the stored member position. The list asks only for children that
        // getChildrenCount reported, which is zero unless mPositionMap holds this group, so the
        // lookup below finds a list.
        if (mEclusterMap == null || mEclusterMap.size() == 0) {
            ECLog.i(TAG, "getChild: mEclusterMap is null or size is 0");
            return null;
        }

        int postion = mPositionMap.get(groupPosition).get(childPosition);

        // A stored position past the cursor's end yields null instead of a failed move.
        if (mEClusterMemberCursor != null && !mEClusterMemberCursor.isClosed()
                && mEClusterMemberCursor.getCount() > postion) {
            mEClusterMemberCursor.moveToPosition(postion);
            return mEClusterMemberCursor
                    .getString(mEClusterMemberCursor.getColumnIndex("group_name"));
        }
        return null;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Returns the member row's _id, or -1 when the group has no positions or the stored
        // position lies past the cursor's end.
        int memberid = -1;

        ArrayList<Integer> list = mPositionMap.get(groupPosition);

        if (list == null || list.get(childPosition) == null) {
            return memberid;
        }

        if (mEClusterMemberCursor != null && !mEClusterMemberCursor.isClosed()
                && mEClusterMemberCursor.getCount() > list.get(childPosition)) {
            mEClusterMemberCursor.moveToPosition(list.get(childPosition));
            memberid = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("_id"));
            return memberid;
        }
        return memberid;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Returns null while no open member cursor is held; otherwise the ChildViewHolder kept as
        // the view tag lets recycled rows skip findViewById.
        if (mEClusterMemberCursor == null) {
            ECLog.i(TAG, "getChildView: mEClusterMemberCursor is null");
            return null;
        }

        if (mEClusterMemberCursor.isClosed()) {
            ECLog.i(TAG, "getChildView: mEClusterMemberCursor is closed");
            return null;
        }

        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtil.getLayoutId(mContext, "ecluster_scanned_list_item_emember_checkable"), null);
            viewHolder = createChildView(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        ECLog.i(TAG, "getChildView: groupPosition is  " + groupPosition + " childPosition is " + childPosition);
        bindChildView(groupPosition, childPosition, viewHolder);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Counts only the non-implicit member positions recorded for the cluster, so a cluster
        // with only implicit members has no children.
        if (mEclusterMap == null || mPositionMap.get(groupPosition) == null) {
            return 0;
        }
        return mPositionMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Maps the group position to a cluster id through mEclusterArrayList, then to the label
        // stored in mEclusterMap.
        if (mEclusterMap == null || mEclusterMap.size() == 0) {
            ECLog.i(TAG, "getGroup:mEclusterMap is null or size is 0");
            return null;
        }
        return mEclusterMap.get(mEclusterArrayList.get(groupPosition));
    }

    @Override
    public int getGroupCount() {

        // The group count follows the held cursor; since setEclusterCursor ignores null, closed or
        // empty cursors, an earlier cursor stays in use after such a call.
        if (mEclusterCursor == null || mEclusterCursor.isClosed()) {
            ECLog.i(TAG, "getGroupCount: mEclusterCursor is null or closed");
            return 0;
        }
        return mEclusterCursor.getCount();
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Uses the cluster row's _id, which backs hasStableIds returning true.
        if (mEclusterCursor != null && !mEclusterCursor.isClosed() && mEclusterCursor.getCount() > groupPosition) {
            mEclusterCursor.moveToPosition(groupPosition);
            return mEclusterCursor.getInt(mEclusterCursor.getColumnIndex("_id"));
        }
        return -1;
    }

    @Override
    public int getGroupTypeCount() {

        // Reports two group view types, although every group row here is inflated from the same
        // layout.
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ElusterViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtil.getLayoutId(mContext, "ecluster_scanned_list_item_egroup_checkable"), null);
            viewHolder = createGroupView(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ElusterViewHolder) convertView.getTag();
        }
        ECLog.i(TAG, "getGroupView: groupPosition is  " + groupPosition);
        bindGroupView(viewHolder, groupPosition, isExpanded);

        // The position goes under a keyed tag so onClick and vehicleGroupClick can read it from
        // the parent of a clicked indicator, name frame or checkbox; the plain tag still holds the
        // view holder.
        convertView.setTag(ResourceUtil.getId(mContext, "tag_contactlist_group_position"), groupPosition);
        return convertView;
    }

    public void setEclusterCursor(Cursor cursor) {

        // Null, closed and empty cursors are ignored and the previous state kept. Member maps are
        // not rebuilt here, so setChildCursor must follow to index members against the new cluster
        // positions.
        if (cursor == null) {
            ECLog.i(TAG, "setEclusterCursor: Cursor is null");
            return;
        }

        if (cursor.isClosed()) {
            ECLog.i(TAG, "setEclusterCursor: Cursor is closed");
            return;
        }

        if (cursor.getCount() == 0) {
            ECLog.i(TAG, "setEclusterCursor: Cursor size is 0");
            return;
        }

        // initEclusterMap runs on the new cursor before it replaces mEclusterCursor, and it also
        // seeds mGroupSelectMap for each row.
        initEclusterMap(cursor);
        mEclusterCursor = cursor;
        ECLog.i(TAG, "setGroupCursor" + cursor.getCount());
    }

    /**
     * Stores the member cursor and rebuilds every selection and position map from it, which drops
     * the current check states and restores them from each row's scannable column.
     */
    public void setChildCursor(Cursor cursor) {
        if (cursor == null) {
            ECLog.i(TAG, "setChildCursor: Cursor is null");
            return;
        }
        if (cursor.isClosed()) {
            ECLog.i(TAG, "setChildCursor: Cursor is closed");
            return;
        }
        if (cursor.getCount() == 0) {
            ECLog.i(TAG, "setChildCursor: Cursor size is 0");
            return;
        }
        mEClusterMemberCursor = cursor;
        ECLog.i(TAG, "mEClusterMemberCursor" + mEClusterMemberCursor.getCount());
        initElusterChildMap();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the _id columns of both cursors.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        /**
         * 保证child可选中
         */
        return true;
    }

    @Override
    public void onClick(View v) {
        // The indicator frame toggles expansion through the listener; the parent of the clicked
        // view must carry the position tag set in getGroupView.
        if (v.getId() == ResourceUtil.getId(mContext, "group_indicator")) {
            View view = (View) v.getParent();
            int groupPosition = (Integer) view.getTag(ResourceUtil.getId(mContext, "tag_contactlist_group_position"));
            mListener.onToggleGroupExpand(groupPosition);
        }

        //nameFrame和group_checkbox都可以进行多选
        else if(v.getId() == ResourceUtil.getId(mContext, "name_frame")){
            // The name frame and group checkbox lead to the same cluster-wide toggle.
            vehicleGroupClick(v);
        }
        else if(v.getId() == ResourceUtil.getId(mContext, "group_checkbox")){
            vehicleGroupClick(v);
        }
        
    }

    public void vehicleGroupClick(View v) {

        // Reads the position tag from the clicked view's parent, updates selection, then tells the
        // listener; the listener is told even when the cap refused the change.
        View view = (View) v.getParent();
        int groupPosition = (Integer) view.getTag(ResourceUtil.getId(mContext, "tag_contactlist_group_position"));
        ECLog.i(TAG, "v.getId()==ResourceUtil.getId(mContext, group_select)) position=" + groupPosition);
        onGroupItemChecked(v, groupPosition);
        mListener.onGroupSelectChange();
    }

    public void onGroupItemChecked(View v, int groupPosition) {
        // Toggles every member of one cluster. mGroupSelectMap must hold the position, which
        // initEclusterMap seeds with false and bindGroupView refreshes, since its value is unboxed
        // below.
        ArrayList <Integer>list = mPositionMap.get(groupPosition);

        if (mEClusterMemberCursor == null || mGroupSelectMap == null || list == null || list.size() == 0) {
            ECLog.i(TAG, "onGroupItemChecked:mEClusterMemberCursor is null or size is 0");
            return;
        }
        // All later reads move the shared member cursor to positions from the list, so it must be
        // open.
        if (mEClusterMemberCursor.isClosed()) {
            ECLog.i(TAG, "onGroupItemChecked: mEClusterMemberCursor is closed");
            return;
        }

        // Deselecting: banned groups fall back to their scannable flag, dynamic groups stay
        // checked unless mIsScanSwitchCap is set, and every other member is unchecked.
        if (mGroupSelectMap.get(groupPosition)) {
            mGroupSelectMap.put(groupPosition, false);
            for (int i = 0; i < list.size(); i++) {
                mEClusterMemberCursor.moveToPosition(list.get(i));
                String eMemberNumber =
                        mEClusterMemberCursor.getString(mEClusterMemberCursor
                                .getColumnIndex("group_dn"));
                int groupType = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("group_type"));
                String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
                if(BAN_SCAN_EDIT.equals(banScanEdit)){
                    int scannable = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("scannable"));
                    if(scannable == 1){
                    	mChildSelectMap.put(eMemberNumber, true); 
                    }else{
                    	mChildSelectMap.put(eMemberNumber, false);
                    }
                }else if(mIsScanSwitchCap || DYNAMIC_GROUP != groupType){
                    mChildSelectMap.put(eMemberNumber, false);
                }else{
                	mChildSelectMap.put(eMemberNumber, true);
                }
            }

        }
        else {

            // Selecting: the flag is set before the cap test runs; bindGroupView later recomputes
            // it from the members.
            mGroupSelectMap.put(groupPosition, true);
            //点击后组内成员未被选中的数量
            int groupNotSelectedNum = 0;
            int groupBanEditNonScannGroupNum = 0;
            // First pass only counts: how many members are now unchecked, and how many are banned
            // with scannable 0 and so will stay unchecked.
            for (int i = 0; i < list.size(); i++) {
                mEClusterMemberCursor.moveToPosition(list.get(i));
                String eMemberNumber =
                        mEClusterMemberCursor.getString(mEClusterMemberCursor
                                .getColumnIndex("group_dn"));
                // Each listed position is a non-implicit row, and every non-implicit number got a
                // key in mChildSelectMap in initElusterChildMap, so this lookup has a value to
                // unbox.
                if (!mChildSelectMap.get(eMemberNumber)) {
                    groupNotSelectedNum ++;
                }

                String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
                if(BAN_SCAN_EDIT.equals(banScanEdit)){
                    int scannable = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("scannable"));
                    if(scannable == 0){
                        groupBanEditNonScannGroupNum ++;
                    }
                }
            }
            //getScanGroupCount 包含banedit但非scannable的组，需要舍弃
            ECLog.i(TAG, "onGroupItemChecked: getScanGroupCount count is " + getCountSelectedChecked() +
                    " group not selected count in this ecluster is " + IoUtils.getConfusedText(groupNotSelectedNum+"") +
                    " getCountImplicitAndDynaGroupSize is " + getCountImplicitGroupSize());
            ECLog.i(TAG, "onGroupItemChecked, groupBanEditNonScannGroupNum is " + IoUtils.getConfusedText(groupBanEditNonScannGroupNum + ""));

            // The members that would become checked, minus banned ones that stay unchecked, added
            // to the current count must fit in 100 less the implicit groups. Example: 90 checked,
            // 8 unchecked here of which 2 are banned with scannable 0, 5 implicit: 90 + 8 - 2 = 96
            // > 95, so nothing changes and the toast shows.
            if ((getCountSelectedChecked() + groupNotSelectedNum - groupBanEditNonScannGroupNum) <= (100 - getCountImplicitGroupSize())) {
                // Second pass applies the change: banned groups keep their scannable value and all
                // other members, dynamic ones included, become checked.
                for (int i = 0; i < list.size(); i++) {
                    mEClusterMemberCursor.moveToPosition(list.get(i));
                    String eMemberNumber =
                            mEClusterMemberCursor.getString(mEClusterMemberCursor
                                    .getColumnIndex("group_dn"));
                    String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
                	if(BAN_SCAN_EDIT.equals(banScanEdit)){
                    	int scannable = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("scannable"));
                    	if(scannable == 1){
                            mChildSelectMap.put(eMemberNumber, true);
                        }else{
                            mChildSelectMap.put(eMemberNumber, false);
                        }
                    }else{
                        mChildSelectMap.put(eMemberNumber, true);
                    }
                }
            }
            else {

                // The toast is built once and later only has its text reset before showing again.
                if (toast == null) {
                    toast =
                            Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "ecluster_scan_group_reach_max"), Toast.LENGTH_SHORT);
                }
                else {
                    toast.setText(ResourceUtil.getStringId(mContext, "ecluster_scan_group_reach_max"));
                }
                toast.show();
            }

        }

    }

    public void onChildItemChecked(View v, int groupPosition, int childPosition) {
    	// Toggles one group. Unchecking always succeeds; checking must keep
    	// getCountSelectedChecked() + 1 within 100 minus implicit groups. Example: 94 checked and
    	// 6 implicit gives 95 > 94, so it is refused with the toast. Unlike vehicleGroupClick, no
    	// listener call follows.
    	ArrayList<Integer> list = mPositionMap.get(groupPosition);
    	if (mEClusterMemberCursor == null || list == null || list.size() == 0) {
    		ECLog.i(TAG, "onChildItemChecked:mEClusterMemberCursor is null or size is 0");
    		return;
    	}
    	if (mEClusterMemberCursor.isClosed()) {
    		ECLog.i(TAG, "onChildItemChecked: cursor is closed");
    		return;
    	}

    	if (list == null || list.get(childPosition) == null) {
    		return;
    	}

    	// A stored position past the cursor's end makes the click do nothing.
    	if (mEClusterMemberCursor.getCount() > list.get(childPosition)) {
    		mEClusterMemberCursor.moveToPosition(list.get(childPosition));
    		String eMemberNumber =
    				mEClusterMemberCursor.getString(mEClusterMemberCursor
    						.getColumnIndex("group_dn"));
    		int groupType = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("group_type"));
    		ECLog.i(TAG, "mIsScanSwitchCap is " + mIsScanSwitchCap + " groupType is " + groupType);
    		// Dynamic groups can be toggled only when mIsScanSwitchCap is set; otherwise the click
    		// is ignored.
    		if (mIsScanSwitchCap || DYNAMIC_GROUP != groupType) {

    			String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
    			// Banned groups are never toggled by a click, whatever their current state.
    			if(!BAN_SCAN_EDIT.equals(banScanEdit)){
    				if (mChildSelectMap.get(eMemberNumber)) {
    					mChildSelectMap.put(eMemberNumber, false);
    				} else {
    					ECLog.i(TAG, "onChildItemChecked: getScanGroupCount count is " + getCountSelectedChecked() + " getCountImplicitAndDynaGroupSize is " + getCountImplicitGroupSize());
    					if ((getCountSelectedChecked() + 1) <= (100 - getCountImplicitGroupSize())) {
    						mChildSelectMap.put(eMemberNumber, true);
    					} else {
    						if (toast == null) {
    							toast = Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "ecluster_scan_group_reach_max"), Toast.LENGTH_SHORT);
    						} else {
    							toast.setText(ResourceUtil.getStringId(mContext, "ecluster_scan_group_reach_max"));
    						}
    						toast.show();
    					}
    				}
    			}else{
    				ECLog.i(TAG, "clicked group is a ban scan edit group, return");
    				return;
    			}
    		} else {
    			ECLog.i(TAG, "clicked group is a dynamic group, return");
    			return;
    		}			
    	}	
    }

    //选中的scan组的个数，不包含隐式组,其中isbanscanedit但非scannable的组也需要去掉
    public int getCountSelectedChecked() {

        if(mChildSelectMap == null){
            return 0;
        }

        // Counts true values in mChildSelectMap. In 3GPP mode a checked group in
        // mBanEditScanGroupList is skipped unless it is also in mImplicitLastScannableGroupSet;
        // outside 3GPP every checked group counts. Implicit groups are never keys, so they never
        // count here.
        ArrayList<Boolean> arrayList = new ArrayList<Boolean>();
        // Mode is read once per call, so all entries of one count use the same rule.
        Boolean is3GPPMode = TDUtils.is3GPPMode();

        for (Map.Entry<String, Boolean> child : mChildSelectMap.entrySet()) {

            Boolean selected = child.getValue();
            if(selected){
                if(is3GPPMode){
                    //当前是3GPP模式，跳过该布控组
                    if(mBanEditScanGroupList.contains(child.getKey())
                            && !mImplicitLastScannableGroupSet.contains(child.getKey())){
                        continue;
                    }
                    ECLog.i(TAG, "getCountSelectedChecked groupDN:" + child);
                    arrayList.add(selected);
                }else{
                    arrayList.add(selected);
                }

            }
        }
        ECLog.i(TAG, "getCountSelectedChecked : arrayList is " + arrayList.size());
        return arrayList.size();
    }

    //不包含广播组
    public int getCountImplicitGroupSize() {
        // Number of implicit groups other than broadcast-type ones; both cap checks subtract it
        // from 100.
        if (mImplicitGroupMap == null || mImplicitGroupMap.size() == 0) {
            return 0;
        }
        return mImplicitGroupMap.size();
    }


    private ChildViewHolder createChildView(View convertView) {
        // Looks up the name label and checkbox once per inflated child row.
        ChildViewHolder viewHolder = new ChildViewHolder();
        viewHolder.memberName = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "name"));
        viewHolder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(mContext, "member_checkbox"));
        return viewHolder;
    }

    /**
     * Binds label and checkbox for one child. Touch screens show non-editable rows through gray
     * text and disabled drawables; other devices disable the checkbox itself.
     */
    private void bindChildView(int groupPosition, int childPosition, ChildViewHolder viewHolder) {

        if (mEClusterMemberCursor == null) {
            ECLog.i(TAG, "bindChildView:mEClusterMemberCursor is null");
            return;
        }

        if (mEClusterMemberCursor.isClosed()) {
            ECLog.i(TAG, "bindChildView:mEClusterMemberCursor is closed");
            return;
        }

        if (mEClusterMemberCursor.getCount() == 0) {
            ECLog.i(TAG, "bindChildView:mEClusterMemberCursor size is 0");
            return;
        }
        ArrayList<Integer> list = mPositionMap.get(groupPosition);

        // The stored position is checked against the cursor's count below before the cursor moves.
        if (list == null || list.get(childPosition) == null) {
            return;
        }

        if (mEClusterMemberCursor.getCount() > list.get(childPosition)) {
            mEClusterMemberCursor.moveToPosition(list.get(childPosition));
            String eMemberName =
                    mEClusterMemberCursor.getString(mEClusterMemberCursor
                            .getColumnIndex("group_name"));
            String eMemberNumber =
                    mEClusterMemberCursor.getString(mEClusterMemberCursor
                            .getColumnIndex("group_dn"));
            // The label falls back to group_dn when group_name is empty or null.
            viewHolder.memberName.setText(TextUtils.isEmpty(eMemberName) ? eMemberNumber : eMemberName);
            int groupType = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("group_type"));
            if (BuildUtil.isTouchScreen()) {
            	if (mIsScanSwitchCap || DYNAMIC_GROUP != groupType) {
            		viewHolder.memberName.setTextColor(Color.parseColor("#FFFFFF"));
            		viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "edit_checkbox"));
            	} else {
            		viewHolder.memberName.setTextColor(Color.parseColor("#515a5f"));
            		viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "btn_check_on_disable"));
            	}
            	// On touch screens the checkbox shows the map's state for every row; the banned
            	// block below then overrides only the look.
            	viewHolder.checkBox.setChecked(mChildSelectMap.get(eMemberNumber));

                String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
                ECLog.i(TAG, "bindChildView,banScanEdit is " + banScanEdit);
                // Banned rows are drawn after the general styling so their disabled drawable wins,
                // picking the on or off drawable from the map's state.
                if(BAN_SCAN_EDIT.equals(banScanEdit)){
                    if(mChildSelectMap.get(eMemberNumber) == true){
                        viewHolder.memberName.setTextColor(Color.parseColor("#515a5f"));
                        viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "btn_check_on_disable"));
                    }else{
                        viewHolder.memberName.setTextColor(Color.parseColor("#515a5f"));
                        viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "btn_check_off_disable"));
                    }
                }
            }
            else {
                if (mIsScanSwitchCap || DYNAMIC_GROUP != groupType) {

                    viewHolder.checkBox.setChecked(mChildSelectMap.get(eMemberNumber));
                    viewHolder.checkBox.setEnabled(true);
                } else {
                    // On other devices dynamic rows show checked and disabled whatever the map
                    // holds, unless mIsScanSwitchCap is set.
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.checkBox.setClickable(false);
                    viewHolder.checkBox.setEnabled(false);
                }

                String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
                ECLog.i(TAG, "bindChildView,banScanEdit is " + banScanEdit);
                // Banned rows show the map's state but are neither clickable nor enabled.
                if(BAN_SCAN_EDIT.equals(banScanEdit)){
                    if(mChildSelectMap.get(eMemberNumber) == true){
                        viewHolder.checkBox.setChecked(true);
                        viewHolder.checkBox.setClickable(false);
                        viewHolder.checkBox.setEnabled(false);
                    }else{
                        viewHolder.checkBox.setChecked(false);
                        viewHolder.checkBox.setClickable(false);
                        viewHolder.checkBox.setEnabled(false);
                    }
                }

            }

        }

    }

    private ElusterViewHolder createGroupView(View convertView) {
        // Looks up every row view once per inflated cluster row, including the indicator frame
        // that later gets the touch delegate.
        ElusterViewHolder viewHolder = new ElusterViewHolder();
        viewHolder.groupIndicatorFrame =
                (FrameLayout) convertView.findViewById(ResourceUtil.getId(mContext, "group_indicator"));
        viewHolder.memberCount = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "count"));
        viewHolder.groupIndicator = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "indicator"));
        viewHolder.groupNameFrame = convertView.findViewById(ResourceUtil.getId(mContext, "name_frame"));
        viewHolder.groupName = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "name"));
        viewHolder.encrypt = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "encrypt_bg"));
        viewHolder.encrypt2 = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "encrypt_bg2"));
        viewHolder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(mContext, "group_checkbox"));
        return viewHolder;
    }

    /**
     * Binds one cluster row: label, member count, indicator, click targets and the three-state
     * checkbox. It also writes mGroupSelectMap, so the next onGroupItemChecked acts on the state
     * last drawn.
     */
    @SuppressLint("InlinedApi")
    private void bindGroupView(ElusterViewHolder viewHolder, int groupPosition, boolean isExpanded) {
        if (mEclusterCursor == null) {
            ECLog.i(TAG, "bindGroupView: mEClusterCursor is null");
            return;
        }

        if (mEclusterCursor.isClosed()) {
            ECLog.i(TAG, "bindGroupView: mEClusterCursor is closed");
            return;
        }

        // Positions past the cursor's end leave the recycled row as it was.
        if (mEclusterCursor.getCount() <= groupPosition) {
            ECLog.i(TAG, "bindGroupView: mEclusterCursor count <= groupPosition");
            return;

        }
        mEclusterCursor.moveToPosition(groupPosition);

        int elusterMemberCount = 0;
        String eclusterName = "";

        // The shown count is the number of non-implicit members, the same number getChildrenCount
        // reports.
        if (mPositionMap != null && mPositionMap.get(groupPosition) != null) {
            elusterMemberCount = mPositionMap.get(groupPosition).size();
        }

        mEclusterCursor.getInt(mEclusterCursor.getColumnIndex("_id"));
        String elusterDN = mEclusterCursor.getString(mEclusterCursor.getColumnIndex("ecluster_dn"));
        // The default cluster number gets a localized label; other clusters show ecluster_name,
        // and the label code below falls back to ecluster_dn when that name is null.
        if (DEFAULT_ECLUSTER.equals(elusterDN)) {
            eclusterName = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "default_ecluster"));
        }
        else {
            eclusterName = mEclusterCursor.getString(mEclusterCursor.getColumnIndex("ecluster_name"));
        }

        if (BuildUtil.isTouchScreen()) {
            viewHolder.memberCount.setText(Integer.toString(elusterMemberCount));
        }

        if (isExpanded) {
            viewHolder.groupIndicator.setBackgroundResource(DRAWABLE_EXPANDED);
        }
        else {
            viewHolder.groupIndicator.setBackgroundResource(DRAWABLE_COLLAPSED);
        }
        // The hit area is widened and the listener attached on every bind, since recycled rows may
        // come from another position.
        setTouchDelegate(viewHolder.groupIndicatorFrame);
        viewHolder.groupIndicatorFrame.setOnClickListener(this);

        //多选只能用于EP720及车台
        if(BuildUtil.isVehicleTerminal() || BuildUtil.isEP720Series()){
            viewHolder.groupNameFrame.setOnClickListener(this);
            viewHolder.checkBox.setClickable(true);
            viewHolder.checkBox.setOnClickListener(this);
        }


        if (BuildUtil.isTouchScreen()) {
            viewHolder.groupName.setText((eclusterName == null) ? elusterDN : eclusterName);
        }
        else {
            // Non-touch devices append the member count to the label, e.g. a cluster with 4
            // members shows its name followed by "(4)".
            viewHolder.groupName
                    .setText((eclusterName == null) ? (elusterDN + "(" + Integer.toString(elusterMemberCount) + ")")
                            : (eclusterName + "(" + Integer.toString(elusterMemberCount) + ")"));
        }

        if (BuildUtil.isTouchScreen()) {
            // A cluster is editable when it is not made only of dynamic groups (unless
            // mIsScanSwitchCap is set) and not made only of banned groups.
            if ((mIsScanSwitchCap || !isDynamicEcluster(groupPosition)) &&  !isBanScanEditEcluster(groupPosition)) {
                viewHolder.groupName.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "edit_checkbox"));
                viewHolder.checkBox.setChecked(false);
            } else {
                viewHolder.groupName.setTextColor(Color.parseColor("#515a5f"));
                viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "btn_check_off_disable"));
                viewHolder.checkBox.setChecked(true);
            }
        } else {
            if ((mIsScanSwitchCap || !isDynamicEcluster(groupPosition)) &&  !isBanScanEditEcluster(groupPosition)) {
                viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "edit_checkbox"));
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setEnabled(true);
            } else {
                viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "btn_check_off_disable"));
                viewHolder.checkBox.setClickable(false);
                viewHolder.checkBox.setEnabled(false);
            }
        }

        // For editable clusters the checkbox follows the members: all editable members checked
        // gives checked and true in mGroupSelectMap; some checked gives the part-selected drawable
        // and leaves mGroupSelectMap as it was; none checked gives unchecked and false.
        if ((mIsScanSwitchCap || !isDynamicEcluster(groupPosition)) &&  !isBanScanEditEcluster(groupPosition)) {
            if (isAllChildselected(groupPosition)) {
                viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "edit_checkbox"));
                viewHolder.checkBox.setChecked(true);
                mGroupSelectMap.put(groupPosition, true);
            } else if (isHaveSelectedMemberOfEcluster(groupPosition) ) {
                viewHolder.checkBox.setButtonDrawable(ResourceUtil
                        .getDrawableId(mContext, "edit_checkbox_part_selected"));
            } else {
                viewHolder.checkBox.setButtonDrawable(ResourceUtil.getDrawableId(mContext, "edit_checkbox"));
                viewHolder.checkBox.setChecked(false);
                mGroupSelectMap.put(groupPosition, false);
            }
        }

    }

    /**
     * Extends the indicator's current hit rectangle to the right by DELEGATE_EXTENSION and
     * installs it on the indicator's parent, so taps just beside the indicator still toggle
     * expansion.
     */
    private void setTouchDelegate(View indicator) {

        Rect rect = new Rect();
        indicator.getHitRect(rect);
        rect.right += DELEGATE_EXTENSION;
        View parent = (View) indicator.getParent();
        parent.setTouchDelegate(new TouchDelegate(rect, indicator));
    }

    /**
     * Rebuilds the cluster id list and label map and seeds mGroupSelectMap with false for each row
     * position. The label is ecluster_name, or ecluster_dn when the name is empty; an id repeated
     * in a later row keeps its first label.
     */
    private void initEclusterMap(Cursor cursor) {
        mEclusterArrayList = new ArrayList<Integer>();
        mEclusterMap = new ConcurrentHashMap<Integer, String>();
        mEclusterMap.clear();
        // Placing the cursor before row 0 lets the while loop's moveToNext visit every row, the
        // first included.
        cursor.moveToFirst();
        cursor.moveToPrevious();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String Name = cursor.getString(cursor.getColumnIndex("ecluster_name"));
            String dn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
            if (!mEclusterArrayList.contains(id)) {
                mEclusterArrayList.add(id);
                if (Name.isEmpty()) {
                    mEclusterMap.put(id, dn);
                }
                else {
                    mEclusterMap.put(id, Name);
                }
            }
            // Keyed by row position, not id, to match the group positions used by the list.
            mGroupSelectMap.put(cursor.getPosition(), false);
        }
        ECLog.i(TAG, "initEclusterMap: mEclusterMap size is " + mEclusterMap.size() + " mEclusterArrayList size is "
                + mEclusterArrayList.size());

    }

    private void initResources() {

        // Touch and non-touch devices use different indicator drawables; the touch extension is
        // shared.
        if (BuildUtil.isTouchScreen()) {
            DRAWABLE_EXPANDED = ResourceUtil.getDrawableId(mContext, "contactlist_pick_egroup_expanded");
            DRAWABLE_COLLAPSED = ResourceUtil.getDrawableId(mContext, "contactlist_pick_egroup_collapsed");
        }else{
            //自适应资源
            DRAWABLE_EXPANDED = ResourceUtil.getDrawableId(mContext, "edit_ecluster_list_scannble_expanded_selector");
            DRAWABLE_COLLAPSED = ResourceUtil.getDrawableId(mContext, "edit_ecluster_list_scannble_collapsed_selector");
        }

        DELEGATE_EXTENSION =
                (int) (mContext.getResources().getDimension(ResourceUtil.getDimenId(mContext,
                        "contactlist_pick_egroup_group_indicator_touch_delegate_extension")));
    }

    @SuppressLint("UseSparseArrays")
    private void initElusterChildMap() {

        // Maps are cleared before the cursor checks, so an early return leaves no children from a
        // previous cursor.
        mPositionMap.clear();
        mChildSelectMap.clear();
        mImplicitGroupMap.clear();
        mDynamicGroupList.clear();
        mEclusterAndMemberHashMap.clear();
        mBanScanGroupList.clear();
        mBanEditScanGroupList.clear();
        mImplicitLastScannableGroupSet.clear();

        HashMap<Integer, ArrayList<Integer>> EidHashMap = new HashMap<Integer, ArrayList<Integer>>();
        HashMap<Integer, ArrayList<String>> EmemberHashMap = new HashMap<Integer, ArrayList<String>>();
        // Both cursors must be open and non-empty, since member rows are joined to cluster row
        // positions in the second pass.
        if (mEclusterCursor == null || mEclusterCursor.isClosed() || mEclusterCursor.getCount() == 0) {
            ECLog.i(TAG, "initElusterChildMap: mEclusterCursor is null or closed or size is 0");
            return;
        }

        if (mEClusterMemberCursor == null || mEClusterMemberCursor.isClosed() || mEClusterMemberCursor.getCount() == 0) {
            ECLog.i(TAG, "initElusterChildMap: mEClusterMemberCursor is null or closed or size is 0");
            return;
        }

        // Placing the cursor before row 0 lets moveToNext visit every member row.
        mEClusterMemberCursor.moveToFirst();
        mEClusterMemberCursor.moveToPrevious();
        while (mEClusterMemberCursor.moveToNext()) {

            int eid = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("ecluster_id"));
            String enumber = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("group_dn"));
            int scannble = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("scannable"));


            //当组不是Scann的时候，isbanEdit也是有值的，此时不能进banScanEditlist中，所以加入一个scannable的限制条件。
            int lastScannable3GPP = NO_IMPLICIT_EGROUP;
            // last_scannable is optional: getColumnIndex gives -1 when the column is absent, and
            // the value then stays NO_IMPLICIT_EGROUP.
            int lastScannable3GPPIndex = mEClusterMemberCursor.getColumnIndex("last_scannable");
            if(lastScannable3GPPIndex != -1){
                lastScannable3GPP = mEClusterMemberCursor.getInt(lastScannable3GPPIndex);
            }

            int implicitGroup = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("implicit_egroup"));
            int groupType = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("group_type"));

            String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));

            // Dynamic groups are recorded whether implicit or not.
            if(DYNAMIC_GROUP == groupType){
                if (!mDynamicGroupList.contains(enumber)) {
                    mDynamicGroupList.add(enumber);
                }
            }

            //非隐式的禁止编辑组，scannable的同时记入banEditScanGroupList
            if(BAN_SCAN_EDIT.equals(banScanEdit) && implicitGroup == NO_IMPLICIT_EGROUP){
                if(!mBanScanGroupList.contains(enumber)){
                    mBanScanGroupList.add(enumber);
                }
                // Only banned groups with scannable 1 enter mBanEditScanGroupList, and of those
                // only ones with last_scannable 1 enter mImplicitLastScannableGroupSet, so each
                // set lies inside the one before.
                if(scannble == 1){

                    if(!mBanEditScanGroupList.contains(enumber)){
                        mBanEditScanGroupList.add(enumber);
                    }

                    if(lastScannable3GPP == 1){
                        mImplicitLastScannableGroupSet.add(enumber);
                    }
                }
            }

            // Row positions and numbers are grouped by ecluster_id; implicit rows are skipped
            // here, so they never become child rows.
            if (EidHashMap.containsKey(eid)) {
                if(mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("implicit_egroup")) == NO_IMPLICIT_EGROUP){
                    EidHashMap.get(eid).add(mEClusterMemberCursor.getPosition());
                }
            }
            else {
            	if(mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("implicit_egroup")) == NO_IMPLICIT_EGROUP){
            		ArrayList<Integer> idlist = new ArrayList<Integer>();
            		idlist.add(mEClusterMemberCursor.getPosition());
            		EidHashMap.put(eid, idlist);
            	}
            }

            if (EmemberHashMap.containsKey(eid)) {
                if(mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("implicit_egroup")) == NO_IMPLICIT_EGROUP){
                   EmemberHashMap.get(eid).add(enumber);
                }
            }
            else {
                if(mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("implicit_egroup")) == NO_IMPLICIT_EGROUP){
                    ArrayList<String> memberlist = new ArrayList<String>();
                    memberlist.add(enumber);
                    EmemberHashMap.put(eid, memberlist);
                }
            }



            // The first non-implicit row of a number sets its check state from scannable. Example:
            // a number seen with scannable 1 under one cluster, then scannable 0 under another,
            // stays true.
            if (!mChildSelectMap.containsKey(enumber)) {
                if(scannble == 0){
                	if (implicitGroup == NO_IMPLICIT_EGROUP) {
                		mChildSelectMap.put(enumber, false);
                	}
                }else{
                	if (implicitGroup == NO_IMPLICIT_EGROUP) {
                		mChildSelectMap.put(enumber, true);
                	}
                }            
            }
            // Implicit, non-broadcast groups go in with a value of true; only the map's size is
            // read later.
            if(!mImplicitGroupMap.contains(enumber) && implicitGroup != NO_IMPLICIT_EGROUP && BROADCAST_GROUP != groupType){
                mImplicitGroupMap.put(enumber, true);
            }

        }

        // Second pass converts cluster ids into cluster row positions, the keys the list works
        // with.
        mEclusterCursor.moveToFirst();
        mEclusterCursor.moveToPrevious();
        while (mEclusterCursor.moveToNext()) {
            int eid = mEclusterCursor.getInt(mEclusterCursor.getColumnIndex("_id"));
            // Clusters with no non-implicit members get no entry, so getChildrenCount returns 0
            // and the member checks below return false for them.
            if (EidHashMap.get(eid) != null) {
                mPositionMap.put(mEclusterCursor.getPosition(), EidHashMap.get(eid));
            }
            if (EmemberHashMap.get(eid) != null) {
                mEclusterAndMemberHashMap.put(mEclusterCursor.getPosition(), EmemberHashMap.get(eid));
            }
        }
        ECLog.i(TAG, "initElusterChildMap: mPositionMap size is " + mPositionMap.size() + " mDynamicGroupList size is "
                + mDynamicGroupList.size() + " mImplicitGroupMap size is " + mImplicitGroupMap.size());
        ECLog.i(TAG, "initElusterChildMap, mBanScanGroupList size is " + mBanScanGroupList.size() + " mChildSelectMap size is "
        + mChildSelectMap.size());
    }

    /**
     * Holds one cluster row's views, found once in createGroupView and kept as the row's tag.
     */
    private class ElusterViewHolder {

        TextView memberCount;

        ImageView groupIndicator;

        FrameLayout groupIndicatorFrame;

        View groupNameFrame;

        TextView groupName;

        TextView count;

        ImageView encrypt;

        ImageView encrypt2;

        CheckBox checkBox;

    }

    /**
     * Holds one child row's label and checkbox, kept as the row's tag.
     */
    private class ChildViewHolder {
        TextView memberName;

        CheckBox checkBox;
    }

    /**
     * Callbacks to the host: a request to expand or collapse a group position, and a notice after
     * a cluster-wide selection change.
     */
    public interface OnEGroupOperationListener {

        void onToggleGroupExpand(int groupPosition);

        void onGroupSelectChange();

    }

    public boolean isAllChildselected(int groupPosition) {
        // True when every member the user can toggle is checked; banned members, and dynamic
        // members without mIsScanSwitchCap, are skipped. A cluster whose members are all skipped
        // counts as fully selected, while a missing or empty list gives false.
        ArrayList<Integer> list = mPositionMap.get(groupPosition);
        if (mEClusterMemberCursor == null || list == null || list.size() == 0) {
            ECLog.i(TAG, "isAllChildselected: cursor/list is null or cursor count is 0.");
            return false;
        }

        if (mEClusterMemberCursor.isClosed()) {
            ECLog.i(TAG, "isAllChildselected: cursor is closed");
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            mEClusterMemberCursor.moveToPosition(list.get(i));
            String eMemberNumber = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("group_dn"));
            String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
            if(BAN_SCAN_EDIT.equals(banScanEdit)){
                ECLog.i(TAG, "isAllChildselected,Child is banScanEdit");
            }else{
                int groupType = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("group_type"));
                if (mIsScanSwitchCap || DYNAMIC_GROUP != groupType) {
                    if (!mChildSelectMap.get(eMemberNumber)) {
                        return false;
                    }
                }else{
                    ECLog.i(TAG, "isAllselected,the grp is DYNAMIC_GROUP,continue");
                }
            }
        }
        return true;
    }

    //遍历当前的eclustermembers，看是否都是动态组，如果是，则当前大组为动态大组
    public boolean isDynamicEcluster(int groupPosition){

        // True only when every non-implicit member number is in mDynamicGroupList; a cluster with
        // no such members gives false.
        ArrayList<String> list = mEclusterAndMemberHashMap.get(groupPosition);

        if (list == null || list.size() == 0) {
            ECLog.i(TAG, "isDynamicEcluster: list is null or cursor count is 0.");
            return false;
        }

        for(String eMemberNumber : list){
            if(!mDynamicGroupList.contains(eMemberNumber)){
                return false;
            }
        }

        return true;
    }

    public boolean isBanScanEditEcluster(int groupPosition){

        // True only when every non-implicit member is in mBanScanGroupList; a cluster with no such
        // members gives false.
        ArrayList<String> list = mEclusterAndMemberHashMap.get(groupPosition);

        if (list == null || list.size() == 0) {
            ECLog.i(TAG, "isBanScanEditEcluster: list is null or cursor count is 0.");
            return false;
        }

        for(String eMemberNumber : list){
            if(!mBanScanGroupList.contains(eMemberNumber)){
                ECLog.i(TAG, "isBanScanEditEcluster,BanScanEditEcluster is false");
                return false;
            }
        }
        ECLog.i(TAG, "isBanScanEditEcluster,BanScanEditEcluster is true");
        return true;
    }

    public boolean isHaveSelectedMemberOfEcluster(int groupPosition) {
        // True as soon as one toggleable member is checked; banned members and, without
        // mIsScanSwitchCap, dynamic members are skipped, matching isAllChildselected.
        ArrayList<Integer> list = mPositionMap.get(groupPosition);

        if (mEClusterMemberCursor == null || list == null || list.size() == 0) {
            ECLog.i(TAG, "isHaveSelectedMemberOfEcluster: cursor/list is null or cursor count is 0.");
            return false;
        }

        if (mEClusterMemberCursor.isClosed()) {
            ECLog.i(TAG, "isHaveSelectedMemberOfEcluster: cursor is closed");
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            mEClusterMemberCursor.moveToPosition(list.get(i));
            String eMemberNumber =
                    mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("group_dn"));
            String banScanEdit = mEClusterMemberCursor.getString(mEClusterMemberCursor.getColumnIndex("ban_scan_edit"));
            if(BAN_SCAN_EDIT.equals(banScanEdit)){
                ECLog.i(TAG, "isAllChildselected,Child is banScanEdit");
            }else{
                int groupType = mEClusterMemberCursor.getInt(mEClusterMemberCursor.getColumnIndex("group_type"));
                if (mIsScanSwitchCap || DYNAMIC_GROUP != groupType) {
                    if (mChildSelectMap.get(eMemberNumber)) {
                        ECLog.i(TAG, "isHaveSelectedMemberOfEcluster is true");
                        return true;
                    }
                }else{
                    ECLog.i(TAG, "isHaveSelectedMemberOfEcluster,the grp is DYNAMIC_GROUP,continue");
                }
            }

        }
        ECLog.i(TAG, "isHaveSelectedMemberOfEcluster is false");
        return false;
    }

    public int getCheckedCount(){
        int count = 0;
        // Subtracts from getCountSelectedChecked the size of one list: with mIsScanSwitchCap, the
        // last-scannable set in 3GPP mode or the banned scannable list otherwise; without it, the
        // dynamic list. Example: 12 counted and 3 dynamic groups without the capability gives 9.
        int scanGroupNum = getCountSelectedChecked();

        ECLog.i(TAG, "getCheckedCount,scanGroupNum is " + IoUtils.getConfusedText("" + scanGroupNum));
        if(mIsScanSwitchCap){

            if(TDUtils.is3GPPMode()){
                ECLog.i(TAG, "mImplicitLastScannableGroupSet size:" + mImplicitLastScannableGroupSet.size());
                // In 3GPP mode the banned scannable groups outside the last-scannable set were
                // already skipped by getCountSelectedChecked, so only the last-scannable set is
                // taken off here.
                count = scanGroupNum - mImplicitLastScannableGroupSet.size();
            }else{
                count = scanGroupNum - mBanEditScanGroupList.size();
            }
            ECLog.i(TAG, "getCheckedCount,count is " + count + " mBanEditScanGroupList size is " + mBanEditScanGroupList.size());
        }else{
            count = scanGroupNum - mDynamicGroupList.size();

            ECLog.i(TAG, "getCheckedCount,count is " + count + " mDynamicGroupList size is " + mDynamicGroupList.size());
        }
        return count;
    }

    public Boolean isALLGroupBanEdit(){
        // Compares sizes only: true when the dynamic list (without mIsScanSwitchCap) or the banned
        // list (with it) has as many entries as mChildSelectMap has keys.
        Boolean isBanEdit = false;

        if(!mIsScanSwitchCap){
            if(mDynamicGroupList.size() == mChildSelectMap.size()){
                ECLog.i(TAG, "isALLGroupBanEdit is true");
                isBanEdit = true;
            }
        }else{
            if(mBanScanGroupList.size() == mChildSelectMap.size()){
                isBanEdit = true;
                ECLog.i(TAG, "isALLGroupBanEdit is true");
            }
        }
        ECLog.i(TAG, "isALLGroupBanEdit, isBanEdit is" + isBanEdit);

        return isBanEdit;
    }

    public ArrayList<String> getDynamicGroupArrayList(){
        // Hands out the live list, which the next setChildCursor clears and refills.
        return mDynamicGroupList;
    }

    public ConcurrentHashMap<String, Boolean> getSelectedScanGroup(){
        // Hands out the live map; changes made by the caller show up in this adapter's counts and
        // rows.
        return mChildSelectMap;
    }

    //inout切换是否放开能力
    public void setScanSwitchCap(boolean isScanSwitch){
    	// Affects later binds, clicks and counts only; maps are not rebuilt and the list is not
    	// refreshed here.
    	ECLog.i(TAG, "setScanSwitchCap, isScanSwitch is " + isScanSwitch);
    	mIsScanSwitchCap = isScanSwitch;
    }

    public ArrayList<String> getBanEditScanGroupList(){
        // Hands out the live list, which the next setChildCursor clears and refills.
        return mBanEditScanGroupList;
    }
}
