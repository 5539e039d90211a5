/*
 * Binds one row of an electronic-group list to its item view and lets the user make that row's
 * group the current one. The constructor looks up the child views once. Each bindView call reads a
 * cursor row, picks a config object by radio type, and runs five binders in a fixed order: name,
 * scan label, encrypt icon, current-group button, forced-scan label. initStaticResource must run
 * first, because the binders and onTouch read static colors, drawables and the touch-extension
 * width. A tap on the button broadcasts a set-current-group intent carrying the group and cluster
 * numbers kept from the last bindView.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

/**
 * Serves as the click and touch listener for its own shift button, so each instance belongs to one
 * row view and holds that row's group state between bindView and a later tap.
 */
public class EClusterViewHolder implements View.OnClickListener, View.OnTouchListener
{
    private static final String TAG = "EClusterViewHolder";
    
    private static final int GROUP_TYPE_DYNAMIC = 3;
    
    /**
     * The static style values are shared by every holder and stay null until initStaticResource
     * runs. The two scan colors are loaded only on non-touch devices, and only the non-touch
     * branches of the binders read them.
     */
    private static ColorStateList GROUP_SCAN_NAME_COLOR;
    
    private static ColorStateList GROUP_BAN_SCAN_NAME_COLOR;
    
    private static ColorStateList TEXT_COLOR_DEFAULT;
    
    private static ColorStateList TEXT_COLOR_HIGHLIGHT;
    
    /**
     * On touch screens the up and press drawable of each state are loaded from the same resource
     * name, so a press shows no visible change there.
     */
    private static Drawable THUMBTACK_CURRENT_GROUP_UP;
    
    private static Drawable THUMBTACK_CURRENT_GROUP_PRESS;
    
    private static Drawable THUMBTACK_NO_CURRENT_GROUP_UP;
    
    private static Drawable THUMBTACK_NO_CURRENT_GROUP_PRESS;
    
    /**
     * Pixel width added to both the left and right side of the shift button's hit rect in
     * bindView.
     */
    private static int DELEGATE_EXTENSION;
    
    /**
     * Compared with the current_ecluster column. The row counts as being in the current cluster
     * only when that column holds exactly this string, and a null column gives false because
     * equals is called on the constant.
     */
    private static final String CURRENT_ECLUSTER = "1";
    
    /**
     * Written only by the base bindCurrentGroup on touch screens and read by onTouch to pick a
     * drawable pair. The DMO binder and non-touch devices leave the previous value in place.
     */
    private boolean mIsCurrentGroup = false;
    
    private Context mContext;
    
    private View mRootView;
    
    private LinearLayout mGroupNameLayout;
    
    private TextView mGroupNameTv;
    
    private ImageView mShiftCurrentGroupImageButton;
    
    /**
     * This field and mGroupNumber hold the last bound row's cluster and group numbers and are null
     * before the first bindView. updateCurrentGroup sends them, and getGroupNumber returns the
     * group number.
     */
    private String mEclusterDn;
    
    private String mGroupNumber;
    
    private TextView mScanGroupTv;
    
    private ImageView mEncryptGroupTv;
    
    private ImageView mEncryptGroupTv2;
    
    private static final String ACTION_SET_CURRENT_GROUP = "lte.trunk.action.SET_CURRENT_GROUP";
    
    /**
     * Passed to sendBroadcast, so only receivers that hold this permission get the
     * set-current-group intent.
     */
    private static final String PERMISSION_SET_CURRENT_GROUP = "lte.trunk.permission.SET_CURRENT_GROUP_RECEIVER";
    
    private boolean DEBUG = false;
    
    /**
     * Default binding rules, used for unknown radio types and for PttConfig. bindView builds a new
     * instance for every row, and it keeps no state of its own: it writes straight into the
     * enclosing holder's views.
     */
    private class ConfigTemplate
    {
        /**
         * <br>
         * 
         * Target widget: #mGroupNameTv<br>
         * 
         * Parameter: groupName <br>
         * 
         * NOTE: Set the text, falling back to the group number when the name is empty
         * 
         * @param groupName <br>
         */
        protected void bindGroupName(String groupName)
        {
            // TextUtils.isEmpty treats null and the empty string alike, so a row with no name
            // shows its group number instead; for example, a null name with group_dn 2001 shows
            // "2001".
            mGroupNameTv.setText(!TextUtils.isEmpty(groupName) ? groupName : mGroupNumber);
        }
        
