/*
 * Fronts two underlying content sources, a native one and an enterprise one, behind one authority.
 * onCreate takes the source URIs, column rename tables, authority and root path from subclass
 * hooks. It then registers root, root/native and root/enterprise routes plus numeric-id forms, and
 * watches both sources so their changes re-notify the unified root. Each public call first loads
 * both sources' column lists under a lock, then routes by URI to one source or both, and posts a
 * change notification when rows changed. Queries are left to subclasses, which use the helpers
 * here to merge two sorted cursors into one tagged result and to combine address-book index
 * bundles.
 */
package com.altania.providers.econtacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses provide the source URIs, authority, root path, rename tables, one UriMatcher, an init
 * lock and flag, and queryUnified; all other logic here runs against those hooks.
 */
public abstract class UnifiedProvider extends ContentProvider {

    private static final String TAG = "UnifiedProvider";

    // types of merge.
    protected static final int TYPE_NATIVE = 0;
    /**
     * These values also act as uni_type tags in merged rows: rows taken from the second cursor get
     * 0 and rows from the first get 1.
     */
    protected static final int TYPE_ENTERPRISE = 1;
    /**
     * TYPE_UNIFY sends deletes and updates to both sources; getMergeMode returns -1 when no source
     * fits.
     */
    protected static final int TYPE_UNIFY = 2;


    /**
     * @brief Indices of the different columns unify provider add to query
     * result.
     */
    public interface UNIFY_ADDITIONAL_COLUMN_INDEX {
        /**
         * Positions into UNIFY_ADDITIONAL_COLUMN, so UNI_TYPE selects "uni_type" and UNI_ID
         * selects "uni_id".
         */
        int UNI_TYPE = 0;
        int UNI_ID = 1;
    }

    /**
     * Match codes registered by initUriMatcher: 1400 is the root, 1401 root/native, 1402
     * root/enterprise, and 1403 and 1404 add a numeric id segment; delete, insert and update throw
     * UnsupportedOperationException for anything unmatched.
     */
    public static final int URI_MATCHER_UNIFIED      = 1400;
    public static final int URI_MATCHER_NATIVE       = 1401;
    public static final int URI_MATCHER_ENTERPRISE   = 1402;
    public static final int URI_MATCHER_NATIVE_ID    = 1403;
    public static final int URI_MATCHER_ENTERPRISE_ID=1404;

    /**
     * Path segments under the root path, used both in the matcher and in the row URIs
     * insertUnified builds.
     */
    protected static final String URI_SEGMENT_NATIVE    = "native";
    protected static final String URI_SEGMENT_ENTERPRISE = "enterprise";

    /**
     * Each source's column names, read from a sample query by init(); null until then and an empty
     * array if that read failed.
     */
    protected String[] NATIVE_COLUMN = null;
    protected String[] ENTERPRISE_COLUMN = null;
    protected Uri URI_ANDROID_NATIVE  = null;
    protected Uri URI_ENTERPRISE = null;
    protected Uri URI_UNIFIED_ROOT = null;
    /**
     * Parallel rename tables: entry i of the enterprise table and entry i of the native table name
     * the same field, so both need the same length for index lookups across them to hold.
     */
    protected String[] REPLACE_ENTERPRISE_COLUMN = null;
    protected String[] REPLACE_NATIVE_COLUMN = null;
    
    /**
     * Extra columns a projection may ask for; getCursorObjects fills them with the row's source
     * tag and its position in the merged result.
     */
    public final String[] UNIFY_ADDITIONAL_COLUMN = { "uni_type", "uni_id" };
    
    protected static final String SORT_ASC = " ASC";
    protected static final String SORT_DESC = " DESC";

    /**
     * Set in onCreate only after validateUri passes, and used to register matcher routes and to
     * build URI_UNIFIED_ROOT.
     */
    private String AUTHORITY = null;
    private String URI_ROOT_PATH = null;
    
    /**
     * Reports no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Order matters: URIs and rename tables come first because validateUri needs the native URI. A
     * false return leaves the authority, matcher and observer unset. The matcher has to exist
     * before any CRUD call, since every dispatch goes through match().
     */
    @Override
    public boolean onCreate() {
        URI_ANDROID_NATIVE  = initNativeUri();
        URI_ENTERPRISE = initEnterpriseUri();
        REPLACE_NATIVE_COLUMN = initNativeReplacedColumns();
        REPLACE_ENTERPRISE_COLUMN = initEnterpriseReplacedColumns();
        if (!validateUri()) {
            return false;
        }
        
        AUTHORITY = initUriAuthority();
        URI_ROOT_PATH = initUriRootPath();
        URI_UNIFIED_ROOT = Uri.withAppendedPath(
                Uri.parse("content://" + AUTHORITY),
                URI_ROOT_PATH);
        initUriMatcher();
        
        // Needs both source URIs and URI_UNIFIED_ROOT already set, since the observer listens on
        // the first two and notifies the third.
        registerSourceDbObserver();
        
        return true;
    }

    /**
     * init() runs first so the column lists are loaded; the caller's URI is notified only when
     * count > 0, so a delete that matches nothing sends no change.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        init();
        int count = deleteUnified(uri, selection, selectionArgs);
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    /**
     * The notification goes to the URI the caller used, not to the returned row URI.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        init();
        Uri insertUri = insertUnified(uri, initialValues);
        if (insertUri != null) {
             postNotifyUri(uri);
            return insertUri;
        }
        return null;
    }

    /**
     * Sends no notification; queryUnified does the work once the column lists are loaded.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        init();
        return queryUnified(uri, projection, selection, selectionArgs,
                sortOrder);
    }

    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        init();
        int count = updateUnified(uri, values, selection, selectionArgs);
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    /**
     * Parses the last path segment as a long, e.g. .../enterprise/42 gives 42; a null URI gives -1
     * and a non-numeric last segment throws NumberFormatException.
     */
    protected long getUriId(Uri uri) {
        long ret = -1;
        if (uri != null) {
            List<String> uriSegments = uri.getPathSegments();
            ret = Long.parseLong(uriSegments.get(uriSegments.size() - 1));
        }
        return ret;
    }

