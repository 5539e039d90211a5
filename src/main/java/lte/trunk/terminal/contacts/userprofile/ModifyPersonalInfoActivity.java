/*
 * Lets the user edit the mobile number, landline number and email address kept in a
 * content-provider profile, then pushes them to a server before saving them locally. onCreate
 * reads the mimetypes table into mMimeTypeInfo before filling the fields from profiledata rows,
 * because both reading and saving look up mime type ids in that map. A save, started by the save
 * button or the D-pad centre key, copies the fields into the shared eContactInfo and starts an
 * AsyncTask. That task uploads the data, logs in again and retries once on session errors, and
 * only on success queues inserts or updates into mOperations and applies them as one batch. The
 * screen then closes whether or not the upload succeeded.
 */
package lte.trunk.terminal.contacts.userprofile;

import android.app.ProgressDialog;
import android.app.SoftKeyBar;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.app.ActivityEx;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.BaseActivity;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.user.EcontactInfo;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactoryUI;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class ModifyPersonalInfoActivity extends BaseActivity {
    private static final String TAG = "ModifyPersonalInfoActivity";

    /**
     * Mime type strings used as keys into mMimeTypeInfo; this class looks up only phone and
     * email_number.
     */
    public interface MimeType {
        String native_name = "vnd.android.cursor.item/name";

        String user_id = "vnd.android.cursor.item/userid";

        String email_number = "vnd.android.cursor.item/email_v2";

        String department = "vnd.android.cursor.item/department";

        String phone = "vnd.android.cursor.item/phone_v2";
    }

    protected final String AUTHORITY = "com.altania.eprofile";

    protected final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    protected final String PROFILE_TABLE = "profile";

    protected final String PROFILE_DATA_TABLE = "profiledata";

    protected final String MINE_TYPES_TABLE = "mimetypes";

    /**
     * Operations buffered by insertProfileData and updateProfileData; saveProfileData clears it
     * first and applies it with a single applyBatch call.
     */
    protected ArrayList<ContentProviderOperation> mOperations;

    /**
     * Maps a mime type string to its _id row in the mimetypes table, for example MimeType.phone to
     * the id stored in profiledata.mimetype_id.
     */
    protected Map<String, Integer> mMimeTypeInfo;

    /**
     * Stays at the sentinel -1, equal to DEFAULT_VALUES, until saveProfileData reads an _id from
     * the profile table.
     */
    protected int mProfileId = -1;

    protected static final int DEFAULT_VALUES = -1;

    /**
     * Values of the "item_position" extra that decide which field gets focus; PHONENUMBER (2) is
     * also written as dataset2 to tag mobile-number rows.
     */
    private static final int TMONET = 1;

    private static final int PHONENUMBER = 2;

    private static final int LANDLINE = 3;

    private static final int EMAIL = 4;

    private static final int DEPARTMENT = 0;

    private EditText mPubPhoneNumber;

    private EditText mLandlineNumber;

    private EditText mEmailNumber;

    private ModifyInfoInputFilter mModifyInfoInputFilter;

    private boolean mHasSoftKeyBar;

    private ProgressDialog mProgressDialog;

    /**
     * Set on a D-pad centre key down so that only a full press triggers a save, not a lone key up.
     */
    private boolean isActionDown = false;

    /**
     * One instance is filled on every save and handed to each upload task.
     */
    private EcontactInfo eContactInfo = new EcontactInfo();

    /**
     * Created once on the first failed upload and reused afterwards, with its text reset before
     * each show.
     */
    private Toast toast;


    /**
     * on create event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Devices without a touch screen use the soft key bar; touch devices get on-screen back
        // and save buttons instead.
        mHasSoftKeyBar = !BuildUtil.isTouchScreen();
        if (mHasSoftKeyBar) {
            // platform theme resource id
            setTheme(33947712);
            initSoftKeyBar();
        }
        // The theme is set before super.onCreate and setContentView, so the inflated layout picks
        // it up.
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(ResourceUtil.getLayoutId(this, "activity_personal_info_modify"));

        if (!mHasSoftKeyBar) {
            // Vehicle terminals get no back button listener, but the save button is bound on every
            // touch device.
            if (!BuildUtil.isVehicleTerminal()) {
                ImageButton imgbtnBackward = (ImageButton)findViewById(ResourceUtil.getId(this, "back"));
                imgbtnBackward.setOnClickListener(mOnClickListener);
            }
            ImageButton imgbtnSave = (ImageButton)findViewById(ResourceUtil.getId(this, "save"));
            imgbtnSave.setOnClickListener(mOnClickListener);
        }

        mMimeTypeInfo = new HashMap<String, Integer>();
        mOperations = new ArrayList<ContentProviderOperation>();
        mPubPhoneNumber = (EditText)findViewById(ResourceUtil.getId(this, "pub_phone_number"));
        mLandlineNumber = (EditText)findViewById(ResourceUtil.getId(this, "landline_number"));
        mEmailNumber = (EditText)findViewById(ResourceUtil.getId(this, "email_number"));

        setInputFilter();

        // Must run before displayValuesToUIBasedOnDb and any save, since both unbox entries of
        // mMimeTypeInfo.
        saveMimeTypeInfo();

        displayValuesToUIBasedOnDb();
        // Focus is placed after the fields have been filled from the database, so the cursor ends
        // up after the loaded text.
        if (BuildUtil.isCompactKeyboard()) {
            getIntentDatas();
        }

        // Created last because both save paths show it and onPostExecute dismisses it.
        mProgressDialog = new ProgressDialog(ModifyPersonalInfoActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * set input filter.
     */
    private void setInputFilter() {
        // Both number fields share one filter instance; the email field gets none and accepts any
        // text.
        if (mModifyInfoInputFilter == null) {
            mModifyInfoInputFilter = new ModifyInfoInputFilter();
        }
        if (null != mPubPhoneNumber) {
            mPubPhoneNumber.setFilters(new InputFilter[] { mModifyInfoInputFilter });
        }
        if (null != mLandlineNumber) {
            mLandlineNumber.setFilters(new InputFilter[] { mModifyInfoInputFilter });
        }
    }

    /**
     * get intent datas from other activities.
     */
    private void getIntentDatas() {
        // A missing extras bundle throws a NullPointerException here, which the catch below logs,
        // so focus is left unchanged.
        try {
            Bundle extras = getIntent().getExtras();
            // When the key is absent, the mobile number field gets focus by default.
            int itemSelected = extras.getInt("item_position", PHONENUMBER);
            ECLog.d(TAG, "itemSelected --" + itemSelected);
            switch (itemSelected) {
                // TMONET and DEPARTMENT have no field of their own on this screen, so they also
                // focus the mobile number field.
                case TMONET:
                case DEPARTMENT:
                case PHONENUMBER:
                    mPubPhoneNumber.setCursorVisible(true);
                    mPubPhoneNumber.requestFocus();
                    break;
                case LANDLINE:
                    mLandlineNumber.setCursorVisible(true);
                    mLandlineNumber.requestFocus();
                    break;
                case EMAIL:
                    mEmailNumber.setCursorVisible(true);
                    mEmailNumber.requestFocus();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ModifyInfoInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepts only runs made of digits and hyphens, including the empty string. Typing
            // "12-3" matches, and returning null keeps the input as is. Pasting "12a" fails, and
            // returning "" drops the whole inserted chunk.
            Pattern patten = Pattern.compile("([0-9]|-){0,}");
            Matcher mateher = patten.matcher(source);
            if (!mateher.matches()) {
                source = "";
                return source;
            }
            return null;
        }
    }

    /**
     * show user infomations on base profiles.
     */
    private void displayValuesToUIBasedOnDb() {
        Cursor cursor = null;
        // Reads every profiledata row without filtering by profile_id. Each matching row
        // overwrites its field, so the last matching row wins.
        String[] columns = { "profile_id", "mimetype_id", "dataset1", "dataset2" };
        try {
            cursor = getContentResolver().query(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE),
                    columns, null, null, null);
            // An empty or missing table leaves all three fields at their layout defaults.
            if (null == cursor || cursor.getCount() == 0) {
                ECLog.e(TAG, "get data from database error or no need info");
                return;
            }
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for an absent column, which makes getInt throw; the
                // catch below then ends the whole loop.
                int mimeTypeId = cursor.getInt(cursor.getColumnIndex("mimetype_id"));
                String colValueDataSet1 = cursor.getString(cursor.getColumnIndex("dataset1"));
                String colValueDataSet2 = cursor.getString(cursor.getColumnIndex("dataset2"));

                // Mobile rows are told apart by dataset2 holding the text "2", the string form of
                // PHONENUMBER. If the map has no phone entry, the unboxing throws and the catch
                // stops the scan.
                if ((mMimeTypeInfo.get(MimeType.phone).intValue() == mimeTypeId)
                        && Integer.toString(PHONENUMBER).equalsIgnoreCase(colValueDataSet2)) {

                    mPubPhoneNumber.setText(colValueDataSet1);
                    if (!TextUtils.isEmpty(mPubPhoneNumber.getText())) {
                        // Moves the cursor to the end of the loaded text, for example to position
                        // 11 for an 11-digit number.
                        mPubPhoneNumber.setSelection(mPubPhoneNumber.getText().toString().length());
                    }

                    // On vehicle terminals an empty stored value leaves its field drawn at 70%
                    // opacity.
                    if (BuildUtil.isVehicleTerminal() && TextUtils.isEmpty(colValueDataSet1)) {
                        mPubPhoneNumber.setAlpha(0.7f);
                    }

                } else if ((mMimeTypeInfo.get(MimeType.phone).intValue() == mimeTypeId)
                        && Integer.toString(99).equalsIgnoreCase(colValueDataSet2)) {
                    // landline numbers are stored with subtype 99

                    mLandlineNumber.setText(colValueDataSet1);
                    if (!TextUtils.isEmpty(mLandlineNumber.getText())) {
                        mLandlineNumber.setSelection(mLandlineNumber.getText().toString().length());
                    }

                    if (BuildUtil.isVehicleTerminal() && TextUtils.isEmpty(colValueDataSet1)) {
                        mLandlineNumber.setAlpha(0.7f);
                    }
                } else if (mMimeTypeInfo.get(MimeType.email_number).intValue() == mimeTypeId) {
                    mEmailNumber.setText(colValueDataSet1);
                    if (!TextUtils.isEmpty(mEmailNumber.getText())) {
                        mEmailNumber.setSelection(mEmailNumber.getText().toString().length());
                    }

                    if (BuildUtil.isVehicleTerminal() && TextUtils.isEmpty(colValueDataSet1)) {
                        mEmailNumber.setAlpha(0.7f);
                    }
                }

            }
        } catch (Exception e) {
            ECLog.e(TAG, "displayValuesToUIBasedOnDb failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues an insert into profiledata( profile_id, mimetype_id, dataset1, dataset2).
     */
    protected void insertProfileData(String strMimeType, int iMimeTypeId, int iDataSet2) {
        // Builds only a pending insert. Nothing reaches the provider until saveProfileData calls
        // applyBatch. Mime types other than phone and email queue nothing.
        ContentValues value = new ContentValues();
        if (strMimeType.equals(MimeType.phone)) {
            // Uses the profile id that saveProfileData read just before, so this must only be
            // called from there.
            value.put("profile_id", mProfileId);
            value.put("mimetype_id", iMimeTypeId);
            String strDataSet1 = "";
            // Any subtype other than PHONENUMBER or 99 stores an empty dataset1 while still
            // recording that subtype in dataset2.
            switch (iDataSet2) {

                case PHONENUMBER:
                    strDataSet1 = mPubPhoneNumber.getText().toString();
                    break;
                case 99:
                    strDataSet1 = mLandlineNumber.getText().toString();
                    break;
                default:
                    break;

            }
            value.put("dataset1", strDataSet1);
            value.put("dataset2", iDataSet2);
            mOperations.add(ContentProviderOperation
                    .newInsert(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE)).withValues(value)
                    .build());
        } else if (strMimeType.equals(MimeType.email_number)) {
            value.put("profile_id", mProfileId);
            value.put("mimetype_id", iMimeTypeId);
            String strDataSet1 = mEmailNumber.getText().toString();
            value.put("dataset1", strDataSet1);
            mOperations.add(ContentProviderOperation
                    .newInsert(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE)).withValues(value)
                    .build());
        }
    }

    /**
     * update profile
     * 
     * @param strMimeType
     *            : phone or email mime type
     */
    protected void updateProfileData(String strMimeType, int iMimeTypeId, int iDataSet2) {
        // Queues an update rather than writing at once. The selection has no profile_id term, so
        // it matches every row with the given mimetype and subtype. For example, with a phone
        // mimetype id of 5 and PHONENUMBER, the arguments are {"5", "2"}.
        ContentValues value = new ContentValues();
        if (strMimeType.equals(MimeType.phone)) {
            String strDataSet1 = "";
            switch (iDataSet2) {

                case PHONENUMBER:
                    strDataSet1 = mPubPhoneNumber.getText().toString();
                    break;
                case 99:
                    strDataSet1 = mLandlineNumber.getText().toString();
                    break;
                default:
                    break;

            }
            value.put("mimetype_id", iMimeTypeId);
            value.put("dataset1", strDataSet1);
            mOperations.add(ContentProviderOperation
                    .newUpdate(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE)).withValues(value)
                    .withSelection(
                            "mimetype_id = ? and dataset2 = ?",
                            new String[] { Integer.toString(iMimeTypeId), Integer.toString(iDataSet2) })
                    .build());
        } else if (strMimeType.equals(MimeType.email_number)) {
            // The email update matches on mimetype id only, which mirrors how email rows are read
            // in displayValuesToUIBasedOnDb.
            String strDataSet1 = mEmailNumber.getText().toString();
            value.put("dataset1", strDataSet1);
            value.put("mimetype_id", iMimeTypeId);
            mOperations.add(ContentProviderOperation
                    .newUpdate(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE)).withValues(value)
                    .withSelection("mimetype_id = ?", new String[] { Integer.toString(iMimeTypeId) })
                    .build());
        }
    }

    /**
     * init soft keys.
     */
    private void initSoftKeyBar() {
        // Soft key 1 is labelled save and soft key 2 back; any of the labels is skipped when the
        // platform returns no bar.
        SoftKeyBar skb = ActivityEx.getSoftKeyBar(this);
        if (skb != null) {
            skb.setSoftKeyLabel(1, ResourceUtil.getStringId(this, "softkey_hint_save"));
            skb.setSoftKeyLabel(2, ResourceUtil.getStringId(this, "softkey_hint_back"));
        }
    }

    /**
     * save profile data
     */
    public void saveProfileData() {
        // Clears leftovers from an earlier save so that each batch holds at most three operations:
        // mobile, landline and email.
        mOperations.clear();
        Cursor cursor = null;
        Cursor profileDataCursor = null;
        try {
            cursor = getContentResolver().query(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_TABLE),
                    new String[] { "_id" }, null, null, null);
            // Takes the _id of the first profile row only. With no rows, mProfileId keeps its
            // previous value, which is -1 on the first save.
            if (null != cursor && cursor.getCount() != 0) {
                cursor.moveToFirst();
                mProfileId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            // Without a profile row nothing is queued or written.
            if (DEFAULT_VALUES == mProfileId) {
                ECLog.e(TAG, "profile is null");
                return;
            }
            // Each of the three fields follows the same pattern: query whether a matching row
            // exists, then queue an update if it does or an insert if it does not.
            profileDataCursor = getContentResolver().query(
                    Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE), null,
                    "mimetype_id = ? and dataset2 = ?",
                    new String[] { Integer.toString(mMimeTypeInfo.get(MimeType.phone).intValue()),
                            Integer.toString(PHONENUMBER) }, null);

            // A null cursor returns before applyBatch, so operations already queued for earlier
            // fields are dropped.
            if (null == profileDataCursor) {
                ECLog.e(TAG, "query database error");
                return;
            }

            if (profileDataCursor.getCount() != 0) {
                updateProfileData(MimeType.phone, mMimeTypeInfo.get(MimeType.phone).intValue(),
                        PHONENUMBER);
            } else {
                insertProfileData(MimeType.phone, mMimeTypeInfo.get(MimeType.phone).intValue(),
                        PHONENUMBER);
            }

            // Closed before the variable is reused, because the finally block only sees the last
            // cursor assigned.
            profileDataCursor.close();

            profileDataCursor = getContentResolver().query(
                    Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE), null,
                    "mimetype_id = ? and dataset2 = ?",
                    new String[] { Integer.toString(mMimeTypeInfo.get(MimeType.phone).intValue()),
                            Integer.toString(99) }, null);

            if (null == profileDataCursor) {
                ECLog.e(TAG, "query database error");
                return;
            }

            if (profileDataCursor.getCount() != 0) {
                updateProfileData(MimeType.phone, mMimeTypeInfo.get(MimeType.phone).intValue(), 99);
            } else {
                insertProfileData(MimeType.phone, mMimeTypeInfo.get(MimeType.phone).intValue(), 99);
            }

            profileDataCursor.close();

            profileDataCursor = getContentResolver().query(
                    Uri.withAppendedPath(AUTHORITY_URI, PROFILE_DATA_TABLE), null, "mimetype_id = ?",
                    new String[] { Integer.toString(mMimeTypeInfo.get(MimeType.email_number).intValue()) },
                    null);

            if (null == profileDataCursor) {
                ECLog.e(TAG, "query database error");
                return;
            }

            // DEFAULT_VALUES is passed only to fill the parameter; the email branches never use
            // iDataSet2.
            if (profileDataCursor.getCount() != 0) {
                updateProfileData(MimeType.email_number,
                        mMimeTypeInfo.get(MimeType.email_number).intValue(), DEFAULT_VALUES);
            } else {
                insertProfileData(MimeType.email_number,
                        mMimeTypeInfo.get(MimeType.email_number).intValue(), DEFAULT_VALUES);
            }

            // All queued operations are sent together after all three checks. Any exception from
            // the queries or the batch is only logged.
            getContentResolver().applyBatch(AUTHORITY, mOperations);
        } catch (Exception localException) {
            ECLog.e(TAG, "saveProfileData failed," + "failed info" + Arrays.toString(localException.getStackTrace()));

      } finally {
        if (cursor != null) {
          cursor.close();
        }
        if (profileDataCursor != null) {
          profileDataCursor.close();
        }
      }
    }

    /**
     * Sets the profile row's dirty column to "1". It selects by mProfileId, so it depends on
     * saveProfileData having already read a real id; otherwise it selects _id = -1.
     */
    public void saveDirtyInProfileForSyncWithUdc() {
        ContentValues values = new ContentValues();
        values.put("dirty", "1");
        getContentResolver().update(Uri.withAppendedPath(AUTHORITY_URI, PROFILE_TABLE), values,
                "_id = ?", new String[] { Integer.toString(mProfileId) });
    }

    /**
     * select mimetype table data
     */
    public void saveMimeTypeInfo() {
        // Fills mMimeTypeInfo from every row of the mimetypes table. If two rows share a mimetype
        // string, the later row's _id replaces the earlier one.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(Uri.withAppendedPath(AUTHORITY_URI, MINE_TYPES_TABLE),
                    null, null, null, null);

            // An empty or missing table leaves the map empty, so later lookups with intValue throw
            // inside their callers' catch blocks.
            if (null == cursor || cursor.getCount() == 0) {
                ECLog.e(TAG, "get mimetype table data error");
                return;
            }

            while (cursor.moveToNext()) {
                mMimeTypeInfo.put(cursor.getString(cursor.getColumnIndex("mimetype")),
                        cursor.getInt(cursor.getColumnIndex("_id")));

            }
        } catch (Exception e) {
            ECLog.e(TAG, "saveMimeTypeInfo" + " failed, " + "failed info:"
                    + Arrays.toString(e.getStackTrace()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Resource ids are looked up by name on each click rather than cached.
            if (id == ResourceUtil.getId(ModifyPersonalInfoActivity.this, "back")) {
                finish();
            } else if (id == ResourceUtil.getId(ModifyPersonalInfoActivity.this, "save")) {
                // The dialog stays up until onPostExecute dismisses it, which blocks touches
                // outside it during the upload.
                mProgressDialog.setMessage(ResourceUtil.getString(ModifyPersonalInfoActivity.this,
                        "please_later"));
                mProgressDialog.show();
                String phoneNumber = mPubPhoneNumber.getText().toString();
                String emailNumber = mEmailNumber.getText().toString();
                String landNumber = mLandlineNumber.getText().toString();
                // Values go through IoUtils.getConfusedText before they are logged instead of
                // being written raw.
                ECLog.i(TAG, "phoneNumber is " + IoUtils.getConfusedText(phoneNumber));
                ECLog.i(TAG, "emailNumber is " + IoUtils.getConfusedText(emailNumber));
                ECLog.i(TAG, "landNumber is " + IoUtils.getConfusedText(landNumber));
                eContactInfo.setEmail(emailNumber);
                eContactInfo.setFixedNumber(landNumber);
                eContactInfo.setMobilePhone(phoneNumber);
                // The user DN comes from the CommonUnit singleton, not from any field on this
                // screen.
                eContactInfo.setUserDn(CommonUnit.getInstance().getUserDN());
                uploadProfileData();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The D-pad centre key saves on every screen focus state and is always consumed, so it
        // never reaches the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                isActionDown = true;
            }
            // Needs a matching key down first, so a key up left over from the previous screen does
            // not start an upload.
            if ((event.getAction() == KeyEvent.ACTION_UP) && isActionDown) {
                mProgressDialog.setMessage(ResourceUtil.getString(ModifyPersonalInfoActivity.this,
                        "please_later"));
                mProgressDialog.show();
                String phoneNumber = mPubPhoneNumber.getText().toString();
                String emailNumber = mEmailNumber.getText().toString();
                String landNumber = mLandlineNumber.getText().toString();
                eContactInfo.setEmail(emailNumber);
                eContactInfo.setFixedNumber(landNumber);
                eContactInfo.setMobilePhone(phoneNumber);
                eContactInfo.setUserDn(CommonUnit.getInstance().getUserDN());
                uploadProfileData();
                // Reset after each save so the next save needs a new key down.
                isActionDown = false;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void uploadProfileData() {
        // Each call starts a new task with the same eContactInfo, so pressing save twice quickly
        // runs two uploads.
        new uploadProfileDataTask().execute(eContactInfo);
    }

    private class uploadProfileDataTask extends AsyncTask<EcontactInfo, Void, Integer> {
        @Override
        protected Integer doInBackground(EcontactInfo... infos) {
            // Runs on a worker thread. Only infos[0] is used, and that is always eContactInfo.
            ECLog.i(TAG, "doInBackground, arg0 is  " + infos[0]);
            int errCode = EcontactFactoryUI.getInstance().getUserInfoClient()
                    .uploadUserProfileToUdc(infos[0]);
            ECLog.i(TAG, "doInBackground, uploadUserProfileToUdc,errCode is  " + errCode
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
            // 102: invalid session id, 103: session id expired
            if (errCode == 102 || errCode == 103) {
                // If login fails, its own error code replaces the upload's code, so a later
                // non-zero check still catches it.
                errCode = EcontactFactoryUI.getInstance().getUserActionClient().userLogIn(new Intent(), 0);
                if (errCode == 0) {
                    errCode = EcontactFactoryUI.getInstance().getUserInfoClient().uploadUserProfileToUdc(infos[0]);
                } else {
                    ECLog.e(TAG, "uploadProfileDataTask: cookie failed and relogin failed, errCode is: "
                            + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                }
            }
            // Toasts have to be created on the main thread, so the failure message is posted to
            // the main looper from this worker thread.
            if (errCode != 0) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast == null) {
                            toast = Toast.makeText(
                                    getApplicationContext(),
                                    ResourceUtil.getString(getApplicationContext(),
                                            "upload_user_profile"), Toast.LENGTH_LONG);
                        }
                        toast.setText(ResourceUtil.getString(getApplicationContext(),
                                "upload_user_profile"));
                        TDUtils.setPublicToastLocation(getApplicationContext(), toast);
                        toast.show();
                    }
                });
            } else {
                // The local profile is written only after the server accepted the upload, so a
                // failed upload leaves the database unchanged.
                saveProfileData();
            }
            ECLog.i(TAG, "doInBackground, errCode is  " + errCode);
            return errCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // The screen closes on every result, so after a failure the user sees only the toast
            // and must reopen the screen to try again.
            finish();
        }
    }

}
