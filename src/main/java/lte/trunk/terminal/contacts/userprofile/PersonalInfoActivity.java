/*
 * Shows the user's personal profile and keeps it up to date. On resume it builds a PersonalInfo
 * from phone, landline and email rows in the eprofile content provider. It then fills in the user
 * name, number and department from SMManager or ContactServiceManager, chosen by network version
 * and mode. After rendering, it starts a background fetch keyed by the user number, which writes
 * into the same mPersonalInfo and renders again. Touch devices get separate TextViews, while
 * soft-key devices get a ListView fed from mDataInfoList, where the centre key opens the edit
 * screen.
 */
package lte.trunk.terminal.contacts.userprofile;

import android.app.ActionBar;
import android.app.SoftKeyBar;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.app.ActivityEx;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.BaseActivity;
import lte.trunk.terminal.contacts.EcontactsLogService;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.user.EcontactInfo;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactoryUI;
import lte.trunk.terminal.contacts.netUtils.controller.Utils;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.tms.api.sm.SMManager;

/**
 * The receiver and the content observer are registered in onCreate and released in onDestroy, so
 * they live for the whole activity rather than only while it is visible.
 */
public class PersonalInfoActivity extends BaseActivity {
    /**
     * LOG tag
     */
    private static final String TAG = "PersonalInfoActivity";

    private WindowManager mWindowManager;

    private TextView mUserName;

    private TextView mAccout;

    private TextView mTmoNumber;

    private TextView mPubPhoneNumber;

    private TextView mLandlineNumber;

    private TextView mEmailNumber;

    private TextView mDepartmentName;

    private TextView mContactsModify;

    /**
     * Replaced with a fresh object on every onResume. loadBasicInfo (UI thread) and
     * getProfileDataTask (background thread) then write into that same instance in place.
     */
    PersonalInfo mPersonalInfo;

    // When keyboard is compact
    SoftKeyBar mSoftKeyBar = null;
    private ListView mListView = null;
    private MyAdapter mAdapter = null;
    /**
     * Created only in initSoftKeyView, so it exists only in soft-key mode. Each render rebuilds it
     * as five rows in a fixed order: department, number, public phone, landline, email.
     */
    private ArrayList<DataInfo> mDataInfoList;
    private TextView mTextView = null;
    private boolean mIsFirstTimeStart = true;
    final Context mContext = this;
    /**
     * True on non-touch devices. It picks the view init path, whether the list adapter is created,
     * and which branch of the render method runs.
     */
    private boolean mHasSoftKeyBar;

    /**
     * mProfileObserver
     */
    private final ContentObserver mProfileObserver = new ContentObserver(new Handler()) {

        // Runs on the main thread, because its Handler was created by the thread constructing the
        // activity. It goes on only when login mode is 0 (online, per the log), a network version
        // is known, and that version does not sort below "4.0".
        @Override
        public void onChange(boolean selfChange) {
            ECLog.d(TAG, "mProfileObserver onchange called");
            // 只有在UDC 在线的情况下，才能上传 ，如果UDC处于离线状态，那么有可能是单域
            if (Utils.getUserLoginMode() != 0) {
                ECLog.i(TAG, "mProfileObserver: user is not online,"
                    + " no need to upload profile to udc.");
                return;
            }
            // 当版本一致的时候才需要进行上传
            String netVer = lte.trunk.terminal.contacts.netUtils.client.Utils.getNetworkVersionString();
            // An empty version string means the network version is unknown, so nothing further is
            // checked.
            if (TextUtils.isEmpty(netVer)) {
                ECLog.e(TAG, "network version is null, return");
                return;
            }
            // 如果版本不一致就不去上传Profile
            if ("4.0".compareToIgnoreCase(netVer) > 0) {
                // The comparison is on strings: netVer "3.2" makes "4.0".compareToIgnoreCase
                // return a positive value and ends here, while "5.1" gives a negative value and
                // continues.
                ECLog.e(TAG, "network version not match, no need to upload profile to udc.");
                return;
            }
            // The application context is used as the component context for the explicit intent
            // built next.
            Context context = getApplicationContext();
            if (context == null) {
                ECLog.e(TAG, "mProfileObserver-onChange: get application context failed");
                return;
            }
            ECLog.i(TAG, "mProfileObserver: user is online, start profile upload");
            // Builds an explicit intent targeting EcontactsLogService with the profile-change
            // action.
            Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_PROFILE_CHANGE");
            intent.setClass(context,EcontactsLogService.class);
            super.onChange(selfChange);
        }
    };