    protected String exceptionMessage(String message, Uri uri) {
        StringBuilder msg = new StringBuilder();
        if (message != null) {
            msg.append(message);
            msg.append("; ");
        }
        msg.append("URI: ");
        msg.append(uri);
        // The caller is identified by Binder.getCallingUid; getNameForUid's name is preferred,
        // with the numeric uid as fallback, and packages are listed only when some exist, as a
        // bracketed list if there are several.
        PackageManager pm = getContext().getPackageManager();
        int uid = Binder.getCallingUid();
        msg.append(", calling user: ");
        String name = pm.getNameForUid(uid);
        if (name != null) {
            msg.append(name);
        } else {
            msg.append(uid);
        }
        String[] packageNames = pm.getPackagesForUid(uid);
        if (packageNames != null && packageNames.length > 0) {
            if (packageNames.length == 1) {
                msg.append(", calling package:");
                msg.append(packageNames[0]);
            } else {
                msg.append(", calling package is one of: [");
                for (int i = 0; i < packageNames.length; i++) {
                    if (i != 0) {
                        msg.append(", ");
                    }
                    msg.append(packageNames[i]);
                }
                msg.append("]");
            }
        }
        return msg.toString();
    }

    /**
     * @param enterpriseColumn the column name in enterprise table.
     * @return the column name in native if enterpriseColumn is replaced, else return enterpriseColumn.
     */
    protected String getReplacedNativeColumnNameIfExist(String enterpriseColumn) {
        if (this.REPLACE_ENTERPRISE_COLUMN != null && enterpriseColumn != null) {
            for (int i = 0; i < this.REPLACE_ENTERPRISE_COLUMN.length; i++) {
                if (enterpriseColumn.trim().equalsIgnoreCase(this.REPLACE_ENTERPRISE_COLUMN[i])) {
                    return this.REPLACE_NATIVE_COLUMN[i];
                }
            }
        }
        return enterpriseColumn;
    }
    
    /**
     * @param nativeColumn the column name in native table.
     * @return the column name in enterprise if nativeColumn is replaced, else return nativeColumn.
     */
    protected String getReplacedEnterpriseColumnNameIfExist(String nativeColumn) {
        if (this.REPLACE_NATIVE_COLUMN != null && nativeColumn != null) {
            for (int i = 0; i < this.REPLACE_NATIVE_COLUMN.length; i++) {
                if (nativeColumn.trim().equalsIgnoreCase(this.REPLACE_NATIVE_COLUMN[i])) {
                    return this.REPLACE_ENTERPRISE_COLUMN[i];
                }
            }
        }
        return nativeColumn;
    }

    /**
     * Rewrites a selection written with native column names into enterprise names by plain text
     * substitution in table order; each pair replaces every occurrence, including ones inside
     * longer words. For example, with the pair ("number", "phone_no"), "number = ?" becomes
     * "phone_no = ?". Both rename tables must be set.
     */
    protected String getReplacedEnterpriseSelection(String selection) {
        if (selection == null) {
            return null;
        }
        
        String returnValue = new String(selection);
        for (int i=0; i<this.REPLACE_ENTERPRISE_COLUMN.length; ++i) {
            returnValue = returnValue.replace(this.REPLACE_NATIVE_COLUMN[i], this.REPLACE_ENTERPRISE_COLUMN[i]);
        }
        return returnValue;
    }
    
    /**
     * Boxes the current row's column by its storage type into Long, Float, String or byte[]; NULL
     * and unknown types are read with getString, which yields null for a NULL field. Floating
     * values pass through getFloat, so a double is narrowed to float.
     */
    protected static Object getCursorObject(Cursor c, int index) {
        Object obj = new Object();

        switch (c.getType(index)) {
        case Cursor.FIELD_TYPE_INTEGER:
            obj = c.getLong(index);
            break;

        case Cursor.FIELD_TYPE_FLOAT:
            obj = c.getFloat(index);
            break;

        case Cursor.FIELD_TYPE_STRING:
            obj = c.getString(index);
            break;

        case Cursor.FIELD_TYPE_BLOB:
            obj = c.getBlob(index);
            break;

        case Cursor.FIELD_TYPE_NULL:
        default:
            obj = c.getString(index);
            break;
        }

        return obj;
    }

    /**
     * One value per cursor column from the current row, in column order, for an output cursor that
     * has the same columns as the input.
     */
    protected Object[] getCursorObjects(Cursor c) {
        Object[] obj = new Object[c.getColumnCount()];

        for (int i = 0; i < c.getColumnCount(); i++) {
            obj[i] = getCursorObject(c, i);
        }

        return obj;
    }

    /*
     * Copies the cursor's columns by position into a row of the projection's size;
     * positions beyond the cursor's columns become empty strings.
     */
    protected Object[] getAllCursorObjects(String[] projection, Cursor c) {
        // When the cursor has no columns at all, every slot stays null rather than "".
        Object[] obj = new Object[projection.length];

        for (int i = 0; i < projection.length; i++) {
            if (c.getColumnCount() > 0) {
                if (i + 1 > c.getColumnCount()) {
                    obj[i] = "";
                } else {
                    obj[i] = getCursorObject(c, i);
                }
            }
            
        }

        return obj;
    }

