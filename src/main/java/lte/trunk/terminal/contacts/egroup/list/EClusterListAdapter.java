/*
 * Shows one list row per cursor row, with each row's rendering done by EClusterViewHolder.bindView
 * along with the shared encrypt-group manager, the radio type, the scan switch state and the
 * server scan-switch capability. setCursor replaces the cursor and, on its first call, sets a flag
 * read under a lock by isCursorInitilised; the flag never returns to false.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class EClusterListAdapter extends BaseAdapter{
    private static final String TAG = "EClusterListAdapter";
    
    private Context mContext;
    private Cursor mCursor;
    private EGroupEncryptGroupManager mEncryptGroupManager;
    
    private int mRadioType = 0;
    /**
     * False until the first setCursor call; read and written only while holding
     * mCursorInitialisedLock.
     */
    private Boolean bCursorInitialised = false;
    private final Object mCursorInitialisedLock = new Object();
    private boolean mScanSwitchOn;
    private boolean mHaveScanSwitchCap = false;

    public EClusterListAdapter(Context context) {
        mContext = context;
        
        mEncryptGroupManager = new EGroupEncryptGroupManager(context);
    	// Initialises holder resources shared by all rows, and this is repeated by every new
    	// adapter.
    	EClusterViewHolder.initStaticResource(mContext, context.getResources());
    }
    
    public int getCount() {
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                return mCursor.getCount();
            }
        }
        return 0;
    }
    
    public boolean isCursorInitilised() {
        synchronized (mCursorInitialisedLock) {
            return bCursorInitialised;
        }
    }

    public Object getItem(int position) {
        if (mCursor == null
                || mCursor.isClosed() 
                || mCursor.getCount() <= position) {
            return null;
        }

        mCursor.moveToPosition(position);

        // The item is the group_dn string of the row, or null when the position is beyond the
        // cursor.
        return mCursor.getString(mCursor.getColumnIndex("group_dn"));
    }


    public long getItemId(int position) {

        // The id is just the row position, not a database id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EClusterViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"eclusterlist_item"), null);

            holder = new EClusterViewHolder(mContext, convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (EClusterViewHolder) convertView.getTag();
        }

        if (null != mCursor) {
            // The cursor is moved before binding because the holder reads the current row; with no
            // cursor, a recycled view keeps what it last showed.
            mCursor.moveToPosition(position);
            holder.bindView(mCursor, mEncryptGroupManager, mRadioType, mScanSwitchOn, mHaveScanSwitchCap);
        }
        return convertView;
    }

    public  void setCursor(Cursor cursor) {
        synchronized (mCursorInitialisedLock) {
            if (bCursorInitialised == false) {

                ECLog.i(TAG, "setCursor and bCursorInitialised to TRUE.");
                bCursorInitialised = true;
            }
        }

        // The cursor is stored outside the lock, and a null cursor is accepted, making getCount
        // return 0.
        mCursor = cursor;
    }

    public Cursor getCursor() {
    	// Callers get null rather than an empty cursor.
    	if(mCursor == null || mCursor.getCount() == 0){
            ECLog.i(TAG, "getCursor : cursor is null or size is 0 return null");
    		return null;
    	}

        return mCursor;
    }

    public void setScanSwitch (boolean bScanSwitchOn) {
        mScanSwitchOn = bScanSwitchOn;
    }

    public boolean bUpdateCurrentGroupEnable() {
        // True only when the radio type set through setRadioType is 4.
        return ( ( 4 == mRadioType ) ? true : false );
    }
    
    public void setRadioType (int radioType) {
        mRadioType = radioType;
    }
    
    /**
     * Releases the encrypt-group manager created in the constructor.
     */
    public void release() {
        if(mEncryptGroupManager != null){
    	    mEncryptGroupManager.release();
        }
    }

    public void setServerCap(boolean supportSwitch) {
        mHaveScanSwitchCap = supportSwitch;
    }
}
