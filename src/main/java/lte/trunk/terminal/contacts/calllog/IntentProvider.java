/*
 * Builds one-shot actions for call-log entries: each static factory returns an anonymous subclass
 * whose ExecuteIntent either dials the entry's number back or opens a detail screen for it. The
 * dial-back path chooses a trunking, public or video call from the call type and, on TD terminals,
 * the current radio mode. The detail path chooses between a system contact screen, found through a
 * number-to-Uri map, and a call-record screen built from the record id with extras. The map and
 * its flag are static and set through setPhoneContactFromCallog, so every provider shares them,
 * and they must be set before ExecuteIntent reads them.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.HashMap;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.publicinterface.LogicContactsInterface;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.radiomode.RadioModeManager;

/**
 * call intent provider
 *
 */
public abstract class IntentProvider {

    public static final String TAG = "IntentProvider";


    /** 启动通话记录详情界面激活启动模式 */
    public static final String START_DETAIL_FROM_CALLLOG = "startDetailFromCallLog";

    /** 通话记录点击后拨打号码 */
    public static final String NUMBER = "number";

    /** 通话记录点击后名字 */
    public static final String NAME = "name";

    /** 通话记录点击后的类型 */
    public static final String TYPE = "type";

    /**
     * Extras below carry cloud data to the detail screen; receivers must read these exact key
     * strings.
     */
    public static final String CLOUD_NAME = "cloud_name";

    public static final String CLOUD_NUMBER_TYPE = "cloud_nuber_type";

    /**
     * Explicit component used when a contact view intent is pinned to the system contacts detail
     * screen.
     */
    public static final String START_ACTIVITY_PACKAGE_PUB = "com.android.contacts";

    public static final String START_ACTIVITY_CLASSNAME_PUB = "com.android.contacts.activities.ContactDetailActivity";

    /**
     * Static, so shared by every provider; when true, detail requests open the contact Uri looked
     * up in mPhoneUriHashMap instead of a call-record Uri built from the record id.
     */
    private static Boolean mIsPhoneContactCalllog = false;

    /**
     * Keyed by phone number; setPhoneContactFromCallog replaces this reference with the caller's
     * map rather than copying entries into it.
     */
    private static HashMap<String, Uri> mPhoneUriHashMap = new HashMap<String, Uri>();


    /**
     * execute call intent
     *
     * @param paramContext
     *            context
     */
    public abstract void ExecuteIntent(Context paramContext);