    /**
     * Builds a row laid out by projection rather than by the cursor. uni_type and uni_id take
     * mergeType and index; every other name is matched, ignoring case, against each cursor column
     * after mapping it through the enterprise-to-native rename. That lets an enterprise cursor
     * fill native-named slots. A projection name with no matching column stays null in the row.
     */
    protected Object[] getCursorObjects(String[] projection, Cursor c, int mergeType, int index) {
        Object[] obj = new Object[projection.length];

        for (int i = 0; i < projection.length; i++) {

            if (projection[i].equalsIgnoreCase(UNIFY_ADDITIONAL_COLUMN[UNIFY_ADDITIONAL_COLUMN_INDEX.UNI_TYPE])) {
                obj[i] = mergeType;
            } else if (projection[i].equalsIgnoreCase(UNIFY_ADDITIONAL_COLUMN[UNIFY_ADDITIONAL_COLUMN_INDEX.UNI_ID])) {
                obj[i] = index;
            } else {
                for (int j = 0; j < c.getColumnCount(); j++) {
                    // The first matching cursor column fills the slot; later duplicates are
                    // ignored.
                    if (projection[i].equalsIgnoreCase(getReplacedNativeColumnNameIfExist(c.getColumnName(j)))) {
                        obj[i] = getCursorObject(c, j);
                        break;
                    }
                }
            }
        }

        return obj;
    }

    /**
     * Merges two cursors that are already sorted on the same key. sortOrder's first word is the
     * column, and a second word equal to DESC (any case) makes the order descending. sort_key and
     * sort_key_alt are compared on their phonebook bucket column first, then on themselves. Rows
     * are copied by position into c1's columns, so c2 needs the same layout. Both cursors must
     * start before their first row, and sortOrder must not be null.
     */
    protected Cursor unifiedMerge(Cursor c1, Cursor c2, String sortOrder) {
        boolean bSaveSort = false;
        String sortCoulmeName = null;
        // Splits on single whitespace characters, so the column and DESC need exactly one
        // separator; with two spaces the second atom is empty and the order stays ascending.
        String[] atom = sortOrder.split("\\s");
        boolean bDescent = false;
        if (c1 == null || c2 == null) {
            return null;
        }
        if (atom != null && atom.length >= 2
                && atom[1].trim().equalsIgnoreCase(SORT_DESC.trim())) {
            bDescent = true;
        }
        if (atom[0].equals("sort_key")) {
            bSaveSort = true;
            sortCoulmeName = "sort_key";
            atom[0] = "phonebook_bucket";
        } else if (atom[0].equals("sort_key_alt")) {
            bSaveSort = true;
            sortCoulmeName = "sort_key_alt";
            atom[0] = "phonebook_bucket_alt";
        }
        MatrixCursor cursor = new MatrixCursor(c1.getColumnNames());

        // Each pass advances both cursors, emits the row that sorts first, and steps the other
        // cursor back so its row is compared again. Trace, ascending, c1 buckets 1,3 and c2 bucket
        // 2: emit 1 and rewind c2; then 2 wins over 3, so emit 2 and rewind c1; c2 is then
        // exhausted, so 3 is drained.
        while (c1.moveToNext()) {

            if (c2.moveToNext()) {
                // c2 is passed first, so a positive result means c2's row sorts first: its value
                // is smaller when ascending or larger when descending. Values of different types,
                // blobs and nulls compare as 0.
                int ret = compareExact(c2, c1, atom[0], bDescent);
                if (ret > 0) {
                    cursor.addRow(getCursorObjects(c2));
                    c1.moveToPrevious();
                } else if (ret < 0) {
                    cursor.addRow(getCursorObjects(c1));
                    c2.moveToPrevious();
                } else {
                    // On equal buckets the sort key itself breaks the tie; without a sort_key
                    // order, c1's row wins ties.
                    if (bSaveSort) {
                        if (compare(c2, c1, sortCoulmeName, bDescent)) {
                            cursor.addRow(getCursorObjects(c2));
                            c1.moveToPrevious();
                        } else {
                            cursor.addRow(getCursorObjects(c1));
                            c2.moveToPrevious();
                        }
                    } else {
                        cursor.addRow(getCursorObjects(c1));
                         c2.moveToPrevious();
                    }
                }
            } else {
                // c2 has run out, but c1 was advanced this pass without being emitted, so it steps
                // back before draining the rest of c1.
                c1.moveToPrevious();
                while (c1.moveToNext()) {
                    cursor.addRow(getCursorObjects(c1));
                }
                return cursor;
            }
        }
        // c1 has run out, so all remaining c2 rows follow in their own order.
        while (c2.moveToNext()) {
            cursor.addRow(getCursorObjects(c2));
        }
        return cursor;
    }
    