        /**
         * <br>
         * 
         * Target widget: #mScanGroupTv<br>
         * 
         * Parameter: bSwitchOn, isScanGroup, isScanSwitchCap <br>
         * 
         * NOTE: Set the text when (bSwitchOn && isScanGroup)
         * 
         * @param bSwitchOn
         * @param isScanGroup
         * @param isScanSwitchCap <br>
         */
        @SuppressLint("NewApi")
        protected void bindScanGroup(boolean bSwitchOn, boolean isScanGroup, boolean isScanSwitchCap)
        {
            boolean displayScanGroupText = bSwitchOn && isScanGroup;
            ECLog.i(TAG, "displayScanGroupText is " + displayScanGroupText + " bSwitchOn is " + bSwitchOn
                + "  ScanGroup is " + isScanGroup);
            
            // The two branches keep the name layout's vertical-centering rule in step with the
            // label. The rule is removed while the scan label is visible and added back when the
            // label is gone.
            if (displayScanGroupText)
            {
                mScanGroupTv.setText(ResourceUtil.getString(mContext, "egrouplist_scan_group_title"));
                mScanGroupTv.setVisibility(View.VISIBLE);
                if (BuildUtil.isTouchScreen())
                {
                    mScanGroupTv.setTextColor(Color.parseColor("#66FFFFFF"));
                }
                else
                {
                    mScanGroupTv.setTextColor(GROUP_SCAN_NAME_COLOR);
                }
                
                removeRuleOfGroupNameLayoutInParentCenter();
            }
            else
            {
                mScanGroupTv.setVisibility(View.GONE);
                addRuleOfGroupNameLayoutInParentCenter();
            }
        }
        
        /**
         * 
         * <br>
         * Target widget: #mEncryptGroupTv <br>
         * Parameter: isEncrypt <br>
         * 
         * @param isEncrypt <br>
         */
        protected void bindEncryptGroup(boolean isEncrypt)
        {
            // On touch screens the choice between the two encrypt icons is deferred to
            // LayoutConfigAsyncTask, which checks the name's line count later. Unencrypted rows
            // hide both icons.
            if (BuildUtil.isTouchScreen())
            {
                if (isEncrypt)
                {
                    // Choose the icon once the group name has been laid out
                    new LayoutConfigAsyncTask().execute();
                }
                else
                {
                    mEncryptGroupTv.setVisibility(View.GONE);
                    mEncryptGroupTv2.setVisibility(View.GONE);
                }
            }
            else
            {
                // INVISIBLE keeps the icon's space in the layout, so encrypted and plain rows keep
                // the same width on non-touch devices.
                mEncryptGroupTv.setVisibility(isEncrypt ? View.VISIBLE : View.INVISIBLE);
            }
            
        }
        
        /**
         * <br>
         * Target widget: #mShiftCurrentGroupImageButton <br>
         * Parameter: isCurrentEcluster, isCurrentGroup <br>
         * 
         * @param isCurrentEcluster
         * @param isCurrentGroup <br>
         */
        @SuppressLint("NewApi")
        protected void bindCurrentGroup(boolean isCurrentEcluster, boolean isCurrentGroup)
        {
            ECLog.i(TAG, "isCurrentGroup " + isCurrentGroup + " isCurrentEcluster " + isCurrentEcluster);
            
            // The row is highlighted as the working group only when both its cluster and its group
            // are current.
            final boolean isWrokGroup = isCurrentEcluster && isCurrentGroup;
            
            mGroupNameTv.setTextColor(isWrokGroup ? TEXT_COLOR_HIGHLIGHT : TEXT_COLOR_DEFAULT);
            mGroupNameTv.setTypeface(Typeface.DEFAULT);
            
            if (BuildUtil.isTouchScreen())
            {
                if (isWrokGroup)
                {
                    // Touch screens always show a clickable button and swap only its image. Only
                    // the current-group branch clears the centering rule; the other branch leaves
                    // the rule as the scan binder set it.
                    mShiftCurrentGroupImageButton.setImageResource(ResourceUtil.getDrawableId(mContext,
                        "egrouplist_current_group"));
                    removeRuleOfGroupNameLayoutInParentCenter();
                }
                else
                {
                    mShiftCurrentGroupImageButton.setImageResource(ResourceUtil.getDrawableId(mContext,
                        "egrouplist_no_current_switch"));
                }
                // Recorded so onTouch can pick the pressed and released drawables that match the
                // image set here.
                mIsCurrentGroup = isWrokGroup;
                mShiftCurrentGroupImageButton.setVisibility(View.VISIBLE);
                mShiftCurrentGroupImageButton.setClickable(true);
            }
            else
            {
                // Non-touch devices show the button only on the working group and hide it on every
                // other row.
                if (isWrokGroup)
                {
                    mShiftCurrentGroupImageButton.setVisibility(View.VISIBLE);
                    mShiftCurrentGroupImageButton.setImageResource(ResourceUtil.getDrawableId(mContext,
                        "egrouplist_current_switch_selector"));
                    removeRuleOfGroupNameLayoutInParentCenter();
                }
                else
                {
                    mShiftCurrentGroupImageButton.setVisibility(View.GONE);
                }
            }
            
        }
        
