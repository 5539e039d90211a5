/*
 * Answers contact queries by querying both the Android native contacts provider and an enterprise
 * contacts provider, then combining the two cursors into one according to the code the URI
 * matches. The caller's selection is adapted for the enterprise side by adaptEnterpriseSelection,
 * which returns its decision in a Bundle that queryUnified reads back. onCreate starts a
 * background HandlerThread whose handler runs the locale update (changeLocaleInBackground then
 * updateLocaleInBackground) off the caller's thread. The init flag and its lock are static, so
 * every instance of this provider shares them.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils;

public class UnifiedContactsProvider extends UnifiedProvider
{
    private static final String TAG = "UnifiedContactsProvider";
    private Handler mLocaleHandler = null;
    /**
     * The message "what" code that mLocaleHandler reacts to; messages with any other code are
     * ignored by handleMessage.
     */
    private static final int BACKGROUND_TASK_CHANGE_LOCALE = 449;
    private HandlerThread mBackgroundThread;

    /**
     * -1 is UriMatcher.NO_MATCH, so a URI that matches no registered pattern yields -1 and falls
     * into the default branch of queryUnified's switch, which throws.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(-1);

    /**
     * Bundle key written by adaptEnterpriseSelection and read in queryUnified: true means the
     * enterprise query reuses the caller's selection and arguments unchanged.
     */
    private static final String BUNDLE_KEY_USE_NATIVE_SELECTION = "use_native_selection";

    /**
     * Bundle key holding the rewritten enterprise selection; it is only read when the
     * native-selection flag is false, and a null value means the enterprise query runs unfiltered.
     */
    private static final String BUNDLE_KEY_SELECTION_ENTERPRISE = "selection_enterprise";

    /**
     * Returned by initEnterpriseReplacedColumns.
     */
    protected String[] UNICALLS_REPLACE_ENTERPRISE_COLUMN = new String[] {
        "user_id"
    };

    /**
     * Returned by initNativeReplacedColumns.
     */
    protected String[] UNICALLS_REPLACE_NATIVE_COLUMN = new String[] {
        ContactsContract.Data.DISPLAY_NAME 
    };

    @Override
    protected Uri initNativeUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    protected Uri initEnterpriseUri() {
        return Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI, "econtacts");
    }

    @Override
    protected String[] initNativeReplacedColumns() {
        return UNICALLS_REPLACE_NATIVE_COLUMN;
    }

    @Override
    protected String[] initEnterpriseReplacedColumns() {
        return UNICALLS_REPLACE_ENTERPRISE_COLUMN;
    }

    /**
     * Static, so every provider instance synchronizes on the same object through getSyncLock.
     */
    private static Object initflagLock = new Object();

    @Override
    protected Object getSyncLock() {
        return initflagLock;
    }

    @Override
    public boolean onCreate() {
        // The thread must be started before getLooper is called, otherwise there is no looper to
        // bind the handler to.
        mBackgroundThread = new HandlerThread("UnifiedContactsProviderWorker", Process.THREAD_PRIORITY_BACKGROUND);
        mBackgroundThread.start();

        // Bound to the worker's looper, so handleMessage and the database work it triggers run on
        // the background thread, not on the thread that posts the message.
        mLocaleHandler = new Handler(mBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == BACKGROUND_TASK_CHANGE_LOCALE)
                {
                    changeLocaleInBackground();
                }
            }

        };

        Log.i(TAG, "changeLocaleInBackground called in onCreate.");

        // The worker thread and handler exist before the superclass initialization runs, and its
        // result is what this provider reports.
        return super.onCreate();
    }

    @Override
    protected boolean getInitFlag() {
        return initflag;
    }

    @Override
    protected void setInitFlag(boolean flag) {
        initflag = flag;
    }

    /**
     * Starts true and is shared by all instances, since the getter and setter above read and write
     * this static field.
     */
    private static boolean initflag = true;

    protected String initUriAuthority() {
        return "com.altania.unicontacts";
    }

    protected String initUriRootPath() {
        return "unicontacts";
    }

    protected UriMatcher getUriMatcher() {
        return mUriMatcher;
    }

    /**
     * Chooses how the enterprise provider is filtered. A null selection keeps the native selection
     * with a null enterprise selection. The account_type test runs first, so a selection holding
     * both account_type and has_phone_number takes the first branch: the enterprise selection
     * becomes "starred=1" if the space-stripped selection contains it, else null. In the
     * has_phone_number branch, sub-clauses whose key equals has_phone_number ignoring case are
     * dropped; with sub-clauses [has_phone_number=1, starred=1] only starred=1 is kept and
     * rejoined. Any other selection keeps the native one.
     */
    public static Bundle adaptEnterpriseSelection(String selection, String[] selectionArgs) {
        boolean bUseNativeSelection = true;
        String selectionEnterprise = null;
        if (null != selection)
        {
            if (selection.contains(RawContacts.ACCOUNT_TYPE))
            {
                bUseNativeSelection = false;
                if (Utils.trimAllSpace(selection).contains("starred=1"))
                {
                    selectionEnterprise = "starred=1";
                }
            }
            else if (selection.contains(Contacts.HAS_PHONE_NUMBER))
            {
                bUseNativeSelection = false;
                String builtSelection = Utils.buildSelectionClause(selection, selectionArgs);
                String reToken = Utils.getRegularExpressionToken();
                String[] subClause = Utils.getSubClauses(builtSelection, reToken);
                // Only the first logic token is taken, so every kept sub-clause is rejoined with
                // that one operator.
                String logicToken = Utils.getLogicTokens(builtSelection, reToken)[0];
                boolean[] keepFlagList = new boolean[subClause.length];
                String key = null;
                for (int i = 0; i < subClause.length; i++ )
                {
                    keepFlagList[i] = true;
                    key = Utils.getKeyFromSingleClause(subClause[i]);
                    Utils.getValueFromSingleClause(subClause[i]);
                    if (Contacts.HAS_PHONE_NUMBER.equalsIgnoreCase(key))
                    {
                        keepFlagList[i] = false;
                    }
                }
                List<String> newSubClauseList = new ArrayList<String>();
                for (int i = 0; i < keepFlagList.length; i++ )
                {
                    if (keepFlagList[i])
                    {
                        newSubClauseList.add(subClause[i]);
                    }
                }
                // If every sub-clause was about has_phone_number, nothing is left and the
                // enterprise query gets no filter at all.
                if (newSubClauseList.size() > 0)
                {
                    String[] newSubClause = new String[newSubClauseList.size()];
                    newSubClauseList.toArray(newSubClause);
                    selectionEnterprise = Utils.getAdaptedSelection(newSubClause, logicToken);
                }
                else
                {
                    selectionEnterprise = null;
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_USE_NATIVE_SELECTION, bUseNativeSelection);
        bundle.putString(BUNDLE_KEY_SELECTION_ENTERPRISE, selectionEnterprise);
        return bundle;
    }
    public void onLocaleUpdated(){}
    
    /**
     * Returns early when the helper is null, which is logged as no user being online. The default
     * locale is read and handed to ContactLocaleUtils inside a transaction on the readable
     * database, and is then passed on to the helper after the transaction has ended. The cast is
     * needed because updateLocaleInBackground takes an EContactsDatabaseHelper.
     */
    private void changeLocaleInBackground()
    {
        final SQLiteOpenHelper oOpenHelper = EContactsDatabaseHelper.getDatabaseHelper(getContext());
        if (oOpenHelper == null)
        {
            ECLog.i(TAG, "no user is online");
            return;
        }
        SQLiteDatabase db = oOpenHelper.getReadableDatabase();
        db.beginTransaction();
        final Locale currentLocale;
        try
        {
            currentLocale = Locale.getDefault();
            ContactLocaleUtils.setLocale(currentLocale);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        updateLocaleInBackground((EContactsDatabaseHelper)oOpenHelper, currentLocale);
    }
    
    /**
     * Protected hook; by default it just forwards the locale to the helper's setLocale.
     */
    protected void updateLocaleInBackground(EContactsDatabaseHelper oOpenHelper, Locale currentLocale)
    {
        oOpenHelper.setLocale(currentLocale);
    }
    
    /**
     * Throws for a null projection or an unmatched URI. Otherwise it queries the native provider,
     * then the enterprise provider with the adapted selection, picks the cursor extras, and merges
     * both cursors into one with an added unify column. Any other exception is logged and
     * swallowed, and the source cursors are always closed.
     */
    public Cursor queryUnified(Uri uriUnify, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder)
    {

        ECLog.i(TAG,
                        "query uri = " + Utils.getConfusedText(uriUnify.toString()) + ", selection = "
                                        + Utils.getConfusedText(selection) + ", sortOrder = " + sortOrder);
        final int match = mUriMatcher.match(uriUnify);
        Cursor c1 = null;
        Cursor c2 = null;
        Cursor unifyCursor = null;
        Bundle addtionalInfoBundle = null;
 
        // Rejected before any provider is touched, so nothing has to be closed on this path.
        if (projection == null)
        {
            ECLog.w(TAG,
                            "THROW Unsupport Exception: projection does not support null at the moment!");
            throw new UnsupportedOperationException(exceptionMessage(null, uriUnify));
        }
        else
        {
            ECLog.i(TAG, "projection = " + Arrays.toString(projection));
        }

        // "sort_key_alt" also contains "sort_key", so it has to be checked first
        if (sortOrder != null && sortOrder.contains("sort_key_alt"))
        {
            projection = Utils.appendColumn(projection, "phonebook_bucket_alt");
        }
        else if (sortOrder != null && sortOrder.contains("sort_key"))
        {
            projection = Utils.appendColumn(projection, "phonebook_bucket") ;
        }
        // merge type: 0 = native only, 1 = enterprise only, 2 = both merged
        int nMerge = -1;
        // Codes 1403 and 1404 point at a single row: for a URI ending in /7, "_id = ?" is appended
        // to the selection and "7" to the arguments, so both providers receive that filter.
        switch (match) {
            case 1400:
                nMerge = 2;
                break;
            case 1403:
                selection = Utils.appendSelection(selection, "_id = ?");
                selectionArgs = Utils.appendSelectionArgs(selectionArgs, new String[] {String.valueOf(ContentUris
                                .parseId(uriUnify))});
                nMerge = 0;
                break;
            case 1401:
                nMerge = 0;
                break;
            case 1402:
                nMerge = 1;
                break;
            case 1404:
                selection = Utils.appendSelection(selection, "_id = ?");
                selectionArgs = Utils.appendSelectionArgs(selectionArgs, new String[] {String.valueOf(ContentUris
                                .parseId(uriUnify))});
                nMerge = 1;
                break;
            default:
                throw new UnsupportedOperationException(exceptionMessage(null, uriUnify));
        }
        Uri uriNativeQuery = URI_ANDROID_NATIVE;
        Uri uriEnterpriseQuery = URI_ENTERPRISE;
        // When the caller asks for index extras, the same query parameter is forwarded to both
        // providers so that each of them can return its extras.
        if (Utils.readBooleanQueryParameter(uriUnify, "address_book_index_extras", false))
        {
            uriNativeQuery = URI_ANDROID_NATIVE.buildUpon().appendQueryParameter(
                            "address_book_index_extras", "true").build();
            uriEnterpriseQuery = URI_ENTERPRISE.buildUpon().appendQueryParameter("address_book_index_extras",
                            "true").build();
        }
       
        // Account name and type are forwarded only to the native URI; the enterprise query never
        // receives them.
        String accountName = Utils.getQueryParameter(uriUnify, RawContacts.ACCOUNT_NAME);
        String accountType = Utils.getQueryParameter(uriUnify, RawContacts.ACCOUNT_TYPE);
        Uri.Builder builder = uriNativeQuery.buildUpon();
        if (accountName != null)
        {
            builder.appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName);
        }
        if (accountType != null)
        {
            builder.appendQueryParameter(RawContacts.ACCOUNT_TYPE, accountType);
        }
        final Uri uriNativeQueryUpon = builder.build();

        try
        {
            // native provider querying
            c1 = queryIgnoreException(uriNativeQueryUpon, null, selection, selectionArgs, sortOrder);
            
            ECLog.i(TAG, "adaptEnterpriseSelection selection = " + Utils.getConfusedText(selection));
            // Adapts the selection as it stands after any "_id = ?" was appended above, so
            // single-row codes go through the same rules.
            final Bundle bundle = adaptEnterpriseSelection(selection, selectionArgs);
            ECLog.i(TAG, "bUseNativeSelection = " + bundle.getBoolean(BUNDLE_KEY_USE_NATIVE_SELECTION));
            ECLog.i(TAG, "selection_enterprise = " + bundle.getString(BUNDLE_KEY_SELECTION_ENTERPRISE));

            // enterprise provider querying
            if (bundle.getBoolean(BUNDLE_KEY_USE_NATIVE_SELECTION))
            {
                c2 = queryIgnoreException(uriEnterpriseQuery, null, selection, selectionArgs, sortOrder);
                if (c2 != null)
                {
                    ECLog.i(TAG, "c.count (in native selection) = " + c2.getCount());
                }
            }
            else
            {
                // The adapted string is used on its own, so the enterprise query gets null
                // selection arguments.
                c2 = queryIgnoreException(uriEnterpriseQuery, null, bundle.getString(BUNDLE_KEY_SELECTION_ENTERPRISE), null, sortOrder);
                if (c2 != null)
                {
                    ECLog.i(TAG, "c.count (in enterprise selection) = " + c2.getCount());
                }
            }
            
            // Code 0 keeps the native extras and code 1 the enterprise extras. Code 2 merges both
            // bundles when both cursors exist, and otherwise takes the extras of whichever cursor
            // is not null.
            switch(nMerge)
            {
                case 0:
                    if (c1 != null)
                    {
                        addtionalInfoBundle = c1.getExtras();
                    }
                    break;
                case 1:
                    if (c2 != null)
                    {
                        addtionalInfoBundle = c2.getExtras();
                    }
                    break;
                default:
                    if (c1 != null && c2 != null)
                    {
                        final Bundle b1 = c1.getExtras();
                        final Bundle b2 = c2.getExtras();
                        addtionalInfoBundle = mergeBundle(b1, b2);
                    }
                    else if (c1 != null)
                    {
                        addtionalInfoBundle = c1.getExtras();
                    }
                    else if (c2 != null)
                    {
                        addtionalInfoBundle = c2.getExtras();
                    }
                    break;
            }

            // A sorted merge needs both cursors to hold at least one row and a sort order to be
            // given. Otherwise the plain merge is used, even for code 2.
            boolean bNeedMergeSort = false;
            if (c1 != null && c2 != null && c1.getCount() > 0 && c2.getCount() > 0 && sortOrder != null)
            {
                bNeedMergeSort = true;
            }

            // Appends the first UNIFY_ADDITIONAL_COLUMN entry to the caller's projection; it may
            // already include a phonebook bucket column added above.
            String[] uniprojection = Utils.appendColumn(projection, UNIFY_ADDITIONAL_COLUMN[0]) ;
            switch(nMerge)
            {
                case 0:
                case 1:
                    // The enterprise cursor is passed before the native one here, as in every
                    // unifiedMerge call in this method.
                    unifyCursor = unifiedMerge(uniprojection, c2, c1, nMerge);
                    break;
                default:
                    if (bNeedMergeSort)
                    {
                        unifyCursor = unifiedMerge(uniprojection, c2, c1, sortOrder);
                        
                        String[] projDbg = {"display_name", "phonebook_label"};
                        resultToString(unifyCursor, projDbg, false);
                    }
                    else
                    {
                        unifyCursor = unifiedMerge(uniprojection, c2, c1, nMerge);
                    }
                    break;
            }
            
            // Extras are attached only when the caller asked for them, and they are set on the
            // merged cursor, not on the source cursors.
            if (Utils.readBooleanQueryParameter(uriUnify, "address_book_index_extras", false))
            {
                ((AbstractCursor)unifyCursor).setExtras(addtionalInfoBundle);
            }
        }
        catch (Exception e)
        {
            // After an exception the method still returns whatever unifyCursor holds, which is
            // null if the failure came before a merge.
            ECLog.w(TAG, "query Unified, catched exception = " + e.toString());
        }
        finally
        {
            // Both source cursors are closed on every path, including after an exception, once any
            // merged cursor has been built.
            if (c1 != null)
            {
                c1.close();
            }

            if (c2 != null)
            {
                c2.close();
            }
        }
        return unifyCursor;
    }
}