    /**
     * Same merge as above, but the output uses the projection's columns and each row is tagged: c2
     * rows get uni_type 0, c1 rows get 1, and uni_id numbers rows 0, 1, 2 in output order. This
     * overload does not check for null cursors.
     */
    protected Cursor unifiedMerge(String[] projection, Cursor c1, Cursor c2, String sortOrder){
        boolean bSaveSort = false;
        String sortCoulmeName = null;
        String[] atom = sortOrder.split("\\s");
        boolean bDescent = false;
        if (atom != null && atom.length >= 2
                && atom[1].trim().equalsIgnoreCase(SORT_DESC.trim())) {
            bDescent = true;
        }
        
        if (atom[0].equals("sort_key")) {
            bSaveSort = true;
            sortCoulmeName = "sort_key";
            atom[0] = "phonebook_bucket";
        } else if (atom[0].equals("sort_key_alt")) {
            bSaveSort = true;
            sortCoulmeName = "sort_key_alt";
            atom[0] = "phonebook_bucket_alt";
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // Running position in the merged output; it is written into uni_id and increases once per
        // emitted row.
        int unino = 0;

        while (c1.moveToNext()) {
            if (c2.moveToNext()) {
                int ret = compareExact(c2, c1, atom[0], bDescent);
                if (ret > 0) {
                    cursor.addRow(getCursorObjects(projection, c2, 0, unino));
                    unino++;
                    c1.moveToPrevious();
                } else if (ret < 0) {
                    cursor.addRow(getCursorObjects(projection, c1, 1, unino));
                    unino++;
                    c2.moveToPrevious();
                } else {
                    if (bSaveSort) {
                        if (compare(c2, c1, sortCoulmeName, bDescent)) {
                            cursor.addRow(getCursorObjects(projection, c2, 0,
                                    unino));
                            unino++;
                            c1.moveToPrevious();
                        } else {
                            cursor.addRow(getCursorObjects(projection, c1, 1,
                                    unino));
                            unino++;
                            c2.moveToPrevious();
                        }
                    } else {
                        cursor.addRow(getCursorObjects(projection, c1, 1, unino));
                        unino++;
                        c2.moveToPrevious();
                    }
                }
            } else {
                c1.moveToPrevious();
                while (c1.moveToNext()) {
                    cursor.addRow(getCursorObjects(projection, c1, 1, unino));
                    unino++;
                }
                return cursor;
            }

        }
        while (c2.moveToNext()) {
            cursor.addRow(getCursorObjects(projection, c2, 0, unino));
            unino++;
        }

        return cursor;
    }
    

    /**
     * Concatenates without sorting: c1's rows come first unless mergeType is TYPE_NATIVE, then
     * c2's rows unless it is TYPE_ENTERPRISE. uni_id keeps counting across both. With TYPE_UNIFY,
     * 2 rows in c1 and 3 in c2, uni_ids run 0 to 4, and the first two are tagged 1.
     */
    protected Cursor unifiedMerge(String[] projection, Cursor c1, Cursor c2, int mergeType) {
        int unino = 0;
        MatrixCursor cursor = new MatrixCursor(projection);

        if (c1 != null && TYPE_NATIVE != mergeType){
            while (c1.moveToNext()) {
                cursor.addRow(getCursorObjects(projection, c1, 1, unino));
                unino++;
            }
        }
        // queryIgnoreException may return null
        if (c2 !=null && TYPE_ENTERPRISE != mergeType) {
            

            while (c2.moveToNext()) {
                cursor.addRow(getCursorObjects(projection, c2, 0, unino));
                unino++;
            }
        }

        return cursor;
    }
    
    
    /**
     * Combines the address-book index extras of both sources. Native entries with a zero count are
     * dropped before merging; for example, native titles [A,B,C] with counts [2,0,1] become [A,C]
     * and [2,1]. If only one side has both keys, that bundle is returned as it is, unfiltered; if
     * neither has them, the result is an empty Bundle.
     */
    protected Bundle mergeBundle(Bundle navitiveBundle, Bundle enterpriseBundle) {
        String[] native_lables = null;
        String[] enterprise_lables = null;
        int[] enterprise_counts = null;
        Bundle retBundle = new Bundle();
        String[] nativeLabels = null;
        int[] nativeCnt = null;
        if (navitiveBundle != null && navitiveBundle.containsKey("address_book_index_titles") && navitiveBundle.containsKey("address_book_index_counts")) {
			native_lables = navitiveBundle.getStringArray("address_book_index_titles");
			int[] nativeCounts = navitiveBundle.getIntArray("address_book_index_counts");
			
			// Two passes: the first counts positive entries to size the arrays, the second copies
			// them. Titles and counts are read at the same index, so both arrays need the same
			// length.
			int actualCnt = 0;
			for(int i = 0; i < nativeCounts.length; i++) {
			    if(nativeCounts[i] > 0) {
			        actualCnt++;
			    }
			}
			
			nativeLabels = new String[actualCnt];
			nativeCnt = new int[actualCnt];
			int index = 0;
			for(int i = 0; i < nativeCounts.length; i++) {
                if(nativeCounts[i] > 0) {
                    nativeLabels[index] = native_lables[i];
                    nativeCnt[index] = nativeCounts[i];
                    index++;
                }
            }
		}
		
		if (enterpriseBundle != null && enterpriseBundle.containsKey("address_book_index_titles") && enterpriseBundle.containsKey("address_book_index_counts")) {
			enterprise_lables = enterpriseBundle.getStringArray("address_book_index_titles");
			enterprise_counts = enterpriseBundle.getIntArray("address_book_index_counts");
		}
		
		// mergeIndexInfo combines the two indexes and buildExtraBundle turns the result back into
		// a Bundle; the loop only logs each title and count pair.
		if (native_lables != null && enterprise_lables != null) {
			IndexInfo nativeIndex = new IndexInfo();
			nativeIndex.SetProperties(nativeLabels, nativeCnt);
			IndexInfo enterpriseIndex = new IndexInfo();
			enterpriseIndex.SetProperties(enterprise_lables, enterprise_counts);
			IndexInfo resultIndex = IndexInfo.mergeIndexInfo(nativeIndex, enterpriseIndex);
			for(int i = 0; i < resultIndex.lables.length; i++) {
				ECLog.i(TAG, "resultInfo.lables[" + i + "] = " + resultIndex.lables[i] + " resultInfo.counts[" + i + "] = " + resultIndex.counts[i]);
			}
			 retBundle = Utils.buildExtraBundle(resultIndex.lables, resultIndex.counts);
		} else if (native_lables == null && enterprise_lables != null) {
			retBundle = enterpriseBundle;
		} else if (enterprise_lables == null && native_lables != null) {
			retBundle = navitiveBundle;
		}
		
		
        
        return retBundle;
    }

    /**
     * A null URI is ignored; passing a null observer notifies every registered observer of that
     * URI.
     */
    protected void postNotifyUri(Uri uri) {
        if (uri == null) {
            return;
        }
        getContext().getContentResolver().notifyChange(uri, null);
    }



    /**
     * Asks for one row by appending LIMIT 1 to the "_id" sort order, only to read the column
     * names. A null cursor or any exception yields an empty array, never null, and the cursor is
     * closed in every case.
     */
    protected String[] initDbColumns(Uri uri) {
        Cursor c = null;
        try {
            c = getContext().getContentResolver().query(uri, null, null, null, "_id LIMIT 1");
            if (c != null) {
                String[] columns = new String[c.getColumnCount()];
                for (int i = 0; i < c.getColumnCount(); i++) {
                    columns[i] = c.getColumnName(i);
                }
                return columns;
            }
        } catch (Exception e) {
            ECLog.e(TAG, "Exception caught in initDbColumns, uri = " + Utils.getConfusedText(uri+"") + ", exception = " + e.toString());
        } finally {
            if (c != null){
                c.close();
            }
        }
        return new String[0];
    }

    /**
     * One observer serves both sources and covers descendant URIs, so any change beneath either
     * source is re-posted on the unified root for clients that watch it. new Handler() binds to
     * the calling thread's Looper, and onChange runs on that thread.
     */
    protected void registerSourceDbObserver() {
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                postNotifyUri(URI_UNIFIED_ROOT);
                super.onChange(selfChange);
            }
        };
        getContext().getContentResolver().registerContentObserver(
                URI_ANDROID_NATIVE, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(
                URI_ENTERPRISE, true, contentObserver);
    }

    
    /**
     * Tie-break that returns true when c1's row should come first. Ascending returns true only
     * when c1's value is strictly smaller; descending returns true when c1's value is greater or
     * equal, so equal values favour c1 only when descending. Different types, blobs and nulls
     * always return true. Strings ignore case, so ascending "abc" against "Abd" returns true.
     */
    protected boolean compare(Cursor c1, Cursor c2, String compareColumnName,
            boolean bDescent) {
        boolean ret = false;
        // The column has to exist in both cursors, because getColumnIndex gives -1 for a missing
        // name.
        int type = c1.getType(c1.getColumnIndex(compareColumnName));
        int type2 = c2.getType(c2.getColumnIndex(compareColumnName));
        if (type != type2) {
            return true;
        }

        switch (type) {
        case Cursor.FIELD_TYPE_INTEGER:
            if (bDescent) {
                ret = compare(
                        c1.getLong(c1.getColumnIndex(compareColumnName)),
                        c2.getLong(c2.getColumnIndex(compareColumnName))) < 0 ? false
                        : true;
            } else {
                ret = compare(
                        c1.getLong(c1.getColumnIndex(compareColumnName)),
                        c2.getLong(c2.getColumnIndex(compareColumnName))) >= 0 ? false
                        : true;

            }
            break;
        case Cursor.FIELD_TYPE_FLOAT:
            if (bDescent) {
                ret = compare(
                        c1.getFloat(c1.getColumnIndex(compareColumnName)),
                        c2.getFloat(c2.getColumnIndex(compareColumnName))) < 0 ? false
                        : true;

            } else {
                ret = compare(
                        c1.getFloat(c1.getColumnIndex(compareColumnName)),
                        c2.getFloat(c2.getColumnIndex(compareColumnName))) >= 0 ? false
                        : true;

            }

            break;
        case Cursor.FIELD_TYPE_STRING:
            if (bDescent) {
                ret = compare(c1.getString(c1.getColumnIndex(compareColumnName)),
                                c2.getString(c2.getColumnIndex(compareColumnName))) < 0 ? false
                        : true;

            } else {
                ret = compare(c1.getString(c1.getColumnIndex(compareColumnName)),
                                c2.getString(c2.getColumnIndex(compareColumnName))) >= 0 ? false
                        : true;

            }
            break;
        case Cursor.FIELD_TYPE_BLOB:
            ret = true;
            break;

        case Cursor.FIELD_TYPE_NULL:
        default:
            ret = true;
            break;
        }
        
        return ret;
    }