        /**
         * <br>
         * 
         * Target widget: #mScanGroupTv<br>
         * 
         * Parameter: isScanGroup , banEditScanGrp <br>
         * 
         * NOTE: Set the text when ( isScanGroup && banEditScanGrp)
         * 
         * @param isScanGroup
         * @param banEditScanGrp <br>
         */
        protected void bindBanEditScanGroup(boolean isScanGroup, boolean banEditScanGrp)
        {
            boolean displayBanEditScanGroupText = banEditScanGrp && isScanGroup;
            ECLog.i(TAG, "bindBanEditScanGroup displayBanEditScanGroupText is " + displayBanEditScanGroupText
                + " isScanGroup is " + isScanGroup + " banEditScanGrp is " + banEditScanGrp);
            
            // There is no else branch, so when the flags are false the label stays as
            // bindScanGroup left it. bindView calls this binder last, so for a scannable row with
            // editing banned the forced-scan text and color replace the scan title.
            if (displayBanEditScanGroupText)
            {
                mScanGroupTv.setText(ResourceUtil.getString(mContext, "forced_scan"));
                mScanGroupTv.setVisibility(View.VISIBLE);
                if (BuildUtil.isTouchScreen())
                {
                    mScanGroupTv.setTextColor(Color.parseColor("#26FFFFFF"));
                }
                else
                {
                    mScanGroupTv.setTextColor(GROUP_BAN_SCAN_NAME_COLOR);
                }
                
                removeRuleOfGroupNameLayoutInParentCenter();
            }
        }
    }
    
    /**
     * Adds nothing, so radio type 1 binds exactly like an unknown radio type.
     */
    private class PttConfig extends ConfigTemplate
    {
        
    }
    
    /**
     * Hides the scan title and never highlights the name. It inherits bindBanEditScanGroup,
     * though, so a scannable row with ban_scan_edit set to 1 still shows the forced-scan label. It
     * does not touch mIsCurrentGroup or the centering rule.
     */
    private class DmoConfig extends ConfigTemplate
    {
        /**
         * Disable the scanGroup displaying
         */
        @Override
        protected void bindScanGroup(boolean bSwitchOn, boolean isScanGroup, boolean isScanSwitchCap)
        {
            mScanGroupTv.setVisibility(View.GONE);
        }
        
        @Override
        protected void bindCurrentGroup(boolean isCurrentEcluster, boolean isCurrentGroup)
        {
            mGroupNameTv.setTextColor(TEXT_COLOR_DEFAULT);
            mGroupNameTv.setTypeface(Typeface.DEFAULT);
            
            // On touch screens the button is hidden and made unclickable. On other devices its
            // visibility is left as the view already had it.
            if (BuildUtil.isTouchScreen())
            {
                mShiftCurrentGroupImageButton.setVisibility(View.GONE);
                mShiftCurrentGroupImageButton.setClickable(false);
            }
            // Nothing needs to be done if device isn't of touch screen
        }
    }
    
