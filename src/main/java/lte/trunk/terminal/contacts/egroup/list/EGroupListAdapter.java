/*
 * Feeds a list view from a cursor of groups, one row per cursor row. Each row is bound by an
 * EGroupViewHolder, which also receives the encrypt-group manager and the display state held here:
 * radio type, scan switch, current group and server capability. The setters only store these
 * values, so a row reflects a change only when it is next bound. The adapter creates and owns its
 * encrypt-group manager, and release() must be called to unregister that manager's receiver.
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

public class EGroupListAdapter extends BaseAdapter {

    private static final String TAG = "EGroupListAdapter";

    private Cursor mCursor;
    private Context mContext;

    private EGroupEncryptGroupManager mEncryptGroupManager;
    private boolean mScanSwitchOn;
    private String mCurrentGroup;
    private int mRadioType = 0;

    /**
     * Becomes true on the first setCursor call, even with a null cursor, and never goes back. The
     * lock lets other threads read it through isCursorInitilised().
     */
    private Boolean bCursorInitialised = false;
    private final Object mCursorInitialisedLock = new Object();

    private boolean mScanSwitchCap = false;

    public EGroupListAdapter(Context context) {
        super();
        mContext = context;

        mEncryptGroupManager = new EGroupEncryptGroupManager(context);
        EGroupViewHolder.initStaticResource(context, mContext.getResources());
    }

    @Override
    public int getCount() {
        // A null or closed cursor counts as an empty list, so the view can be drawn before a
        // cursor arrives.
        if(mCursor==null || mCursor.isClosed()){
            return 0;
        }
        return mCursor.getCount();
    }

    public boolean isCursorInitilised() {
        synchronized(mCursorInitialisedLock) {
            return bCursorInitialised;
        }
    }
    @Override
    public Object getItem(int position) {
        if(mCursor==null || mCursor.isClosed()){
            return null;
        }
        mCursor.moveToPosition(position);
        // Rows are identified by the group_dn column here and by _id in getItemId(), which gives
        // -1 when there is no usable cursor.
        return mCursor.getString(mCursor.getColumnIndex("group_dn"));
    }
    @Override
    public long getItemId(int position) {
        if(mCursor==null || mCursor.isClosed()){
            return -1;
        }
        mCursor.moveToPosition(position);
        return mCursor.getLong(mCursor.getColumnIndex("_id"));
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        EGroupViewHolder view = null;
        // Rows are recycled: a new view stores its holder as the tag, and a reused view gets that
        // holder back. If the cursor is closed, a reused row keeps what it showed before.
        if (convertView == null) {
            itemView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "egrouplist_item"), null);
            view = new EGroupViewHolder(mContext,itemView);
            itemView.setTag(view);
        } else {
            itemView = convertView;
            view = (EGroupViewHolder) itemView.getTag();
        }
        if(mCursor!=null && !mCursor.isClosed()){
            mCursor.moveToPosition(position);
            view.bindView(mCursor,mEncryptGroupManager,mRadioType,mScanSwitchOn,mCurrentGroup,mScanSwitchCap);
        }
        return itemView;
    }

    public void setCursor(Cursor cursor) {
        synchronized(mCursorInitialisedLock) {
            if(!bCursorInitialised) {
                ECLog.i(TAG, "setCursor and bCursorInitialised to TRUE.");
                bCursorInitialised = true;
            }
        }
        // The previous cursor is replaced but not closed here.
        mCursor = cursor;
    }

    public Cursor getCursor() {
        // Unlike getCount(), an empty cursor also yields null, so callers need only a null check.
        if(mCursor==null || mCursor.getCount()==0){
            ECLog.i(TAG, "getCursor : cursor is null or size is 0 return null");
            return null;
        }
        return mCursor;
    }

    public void setScanSwitch(boolean on){
        mScanSwitchOn = on;
    }

    /**
     * Only radio type POC (4) allows updating the current group.
     */
    public boolean bUpdateCurrentGroupEnable() {
        return (EGroupRadioManager.POC == mRadioType);
    }

    public void setRadioType(int radioType){
        mRadioType = radioType;
    }
    public void release(){
        if(mEncryptGroupManager!=null){
            mEncryptGroupManager.release();
        }
    }
    public void setCurrentGroup(String currentGroup) {
        mCurrentGroup = currentGroup;
    }
    public void setServerCap(boolean scanSwitchCap) {
        this.mScanSwitchCap = scanSwitchCap;
    }
}