    /**
     * Three-way comparison whose sign is flipped for ascending order, so a positive result always
     * means c1 sorts first. For example, ascending with c1 = 2 and c2 = 5: compare gives -1 and
     * the method returns 1. Different types, blobs and nulls give 0, leaving the decision to the
     * tie-break or to the caller's default.
     */
    protected int compareExact(Cursor c1, Cursor c2, String compareColumnName,
            boolean bDescent) {
        int ret = 0;
        int type = c1.getType(c1.getColumnIndex(compareColumnName));
        int type2 = c2.getType(c2.getColumnIndex(compareColumnName));
        if (type != type2) {
            return 0;
        }

        switch (type) {
        case Cursor.FIELD_TYPE_INTEGER:
            ret = compare(
                    c1.getLong(c1.getColumnIndex(compareColumnName)),
                    c2.getLong(c2.getColumnIndex(compareColumnName)));

            break;
        case Cursor.FIELD_TYPE_FLOAT:
            ret = compare(
                    c1.getFloat(c1.getColumnIndex(compareColumnName)),
                    c2.getFloat(c2.getColumnIndex(compareColumnName)));

            break;
        case Cursor.FIELD_TYPE_STRING:

            ret = compare(c1.getString(c1.getColumnIndex(compareColumnName)),
                            c2.getString(c2.getColumnIndex(compareColumnName)));
            break;
        case Cursor.FIELD_TYPE_BLOB:

            break;

        case Cursor.FIELD_TYPE_NULL:
        default:
            ret = 0;
            break;
        }
        if (bDescent) {
            return ret;
        } else {
            return -ret;
        }
    }

    /**
     * Float.compareTo orders NaN above every other value and -0.0 below 0.0.
     */
    protected int compare(Float arg1, Float arg2) {
        return arg1.compareTo(arg2);
    }

    /**
     * Returns only the sign, e.g. compare(7, 3) is 1.
     */
    protected int compare(Long arg1, Long arg2) {
        return arg1 > arg2 ? 1 : arg1 < arg2 ? -1 : 0;
    }

    /**
     * Case-insensitive, so "Smith" and "smith" compare as 0; a null argument throws.
     */
    protected int compare(String arg1, String arg2) {
        return arg1.compareToIgnoreCase(arg2);
    }