    private class PocConfig extends ConfigTemplate
    {
        @Override
        protected void bindScanGroup(boolean bSwitchOn, boolean isScanGroup, boolean isScanSwitchCap)
        {
            boolean displayScanGroupText = bSwitchOn && isScanGroup;
            ECLog.i(TAG, "PocConfig : displayScanGroupText is " + displayScanGroupText + " bSwitchOn is " + bSwitchOn
                + " isScanGroup is " + isScanGroup + " isScanSwitchCap is " + isScanSwitchCap);
            // Without the scan-switch capability the title is shown on every row, whatever the
            // switch or the scannable flag. For example, with the capability false, the switch off
            // and scannable 0, the row still shows the scan title.
            if (isScanSwitchCap)
            {
                if (displayScanGroupText)
                {
                    mScanGroupTv.setText(ResourceUtil.getString(mContext, "egrouplist_scan_group_title"));
                    mScanGroupTv.setVisibility(View.VISIBLE);
                    
                    if (BuildUtil.isTouchScreen())
                    {
                        mScanGroupTv.setTextColor(Color.parseColor("#66FFFFFF"));
                    }
                    else
                    {
                        mScanGroupTv.setTextColor(GROUP_SCAN_NAME_COLOR);
                    }
                    
                    removeRuleOfGroupNameLayoutInParentCenter();
                }
                else
                {
                    mScanGroupTv.setVisibility(View.GONE);
                    addRuleOfGroupNameLayoutInParentCenter();
                }
            }
            else
            {
                mScanGroupTv.setText(ResourceUtil.getString(mContext, "egrouplist_scan_group_title"));
                mScanGroupTv.setVisibility(View.VISIBLE);
                
                if (BuildUtil.isTouchScreen())
                {
                    mScanGroupTv.setTextColor(Color.parseColor("#66FFFFFF"));
                }
                else
                {
                    mScanGroupTv.setTextColor(GROUP_SCAN_NAME_COLOR);
                }
                
                removeRuleOfGroupNameLayoutInParentCenter();
            }
        }
    }
    
    /**
     * Child views are found by resource name. The image_button view must exist, because a listener
     * is set on it right away. The name layout may be absent, since the centering helpers check it
     * for null.
     */
    public EClusterViewHolder(Context context, View view)
    {
        mContext = context;
        mRootView = view;
        
        mGroupNameLayout =
            (LinearLayout)view.findViewById(ResourceUtil.getId(context, "ll_egroup_name"));
        mGroupNameTv = (TextView)view.findViewById(ResourceUtil.getId(context, "egroup_name"));
        mScanGroupTv = (TextView)view.findViewById(ResourceUtil.getId(context, "scan_text"));
        mEncryptGroupTv = (ImageView)view.findViewById(ResourceUtil.getId(context, "encrypt_bg"));
        mEncryptGroupTv2 = (ImageView)view.findViewById(ResourceUtil.getId(context, "encrypt_bg2"));
        mShiftCurrentGroupImageButton =
            (ImageView)view.findViewById(ResourceUtil.getId(context, "image_button"));
        
        mShiftCurrentGroupImageButton.setOnClickListener(this);
        
        // Vehicle terminals get no touch listener, so the button image is not swapped on press
        // there. Clicks still work.
        if (!BuildUtil.isVehicleTerminal())
        {
            mShiftCurrentGroupImageButton.setOnTouchListener(this);
        }
        
    }
    
    public void setOnImageButtonClickListener(
        @SuppressWarnings("unused") View.OnClickListener onImageButtonClickListener)
    {
    }
    
    /**
     * Returns the group number of the last bound row, or null if bindView has not run yet.
     */
    public String getGroupNumber()
    {
        return mGroupNumber;
    }
    
    /**
     * Must be called before any holder binds a row. Until then the colors and drawables are null
     * and DELEGATE_EXTENSION is 0, so the touch area is not widened.
     */
    public static void initStaticResource(Context context, Resources resources)
    {
        TEXT_COLOR_DEFAULT =
            resources.getColorStateList(ResourceUtil.getDrawableId(context,
                "egrouplist_group_name_selector"));
        
        TEXT_COLOR_HIGHLIGHT =
            resources.getColorStateList(ResourceUtil.getDrawableId(context,
                "egrouplist_group_name_highlight_selector"));
        if (BuildUtil.isTouchScreen())
        {
            THUMBTACK_CURRENT_GROUP_UP =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_current_group"));
            THUMBTACK_CURRENT_GROUP_PRESS =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_current_group"));
            THUMBTACK_NO_CURRENT_GROUP_UP =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_no_current_switch"));
            THUMBTACK_NO_CURRENT_GROUP_PRESS =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_no_current_switch"));
        }
        else
        {
            THUMBTACK_CURRENT_GROUP_UP =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_current_normal"));
            THUMBTACK_CURRENT_GROUP_PRESS =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_current_pressed"));
            THUMBTACK_NO_CURRENT_GROUP_UP =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_no_current_normal"));
            THUMBTACK_NO_CURRENT_GROUP_PRESS =
                resources.getDrawable(ResourceUtil.getDrawableId(context,
                    "egrouplist_no_current_pressed"));
        }
        if (!BuildUtil.isTouchScreen())
        {
            GROUP_SCAN_NAME_COLOR =
                resources.getColorStateList(ResourceUtil.getDrawableId(context,
                    "egrouplist_group_name_selector"));
            GROUP_BAN_SCAN_NAME_COLOR =
                resources.getColorStateList(ResourceUtil.getDrawableId(context,
                    "egrouplist_group_ban_edit_scan_selector"));
        }
        
        // getDimension returns pixels as a float, and the cast truncates it; for example, 12.7
        // becomes 12.
        DELEGATE_EXTENSION =
            (int)resources.getDimension(ResourceUtil.getDimenId(context,
                "egrouplist_item_delegate_extend_width"));
    }
    