    /**
     * Re-reads identity fields into the current mPersonalInfo and redraws. It does not re-query
     * the database or the server, so the phone, landline and email values from the last load stay.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("lte.trunk.action.PROFILE_UPDATE".equals(action)) {
                ECLog.i(TAG, "PersonalInfoActivity action = lte.trunk.action.PROFILE_UPDATE");
                loadBasicInfo();
                loadEprofileDataInfo(mHasSoftKeyBar, mPersonalInfo);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SDK API to check touch screen
        mHasSoftKeyBar = !BuildUtil.isTouchScreen();
        // The theme must be applied before super.onCreate and setContentView, so that the decor
        // and the inflated views pick it up.
        if (mHasSoftKeyBar) {
            setTheme(33947712);
            initSoftKeyBar();
        }
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.hide();

        setContentView(ResourceUtil.getLayoutId(PersonalInfoActivity.this, "activity_personal_info_detail"));

        registerReceiver();

        // mTextView and mListView are set only on the soft-key path, and mUserName and its
        // siblings only on the touch path. The render method must therefore be called with this
        // same flag.
        if (mHasSoftKeyBar) {
            initSoftKeyView();
        } else {
            initView();
        }

        if (mHasSoftKeyBar) {
            // The adapter ignores its context argument and reads mDataInfoList directly, so later
            // renders only need notifyDataSetChanged.
            mAdapter = new MyAdapter(mContext);
            mListView.setAdapter(mAdapter);
        }
        // register mProfileObserver
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.altania.eprofile"), "profile");
        // notifyForDescendants is true, so changes to URIs below the profile path also call
        // onChange.
        resolver.registerContentObserver(uri, true, mProfileObserver);

        // 获取WindowManager
        mWindowManager = getWindowManager();

    }

    /**
     * Binds the touch layout. Of these fields, only the modify_contacts view gets a click
     * listener, and it opens the edit screen.
     */
    void initView() {
        mUserName = (TextView)findViewById(ResourceUtil.getId(this, "user_name"));
        mAccout = (TextView)findViewById(ResourceUtil.getId(this, "account_id"));
        mTmoNumber = (TextView)findViewById(ResourceUtil.getId(this, "tmo_number"));
        mPubPhoneNumber = (TextView) findViewById(ResourceUtil.getId(this, "pub_phone_number"));
        mLandlineNumber = (TextView)findViewById(ResourceUtil.getId(this, "landline_number"));
        mEmailNumber = (TextView)findViewById(ResourceUtil.getId(this, "email_number"));
        mDepartmentName = (TextView)findViewById(ResourceUtil.getId(this, "department_name"));
        mContactsModify = (TextView)findViewById(ResourceUtil.getId(this, "modify_contacts"));
        mContactsModify.setOnClickListener(mOnClickListener);
    }