    /**
     * get call back intent provider
     *
     * @param context
     *            context
     * @param number
     *            call back number
     * @param calltype
     *            call type
     */
    public static IntentProvider getCallBackIntentProvider(final Context context, final String number,
            final int calltype) {

        // The anonymous provider captures number and calltype, and the radio mode is read again on
        // every ExecuteIntent call, so the same provider can dial differently after the mode
        // changes.
        return new IntentProvider() {

            @Override
            public void ExecuteIntent(Context paramContext) {
                // On non-TD terminals radioMode stays 0, so call types 1, 2, 3 and 5 always go out
                // as public calls.
                int radioMode = 0;
                if (BuildUtil.isTdTerminal())
                {
                    radioMode = RadioModeManager.getInstance().getRadioMode();
                }
                ECLog.i(TAG, "radiomode is " + radioMode + " and callType is " + calltype);
                // Example: calltype 2 with radioMode 1 dials over trunking, with radioMode 0 over
                // the public network; calltype 104 starts a video call; calltype 101 always dials
                // over trunking.
                switch (calltype)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        // radio modes 1 and 2 dial over trunking, others over the public network
                        if ((radioMode == 2 || radioMode == 1))
                        {
                            TDUtils.initiateTmoCall(paramContext, number);
                        }
                        else
                        {
                            TDUtils.initiatePubCall(paramContext, number);
                        }
                        break;
                    case 104:
                    case 105:
                    case 106:
                    case 117:
                        TDUtils.initiateVideoCall(paramContext, null, number);
                        break;
                    case 101:
                    case 102:
                    case 103:
                    case 113:
                    case 114:
                    case 115:
                    case 116:
                    case 119:
                        TDUtils.initiateTmoCall(paramContext, number);
                        break;

                    // Unlisted types such as 4 are still dialed over trunking rather than dropped,
                    // and the error log marks them.
                    default:
                        TDUtils.initiateTmoCall(paramContext, number);
                        ECLog.e(TAG, "unknown calltype");
                        break;
                }
            }
        };
    }


    /**
     * get call detail intent provider
     *
     * @param context
     *            context
     * @param number
     *            call detail number
     * @param calltype
     *            call type
     * @param phoneName
     *            phoneName
     * @param cloudName
     *            cloudName
     * @param cloudnumberType
     *            cloudnumberType
     * @return intent provider IntentProvider
     */
    public static IntentProvider getCallDetailIntentProvider(final Context context, final String number,
            final int calltype, final long id, final String phoneName, final String cloudName,
            final int cloudnumberType, final ContactCallInfo callInfo) {

        return new IntentProvider() {
            // Created lazily on the first failure and then retargeted with setText, so repeated
            // taps on this provider reuse one Toast instead of stacking new ones.
            private Toast toast;

            @Override
            public void ExecuteIntent(Context paramContext) {

                // Three paths: a TD terminal with a non-zero callInfo.type on Android O or later,
                // any other TD case, and non-TD terminals.
                if (BuildUtil.isTdTerminal())
                {
                    // callInfo is dereferenced here, so it must be non-null whenever this runs on
                    // a TD terminal.
                    if (callInfo.type != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        ECLog.i(TAG, "mIsPhoneCalllog is " + mIsPhoneContactCalllog + " mhasHashMap is " + mPhoneUriHashMap.size());
                        if (mIsPhoneContactCalllog)
                        {
                            Uri uri = mPhoneUriHashMap.get(number);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // On this path the system contacts component is always forced, without
                            // first checking whether an implicit handler resolves.
                            intent.setClassName(START_ACTIVITY_PACKAGE_PUB, START_ACTIVITY_CLASSNAME_PUB);
                            try
                            {
                                paramContext.startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // Here a failure is only logged; no toast is shown, unlike the
                                // non-TD path.
                                ECLog.e(TAG, "Exception ActivityNotFoundException, is " + e.toString());
                            }

                        }
                        else
                        {
                            // The online calls provider is used regardless of login state, so the
                            // id must belong to that provider.
                            Uri uri = Uri.withAppendedPath(QueryUtil.getOnlineCallsContentUri(), Long.toString(id));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.putExtra(NUMBER, number);
                            intent.putExtra(NAME, phoneName);
                            // Call type and cloud number type travel as strings, so the receiving
                            // screen must read them with getStringExtra.
                            intent.putExtra(TYPE, String.valueOf(calltype));
                            intent.putExtra(START_DETAIL_FROM_CALLLOG, true);
                            intent.putExtra(CLOUD_NAME, cloudName);
                            intent.putExtra(CLOUD_NUMBER_TYPE, String.valueOf(cloudnumberType));
                            ECLog.i(TAG, "viewCall cloudName = " + IoUtils.getConfusedText(cloudName) + " cloudnumberType is " + cloudnumberType);

                            ECLog.i(TAG, "viewCall intent = " + Intent.ACTION_VIEW);
                            ECLog.i(TAG, "viewCall callUri = " + uri + " callNumber " + IoUtils.getConfusedText(number) + " callType = " + calltype);
                            // Started through TDUtils.startActivityForSystemAppOrTApp rather than
                            // a plain startActivity call.
                            TDUtils.startActivityForSystemAppOrTApp(paramContext, intent);
                        }

                    }
                    else
                    {

                        String serverId = callInfo.uniType;
                        Uri uri;
                        if (serverId != null && serverId.equals("1"))// 根据uniType，1说明是服务器来的id
                        {

                            uri = Uri.withAppendedPath(QueryUtil.getOnlineCallsContentUri(), Long.toString(id));
                        }
                        else
                        {

                            uri = Uri.withAppendedPath(QueryUtil.getOffLineCallsContentUri(), Long.toString(id));
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(NUMBER, number);
                        intent.putExtra(NAME, phoneName);
                        intent.putExtra(TYPE, String.valueOf(calltype));
                        intent.putExtra(START_DETAIL_FROM_CALLLOG, true);
                        intent.putExtra(CLOUD_NAME, cloudName);
                        intent.putExtra(CLOUD_NUMBER_TYPE, String.valueOf(cloudnumberType));
                        ECLog.i(TAG, "viewCall cloudName = " + IoUtils.getConfusedText(cloudName) + " cloudnumberType is " + cloudnumberType);

                        ECLog.i(TAG, "viewCall intent = " + Intent.ACTION_VIEW);
                        ECLog.i(TAG, "viewCall callUri = " + uri + " callNumber " + IoUtils.getConfusedText(number) + " callType = " + calltype);
                        // This TD path opens the record through LogicContactsInterface instead of
                        // TDUtils.
                        LogicContactsInterface.startContactInfoActivity(paramContext, intent);
                    }

                }
                else
                {

                    // Non-TD terminals: the contact Uri when the flag is set, otherwise a
                    // call-record Uri.
                    ECLog.i(TAG, "mIsPhoneCalllog is " + mIsPhoneContactCalllog + " mhasHashMap is " + mPhoneUriHashMap.size());

                    if (mIsPhoneContactCalllog)
                    {
                        Uri mPhoneUri = mPhoneUriHashMap.get(number);
                        ECLog.i(TAG, "viewCall callUri = " + mPhoneUri + " callNumber " + IoUtils.getConfusedText(number) + " callType = " + calltype);
                        // A number missing from the map yields null, and the user sees the same
                        // toast as a failed start instead of an empty view intent.
                        if (mPhoneUri != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, mPhoneUri);
                            ECLog.i(TAG, "viewCall intent = " + Intent.ACTION_VIEW);
                            // If no activity handles the implicit view, the intent is pinned to
                            // the system contacts detail screen; should that also be missing,
                            // startActivity throws and the catch below shows the toast.
                            if (intent.resolveActivity(paramContext.getPackageManager()) == null)
                            {
                                intent.setClassName(START_ACTIVITY_PACKAGE_PUB, START_ACTIVITY_CLASSNAME_PUB);
                                ECLog.i(TAG, "viewCall intent setClassName ");
                            }
                            try
                            {
                                paramContext.startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                ECLog.e(TAG, "Exception ActivityNotFoundException, is " + e.toString());
                                if (toast == null)
                                {
                                    toast = Toast.makeText(paramContext,
                                            ResourceUtil.getStringId(paramContext, "no_local_contacts_show_to_system_contact_detail"),
                                            Toast.LENGTH_SHORT);
                                }
                                else
                                {
                                    toast.setText(ResourceUtil.getStringId(paramContext, "no_local_contacts_show_to_system_contact_detail"));
                                }
                                toast.show();
                            }
                        }
                        else
                        {
                            if (toast == null)
                            {
                                toast = Toast.makeText(paramContext, ResourceUtil.getStringId(paramContext, "no_local_contacts_show_to_system_contact_detail"),
                                        Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                toast.setText(ResourceUtil.getStringId(paramContext, "no_local_contacts_show_to_system_contact_detail"));
                            }
                            toast.show();
                        }
                    }
                    else
                    {
                        Uri uri = Uri.withAppendedPath(QueryUtil.getCallsContentUri(), Long.toString(id));

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(NUMBER, number);
                        intent.putExtra(NAME, phoneName);
                        intent.putExtra(TYPE, String.valueOf(calltype));
                        intent.putExtra(START_DETAIL_FROM_CALLLOG, true);
                        intent.putExtra(CLOUD_NAME, cloudName);
                        intent.putExtra(CLOUD_NUMBER_TYPE, String.valueOf(cloudnumberType));
                        ECLog.i(TAG, "viewCall cloudName = " + IoUtils.getConfusedText(cloudName) + " cloudnumberType is " + cloudnumberType);

                        ECLog.i(TAG, "viewCall intent = " + Intent.ACTION_VIEW);
                        ECLog.i(TAG, "viewCall callUri = " + uri + " callNumber " + IoUtils.getConfusedText(number) + " callType = " + calltype);
                        TDUtils.startActivityForSystemAppOrTApp(paramContext, intent);
                    }

                }
            }
        };
    }


    /**
     * An instance method that writes static fields: calling it on any provider changes the detail
     * behaviour of every provider, including ones already handed out.
     */
    public void setPhoneContactFromCallog(boolean mIsPhoneContactCalllogIn, HashMap<String, Uri> mhasHashMapIn) {
        mIsPhoneContactCalllog = mIsPhoneContactCalllogIn;
        mPhoneUriHashMap = mhasHashMapIn;
    }

}