    /**
     * Rebinds every widget from the cursor's current row. The cursor must already be positioned on
     * that row, and the binder order matters because later binders overwrite the scan label and
     * the centering rule.
     */
    public void bindView(Cursor cursor, EGroupEncryptGroupManager encryptManager, int radioType,
        boolean bScanSwitchOn, boolean scanSwitchCap)
    {
        // Widen the touch area of the shift button horizontally
        Rect delegateAread = new Rect();
        // Only the horizontal edges are widened; for example, a hit rect of 400 to 460 with an
        // extension of 20 becomes 380 to 480, and its height stays the same. The root view then
        // forwards touches in that area to the button.
        mShiftCurrentGroupImageButton.getHitRect(delegateAread);
        delegateAread.left -= DELEGATE_EXTENSION;
        delegateAread.right += DELEGATE_EXTENSION;
        mRootView.setTouchDelegate(new TouchDelegate(delegateAread, mShiftCurrentGroupImageButton));
        
        final String groupName =
            cursor.getString(cursor.getColumnIndex("group_name"));
        final String currentecluster =
            cursor.getString(cursor.getColumnIndex("current_ecluster"));
        mGroupNumber = cursor.getString(cursor.getColumnIndex("group_dn"));
        mEclusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
        final String currentGroup =
            cursor.getString(cursor.getColumnIndex("current_egroup"));
        // Both flag columns count as true only when they hold exactly 1; any other integer is
        // false.
        final int scanable = cursor.getInt(cursor.getColumnIndex("scannable"));
        
        // Radio type decides which binder overrides apply; see buildConfig for the mapping.
        final ConfigTemplate config = buildConfig(radioType);
        final int banEditScanGrp =
            cursor.getInt(cursor.getColumnIndex("ban_scan_edit"));
        
        config.bindGroupName(groupName);
        config.bindScanGroup(bScanSwitchOn, 1 == scanable, scanSwitchCap);
        config.bindEncryptGroup(encryptManager.bEncrypted(mGroupNumber));
        // The group is current when current_egroup equals this row's group_dn, as compared by
        // equals.
        config.bindCurrentGroup(CURRENT_ECLUSTER.equals(currentecluster),
            mGroupNumber.equals(currentGroup));
        // Runs last so that the forced-scan label can override the scan title written earlier.
        config.bindBanEditScanGroup(scanable == 1, banEditScanGrp == 1);
    }
    
