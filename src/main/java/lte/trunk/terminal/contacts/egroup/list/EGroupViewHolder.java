/*
 * Binds one row of the group list from a database cursor: the group name, a scan label, an
 * encryption icon and a button that makes the row's group the current one. initStaticResource
 * fills colors, drawables and a touch extension that all holders share, so it must run before any
 * bindView or touch handling. bindView reads the row's columns, picks a ConfigTemplate subclass by
 * radio type and runs its bind steps in a fixed order. Each step adjusts the holder's views and
 * the vertical-centering rule of the name layout. Touching the button swaps drawables based on
 * mIsCurrentGroup, and clicking it sends a broadcast that needs a permission and carries the row's
 * group number.
 */
package lte.trunk.terminal.contacts.egroup.list;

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

public class EGroupViewHolder implements View.OnClickListener,View.OnTouchListener{

    private static final String TAG = "EGroupViewHolder";

    /**
     * The group_type column value that bindView treats as a dynamic group.
     */
    private static final int GROUP_TYPE_DYNAMIC = 3;

    /**
     * These statics are shared by every holder and stay null until initStaticResource runs; a null
     * drawable passed to setImageDrawable in onTouch would clear the button image.
     */
    private static ColorStateList TEXT_COLOR_DEFAULT = null;
    private static ColorStateList TEXT_COLOR_HIGHLIGHT = null;

    private static Drawable THUMBTACK_CURRENT_GROUP_UP = null;
    private static Drawable THUMBTACK_CURRENT_GROUP_PRESS = null;
    private static Drawable THUMBTACK_NO_CURRENT_GROUP_UP = null;
    private static Drawable THUMBTACK_NO_CURRENT_GROUP_PRESS = null;

    private static ColorStateList GROUP_SCAN_NAME_COLOR = null;
    private static ColorStateList GROUP_BAN_SCAN_NAME_COLOR = null;

    /**
     * Pixels added to each side of the button's hit rect in bindView; it stays 0 until
     * initStaticResource runs, which leaves the touch area at the button's own bounds.
     */
    private static int DELEGATE_EXTENSION;
    /**
     * Set only by ConfigTemplate.bindCurrentGroup on touch screens; onTouch reads it to choose
     * which drawable pair to show.
     */
    private boolean mIsCurrentGroup = false;
    private static final String  ACTION_SET_CURRENT_GROUP = "lte.trunk.action.SET_CURRENT_GROUP";
    private static final String  PERMISSION_SET_CURRENT_GROUP = "lte.trunk.permission.SET_CURRENT_GROUP_RECEIVER";