    /**
     * The row list is created once and reused; every render clears and refills it instead of
     * replacing it.
     */
    void initSoftKeyView() {
        mTextView = (TextView)findViewById(ResourceUtil.getId(this, "name"));
        mListView = (ListView)findViewById(ResourceUtil.getId(this, "personal_list"));

        if (mDataInfoList == null) {
            mDataInfoList = new ArrayList<DataInfo>();
        }
        initSoftKeyBar();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The id is resolved by name at click time and compared with the clicked view's id, so
            // only the modify_contacts view starts the edit screen.
            if (viewId == ResourceUtil.getId(PersonalInfoActivity.this, "modify_contacts")) {
                Intent intent = new Intent();
                intent.setClass(PersonalInfoActivity.this, ModifyPersonalInfoActivity.class);
                PersonalInfoActivity.this.startActivity(intent);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.action.PROFILE_UPDATE");
        // With the permission argument, only senders holding that permission can deliver
        // PROFILE_UPDATE. A null scheduler makes onReceive run on the main thread.
        registerReceiver(mBroadcastReceiver, intentFilter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    private void unregisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // Catching it lets onDestroy continue and unregister the observer.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            ECLog.e(TAG, "PersonalInfoActivity Receiver not registered");
        }
    }

    private void loadBasicInfo() {
        // Every value starts as null, so a branch that fails or skips a field leaves it null. The
        // render then shows hint text for department and number.
        String userId = null;
        String department = null;
        String tmoNumber = null;
        String netVer = lte.trunk.terminal.contacts.netUtils.client.Utils.getNetworkVersionString();
        ECLog.i(TAG, "netVer is: " + netVer);
        if (TextUtils.isEmpty(netVer)) {
            ECLog.e(TAG, "loadBasicInfo network version is null, return");
            // Returning early leaves mPersonalInfo's identity fields untouched; right after
            // onResume they are still unset on the fresh object.
            return;
        }
        if ("4.0".compareToIgnoreCase(netVer) > 0) {
            // Networks whose version sorts below "4.0" give only a user DN, which is used both as
            // user id and as number.
            try {
                userId = SMManager.getDefaultManager().getUserdn();
                tmoNumber = SMManager.getDefaultManager().getUserdn();
            } catch (Exception e) {
                ECLog.e(TAG, e.getMessage());
            }
            ECLog.i(TAG, "userDn is: " + IoUtils.getConfusedText(tmoNumber));
            ECLog.i(TAG, "userID is: " + IoUtils.getConfusedText(userId));
        } else if (TDUtils.is3GPPMode()) {
            // In 3GPP mode the user name and DN come from SMManager, and the department comes
            // separately from ContactServiceManager.
            try {
                userId = SMManager.getDefaultManager().getUserName();
                tmoNumber = SMManager.getDefaultManager().getUserdn();
            } catch (Exception e) {
                ECLog.e(TAG, e.getMessage());
            }
            department = ContactServiceManager.getDefaultManager().getDepartmentName3GPP();
            ECLog.i(TAG, "5.1 3GPP userDn is: " + IoUtils.getConfusedText(tmoNumber));
            ECLog.i(TAG, "5.1 3GPP userID is: " + IoUtils.getConfusedText(userId));
            ECLog.i(TAG, "5.1 3GPP department is: " + IoUtils.getConfusedText(department));
        } else {
            // Any other case reads all three fields from one profile Bundle, under the keys
            // Department, UserName and UserDN. A null bundle leaves them all null.
            Bundle bundle = null;
            try {
                bundle = SMManager.getDefaultManager().getUserProfile();
            } catch (Exception e) {
                ECLog.e(TAG, e.getMessage());
            }
            ECLog.i(TAG, "bundle is null? " + (bundle == null));
            if (bundle != null) {
                ECLog.e(TAG, "get user profile bundle success");
                department = bundle.getString("Department");
                userId = bundle.getString("UserName");
                tmoNumber = bundle.getString("UserDN");
                ECLog.i(TAG, "userDn is: " + IoUtils.getConfusedText(tmoNumber));
                ECLog.i(TAG, "userID is: " + IoUtils.getConfusedText(userId));
                ECLog.i(TAG, "department is: " + IoUtils.getConfusedText(department));
            }
        }
        // 本地数据库保存的不一定是登录帐号，故设置为null
        mPersonalInfo.setAccount(null);
        // These setters overwrite the previous values, including with null, so a failed lookup
        // clears any number fetched earlier.
        mPersonalInfo.setUserName(userId);
        mPersonalInfo.setTmoNumber(tmoNumber);
        mPersonalInfo.setDepartment(department);
    }

    @Override
    protected void onResume() {
        ECLog.i(TAG, "PersonalInfoActivity onResume");
        super.onResume();

        // Order matters. A fresh object is built from the database first, loadBasicInfo writes
        // identity fields into it, it is rendered, and then the server fetch uses the number just
        // loaded.
        mPersonalInfo = loadEprofileDataInfo();
        loadBasicInfo();
        loadEprofileDataInfo(mHasSoftKeyBar, mPersonalInfo);

        // udpate eProfile information from ECS UDC to database
        getProfileData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ECLog.i(TAG, "PersonalInfoActivity onDestroy");
        super.onDestroy();
        // super.onDestroy runs first; the receiver and the observer are unregistered after it.
        unregisterReceiver();
        getContentResolver().unregisterContentObserver(mProfileObserver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The centre key is consumed on both down and up. Only the up event on a compact keyboard
        // acts, and every other key goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && BuildUtil.isCompactKeyboard()) {
                if (mListView != null) {
                    // The selected row index is passed as item_position; it follows the addItem
                    // order (0 department through 4 email). ListView returns -1 when no row is
                    // selected.
                    int selectPosition = mListView.getSelectedItemPosition();
                    Intent intent = new Intent();
                    intent.setClass(PersonalInfoActivity.this, ModifyPersonalInfoActivity.class);
                    intent.putExtra("item_position", selectPosition);
                    ECLog.d(TAG, "selectdItem :" + selectPosition);
                    startActivity(intent);
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * One list row. type holds the label and data holds the value. The constructor takes (data,
     * type), which is the reverse of addItem's (label, value).
     */
    private class DataInfo {

        private String type = null;
        private String data = null;

        public DataInfo(String data, String type) {
            this.type = type;
            this.data = data;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    private void initSoftKeyBar() {
        // getSoftKeyBar may return nothing on devices without a soft-key bar, so all labelling is
        // skipped then.
        mSoftKeyBar = ActivityEx.getSoftKeyBar(this);
        if (null != mSoftKeyBar) {
            // Slot 1 is labelled as edit only on compact keyboards, matching dispatchKeyEvent,
            // which opens the edit screen only there. Otherwise its visibility is changed. Slot 2
            // is always labelled back.
            if (BuildUtil.isCompactKeyboard()) {
                mSoftKeyBar.setSoftKeyLabel(1,
                    ResourceUtil.getStringId(this, "softkey_hint_edit"));

            } else {
                mSoftKeyBar.setSoftKeyVisibility(1, 4);
            }
            mSoftKeyBar.setSoftKeyLabel(2, ResourceUtil.getStringId(this, "softkey_hint_back"));

        }
    }

    private void loadEprofileDataInfo(boolean softKey, PersonalInfo personalInfo) {
        // A null info object is ignored, so no view is touched.
        if (personalInfo == null) {
            return;
        }
        String userId = personalInfo.getUserName();
        String account = personalInfo.getAccount();
        String department = personalInfo.getDepartment();
        String tmoNumber = personalInfo.getTmoNumber();
        String pubNumber = personalInfo.getPubNumber();
        String landNumber = personalInfo.getLandNumber();
        String email = personalInfo.getEmail();
        // Department and number fall back to hint strings. Public phone, landline and email fall
        // back to empty strings, which makes the adapter show its hint for those rows.
        if (softKey) {
            mTextView.setText(userId == null ? "" : userId);
            mDataInfoList.clear();
            addItem(getString(ResourceUtil.getStringId(this, "contacts_department")), department == null
                    ? getString(ResourceUtil.getStringId(this, "contacts_department_hint")) : department);
            addItem(getString(ResourceUtil.getStringId(this, "contacts_tmonet")), tmoNumber == null
                    ? getString(ResourceUtil.getStringId(this, "contacts_tmonet_hint")) : tmoNumber);
            addItem(getString(ResourceUtil.getStringId(this, "contacts_pub_phone_number")), pubNumber == null
                    ? "" : pubNumber);
            addItem(getString(ResourceUtil.getStringId(this, "contacts_landline_number")), landNumber == null
                    ? "" : landNumber);
            addItem(getString(ResourceUtil.getStringId(this, "contacts_email_number")), email == null
                    ? "" : email);

            if (mHasSoftKeyBar) {
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
            }

        } else {
            // User name and account are set as-is, so null clears them; loadBasicInfo always sets
            // account to null.
            mUserName.setText(userId);
            mAccout.setText(account);
            mDepartmentName.setText(department == null
                    ? getString(ResourceUtil.getStringId(this, "contacts_department_hint")) : department);
            mTmoNumber.setText(tmoNumber == null
                    ? getString(ResourceUtil.getStringId(this, "contacts_tmonet_hint")) : tmoNumber);
            // On vehicle terminals, empty optional fields are dimmed to 0.7 alpha. Nothing here
            // resets the alpha when a value later appears.
            if (BuildUtil.isVehicleTerminal()) {
                if (TextUtils.isEmpty(pubNumber)) {
                    mPubPhoneNumber.setAlpha(0.7f);
                }
                if (TextUtils.isEmpty(landNumber)) {
                    mLandlineNumber.setAlpha(0.7f);
                }
                if (TextUtils.isEmpty(email)) {
                    mEmailNumber.setAlpha(0.7f);
                }
            }
            // A null value is shown as an empty string, so text from an earlier render does not
            // stay.
            if (pubNumber != null) {
                mPubPhoneNumber.setText(pubNumber);
            } else {
                mPubPhoneNumber.setText("");
            }

            if (landNumber != null) {
                mLandlineNumber.setText(landNumber);
            } else {
                mLandlineNumber.setText("");
            }

            if (email != null) {
                mEmailNumber.setText(email);
            } else {
                mEmailNumber.setText("");
            }
        }
    }

    /**
     * tv shows a row's label and cb shows its value; both come from the detail_item_phone layout.
     */
    private class ViewHolder {

        public TextView tv = null;
        public TextView cb = null;
    }

    /**
     * Row count follows mDataInfoList and is 0 when the list does not exist. getItem and getItemId
     * return placeholders; callers work with positions.
     */
    private class MyAdapter extends BaseAdapter {

        public MyAdapter(Context context) {
        }

        @Override
        public int getCount() {
            if (mDataInfoList != null) {
                return mDataInfoList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view that has no tag leaves holder null, so it is returned without being
            // rebound.
            ViewHolder holder = null;
            if (convertView != null) {
                if (convertView.getTag() != null) {
                    holder = (ViewHolder)convertView.getTag();
                }
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(PersonalInfoActivity.this, ResourceUtil.getLayoutId(mContext,
                        "detail_item_phone"), null);
                holder.tv = (TextView)convertView.findViewById(ResourceUtil.getId(mContext, "type"));
                holder.cb = (TextView)convertView.findViewById(ResourceUtil.getId(mContext, "data"));
                convertView.setTag(holder);
            }
            if (holder != null) {
                DataInfo dataInfo = null;
                // The bounds check keeps a stale position from throwing if the list shrank between
                // layout passes.
                if (mDataInfoList != null && mDataInfoList.size() > position) {
                    dataInfo = mDataInfoList.get(position);
                }
                if (dataInfo != null) {
                    if (holder.tv != null) {
                        if (dataInfo.getType() != null) {
                            holder.tv.setText(dataInfo.getType());
                        } else {
                            holder.tv.setText("");
                        }
                    }
                    if (holder.cb != null) {
                        String data = dataInfo.getData();
                        if(data == null) {
                            data = "";
                        }
                        // Any row with an empty value shows the hint from
                        // contacts_pub_phone_number_hint, not only the public phone row.
                        if (!TextUtils.isEmpty(data)) {
                            holder.cb.setHint("");
                        } else {
                            holder.cb.setHint(getString(ResourceUtil.getStringId(PersonalInfoActivity.this,
                             "contacts_pub_phone_number_hint")));
                        }
                        holder.cb.setText(data);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * The first argument is the label and becomes the row's type; the second is the value and
     * becomes its data.
     */
    private void addItem(String string, String data) {

        DataInfo dataInfo = new DataInfo(data, string);
        mDataInfoList.add(dataInfo);
    }

    /**
     * Reads only public phone, landline and email from the profiledata table; identity fields are
     * left for loadBasicInfo. A null cursor yields an object with all three fields null.
     */
    private PersonalInfo loadEprofileDataInfo() {
        String pubNumber = null;
        String landNumber = null;
        String email = null;

        final Uri uri = Uri.withAppendedPath(Uri.parse("content://com.altania.eprofile"), "profiledata");
        // get pub_phone_number, landline_number and email from database
        String[] projection = new String[] {"profile_id", "mimetype_id", "dataset1", "dataset2"};

        Cursor dataCursor = getContentResolver().query(uri, projection, null, null, null);

        ECLog.d(TAG, "null != dataCursor is " + (null != dataCursor));

        if (null != dataCursor) {
            try {
                if (dataCursor.moveToFirst()) {
                    do {
                        // If mimetype_id is null or not a number, parseInt throws. The catch below
                        // then stops the loop and keeps whatever was found so far.
                        int mimetype = Integer.parseInt(dataCursor.getString(dataCursor
                                .getColumnIndex("mimetype_id")));
                        String data = dataCursor.getString(dataCursor.getColumnIndex("dataset1"));

                        ECLog.d(TAG, "need-del-log mimetype = "
                                + IoUtils.getConfusedText(String.valueOf(mimetype)));

                        // mimetype 4: phone number, 5: email
                        if (4 == mimetype) {
                            if (!TextUtils.isEmpty(data)) {
                                // dataset2 picks the phone kind: integer 2 means public number,
                                // the string "99" means landline, and any other value is ignored.
                                // If several rows match, the last one wins.
                                if (2 == dataCursor.getInt(dataCursor
                                        .getColumnIndex("dataset2"))) {
                                    pubNumber = data;
                                } else if (String.valueOf(99).equals(dataCursor
                                        .getString(dataCursor.getColumnIndex("dataset2")))) {
                                    landNumber = data;
                                }
                            }
                        } else if (5 == mimetype) {
                            // The last email row wins, even when its value is empty or null.
                            email = data;
                        }

                    } while (dataCursor.moveToNext());
                }
            } catch (Exception e) {
                ECLog.d(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                // The cursor is closed whether the loop finishes or throws.
                if (dataCursor != null) {
                    dataCursor.close();
                }
            }
        }

        // Only the three contact fields are set here; name, number and department are filled in
        // afterwards by loadBasicInfo.
        PersonalInfo.Builder builder = new PersonalInfo.Builder();
        PersonalInfo personalInfo = builder.setPubNumber(pubNumber).setLandNumber(landNumber).setEmail(email)
                .build();
        return personalInfo;
    }

    /** Send getProfileData */
    private void getProfileData() {
        // Runs on the thread pool, so it does not wait behind other tasks on AsyncTask's default
        // serial executor.
        new getProfileDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Async task to fetch the profile data from UDC */
    private class getProfileDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Skipped when no user number is known, for example when loadBasicInfo returned early;
            // onPostExecute still redraws.
            if (!TextUtils.isEmpty(mPersonalInfo.getTmoNumber())) {
                EcontactInfo profileData = new EcontactInfo();
                int errCode = EcontactFactoryUI.getInstance().getUserInfoClient()
                        .getUserProfileByUserDN(mPersonalInfo.getTmoNumber(), profileData);
                // 102: invalid sessionId, 103: sessionId expired
                if (errCode == 102
                        || errCode == 103) {
                    // Error 102 or 103 means the session is invalid or expired, so it logs in
                    // again and retries the fetch once. A second 102 or 103 is not retried.
                    errCode = EcontactFactoryUI.getInstance().getUserActionClient()
                            .userLogIn(new Intent(), 0);
                    if (errCode == 0) {
                        // re-get profile info
                        errCode = EcontactFactoryUI.getInstance().getUserInfoClient()
                                .getUserProfileByUserDN(mPersonalInfo.getTmoNumber(), profileData);
                    } else {
                        ECLog.e(TAG, "getProfileDataTask: cookie failed and relogin failed, errCode is: "
                            + errCode
                            + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                    }
                }
                // On success, the server's landline, mobile and email replace the database values
                // in the shared object, and the record is saved locally under the user number.
                if (errCode == 0) {
                    ECLog.i(TAG, "use profile data from udc to update mPersonalInfo");
                    mPersonalInfo.setLandNumber(profileData.getFixedNumber());
                    mPersonalInfo.setPubNumber(profileData.getMobilePhone());
                    mPersonalInfo.setEmail(profileData.getEmail());
                    profileData.setUserDn(mPersonalInfo.getTmoNumber());
                    ECLog.i(TAG, "profile info is: " + profileData);
                    EcontactFactoryUI.getInstance().getUserInfoDb()
                        .saveUserProfileToDb(getContentResolver(), profileData);
                } else {
                    ECLog.e(TAG, "getProfileDataTask: get profile data from UDC failed and errCode is: "
                        + errCode);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after every run, including skipped or failed fetches, so the
            // screen always shows the latest contents of mPersonalInfo.
            loadEprofileDataInfo(mHasSoftKeyBar, mPersonalInfo);
            if ((mHasSoftKeyBar) && (mAdapter != null)) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
