/*
 * Feeds an expandable list from two cursors: a group cursor with one row per cluster and a member
 * cursor with the rows that belong to clusters. setEclusterCursor stores the group cursor and
 * builds an id-to-label map with an ordered list of distinct cluster ids. setChildCursor stores
 * the member cursor and builds mPositionMap, which maps each group-cursor row to the member-cursor
 * rows whose ecluster_id equals that group's _id. The group cursor must be set before the member
 * cursor, because that rebuild runs only in setChildCursor and empties the map when the group
 * cursor is absent. Clicks on a group's indicator or name frame read the group position tag from
 * the clicked view's parent and pass it to the listener.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class EClusterExpandableListAdapter extends BaseExpandableListAdapter
implements View.OnClickListener{

	/**
	 * Callback that onClick uses to ask the host to expand or collapse the tapped group.
	 */
	public interface OnEGroupOperationListener{		
		public void onToggleGroupExpand(int groupPosition);		
	}

	
	/**
	 * Set only by the two-argument constructor, and stays null with the one-argument one.
	 */
	private OnEGroupOperationListener mListener;


    private String TAG = "EClusterExpandableListAdapter";

    /**
     * Group rows with columns _id, ecluster_dn and ecluster_name; replaced only when
     * setEclusterCursor receives a non-null, open, non-empty cursor.
     */
    private Cursor mEclusterCursor;

    /**
     * Member rows read through the columns ecluster_id, group_dn, group_name and _id; the position
     * of this shared cursor is moved by every read.
     */
    private Cursor mEClusterMemberCursor;

    /**
     * Key is a group-cursor row, value is member-cursor rows in member-cursor order; for example,
     * group row 0 with _id 7 and member rows 2 and 5 carrying ecluster_id 7 give 0 -> [2, 5].
     */
    private ConcurrentHashMap<Integer,ArrayList<Integer>> mPositionMap;

    private Context mContext ;

	/**
	 * Background drawable ids for the group indicator, picked by initResources according to
	 * whether the build has a touch screen.
	 */
	private int DRAWABLE_EXPANDED;

	private int DRAWABLE_COLLAPSED;
	
    /**
     * Cluster _id mapped to its ecluster_name, or to its ecluster_dn when the name is empty; the
     * first row seen for an id wins, and the map stays null until setEclusterCursor accepts a
     * cursor.
     */
    private ConcurrentHashMap<Integer, String> mEclusterMap;
    
    /**
     * Distinct cluster ids in first-seen cursor order; getGroup indexes this list by group
     * position.
     */
    private ArrayList<Integer> mEclusterArrayList;

    /**
     * 默认集群ID
     */
    private static final String DEFAULT_ECLUSTER = "0";
    
    /**
     * 
     * 构造方法
     * @param context Context
     * 
     */
    public EClusterExpandableListAdapter(Context context)
    {
        mContext = context;
        mPositionMap = new ConcurrentHashMap<Integer, ArrayList<Integer>>();
        mEclusterArrayList = new ArrayList<Integer>();
        // Must run after mContext is assigned, because the resource lookups need the context.
        initResources();
    }
    
    public EClusterExpandableListAdapter(Context context,OnEGroupOperationListener listener)
    {
        mContext = context;
        mListener = listener;
        mPositionMap = new ConcurrentHashMap<Integer, ArrayList<Integer>>();
        mEclusterArrayList = new ArrayList<Integer>();
        initResources();
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
	    if(mEclusterMap == null
	            || mEclusterMap.size() == 0)
	      {
	        
	          ECLog.i(TAG, "getChild: mEclusterMap is null or mEclusterMap.size() is 0 ");
	          
	          return null;
	      }
	      // Translates the child index into a member-cursor row through mPositionMap; for the 0 ->
	      // [2, 5] example, child 1 of group 0 reads member row 5.
	      int postion = mPositionMap.get(groupPosition).get(childPosition);
	      
	      if(mEClusterMemberCursor != null
	              && !mEClusterMemberCursor.isClosed()
	                 && mEClusterMemberCursor.getCount() > postion)
	      {
	          // Moves the shared cursor, so each other method repositions it before reading rather
	          // than relying on where it was left.
	          mEClusterMemberCursor.moveToPosition(postion);
	          
	          return mEClusterMemberCursor.getString(mEClusterMemberCursor.
	                  getColumnIndex("group_dn"));
	      }
	      else
	      {
	          return null;
	      }
	}

	

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	     // Returns the member row's _id, or -1 when the group has no mapping or the member cursor
	     // is missing, closed or too short.
	     ArrayList<Integer> positionArray = mPositionMap.get(groupPosition);
	      
	      if(positionArray != null 
	              && positionArray.get(childPosition) != null
	                 && mEClusterMemberCursor != null
	                    && !mEClusterMemberCursor.isClosed()
	                       && mEClusterMemberCursor.getCount() > positionArray.get(childPosition))
	      {
	          mEClusterMemberCursor.moveToPosition(positionArray.get(childPosition));

	          return mEClusterMemberCursor.getInt(mEClusterMemberCursor.
	                  getColumnIndex("_id"));
	      }
	      
	      return -1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	     
	     // Null or closed member cursor yields no view at all rather than an empty row.
	     if(mEClusterMemberCursor == null)
	      {
	          ECLog.i(TAG, "getChildView: mEClusterMemberCursor is null");
	          
	          return null;
	      }
	      
	      if(mEClusterMemberCursor.isClosed())
	      {
	          ECLog.i(TAG, "getChildView: mEClusterMemberCursor is closed");
	          
	          return null;
	      }
	      
	      ChildViewHolder holder;
	        
	        if (convertView == null)
	        {
	            // The holder is stored as the view tag so recycled rows skip the findViewById
	            // lookups.
	            convertView = LayoutInflater.from(mContext).
	                    inflate(ResourceUtil.getLayoutId(mContext,"ecluster_scanned_list_item_emember_checkable"),null);
	            
	            holder = createChildView(convertView);
	            
	            convertView.setTag(holder);
	        }
	        else
	        {
	            holder = (ChildViewHolder) convertView.getTag();
	        }
	        
	        ECLog.i(TAG, "getChildView: groupPosition is  " + groupPosition + " childPosition is " + childPosition);
	        
	        bindChildView(groupPosition,childPosition,holder);
	      
	      return convertView;
	}

	/**
	 * Gets the number of children in a specified group.
	 * @param groupPosition the position of the group for which the children count should be returned
	 * @return the children count in the specified group
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		     
	      // Reports 0 until both cursors have been processed, and for groups that have no matching
	      // member rows.
	      if(mEclusterMap == null
	              || mPositionMap.get(groupPosition) == null)
	      {
	          return 0;
	      }
	      
	      return mPositionMap.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
	 if(mEclusterMap == null
	            || mEclusterMap.size() == 0)
	      {
	        
	          ECLog.i(TAG, "getGroup:mEclusterMap is null or size is 0");
	          
	          return null;
	      }
	      // The position indexes the distinct-id list, so it lines up with the group cursor rows
	      // only when each cluster _id appears once there.
	      Object position = mEclusterMap.get(mEclusterArrayList.get(groupPosition)); 
	      
	      return position;
	}

	@Override
	public int getGroupCount() {
	      if(mEclusterCursor == null)
	      {
	          ECLog.i(TAG, "getGroupCount: mEclusterCursor is null");
	          
	          return 0;
	      }
	      
	      if(mEclusterCursor.isClosed())
	      {
	          ECLog.e(TAG, "getGroupCount:mEclusterCursor is closed");
	          
	          return 0;
	      }
	      
	      // Counts raw group-cursor rows, including any repeated _id values.
	      return mEclusterCursor.getCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
	     
	      if(mEclusterCursor != null
	              && !mEclusterCursor.isClosed()
	                 && mEclusterCursor.getCount() > groupPosition)
	      {
	          mEclusterCursor.moveToPosition(groupPosition);
	          
	          // The group id is the cluster's _id column, which is what makes hasStableIds hold.
	          return mEclusterCursor.getInt(mEclusterCursor.getColumnIndex("_id"));
	      }
	      else
	      {
	          return -1;
	      }
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

	     
	        ElusterViewHolder holder;
	        
	        if (convertView == null)
	        {
	            convertView = LayoutInflater.from(mContext).
	                    inflate(ResourceUtil.getLayoutId(mContext,"ecluster_scanned_list_item_egroup_checkable"),null);
	            
	            holder = createGroupView(convertView);
	            
	            convertView.setTag(holder);
	        }
	        else
	        {
	            holder = (ElusterViewHolder) convertView.getTag();
	        }
	        
	        ECLog.i(TAG, "getGroupView: groupPosition is  " + groupPosition);
	        
	        // Fills the cached views from the group cursor row at this position, using the member
	        // count from mPositionMap.
	        bindGroupView(holder,groupPosition,isExpanded);
	        
	        // Stores the position under a resource-id key so onClick can recover which group was
	        // tapped.
	        convertView.setTag(
	        		ResourceUtil.getId(mContext, "tag_contactlist_group_position"), 
	        		groupPosition);
	      
	      return convertView;
	}

	@Override
	public boolean hasStableIds() {
	    
	      return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	    
		 return true;
	}

	/**
	 * Sets the Cursor that is used to populate the Elustergroup's entries.
	 * @param cursor the Cursor to be used to populate the ELuster group's entries
	 */
	public void setEclusterCursor(Cursor cursor) {
	    
	    // A null, closed or empty cursor is ignored, leaving the previous group cursor and label
	    // map in place.
	    if(cursor == null)
	    {
	        ECLog.i(TAG, "setEclusterCursor: Cursor is null");
	        
	        return ;
	    }
	    else if(cursor.isClosed())
	    {
	        ECLog.i(TAG, "setEclusterCursor: Cursor is closed");
	        
	        return ;
	    }
	    else if(cursor.getCount() == 0)
	    {
	        ECLog.i(TAG, "setEclusterCursor: Cursor size is 0");
	        
	        return ;
	    }
	    
	    // Only the label map is rebuilt here; the member mapping is rebuilt when setChildCursor
	    // runs next.
	    mEclusterCursor = cursor;
	    
	    //重新初始化mEclusterMap
	    initEclusterMap(cursor);
	    
	    ECLog.i(TAG, "setEclusterCursor size is: " + cursor.getCount());
	}
	
	/**
	 * Sets the Cursor that is used to populate the ELuster members.
	 * @param cursor the Cursor to be used to populate the ELuster members
	 */
	public void setChildCursor(Cursor cursor) {
	    
	    if(cursor == null)
	    {
	        ECLog.i(TAG, "setChildCursor: Cursor is null or size is 0");
	        
	        return ;
	    }
	    else if(cursor.isClosed())
	    {
	        ECLog.i(TAG, "setChildCursor: Cursor is closed");
	        
	        return ;
	    }
	    else if(cursor.getCount() == 0)
	    {
	        ECLog.i(TAG, "setChildCursor: Cursor size is 0");
	        
	        return ;
	    }
	    
	    // As with the group cursor, rejected input leaves the old member cursor in use.
	    mEClusterMemberCursor = cursor;
	    
	    ECLog.i(TAG, "setChildCursor size is: " + mEClusterMemberCursor.getCount());
	    
        // Needs the group cursor already set, otherwise the mapping ends up empty.
        initElusterChildMap();
	}
	
	 /**
     * 数据显示ViewHolder
     *
     */
    private class ElusterViewHolder
    {
    	/**
    	 * groupIndicatorFrame, memberCount and groupNameFrame are looked up only on touch-screen
    	 * builds and stay null otherwise.
    	 */
    	FrameLayout groupIndicatorFrame;
    	
    	View groupNameFrame;
    	
    	TextView memberCount;
    	
    	ImageView groupIndicator;
    	
        TextView groupName;
        
        CheckBox checkBox;
    }
    
    /**
     * 数据显示holder
     *
     */
    private class ChildViewHolder
    {
        TextView memberName;
        
        CheckBox checkBox;
    }
    
    /**
     * 创建EGroupView
     * @param convertView
     * @return 返回ViewHolder
     */
    private ElusterViewHolder createGroupView(View convertView) {
        ElusterViewHolder holder = new ElusterViewHolder();
        
        holder.groupIndicator = (ImageView)convertView.findViewById(ResourceUtil.getId(mContext, "indicator"));
        holder.groupName = (TextView)convertView.findViewById(ResourceUtil.getId(mContext, "name"));
        holder.checkBox = (CheckBox)convertView.findViewById(ResourceUtil.getId(mContext,"group_checkbox"));
        // Selection is not offered in this list, so the checkbox is always hidden.
        holder.checkBox.setVisibility(View.GONE);

        if(BuildUtil.isTouchScreen()){
        	holder.groupIndicatorFrame = (FrameLayout)convertView.findViewById(ResourceUtil.getId(mContext,"group_indicator"));
        	holder.memberCount = (TextView)convertView.findViewById(ResourceUtil.getId(mContext,"count"));
        	holder.groupNameFrame = (View)convertView.findViewById(ResourceUtil.getId(mContext,"name_frame"));
        	// On touch screens the name frame is forced to full width and content height.
        	ViewGroup.LayoutParams param = holder.groupNameFrame.getLayoutParams();
        	param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        	param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        	holder.groupNameFrame.setLayoutParams(param);
        }
        
        return holder;
    }
    
    /**
     * 
     * @param holder holder
     * @param groupPosition  组位置
     */
    @SuppressLint("InlinedApi")
	private void bindGroupView(ElusterViewHolder holder,int groupPosition,boolean isExpanded) {
       
        if(mEclusterCursor == null)
	    {
	        ECLog.i(TAG, "bindGroupView: mEClusterCursor is null");
	        
	        return ;
	    }
        
        if(mEclusterCursor.isClosed())
        {
            ECLog.i(TAG, "bindGroupView: mEClusterCursor is closed");
            
            return;
        }
        
        // Guards moveToPosition against a position beyond the group cursor's rows.
        if(mEclusterCursor.getCount() <= groupPosition)
	    {
	         ECLog.i(TAG, "bindGroupView: mEclusterCursor count <= groupPosition");
	         
	         return ;
	    }
        
        mEclusterCursor.moveToPosition(groupPosition);
        
        // Member count comes from the prebuilt mapping rather than a query, so it is 0 before
        // setChildCursor has run.
        int elusterMemberCount = mPositionMap != null 
                                    && mPositionMap.get(groupPosition) != null ? 
                                    mPositionMap.get(groupPosition).size() : 0;
        
        ECLog.i(TAG, "bindGroupView: groupPosition is:" + groupPosition + 
                             " elusterMemberCount is :" + elusterMemberCount);
        
        if(BuildUtil.isTouchScreen()){
        	// The touch-screen indicator frame becomes the expand toggle handled in onClick.
        	holder.groupIndicatorFrame.setOnClickListener(this);
        	holder.memberCount.setText(Integer.toString(elusterMemberCount));
        }
        if(BuildUtil.isVehicleTerminal() || BuildUtil.isEP720Series())
        {
            // Vehicle and EP720 builds use the name frame as the toggle instead.
            holder.groupNameFrame.setOnClickListener(this);
        }  
        
        String elusterDN = mEclusterCursor.getString(mEclusterCursor.
                                                getColumnIndex("ecluster_dn"));
        
        String elusterName;
        
        // The dn "0" marks the default cluster, which shows a localized name instead of the stored
        // one.
        if(DEFAULT_ECLUSTER.equals(elusterDN)){
        	elusterName = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"default_ecluster"));
        }else{
        	elusterName = mEclusterCursor.getString(mEclusterCursor.
        			getColumnIndex("ecluster_name"));        	
        }
        
        if(isExpanded)
        {
        	holder.groupIndicator.setBackgroundResource(DRAWABLE_EXPANDED);
        	
        }
        else
        {
        	holder.groupIndicator.setBackgroundResource(DRAWABLE_COLLAPSED);
        }
        
        
        // Falls back to the dn when the cluster has no name.
        if (TextUtils.isEmpty(elusterName)) {       	
            holder.groupName.setText(elusterDN);
        }
        else
        {
            holder.groupName.setText(elusterName);
        }
    }
    
    /**
     * childView ViewHolder
     * @param convertView
     * @return 返回ViewHolder
     */
    private ChildViewHolder createChildView(View convertView) {
        ChildViewHolder holder = new ChildViewHolder();
        
        holder.memberName = (TextView)convertView.findViewById(ResourceUtil.getId(mContext,"name"));
        holder.checkBox = (CheckBox)convertView.findViewById(ResourceUtil.getId(mContext,"member_checkbox"));
        holder.checkBox.setVisibility(View.GONE);
        
        return holder;
    }
    
    /**
     * 
     * @param holder holder
     * @param groupPosition  组位置
     * @param position 组内成员位置
     */
    private void bindChildView(int groupPosition,int position,ChildViewHolder holder){
        
        if(mEClusterMemberCursor == null)
        {
            ECLog.i(TAG, "bindChildView:mEClusterMemberCursor is null");
            
            return;
        }
        
        if(mEClusterMemberCursor.isClosed())
        {
            ECLog.i(TAG, "bindChildView: mEClusterMemberCursor is closed");
            
            return;
        }
        else if(mEClusterMemberCursor.getCount() == 0)
        {
            ECLog.i(TAG, "bindChildView: mEClusterMemberCursor size is 0");
            
            return ;
        }
        
        // Uses the same group-to-member-row lookup as getChild and returns early when it cannot
        // resolve a row.
        ArrayList<Integer> arr = mPositionMap.get(groupPosition);
        
        if(arr == null
                || arr.get(position) == null
                || mEClusterMemberCursor.getCount() <= arr.get(position))
        {
            return ;
        }
        
        mEClusterMemberCursor.moveToPosition(arr.get(position));
       
        String eMemberName = mEClusterMemberCursor.getString(mEClusterMemberCursor.
                getColumnIndex("group_name"));

        String eMemberNumber = mEClusterMemberCursor.getString(mEClusterMemberCursor.
                getColumnIndex("group_dn"));
        
        // Shows the member's name, or its dn when the name is empty.
        holder.memberName.setText(TextUtils.isEmpty(eMemberName) ? eMemberNumber : eMemberName);
    }

    @Override
	public void onClick(View v) {
		
		// Only the indicator and name frames, the two views given this listener, trigger a toggle.
		if(v.getId() == 
    			ResourceUtil.getId(mContext, "group_indicator") ||
    			v.getId() == 
    			ResourceUtil.getId(mContext, "name_frame"))
    	{
    		View parent = (View) v.getParent();
    		
    		int groupPosition = (Integer) parent.getTag(
    				 ResourceUtil.getId(mContext, "tag_contactlist_group_position"));
    		
    		mListener.onToggleGroupExpand(groupPosition);
    	}
	}
	
	/**
	 * 初始化Ecluster数据,主要是将EclusterID和对应的EclusterName或者ElusterDn存入map
	 * @param cursor
	 */
	private void initEclusterMap(Cursor cursor)
	{
	    // A new map is created on every call, so the clear right after it finds nothing to remove.
	    mEclusterMap = new ConcurrentHashMap<Integer,String>();
	    mEclusterMap.clear();
	    
	    mEclusterArrayList.clear();
	    
	    // moveToFirst followed by moveToPrevious leaves the cursor before the first row, so the
	    // moveToNext loop visits every row, the first included.
	    cursor.moveToFirst();
        
        cursor.moveToPrevious();
        
	    while(cursor.moveToNext())
	    {
	        int eclusterId = cursor.getInt(
	                cursor.getColumnIndex("_id"));
	        
	        String eclusterName = cursor.getString(
	                cursor.getColumnIndex("ecluster_name"));
	        
	        String eclusterDn = cursor.getString(
	        		cursor.getColumnIndex("ecluster_dn"));
	        
	        //判断EclusterId是否已存在列表中,过滤相同EclusterId的不同dn，保证每个EclusterId只有一条记录
	        if(!mEclusterArrayList.contains(eclusterId))
	        {
	        	// Recording the id here keeps the list order equal to each id's first appearance
	        	// in the cursor.
	        	mEclusterArrayList.add(eclusterId);
	        	
	        	if(TextUtils.isEmpty(eclusterName))
		        {
		        	mEclusterMap.put(eclusterId, eclusterDn);
		        }
		        else
		        {
		        	mEclusterMap.put(eclusterId, eclusterName);
		        }
	        }        
	    }
	    ECLog.i(TAG, "initEclusterMap: mEclusterMap size is " + mEclusterMap.size()  
	    		+ " mEclusterArrayList size is " + mEclusterArrayList.size());
	}
	
	private void initResources(){
		// Touch-screen builds use the pick-list arrows; other builds use the scannable selectors.
		if(BuildUtil.isTouchScreen()){
			DRAWABLE_EXPANDED = ResourceUtil.getDrawableId(mContext,"contactlist_pick_egroup_expanded");
			
			DRAWABLE_COLLAPSED = ResourceUtil.getDrawableId(mContext, "contactlist_pick_egroup_collapsed");
		}else{
			DRAWABLE_EXPANDED = ResourceUtil.getDrawableId(mContext,"edit_ecluster_list_scannble_expanded_selector");
			
			DRAWABLE_COLLAPSED = ResourceUtil.getDrawableId(mContext, "edit_ecluster_list_scannble_collapsed_selector");
		}
	}
	
	@SuppressLint("UseSparseArrays")
	private void initElusterChildMap(){
	    
	    // Cleared first, so any early return below leaves the mapping empty instead of stale.
	    mPositionMap.clear();
	    
	      if(mEclusterCursor == null  || 
	    		  mEclusterCursor.isClosed() || 
	    		  mEclusterCursor.getCount() == 0)
	      {
	          ECLog.i(TAG, "initElusterChildMap: mEclusterCursor is null or closed or size is 0");
	          
	          return ;
	      }
	      
	      if(mEClusterMemberCursor == null  || 
	    		  mEClusterMemberCursor.isClosed() || 
	    		  mEClusterMemberCursor.getCount() == 0)
	      {
	          ECLog.i(TAG, "initElusterChildMap: mEClusterMemberCursor is null or closed or size is 0");
	          
	          return ;
	      }
	      
	      // Temporary bucket of member-cursor rows keyed by cluster id, filled in one pass over
	      // the member cursor.
	      HashMap<Integer,ArrayList<Integer>> groupIdHashMap = new HashMap<Integer, ArrayList<Integer>>();
	      
	      mEClusterMemberCursor.moveToFirst();
	      // Same before-first positioning as in initEclusterMap, so the loop also covers row 0.
	      mEClusterMemberCursor.moveToPrevious();
	      
	      while(mEClusterMemberCursor.moveToNext())
	      {
	          int elusterid = mEClusterMemberCursor.getInt(
	                  mEClusterMemberCursor.getColumnIndex("ecluster_id"));
	          
	          if(!groupIdHashMap.containsKey(elusterid))
	          {
	        	  ArrayList<Integer> groupIdlist = new ArrayList<Integer>();
	              
	              // Stores the row index, not the row data, so later reads move the member cursor
	              // back to it.
	              groupIdlist.add(mEClusterMemberCursor.getPosition());
	              
	              groupIdHashMap.put(elusterid, groupIdlist);
	          }
	          else
	          {
	              groupIdHashMap.get(elusterid).add(mEClusterMemberCursor.getPosition());
	          }
	      }
	      
	      mEclusterCursor.moveToFirst();
	      mEclusterCursor.moveToPrevious();
	      
	      // Second pass keys each bucket by group-cursor position; groups without members get no
	      // entry, and repeated _id rows share the same list object.
	      while(mEclusterCursor.moveToNext())
	      {
	          int eid = mEclusterCursor.getInt(
	                  mEclusterCursor.getColumnIndex("_id"));
	          
	          if(groupIdHashMap.get(eid) != null)
	          {
	              mPositionMap.put(mEclusterCursor.getPosition(), groupIdHashMap.get(eid));
	          }
	      }
	      
	    ECLog.i(TAG, "initElusterChildMap: mPositionMap size is " + mPositionMap.size());
	}
}