    /**
     * Looks up child views by resource name through ResourceUtil, and registers this holder as
     * both click and touch listener on the current-group button so onTouch and onClick both see
     * its events.
     */
    public EGroupViewHolder(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;

        mGroupNameLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                .getId(context, "ll_egroup_name"));
        mGroupNameTv = (TextView) rootView.findViewById(ResourceUtil.getId(
                context, "egroup_name"));
        mScanGroupTv = (TextView) rootView.findViewById(ResourceUtil.getId(
                context, "scan_text"));
        mEncryptGroupTv = (ImageView) rootView.findViewById(ResourceUtil
                .getId(context, "encrypt_bg"));
        mEncryptGroupTv2 = (ImageView) rootView.findViewById(ResourceUtil
                .getId(context, "encrypt_bg2"));
        mShiftCurrentGroupImageButton = (ImageView) rootView
                .findViewById(ResourceUtil.getId(context, "image_button"));
        mShiftCurrentGroupImageButton.setOnClickListener(this);
        mShiftCurrentGroupImageButton.setOnTouchListener(this);
    }

    /**
     * On touch screens the UP and PRESS drawables load the same resource, so pressing shows no
     * change; other devices get separate normal and pressed images. The scan colors are loaded
     * only on non-touch devices, and only the non-touch branches of the scan bindings read them.
     */
    public static void initStaticResource(Context context, Resources res) {
        TEXT_COLOR_DEFAULT = res.getColorStateList(ResourceUtil.getDrawableId(
                context, "egrouplist_group_name_selector"));
        TEXT_COLOR_HIGHLIGHT = res.getColorStateList(ResourceUtil.getDrawableId(
                context, "egrouplist_group_name_highlight_selector"));
        if (BuildUtil.isTouchScreen()) {
            THUMBTACK_CURRENT_GROUP_UP = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_current_group"));
            THUMBTACK_CURRENT_GROUP_PRESS = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_current_group"));
            THUMBTACK_NO_CURRENT_GROUP_UP = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_no_current_switch"));
            THUMBTACK_NO_CURRENT_GROUP_PRESS = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_no_current_switch"));
        }
        else {
            THUMBTACK_CURRENT_GROUP_UP = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_current_normal"));
            THUMBTACK_CURRENT_GROUP_PRESS = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_current_pressed"));
            THUMBTACK_NO_CURRENT_GROUP_UP = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_no_current_normal"));
            THUMBTACK_NO_CURRENT_GROUP_PRESS = res.getDrawable(ResourceUtil.getDrawableId(
                    context, "egrouplist_no_current_pressed"));
        }

        if (!BuildUtil.isTouchScreen()) {
            GROUP_SCAN_NAME_COLOR = res
                    .getColorStateList(ResourceUtil.getDrawableId(context,
                            "egrouplist_group_name_selector"));
            GROUP_BAN_SCAN_NAME_COLOR = res.getColorStateList(ResourceUtil
                    .getDrawableId(context,
                            "egrouplist_group_ban_edit_scan_selector"));
        }

        DELEGATE_EXTENSION = (int) res.getDimension(ResourceUtil.getDimenId(
                context, "egrouplist_item_delegate_extend_width"));
    }

    private LinearLayout         mGroupNameLayout;
    private TextView             mGroupNameTv;
    private TextView             mScanGroupTv;
    private ImageView            mEncryptGroupTv;
    private ImageView            mEncryptGroupTv2;
    private ImageView            mShiftCurrentGroupImageButton;
    public void setOnImageButtonClickListener(View.OnClickListener l) {
    }

    /**
     * Taken from the cursor's group_dn column on each bindView; it is used as the name fallback,
     * the current-group comparison and the broadcast extra.
     */
    private String               mGroupNumber;

    private Context              mContext;
    private View                 mRootView;

    private boolean              DEBUG = false;

    /**
     * Returns the group number of the row last bound, or null before the first bindView.
     */
    public String getGroupNumber() {
        return mGroupNumber;
    }

    /**
     * The steps run in a fixed order. The name is set before the encryption step so its deferred
     * line count sees the new text. bindBanEditScanGroup runs after bindScanGroup so its text and
     * color replace the scan label when both flags are set. A null group_dn fails at the equals
     * call.
     */
    public void bindView(Cursor cursor, EGroupEncryptGroupManager encryptGroupManager,
            int radioType, boolean bSwitchOn, String currentGroupNumber, boolean bIgnoreSwitch) {
        // add touch delegate
        Rect bounds = new Rect();
        mShiftCurrentGroupImageButton.getHitRect(bounds);
        // Widens the rect horizontally only. For example, a hit rect from 400 to 460 with an
        // extension of 20 becomes 380 to 480, and taps in that range on the root view go to the
        // button.
        bounds.left -= DELEGATE_EXTENSION;
        bounds.right += DELEGATE_EXTENSION;
        this.mRootView.setTouchDelegate(new TouchDelegate(bounds, mShiftCurrentGroupImageButton));

        String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        mGroupNumber = cursor.getString(cursor.getColumnIndex("group_dn"));
        // Only the value 1 counts as scannable; any other value is treated as not scannable.
        int isScanGroup = cursor.getInt(cursor.getColumnIndex("scannable"));
        int isDynamicGroup = cursor.getInt(cursor.getColumnIndex("group_type"));
        String currentGroupDN = currentGroupNumber;
        int isBanEditScanGrp = cursor.getInt(cursor.getColumnIndex("ban_scan_edit"));

        // A new config object is built on each bind; it holds no state of its own and acts on this
        // holder's views through the inner-class reference.
        ConfigTemplate config = buildConfig(radioType);
        config.bindGroupName(groupName);
        config.bindScanGroup(bSwitchOn, (1 == isScanGroup),
                (GROUP_TYPE_DYNAMIC == isDynamicGroup), bIgnoreSwitch);
        config.bindEncryptGroup(encryptGroupManager.bEncrypted(mGroupNumber));
        config.bindCurrentGroup(mGroupNumber.equals(currentGroupDN));
        config.bindBanEditScanGroup((isScanGroup == 1), (isBanEditScanGrp == 1));
    }

    @Override
    public void onClick(View view) {
        // Compares against the id resolved by name rather than a generated constant, the same
        // lookup the constructor used to find the button.
        if (ResourceUtil.getId(mContext, "image_button") == view.getId()) {
            updateCurrentGroup(view);
        }
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent motionEvent) {
        ECLog.i(TAG, "onTouch , motionEvent is " + motionEvent + " mIsCurrentGroup is " + mIsCurrentGroup);
        if (mIsCurrentGroup) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                    || MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_CURRENT_GROUP_PRESS);
            } else if (MotionEvent.ACTION_UP == motionEvent.getAction()
                    || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_CURRENT_GROUP_UP);
            }
        }
        else {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                    || MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_NO_CURRENT_GROUP_PRESS);
            } else if (MotionEvent.ACTION_UP == motionEvent.getAction()
                    || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
                mShiftCurrentGroupImageButton.setImageDrawable(THUMBTACK_NO_CURRENT_GROUP_UP);
            }
        }
        return false;
    }

    /**
     * Builds a broadcast carrying the bound group number and a fixed cluster value of "0". Only
     * receivers holding PERMISSION_SET_CURRENT_GROUP get it. The holder's own display changes only
     * when it is bound again with a new current group number.
     */
    public void updateCurrentGroup(View view) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            // let manifest-registered receivers get the broadcast too
            intent.addFlags(16777216);
        }
        intent.setAction(ACTION_SET_CURRENT_GROUP);
        intent.putExtra("groupDN", mGroupNumber);
        intent.putExtra("clusterDN", "0");
        mContext.sendBroadcast(intent, PERMISSION_SET_CURRENT_GROUP);
        // The group number passes through IoUtils.getConfusedText before it goes into the log.
        ECLog.i(TAG, "updateCurrentGroup, sent broadcast to phone.apk, groupDN = " + IoUtils.getConfusedText(mGroupNumber) + "clusterDN is " + 0);
    }

    // //////////////////////////////////////////////////////////////////////////
    // /////// PRIVATE
    // //////////////////////////////////////////////////////////////////////////
    private ConfigTemplate buildConfig(int radioType) {
        if (DEBUG)
            ECLog.i(TAG, "radioType is " + radioType);

        // Radio types map as follows: 1 gives PttConfig, 4 gives PocConfig, 2 gives DmoConfig, and
        // any other value gives the base template. PttConfig adds nothing, so types 1 and unknown
        // values behave the same.
        ConfigTemplate config = null;
        if (radioType == 1) {
            config = new PttConfig();
        } else if (radioType == 4) {
            config = new PocConfig();
        } else if (radioType == 2) {
            config = new DmoConfig();
        } else {
            config = new ConfigTemplate();
        }
        return config;
    };

    /**
     * Default binding rules; the subclasses override single steps. Each method writes only the
     * views it controls, so anything a step leaves alone keeps the state from this view's previous
     * bind.
     */
    private class ConfigTemplate {
        protected void bindGroupName(String groupName) {
            // An empty or null name shows the group number instead, so the row is never blank
            // while group_dn has a value.
            if (TextUtils.isEmpty(groupName)) {
                groupName = mGroupNumber;
            }
            mGroupNameTv.setText(groupName);
        }

        protected void bindScanGroup(boolean bSwitchOn, boolean isScanGroup,
                boolean isDynamicGroup, boolean bIgnoreSwitch) {
            // The label shows only when the scan switch is on and the group is scannable. For
            // example, switch on and scannable 1 give true, while switch off gives false whatever
            // the column says.
            boolean displayScanGroupText = (bSwitchOn && isScanGroup);

            ECLog.i(TAG,"bindScanGroup displayScanGroupText is " + displayScanGroupText
                    + " bSwitchOn is " + bSwitchOn + " isScanGroup is " + isScanGroup);

            if (displayScanGroupText) {
                // Display the scan group text
                mScanGroupTv
                        .setText(ResourceUtil.getString(mContext, "egrouplist_scan_group_title"));
                mScanGroupTv.setVisibility(View.VISIBLE);
                if (BuildUtil.isTouchScreen()) {
                    mScanGroupTv.setTextColor(Color.parseColor("#66FFFFFF"));
                }
                else {
                    ColorStateList colorStateList = GROUP_SCAN_NAME_COLOR;
                    mScanGroupTv.setTextColor(colorStateList);
                }
                // With the scan label showing, the name layout stops being centered vertically;
                // the else branch restores the centering when the label is hidden.
                removeRuleOfGroupNameLayoutInParentCenter();
            } else {
                // hide the scan group text
                mScanGroupTv.setVisibility(View.GONE);
                addRuleOfGroupNameLayoutInParentCenter();
            }
        }

        @SuppressWarnings("deprecation")
        protected void bindEncryptGroup(boolean isEncrypt) {
            if (BuildUtil.isTouchScreen()) {
                if (isEncrypt) {
                    new LayoutConfigAsyncTask().execute();
                } else {
                    mEncryptGroupTv.setVisibility(View.GONE);
                    mEncryptGroupTv2.setVisibility(View.GONE);
                }
            }
            else {
                mEncryptGroupTv.setVisibility(isEncrypt ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @SuppressWarnings("deprecation")
        protected void bindCurrentGroup(boolean isCurrentGroup) {
            mGroupNameTv.setTextColor(isCurrentGroup ? TEXT_COLOR_HIGHLIGHT : TEXT_COLOR_DEFAULT);
            mGroupNameTv.setTypeface(Typeface.DEFAULT);
            if (BuildUtil.isTouchScreen()) {
                if (isCurrentGroup) {
                    mShiftCurrentGroupImageButton.setImageResource(ResourceUtil.getDrawableId(
                            mContext, "egrouplist_current_group"));
                }
                else {
                    mShiftCurrentGroupImageButton.setImageResource(ResourceUtil.getDrawableId(
                            mContext, "egrouplist_no_current_switch"));
                }
                // Recording the state here keeps onTouch's drawable choice consistent with the
                // image just set for this row.
                mIsCurrentGroup = isCurrentGroup;

                mShiftCurrentGroupImageButton.setVisibility(View.VISIBLE);
                mShiftCurrentGroupImageButton.setClickable(true);
            }
            else {
                if (isCurrentGroup) {
                    mShiftCurrentGroupImageButton.setVisibility(View.VISIBLE);
                    mShiftCurrentGroupImageButton.setImageResource(ResourceUtil.getDrawableId(
                            mContext, "egrouplist_current_switch_selector"));
                    removeRuleOfGroupNameLayoutInParentCenter();
                } else {
                    mShiftCurrentGroupImageButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Acts only when the group is scannable and scan editing is banned. It then replaces the
         * scan label's text and color set earlier; otherwise it leaves bindScanGroup's result
         * untouched.
         */
        protected void bindBanEditScanGroup(boolean isScanGroup, boolean bBanEdittingScan) {
            boolean displayBanEditScanGroupText = (bBanEdittingScan && isScanGroup);

            ECLog.i(TAG,"bindBanEditScanGroup displayBanEditScanGroupText is " + displayBanEditScanGroupText
                    + " isScanGroup is " + isScanGroup + " banEditScanGrp is " + bBanEdittingScan);

            if (displayBanEditScanGroupText) {
                // Display the ban edit and scan group text
                mScanGroupTv.setText(ResourceUtil.getString(mContext, "forced_scan"));
                mScanGroupTv.setVisibility(View.VISIBLE);
                if (BuildUtil.isTouchScreen()) {
                    mScanGroupTv.setTextColor(Color.parseColor("#26FFFFFF"));
                }
                else {
                    ColorStateList colorStateList = GROUP_BAN_SCAN_NAME_COLOR;
                    mScanGroupTv.setTextColor(colorStateList);
                }
                removeRuleOfGroupNameLayoutInParentCenter();
            }
        }
    }

    /**
     * When bIgnoreSwitch is true this behaves like the base rule. When it is false, the scan label
     * is shown for every group, whatever the switch and scannable values.
     */
    private class PocConfig extends ConfigTemplate {
        @Override
        protected void bindScanGroup(boolean bSwitchOn, boolean isScanGroup,
                boolean isDynamicGroup, boolean bIgnoreSwitch) {
            boolean displayScanGroupText = (bSwitchOn && isScanGroup);

            ECLog.i(TAG, "PocConfig: bindScanGroup displayScanGroupText is " + displayScanGroupText
                    + " bSwitchOn is " + bSwitchOn + " isScanGroup is " + isScanGroup + " isScanSwitchCap is " + bIgnoreSwitch);

            if (bIgnoreSwitch) {
                if (displayScanGroupText) {
                    // Display the scan group text
                    mScanGroupTv.setText(ResourceUtil.getString(mContext,
                            "egrouplist_scan_group_title"));
                    mScanGroupTv.setVisibility(View.VISIBLE);
                    if (BuildUtil.isTouchScreen()) {
                        mScanGroupTv.setTextColor(Color.parseColor("#66FFFFFF"));
                    }
                    else {
                        ColorStateList colorStateList = GROUP_SCAN_NAME_COLOR;
                        mScanGroupTv.setTextColor(colorStateList);
                    }
                    removeRuleOfGroupNameLayoutInParentCenter();
                } else {
                    // hide the scan group text
                    mScanGroupTv.setVisibility(View.GONE);
                    addRuleOfGroupNameLayoutInParentCenter();
                }
            } else {
                mScanGroupTv.setText(ResourceUtil.getString(mContext, "egrouplist_scan_group_title"));
                if (BuildUtil.isTouchScreen()) {
                    mScanGroupTv.setTextColor(Color.parseColor("#66FFFFFF"));
                }
                else {
                    ColorStateList colorStateList = GROUP_SCAN_NAME_COLOR;
                    mScanGroupTv.setTextColor(colorStateList);
                }
                mScanGroupTv.setVisibility(View.VISIBLE);

                removeRuleOfGroupNameLayoutInParentCenter();
            }
        }
    }

    /**
     * Always hides the scan label and does not change the name layout's centering rule.
     */
    private class DmoConfig extends ConfigTemplate {
        @Override
        protected void bindScanGroup(boolean bSwitchOn, boolean isScanGroup,
                boolean isDynamicGroup, boolean bIgnoreSwitch) {
            mScanGroupTv.setVisibility(View.GONE);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void bindCurrentGroup(boolean isCurrentGroup) {
            mGroupNameTv.setTextColor(TEXT_COLOR_DEFAULT);
            mGroupNameTv.setTypeface(Typeface.DEFAULT);
            if (BuildUtil.isTouchScreen()) {
                mShiftCurrentGroupImageButton.setVisibility(View.GONE);
                mShiftCurrentGroupImageButton.setClickable(false);
            }
        }
    }

    private class PttConfig extends ConfigTemplate {

    }

    /**
     * Does nothing unless the name layout sits in a RelativeLayout. Setting the params again makes
     * the changed rule take effect.
     */
    private void addRuleOfGroupNameLayoutInParentCenter() {
        if (null != mGroupNameLayout) {
            ViewGroup.LayoutParams params = mGroupNameLayout.getLayoutParams();
            if (null != params && params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mGroupNameLayout.setLayoutParams(relativeParams);
            }
        }
    }

    /**
     * The same guard as the add method, but it clears the vertical-centering rule so the name can
     * sit beside the label below it.
     */
    private void removeRuleOfGroupNameLayoutInParentCenter() {
        if (null != mGroupNameLayout) {
            ViewGroup.LayoutParams params = mGroupNameLayout.getLayoutParams();
            if (null != params && params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                mGroupNameLayout.setLayoutParams(relativeParams);
            }
        }
    }

    /**
     * The background step does no work; the task only delays the line-count check until
     * onPostExecute runs on the main thread, after the current bind has finished.
     */
    private class LayoutConfigAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A name spanning more than one line uses the second icon view and hides the first;
            // one line, or a text view not yet laid out (which reports zero lines), uses the
            // first.
            if (mGroupNameTv.getLineCount() > 1) {
                mEncryptGroupTv.setVisibility(View.GONE);
                mEncryptGroupTv2.setVisibility(View.VISIBLE);
            } else {
                mEncryptGroupTv.setVisibility(View.VISIBLE);
                mEncryptGroupTv2.setVisibility(View.GONE);
            }
        }
    }
}