    /**
     * Decides which sources can serve a set of column names. Before init the lists are null, so
     * the answer follows from which list is missing. Otherwise each name is checked
     * case-sensitively against both lists: present in both gives TYPE_UNIFY, only native gives
     * TYPE_NATIVE, only enterprise gives TYPE_ENTERPRISE, and neither gives -1. A null array keeps
     * both flags true and gives TYPE_UNIFY. For example, ["_id", "x"] with x only in the native
     * list gives TYPE_NATIVE.
     */
    protected int getMergeMode(String[] column) {
        int ret = 0;
        boolean bNative = true;
        boolean bECalls = true;
        if (null == ENTERPRISE_COLUMN) {
            return TYPE_NATIVE;
        } else if (null == NATIVE_COLUMN) {
            return TYPE_ENTERPRISE;
        } else {
            if (column != null) {
                for (String columnIn : column) {
                    boolean bFind = false;
                    for (String columnNative : NATIVE_COLUMN) {
                        if (columnIn.equals(columnNative)) {
                            bFind = true;
                            break;
                        }
                    }

                    if (!bFind) {
                        ECLog.i(TAG, "getMergeMode column[" + columnIn
                                + "] not found in Android Native db!");
                        bNative = false;
                    }

                    bFind = false;

                    for (String columnECalls : ENTERPRISE_COLUMN) {
                        if (columnIn.equals(columnECalls)) {
                            bFind = true;
                            break;
                        }
                    }

                    if (!bFind) {
                        ECLog.i(TAG, "getMergeMode column[" + columnIn
                                + "] not found in enterprise db!");
                        bECalls = false;
                    }

                }
            } else {
                ECLog.i(TAG, "columnInArray is null");
            }

            if (bNative && bECalls) {
                ret = TYPE_UNIFY;
            } else {
            	if (bNative) {
                    ret = TYPE_NATIVE;
                } else if (bECalls) {
                    ret = TYPE_ENTERPRISE;
                } else {
                    ECLog.w(TAG, "getMergeMode(): Wrong DB Para!!");
                    ret = -1;
                }
            }
            return ret;
        }
    }

    protected int getMergeModeFromProjection(String[] projection){
        return getMergeMode(projection);
    }

    /**
     * By default every insert goes to the enterprise source; subclasses may override this to route
     * by the values.
     */
    protected int getMergeTypeFromContentValues(ContentValues values) {
        return TYPE_ENTERPRISE;
    }
    

    /**
     * The monitor init() holds while loading the column lists; it has to be the same object on
     * every call.
     */
    protected abstract Object getSyncLock();

    /**
     * True means the column lists still need loading; init() clears it once both lists are
     * non-empty.
     */
    protected abstract boolean getInitFlag();

    protected abstract void setInitFlag(boolean bInit);
    
    protected abstract String initUriAuthority();
    
    protected abstract String initUriRootPath();

    protected abstract String[] initNativeReplacedColumns();

    protected abstract String[] initEnterpriseReplacedColumns();
    
    /**
     * A null return makes onCreate fail.
     */
    protected abstract Uri initNativeUri();
    
    protected abstract Uri initEnterpriseUri();

    /**
     * Has to return the same instance every time, since initUriMatcher adds routes to it and every
     * dispatch matches against it.
     */
    protected abstract UriMatcher getUriMatcher();

    /**
     * Used on the TYPE_UNIFY path so that a failure in one source does not stop the other; an
     * exception or a negative count both yield 0.
     */
    protected int deleteIgnoreException(Uri uri, String where, String[] selectionArgs) {
        int ret = -1;
        try {
            ret = getContext().getContentResolver().delete(uri, where, selectionArgs);
        } catch (Exception e) {
            ECLog.i(TAG, "ignored thrown exception when delete, info = " + e.toString() 
                    + ", selection = " + Utils.getConfusedText(where)
                    + ", uri = " + Utils.getConfusedText(uri.toString()));
        }
        if (ret >= 0) {
            return ret;
        } else {
            return 0;
        }
    }

    /**
     * Returns null when the insert throws.
     */
    protected Uri insertIgnoreException(Uri uri, ContentValues values) {
        Uri uriReturn = null;
        try {
            uriReturn = getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            ECLog.i(TAG, "ignored thrown exception when insert, info = " + e.toString() 
                    + ", uri = " + Utils.getConfusedText(uri.toString()));
        }
        return uriReturn;
    }