    @Override
    public void onClick(View v)
    {
        // The view id is resolved by name at each click and compared with the clicked view's id.
        // Only the shift button triggers the broadcast.
        int title_id = ResourceUtil.getId(mContext, "image_button");
        if (title_id == v.getId())
        {
            updateCurrentGroup(v);
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        
        ECLog.i(TAG, "onTouch , motionEvent is " + event + " mIsCurrentGroup is "
            + mIsCurrentGroup);
        // DOWN and MOVE show the pressed image, and UP and CANCEL show the released one. Any other
        // action leaves the image unchanged.
        if (mIsCurrentGroup)
        {
            if ((MotionEvent.ACTION_DOWN == event.getAction())
                || (MotionEvent.ACTION_MOVE == event.getAction()))
            {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_CURRENT_GROUP_PRESS);
            }
            else if ((MotionEvent.ACTION_UP == event.getAction())
                || (MotionEvent.ACTION_CANCEL == event.getAction()))
            {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_CURRENT_GROUP_UP);
            }
        }
        else
        {
            if ((MotionEvent.ACTION_DOWN == event.getAction())
                || (MotionEvent.ACTION_MOVE == event.getAction()))
            {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_NO_CURRENT_GROUP_PRESS);
            }
            else if ((MotionEvent.ACTION_UP == event.getAction())
                || (MotionEvent.ACTION_CANCEL == event.getAction()))
            {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_NO_CURRENT_GROUP_UP);
            }
        }
        
        // Returning false does not consume the event, so the view still handles the touch itself
        // and onClick can fire after the release.
        return false;
    }
    
    /**
     * Sends the group and cluster numbers from the last bindView as the groupDN and clusterDN
     * extras. Nothing is changed locally; the row's highlight follows only from a later bindView
     * that reads the updated cursor.
     */
    public void updateCurrentGroup(View v)
    {
        
        Intent intent = new Intent();
        // The extra intent flag is added only on SDK level 26 and above.
        if (Build.VERSION.SDK_INT >= 26)
        intent.addFlags(0x01000000);
        intent.setAction(ACTION_SET_CURRENT_GROUP);
        intent.putExtra("groupDN", mGroupNumber);
        intent.putExtra("clusterDN", mEclusterDn);
        
        mContext.sendBroadcast(intent, PERMISSION_SET_CURRENT_GROUP);
        
        // The log prints these transformed values instead of the raw group and cluster numbers.
        String groupDN = IoUtils.getConfusedText(mGroupNumber);
        String clusterDN = IoUtils.getConfusedText(mEclusterDn);
        ECLog.i(TAG, "updateCurrentGroup, sent broadcast to phone.apk, groupDN = " + groupDN + "clusterDN" + clusterDN);
    }
    
    /**
     * Maps radio type 4 to PocConfig, 1 to PttConfig and 2 to DmoConfig. Every other value gets
     * the plain template, which binds the same as PttConfig.
     */
    private ConfigTemplate buildConfig(int radioType)
    {
        if (DEBUG)
        {
            ECLog.i(TAG, "radioType is " + radioType);
        }
        ConfigTemplate configTemplate;
        switch (radioType)
        {
            case 4:
                configTemplate = new PocConfig();
                break;
            case 1:
                configTemplate = new PttConfig();
                break;
            case 2:
                configTemplate = new DmoConfig();
                break;
            default:
                configTemplate = new ConfigTemplate();
                break;
        }
        
        return configTemplate;
    }
    
    /**
     * 添加居中属性
     */
    private void addRuleOfGroupNameLayoutInParentCenter()
    {
        // Does nothing unless the name layout exists and sits in a RelativeLayout, because only
        // RelativeLayout params carry this rule.
        if (null != mGroupNameLayout)
        {
            ViewGroup.LayoutParams lp = mGroupNameLayout.getLayoutParams();
            if (null != lp && lp instanceof RelativeLayout.LayoutParams)
            {
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)lp;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Setting the params again makes the view request a new layout pass; changing the
                // rule alone on the existing object would not.
                mGroupNameLayout.setLayoutParams(layoutParams);
            }
        }
    }
    
    /**
     * 移除居中属性
     */
    private void removeRuleOfGroupNameLayoutInParentCenter()
    {
        // Mirrors the add helper, with the same null and RelativeLayout checks.
        if (null != mGroupNameLayout)
        {
            ViewGroup.LayoutParams lp = mGroupNameLayout.getLayoutParams();
            if (null != lp && lp instanceof RelativeLayout.LayoutParams)
            {
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)lp;
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                mGroupNameLayout.setLayoutParams(layoutParams);
            }
        }
    }
    
    /**
     * The background step does no work. The task exists so that onPostExecute runs later on the
     * main thread, after the current binding pass, by which time the name TextView may have a
     * layout and a line count.
     */
    private class LayoutConfigAsyncTask extends AsyncTask<Integer, Integer, Integer>
    {
        
        @Override
        protected Integer doInBackground(Integer... arg0)
        {
            return null;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // Use the second encrypt icon when the group name wraps
            if (mGroupNameTv.getLineCount() > 1)
            {
                mEncryptGroupTv.setVisibility(View.GONE);
                mEncryptGroupTv2.setVisibility(View.VISIBLE);
            }
            else
            {
                mEncryptGroupTv.setVisibility(View.VISIBLE);
                mEncryptGroupTv2.setVisibility(View.GONE);
            }
        }
    }
}
