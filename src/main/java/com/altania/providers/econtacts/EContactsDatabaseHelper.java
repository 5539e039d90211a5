/*
 * Creates and migrates the per-user SQLite schema behind the econtacts provider. The schema holds
 * contacts and their data rows, profiles, the call log, groups with members and properties, group
 * clusters, btrunc group variants, status tables and several joined views. onCreate builds the
 * current layout in one pass. onUpgrade walks a fall-through chain of upgradeToVersionN steps,
 * each raising the schema by one version, until it reaches the requested version. Instance methods
 * recompute contact sort keys and phonebook buckets from name rows, reusing a shared selection
 * array and character buffer. Nested interfaces hold the table, view, index and column names that
 * most statements are built from.
 */
package com.altania.providers.econtacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract.FullNameStyle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils422;

/**
 * One helper instance serves one database file, named by the constructor. Most methods work on the
 * SQLiteDatabase passed in by SQLiteOpenHelper or by the caller. setLocale is the only method here
 * that opens the database itself, through getWritableDatabase.
 */
public class EContactsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Exposed for callers. The constructor takes the file name as a parameter and never reads this
     * constant itself.
     */
    public static final String DATABASE_NAME = "econtacts.db";

    /**
     * Passed to the SQLiteOpenHelper constructor. Opening an older file calls onUpgrade with the
     * stored version and this value. onUpgrade has a case for each old version from 1 to 33.
     * Raising this number needs a new case, a new upgrade step, and a matching change in onCreate
     * so that new and upgraded databases end with the same schema.
     */
    private static final int DATABASE_VERSION = 33;

    private static final String TAG = "EContactsDatabaseHelper";

    /**
     * One-element bind array shared by updateSortKey(db, int) and updateNoteNameSortKey. Each call
     * overwrites slot 0 with the contact id before running its query, so the array carries no
     * state between calls.
     */
    private String[] mSelectionArgs = new String[1];

    /**
     * Reused buffer for reading name text from the cursor. The methods reset sizeCopied to 0
     * before each copyStringToBuffer, so a 0 afterwards means the cell held no characters.
     */
    private CharArrayBuffer mBuffer = new CharArrayBuffer(128);
    
    /**
     * Static, so it is shared by every helper instance. getDatabaseHelper sets it to the last
     * context it receives, and exceptionMessage reads it for the package manager. While it is
     * still null, exceptionMessage leaves out all caller details.
     */
    protected static Context mContext = null;

    /**
     * Read once from RuntimeEnv when the class loads. USER_DIR_PUBLIC below is built from it.
     */
    public static final String DATABASE_PACKAGE_NAME = RuntimeEnv
            .getPackageName();

    /**
     * Databases folder under the package's data directory. For example, a package name of a.b
     * gives /data/data/a.b/databases. The static block creates the folder if it is missing.
     */
    public static final String USER_DIR_PUBLIC = "/data/data/" + DATABASE_PACKAGE_NAME
            + "/databases";

    static {
        // Runs once at class load, before any helper exists, so the directory creation below
        // happens before a database file is opened in these folders. pkg starts as the built-in
        // package name and selects the per-user directory.
        String pkg = "com.altania.providers.econtacts";
        String dynamicPkg = RuntimeEnv.getDynamicPackageName();
        // The comparison ignores case. When the dynamic package name matches this literal, the
        // per-user directory is looked up under that package instead.
        if ("lte.trunk.tapp".equalsIgnoreCase(dynamicPkg)) {
            pkg = "lte.trunk.tapp";
        }

        // Utils.getUserDirectoryPath turns the chosen package into the directory path. That path
        // is created below when it is not already a directory.
        String filepath = Utils.getUserDirectoryPath(pkg);
        File dir = new File(filepath);

        // File.mkdir creates only the last path segment, so the parent folders must already exist.
        // The boolean result is not checked.
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        // The same single-level mkdir is applied to the public databases folder built from
        // DATABASE_PACKAGE_NAME.
        File dirpublic = new File(USER_DIR_PUBLIC);
        if(!dirpublic.isDirectory()){
            dirpublic.mkdir();
        }
    }

    /**
     * name picks the database file. SQLiteOpenHelper opens it lazily on the first
     * getWritableDatabase or getReadableDatabase call, and at that point runs onCreate or
     * onUpgrade against DATABASE_VERSION.
     */
    public EContactsDatabaseHelper(Context context, String name) {
        // A null CursorFactory means SQLiteDatabase's default cursors are used.
        super(context, name, null, DATABASE_VERSION);

        ECLog.i(TAG, "EContactsDatabaseHelper database version is: "
                + DATABASE_VERSION);
    }

    /** Returns the database helper of the current user. */
    public static SQLiteOpenHelper getDatabaseHelper(final Context context) {
        SQLiteOpenHelper mCurrentHelper;
        // Side effect: records the context in the static mContext, which exceptionMessage later
        // relies on. Any caller that wants caller details in exception messages must go through
        // this method at least once.
        mContext = context;

        // The terminal type chooses which per-user singleton supplies the helper. The result is
        // whatever that singleton holds for the current user; this method builds no helper itself.
        if (BuildUtil.isTdTerminal()) {
            mCurrentHelper = UserInfo.getInstance().getCurrentUserDatabaseHelper(
                    context);
        } else {
            mCurrentHelper = UserInfoPublic.getInstance()
                    .getCurrentUserDatabaseHelper(context);
        }

        // Returned as a plain SQLiteOpenHelper, so callers cast it when they need the instance
        // methods of this class.
        return mCurrentHelper;
    }

    /** Returns the current active user ID. */
    public static String getCurrentUser() {
        String currentUser;
        // The same terminal-type switch as getDatabaseHelper, so the user id and the helper come
        // from the same singleton.
        if (BuildUtil.isTdTerminal()) {
            currentUser = UserInfo.getInstance().getCurrentUser();
        } else {
            currentUser = UserInfoPublic.getInstance().getCurrentUser();
        }
        
        // The user id is passed through Utils.getConfusedText before logging rather than being
        // logged as is.
        ECLog.i(TAG, "getCurrentUser, currentUser:"+
            Utils.getConfusedText(currentUser));
        return currentUser;

    }

    /**
     * Called by SQLiteOpenHelper only when the file has no schema yet. It creates the version 33
     * layout directly, without replaying the upgrade steps. SQLiteOpenHelper runs it inside a
     * transaction, so one failing statement leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The group tables come first because the group views, the cluster view and the group
        // trigger all refer to egroups and egroups_members.
        createGroupTables(db); // three group tables
        // Besides the profile tables, this also creates emimetypes. The contacts data table
        // references that table, and initializeDefaultValues later fills it.
        createProfileTables(db); // two profile tables + mimetype table
        createCallLogTables(db); // call log table
        createEContactsTables(db); // personal contacts tables
        // The cluster tables must exist before the cluster members view below joins them with
        // egroups.
        createGroupClusterTables(db); // two egroup cluster tables
        createGroupClusterViews(db); // egroup cluster view
        // The contacts view is created before createGroupViews because the member view's left join
        // reads view_econtacts_data.
        createEContactsViews(db);
        // Creates the ecluster update status table and inserts its single seed row, whose status
        // is 0.
        createEclusterUpdateStatusTable(db);
        createGroupViews(db);

        createProfileViews(db);

		// The delete triggers are added after all their tables exist. initializeDefaultValues then
		// seeds the scan switch property and the ten mimetype rows. clearGroupMemberTable runs on
		// a table that was just created, so on a new database it deletes nothing.
		createGroupTriggers(db); // trigger for deleting group members when a
									// group is deleted
		createEContactsTriggers(db); // trigger for deleting personal contacts
										// data when a contact is deleted
        createEClustersTriggers(db); // trigger for deleting ecluster members
                                     // data when a ecluster is deleted
		createProfileTriggers(db); // trigger for deleting profile data when a
									// profile is deleted
		initializeDefaultValues(db); // creation complete, fill in form of the
										// default
		clearGroupMemberTable(db); // clear members data

        // From here on come structures that the upgrade chain adds later: the sync status table
        // (version 9), the btrunc tables, view, trigger and status tables (version 20), the index
        // (version 27), the NAS group table (version 29) and the contacts DC table (version 32).
        createEclusterSyncStatusTable(db);
        createBtruncGroupTables(db); // one btrunc_egroup tables
        createBtruncGroupClusterTables(db);

        // btrunc_egroupcluster view
        createBtruncGroupClusterViews(db);
        // btrunc_egroupcluster trigger
        createBtruncEClustersTriggers(db);

        // Also inserts one row with status 0, the same seed row that
        // upgradeBtruncGroupStatusTableToVersion20 writes during an upgrade.
        createBtruncGroupStatusTable(db);
        createBtruncEclusterSyncStatusTable(db);
        // Creates the same index, with the same name and column, that upgradeToVersion27 creates
        // with a literal statement. New and upgraded databases therefore index econtact_id the
        // same way.
        createEontactsDataEcontactIdIndex(db);
        createBtruncNASGroupTables(db);
        createEContactsDCTables(db);
    }

    /**
     * Builds CREATE INDEX from the Indexs, Tables and column constants. With the current values
     * the statement reads: index_econtacts_data_econtact_id ON econtacts_data ( econtact_id ).
     * This speeds the per-contact lookups in updateSortKey, updateNoteNameSortKey and the contact
     * delete trigger.
     */
    private void createEontactsDataEcontactIdIndex(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX ");
        sb.append(Indexs.ECONTACTS_DATA_ECONTACT_ID);
        sb.append(" ON ");
        sb.append(Tables.ECONTACTS_DATA);
        sb.append(" ( ");
        sb.append(EContactsDataColumns.ECONTACTS_ID);
        sb.append(" )");
        db.execSQL(sb.toString());
    }

    /**
     * Created both by onCreate and by upgradeToVersion9. Unlike the two update status tables, it
     * gets no seed row, so it stays empty until other code inserts one.
     */
    private void createEclusterSyncStatusTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(Tables.ECLUSTER_SYNC_STATUS).append(" (")
                .append(EclusterSyncStatusColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(EclusterSyncStatusColumns.CURRENT_ECLUSTER).append(" TEXT, ")
                .append(EclusterSyncStatusColumns.CURRENT_EGROUP).append(" TEXT, ")
                .append(EclusterSyncStatusColumns.DATASET1).append(" TEXT, ")
                .append(EclusterSyncStatusColumns.DATASET2).append(" TEXT, ")
                .append(EclusterSyncStatusColumns.DATASET3).append(" TEXT, ")
                .append(EclusterSyncStatusColumns.DATASET4).append(" TEXT );");

        db.execSQL(sb.toString());

    }

    /**
     * A downgrade never reaches this method: SQLiteOpenHelper routes downgrades to onDowngrade.
     * SQLiteOpenHelper runs onUpgrade in a transaction and records newVersion only after it
     * returns. An exception thrown from a step therefore rolls the whole chain back and keeps the
     * old version. Steps 29 to 33 catch their own exceptions, so their failures are only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ECLog.i(TAG, "onUpgrade oldVer=" + oldVersion + ",newVer=" + newVersion);

        // The cases deliberately fall through. Starting at the stored version, each case applies
        // one step and falls into the next. Example: oldVersion 30 and newVersion 33 run
        // upgradeToVersion31, see 31 != 33, run upgradeToVersion32, then upgradeToVersion33, and
        // return when 33 == 33.
        switch (oldVersion) {
        // Starting point for the oldest schema. It creates the contacts tables and view in their
        // version 4 layout, plus the profile tables, call log table, profile view and seeded
        // mimetypes. The later steps then build on these.
        case 1:
            upgradeEContactsTablesToVersion4(db);
            upgradeEContactsViewsToVersion4(db);

            createProfileTables(db); // two profile tables
            createCallLogTables(db); // call log table

            createProfileViews(db);

            initializeMimetypeValues(db);

            // Each check of this form stops the chain once the requested version is reached.
            // Without it, control would fall into the next case and apply later steps too.
            if (2 == newVersion) {
                return;
            }
        case 2:
            upgradeToVersion3(db);

            if (3 == newVersion) {
                return;
            }
        // upgradeToVersion4 changes the schema only on TD terminals. On other terminals this case
        // just continues the chain.
        case 3:
            upgradeToVersion4(db);
            if (4 == newVersion) {
                return;
            }

        case 4:
            upgradeToVersion5(db);
            if (5 == newVersion) {
                return;
            }

        case 5:
            upgradeToVersion6(db);
            if (6 == newVersion) {
                return;
            }

        case 6:
            upgradeToVersion7(db);
            if (7 == newVersion) {
                return;
            }

        case 7:
            upgradeToVersion8(db);
            if (8 == newVersion) {
                return;
            }
        case 8:
            // The ecluster sync status table first appears at version 9.
            upgradeToVersion9(db);
            if (9 == newVersion) {
                return;
            }
        case 9:
            upgradeToVersion10(db);
            if (10 == newVersion) {
                return;
            }
        case 10:
            upgradeToVersion11(db);
            if (11 == newVersion) {
                return;
            }
        case 11:
            upgradeToVersion12(db);
            if (12 == newVersion) {
                return;
            }
        case 12:
            upgradeToVersion13(db);
            if (13 == newVersion) {
                return;
            }
        case 13:
            upgradeToVersion14(db);
            if (14 == newVersion) {
                return;
            }
        case 14:
            // Reached only when the stored version is 14 or lower: changes the econtacts view to
            // expose econtacts.dataset1 as is_local.
            upgradeToVersion15(db);
            if (15 == newVersion) {
                return;
            }

        case 15:
            upgradeToVersion16(db);
            if (16 == newVersion) {
                return;
            }

        case 16:
            upgradeToVersion17(db);
            if (17 == newVersion) {
                return;
            }

        case 17:
            upgradeToVersion18(db);
            if (18 == newVersion) {
                return;
            }

        case 18:
            // Version 19 only adds the is_emergent column to the call log. Its method is declared
            // further down the file, after the version 20 helpers.
            upgradeToVersion19(db);
            if (19 == newVersion) {
                return;
            }

        case 19:
            upgradeToVersion20(db);
            if (20 == newVersion) {
                return;
            }

        case 20:
            upgradeToVersion21(db);
            if (21 == newVersion) {
                return;
            }

        case 21:
            upgradeToVersion22(db);
            if (22 == newVersion) {
                return;
            }

        case 22:
            upgradeToVersion23(db);
            if (23 == newVersion) {
                return;
            }

        case 23:
            upgradeToVersion24(db);
            if (24 == newVersion) {
                return;
            }

        case 24:
            upgradeToVersion25(db);
            if (25 == newVersion) {
                return;
            }

        case 25:
            upgradeToVersion26(db);
            if (26 == newVersion) {
                return;
            }

        case 26:
            upgradeToVersion27(db);
            if (27 == newVersion) {
                return;
            }
        case 27:
            upgradeToVersion28(db);
            if (28 == newVersion) {
                return;
            }
        case 28:
            upgradeToVersion29(db);
            if (29 == newVersion) {
                return;
            }
        case 29:
            upgradeToVersion30(db);
            if (30 == newVersion) {
                return;
            }
        case 30:
            upgradeToVersion31(db);
            if (31 == newVersion) {
                return;
            }
        // Steps 29 through 33 each wrap their work in try/catch. A failure inside one of them is
        // logged and the chain still reaches newVersion.
        case 31:
            upgradeToVersion32(db);
            if (32 == newVersion) {
                return;
            }
        case 32:
            upgradeToVersion33(db);
            if (33 == newVersion) {
                return;
            }
            // Reached after the last step only when newVersion matched none of the checks above.
            // That happens only for values above 33, which DATABASE_VERSION does not currently
            // produce.
            break;
        // The stored version already equals the current one, so there is nothing to migrate.
        case 33:
            break;
        // Any stored version outside 1 to 33, such as 0 or 34, is logged and left untouched.
        default:
            ECLog.e(TAG, "onUpgrade, unexpected para, oldver = " + oldVersion
                    + ", newver = " + newVersion);
            return;
        }
    }

    /**
     * Adds the six sort and phonebook columns to egroups_members. It then rebuilds the member
     * view, because a view lists its columns explicitly and does not pick up new table columns by
     * itself. upgradeToVersion10 calls this again on non-TD terminals.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion3");
        // SQLite's ALTER TABLE ADD appends the column at the end and gives existing rows NULL.
        // Members already stored have no sort data until it is written again.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.SORT_KEY + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.PHONEBOOK_LABEL + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.PHONEBOOK_BUCKET + " INTEGER;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.SORT_KEY_ALT + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + " INTEGER;");

        // Runs after every ALTER so that all the columns the new view selects already exist.
        updateGroupViewsToVersion3(db);
    }

    /** upgrade to 4: rebuild the econtacts tables and view on TD terminals */
    private void upgradeToVersion4(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion4");

        // Only TD terminals rebuild here. The view and both contacts tables are dropped, so every
        // contact and data row stored before this step is discarded.
        if (BuildUtil.isTdTerminal()) {
            // The view is dropped before the tables it joins. These DROP statements have no IF
            // EXISTS, so they expect all three objects to be present.
            db.execSQL("DROP VIEW " + Views.ECONTACTS_DATA + ";");
            db.execSQL("DROP TABLE " + Tables.ECONTACTS + ";");
            db.execSQL("DROP TABLE " + Tables.ECONTACTS_DATA + ";");
            ECLog.i(TAG, "upgradeToVersion4 delete tables done");

            // Recreates the tables and view in their version 4 layout. The contact delete trigger
            // is also added again, because SQLite drops a table's triggers together with the
            // table.
            upgradeEContactsTablesToVersion4(db);
            upgradeEContactsViewsToVersion4(db);
            createEContactsTriggers(db); // trigger for deleting personal
                                         // contacts data when a contact is
                                         // deleted

            ECLog.i(TAG, "upgradeToVersion4 rebuild done");
        }
    }

    /**
     * Adds the organization and note mimetypes. AUTOINCREMENT gives each new row an _id above the
     * highest one already in emimetypes.
     */
    private void upgradeToVersion5(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion5");

        String[] mimeTypes = {
            "vnd.android.cursor.item/organization", "vnd.android.cursor.item/note", };

        // Each string gets its own ContentValues and insert. On a NOT NULL violation, db.insert
        // returns -1 instead of throwing, and that return value is not checked here.
        for (int i = 0; i < mimeTypes.length; i++) {
            ContentValues values = new ContentValues();
            values.put(EmimetypesColumns.MIMETYPE, mimeTypes[i]);
            db.insert(Tables.EMIMETYPES, null, values);
        }

    }

    /**
     * Creates the first cluster layout: the two cluster tables, their joined view with egroups,
     * and the trigger that deletes a cluster's members when the cluster is deleted.
     */
    private void upgradeToVersion6(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion6");

        upgradeGroupClusterTablesToVersion6(db);
        upgradeGroupClusterViewsToVersion6(db);
        createEClustersTriggers(db); // trigger for deleting ecluster members data when a ecluster is deleted

    }

    private void upgradeToVersion7(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion7");

        // Besides creating the table, this inserts the single row with update status 0.
        createEclusterUpdateStatusTable(db);
    }

    private void upgradeToVersion8(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion8");
        // Every row of egroups_members is deleted. Member lists are empty until they are filled
        // again.
        clearGroupMemberTable(db);
    }

    private void upgradeToVersion9(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion9");
        createEclusterSyncStatusTable(db);
    }

    private void upgradeToVersion10(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion10");

        // Only non-TD terminals run this. They get the member sort columns and view from version
        // 3, every group's group_member_version reset to 0, and sort keys recomputed for each
        // contact.
        if (!BuildUtil.isTdTerminal()) {
            upgradeToVersion3(db);
            clearGroupMemberVersionInGroupTable(db);
            updateSortKey(db);
        }

    }

    private void upgradeToVersion11(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion11");

        // A second sort key pass, limited to non-TD terminals on API level 24 or higher. For
        // example, a device on API 23 skips it.
        if (!BuildUtil.isTdTerminal() && Build.VERSION.SDK_INT >= 24) {
            updateSortKey(db);
        }
    }

    /**
     * Rebuilds both cluster tables with sort flag columns while keeping their rows. It then
     * replaces the view and the trigger. The trigger must be recreated because dropping the
     * renamed temp table also dropped the old one.
     */
    private void upgradeToVersion12(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion12");
        updateGroupClusterTables(db);
        upgradeGroupClusterViewsToVersion12(db);
        createEClustersTriggers(db); // trigger for deleting ecluster members data when a ecluster is deleted

    }

    private void upgradeToVersion13(SQLiteDatabase db) {

        ECLog.i(TAG, "upgradeToVersion13");

        // Rebuilds egroups, egroups_members and egroups_property in their version 13 layout,
        // copying existing rows across.
        reBuildGroupTables(db);

    }

    /**
     * Rebuilds both contacts tables to add the three note name columns. SQLite's ALTER TABLE
     * cannot change a table beyond adding or renaming, so the code uses rename, create, copy and
     * drop.
     */
    private void upgradeToVersion14(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion14");
        // Renaming keeps the old rows under temp_ names, so new tables with the original names can
        // be created next to them.
        db.execSQL("ALTER TABLE " + Tables.ECONTACTS + " RENAME TO temp_"
                + Tables.ECONTACTS + ";");
        db.execSQL("ALTER TABLE " + Tables.ECONTACTS_DATA + " RENAME TO temp_"
                + Tables.ECONTACTS_DATA + ";");

        // econtacts table
        StringBuilder createEcontacts = new StringBuilder();
        createEcontacts.append("CREATE TABLE ")
                .append(Tables.ECONTACTS)
                .append(" (")
                .append(EContactsColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(EContactsColumns.USER_ID)
                .append(" TEXT, ")
                .append(EContactsColumns.NATIVE_NAME)
                .append(" TEXT, ")
                .append(EContactsColumns.DEPARTMENT)
                .append(" TEXT, ")
                .append(EContactsColumns.PHOTO_ID)
                .append(" INTEGER, ")
                .append(EContactsColumns.STARRED)
                .append(" INTEGER NOT NULL DEFAULT 0, ")
                .append(EContactsColumns.SORT_KEY)
                .append(" TEXT, ")

                .append(EContactsColumns.SORT_KEY_ALT)
                .append(" TEXT, ")
                .append(EContactsColumns.PHONEBOOK_LABEL)
                .append(" TEXT, ")
                .append(EContactsColumns.PHONEBOOK_BUCKET)
                .append(" INTEGER, ")
                .append(EContactsColumns.PHONEBOOK_LABEL_ALT)
                .append(" TEXT, ")
                .append(EContactsColumns.PHONEBOOK_BUCKET_ALT)
                .append(" INTEGER, ")
                .append(EContactsColumns.PHOTO_FILE_ID)
                .append(" INTEGER, ")

                .append(EContactsColumns.NOTE_NAME)
                .append(" TEXT, ")
                .append(EContactsColumns.NOTE_NAME_SORT_KEY)
                .append(" TEXT, ")
                .append(EContactsColumns.NOTE_NAME_SORT_KEY_ALT)
                .append(" TEXT, ")
                .append(EContactsColumns.DATASET1)
                .append(" TEXT);");
        // The new econtacts table now has note_name, note_name_sort_key and
        // note_name_sort_key_alt.
        db.execSQL(createEcontacts.toString());

        // econtacts_data table
        StringBuilder createEcontacts_data = new StringBuilder();
        createEcontacts_data.append("CREATE TABLE ")
                .append(Tables.ECONTACTS_DATA)
                .append(" (")
                .append(EContactsDataColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(EContactsDataColumns.ECONTACTS_ID)
                .append(" INTEGER REFERENCES ")
                .append(Tables.ECONTACTS)
                .append("(")
                .append(EContactsColumns._ID)
                .append(") NOT NULL, ")
                .append(EContactsDataColumns.MIMETYPE_ID)
                .append(" INTEGER REFERENCES ")
                .append(Tables.EMIMETYPES)
                .append("(")
                .append(EmimetypesColumns._ID)
                .append(") NOT NULL, ")
                .append(EContactsDataColumns.VERSION)
                .append(" INTEGER, ")
                .append(EContactsDataColumns.DATASET1)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET2)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET3)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET4)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET5)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET6)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET7)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET8)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET9)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET10)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET11)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET12)
                .append(" TEXT, ")
                .append(EContactsDataColumns.DATASET13)
                .append(" BLOB, ")
                .append(EContactsDataColumns.DATASET14)
                .append(" BLOB, ")
                .append(EContactsDataColumns.DATASET15)
                .append(" BLOB, ")
                .append(EContactsDataColumns.DATASET16)
                .append(" INTEGER, ")
                .append(EContactsDataColumns.DATASET17)
                .append(" INTEGER, ")
                .append(EContactsDataColumns.PLACE_HOLDER)
                .append(" TEXT);");
        // The data table keeps its earlier column set. It is recreated only so its REFERENCES
        // clause points at the new econtacts table.
        db.execSQL(createEcontacts_data.toString());

        // Lists only the columns the old econtacts table had. Copied contacts therefore start with
        // NULL note names and note name sort keys.
        StringBuilder eContactsColumns = new StringBuilder();
        eContactsColumns.append(EContactsColumns._ID).append(",")
                .append(EContactsColumns.USER_ID).append(",")
                .append(EContactsColumns.NATIVE_NAME).append(",")
                .append(EContactsColumns.DEPARTMENT).append(",")
                .append(EContactsColumns.PHOTO_ID).append(",")
                .append(EContactsColumns.STARRED).append(",")
                .append(EContactsColumns.SORT_KEY).append(",")
                .append(EContactsColumns.SORT_KEY_ALT).append(",")
                .append(EContactsColumns.PHONEBOOK_LABEL).append(",")
                .append(EContactsColumns.PHONEBOOK_BUCKET).append(",")
                .append(EContactsColumns.PHONEBOOK_LABEL_ALT).append(",")
                .append(EContactsColumns.PHONEBOOK_BUCKET_ALT).append(",")
                .append(EContactsColumns.PHOTO_FILE_ID).append(",")
                .append(EContactsColumns.DATASET1);

        StringBuilder eContactsDataColumns = new StringBuilder();
        eContactsDataColumns.append(EContactsDataColumns._ID).append(",")
                .append(EContactsDataColumns.ECONTACTS_ID).append(",")
                .append(EContactsDataColumns.MIMETYPE_ID).append(",")
                .append(EContactsDataColumns.VERSION).append(",")
                .append(EContactsDataColumns.DATASET1).append(",")
                .append(EContactsDataColumns.DATASET2).append(",")
                .append(EContactsDataColumns.DATASET3).append(",")
                .append(EContactsDataColumns.DATASET4).append(",")
                .append(EContactsDataColumns.DATASET5).append(",")
                .append(EContactsDataColumns.DATASET6).append(",")
                .append(EContactsDataColumns.DATASET7).append(",")
                .append(EContactsDataColumns.DATASET8).append(",")
                .append(EContactsDataColumns.DATASET9).append(",")
                .append(EContactsDataColumns.DATASET10).append(",")
                .append(EContactsDataColumns.DATASET11).append(",")
                .append(EContactsDataColumns.DATASET12).append(",")
                .append(EContactsDataColumns.DATASET13).append(",")
                .append(EContactsDataColumns.DATASET14).append(",")
                .append(EContactsDataColumns.DATASET15).append(",")
                .append(EContactsDataColumns.DATASET16).append(",")
                .append(EContactsDataColumns.DATASET17).append(",")
                .append(EContactsDataColumns.PLACE_HOLDER);

        // The same list appears on both sides, so values map by column name. Keeping the old _id
        // values keeps econtact_id in the data rows pointing at the right contacts.
        db.execSQL("INSERT INTO " + Tables.ECONTACTS + "("
                + eContactsColumns.toString() + ")" + " SELECT "
                + eContactsColumns.toString() + " FROM temp_"
                + Tables.ECONTACTS + ";");
        // Data rows keep their _id as well, so any reference to a data row id outside these tables
        // remains valid.
        db.execSQL("INSERT INTO " + Tables.ECONTACTS_DATA + "("
                + eContactsDataColumns.toString() + ")" + " SELECT "
                + eContactsDataColumns.toString() + " FROM temp_"
                + Tables.ECONTACTS_DATA + ";");

        // Dropping the temp tables also removes the trigger that moved with the rename. That is
        // why createEContactsTriggers follows.
        db.execSQL("DROP TABLE temp_" + Tables.ECONTACTS + ";");
        db.execSQL("DROP TABLE temp_" + Tables.ECONTACTS_DATA + ";");

        createEContactsTriggers(db); // trigger for deleting personal contacts
        // data when a contact is deleted
        upgradeEContactsViewsToVersion14(db);
        // Rebuilds the cluster members view to add group_owner and egroups._id under the alias
        // group_id.
        upgradeEclusterMemberViewToVersion14(db);
        // Adds group_member_opid to egroups and the push opid capability column to
        // egroups_property.
        upgradeGroupTableToVersion14(db);

    }

    /**
     * Replaces the contacts view with one that also exposes econtacts.dataset1 as is_local,
     * alongside the version 14 note name columns.
     */
    private void upgradeToVersion15(SQLiteDatabase db) {

        // IF EXISTS lets the drop succeed whether or not an earlier step created the view.
        db.execSQL(" DROP VIEW IF EXISTS " + Views.ECONTACTS_DATA + ";");
        // econtacts_data._id is aliased to _id
        db.execSQL(" CREATE VIEW " + Views.ECONTACTS_DATA + " AS " + " SELECT "
                + " " + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns._ID + " AS _id," + EContactsDataColumns.ECONTACTS_ID + ","
                + EContactsDataColumns.VERSION + ","
                + EContactsDataColumns.MIMETYPE_ID + ","
                + EmimetypesColumns.MIMETYPE + ","

                + EContactsColumns.NATIVE_NAME + ","
                + EContactsColumns.USER_ID + ","
                + EContactsColumns.NOTE_NAME + ","

                + EContactsColumns.SORT_KEY + ","
                + EContactsColumns.SORT_KEY_ALT + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","

                + EContactsColumns.PHONEBOOK_BUCKET + ","
                + EContactsColumns.PHONEBOOK_LABEL + ","

                + Tables.ECONTACTS + "." + EContactsColumns.DATASET1
                + " AS is_local,"
                + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.DATASET1 + " AS  dataset1,"
                + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.DATASET2 + " AS  dataset2,"
                + EContactsDataColumns.DATASET3 + ","
                + EContactsDataColumns.DATASET4 + ","
                + EContactsDataColumns.DATASET5 + ","
                + EContactsDataColumns.DATASET6 + ","
                + EContactsDataColumns.DATASET7 + ","
                + EContactsDataColumns.DATASET8 + ","
                + EContactsDataColumns.DATASET9 + ","
                + EContactsDataColumns.DATASET10 + ","
                + EContactsDataColumns.DATASET11 + ","
                + EContactsDataColumns.DATASET12 + ","
                + EContactsDataColumns.DATASET13 + ","
                + EContactsDataColumns.DATASET14 + ","
                + EContactsDataColumns.DATASET15 + ","
                + EContactsDataColumns.DATASET16 + ","
                + EContactsDataColumns.DATASET17 + ","
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.PLACE_HOLDER
                + " FROM " + Tables.ECONTACTS_DATA
                + " INNER JOIN " + Tables.ECONTACTS + " ON (" + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.ECONTACTS_ID + " = " + Tables.ECONTACTS + "." + EContactsColumns._ID
                + ")" + " INNER JOIN " + Tables.EMIMETYPES + " ON (" + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.MIMETYPE_ID + " = " + Tables.EMIMETYPES + "." + EmimetypesColumns._ID
                + ")");

    }

    /**
     * Adds ban_scan_edit to egroups, then rebuilds the cluster view and the member view to select
     * it. The member view now also left-joins econtacts on member_userid = user_id to pick up note
     * names.
     */
    private void upgradeToVersion16(SQLiteDatabase db) {

        upgradeGroupTablesToVersion16(db);
        upgradeGroupClusterViewsToVersion16(db);

        // The view is dropped first because CREATE VIEW fails when a view with the same name
        // already exists.
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
                + ";");

        // view_egroups_members._id is aliased to _id
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","

                + EContactsColumns.NOTE_NAME + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."+EgroupsMembersColumns.GROUP_ID
                + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")"
                + " LEFT OUTER JOIN " + Tables.ECONTACTS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_USERID + " = " + Tables.ECONTACTS + "." + EContactsColumns.USER_ID + ")");
    }

    /**
     * The same member view as version 16, plus the group_member_version column from egroups.
     */
    private void upgradeToVersion17(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
                + ";");

        // view_egroups_members._id is aliased to _id
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + ","
                + EgroupsMembersColumns.MEMBER_NAME + ","
                + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","

                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.GROUP_MEMBER_VERSION
                + ","

                + EContactsColumns.NOTE_NAME
                + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON ("
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.GROUP_ID + " = "
                + Tables.EGROUPS + "." + EgroupsColumns._ID + ")"
                + " LEFT OUTER JOIN " + Tables.ECONTACTS + " ON ("
                + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_USERID + " = "
                + Tables.ECONTACTS + "." + EContactsColumns.USER_ID
                + ")");
    }

    /**
     * Adds the cloud name and cloud number type columns to the call log. Existing calls get NULL
     * for both.
     */
    private void upgradeToVersion18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.ECALLS + " ADD "
                + ECallsColumns.CLOUD_NAME + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.ECALLS + " ADD "
                + ECallsColumns.CLOUD_NUMBER_TYPE + " INTEGER;");
    }

    /**
     * Creates every btrunc table, the btrunc view, trigger and status tables, and their seed row.
     * It then adds the new egroups and member columns and rebuilds the member view to expose
     * user_priority.
     */
    private void upgradeToVersion20(SQLiteDatabase db) {
        // btrunc_egroup tables
        upgradeBtruncGroupTablesToVersion20(db);
        // btrunc_egroupcluster table
        upgradeBtruncGroupClusterTablesToVersion20(db);
        // btrunc_egroupcluster view
        upgradeBtruncGroupClusterViewsToVersion20(db);
        // btrunc_egroupcluster trigger
        upgradeBtruncEClustersTriggersToVersion20(db);
        // btrunc_egroup status table
        upgradeBtruncEclusterSyncStatusTableToVersion20(db);
        // Creates the btrunc group status table and inserts its single row with status 0.
        upgradeBtruncGroupStatusTableToVersion20(db);

        // egroup tables
        upgradeGroupTablesToVersion20(db);

        // group view
        updateGroupViewsToVersion20(db);

    }

    /**
     * Adds person_id, sex and title to econtacts. It then rebuilds the contacts view so it selects
     * them, and rebuilds eprofile with the same three columns.
     */
    private void upgradeToVersion21(SQLiteDatabase db) {

        // update econtacts table
        db.execSQL("ALTER TABLE " + Tables.ECONTACTS + " ADD "
                + EContactsColumns.PERSON_ID + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.ECONTACTS + " ADD "
                + EContactsColumns.SEX + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.ECONTACTS + " ADD "
                + EContactsColumns.TITLE + " TEXT;");

        // update econtacts view
        rebuildEContactsViews(db);

        // rebuild eprofile table
        rebuildProfileTable(db);
    }

    /**
     * rebuild EContactsViews
     */
    private void rebuildEContactsViews(SQLiteDatabase db) {

        // econtacts_data._id is aliased to _id
        db.execSQL(" DROP VIEW IF EXISTS " + Views.ECONTACTS_DATA + ";");

        // Produces the same view as createEContactsViews, so upgraded and new databases expose
        // identical columns. The data rows are inner-joined with their contact and mimetype rows.
        db.execSQL(" CREATE VIEW " + Views.ECONTACTS_DATA + " AS " + " SELECT " + " " + Tables.ECONTACTS_DATA
                + "." + EContactsDataColumns._ID + " AS _id," + EContactsDataColumns.ECONTACTS_ID + ","
                + EContactsDataColumns.VERSION + ","
                + EContactsDataColumns.MIMETYPE_ID + ","
                + EmimetypesColumns.MIMETYPE + ","

                + EContactsColumns.NATIVE_NAME + ","
                + EContactsColumns.USER_ID + ","
                + EContactsColumns.PERSON_ID + ","
                + EContactsColumns.SEX + ","
                + EContactsColumns.TITLE + ","
                + EContactsColumns.NOTE_NAME + ","

                + EContactsColumns.SORT_KEY + ","
                + EContactsColumns.SORT_KEY_ALT + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","

                + EContactsColumns.PHONEBOOK_BUCKET + ","
                + EContactsColumns.PHONEBOOK_LABEL + ","

                + Tables.ECONTACTS + "." + EContactsColumns.DATASET1
                + " AS is_local,"
                + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.DATASET1
                + " AS  dataset1,"
                + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.DATASET2
                + " AS  dataset2,"
                + EContactsDataColumns.DATASET3 + ","
                + EContactsDataColumns.DATASET4 + ","
                + EContactsDataColumns.DATASET5 + ","
                + EContactsDataColumns.DATASET6 + ","
                + EContactsDataColumns.DATASET7 + ","
                + EContactsDataColumns.DATASET8 + ","
                + EContactsDataColumns.DATASET9 + ","
                + EContactsDataColumns.DATASET10 + ","
                + EContactsDataColumns.DATASET11 + ","
                + EContactsDataColumns.DATASET12 + ","
                + EContactsDataColumns.DATASET13 + ","
                + EContactsDataColumns.DATASET14 + ","
                + EContactsDataColumns.DATASET15 + ","
                + EContactsDataColumns.DATASET16 + ","
                + EContactsDataColumns.DATASET17 + ","
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.PLACE_HOLDER
                + " FROM " + Tables.ECONTACTS_DATA
                + " INNER JOIN " + Tables.ECONTACTS + " ON ("
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.ECONTACTS_ID + " = "
                + Tables.ECONTACTS + "." + EContactsColumns._ID + ")"
                + " INNER JOIN " + Tables.EMIMETYPES + " ON ("
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.MIMETYPE_ID + " = "
                + Tables.EMIMETYPES + "." + EmimetypesColumns._ID + ")");

    }

    /**
     * rebuild eprofile tables
     */
    private void rebuildProfileTable(SQLiteDatabase db) {
        // update eprofile table
        db.execSQL("ALTER TABLE " + Tables.EPROFILE + " RENAME TO temp_"
                + Tables.EPROFILE + ";");

        // eprofile table
        StringBuilder createEprofile = new StringBuilder();
        // Same layout as createProfileTables. person_id, sex and title are new compared with the
        // renamed table.
        createEprofile.append("CREATE TABLE ").append(Tables.EPROFILE)
                .append(" (")
                .append(EprofileColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(EprofileColumns.USER_ID).append(" TEXT, ")
                .append(EprofileColumns.USER_TYPE).append(" TEXT, ")
                .append(EprofileColumns.NATIVE_NAME).append(" TEXT, ")
                .append(EprofileColumns.DIRTY).append(" BOOLEAN DEFAULT 0, ")
                .append(EprofileColumns.PERSON_ID).append(" TEXT, ")
                .append(EprofileColumns.SEX).append(" TEXT, ")
                .append(EprofileColumns.TITLE).append(" TEXT);");
        db.execSQL(createEprofile.toString());

        // copy the data from temp table
        StringBuilder createColumns = new StringBuilder();
        // Only _id, userid, usertype and dirty are carried over. native_name, person_id, sex and
        // title start as NULL in copied profiles. Keeping _id keeps profile_id in eprofile_data
        // valid.
        createColumns.append(EprofileColumns._ID).append(",")
                .append(EprofileColumns.USER_ID).append(",")
                .append(EprofileColumns.USER_TYPE).append(",")
                .append(EprofileColumns.DIRTY);
        db.execSQL("INSERT INTO " + Tables.EPROFILE + "(" + createColumns.toString() + ")" + " SELECT " + 
        createColumns.toString() + " FROM temp_" + Tables.EPROFILE + ";");
        // drop the temp table
        db.execSQL("DROP TABLE temp_" + Tables.EPROFILE + ";");

        // update views
        db.execSQL(" DROP VIEW IF EXISTS " + Views.PROFILE_DATA + ";");
        // Rebuilt so the profile view selects the new person_id, sex and title columns of the
        // recreated eprofile table.
        db.execSQL(" CREATE VIEW " + Views.PROFILE_DATA + " AS " + " SELECT "
                + " " + Tables.EPROFILE_DATA + "."
                + EprofileDataColumns._ID + " AS _id,"
                + EprofileDataColumns.PROFILE_ID + ","
                + EprofileDataColumns.IS_READ_ONLY + ","
                + EprofileDataColumns.MIMETYPE_ID + ","
                + Tables.EPROFILE_DATA + "."
                + EprofileDataColumns.DATASET1 + " AS"
                + "  dataset1,"
                + Tables.EPROFILE_DATA + "."
                + EprofileDataColumns.DATASET2 + " AS"
                + "  dataset2,"
                + EprofileColumns.PERSON_ID + ","
                + EprofileColumns.SEX
                + ","
                + EprofileColumns.TITLE + ","
                + EprofileDataColumns.DATASET6 + ","
                + EprofileDataColumns.DATASET7 + ","
                + EprofileDataColumns.DATASET8 + ","
                + EprofileDataColumns.DATASET9 + ","
                + EprofileDataColumns.DATASET10 + ","
                + EprofileDataColumns.DATASET11 + ","
                + EprofileDataColumns.DATASET12 + ","
                + EprofileDataColumns.DATASET13 + ","
                + EprofileDataColumns.DATASET14 + ","
                + EprofileDataColumns.DATASET15
                + " FROM " + Tables.EPROFILE_DATA
                + " INNER JOIN " + Tables.EPROFILE + " ON ("
                + Tables.EPROFILE_DATA + "."
                + EprofileDataColumns.PROFILE_ID + " = "
                + Tables.EPROFILE + "." + EprofileColumns._ID
                + ")");

        // update triggers
        db.execSQL("DROP TRIGGER IF EXISTS eprofile_deleted;");
        // The profile delete trigger is recreated because dropping temp_eprofile removed the
        // trigger that moved with the rename.
        db.execSQL("CREATE TRIGGER eprofile_deleted "
                + " BEFORE DELETE ON " + Tables.EPROFILE + " BEGIN "
                + " DELETE FROM " + Tables.EPROFILE_DATA
                + " WHERE " + EprofileDataColumns.PROFILE_ID + "=OLD."
                + EprofileColumns._ID + ";" + " END");
    }

    /**
     * Builds a diagnostic string from an optional message, the URI and, when mContext is set, the
     * calling uid and its packages. Example: message "insert failed", a uid with no name, and one
     * package p give "insert failed; URI: <uri>, calling user: <uid>, calling package:p".
     */
    public String exceptionMessage(String message, Uri uri) {
        StringBuilder buffer = new StringBuilder();

        // A null message is skipped entirely, so the result then starts with "URI: ".
        if (message != null) {
            buffer.append(message).append("; ");
        }

        // StringBuilder.append(Object) writes a null uri as the text null, so a null URI does not
        // throw here.
        buffer.append("URI: ").append(uri);
        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            // Binder.getCallingUid returns the uid of the process making the current binder call,
            // or this process's own uid when no binder call is in progress.
            int callingUid = Binder.getCallingUid();
            buffer.append(", calling user: ");
            // When the package manager has no name for the uid, the numeric uid is written
            // instead.
            String name = pm.getNameForUid(callingUid);
            if (name != null) {
                buffer.append(name);
            } else {
                buffer.append(callingUid);
            }
            String[] packages = pm.getPackagesForUid(callingUid);
            if (packages != null && packages.length > 0) {
                // A single package is written directly after "calling package:". Several are
                // written as a bracketed list, for example [p1, p2]. A null or empty package list
                // adds nothing.
                if (packages.length == 1) {
                    buffer.append(", calling package:").append(packages[0]);
                } else {
                    buffer.append(", calling package is one of: [");
                    for (int i = 0; i < packages.length; i++) {
                        if (i != 0) {
                            buffer.append(", ");
                        }
                        buffer.append(packages[i]);
                    }
                    buffer.append("]");
                }
            }
        }
        return buffer.toString();

    }

    /** create three tables */
    private void createGroupTables(SQLiteDatabase db) {
        // create economic group table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS + " ("
                + EgroupsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupsColumns.GROUP_NUMBER
                + " TEXT, " + EgroupsColumns.GROUP_NAME + " TEXT, "
                + EgroupsColumns.GROUP_TYPE + " INTEGER, "
                + EgroupsColumns.GROUP_VERSION + " INTEGER, "
                + EgroupsColumns.GROUP_MEMBER_VERSION
                + " INTEGER, "
                + EgroupsColumns.SCANNABLE
                + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.LAST_SCANNBLE
                + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.RELEASE_SESSION_PERMISSION
                + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.SCANNABLE_DIRTY
                + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.CURRENT_GROUP
                + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.CURRENT_DIRTY
                + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.DATASET1
                + " INTEGER, "
                + EgroupsColumns.DATASET2
                + " TEXT, "
                + EgroupsColumns.PLACE_HOLDER
                + " TEXT, "
                + EgroupsColumns.GROUP_OWNER
                + " TEXT, "
                + EgroupsColumns.GROUP_MEMBER_OPID
                + " INTEGER ,"
                + EgroupsColumns.BAN_SCAN_EDIT
                + " TEXT, "
                + EgroupsColumns.GROUP_ETAG
                + " TEXT, "
                + EgroupsColumns.GROUP_PRIORITY
                + " INTEGER, "
                + EgroupsColumns.GROUP_DEPARTMENT
                + " TEXT, "
                + EgroupsColumns.PROTECT_MEDIA
                + " TEXT, "
                + EgroupsColumns.PROTECT_FLOOR_CONTROL_SIGNALLING
                + " TEXT, "
                + EgroupsColumns.ALLOW_MCPTT_EMERGENCY_CALL
                + " TEXT, "
                + EgroupsColumns.ON_NETWORK_ALLOW_GETTING_MEMBER_LIST
                + " TEXT, "
                + EgroupsColumns.SUPPORTED_SERVICE_MCPPT
                + " TEXT, "
                + EgroupsColumns.SUPPORTED_SERVICE_MCDATA
                + " TEXT, "
                + EgroupsColumns.SUPPORTED_SERVICE_MCVIDEO
                + " TEXT, "
                + EgroupsColumns.GMETAG
                + " TEXT, "
                + EgroupsColumns.GMETAG_VERSION
                + " TEXT, "
                + EgroupsColumns.GROUP_OWNER_PERSON_ID
                + " TEXT, "
                + EgroupsColumns.GROUP_OWNER_PERSON_NAME
                + " TEXT "
                + ");");

        // create economic group member table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_MEMBERS + " ("
                + EgroupsMembersColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupsMembersColumns.GROUP_ID
                + " INTEGER NOT NULL, "
                + EgroupsMembersColumns.MEMBER_NAME
                + " TEXT, "
                + EgroupsMembersColumns.MEMBER_USERID
                + " TEXT, "
                + EgroupsMembersColumns.MEMBER_NUMBER
                + " TEXT, "
                + EgroupsMembersColumns.MEMBER_NUMBER_WITHOUT_PREFIX
                + " TEXT, "
                + EgroupsMembersColumns.SORT_KEY
                + " TEXT, "
                + EgroupsMembersColumns.SORT_KEY_ALT
                + " TEXT, "
                + EgroupsMembersColumns.PHONEBOOK_LABEL
                + " TEXT, "
                + EgroupsMembersColumns.PHONEBOOK_BUCKET
                + " INTEGER, "
                + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT
                + " TEXT, "
                + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT
                + " INTEGER, "
                + EgroupsMembersColumns.DATASET1
                + " INTEGER, "
                + EgroupsMembersColumns.DATASET2
                + " TEXT, "
                + EgroupsMembersColumns.PLACE_HOLDER
                + " TEXT, "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_ID
                + " TEXT, "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_NAME
                + " TEXT, "
                + EgroupsMembersColumns.USER_PRIORITY
                + " INTEGER, "
                + " FOREIGN KEY(" + EgroupsMembersColumns.GROUP_ID
                + ") REFERENCES " + Tables.EGROUPS + "("
                + EgroupsColumns._ID + ")" + ");");

        // create economic group preferences table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_PROPERTY + " ("
                + EgroupsPropertyColumns.GROUP_PROPERTY_KEY + " TEXT PRIMARY KEY, "
                + EgroupsPropertyColumns.GROUP_PROPERTY_VALUE + " TEXT, "
                + EgroupsPropertyColumns.GROUP_SCANNING_SWITCH_CAPABILITY + " TEXT, "
                + EgroupsPropertyColumns.GROUP_DYNAMICGROUP_AUTH_CAPABILITY + " TEXT, "
                + EgroupsPropertyColumns.GROUP_PUSH_OPID_CAPABILITY + " TEXT, "
                + EgroupsPropertyColumns.GROUP_DELTA_CAPABILITY + " TEXT, "
                + EgroupsPropertyColumns.GROUP_MEMBER_DELTA_CAPABILITY
                + " TEXT, "
                + EgroupsPropertyColumns.GETAG + " TEXT, "
                + EgroupsPropertyColumns.GETAG_PUSH + " TEXT, "
                + EgroupsPropertyColumns.UIS_IP + " TEXT, "
                + EgroupsPropertyColumns.CURRENT_GROUP_UPLOAD_CAPABILITY
                + " TEXT "
                + ");");
    }

    /**
     * Creates the cluster tables in their version 12 layout, including ecluster_sort_flag and
     * ecluster_member_sort_flag. In the members table, cluster_id references egroups_cluster(_id);
     * EgroupsColumns._ID and EgroupClusterColumns._ID are both "_id".
     */
    private void createGroupClusterTables(SQLiteDatabase db) {
        // create economic group cluster table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_CLUSTER + " ("
                + EgroupClusterColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupClusterColumns.ECLUSTER_DN + " TEXT NOT NULL, "
                + EgroupClusterColumns.ECLUSTER_NAME + " TEXT, "
                + EgroupClusterColumns.ECLUSTER_MODIFY_ID + " TEXT ,"
                + EgroupClusterColumns.CURRENT_GROUP + " TEXT, "
                + EgroupClusterColumns.CURRENT_ECLUSTER + " BOOLEAN DEFAULT 0, "
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + " INTEGER ,"
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_SORT_FLAG + " INTEGER ,"
                + EgroupClusterColumns.DATASET1 + " TEXT, "
                + EgroupClusterColumns.DATASET2 + " TEXT, "
                + EgroupClusterColumns.DATASET3 + " TEXT, "
                + EgroupClusterColumns.DATASET4 + " TEXT, "
                + EgroupClusterColumns.DATASET5 + " TEXT, "
                + EgroupClusterColumns.DATASET6 + " TEXT, "
                + EgroupClusterColumns.DATASET7 + " TEXT, "
                + EgroupClusterColumns.DATASET8 + " TEXT, "
                + EgroupClusterColumns.DATASET9 + " TEXT, "
                + EgroupClusterColumns.DATASET10 + " TEXT " + ");");

        // create economic group cluster members table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_CLUSTER_MEMBERS + " ("
                + EgroupClusterMembersColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupClusterMembersColumns.CLUSTER_ID + " INTEGER REFERENCES " + Tables.EGROUPS_CLUSTER + "("
                + EgroupsColumns._ID + ") NOT NULL, "
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " TEXT, "
                + EgroupClusterMembersColumns.GROUP_CLUSTERDN + " TEXT , "
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + " INTEGER ,"
                + EgroupClusterMembersColumns.DATASET1 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET2 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET3 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET4 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET5 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET6 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET7 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET8 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET9 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET10 + " TEXT );");
    }

    /**
     * Also creates emimetypes, which both eprofile_data and econtacts_data reference through
     * mimetype_id. In onCreate this method runs before the contacts tables are created.
     */
    private void createProfileTables(SQLiteDatabase db) {
        // create economic profile table
        db.execSQL("CREATE TABLE " + Tables.EPROFILE + " ("
                + EprofileColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EprofileColumns.USER_ID + " TEXT, "
                + EprofileColumns.USER_TYPE + " TEXT, "
                + EprofileColumns.NATIVE_NAME + " TEXT, "
                + EprofileColumns.DIRTY
                + " BOOLEAN DEFAULT 0, "
                + EprofileColumns.PERSON_ID + " TEXT, "
                + EprofileColumns.SEX + " TEXT, "
                + EprofileColumns.TITLE + " TEXT);");

        // create economic profile data table
        db.execSQL("CREATE TABLE "
                + Tables.EPROFILE_DATA
                + " ("
                + EprofileDataColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EprofileDataColumns.PROFILE_ID
                + " INTEGER REFERENCES "
                + Tables.EPROFILE
                + "("
                + EprofileColumns._ID
                + ") NOT NULL, "

                + EprofileDataColumns.MIMETYPE_ID
                + " INTEGER REFERENCES "
                + Tables.EMIMETYPES
                + "("
                + EmimetypesColumns._ID
                + ") NOT NULL, "

                + EprofileDataColumns.IS_READ_ONLY
                + " BOOLEAN DEFAULT 0, "

                + EprofileDataColumns.DATASET1 + " TEXT, " + EprofileDataColumns.DATASET2 + " TEXT, "
                + EprofileDataColumns.DATASET3 + " TEXT, "
                + EprofileDataColumns.DATASET4 + " TEXT, "
                + EprofileDataColumns.DATASET5 + " TEXT, "
                + EprofileDataColumns.DATASET6 + " TEXT, "
                + EprofileDataColumns.DATASET7 + " TEXT, "
                + EprofileDataColumns.DATASET8 + " INTEGER, "
                + EprofileDataColumns.DATASET9 + " INTEGER, "
                + EprofileDataColumns.DATASET10 + " INTEGER, "
                + EprofileDataColumns.DATASET11 + " INTEGER, "
                + EprofileDataColumns.DATASET12 + " INTEGER, "
                + EprofileDataColumns.DATASET13 + " BLOB, "
                + EprofileDataColumns.DATASET14 + " BLOB, "
                + EprofileDataColumns.DATASET15 + " BLOB);");

        // create economic mimetypes table
        db.execSQL("CREATE TABLE " + Tables.EMIMETYPES + " ("
                + EmimetypesColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EmimetypesColumns.MIMETYPE + " TEXT NOT NULL);");
    }

    private void createCallLogTables(SQLiteDatabase db) {

        // Defaults: presentation and ring_times are 1, and the cached photo id is 0, so inserts
        // that omit them still satisfy NOT NULL. The cloud columns and is_emergent are already
        // here, matching steps 18 and 19.
        db.execSQL("CREATE TABLE " + Tables.ECALLS + " ("
                + ECallsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + ECallsColumns.NUMBER + " TEXT,"

                + ECallsColumns.NUMBER_PRESENTATION
                + " INTEGER NOT NULL DEFAULT "
                + 1 + ","

                + ECallsColumns.DATE + " INTEGER,"

                + ECallsColumns.DURATION + " INTEGER,"

                + ECallsColumns.TYPE + " INTEGER,"

                + ECallsColumns.RADIO_TYPE + " INTEGER, "

                + ECallsColumns.NEW + " INTEGER,"

                + ECallsColumns.CACHED_NAME + " TEXT,"

                + ECallsColumns.CACHED_NUMBER_TYPE + " INTEGER,"

                + ECallsColumns.CACHED_NUMBER_LABEL + " TEXT,"

                + ECallsColumns.COUNTRY_ISO + " TEXT,"

                + ECallsColumns.VOICEMAIL_URI + " TEXT,"

                + ECallsColumns.IS_READ + " INTEGER, "

                + ECallsColumns.GEOCODED_LOCATION + " TEXT,"

                + ECallsColumns.CACHED_LOOKUP_URI + " TEXT,"

                + ECallsColumns.CACHED_MATCHED_NUMBER + " TEXT,"

                + ECallsColumns.CACHED_NORMALIZED_NUMBER + " TEXT,"

                + ECallsColumns.CACHED_PHOTO_ID
                + " INTEGER NOT NULL DEFAULT 0,"

                + ECallsColumns.CACHED_FORMATTED_NUMBER + " TEXT,"

                + ECallsColumns._DATA + " TEXT,"

                + ECallsColumns.HAS_CONTENT + " INTEGER,"

                + ECallsColumns.MIME_TYPE + " TEXT,"

                + ECallsColumns.SOURCE_DATA + " TEXT,"

                + ECallsColumns.SOURCE_PACKAGE + " TEXT,"

                + ECallsColumns.STATE + " INTEGER,"

                + ECallsColumns.SUBSCRIPTION + " INTEGER, "

                + ECallsColumns.RING_TIMES+" INTEGER NOT NULL DEFAULT 1, "

                + ECallsColumns.CLOUD_NAME + " TEXT,"

                + ECallsColumns.CLOUD_NUMBER_TYPE + " INTEGER,"

                + ECallsColumns.IS_EMERGENT + " INTEGER " + ");");

    }

    /**
     * The current econtacts layout: the version 4 columns plus the note name columns from version
     * 14 and person_id, sex and title from version 21. The data table matches the one built in
     * upgradeToVersion14.
     */
    private void createEContactsTables(SQLiteDatabase db) {

        // personal contacts
        db.execSQL("CREATE TABLE " + Tables.ECONTACTS + " ("
                + EContactsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + EContactsColumns.USER_ID + " TEXT, " + EContactsColumns.NATIVE_NAME + " TEXT, "
                + EContactsColumns.DEPARTMENT + " TEXT, "
                + EContactsColumns.PHOTO_ID + " INTEGER, " + EContactsColumns.STARRED
                + " INTEGER NOT NULL DEFAULT 0, " + EContactsColumns.SORT_KEY + " TEXT, "
                + EContactsColumns.SORT_KEY_ALT + " TEXT, "
                + EContactsColumns.PHONEBOOK_LABEL + " TEXT, "
                + EContactsColumns.PHONEBOOK_BUCKET + " INTEGER, "
                + EContactsColumns.PHONEBOOK_LABEL_ALT + " TEXT, "
                + EContactsColumns.PHONEBOOK_BUCKET_ALT + " INTEGER, "
                + EContactsColumns.PHOTO_FILE_ID + " INTEGER, "
                + EContactsColumns.NOTE_NAME + " TEXT, "
                + EContactsColumns.NOTE_NAME_SORT_KEY + " TEXT, "
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + " TEXT, "
                + EContactsColumns.DATASET1 + " TEXT, " + EContactsColumns.PERSON_ID
                + " TEXT, " + EContactsColumns.SEX + " TEXT, " + EContactsColumns.TITLE + " TEXT);");

        // personal contacts data table
        db.execSQL("CREATE TABLE " + Tables.ECONTACTS_DATA + " ("
                + EContactsDataColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EContactsDataColumns.ECONTACTS_ID + " INTEGER REFERENCES "
                + Tables.ECONTACTS + "(" + EContactsColumns._ID + ") NOT NULL, "
                + EContactsDataColumns.MIMETYPE_ID + " INTEGER REFERENCES "
                + Tables.EMIMETYPES + "(" + EmimetypesColumns._ID + ") NOT NULL, "
                + EContactsDataColumns.VERSION + " INTEGER, "
                + EContactsDataColumns.DATASET1 + " TEXT, "
                + EContactsDataColumns.DATASET2 + " TEXT, "
                + EContactsDataColumns.DATASET3 + " TEXT, "
                + EContactsDataColumns.DATASET4 + " TEXT, "
                + EContactsDataColumns.DATASET5 + " TEXT, "
                + EContactsDataColumns.DATASET6 + " TEXT, "
                + EContactsDataColumns.DATASET7 + " TEXT, "
                + EContactsDataColumns.DATASET8 + " TEXT, "
                + EContactsDataColumns.DATASET9 + " TEXT, "
                + EContactsDataColumns.DATASET10 + " TEXT, "
                + EContactsDataColumns.DATASET11 + " TEXT, "
                + EContactsDataColumns.DATASET12 + " TEXT, "
                + EContactsDataColumns.DATASET13 + " BLOB, "
                + EContactsDataColumns.DATASET14 + " BLOB, "
                + EContactsDataColumns.DATASET15 + " BLOB, "
                + EContactsDataColumns.DATASET16 + " INTEGER, "
                + EContactsDataColumns.DATASET17 + " INTEGER, "
                + EContactsDataColumns.PLACE_HOLDER + " TEXT);");
    }

    /**
     * Seeds the scanswitch property with the value ON. gproperty_key is the primary key, so a
     * second insert of the same key would fail; this runs only from onCreate.
     */
    private void initializeDefaultValues(SQLiteDatabase db) {
        // set the default value of scanswtich to ON
        db.execSQL("insert into " + Tables.EGROUPS_PROPERTY
                + " (" + EgroupsPropertyColumns.GROUP_PROPERTY_KEY + ", "
                + EgroupsPropertyColumns.GROUP_PROPERTY_VALUE + ")"
                + " values " + "('scanswitch', 'ON')");
        initializeMimetypeValues(db);
    }

    /**
     * On an empty emimetypes table, AUTOINCREMENT gives ids in array order. The order of this
     * array therefore fixes which mimetype_id each type gets in a new database, and data rows
     * store those ids. Reordering the array changes the ids that other code compares against.
     */
    private void initializeMimetypeValues(SQLiteDatabase db) {
        String[] mimeTypes = {
            "vnd.android.cursor.item/userid",
            "vnd.android.cursor.item/usertype",
            "vnd.android.cursor.item/name",
            "vnd.android.cursor.item/phone_v2",
            "vnd.android.cursor.item/email_v2",
            "vnd.android.cursor.item/department",
            "vnd.android.cursor.item/postal-address_v2",
            "vnd.android.cursor.item/photo",
            "vnd.android.cursor.item/organization",
            "vnd.android.cursor.item/note",
        };

        // One insert per string. Each insert's return value is not checked.
        for (int i = 0; i < mimeTypes.length; i++) {
            ContentValues values = new ContentValues();
            values.put(EmimetypesColumns.MIMETYPE, mimeTypes[i]);
            db.insert(Tables.EMIMETYPES, null, values);
        }
    }

    /**
     * IF EXISTS lets reBuildGroupTables and onCreate share this method. The BEFORE DELETE trigger
     * removes a group's member rows whenever its egroups row is deleted, so members never outlive
     * their group through this path.
     */
    private void createGroupTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS egroups_deleted;");
        db
                .execSQL("CREATE TRIGGER egroups_deleted "
                        + " BEFORE DELETE ON " + Tables.EGROUPS + " BEGIN "
                        + " DELETE FROM " + Tables.EGROUPS_MEMBERS
						+ " WHERE " + EgroupsMembersColumns.GROUP_ID + "=OLD."
						+ EgroupsColumns._ID + ";" + " END");
    }

    /**
     * Called from onCreate and from versions 6 and 12. Deleting a cluster row first deletes all
     * egroups_cluster_members rows whose ecluster_id matches it.
     */
    private void createEClustersTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS egroups_cluster_deleted;");
        db
        .execSQL("CREATE TRIGGER egroups_cluster_deleted "
                + " BEFORE DELETE ON " + Tables.EGROUPS_CLUSTER + " BEGIN "
                + " DELETE FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " WHERE " + EgroupClusterMembersColumns.CLUSTER_ID + "=OLD."
                + EgroupClusterColumns._ID + ";" + " END");
    }

    /**
     * Deleting an eprofile row first deletes its eprofile_data rows, matched on profile_id.
     */
    private void createProfileTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS eprofile_deleted;");
        db.execSQL("CREATE TRIGGER eprofile_deleted "
				+ " BEFORE DELETE ON " + Tables.EPROFILE + " BEGIN "
				+ " DELETE FROM " + Tables.EPROFILE_DATA
				+ " WHERE " + EprofileDataColumns.PROFILE_ID + "=OLD."
				+ EprofileColumns._ID + ";" + " END");
    }

    /**
     * Deleting a contact first deletes its econtacts_data rows, matched on econtact_id. Version 4
     * and version 14 reinstall this trigger after their table rebuilds.
     */
    private void createEContactsTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS econtacts_deleted;");
        db
                .execSQL("CREATE TRIGGER econtacts_deleted "
                        + " BEFORE DELETE ON " + Tables.ECONTACTS + " BEGIN "
                        + " DELETE FROM " + Tables.ECONTACTS_DATA
						+ " WHERE " + EContactsDataColumns.ECONTACTS_ID + "=OLD."
						+ EContactsColumns._ID + ";" + " END");
    }

    /**
     * The profile view inner-joins eprofile_data with eprofile, so data rows whose profile no
     * longer exists do not appear. dataset1 and dataset2 are qualified and aliased explicitly.
     */
    private void createProfileViews(SQLiteDatabase db) {
		db.execSQL(" DROP VIEW IF EXISTS " + Views.PROFILE_DATA + ";");

		// eprofile_data._id is aliased to _id
		db.execSQL(" CREATE VIEW "
				+ Views.PROFILE_DATA + " AS " + " SELECT " + " "
				+ Tables.EPROFILE_DATA + "." + EprofileDataColumns._ID
				+ " AS _id,"

				+ EprofileDataColumns.PROFILE_ID + ","
				+ EprofileDataColumns.IS_READ_ONLY + ","
				+ EprofileDataColumns.MIMETYPE_ID + ","
				+ Tables.EPROFILE_DATA + "." + EprofileDataColumns.DATASET1 + " AS"
				+ "  dataset1,"
				+ Tables.EPROFILE_DATA + "." + EprofileDataColumns.DATASET2 + " AS"
				+ "  dataset2,"
				+ EprofileColumns.PERSON_ID + ","
				+ EprofileColumns.SEX + "," 
				+ EprofileColumns.TITLE + ","
				+ EprofileDataColumns.DATASET6 + ","
				+ EprofileDataColumns.DATASET7 + ","
				+ EprofileDataColumns.DATASET8 + ","
				+ EprofileDataColumns.DATASET9 + ","
				+ EprofileDataColumns.DATASET10 + ","
				+ EprofileDataColumns.DATASET11 + ","
				+ EprofileDataColumns.DATASET12 + ","
				+ EprofileDataColumns.DATASET13 + ","
				+ EprofileDataColumns.DATASET14 + ","
				+ EprofileDataColumns.DATASET15
				+ " FROM "
				+ Tables.EPROFILE_DATA
				+ " INNER JOIN "
				+ Tables.EPROFILE + " ON (" + Tables.EPROFILE_DATA + "."
				+ EprofileDataColumns.PROFILE_ID + " = " + Tables.EPROFILE + "."
				+ EprofileColumns._ID + ")" + "");
	}

    /**
     * Builds the current member view. It is also called by upgradeToVersion30 and
     * upgradeToVersion33, so any change here applies to upgraded databases too. It selects
     * user_priority, the owner and member person columns, and the note name columns from contacts.
     */
    private void createGroupViews(SQLiteDatabase db) {
        // The subquery keeps only contacts view rows whose dataset2 equals 101 and whose note_name
        // is not null, and reuses the view's name as its alias. The LEFT OUTER JOIN keeps members
        // with no match, giving them NULL note names. A member matched by several such rows
        // appears once per match.
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
        + ";");

        // view_egroups_members._id is aliased to _id; note names come from the
        // econtacts view joined on the member number without prefix
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","
                + EgroupsMembersColumns.USER_PRIORITY + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.GROUP_MEMBER_VERSION + ","
                + EgroupsColumns.GMETAG + ","
                + EgroupsColumns.GMETAG_VERSION + ","
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_ID + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_NAME + ", "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_ID + ", "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_NAME + ", "

                + EContactsColumns.NOTE_NAME + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.GROUP_ID + " = " + Tables.EGROUPS + "."
                + EgroupsColumns._ID + ")"
                + " LEFT OUTER JOIN "
                + "(select " + EContactsDataColumns.DATASET1 + "  ," + EContactsColumns.NOTE_NAME 
                + "  ," + EContactsColumns.NOTE_NAME_SORT_KEY + "  ," + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + " " 
                + " from " + Views.ECONTACTS_DATA + " " 
                + " where " + EContactsDataColumns.DATASET2 + "=101" 
                + "   and " + EContactsColumns.NOTE_NAME + " is not null) " + " as " + Views.ECONTACTS_DATA
                + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_NUMBER_WITHOUT_PREFIX + " = "
                + Views.ECONTACTS_DATA + "." + EContactsDataColumns.DATASET1 + ")");
    }

    /**
     * Inner joins drop members whose cluster is missing or whose group_dn matches no
     * egroups.group_number. egroups._id is exposed as group_id and egroups.dataset1 as
     * implicit_egroup. upgradeToVersion31 calls this to bring older databases to the same view.
     */
    private void createGroupClusterViews(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS 
                + ";");

        // The column list here is the union of the earlier view versions plus last_scannable and
        // the owner person columns.
        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"
                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.LAST_SCANNBLE + ","
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_ID + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_NAME + ", "
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS " + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.BAN_SCAN_EDIT + ","
                + Tables.EGROUPS + "." + EgroupsColumns._ID + " AS group_id,"
                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_ID + " = " + Tables.EGROUPS_CLUSTER + "."
                + EgroupClusterColumns._ID + ")"
                + " INNER JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "."
                + EgroupsColumns.GROUP_NUMBER + ")");
    }

    /**
     * The btrunc counterpart of the cluster members view. It joins btrunc cluster members with
     * btrunc clusters and with btrunc_egroups on group_dn = group_number, and also exposes
     * group_cornet_number.
     */
    private void createBtruncGroupClusterViews(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.BTRUNC_EGROUPS_CLUSTER_MEMBERS 
                + ";");

        db.execSQL(" CREATE VIEW " + Views.BTRUNC_EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + "."
                + BtruncEgroupClusterMembersColumns._ID + " AS _id,"
                + BtruncEgroupClusterMembersColumns.CLUSTER_ID + ","
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + BtruncEgroupsColumns.GROUP_NAME + "," 
                + BtruncEgroupsColumns.GROUP_CORNET_NUMBER + "," 
                + BtruncEgroupsColumns.SCANNABLE + ","
                + Tables.BTRUNC_EGROUPS + "." + BtruncEgroupsColumns.DATASET1 + " AS " + BtruncEgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + BtruncEgroupsColumns.GROUP_TYPE + ","
                + BtruncEgroupsColumns.GROUP_OWNER + ","
                + BtruncEgroupsColumns.BAN_SCAN_EDIT + "," 
                + Tables.BTRUNC_EGROUPS + "." + BtruncEgroupsColumns._ID + " AS " + BtruncEgroupsColumns.GROUP_ID + "," 
                + BtruncEgroupClusterColumns.ECLUSTER_NAME + ","
                + BtruncEgroupClusterColumns.ECLUSTER_DN + ","
                + BtruncEgroupClusterColumns.CURRENT_ECLUSTER + ","
                + BtruncEgroupClusterColumns.CURRENT_GROUP + ","
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY + ","
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " FROM " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.BTRUNC_EGROUPS_CLUSTER + " ON (" + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + "." 
                + BtruncEgroupClusterMembersColumns.CLUSTER_ID + " = " + Tables.BTRUNC_EGROUPS_CLUSTER + "."
                + BtruncEgroupClusterColumns._ID + ")"
                + " INNER JOIN " + Tables.BTRUNC_EGROUPS + " ON (" + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + "."
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.BTRUNC_EGROUPS + "."
                + BtruncEgroupsColumns.GROUP_NUMBER + ")");
    }

    /**
     * group_type defaults to 1 here. upgradeToVersion28 checks for that default before deciding
     * whether to rebuild this table, and reuses this method as the new layout. current_group is
     * TEXT here, unlike the BOOLEAN column in egroups.
     */
    private void createBtruncGroupTables(SQLiteDatabase db) {
        // create btrunc group table
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUPS + " ("
                + BtruncEgroupsColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupsColumns.GROUP_NUMBER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_NAME
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_TYPE
                + " INTEGER DEFAULT 1, "
                + BtruncEgroupsColumns.GROUP_VERSION
                + " INTEGER, "
                + BtruncEgroupsColumns.GROUP_MEMBER_VERSION
                + " INTEGER, "
                + BtruncEgroupsColumns.SCANNABLE
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupsColumns.SCANNABLE_DIRTY
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupsColumns.CURRENT_GROUP
                + " TEXT, "
                + BtruncEgroupsColumns.CURRENT_DIRTY
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupsColumns.DATASET1
                + " INTEGER, "
                + BtruncEgroupsColumns.DATASET2
                + " TEXT, "
                + BtruncEgroupsColumns.PLACE_HOLDER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_OWNER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_MEMBER_OPID
                + " INTEGER ,"
                + BtruncEgroupsColumns.BAN_SCAN_EDIT
                + " TEXT" 
                + " ," + BtruncEgroupsColumns.GROUP_CORNET_NUMBER + " TEXT " + ");");

    }

    /**
     * Same column set as the egroups cluster tables. The members' cluster_id column is declared
     * with a REFERENCES clause in the second statement.
     */
    private void createBtruncGroupClusterTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUPS_CLUSTER + " ("
                + BtruncEgroupClusterColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupClusterColumns.ECLUSTER_DN
                + " TEXT NOT NULL, "
                + BtruncEgroupClusterColumns.ECLUSTER_NAME
                + " TEXT, "
                + BtruncEgroupClusterColumns.ECLUSTER_MODIFY_ID
                + " TEXT ,"
                + BtruncEgroupClusterColumns.CURRENT_GROUP
                + " TEXT, "
                + BtruncEgroupClusterColumns.CURRENT_ECLUSTER
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY
                + " TEXT ,"
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY_ALT
                + " TEXT ,"
                + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET
                + " INTEGER ,"
                + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " TEXT ,"
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_FLAG
                + " INTEGER ,"
                + BtruncEgroupClusterColumns.DATASET1 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET2 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET3 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET4 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET5 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET6 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET7 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET8 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET9 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET10 + " TEXT " + ");");

        // create btrunc group cluster members table
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + " ("
                + BtruncEgroupClusterMembersColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupClusterMembersColumns.CLUSTER_ID
                + " INTEGER REFERENCES "
                + Tables.EGROUPS_CLUSTER
                + "("
                + EgroupsColumns._ID
                + ") NOT NULL, "
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN
                + " TEXT, "
                + BtruncEgroupClusterMembersColumns.GROUP_CLUSTERDN
                + " TEXT , "
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG
                + " INTEGER ,"
                + BtruncEgroupClusterMembersColumns.DATASET1 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET2 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET3 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET4 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET5 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET6 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET7 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET8 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET9 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET10 + " TEXT );");

    }

    /**
     * Deleting a btrunc cluster first deletes the btrunc cluster members whose ecluster_id matches
     * it.
     */
    private void createBtruncEClustersTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS btrunc_egroups_cluster_deleted;");
        db
                .execSQL("CREATE TRIGGER btrunc_egroups_cluster_deleted "
                        + " BEFORE DELETE ON " + Tables.BTRUNC_EGROUPS_CLUSTER + " BEGIN "
                        + " DELETE FROM " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS
                        + " WHERE " + BtruncEgroupClusterMembersColumns.CLUSTER_ID + "=OLD."
                        + BtruncEgroupClusterColumns._ID + ";" + " END");
    }

    /**
     * Creates the btrunc update status table and then its single seed row. Readers can therefore
     * expect one row to exist from the start.
     */
    private void createBtruncGroupStatusTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUP_UPDATE_STATUS + " ("
                + BtruncEgroupUpdateStatusColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupUpdateStatusColumns.UPDATE_STATUS_VALUE
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupUpdateStatusColumns.BTRUNC_EGROUP_UPDATE_STATUS_VALUE
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupUpdateStatusColumns.DATASET2
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupUpdateStatusColumns.DATASET3 + " TEXT, "
                + BtruncEgroupUpdateStatusColumns.DATASET4 + " TEXT, "
                + BtruncEgroupUpdateStatusColumns.DATASET5
                + " TEXT );");

        initializeBtruncEclusterUpdateStatusValues(db);
    }

    /**
     * Only btrunc_cluster_update_status is given a value (0). btrunc_group_update_status and
     * dataset2 take their DEFAULT 0, and the TEXT columns are NULL.
     */
    private void initializeBtruncEclusterUpdateStatusValues(SQLiteDatabase db) {
        db.execSQL("insert into " + Tables.BTRUNC_EGROUP_UPDATE_STATUS
                + " ("
                + BtruncEgroupUpdateStatusColumns.UPDATE_STATUS_VALUE + ")"
                + " values " + "(0)");
    }

    /**
     * Same shape as ecluster_sync_status. No seed row is inserted.
     */
    private void createBtruncEclusterSyncStatusTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(Tables.BTRUNC_ECLUSTER_SYNC_STATUS).append(" (")
                .append(BtruncEclusterSyncStatusColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(BtruncEclusterSyncStatusColumns.CURRENT_ECLUSTER).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.CURRENT_EGROUP).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET1).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET2).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET3).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET4).append(" TEXT );");

        db.execSQL(sb.toString());
    }

    /** create the econtacts data view */
    private void createEContactsViews(SQLiteDatabase db) {
        // econtacts_data._id is aliased to _id
        db.execSQL(" DROP VIEW IF EXISTS " + Views.ECONTACTS_DATA + ";");
        // dataset1 exists in both econtacts and econtacts_data, so each use is qualified. The
        // contact's copy is exposed as is_local and the data row's copy as dataset1. Inner joins
        // hide data rows whose contact or mimetype row is missing.
        db.execSQL(" CREATE VIEW " + Views.ECONTACTS_DATA + " AS " + " SELECT " + " " + Tables.ECONTACTS_DATA
                + "." + EContactsDataColumns._ID + " AS _id," + EContactsDataColumns.ECONTACTS_ID + ","
                + EContactsDataColumns.VERSION + ","
                + EContactsDataColumns.MIMETYPE_ID + ","
                + EmimetypesColumns.MIMETYPE + ","

                + EContactsColumns.NATIVE_NAME + ","
                + EContactsColumns.USER_ID + ","
                + EContactsColumns.PERSON_ID + ","
                + EContactsColumns.SEX + ","
                + EContactsColumns.TITLE + ","
                + EContactsColumns.NOTE_NAME + ","

                + EContactsColumns.SORT_KEY + ","
                + EContactsColumns.SORT_KEY_ALT + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","

                + EContactsColumns.PHONEBOOK_BUCKET + ","
                + EContactsColumns.PHONEBOOK_LABEL + ","

                + Tables.ECONTACTS + "." + EContactsColumns.DATASET1
                + " AS is_local,"
                + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.DATASET1
                + " AS  dataset1,"
                + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.DATASET2
                + " AS  dataset2,"
                + EContactsDataColumns.DATASET3 + ","
                + EContactsDataColumns.DATASET4 + ","
                + EContactsDataColumns.DATASET5 + ","
                + EContactsDataColumns.DATASET6 + ","
                + EContactsDataColumns.DATASET7 + ","
                + EContactsDataColumns.DATASET8 + ","
                + EContactsDataColumns.DATASET9 + ","
                + EContactsDataColumns.DATASET10 + ","
                + EContactsDataColumns.DATASET11 + ","
                + EContactsDataColumns.DATASET12 + ","
                + EContactsDataColumns.DATASET13 + ","
                + EContactsDataColumns.DATASET14 + ","
                + EContactsDataColumns.DATASET15 + ","
                + EContactsDataColumns.DATASET16 + ","
                + EContactsDataColumns.DATASET17 + ","
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.PLACE_HOLDER
                + " FROM " + Tables.ECONTACTS_DATA
                + " INNER JOIN " + Tables.ECONTACTS + " ON ("
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.ECONTACTS_ID + " = "
                + Tables.ECONTACTS + "." + EContactsColumns._ID + ")"
                + " INNER JOIN " + Tables.EMIMETYPES + " ON ("
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.MIMETYPE_ID + " = "
                + Tables.EMIMETYPES + "." + EmimetypesColumns._ID + ")");
    }

    /**
     * Finds the name data rows of the given contact and updates the sort keys
     * based on the data in those rows.
     */
    public void updateSortKey(SQLiteDatabase db, int econtactId) {
        // Recomputes sort_key, sort_key_alt, phonebook_bucket and phonebook_label for one contact
        // from its name row. The contact id is passed through Utils.getConfusedText before
        // logging.
        ECLog.d(TAG, "===into updateSortKey(), econtactId = "
                + Utils.getConfusedText("" + econtactId));
        // Stays null when the contact has no qualifying name row. The update below then writes
        // NULL sort keys, bucket 0 and an empty label.
        String bestDisplayName = null;

		mSelectionArgs[0] = String.valueOf(econtactId);

        // Reads every data row of the contact whose dataset1 is not NULL. The NOT NULL filter
        // means copyStringToBuffer below always sees text.
        Cursor c = db.rawQuery("SELECT mimetype_id,"
                + EContactsDataColumns.DATASET1
                + "," + EContactsDataColumns.DATASET2 + " FROM "
                + Tables.ECONTACTS_DATA + " WHERE " + EContactsDataColumns.ECONTACTS_ID + "=?"
                + " AND (" + EContactsDataColumns.DATASET1 + " NOT NULL)", mSelectionArgs);

        try {
            // Only rows whose mimetype_id is 1 are used. If several exist, the last non-empty one
            // read wins, because each overwrites bestDisplayName.
            while (c.moveToNext()) {
                int mimeType = c.getInt(0);

                // mimetype id 1: name
                if (mimeType == 1) {
                    // Reset before each copy so a stale count from an earlier row cannot be
                    // mistaken for this row's length.
                    mBuffer.sizeCopied = 0;
                    c.copyStringToBuffer(1, mBuffer);
                    // An empty string copies nothing and leaves the previous bestDisplayName in
                    // place.
                    if (mBuffer.sizeCopied != 0) {
                        bestDisplayName = new String(mBuffer.data, 0,
                                mBuffer.sizeCopied);
                    }
                    ECLog.d(TAG, "sizeCopied = " + mBuffer.sizeCopied
                            + ", bestDisplayName = "
                            + Utils.getConfusedText(bestDisplayName));
                }
            }

        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            c.close();
        }

        String displayNamePrimary = null;
        String sortNamePrimary = null;
        String sortNameAlternative = null;

        displayNamePrimary = bestDisplayName;
        // Both the primary and the alternative sort name are the same display name, so sort_key
        // and sort_key_alt end up equal.
        sortNamePrimary = sortNameAlternative = bestDisplayName;

        ECLog.d(TAG, "displayNamePrimary = " + Utils.getConfusedText(displayNamePrimary)
                + ", sortNamePrimary = " + Utils.getConfusedText(sortNamePrimary));

        String sortKeyPrimary = null;
        String sortKeyAlternative = null;

        // The style is guessed from the name and then adjusted. Only the adjusted value decides
        // the branches below.
        int displayNameStyle = EcontactNameSplitter.guessFullNameStyle(bestDisplayName);
        ECLog.d(TAG, "displayNameStyle1 = " + displayNameStyle);
        displayNameStyle = EcontactNameSplitter.getAdjustedFullNameStyle(displayNameStyle);
        ECLog.d(TAG, "displayNameStyle2 = " + displayNameStyle);
        // These defaults are written whenever no bucket is computed: for a missing name, and
        // always on the 4.1 and 4.2 branch.
        int phonebookBucketPrimary = 0;
        String phonebookLabelPrimary = "";

        String releaseVersion = Build.VERSION.RELEASE;
        ECLog.d(TAG, "Android releaseVersion" + releaseVersion);
        // Chooses the locale utility by release string. "4.2.2" or "4.1" takes the
        // ContactLocaleUtils422 branch; "4.4" or "9" takes this one.
        if (!releaseVersion.startsWith("4.2") && !releaseVersion.startsWith("4.1")) {
            ContactLocaleUtils localeUtil = ContactLocaleUtils.getInstance();
            // Only the CHINESE and CJK styles get a locale-specific sort key. Every other style
            // falls through to using the name itself as the key.
            if (displayNameStyle == FullNameStyle.CHINESE
                    || displayNameStyle == FullNameStyle.CJK) {
                sortKeyPrimary = sortKeyAlternative = localeUtil.getSortKey(
                        sortNamePrimary, displayNameStyle);
                ECLog.d(TAG, "sortNamePrimary = " + Utils.getConfusedText(sortNamePrimary)
                        + ", displayNameStyle = " + displayNameStyle + ", sortKeyPrimary = "
                        + Utils.getConfusedText(sortKeyPrimary));
            }
            ECLog.d(TAG, "sortKeyPrimary1 = " + Utils.getConfusedText(sortKeyPrimary));
            // Covers non-CJK names and a null result from getSortKey. Both sort keys then become
            // the display name unchanged.
            if (sortKeyPrimary == null) {
                sortKeyPrimary = sortNamePrimary;
                sortKeyAlternative = sortNameAlternative;
            }

            ECLog.d(TAG, "sortKeyPrimary2 = "
                    + Utils.getConfusedText(sortKeyPrimary) + ", sortKeyAlternative = "
                    + Utils.getConfusedText(sortKeyAlternative));
            // The bucket index and label come from the final primary key. For a contact without a
            // name the key is null, so bucket 0 and label "" remain.
            if (null != sortKeyPrimary) {
                phonebookBucketPrimary = localeUtil.getBucketIndex(sortKeyPrimary);
                phonebookLabelPrimary = localeUtil.getBucketLabel(phonebookBucketPrimary);
            }

        } else {
            ECLog.d(TAG, "Android releaseVersion is 4.1 or 4.2");

            // This branch computes sort keys only. The phonebook bucket and label keep their
            // defaults of 0 and "".
            ContactLocaleUtils422 localeUtil = ContactLocaleUtils422.getIntance();
            if (displayNameStyle == FullNameStyle.CHINESE
                    || displayNameStyle == FullNameStyle.CJK) {
                sortKeyPrimary = localeUtil.getSortKey(sortNamePrimary, displayNameStyle);
                sortKeyAlternative = sortKeyPrimary;
                ECLog.d(TAG, "sortNamePrimary = " + Utils.getConfusedText(sortNamePrimary)
                        + ", displayNameStyle = " + displayNameStyle + ", sortKeyPrimary = "
                        + Utils.getConfusedText(sortKeyPrimary));
            }
            ECLog.d(TAG, "sortKeyPrimary1 = " + Utils.getConfusedText(sortKeyPrimary));
            if (sortKeyPrimary == null) {
                sortKeyPrimary = sortNamePrimary;
                sortKeyAlternative = sortNameAlternative;
            }

            ECLog.d(TAG, "sortKeyPrimary2 = "
                    + Utils.getConfusedText(sortKeyPrimary) + ", sortKeyAlternative = "
                    + Utils.getConfusedText(sortKeyAlternative));

        }

        String sqlUpdate = "UPDATE " + Tables.ECONTACTS
                + " SET " + EContactsColumns.SORT_KEY + "=?," + EContactsColumns.SORT_KEY_ALT + "=?,"
                + EContactsColumns.PHONEBOOK_BUCKET + "=?," + EContactsColumns.PHONEBOOK_LABEL + "=?"
                + " WHERE " + EContactsColumns._ID + "=?";

        // Null sort keys in the bind array are written as SQL NULL. The bucket and id are bound as
        // text, which the INTEGER column and _id comparison convert back to numbers.
        db.execSQL(sqlUpdate, new String[] {
                sortKeyPrimary, sortKeyAlternative, String.valueOf(phonebookBucketPrimary),
                phonebookLabelPrimary, String.valueOf(econtactId)
        });

    }

	/**
	 * Finds the name and note data rows of the given contact and updates the
	 * note name sort keys based on the data in those rows.
	 */
    public void updateNoteNameSortKey(SQLiteDatabase db, int econtactId) {
        // Like updateSortKey, but it prefers the note name over the native name. It writes the
        // note name sort columns and the bucket and label. It then also writes the bucket and
        // label to group members whose member_userid equals the native name.
        ECLog.d(TAG, "===into updateNoteNameSortKey(), econtactId = "
                + Utils.getConfusedText("" + econtactId));
        String bestDisplayName = null;

        // note_name and native_name collect the texts of rows with mimetype_id 3 and 1
        // respectively. Each keeps the last non-empty value read.
        String note_name = null;
        String native_name = null;

		// Reuses the shared one-element argument array, overwritten here before the query.
		mSelectionArgs[0] = String.valueOf(econtactId);

        // Same query as updateSortKey: every data row of the contact whose dataset1 is not NULL.
        Cursor c = db.rawQuery("SELECT mimetype_id,"
                + EContactsDataColumns.DATASET1
                + "," + EContactsDataColumns.DATASET2 + " FROM "
                + Tables.ECONTACTS_DATA + " WHERE " + EContactsDataColumns.ECONTACTS_ID + "=?"
                + " AND (" + EContactsDataColumns.DATASET1 + " NOT NULL)", mSelectionArgs);

        try {
            while (c.moveToNext()) {
                int mimeType = c.getInt(0);

                // mimetype id 1: name, 3: note
                if ((mimeType == 3)
                        || (mimeType == 1)) {
                    // The buffer is reset before each copy so sizeCopied reflects only this row.
                    mBuffer.sizeCopied = 0;
                    c.copyStringToBuffer(1, mBuffer);
                    // A matching row with an empty dataset1 takes the error-log branch and leaves
                    // both names unchanged.
                    if (mBuffer.sizeCopied != 0
                            && mimeType == 1) {
                        native_name = new String(mBuffer.data, 0, mBuffer.sizeCopied);
                    } else if (mBuffer.sizeCopied != 0
                            && mimeType == 3) {
                        note_name = new String(mBuffer.data, 0, mBuffer.sizeCopied);
                    } else {
                        ECLog.e(TAG, "updateNoteNameSortKey: wrong path");
                    }

                    // Recomputed after each matching row. Once a non-empty note name is found, it
                    // wins over the native name whatever the row order. Example: name row "A" and
                    // note row "B" give "B"; a name row "A" alone gives "A".
                    bestDisplayName = TextUtils.isEmpty(note_name) ? native_name : note_name;
                    ECLog.d(TAG, "sizeCopied = " + mBuffer.sizeCopied
                            + ", bestDisplayName = "
                            + Utils.getConfusedText(bestDisplayName));

                }
            }

        } finally {
            c.close();
        }

        String displayNamePrimary = null;
        String sortNamePrimary = null;
        String sortNameAlternative = null;

        displayNamePrimary = bestDisplayName;
        sortNamePrimary = sortNameAlternative = bestDisplayName;

        ECLog.d(TAG, "displayNamePrimary = " + Utils.getConfusedText(displayNamePrimary)
                + ", sortNamePrimary = " + Utils.getConfusedText(sortNamePrimary));

        String sortKeyPrimary = null;
        String sortKeyAlternative = null;

        // From here the key and bucket calculation repeats updateSortKey step by step, applied to
        // the chosen display name.
        int displayNameStyle = EcontactNameSplitter.guessFullNameStyle(bestDisplayName);
        ECLog.d(TAG, "displayNameStyle1 = " + displayNameStyle);
        displayNameStyle = EcontactNameSplitter.getAdjustedFullNameStyle(displayNameStyle);
        ECLog.d(TAG, "displayNameStyle2 = " + displayNameStyle);
        int phonebookBucketPrimary = 0;
        String phonebookLabelPrimary = "";

        String releaseVersion = Build.VERSION.RELEASE;
        ECLog.d(TAG, "Android releaseVersion" + releaseVersion);
        // The same release-string split as updateSortKey. The 4.1 and 4.2 branch leaves bucket 0
        // and label "".
        if (!releaseVersion.startsWith("4.2") && !releaseVersion.startsWith("4.1")) {
            ContactLocaleUtils localeUtil = ContactLocaleUtils.getInstance();
            if (displayNameStyle == FullNameStyle.CHINESE
                    || displayNameStyle == FullNameStyle.CJK) {
                sortKeyPrimary = sortKeyAlternative = localeUtil.getSortKey(
                        sortNamePrimary, displayNameStyle);
                ECLog.d(TAG, "sortNamePrimary = " + Utils.getConfusedText(sortNamePrimary)
                        + ", displayNameStyle = " + displayNameStyle + ", sortKeyPrimary = "
                        + Utils.getConfusedText(sortKeyPrimary));
            }
            ECLog.d(TAG, "sortKeyPrimary1 = " + Utils.getConfusedText(sortKeyPrimary));
            if (sortKeyPrimary == null) {
                sortKeyPrimary = sortNamePrimary;
                sortKeyAlternative = sortNameAlternative;
            }

            ECLog.d(TAG, "sortKeyPrimary2 = "
                    + Utils.getConfusedText(sortKeyPrimary) + ", sortKeyAlternative = "
                    + Utils.getConfusedText(sortKeyAlternative));
            if (null != sortKeyPrimary) {
                phonebookBucketPrimary = localeUtil.getBucketIndex(sortKeyPrimary);
                phonebookLabelPrimary = localeUtil.getBucketLabel(phonebookBucketPrimary);
            }

        } else {
            ECLog.d(TAG, "Android releaseVersion is 4.1 or 4.2");

            ContactLocaleUtils422 localeUtil = ContactLocaleUtils422.getIntance();
            if (displayNameStyle == FullNameStyle.CHINESE
                    || displayNameStyle == FullNameStyle.CJK) {
                sortKeyPrimary = localeUtil.getSortKey(sortNamePrimary, displayNameStyle);
                sortKeyAlternative = sortKeyPrimary;
                ECLog.d(TAG, "sortNamePrimary = " + Utils.getConfusedText(sortNamePrimary)
                        + ", displayNameStyle = " + displayNameStyle + ", sortKeyPrimary = "
                        + Utils.getConfusedText(sortKeyPrimary));
            }
            ECLog.d(TAG, "sortKeyPrimary1 = " + Utils.getConfusedText(sortKeyPrimary));
            if (sortKeyPrimary == null) {
                sortKeyPrimary = sortNamePrimary;
                sortKeyAlternative = sortNameAlternative;
            }

            ECLog.d(TAG, "sortKeyPrimary2 = "
                    + Utils.getConfusedText(sortKeyPrimary) + ", sortKeyAlternative = "
                    + Utils.getConfusedText(sortKeyAlternative));

        }

        // With a note name, both note name sort keys get the computed key. phonebook_bucket and
        // phonebook_label are also overwritten from that same key.
        if (!TextUtils.isEmpty(note_name)) {
            String sqlUpdate = "UPDATE " + Tables.ECONTACTS
                    + " SET " + EContactsColumns.NOTE_NAME_SORT_KEY + "=?,"
                    + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + "=?," + EContactsColumns.PHONEBOOK_BUCKET + "=?,"
                    + EContactsColumns.PHONEBOOK_LABEL + "=?"
                    + " WHERE " + EContactsColumns._ID + "=?";

            db.execSQL(sqlUpdate, new String[] {
                    sortKeyPrimary, sortKeyAlternative, String.valueOf(phonebookBucketPrimary),
                    phonebookLabelPrimary, String.valueOf(econtactId)
            });

        } else {
            // Without a note name, the note name sort keys are cleared to "". The bucket and label
            // still come from the native name, so sorting falls back to it. Example: no note and
            // native name "A" give the bucket and label of "A".
            String sqlUpdate = "UPDATE " + Tables.ECONTACTS
                    + " SET " + EContactsColumns.NOTE_NAME_SORT_KEY + "=?,"
                    + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + "=?," + EContactsColumns.PHONEBOOK_BUCKET + "=?,"
                    + EContactsColumns.PHONEBOOK_LABEL + "=?"
                    + " WHERE " + EContactsColumns._ID + "=?";

            db.execSQL(sqlUpdate, new String[] {
                    "", "", String.valueOf(phonebookBucketPrimary),
                    phonebookLabelPrimary, String.valueOf(econtactId)
            });

        }

        // Pushes the same bucket and label to group member rows whose member_userid equals the
        // native name. When native_name is null, "=?" bound to NULL matches no row.
        String sqlUpdate = "UPDATE " + Tables.EGROUPS_MEMBERS
                + " SET " + EgroupsMembersColumns.PHONEBOOK_BUCKET + "=?,"
                + EgroupsMembersColumns.PHONEBOOK_LABEL + "=?"
                + " WHERE " + EgroupsMembersColumns.MEMBER_USERID + "=?";

        db.execSQL(sqlUpdate, new String[] {
                String.valueOf(phonebookBucketPrimary), phonebookLabelPrimary, native_name
        });

    }

    /**
     * SQLiteStatement.bindString rejects null with IllegalArgumentException. Null values are bound
     * with bindNull instead, so the column is set to SQL NULL.
     */
    private void bindString(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Applies a new collation locale and recomputes stored phonebook buckets. It opens the
     * writable database itself, which may trigger onCreate or onUpgrade first.
     */
    public void setLocale(Locale locale) {

        long startMillis = SystemClock.elapsedRealtime();

        final SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.setLocale changes the database's localized collation before the buckets
        // are recomputed.
        db.setLocale(locale);
        // All bucket updates run in one transaction, so they become visible together or not at
        // all.
        db.beginTransaction();
        try {
            rebuildLocaleData(db, locale, true);
            // rebuildSortKeys catches its own exceptions. A row that fails ends the loop, yet the
            // transaction is still marked successful, and rows updated before it are committed.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Elapsed real time is used for the timing, so wall-clock changes during the rebuild do
        // not distort the logged duration.
        final long endMillis = SystemClock.elapsedRealtime();

        Log.i(TAG, "Locale change completed in " + (endMillis - startMillis) + "ms");
    }

    /**
     * Only rebuildSortKeys runs here. The locale itself has already been applied by setLocale
     * before this call.
     */
    private void rebuildLocaleData(SQLiteDatabase db, Locale locale, boolean forceRecalculation) {
        // Update the sort keys in the econtacts table based on the locale
        rebuildSortKeys(db);
    }

    /**
     * Reads each contact's stored sort keys and passes them to updateEContactDisplayName. The keys
     * are written back unchanged; only the buckets are recomputed for the current locale.
     */
    private void rebuildSortKeys(SQLiteDatabase db) {
        Cursor cursor = db.query(Tables.ECONTACTS,
                new String[] {
                        EContactsColumns._ID, EContactsColumns.SORT_KEY, EContactsColumns.SORT_KEY_ALT
                }, null, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long econtactId = cursor.getLong(0);
                String sortKey = cursor.getString(1);
                String sortKeyAlt = cursor.getString(2);
                // A contact with a null sort_key is skipped inside updateEContactDisplayName,
                // keeping its existing buckets.
                updateEContactDisplayName(db, econtactId, sortKey, sortKeyAlt);
            }
        } catch (Exception e) {
			// Any exception ends the loop and is only logged. The cursor is still closed in
			// finally.
			Log.w(TAG, "rebuildSortKeys caught exception = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates the sort keys and phonebook buckets of the given contact.
     */
    public void updateEContactDisplayName(SQLiteDatabase db, long econtactId,
            String sortKey, String sortKeyAlt) {

        // Fetched before the null check below, so getInstance runs even when the contact is
        // skipped.
        ContactLocaleUtils localeUtil = ContactLocaleUtils.getInstance();
        // A contact without a primary sort key is left untouched, including its buckets.
        if(sortKey == null) {
            return;
        }
        int phonebookBucket = 0;
        int phonebookBucketAlt = 0;
        if (sortKey != null) {
            // getBucketIndex maps a sort key to the phonebook bucket index of the current locale.
            phonebookBucket = localeUtil.getBucketIndex(sortKey);
        }
        // With no alternative key, phonebook_bucket_alt is written as 0.
        if (sortKeyAlt != null) {
            phonebookBucketAlt = localeUtil.getBucketIndex(sortKeyAlt);
        }
        // Updates both keys and both buckets. phonebook_label and phonebook_label_alt are not part
        // of this statement and keep their previous values.
        String SORT_KEY_SORT_KEY_SQL = "UPDATE "
                + Tables.ECONTACTS
                + " SET "
                + EContactsColumns.SORT_KEY + "=?,"
                + EContactsColumns.PHONEBOOK_BUCKET + "=?,"
                + EContactsColumns.SORT_KEY_ALT + "=?,"
                + EContactsColumns.PHONEBOOK_BUCKET_ALT + "=?"
                + " WHERE " + EContactsColumns._ID + "=?";

        // The statement is compiled on every call rather than cached on the helper, so each
        // contact compiles its own copy.
        SQLiteStatement mEContactLocalUpdate = db
                .compileStatement(SORT_KEY_SORT_KEY_SQL);
        bindString(mEContactLocalUpdate, 1, sortKey);
        mEContactLocalUpdate.bindLong(2, phonebookBucket);
        // sortKeyAlt may be null, so it goes through bindString, which binds NULL instead of
        // throwing.
        bindString(mEContactLocalUpdate, 3, sortKeyAlt);
        mEContactLocalUpdate.bindLong(4, phonebookBucketAlt);
        mEContactLocalUpdate.bindLong(5, econtactId);
        mEContactLocalUpdate.execute();
    }

    /** create a table to store the update status of EClusterInfo */
    private void createEclusterUpdateStatusTable(SQLiteDatabase db) {
        // Holds a single status row. upgradeToVersion7 and onCreate both create the table through
        // this method, and both therefore seed the row.
        db.execSQL("CREATE TABLE " + Tables.ECLUSTER_UPDATE_STATUS + " ("
                + EclusterUpdateStatusColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EclusterUpdateStatusColumns.UPDATE_STATUS_VALUE
                + " BOOLEAN DEFAULT 0, "
                + EclusterUpdateStatusColumns.DATASET1
                + " BOOLEAN DEFAULT 0, "
                + EclusterUpdateStatusColumns.DATASET2
                + " BOOLEAN DEFAULT 0, "
                + EclusterUpdateStatusColumns.DATASET3 + " TEXT, "
                + EclusterUpdateStatusColumns.DATASET4 + " TEXT, "
                + EclusterUpdateStatusColumns.DATASET5 + " TEXT );");

        initializeEclusterUpdateStatusValues(db);
    }

    /** insert the initial row of the ecluster update status table */
    private void initializeEclusterUpdateStatusValues(SQLiteDatabase db) {
        // Inserts the row with update_status 0. dataset1 and dataset2 take their DEFAULT 0, and
        // the TEXT columns stay NULL.
        db.execSQL("insert into " + Tables.ECLUSTER_UPDATE_STATUS
                + " (" + EclusterUpdateStatusColumns.UPDATE_STATUS_VALUE + ")"
                + " values " + "(0)");
    }

    /** clear the whole group member table */
    private void clearGroupMemberTable(SQLiteDatabase db) {
        // A DELETE without WHERE removes every member row. With AUTOINCREMENT, new members still
        // get ids above the largest id ever used, because sqlite_sequence keeps its counter.
        db.execSQL("DELETE FROM " + Tables.EGROUPS_MEMBERS);
    }

    private void clearGroupMemberVersionInGroupTable(SQLiteDatabase db) {
        // Sets group_member_version to 0 on every egroups row.
        db.execSQL("UPDATE " + Tables.EGROUPS + " SET " + EgroupsColumns.GROUP_MEMBER_VERSION
                + " = 0");
    }

    /**
     * Recomputes sort keys for every contact by calling updateSortKey(db, int) on each _id.
     * upgradeToVersion10 and upgradeToVersion11 use it.
     */
    private void updateSortKey(SQLiteDatabase db) {
        Cursor cursor = db.query(Tables.ECONTACTS,
                new String[] {
                    EContactsColumns._ID
                }, null, null, null, null, null);

        // Logs whether the query returned a cursor before the loop uses it.
        ECLog.i(TAG, "cursor is null ? " + (cursor == null));

        try {
            if (cursor != null) {
                ECLog.i(TAG, "contacts count is: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    int econtactsId = cursor.getInt(0);
                    // Each call runs its own query and update, so the work grows with the number
                    // of contacts times their data rows.
                    updateSortKey(db, econtactsId);
                }
            }
        } catch (Exception e) {
			// An exception stops the pass at the failing contact and is only logged. Contacts
			// already processed keep their new keys.
			Log.w(TAG, "updateSortKey caught exception = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    /**
     * Rebuilds the cluster tables into the version 12 layout while keeping their rows.
     * upgradeToVersion12 then replaces the view and the trigger.
     */
    private void updateGroupClusterTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_CLUSTER + " RENAME TO temp_"
                + Tables.EGROUPS_CLUSTER + ";");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_CLUSTER_MEMBERS + " RENAME TO temp_"
                + Tables.EGROUPS_CLUSTER_MEMBERS + ";");

        // Creates the new tables under the original names while the old data sits in the temp_
        // tables.
        upgradeGroupClusterTablesToVersion12(db);

        StringBuilder groupClusterColumns = new StringBuilder();
        // The cluster copy keeps _id, so existing ecluster_id values in member rows still point at
        // the same clusters. ecluster_sort_flag and the dataset columns start as NULL.
        groupClusterColumns.append(EgroupClusterColumns._ID).append(",")
                .append(EgroupClusterColumns.ECLUSTER_DN).append(",")
                .append(EgroupClusterColumns.ECLUSTER_NAME).append(",")
                .append(EgroupClusterColumns.ECLUSTER_MODIFY_ID).append(",")
                .append(EgroupClusterColumns.CURRENT_GROUP).append(",")
                .append(EgroupClusterColumns.CURRENT_ECLUSTER).append(",")
                .append(EgroupClusterColumns.ECLUSTER_SORT_KEY).append(",")
                .append(EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT).append(",")
                .append(EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET).append(",")
                .append(EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL);

        StringBuilder groupClusterMembersColumns = new StringBuilder();
        // Member rows are copied without _id, so they get new ids. Their sort flag and dataset
        // columns start as NULL.
        groupClusterMembersColumns.append(EgroupClusterMembersColumns.CLUSTER_ID).append(",")
                .append(EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN).append(",")
                .append(EgroupClusterMembersColumns.GROUP_CLUSTERDN);

        db.execSQL("INSERT INTO " + Tables.EGROUPS_CLUSTER + "(" + groupClusterColumns.toString() + ")"
                + " SELECT " + groupClusterColumns.toString() + " FROM temp_" + Tables.EGROUPS_CLUSTER + ";");
        db.execSQL("INSERT INTO " + Tables.EGROUPS_CLUSTER_MEMBERS + "("
                + groupClusterMembersColumns.toString() + ")" + " SELECT " + 
                groupClusterMembersColumns.toString() + " FROM temp_"
                + Tables.EGROUPS_CLUSTER_MEMBERS + ";");

        // Dropping temp_egroups_cluster also removes the trigger that moved with the rename, so
        // the caller must recreate it.
        db.execSQL("DROP TABLE temp_" + Tables.EGROUPS_CLUSTER + ";");
        db.execSQL("DROP TABLE temp_" + Tables.EGROUPS_CLUSTER_MEMBERS + ";");
    }

    /**
     * Renames the three group tables and creates their version 13 layout. It then copies rows,
     * drops the temp tables, and reinstates the member view and delete trigger.
     */
    private void reBuildGroupTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " RENAME TO temp_" + Tables.EGROUPS + ";");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " RENAME TO temp_"
                + Tables.EGROUPS_MEMBERS + ";");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " RENAME TO temp_"
                + Tables.EGROUPS_PROPERTY + ";");

        // The new egroups table adds group_owner. egroups_property keeps the scanning switch and
        // dynamic group auth capability columns.
        upgradeGroupTablesToVersion13(db);

        StringBuilder groupColumns = new StringBuilder();
        // group_owner is not in this list, so copied groups start with a NULL owner. _id is kept,
        // so member group_id values stay valid.
        groupColumns.append(EgroupsColumns._ID).append(",")
                .append(EgroupsColumns.GROUP_NUMBER).append(",")
                .append(EgroupsColumns.GROUP_NAME).append(",")
                .append(EgroupsColumns.GROUP_TYPE).append(",")
                .append(EgroupsColumns.GROUP_VERSION).append(",")
                .append(EgroupsColumns.GROUP_MEMBER_VERSION).append(",")
                .append(EgroupsColumns.SCANNABLE).append(",")
                .append(EgroupsColumns.SCANNABLE_DIRTY).append(",")
                .append(EgroupsColumns.CURRENT_GROUP).append(",")
                .append(EgroupsColumns.CURRENT_DIRTY).append(",")
                .append(EgroupsColumns.DATASET1).append(",")
                .append(EgroupsColumns.DATASET2).append(",")
                .append(EgroupsColumns.PLACE_HOLDER);

        StringBuilder createColumns = new StringBuilder();
        // Member rows keep their _id and all version 3 sort columns.
        createColumns.append(EgroupsMembersColumns._ID).append(",")
                .append(EgroupsMembersColumns.GROUP_ID).append(",")
                .append(EgroupsMembersColumns.MEMBER_NAME).append(",")
                .append(EgroupsMembersColumns.MEMBER_USERID).append(",")
                .append(EgroupsMembersColumns.MEMBER_NUMBER).append(",")
                .append(EgroupsMembersColumns.SORT_KEY).append(",")
                .append(EgroupsMembersColumns.SORT_KEY_ALT).append(",")
                .append(EgroupsMembersColumns.PHONEBOOK_LABEL).append(",")
                .append(EgroupsMembersColumns.PHONEBOOK_BUCKET).append(",")
                .append(EgroupsMembersColumns.PHONEBOOK_LABEL_ALT).append(",")
                .append(EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT).append(",")
                .append(EgroupsMembersColumns.DATASET1).append(",")
                .append(EgroupsMembersColumns.DATASET2).append(",")
                .append(EgroupsMembersColumns.PLACE_HOLDER);

        StringBuilder CreatePpropertyColumns = new StringBuilder();
        // Only key and value are copied. Both capability columns start as NULL for every existing
        // property.
        CreatePpropertyColumns.append(EgroupsPropertyColumns.GROUP_PROPERTY_KEY).append(",")
                .append(EgroupsPropertyColumns.GROUP_PROPERTY_VALUE);

        db.execSQL("INSERT INTO " + Tables.EGROUPS + "(" + groupColumns.toString() + ")"
                + " SELECT " + groupColumns.toString() + " FROM temp_" + Tables.EGROUPS + ";");
        db.execSQL("INSERT INTO " + Tables.EGROUPS_MEMBERS + "(" + createColumns.toString()
                + ")" + " SELECT " + createColumns.toString() + " FROM temp_"
                + Tables.EGROUPS_MEMBERS + ";");
        db.execSQL("INSERT INTO " + Tables.EGROUPS_PROPERTY + "("
                + CreatePpropertyColumns.toString() + ")" + " SELECT "
                + CreatePpropertyColumns.toString() + " FROM temp_" + Tables.EGROUPS_PROPERTY + ";");

        // Dropping temp_egroups also drops the egroups_deleted trigger that moved with the rename,
        // hence createGroupTriggers below.
        db.execSQL("DROP TABLE temp_" + Tables.EGROUPS + ";");
        db.execSQL("DROP TABLE temp_" + Tables.EGROUPS_MEMBERS + ";");
        db.execSQL("DROP TABLE temp_" + Tables.EGROUPS_PROPERTY + ";");

        // The view is recreated against the new tables and now includes group_owner.
        upgradeGroupViewsToVersion13(db);
        createGroupTriggers(db); // trigger for deleting group members when a
        // group is deleted
    }

    /**
     * update group views
     */
	private void updateGroupViewsToVersion3(SQLiteDatabase db) {
		// Member view for version 3: members inner-joined with their group, plus the six sort
		// columns just added. No contact join yet.
		db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
				+ ";");
        // view_egroups_members._id is aliased to _id
		db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS
				+ " AS " + " SELECT "

				+ Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns._ID + " AS _id,"

				+ EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME + ","
				+ EgroupsMembersColumns.MEMBER_USERID + ","
				+ EgroupsMembersColumns.MEMBER_NUMBER + ","

				+ EgroupsMembersColumns.SORT_KEY + ","
				+ EgroupsMembersColumns.SORT_KEY_ALT + ","
				+ EgroupsMembersColumns.PHONEBOOK_LABEL + ","
				+ EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
				+ EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
				+ EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

				+ EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."
				+ EgroupsMembersColumns.GROUP_ID + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")");
	}

    /** create two tables */
    private void upgradeEContactsTablesToVersion4(SQLiteDatabase db) {

        // personal contacts
        db.execSQL("CREATE TABLE " + Tables.ECONTACTS + " ("
                + EContactsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + EContactsColumns.USER_ID + " TEXT, " 
                + EContactsColumns.NATIVE_NAME + " TEXT, "
                + EContactsColumns.DEPARTMENT + " TEXT, " 
                + EContactsColumns.PHOTO_ID + " INTEGER, "
                + EContactsColumns.STARRED + " INTEGER NOT NULL DEFAULT 0, "
                + EContactsColumns.SORT_KEY + " TEXT, "
                + EContactsColumns.SORT_KEY_ALT + " TEXT, "
                + EContactsColumns.PHONEBOOK_LABEL + " TEXT, "
                + EContactsColumns.PHONEBOOK_BUCKET + " INTEGER, "
                + EContactsColumns.PHONEBOOK_LABEL_ALT + " TEXT, "
                + EContactsColumns.PHONEBOOK_BUCKET_ALT + " INTEGER, "
                + EContactsColumns.PHOTO_FILE_ID + " INTEGER, " 
                + EContactsColumns.DATASET1 + " TEXT);");

        // personal contacts data table
        db.execSQL("CREATE TABLE " + Tables.ECONTACTS_DATA + " ("
                + EContactsDataColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EContactsDataColumns.ECONTACTS_ID + " INTEGER REFERENCES "
                + Tables.ECONTACTS + "(" + EContactsColumns._ID + ") NOT NULL, "

                + EContactsDataColumns.MIMETYPE_ID + " INTEGER REFERENCES "
                + Tables.EMIMETYPES + "(" + EmimetypesColumns._ID + ") NOT NULL, "

                + EContactsDataColumns.VERSION + " INTEGER, "
                + EContactsDataColumns.DATASET1 + " TEXT, " + EContactsDataColumns.DATASET2 + " TEXT, "
                + EContactsDataColumns.DATASET3 + " TEXT, "
                + EContactsDataColumns.DATASET4 + " TEXT, "
                + EContactsDataColumns.DATASET5 + " TEXT, "
                + EContactsDataColumns.DATASET6 + " TEXT, "
                + EContactsDataColumns.DATASET7 + " TEXT, "
                + EContactsDataColumns.DATASET8 + " TEXT, "
                + EContactsDataColumns.DATASET9 + " TEXT, "
                + EContactsDataColumns.DATASET10 + " TEXT, "
                + EContactsDataColumns.DATASET11 + " TEXT, "
                + EContactsDataColumns.DATASET12 + " TEXT, "
                + EContactsDataColumns.DATASET13 + " BLOB, "
                + EContactsDataColumns.DATASET14 + " BLOB, "
                + EContactsDataColumns.DATASET15 + " BLOB, "
                + EContactsDataColumns.DATASET16 + " INTEGER, "
                + EContactsDataColumns.DATASET17 + " INTEGER, "
                + EContactsDataColumns.PLACE_HOLDER + " TEXT);");
    }

    /** create the econtacts data view */
    private void upgradeEContactsViewsToVersion4(SQLiteDatabase db) {

        // econtacts_data._id is aliased to _id
        db.execSQL(" DROP VIEW IF EXISTS " + Views.ECONTACTS_DATA + ";");
        // The version 4 contacts view: data rows inner-joined with contacts and mimetypes. It does
        // not yet expose is_local or note names.
        db.execSQL(" CREATE VIEW " + Views.ECONTACTS_DATA + " AS " + " SELECT " + " "
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns._ID + " AS _id,"
                + EContactsDataColumns.ECONTACTS_ID + ","
                + EContactsDataColumns.VERSION + "," + EContactsDataColumns.MIMETYPE_ID + ","
                + EmimetypesColumns.MIMETYPE + ","

                + EContactsColumns.NATIVE_NAME + ","
                + EContactsColumns.USER_ID + ","

                + EContactsColumns.SORT_KEY + ","
                + EContactsColumns.SORT_KEY_ALT + ","
                + EContactsColumns.PHONEBOOK_BUCKET + ","
                + EContactsColumns.PHONEBOOK_LABEL + ","

                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.DATASET1 + " AS  dataset1,"
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.DATASET2 + " AS  dataset2,"
                + EContactsDataColumns.DATASET3 + ","
                + EContactsDataColumns.DATASET4 + ","
                + EContactsDataColumns.DATASET5 + ","
                + EContactsDataColumns.DATASET6 + ","
                + EContactsDataColumns.DATASET7 + ","
                + EContactsDataColumns.DATASET8 + ","
                + EContactsDataColumns.DATASET9 + ","
                + EContactsDataColumns.DATASET10 + ","
                + EContactsDataColumns.DATASET11 + ","
                + EContactsDataColumns.DATASET12 + ","
                + EContactsDataColumns.DATASET13 + ","
                + EContactsDataColumns.DATASET14 + ","
                + EContactsDataColumns.DATASET15 + ","
                + EContactsDataColumns.DATASET16 + ","
                + EContactsDataColumns.DATASET17 + ","
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.PLACE_HOLDER

                + " FROM " + Tables.ECONTACTS_DATA
                + " INNER JOIN " + Tables.ECONTACTS + " ON (" + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.ECONTACTS_ID + " = " + Tables.ECONTACTS + "." + EContactsColumns._ID + ")"
                + " INNER JOIN " + Tables.EMIMETYPES + " ON (" + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.MIMETYPE_ID + " = " + Tables.EMIMETYPES + "." + EmimetypesColumns._ID + ")");
    }


    /** create the econtacts data view */
    private void upgradeEContactsViewsToVersion14(SQLiteDatabase db) {

        // econtacts_data._id is aliased to _id
        db.execSQL(" DROP VIEW IF EXISTS " + Views.ECONTACTS_DATA + ";");
        // Adds the note name columns to the contacts view. is_local arrives only with version 15.
        db.execSQL(" CREATE VIEW " + Views.ECONTACTS_DATA + " AS " + " SELECT " + " "
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns._ID + " AS _id,"
                + EContactsDataColumns.ECONTACTS_ID + ","
                + EContactsDataColumns.VERSION + "," + EContactsDataColumns.MIMETYPE_ID + ","
                + EmimetypesColumns.MIMETYPE + ","

                + EContactsColumns.NATIVE_NAME + ","
                + EContactsColumns.USER_ID + ","
                + EContactsColumns.NOTE_NAME + ","

                + EContactsColumns.SORT_KEY + ","
                + EContactsColumns.SORT_KEY_ALT + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","

                + EContactsColumns.PHONEBOOK_BUCKET + ","
                + EContactsColumns.PHONEBOOK_LABEL + ","

                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.DATASET1 + " AS  dataset1,"
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.DATASET2 + " AS  dataset2,"
                + EContactsDataColumns.DATASET3 + ","
                + EContactsDataColumns.DATASET4 + ","
                + EContactsDataColumns.DATASET5 + ","
                + EContactsDataColumns.DATASET6 + ","
                + EContactsDataColumns.DATASET7 + ","
                + EContactsDataColumns.DATASET8 + ","
                + EContactsDataColumns.DATASET9 + ","
                + EContactsDataColumns.DATASET10 + ","
                + EContactsDataColumns.DATASET11 + ","
                + EContactsDataColumns.DATASET12 + ","
                + EContactsDataColumns.DATASET13 + ","
                + EContactsDataColumns.DATASET14 + ","
                + EContactsDataColumns.DATASET15 + ","
                + EContactsDataColumns.DATASET16 + ","
                + EContactsDataColumns.DATASET17 + ","
                + Tables.ECONTACTS_DATA + "." + EContactsDataColumns.PLACE_HOLDER

                + " FROM " + Tables.ECONTACTS_DATA
                + " INNER JOIN " + Tables.ECONTACTS + " ON (" + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.ECONTACTS_ID + " = " + Tables.ECONTACTS + "." + EContactsColumns._ID + ")"
                + " INNER JOIN " + Tables.EMIMETYPES + " ON (" + Tables.ECONTACTS_DATA + "."
                + EContactsDataColumns.MIMETYPE_ID + " = " + Tables.EMIMETYPES + "." + EmimetypesColumns._ID + ")");
    }

    /** create the egroups cluster members view */
    private void upgradeEclusterMemberViewToVersion14(SQLiteDatabase db) {

        // Cluster view for version 14: the version 12 view plus group_owner and egroups._id
        // aliased as group_id.
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS
                + ";");

        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"
                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS "
                + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + Tables.EGROUPS + "." + EgroupsColumns._ID + " AS group_id,"
                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_ID + " = " + Tables.EGROUPS_CLUSTER + "."
                + EgroupClusterColumns._ID + ")"
                + " INNER JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "."
                + EgroupsColumns.GROUP_NUMBER + ")");
    }

    /**
     * Version 13 group layout. egroups gains group_owner, and egroups_property has only its two
     * capability columns. Later versions add more columns with ALTER TABLE.
     */
    private void upgradeGroupTablesToVersion13(SQLiteDatabase db) {
        // economic group table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS + " ("
                + EgroupsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + EgroupsColumns.GROUP_NUMBER + " TEXT, "
                + EgroupsColumns.GROUP_NAME + " TEXT, "
                + EgroupsColumns.GROUP_TYPE + " INTEGER, "
                + EgroupsColumns.GROUP_VERSION + " INTEGER, "
                + EgroupsColumns.GROUP_MEMBER_VERSION + " INTEGER, "
                + EgroupsColumns.SCANNABLE + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.SCANNABLE_DIRTY + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.CURRENT_GROUP + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.CURRENT_DIRTY + " BOOLEAN DEFAULT 0, "
                + EgroupsColumns.DATASET1 + " INTEGER, "
                + EgroupsColumns.DATASET2 + " TEXT, "
                + EgroupsColumns.PLACE_HOLDER + " TEXT, "
                + EgroupsColumns.GROUP_OWNER + " TEXT "

          + ");");

        // economic group member table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_MEMBERS + " ("
                + EgroupsMembersColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupsMembersColumns.GROUP_ID + " INTEGER NOT NULL, "
                + EgroupsMembersColumns.MEMBER_NAME + " TEXT, "
                + EgroupsMembersColumns.MEMBER_USERID + " TEXT, "
                + EgroupsMembersColumns.MEMBER_NUMBER + " TEXT, "

                + EgroupsMembersColumns.SORT_KEY + " TEXT, "
                + EgroupsMembersColumns.SORT_KEY_ALT + " TEXT, "
                + EgroupsMembersColumns.PHONEBOOK_LABEL + " TEXT, "
                + EgroupsMembersColumns.PHONEBOOK_BUCKET + " INTEGER, "
                + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + " TEXT, "
                + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + " INTEGER, "
                + EgroupsMembersColumns.DATASET1 + " INTEGER, "
                + EgroupsMembersColumns.DATASET2 + " TEXT, "
                + EgroupsMembersColumns.PLACE_HOLDER + " TEXT, "

                + " FOREIGN KEY(" + EgroupsMembersColumns.GROUP_ID + ") REFERENCES "
                + Tables.EGROUPS + "(" + EgroupsColumns._ID + ")" + ");");

        // economic group preferences table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_PROPERTY + " ("
                + EgroupsPropertyColumns.GROUP_PROPERTY_KEY + " TEXT PRIMARY KEY, "
                + EgroupsPropertyColumns.GROUP_PROPERTY_VALUE + " TEXT, "
                + EgroupsPropertyColumns.GROUP_SCANNING_SWITCH_CAPABILITY + " TEXT, "
                + EgroupsPropertyColumns.GROUP_DYNAMICGROUP_AUTH_CAPABILITY + " TEXT "

          + ");");

    }

    /**
     * The version 3 member view plus group_owner, built after reBuildGroupTables has created the
     * new tables.
     */
    private void upgradeGroupViewsToVersion13(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
                + ";");

        // view_egroups_members._id is aliased to _id
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","

                + EgroupsMembersColumns.SORT_KEY + ","
                + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.GROUP_ID + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")");
    }

    /**
     * add the group member opid field in egroups table and the push opid
     * capability field in egroups_property table
     * 
     * @param db
     */
    private void upgradeGroupTableToVersion14(SQLiteDatabase db) {
        // Existing groups get NULL for group_member_opid. upgradeToVersion22 later copies it into
        // gmetag.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GROUP_MEMBER_OPID + " INTEGER;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.GROUP_PUSH_OPID_CAPABILITY + " TEXT;");
    }

    /**
     * First cluster layout. It has no sort flag columns; upgradeToVersion12 adds them by
     * rebuilding the tables.
     */
    private void upgradeGroupClusterTablesToVersion6(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_CLUSTER + " ("
                + EgroupClusterColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + EgroupClusterColumns.ECLUSTER_DN + " TEXT NOT NULL, "
                + EgroupClusterColumns.ECLUSTER_NAME + " TEXT, "
                + EgroupClusterColumns.ECLUSTER_MODIFY_ID + " TEXT ,"
                + EgroupClusterColumns.CURRENT_GROUP + " TEXT, "
                + EgroupClusterColumns.CURRENT_ECLUSTER + " BOOLEAN DEFAULT 0, "
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + " INTEGER ,"
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL + " TEXT ,"

                + EgroupClusterColumns.DATASET1 + " TEXT, "
                + EgroupClusterColumns.DATASET2 + " TEXT, "
                + EgroupClusterColumns.DATASET3 + " TEXT, "
                + EgroupClusterColumns.DATASET4 + " TEXT, "
                + EgroupClusterColumns.DATASET5 + " TEXT, "
                + EgroupClusterColumns.DATASET6 + " TEXT, "
                + EgroupClusterColumns.DATASET7 + " TEXT, "
                + EgroupClusterColumns.DATASET8 + " TEXT, "
                + EgroupClusterColumns.DATASET9 + " TEXT, "
                + EgroupClusterColumns.DATASET10 + " TEXT " + ");");

        // create economic group cluster members table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_CLUSTER_MEMBERS + " ("
                + EgroupClusterMembersColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupClusterMembersColumns.CLUSTER_ID + " INTEGER REFERENCES " + Tables.EGROUPS_CLUSTER + "("
                + EgroupClusterColumns._ID + ") NOT NULL, "
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " TEXT, "
                + EgroupClusterMembersColumns.GROUP_CLUSTERDN + " TEXT , "
                + EgroupClusterMembersColumns.DATASET1 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET2 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET3 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET4 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET5 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET6 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET7 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET8 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET9 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET10 + " TEXT );");
    }

    /**
     * Version 12 cluster layout, with ecluster_sort_flag and ecluster_member_sort_flag.
     * updateGroupClusterTables uses it while the old rows sit in temp_ tables.
     */
    private void upgradeGroupClusterTablesToVersion12(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_CLUSTER + " ("
                + EgroupClusterColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + EgroupClusterColumns.ECLUSTER_DN + " TEXT NOT NULL, "
                + EgroupClusterColumns.ECLUSTER_NAME + " TEXT, "
                + EgroupClusterColumns.ECLUSTER_MODIFY_ID + " TEXT ,"
                + EgroupClusterColumns.CURRENT_GROUP + " TEXT, "
                + EgroupClusterColumns.CURRENT_ECLUSTER + " BOOLEAN DEFAULT 0, "
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + " INTEGER ,"
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL + " TEXT ,"
                + EgroupClusterColumns.ECLUSTER_SORT_FLAG + " INTEGER ,"

                + EgroupClusterColumns.DATASET1 + " TEXT, "
                + EgroupClusterColumns.DATASET2 + " TEXT, "
                + EgroupClusterColumns.DATASET3 + " TEXT, "
                + EgroupClusterColumns.DATASET4 + " TEXT, "
                + EgroupClusterColumns.DATASET5 + " TEXT, "
                + EgroupClusterColumns.DATASET6 + " TEXT, "
                + EgroupClusterColumns.DATASET7 + " TEXT, "
                + EgroupClusterColumns.DATASET8 + " TEXT, "
                + EgroupClusterColumns.DATASET9 + " TEXT, "
                + EgroupClusterColumns.DATASET10 + " TEXT " + ");");

        // create economic group cluster members table
        db.execSQL("CREATE TABLE " + Tables.EGROUPS_CLUSTER_MEMBERS + " ("
                + EgroupClusterMembersColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EgroupClusterMembersColumns.CLUSTER_ID + " INTEGER REFERENCES " + Tables.EGROUPS_CLUSTER + "("
                + EgroupClusterColumns._ID + ") NOT NULL, "
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " TEXT, "
                + EgroupClusterMembersColumns.GROUP_CLUSTERDN + " TEXT , "
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + " INTEGER ,"
                + EgroupClusterMembersColumns.DATASET1 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET2 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET3 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET4 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET5 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET6 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET7 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET8 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET9 + " TEXT, "
                + EgroupClusterMembersColumns.DATASET10 + " TEXT );");
    }

    /**
     * First cluster members view. Each member is joined to its cluster by id and to its group by
     * group_dn = group_number, and egroups.dataset1 is exposed as implicit_egroup.
     */
    private void upgradeGroupClusterViewsToVersion6(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS
                + ";");

        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"
                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS "
                + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER + " ON ("+ Tables.EGROUPS_CLUSTER_MEMBERS+"" +"."
                + EgroupClusterMembersColumns.CLUSTER_ID + " = " + Tables.EGROUPS_CLUSTER + "." + EgroupClusterColumns._ID + ")"
                + " INNER JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "." + EgroupsColumns.GROUP_NUMBER + ")");
    }

    /**
     * Adds ecluster_member_sort_flag to the cluster view, matching the version 12 tables.
     */
    private void upgradeGroupClusterViewsToVersion12(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS
                + ";");

        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"
                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS "
                + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_ID + " = " + Tables.EGROUPS_CLUSTER + "." 
                + EgroupClusterColumns._ID + ")"
                + " INNER JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "."
                + EgroupsColumns.GROUP_NUMBER + ")");
    }

    // for upgrading to version16

    private void upgradeGroupTablesToVersion16(SQLiteDatabase db) {
        // Existing groups get NULL for ban_scan_edit.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.BAN_SCAN_EDIT + " TEXT;");
    }

    /**
     * Cluster view for version 16: adds group_owner, ban_scan_edit and egroups._id as group_id.
     */
    private void upgradeGroupClusterViewsToVersion16(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS + ";");
        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"

                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS "
                + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.BAN_SCAN_EDIT + ","
                + Tables.EGROUPS + "." + EgroupsColumns._ID + " AS group_id,"

                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","

                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL

                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER
                + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "." + EgroupClusterMembersColumns.CLUSTER_ID
                + " = " + Tables.EGROUPS_CLUSTER + "." + EgroupClusterColumns._ID + ")"

                + " INNER JOIN " + Tables.EGROUPS
                + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "."
                + EgroupsColumns.GROUP_NUMBER + ")");
    }

    // for upgrading to version 20
    private void upgradeBtruncGroupTablesToVersion20(SQLiteDatabase db) {
        // create btrunc group table
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUPS + " ("
                + BtruncEgroupsColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupsColumns.GROUP_NUMBER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_NAME
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_TYPE
                + " INTEGER DEFAULT 1, "
                + BtruncEgroupsColumns.GROUP_VERSION
                + " INTEGER, "
                + BtruncEgroupsColumns.GROUP_MEMBER_VERSION
                + " INTEGER, "
                + BtruncEgroupsColumns.SCANNABLE
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupsColumns.SCANNABLE_DIRTY
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupsColumns.CURRENT_GROUP
                + " TEXT, "
                + BtruncEgroupsColumns.CURRENT_DIRTY
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupsColumns.DATASET1
                + " INTEGER, "
                + BtruncEgroupsColumns.DATASET2
                + " TEXT, "
                + BtruncEgroupsColumns.PLACE_HOLDER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_OWNER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_MEMBER_OPID
                + " INTEGER ,"
                + BtruncEgroupsColumns.BAN_SCAN_EDIT
                + " TEXT" 
                + " ," + BtruncEgroupsColumns.GROUP_CORNET_NUMBER + " TEXT " + ");");

    }

    /**
     * The same layout as createBtruncGroupClusterTables, so upgraded and new databases match.
     */
    private void upgradeBtruncGroupClusterTablesToVersion20(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUPS_CLUSTER + " ("
                + BtruncEgroupClusterColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupClusterColumns.ECLUSTER_DN
                + " TEXT NOT NULL, "
                + BtruncEgroupClusterColumns.ECLUSTER_NAME
                + " TEXT, "
                + BtruncEgroupClusterColumns.ECLUSTER_MODIFY_ID
                + " TEXT ,"
                + BtruncEgroupClusterColumns.CURRENT_GROUP
                + " TEXT, "
                + BtruncEgroupClusterColumns.CURRENT_ECLUSTER
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY
                + " TEXT ,"
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY_ALT
                + " TEXT ,"
                + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET
                + " INTEGER ,"
                + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL
                + " TEXT ,"
                + BtruncEgroupClusterColumns.ECLUSTER_SORT_FLAG
                + " INTEGER ,"
                + BtruncEgroupClusterColumns.DATASET1 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET2 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET3 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET4 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET5 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET6 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET7 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET8 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET9 + " TEXT, "
                + BtruncEgroupClusterColumns.DATASET10 + " TEXT " + ");");

        // create btrunc group cluster members table
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + " ("
                + BtruncEgroupClusterMembersColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupClusterMembersColumns.CLUSTER_ID
                + " INTEGER REFERENCES "
                + Tables.EGROUPS_CLUSTER
                + "("
                + BtruncEgroupClusterColumns._ID
                + ") NOT NULL, "
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN
                + " TEXT, "
                + BtruncEgroupClusterMembersColumns.GROUP_CLUSTERDN
                + " TEXT , "
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG
                + " INTEGER ,"
                + BtruncEgroupClusterMembersColumns.DATASET1 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET2 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET3 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET4 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET5 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET6 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET7 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET8 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET9 + " TEXT, "
                + BtruncEgroupClusterMembersColumns.DATASET10 + " TEXT );");

    }

    /**
     * The same view as createBtruncGroupClusterViews, created once the btrunc tables exist.
     */
    private void upgradeBtruncGroupClusterViewsToVersion20(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.BTRUNC_EGROUPS_CLUSTER_MEMBERS
                + ";");

        db.execSQL(" CREATE VIEW " + Views.BTRUNC_EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + "."
                + BtruncEgroupClusterMembersColumns._ID + " AS _id,"

                + BtruncEgroupClusterMembersColumns.CLUSTER_ID + ","
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," +

                BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," + BtruncEgroupsColumns.GROUP_NAME + ","
                + BtruncEgroupsColumns.GROUP_CORNET_NUMBER + ","
                + BtruncEgroupsColumns.SCANNABLE + ","
                + Tables.BTRUNC_EGROUPS + "." + BtruncEgroupsColumns.DATASET1 + " AS "
                + BtruncEgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + BtruncEgroupsColumns.GROUP_TYPE + ","
                + BtruncEgroupsColumns.GROUP_OWNER + ","
                + BtruncEgroupsColumns.BAN_SCAN_EDIT + "," +
                Tables.BTRUNC_EGROUPS + "." + BtruncEgroupsColumns._ID + " AS "
                + BtruncEgroupsColumns.GROUP_ID + "," 

                + BtruncEgroupClusterColumns.ECLUSTER_NAME + ","
                + BtruncEgroupClusterColumns.ECLUSTER_DN + ","
                + BtruncEgroupClusterColumns.CURRENT_ECLUSTER + ","
                + BtruncEgroupClusterColumns.CURRENT_GROUP + ","

                + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY
                + "," + BtruncEgroupClusterColumns.ECLUSTER_SORT_KEY_ALT
                + "," + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET
                + "," + BtruncEgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL

                + " FROM " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.BTRUNC_EGROUPS_CLUSTER
                + " ON (" + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + "."
                + BtruncEgroupClusterMembersColumns.CLUSTER_ID
                + " = " + Tables.BTRUNC_EGROUPS_CLUSTER + "."
                + BtruncEgroupClusterColumns._ID + ")"

                + " INNER JOIN " + Tables.BTRUNC_EGROUPS
                + " ON (" + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS + "."
                + BtruncEgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = "
                + Tables.BTRUNC_EGROUPS + "."
                + BtruncEgroupsColumns.GROUP_NUMBER + ")");
    }

    /**
     * Same trigger as createBtruncEClustersTriggers, installed after the btrunc cluster tables are
     * created.
     */
    private void upgradeBtruncEClustersTriggersToVersion20(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS btrunc_egroups_cluster_deleted;");
        db
                .execSQL("CREATE TRIGGER btrunc_egroups_cluster_deleted "
                        + " BEFORE DELETE ON " + Tables.BTRUNC_EGROUPS_CLUSTER + " BEGIN "
                        + " DELETE FROM " + Tables.BTRUNC_EGROUPS_CLUSTER_MEMBERS
                        + " WHERE " + BtruncEgroupClusterMembersColumns.CLUSTER_ID + "=OLD."
                        + BtruncEgroupClusterColumns._ID + ";" + " END");
    }

    /**
     * Same table as createBtruncGroupStatusTable, followed by its seed row.
     */
    private void upgradeBtruncGroupStatusTableToVersion20(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_EGROUP_UPDATE_STATUS + " ("
                + BtruncEgroupUpdateStatusColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupUpdateStatusColumns.UPDATE_STATUS_VALUE
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupUpdateStatusColumns.BTRUNC_EGROUP_UPDATE_STATUS_VALUE
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupUpdateStatusColumns.DATASET2
                + " BOOLEAN DEFAULT 0, "
                + BtruncEgroupUpdateStatusColumns.DATASET3 + " TEXT, "
                + BtruncEgroupUpdateStatusColumns.DATASET4 + " TEXT, "
                + BtruncEgroupUpdateStatusColumns.DATASET5
                + " TEXT );");

        // Inserts the single row with btrunc_cluster_update_status 0, as
        // initializeBtruncEclusterUpdateStatusValues does for new databases.
        upgradeBtruncEclusterUpdateStatusValuesToVersion19(db);
    }

    private void upgradeBtruncEclusterUpdateStatusValuesToVersion19(SQLiteDatabase db) {
        db.execSQL("insert into " + Tables.BTRUNC_EGROUP_UPDATE_STATUS
                + " ("
                + BtruncEgroupUpdateStatusColumns.UPDATE_STATUS_VALUE + ")"
                + " values " + "(0)");
    }

    /**
     * Same table as createBtruncEclusterSyncStatusTable, with no seed row.
     */
    private void upgradeBtruncEclusterSyncStatusTableToVersion20(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(Tables.BTRUNC_ECLUSTER_SYNC_STATUS).append(" (")
                .append(BtruncEclusterSyncStatusColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(BtruncEclusterSyncStatusColumns.CURRENT_ECLUSTER).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.CURRENT_EGROUP).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET1).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET2).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET3).append(" TEXT, ")
                .append(BtruncEclusterSyncStatusColumns.DATASET4).append(" TEXT );");

        db.execSQL(sb.toString());
    }

    // egroup tables
    private void upgradeGroupTablesToVersion20(SQLiteDatabase db) {
        // Ten egroups columns and one member column are added. Existing rows get NULL in each,
        // since no defaults are declared.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GROUP_ETAG + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GROUP_PRIORITY + " INTEGER;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GROUP_DEPARTMENT + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.PROTECT_MEDIA + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.PROTECT_FLOOR_CONTROL_SIGNALLING + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.ALLOW_MCPTT_EMERGENCY_CALL + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.ON_NETWORK_ALLOW_GETTING_MEMBER_LIST + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.SUPPORTED_SERVICE_MCPPT + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.SUPPORTED_SERVICE_MCDATA + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.SUPPORTED_SERVICE_MCVIDEO + " TEXT;");
        // user_priority is NULL for existing members until the member list is written again.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.USER_PRIORITY + " INTEGER;");
    }

    /**
     * update group views
     */
    private void updateGroupViewsToVersion20(SQLiteDatabase db) {
        // Member view for version 20: the version 17 view plus user_priority, still left-joining
        // econtacts on member_userid.
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
                + ";");

        // view_egroups_members._id is aliased to _id
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","
                + EgroupsMembersColumns.USER_PRIORITY + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.GROUP_MEMBER_VERSION + ","

                + EContactsColumns.NOTE_NAME + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."+EgroupsMembersColumns.GROUP_ID
                + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")"
                + " LEFT OUTER JOIN " + Tables.ECONTACTS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_USERID + " = " + Tables.ECONTACTS + "." + EContactsColumns.USER_ID + ")");
    }

    /**
     * upgrade to version19
     * 
     * @param db
     */
    private void upgradeToVersion19(SQLiteDatabase db) {
        // Existing call log rows get NULL in is_emergent.
        db.execSQL("ALTER TABLE " + Tables.ECALLS + " ADD "
                + ECallsColumns.IS_EMERGENT + " INTEGER;");
    }

    /**
     * Adds gmetag and gmetag_version to egroups and five columns to egroups_property. It then
     * seeds the new group columns from older ones and rebuilds the member view.
     */
    private void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GMETAG + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GMETAG_VERSION + " TEXT;");

        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.GROUP_DELTA_CAPABILITY + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.GROUP_MEMBER_DELTA_CAPABILITY + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.GETAG + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.GETAG_PUSH + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.UIS_IP + " TEXT;");

        // Copies each group's member version into gmetag_version. Example: group_member_version 5
        // is stored as the text '5', because the column is TEXT.
        db.execSQL("UPDATE " + Tables.EGROUPS +
                " SET " + EgroupsColumns.GMETAG_VERSION + " = " + EgroupsColumns.GROUP_MEMBER_VERSION + ";");
        // Copies group_member_opid into gmetag. A group whose opid is NULL gets a NULL gmetag.
        db.execSQL("UPDATE " + Tables.EGROUPS +
                " SET " + EgroupsColumns.GMETAG + " = " + EgroupsColumns.GROUP_MEMBER_OPID + ";");
        rebuildEgroupMembersViews22(db);
    }
    
    /**
     * Member view for version 22: the version 20 view plus gmetag and gmetag_version.
     */
    private void rebuildEgroupMembersViews22(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS
                + ";");
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","
                + EgroupsMembersColumns.USER_PRIORITY + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.GROUP_MEMBER_VERSION + ","
                + EgroupsColumns.GMETAG + ","
                + EgroupsColumns.GMETAG_VERSION + ","

                + EContactsColumns.NOTE_NAME + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER

                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."+EgroupsMembersColumns.GROUP_ID
                + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")"

                + " LEFT OUTER JOIN " + Tables.ECONTACTS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_USERID + " = " + Tables.ECONTACTS + "." + EContactsColumns.USER_ID + ")");
    }
    
    private void upgradeToVersion23(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion23");
        // Existing property rows get NULL for the new upload capability column.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_PROPERTY + " ADD "
                + EgroupsPropertyColumns.CURRENT_GROUP_UPLOAD_CAPABILITY + " TEXT;");
    }

    private void upgradeToVersion24(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion24");
        // Adds last_scannable with DEFAULT 0 and then copies scannable into it. For example, a
        // group with scannable 1 starts with last_scannable 1.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.LAST_SCANNBLE + " BOOLEAN DEFAULT 0;");
        db.execSQL("UPDATE " + Tables.EGROUPS + " SET " + EgroupsColumns.LAST_SCANNBLE + " = " + EgroupsColumns.SCANNABLE + ";");
    }

    private void upgradeToVersion25(SQLiteDatabase db) {
        // Existing groups get 0 through DEFAULT 0. Both views are then rebuilt to select the new
        // column.
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + " BOOLEAN DEFAULT 0;");
        rebuildEclusterMembersViews25(db);
        rebuildEgroupMembersViews25(db);
    }
    
    /**
     * Cluster view for version 25: the version 16 view plus release_session_permission.
     */
    private void rebuildEclusterMembersViews25(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS + ";");
        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"

                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + ","
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS "
                + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.BAN_SCAN_EDIT + ","
                + Tables.EGROUPS + "." + EgroupsColumns._ID + " AS group_id,"

                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","

                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL

                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER
                + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "." + EgroupClusterMembersColumns.CLUSTER_ID
                + " = " + Tables.EGROUPS_CLUSTER + "." + EgroupClusterColumns._ID + ")"

                + " INNER JOIN " + Tables.EGROUPS
                + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "."
                + EgroupsColumns.GROUP_NUMBER + ")");
    }
    
    /**
     * Member view for version 25: the version 22 view plus release_session_permission.
     */
    private void rebuildEgroupMembersViews25(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS + ";");
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","
                + EgroupsMembersColumns.USER_PRIORITY + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.GROUP_MEMBER_VERSION + ","
                + EgroupsColumns.GMETAG + ","
                + EgroupsColumns.GMETAG_VERSION + ","
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + ", "

                + EContactsColumns.NOTE_NAME + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."+EgroupsMembersColumns.GROUP_ID
                + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")"
                + " LEFT OUTER JOIN " + Tables.ECONTACTS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_USERID + " = " + Tables.ECONTACTS + "." + EContactsColumns.USER_ID + ")");
    }
    
    /**
     * Adds the owner person id and name to groups and the person id and name to members. Both
     * views are rebuilt so they select the new columns.
     */
    private void upgradeToVersion26(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion26");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GROUP_OWNER_PERSON_ID + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS + " ADD "
                + EgroupsColumns.GROUP_OWNER_PERSON_NAME + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_ID + " TEXT;");
        db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_NAME + " TEXT;");
        rebuildEclusterMembersViews26(db);
        rebuildEgroupMembersViews26(db);
    }
    
    /**
     * Cluster view for version 26, adding the group owner person id and name.
     */
    private void rebuildEclusterMembersViews26(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.EGROUPS_CLUSTER_MEMBERS + ";");
        db.execSQL(" CREATE VIEW " + Views.EGROUPS_CLUSTER_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns._ID + " AS _id,"
                + EgroupClusterMembersColumns.CLUSTER_ID + ","
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + "," 
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_SORT_FLAG + "," 
                + EgroupsColumns.GROUP_NAME + "," 
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_ID + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_NAME + ", "
                + Tables.EGROUPS + "." + EgroupsColumns.DATASET1 + " AS "
                + EgroupClusterMembersColumns.IMPLICIT_EGROUP + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.BAN_SCAN_EDIT + ","
                + Tables.EGROUPS + "." + EgroupsColumns._ID + " AS group_id,"

                + EgroupClusterColumns.ECLUSTER_NAME + ","
                + EgroupClusterColumns.ECLUSTER_DN + ","
                + EgroupClusterColumns.CURRENT_ECLUSTER + ","
                + EgroupClusterColumns.CURRENT_GROUP + ","
                + EgroupClusterColumns.ECLUSTER_SORT_KEY + ","

                + EgroupClusterColumns.ECLUSTER_SORT_KEY_ALT + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_BUCKET + ","
                + EgroupClusterColumns.ECLUSTER_PHONEBOOK_LABEL

                + " FROM " + Tables.EGROUPS_CLUSTER_MEMBERS
                + " INNER JOIN " + Tables.EGROUPS_CLUSTER
                + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "." + EgroupClusterMembersColumns.CLUSTER_ID
                + " = " + Tables.EGROUPS_CLUSTER + "." + EgroupClusterColumns._ID + ")"

                + " INNER JOIN " + Tables.EGROUPS
                + " ON (" + Tables.EGROUPS_CLUSTER_MEMBERS + "."
                + EgroupClusterMembersColumns.CLUSTER_MEMBER_USERDN + " = " + Tables.EGROUPS + "."
                + EgroupsColumns.GROUP_NUMBER + ")");
    }
    
    /**
     * Member view for version 26. It still joins econtacts on member_userid; upgradeToVersion30
     * later replaces it with createGroupViews.
     */
    private void rebuildEgroupMembersViews26(SQLiteDatabase db) {
        db.execSQL(" DROP VIEW IF EXISTS " + Views.GROUPS_MEMBERS + ";");
        db.execSQL(" CREATE VIEW " + Views.GROUPS_MEMBERS + " AS "
                + " SELECT " + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns._ID + " AS _id,"
                + EgroupsMembersColumns.GROUP_ID + "," + EgroupsMembersColumns.MEMBER_NAME
                + "," + EgroupsMembersColumns.MEMBER_USERID + ","
                + EgroupsMembersColumns.MEMBER_NUMBER + ","
                + EgroupsMembersColumns.USER_PRIORITY + ","

                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_LABEL_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PHONEBOOK_BUCKET_ALT + ","

                + EgroupsColumns.GROUP_NUMBER + ","
                + EgroupsColumns.GROUP_NAME + ","
                + EgroupsColumns.GROUP_TYPE + ","
                + EgroupsColumns.SCANNABLE + ","
                + EgroupsColumns.CURRENT_GROUP + ","
                + EgroupsColumns.GROUP_OWNER + ","
                + EgroupsColumns.GROUP_MEMBER_VERSION + ","
                + EgroupsColumns.GMETAG + ","
                + EgroupsColumns.GMETAG_VERSION + ","
                + EgroupsColumns.RELEASE_SESSION_PERMISSION + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_ID + ", "
                + EgroupsColumns.GROUP_OWNER_PERSON_NAME + ", "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_ID + ", "
                + EgroupsMembersColumns.GROUP_MEMBER_PERSON_NAME + ", "

                + EContactsColumns.NOTE_NAME + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY + ","
                + EContactsColumns.NOTE_NAME_SORT_KEY_ALT + ","
                + Tables.EGROUPS_MEMBERS + "." + EgroupsMembersColumns.PLACE_HOLDER
                + " FROM " + Tables.EGROUPS_MEMBERS
                + " JOIN " + Tables.EGROUPS + " ON (" + Tables.EGROUPS_MEMBERS + "."+EgroupsMembersColumns.GROUP_ID
                + " = " + Tables.EGROUPS + "." + EgroupsColumns._ID + ")"
                + " LEFT OUTER JOIN " + Tables.ECONTACTS + " ON (" + Tables.EGROUPS_MEMBERS + "."
                + EgroupsMembersColumns.MEMBER_USERID + " = " + Tables.ECONTACTS + "." + EContactsColumns.USER_ID + ")");
    }

    /*
     * Adds an index on econtacts_data.econtact_id.
     */
    public void upgradeToVersion27(SQLiteDatabase db){
        ECLog.i(TAG, "upgradeToVersion27");
        // Written with literal names. They equal Indexs.ECONTACTS_DATA_ECONTACT_ID,
        // Tables.ECONTACTS_DATA and EContactsDataColumns.ECONTACTS_ID, so this matches
        // createEontactsDataEcontactIdIndex. There is no IF NOT EXISTS, so it expects the index to
        // be absent.
        db.execSQL("CREATE INDEX index_econtacts_data_econtact_id ON econtacts_data ( econtact_id )");


    }
    
    public void upgradeToVersion28(SQLiteDatabase db){
        ECLog.i(TAG, "upgradeToVersion28");
        boolean isNeedUpdate = true;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("pragma table_info("+Tables.BTRUNC_EGROUPS+")", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int nameColumnIndex = cursor.getColumnIndex("name");
                int defaultColumnIndex = cursor.getColumnIndex("dflt_value");
                ECLog.i(TAG, "upgradeToVersion28 nameIndex:"+nameColumnIndex+" dfltValueIndex:"+defaultColumnIndex);
                if(nameColumnIndex != -1 && defaultColumnIndex != -1){
                    while (cursor.moveToNext()) {
                        if (BtruncEgroupsColumns.GROUP_TYPE.equals(cursor.getString(nameColumnIndex))) {
                            String defaultValue = cursor.getString(defaultColumnIndex);
                            ECLog.i(TAG, "upgradeToVersion28 defaultValue:"+defaultValue);
                            // dflt_value is compared as text, so only a default written exactly as
                            // 1 counts.
                            if(!TextUtils.isEmpty(defaultValue) && "1".equals(defaultValue) ){
                                isNeedUpdate = false;
                                break;
                            }
                        }
                    }
                }
            }
        }catch(SQLException e){
            // Errors while inspecting are logged, and isNeedUpdate stays true, so the rebuild is
            // still attempted.
            ECLog.i(TAG, "upgradeToVersion28, a SQLException has occurred.");
        }catch(Exception e){
            ECLog.i(TAG, "upgradeToVersion28, Exception e.");
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        if(isNeedUpdate){
            try{
                // Rename, recreate with createBtruncGroupTables, and copy with SELECT *. The copy
                // relies on the old and new tables listing the same columns in the same order.
                db.execSQL("alter table "+Tables.BTRUNC_EGROUPS+" rename to temp_"+Tables.BTRUNC_EGROUPS);
                createBtruncGroupTables(db);
                db.execSQL("insert into "+Tables.BTRUNC_EGROUPS+" select * from temp_"+Tables.BTRUNC_EGROUPS);
                db.execSQL("drop table temp_"+Tables.BTRUNC_EGROUPS);
            }catch(SQLException e){
                // A failure is only logged. The version chain continues to the next step.
                ECLog.i(TAG, "upgradeToVersion28, btrunc temp table, a SQLException has occurred.");
            }
        }else{
            ECLog.i(TAG, "upgradeToVersion28 no need to update Tables.BTRUNC_EGROUPS");
        }
    }

    /**
     * Table for NAS groups: number, name and cornet number under an AUTOINCREMENT _id. It reuses
     * the btrunc group column names.
     */
    private void createBtruncNASGroupTables(SQLiteDatabase db) {
        // create NAS group table
        db.execSQL("CREATE TABLE " + Tables.BTRUNC_NAS_EGROUPS + " ( "
                + BtruncEgroupsColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BtruncEgroupsColumns.GROUP_NUMBER
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_NAME
                + " TEXT, "
                + BtruncEgroupsColumns.GROUP_CORNET_NUMBER
                + " TEXT  " 
                + ") ");
    }
    private void upgradeToVersion29(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion29");
        // Failures are logged and swallowed, so the chain continues. The version is still recorded
        // as 29 or later.
        try {
            createBtruncNASGroupTables(db);
        } catch (SQLException e) {
            ECLog.e(TAG, "upgradeToVersion29, a SQLException has occurred.");
        } catch (Exception e) {
            ECLog.e(TAG, "upgradeToVersion29, Exception e.");
        }
    }
    
    private void upgradeToVersion30(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion30");
        try {
            // Replaces the member view with the current definition, which joins contact note names
            // through the member number without prefix.
            createGroupViews(db);
        } catch (SQLException e) {
            ECLog.e(TAG, "upgradeToVersion30, a SQLException has occurred.");
        } catch (Exception e) {
            ECLog.e(TAG, "upgradeToVersion30, Exception e.");
        }
    }
    
    private void upgradeToVersion31(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion31");
        try {
            // Replaces the cluster view with the current definition, adding last_scannable and the
            // owner person columns.
            createGroupClusterViews(db);
        } catch (SQLException e) {
            ECLog.e(TAG, "upgradeToVersion31, a SQLException has occurred.");
        } catch (Exception e) {
            ECLog.e(TAG, "upgradeToVersion31, Exception e.");
        }
    }
    
    /**
     * Contacts DC table: user_dn, name, sort key, bucket, label, department, category, email and
     * three number columns.
     */
    private void createEContactsDCTables(SQLiteDatabase db){
        // econtacts_dc table
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(Tables.ECONTACTS_DC)
            .append(" (")
            .append(EContactsDCTableColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append(EContactsDCTableColumns.USER_DN).append(" TEXT, ")
            .append(EContactsDCTableColumns.USER_NAME).append(" TEXT, ")
            .append(EContactsDCTableColumns.SORT_KEY).append(" TEXT, ")
            .append(EContactsDCTableColumns.BUCKET).append(" INTEGER, ")
            .append(EContactsDCTableColumns.LABEL).append(" TEXT, ")
            .append(EContactsDCTableColumns.DEPARTMENT).append(" TEXT, ")
            .append(EContactsDCTableColumns.USER_CATEGORY).append(" TEXT, ")
            .append(EContactsDCTableColumns.EMAIL).append(" TEXT, ")
            .append(EContactsDCTableColumns.FIXED_NUMBER).append(" TEXT, ")
            .append(EContactsDCTableColumns.MOBILE_PHONE).append(" TEXT, ")
            .append(EContactsDCTableColumns.FLEET_USER_NUMBER).append(" TEXT")
            .append(");");
        db.execSQL(sb.toString());
        
    }
    
    private void upgradeToVersion32(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion32");
        try {
            // Creates the table. A failure, for example if it already exists, is only logged.
            createEContactsDCTables(db);
        } catch (SQLException e) {
            ECLog.e(TAG, "upgradeToVersion32, a SQLException has occurred.");
        } catch (Exception e) {
            ECLog.e(TAG, "upgradeToVersion32, Exception e.");
        }
    }
    
    private void upgradeToVersion33(SQLiteDatabase db) {
        ECLog.i(TAG, "upgradeToVersion33");
        try {
            // Adds member_number_without_prefix and fills it from member_number. It then rebuilds
            // the member view, which joins on the new column.
            db.execSQL("ALTER TABLE " + Tables.EGROUPS_MEMBERS + " ADD "
                    + EgroupsMembersColumns.MEMBER_NUMBER_WITHOUT_PREFIX + " TEXT;");
            // replace removes every "tel:" occurrence. Example: member_number "tel:12345" becomes
            // "12345". A NULL member_number stays NULL.
            db.execSQL("UPDATE " + Tables.EGROUPS_MEMBERS + " SET "
                    + EgroupsMembersColumns.MEMBER_NUMBER_WITHOUT_PREFIX
                    + " = replace(" + EgroupsMembersColumns.MEMBER_NUMBER + ",\"tel:\",\"\")");
            // Run after the column is filled, so the rebuilt view can match existing members
            // immediately.
            createGroupViews(db);
        } catch (SQLException e) {
            ECLog.e(TAG, "upgradeToVersion33, a SQLException has occurred.");
        } catch (Exception e) {
            ECLog.e(TAG, "upgradeToVersion33, Exception e.");
        }
    }
    
    /**
     * Table names used when building SQL strings. Renaming a value here changes every statement
     * built from it, but not tables that already exist in stored databases.
     */
    public interface Tables {
        String ECONTACTS = "econtacts";

        String EPROFILE = "eprofile";

        String ECONTACTS_DATA = "econtacts_data";

        String ECALLS = "ecalls";

        String EGROUPS = "egroups";

        String EGROUPS_MEMBERS = "egroups_members";

        String EGROUPS_PROPERTY = "egroups_property";

        String EPROFILE_DATA = "eprofile_data";

        String EMIMETYPES = "emimetypes";

        String EGROUPS_CLUSTER = "egroups_cluster";

        String EGROUPS_CLUSTER_MEMBERS = "egroups_cluster_members";

        String ECLUSTER_UPDATE_STATUS = "ecluster_update_status";

        String ECLUSTER_SYNC_STATUS = "ecluster_sync_status";
      
      /**
       * Added by version 20 and created in onCreate.
       */
      String BTRUNC_EGROUPS = "btrunc_egroups";
        
        String BTRUNC_EGROUPS_CLUSTER = "btrunc_egroups_cluster";
        
        String BTRUNC_EGROUPS_CLUSTER_MEMBERS = "btrunc_egroups_cluster_members";
        
        String BTRUNC_EGROUP_UPDATE_STATUS = "btrunc_egroup_update_status";
        
        String BTRUNC_ECLUSTER_SYNC_STATUS = "btrunc_ecluster_sync_status";
        
        /**
         * Created by onCreate and by upgradeToVersion29.
         */
        String BTRUNC_NAS_EGROUPS = "btrunc_nas_egroups";
        /**
         * Created by onCreate and by upgradeToVersion32.
         */
        String ECONTACTS_DC = "econtacts_dc";
    }

    /**
     * View names. Each view is dropped and recreated whenever its definition changes, because a
     * view lists its columns explicitly.
     */
    public interface Views {
        String ECONTACTS_DATA = "view_econtacts_data";

        String PROFILE_DATA = "view_eprofile_data";

        String GROUPS_MEMBERS = "view_egroups_members";

        String EGROUPS_CLUSTER_MEMBERS = "view_egroups_cluster_members";
      
      String BTRUNC_EGROUPS_CLUSTER_MEMBERS = "view_btrunc_egroups_cluster_members";
        
    }

    /**
     * Index name. upgradeToVersion27 repeats the same value as a literal.
     */
    public interface Indexs {
        String ECONTACTS_DATA_ECONTACT_ID = "index_econtacts_data_econtact_id";
    }

    /**
     * Column names for btrunc_egroups and btrunc_egroups_nas. GROUP_ID and MEMBER_COUNT are not
     * columns of those tables; GROUP_ID is used as an alias in the btrunc cluster view.
     */
    public interface BtruncEgroupsColumns {
        public static final String _ID = "_id";
        /** Group number */
        public static final String GROUP_NUMBER = "group_number";
        /** Group name */
        public static final String GROUP_NAME = "group_name";
        /** Group type */
        public static final String GROUP_TYPE = "group_type";

        /**
         * Present in btrunc_egroups and the NAS table, and exposed by the btrunc cluster view.
         */
        public static final String GROUP_CORNET_NUMBER = "group_cornet_number";
        
        /** Group version */
        public static final String GROUP_VERSION = "group_version";
        /** Group member version */
        public static final String GROUP_MEMBER_VERSION = "group_member_version";
        /** Scannable */
        public static final String SCANNABLE = "scannable";
        /** Scannable dirty */
        public static final String SCANNABLE_DIRTY = "scannable_dirty";
        /** Current group */
        public static final String CURRENT_GROUP = "current_group";
        /** Current dirty */
        public static final String CURRENT_DIRTY = "current_dirty";
        public static final String DATASET1 = "dataset1";
        public static final String DATASET2 = "dataset2";

        public static final String PLACE_HOLDER = "place_holder";

        /**
         * Alias that the btrunc cluster view gives to btrunc_egroups._id.
         */
        public static final String GROUP_ID = "group_id";

        public static final String GROUP_OWNER = "group_owner";

        public static final String MEMBER_COUNT = "member_count";

        public static final String GROUP_MEMBER_OPID = "group_member_opid";

        public static final String BAN_SCAN_EDIT = "ban_scan_edit";
    }
    
    /**
     * Column names for btrunc_egroups_cluster. They match the egroups cluster columns, so both
     * view definitions have the same shape.
     */
    public interface BtruncEgroupClusterColumns {
        public static final String _ID = "_id";
        /** Ecluster distinguished name */
        public static final String ECLUSTER_DN = "ecluster_dn";
        /** Ecluster name */
        public static final String ECLUSTER_NAME = "ecluster_name";
        /** Ecluster modify id */
        public static final String ECLUSTER_MODIFY_ID = "ecluster_modify_id";
        /** Current egroup */
        public static final String CURRENT_GROUP = "current_egroup";
        /** Current ecluster */
        public static final String CURRENT_ECLUSTER = "current_ecluster";
        /** the following columns are used for sort */
        public static final String ECLUSTER_SORT_KEY = "ecluster_sort_key";
        public static final String ECLUSTER_SORT_KEY_ALT = "ecluster_sort_key_alt";
        public static final String ECLUSTER_PHONEBOOK_BUCKET = "ecluster_phonebook_bucket";
        public static final String ECLUSTER_PHONEBOOK_LABEL = "ecluster_phonebook_label";

        public static final String ECLUSTER_SORT_FLAG = "ecluster_sort_flag";

        public static final String DATASET1 = "dataset1";
        public static final String DATASET2 = "dataset2";
        public static final String DATASET3 = "dataset3";
        public static final String DATASET4 = "dataset4";
        public static final String DATASET5 = "dataset5";
        public static final String DATASET6 = "dataset6";
        public static final String DATASET7 = "dataset7";
        public static final String DATASET8 = "dataset8";
        public static final String DATASET9 = "dataset9";
        public static final String DATASET10 = "dataset10";
    }

    /**
     * Column names for btrunc_egroups_cluster_members. The sort key and bucket names listed below
     * are not created in that table.
     */
    public interface BtruncEgroupClusterMembersColumns {
        public static final String _ID = "_id";
        public static final String CLUSTER_ID = "ecluster_id";
        /** Cluster members */
        public static final String CLUSTER_MEMBER_USERDN = "group_dn";
        /**
         * Stored as cluster_dn in the btrunc member table.
         */
        public static final String GROUP_CLUSTERDN = "cluster_dn";
        /** View egroupclusers implicit field */
        public static final String IMPLICIT_EGROUP = "implicit_egroup";

        /** the following columns are used for sort */
        public static final String SORT_KEY = "sort_key";
        public static final String SORT_KEY_ALT = "sort_key_alt";
        public static final String PHONEBOOK_BUCKET = "phonebook_bucket";
        public static final String PHONEBOOK_LABEL = "phonebook_label";
        public static final String CLUSTER_MEMBER_SORT_FLAG = "ecluster_member_sort_flag";

        public static final String DATASET1 = "dataset1";
        public static final String DATASET2 = "dataset2";
        public static final String DATASET3 = "dataset3";
        public static final String DATASET4 = "dataset4";
        public static final String DATASET5 = "dataset5";
        public static final String DATASET6 = "dataset6";
        public static final String DATASET7 = "dataset7";
        public static final String DATASET8 = "dataset8";
        public static final String DATASET9 = "dataset9";
        public static final String DATASET10 = "dataset10";
    }

    /**
     * Column names for btrunc_egroup_update_status. UPDATE_STATUS_VALUE is stored as
     * btrunc_cluster_update_status, and that is the column the seed row sets to 0.
     */
    public interface BtruncEgroupUpdateStatusColumns {
        public static final String _ID = "_id";
        public static final String UPDATE_STATUS_VALUE = "btrunc_cluster_update_status";

        /**
         * Stored as btrunc_group_update_status, which starts at its DEFAULT 0.
         */
        public static final String BTRUNC_EGROUP_UPDATE_STATUS_VALUE = "btrunc_group_update_status";
        public static final String DATASET2 = "dataset2";
        public static final String DATASET3 = "dataset3";
        public static final String DATASET4 = "dataset4";
        public static final String DATASET5 = "dataset5";
    }

    /**
     * Column names for btrunc_ecluster_sync_status.
     */
    public interface BtruncEclusterSyncStatusColumns {
        public static final String _ID = "_id";
        public static final String CURRENT_ECLUSTER = "current_ecluster";
        public static final String CURRENT_EGROUP = "current_egroup";
        public static final String DATASET1 = "dataset1";
        public static final String DATASET2 = "dataset2";
        public static final String DATASET3 = "dataset3";
        public static final String DATASET4 = "dataset4";
    }
    
    /**
     * Column names for econtacts_dc. BUCKET and LABEL use the phonebook_bucket and phonebook_label
     * names of the contacts table.
     */
    public interface EContactsDCTableColumns{
        public static final String _ID = "_id";
        public static final String USER_DN = "user_dn";
        public static final String USER_NAME = "user_name";
        public static final String SORT_KEY = "sort_key";
        public static final String BUCKET = "phonebook_bucket";
        public static final String LABEL = "phonebook_label";
        public static final String DEPARTMENT = "department";
        public static final String USER_CATEGORY = "user_category";
        public static final String EMAIL = "email";
        public static final String FIXED_NUMBER= "fixed_number";
        public static final String MOBILE_PHONE = "mobile_phone";
        public static final String FLEET_USER_NUMBER = "fleet_user_number";
    }
    /**
     * Column names for econtacts_data and the contacts view. The generic dataset columns carry
     * values whose meaning depends on the row's mimetype_id.
     */
    public interface EContactsDataColumns {
        /** This is a reference to the contact ID in econtacts table. */
        String ECONTACTS_ID = "econtact_id";

        /**
         * This is a reference to the mimetype name. And the index of mimetype
         * is stored instead of it to save space
         */
        String MIMETYPE_ID = "mimetype_id";

        /**
         * Plain INTEGER column, also exposed by the contacts view.
         */
        String VERSION = "version";

        String _ID = "_id";

        /**
         * createGroupViews joins this column in the contacts view against
         * member_number_without_prefix.
         */
        String DATASET1 = "dataset1";

        /**
         * createGroupViews keeps only contacts view rows whose value here equals 101.
         */
        String DATASET2 = "dataset2";

        String DATASET3 = "dataset3";

        String DATASET4 = "dataset4";

        String DATASET5 = "dataset5";

        String DATASET6 = "dataset6";

        String DATASET7 = "dataset7";

        String DATASET8 = "dataset8";

        String DATASET9 = "dataset9";

        String DATASET10 = "dataset10";

        String DATASET11 = "dataset11";

        String DATASET12 = "dataset12";

        String DATASET13 = "dataset13";

        String DATASET14 = "dataset14";

        String DATASET15 = "dataset15";

        String DATASET16 = "dataset16";

        String DATASET17 = "dataset17";

        String PLACE_HOLDER = "place_holder";
    }

    /**
     * Column names for econtacts. Several also appear unqualified in the contacts and member
     * views.
     */
    public interface EContactsColumns {
        String _ID = "_id";

        /**
         * Economic contacts' UserID.
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String USER_ID = "user_id";

        /**
         * Name of the person in their native language.
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String NATIVE_NAME = "native_name";

        /**
         * Department.
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String DEPARTMENT = "department";

        /**
         * Photo id.
         * <P>
         * Type: INTEGER
         * </P>
         */
        String PHOTO_ID = "photo_id";

        /** Whether the person is starred. */
        String STARRED = "starred";

        /**
         * Written by updateSortKey and updateEContactDisplayName. phonebook_bucket and
         * phonebook_label are derived from it.
         */
        String SORT_KEY = "sort_key";// or displayNamePrimary
        
        String SORT_KEY_ALT = "sort_key_alt";// or displayNameAlternative;

        /** the following columns are used for sort */
        String PHONEBOOK_LABEL = "phonebook_label";
        
        /**
         * Written by updateSortKey, updateNoteNameSortKey and updateEContactDisplayName. The
         * version 4.1 and 4.2 branch writes 0.
         */
        String PHONEBOOK_BUCKET = "phonebook_bucket";
        
        /** the following columns are used for sort */
        String PHONEBOOK_LABEL_ALT = "phonebook_label_alt";
        
        /**
         * Written only by updateEContactDisplayName, and set to 0 when the alternative key is
         * null.
         */
        String PHONEBOOK_BUCKET_ALT = "phonebook_bucket_alt";

        String PHOTO_FILE_ID = "photo_file_id";

        /**
         * Joined into the member view. createGroupViews takes it only from contacts view rows
         * where it is not null.
         */
        String NOTE_NAME = "note_name";

        /**
         * Set by updateNoteNameSortKey, and cleared to "" when the contact has no note name.
         */
        String NOTE_NAME_SORT_KEY = "note_name_sort_key";

        String NOTE_NAME_SORT_KEY_ALT = "note_name_sort_key_alt";

        /**
         * Exposed by the contacts view as is_local.
         */
        String DATASET1 = "dataset1";

        String PERSON_ID = "person_id";

        String SEX = "sex";

        String TITLE = "title";
    }

    /**
     * Column names for eprofile. USER_ID is userid here, not user_id as in econtacts.
     */
    public interface EprofileColumns {
        String _ID = "_id";

        // Economic profile'UserID
        String USER_ID = "userid";

        String USER_TYPE = "usertype";

        String NATIVE_NAME = "native_name";

        /** Dirty flag of this profile. */
        String DIRTY = "dirty";

        String PERSON_ID = "person_id";

        String SEX = "sex";

        String TITLE = "title";
    }

    /**
     * Column names for eprofile_data. The profile view selects dataset1, dataset2 and dataset6 to
     * dataset15, but not dataset3 to dataset5.
     */
    public interface EprofileDataColumns {
        String _ID = "_id";

        /** This is a reference to the profile ID in eprofile table. */
        String PROFILE_ID = "profile_id";

        /**
         * This is a reference to the mimetype name. And the index of mimetype
         * is stored instead of it to save space
         */
        String MIMETYPE_ID = "mimetype_id";

        String IS_READ_ONLY = "is_read_only";

        // TE profile data
        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String DATASET3 = "dataset3";

        String DATASET4 = "dataset4";

        String DATASET5 = "dataset5";

        String DATASET6 = "dataset6";

        String DATASET7 = "dataset7";

        String DATASET8 = "dataset8";

        String DATASET9 = "dataset9";

        String DATASET10 = "dataset10";

        String DATASET11 = "dataset11";

        String DATASET12 = "dataset12";

        String DATASET13 = "dataset13";

        String DATASET14 = "dataset14";

        String DATASET15 = "dataset15";
    }

    /**
     * Column names for the ecalls call log table.
     */
    public interface ECallsColumns {
        String NUMBER = "number";

        /** Presentation option setting for number. */
        public static final String NUMBER_PRESENTATION = "presentation";

        /** Call time stamp. */
        public static final String DATE = "date";

        /** Call duration. */
        public static final String DURATION = "duration";

        /** Call type. */
        public static final String TYPE = "type";

        /** Call network type. */
        public static final String RADIO_TYPE = "radio_type";

        public static final String NEW = "new";

        /** The cached contact's name associated with the phone number. */
        public static final String CACHED_NAME = "name";

        /** The cached number type associated with the phone number. */
        public static final String CACHED_NUMBER_TYPE = "numbertype";

        /** The cached phone number label. */
        public static final String CACHED_NUMBER_LABEL = "numberlabel";

        public static final String COUNTRY_ISO = "countryiso";

        public static final String VOICEMAIL_URI = "voicemail_uri";

        /** Whether this item has been read. */
        public static final String IS_READ = "is_read";

        public static final String GEOCODED_LOCATION = "geocoded_location";

        /** The cached contact lookup URI. */
        public static final String CACHED_LOOKUP_URI = "lookup_uri";

        /** The cached phone number of the matched contact. */
        public static final String CACHED_MATCHED_NUMBER = "matched_number";

        /** The cached normalized version of the phone number. */
        public static final String CACHED_NORMALIZED_NUMBER = "normalized_number";

        /** The cached photo id. */
        public static final String CACHED_PHOTO_ID = "photo_id";

        /** The formatted phone number. */
        public static final String CACHED_FORMATTED_NUMBER = "formatted_number";

        public static final String _DATA = "_data";

        public static final String HAS_CONTENT = "has_content";

        /** The type of data stored in the _DATA column. */
        public static final String MIME_TYPE = "mime_type";

        public static final String SOURCE_DATA = "source_data";

        public static final String SOURCE_PACKAGE = "source_package";

        public static final String SUBSCRIPTION = "subscription";

        /** The state of a call. */
        public static final String STATE = "state";

        /**
         * Declared NOT NULL DEFAULT 1 in createCallLogTables.
         */
        public static final String RING_TIMES = "ring_times";

        /**
         * Added with CLOUD_NUMBER_TYPE by upgradeToVersion18.
         */
        public static final String CLOUD_NAME = "cloud_name";

        public static final String CLOUD_NUMBER_TYPE = "cloud_number_type";

        public static final String _ID = "_id";

        /**
         * Added by upgradeToVersion19.
         */
        public static final String IS_EMERGENT = "is_emergent";
    }

    /**
     * Column names for emimetypes. Data rows store the _id of a row here as their mimetype_id.
     */
    public interface EmimetypesColumns {
        String _ID = "_id";

        String MIMETYPE = "mimetype";
    }

    /**
     * Column names for egroups. They are also selected unqualified by the member and cluster
     * views.
     */
    public interface EgroupsColumns {
        String _ID = "_id";

        /**
         * Egroup dn
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String GROUP_NUMBER = "group_number";

        /**
         * Egroup name
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String GROUP_NAME = "group_name";

        /**
         * Egroup type
         * 
         * <P>
         * Type: INT
         * </P>
         */
        String GROUP_TYPE = "group_type";

        /**
         * Egroup version
         * 
         * <P>
         * Type: INT
         * </P>
         */
        String GROUP_VERSION = "group_version";

        /**
         * Egroup member version
         * 
         * <P>
         * Type: INT
         * </P>
         */
        String GROUP_MEMBER_VERSION = "group_member_version";

        /** Scannable groups */
        String SCANNABLE = "scannable";

        /** Scanning editor dirty flag */
        String SCANNABLE_DIRTY = "scannable_dirty";

        /** Current group */
        String CURRENT_GROUP = "current_group";

        /** Current group dirty flag */
        String CURRENT_DIRTY = "current_dirty";

        /**
         * Exposed as implicit_egroup by the cluster members views.
         */
        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String PLACE_HOLDER = "place_holder";

        String GROUP_OWNER = "group_owner";

        String MEMBER_COUNT = "member_count";

        String GROUP_MEMBER_OPID = "group_member_opid";

        String BAN_SCAN_EDIT = "ban_scan_edit";
        
        String GROUP_ETAG = "group_etag";

        String GROUP_PRIORITY = "group_priority";

        /**
         * Stored in a column named owner.
         */
        String GROUP_DEPARTMENT = "owner";

        String PROTECT_MEDIA = "protect_media";

        String PROTECT_FLOOR_CONTROL_SIGNALLING = "protect_floor_control_signalling";

        String ALLOW_MCPTT_EMERGENCY_CALL = "allow_MCPTT_emergency_call";

        String ON_NETWORK_ALLOW_GETTING_MEMBER_LIST = "on_network_allow_getting_member_list";

        String SUPPORTED_SERVICE_MCPPT = "supported_service_MCPTT";

        String SUPPORTED_SERVICE_MCDATA = "supported_service_MCDATA";

        String SUPPORTED_SERVICE_MCVIDEO = "supported_service_MCVIDEO";

        /**
         * Seeded from group_member_opid by upgradeToVersion22.
         */
        String GMETAG = "gmetag";

        /**
         * Seeded from group_member_version by upgradeToVersion22.
         */
        String GMETAG_VERSION = "gmetag_version";

        /**
         * Added with DEFAULT 0 and seeded from scannable by upgradeToVersion24.
         */
        String LAST_SCANNBLE = "last_scannable";

        /**
         * Added by upgradeToVersion25 with DEFAULT 0, and selected by the member and cluster
         * views.
         */
        String RELEASE_SESSION_PERMISSION = "release_session_permission ";
        
        String GROUP_OWNER_PERSON_ID = "group_owner_person_id";
        
        String GROUP_OWNER_PERSON_NAME = "group_owner_person_name";
    }

    /**
     * Column names for egroups_members. The member view selects the sort columns qualified with
     * the table name.
     */
    public interface EgroupsMembersColumns {
        String _ID = "_id";

        /**
         * Egroup the member belongs to
         * 
         * <P>
         * Type: INT
         * </P>
         */
        String GROUP_ID = "group_id";

        /**
         * Egroups member name
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String MEMBER_NAME = "member_name";

        /**
         * Egroups member userID
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String MEMBER_USERID = "member_userid";

        /**
         * Egroups member number
         * 
         * <P>
         * Type: TEXT
         * </P>
         */
        String MEMBER_NUMBER = "member_number";

        /**
         * Filled by upgradeToVersion33 by stripping "tel:" from member_number. It is the join key
         * for contact note names in the member view.
         */
        String MEMBER_NUMBER_WITHOUT_PREFIX = "member_number_without_prefix";

        /** the following columns are used for sort */
        String SORT_KEY = "sort_key";

        String SORT_KEY_ALT = "sort_key_alt";

        String PHONEBOOK_LABEL = "phonebook_label";

        /**
         * updateNoteNameSortKey writes this for members whose member_userid equals the contact's
         * native name.
         */
        String PHONEBOOK_BUCKET = "phonebook_bucket";

        String PHONEBOOK_LABEL_ALT = "phonebook_label_alt";

        String PHONEBOOK_BUCKET_ALT = "phonebook_bucket_alt";

        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String PLACE_HOLDER = "place_holder";

        /**
         * Added by upgradeToVersion20 and selected by the member view.
         */
        String USER_PRIORITY = "user_priority";
        
        String GROUP_MEMBER_PERSON_ID = "group_member_person_id";
        String GROUP_MEMBER_PERSON_NAME = "group_member_person_name";
    }

    /**
     * Column names for egroups_property. GROUP_PROPERTY_KEY is the primary key, so each key
     * appears at most once.
     */
    public interface EgroupsPropertyColumns {
        String GROUP_PROPERTY_KEY = "gproperty_key";

        String GROUP_PROPERTY_VALUE = "gproperty_value";

        /**
         * One of the two capability columns in the version 13 layout. The others are added by
         * versions 14, 22 and 23.
         */
        String GROUP_SCANNING_SWITCH_CAPABILITY = "gproperty_scanning_switch_capability";

        String GROUP_DYNAMICGROUP_AUTH_CAPABILITY = "gproperty_dynamicgroup_auth_capability";

        String GROUP_PUSH_OPID_CAPABILITY = "gproperty_pushopid_capability";

        String GROUP_DELTA_CAPABILITY = "gproperty_group_delta_capability";

        String GROUP_MEMBER_DELTA_CAPABILITY = "gproperty_group_member_delta_capability";

        String GETAG = "gproperty_getag";

        String GETAG_PUSH = "gproperty_getag_push";

        String UIS_IP = "gproperty_uis_ip";

        String CURRENT_GROUP_UPLOAD_CAPABILITY = "gproperty_current_group_upload_capability";
    }

    /**
     * Column names for ecluster_update_status. update_status is the column the seed row sets to 0.
     */
    public interface EclusterUpdateStatusColumns {
        String _ID = "_id";

        String UPDATE_STATUS_VALUE = "update_status";

        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String DATASET3 = "dataset3";

        String DATASET4 = "dataset4";

        String DATASET5 = "dataset5";
    }

    /**
     * Column names for ecluster_sync_status. No rows are inserted at creation.
     */
    public interface EclusterSyncStatusColumns {
        String _ID = "_id";

        String CURRENT_ECLUSTER = "current_ecluster";

        String CURRENT_EGROUP = "current_egroup";

        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String DATASET3 = "dataset3";

        String DATASET4 = "dataset4";
    }

    /**
     * Column names for egroups_cluster.
     */
    public interface EgroupClusterColumns {
        String _ID = "_id";

        /** Ecluster distinguished name */
        String ECLUSTER_DN = "ecluster_dn";

        /** Ecluster name */
        String ECLUSTER_NAME = "ecluster_name";

        /** Ecluster modify id */
        String ECLUSTER_MODIFY_ID = "ecluster_modify_id";

        /** Current egroup */
        String CURRENT_GROUP = "current_egroup";

        /** Current ecluster */
        String CURRENT_ECLUSTER = "current_ecluster";

        /** the following columns are used for sort */
        String ECLUSTER_SORT_KEY = "ecluster_sort_key";

        String ECLUSTER_SORT_KEY_ALT = "ecluster_sort_key_alt";

        String ECLUSTER_PHONEBOOK_BUCKET = "ecluster_phonebook_bucket";

        String ECLUSTER_PHONEBOOK_LABEL = "ecluster_phonebook_label";

        /**
         * Added when upgradeToVersion12 rebuilds the cluster table. Copied clusters start with
         * NULL here.
         */
        String ECLUSTER_SORT_FLAG = "ecluster_sort_flag";

        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String DATASET3 = "dataset3";

        String DATASET4 = "dataset4";

        String DATASET5 = "dataset5";

        String DATASET6 = "dataset6";

        String DATASET7 = "dataset7";

        String DATASET8 = "dataset8";

        String DATASET9 = "dataset9";

        String DATASET10 = "dataset10";
    }

    /**
     * Column names for egroups_cluster_members. The sort key and bucket names listed here are not
     * created in that table.
     */
    public interface EgroupClusterMembersColumns {
        String _ID = "_id";

        /**
         * References egroups_cluster._id. The cluster delete trigger matches on this column.
         */
        String CLUSTER_ID = "ecluster_id";

        /** Cluster members */
        String CLUSTER_MEMBER_USERDN = "group_dn";

        /**
         * Stored as cluster_dn, and carried over by the version 12 rebuild.
         */
        String GROUP_CLUSTERDN = "cluster_dn";

        /** View egroupclusers implicit field */
        String IMPLICIT_EGROUP = "implicit_egroup";

        /** the following columns are used for sort */
        String SORT_KEY = "sort_key";

        String SORT_KEY_ALT = "sort_key_alt";

        String PHONEBOOK_BUCKET = "phonebook_bucket";

        String PHONEBOOK_LABEL = "phonebook_label";

        /**
         * Added by the version 12 rebuild and exposed by the cluster members view.
         */
        String CLUSTER_MEMBER_SORT_FLAG = "ecluster_member_sort_flag";

        String DATASET1 = "dataset1";

        String DATASET2 = "dataset2";

        String DATASET3 = "dataset3";

        String DATASET4 = "dataset4";

        String DATASET5 = "dataset5";

        String DATASET6 = "dataset6";

        String DATASET7 = "dataset7";

        String DATASET8 = "dataset8";

        String DATASET9 = "dataset9";

        String DATASET10 = "dataset10";
    }
}