    /**
     * On failure it returns an empty MatrixCursor with the projection's columns, so a merge can
     * still run over it; with no projection it returns null.
     */
    protected Cursor queryIgnoreException(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            ECLog.i(TAG, "queryIgnoreException begin uri is "+Utils.getConfusedText(uri+""));
            c = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            ECLog.i(TAG, "queryIgnoreException end");
        } catch (Exception e) {
            ECLog.i(TAG, "ignored thrown exception when query, info = " + e.toString() 
                    + ", selection = " + Utils.getConfusedText(selection)
                    + ", uri = " + Utils.getConfusedText(uri.toString()));
            ECLog.i(TAG, Arrays.toString(e.getStackTrace()));
            if (projection != null) {
            	c = new MatrixCursor(projection);
            	ECLog.i(TAG, "queryIgnoreException, cursor count is: " + c.getCount());
            } else {
            	ECLog.i(TAG, "queryIgnoreException, projection is null, return null. ");
            	return null;
            }
        }
        return c;
    }

    /**
     * Same contract as deleteIgnoreException: an exception or a negative count yields 0.
     */
    protected int updateIgnoreException(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int ret = -1;
        try {
            ret = getContext().getContentResolver().update(uri, values, where, selectionArgs);
        } catch (Exception e) {
            ECLog.i(TAG, "ignored thrown exception when update, info = " + e.toString() 
                    + ", selection = " + Utils.getConfusedText(where)
                    + ", uri = " + Utils.getConfusedText(uri.toString()));
        }
        if (ret >= 0) {
            return ret;
        } else {
            return 0;
        }
    }    


    /**
     * The root URI deletes from both sources and ignores errors in either; /native and /enterprise
     * use one source and let exceptions propagate. The id forms replace the caller's selection
     * with _id=?, so /native/7 deletes only row 7 whatever selection was passed. The result is the
     * sum of both counts.
     */
    public int deleteUnified(Uri uri, String selection, String[] selectionArgs) {
        int ret1 = 0;
        int ret2 = 0;
        int mergeType = TYPE_ENTERPRISE;

        ECLog.i(TAG, "delete uri = "+Utils.getConfusedText(uri.toString())+", selection = "+Utils.getConfusedText(String.valueOf(selection)));
        switch (getUriMatcher().match(uri)) {
        case URI_MATCHER_UNIFIED:
            mergeType = TYPE_UNIFY;
            break;
        case URI_MATCHER_NATIVE:
            mergeType = TYPE_NATIVE;
            break;

        case URI_MATCHER_ENTERPRISE:
            mergeType = TYPE_ENTERPRISE;
            break;
        case URI_MATCHER_NATIVE_ID:
            mergeType = TYPE_NATIVE;
            long id = ContentUris.parseId(uri);
            selection = "_id=?";
            selectionArgs = new String[] { String.valueOf(id) };
            break;
        case URI_MATCHER_ENTERPRISE_ID:
            mergeType = TYPE_ENTERPRISE;
            id = ContentUris.parseId(uri);
            selection = "_id=?";
            selectionArgs = new String[] { String.valueOf(id) };
            break;
        default:
            throw new UnsupportedOperationException(exceptionMessage(null, uri));
        }

        switch (mergeType) {
        case TYPE_NATIVE:
            ret1 = getContext().getContentResolver().delete(URI_ANDROID_NATIVE, selection, selectionArgs);
            break;

        case TYPE_ENTERPRISE:
            ret2 = getContext().getContentResolver().delete(URI_ENTERPRISE, selection, selectionArgs);
            break;

        case TYPE_UNIFY:
            ret1 = deleteIgnoreException(URI_ANDROID_NATIVE, selection,
                    selectionArgs);
            ret2 = deleteIgnoreException(URI_ENTERPRISE, selection,
                    selectionArgs);
            break;

        default:
            break;
        }

        
        return ret1 + ret2;
    }

    
    /**
     * Only the root URI is accepted. The result is built under the caller's URI, e.g. a native
     * insert returning .../12 gives <uri>/native/12. If the inner insert returns null, getUriId
     * gives -1 and the result ends in /-1 but is still non-null. Merge types other than native and
     * enterprise return null.
     */
    public Uri insertUnified(Uri uri, ContentValues values) {
        Uri retUri = null;
        int mergeType = TYPE_ENTERPRISE;

        switch (getUriMatcher().match(uri)) {
        case URI_MATCHER_UNIFIED:
            mergeType = getMergeTypeFromContentValues(values);
            break;
        default:
            throw new UnsupportedOperationException(exceptionMessage(null, uri));
        }

        switch (mergeType) {
        case TYPE_NATIVE:
            retUri = insertIgnoreException(URI_ANDROID_NATIVE, values);
            retUri = ContentUris.withAppendedId(
                    Uri.withAppendedPath(uri, URI_SEGMENT_NATIVE),
                    getUriId(retUri));
            break;

        case TYPE_ENTERPRISE:
            retUri = insertIgnoreException(URI_ENTERPRISE, values);
        
            retUri = ContentUris.withAppendedId(
                    Uri.withAppendedPath(uri, URI_SEGMENT_ENTERPRISE),
                    getUriId(retUri));
            break;

        default:
            break;
        }
        return retUri;
    }

    /**
     * Routes like deleteUnified, except that the id forms are not accepted and throw.
     */
    public int updateUnified(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int ret1 = 0;
        int ret2 = 0;
        int mergeType = TYPE_ENTERPRISE;

        switch (getUriMatcher().match(uri)) {
        case URI_MATCHER_UNIFIED:
            mergeType = TYPE_UNIFY;
            break;
        case URI_MATCHER_NATIVE:
            mergeType = TYPE_NATIVE;
            break;

        case URI_MATCHER_ENTERPRISE:
            mergeType = TYPE_ENTERPRISE;
            break;

        default:
            throw new UnsupportedOperationException(exceptionMessage(null, uri));
        }

        switch (mergeType) {
        case TYPE_NATIVE:
            ret1 = getContext().getContentResolver().update(
                    URI_ANDROID_NATIVE, values, selection, selectionArgs);
            break;

        case TYPE_ENTERPRISE:
            ret2 = getContext().getContentResolver().update(
                    URI_ENTERPRISE, values, selection, selectionArgs);
            break;

        case TYPE_UNIFY:
            ret1 = updateIgnoreException(URI_ANDROID_NATIVE, values, selection,
                    selectionArgs);
            ret2 = updateIgnoreException(URI_ENTERPRISE, values, selection,
                    selectionArgs);
            break;

        default:
            break;
        }

        return ret1 + ret2;
    }

    /**
     * Called from query() after init(); subclasses pick sources and build the result here.
     */
    public abstract Cursor queryUnified(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder);
    
    /**
     * Runs on every CRUD call until both sources report at least one column, so a source that was
     * unavailable is tried again later; the lock lets only one thread load at a time.
     */
    private void init() {
        synchronized (getSyncLock()) {
            if (getInitFlag()) {
                ENTERPRISE_COLUMN = initDbColumns(URI_ENTERPRISE);
                NATIVE_COLUMN = initDbColumns(URI_ANDROID_NATIVE);

                if (ENTERPRISE_COLUMN.length > 0 && NATIVE_COLUMN.length > 0) {
                    setInitFlag(false);
                }
            }
        }
    }

    /**
     * Only the native URI is required for onCreate to succeed.
     */
    private boolean validateUri() {
        if (URI_ANDROID_NATIVE == null) {
            return false;
        }
        return true;
    }
    
    private boolean validateNativeColumns(){
        if(NATIVE_COLUMN == null){
            return false;
        }
        return true;
    }
    
    /**
     * "#" matches only a numeric segment, so root/native/12 maps to 1403 while root/native/abc
     * matches nothing.
     */
    private void initUriMatcher() {
        getUriMatcher().addURI(AUTHORITY, URI_ROOT_PATH, URI_MATCHER_UNIFIED);
        getUriMatcher().addURI(AUTHORITY, URI_ROOT_PATH + "/"
                + URI_SEGMENT_NATIVE, URI_MATCHER_NATIVE);
        getUriMatcher().addURI(AUTHORITY, URI_ROOT_PATH + "/"
                + URI_SEGMENT_ENTERPRISE, URI_MATCHER_ENTERPRISE);
        getUriMatcher().addURI(AUTHORITY, URI_ROOT_PATH + "/"
                + URI_SEGMENT_NATIVE +"/#", URI_MATCHER_NATIVE_ID);
        getUriMatcher().addURI(AUTHORITY, URI_ROOT_PATH + "/"
                + URI_SEGMENT_ENTERPRISE +"/#", URI_MATCHER_ENTERPRISE_ID);
                
    }

    protected Uri getEnterpriseUri() {
        return URI_ENTERPRISE;
    }

    /**
     * Logs each query argument under tag "dbg", writing "(null)" for missing parts; the sort order
     * is logged as is, and the other parts go through Utils.getConfusedText.
     */
    protected void queryToString (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean singleline) {
        ECLog.i("dbg","--");
        if (uri != null) {
            ECLog.i("dbg","uri = "+Utils.getConfusedText(uri.toString()));
        } else {
            ECLog.i("dbg","uri = (null)");
        }
        if (projection != null) {
            ECLog.i("dbg","projection = "+Utils.getConfusedText(Utils.stringArrayToString(projection, singleline)));
        } else {
            ECLog.i("dbg","projection = (null)");
        }
        if (selection != null) {
            ECLog.i("dbg","selection = "+Utils.getConfusedText(selection));
        } else {
            ECLog.i("dbg","selection = (null)");
        }
        if (selectionArgs != null) {
            ECLog.i("dbg","selectionArgs = "+Utils.getConfusedText(""+Utils.stringArrayToString(selectionArgs, singleline)));
        } else {
            ECLog.i("dbg","selectionArgs = (null)");
        }
        if (sortOrder != null) {
            ECLog.i("dbg","sortOrder = "+sortOrder);
        } else {
            ECLog.i("dbg","sortOrder = (null)");
        }
    }        
    
    /**
     * moveToFirst followed by moveToPrevious puts the cursor before its first row so the loop
     * visits every row, and the same pair at the end returns it there so the caller can iterate
     * from the start. Single-line mode logs one line per row, otherwise one line per column.
     */
    protected void resultToString (Cursor cursor, boolean singleline) {
        ECLog.i("dbg","--");
        if (cursor != null) {
            String record = "";
            cursor.moveToFirst();
            cursor.moveToPrevious();
            ECLog.i("dbg","cursor.getCount = "+cursor.getCount());
            int recordcnt = 1;
            while (cursor.moveToNext()) {
                record = "";
                if (singleline) {
                    record += " [r"+recordcnt+"]"; 
                    recordcnt ++;
                } else {
                    ECLog.i("dbg","record No."+recordcnt);
                    recordcnt ++;                
                }
                for (int i=0; i<cursor.getColumnCount(); ++i) {
                    if (singleline) {
                        record += "["+i+"]"+cursor.getColumnName(i)+"="+Utils.getConfusedText(cursor.getString(i))+" ";
                    } else {
                        ECLog.i("dbg"," ["+i+"] "+cursor.getColumnName(i)+" = "+Utils.getConfusedText(cursor.getString(i)));
                    }
                }
                if (singleline) {
                    ECLog.i("dbg",record);
                }
            }
            cursor.moveToFirst();
            cursor.moveToPrevious();
        } else {
            ECLog.i("dbg","cursor = (null)");
        }
    }

    /**
     * Logs only the columns named in non_null_projection, which must not be null; in multi-line
     * mode the phonebook bucket columns are logged without going through Utils.getConfusedText.
     */
    protected void resultToString (Cursor cursor, String[] non_null_projection, boolean singleline) {
        ECLog.i("dbg","--");
        if (cursor != null) {
            List<String> projectionList = new ArrayList<String>();
            String record = "";
            for (String item : non_null_projection) {
                projectionList.add(item);
            }
            cursor.moveToFirst();
            cursor.moveToPrevious();

            List<String>ShortInfoDict = new ArrayList<String>();
            ShortInfoDict.add("phonebook_bucket");
            ShortInfoDict.add("phonebook_bucket_alt");
            
            ECLog.i("dbg","cursor.getCount = "+cursor.getCount());
            int recordcnt = 1;
            while (cursor.moveToNext()) {
                record = "";
                if (singleline) {
                    record += " [r"+recordcnt+"]"; 
                    recordcnt ++;
                } else {
                    ECLog.i("dbg","record No."+recordcnt);
                    recordcnt ++;                
                }
                for (int i=0; i<cursor.getColumnCount(); ++i) {
                    if (projectionList.contains(cursor.getColumnName(i))) {
                        if (singleline) {
                            record += "["+i+"]"+cursor.getColumnName(i)+"="+Utils.getConfusedText(cursor.getString(i))+" ";
                        } else {
                            String colName = cursor.getColumnName(i);
                            if( ShortInfoDict.contains(colName)) {
                                ECLog.i("dbg"," ["+i+"] "+cursor.getColumnName(i)+" = "+cursor.getString(i));
                            } else {
                                ECLog.i("dbg"," ["+i+"] "+cursor.getColumnName(i)+" = "+Utils.getConfusedText(cursor.getString(i)));
                            }
                        }
                    }
                }
                if (singleline) {
                    ECLog.i("dbg",record);
                }
            }
            cursor.moveToFirst();
            cursor.moveToPrevious();
        } else {
            ECLog.i("dbg","cursor = (null)");
        }
    }
}
