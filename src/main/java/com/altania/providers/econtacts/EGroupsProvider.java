/*
 * Serves group, group-member, group-property and two trunking-group tables through one URI
 * authority. Each request is routed by matching its URI to a numeric code, then the code picks the
 * table, view or fixed id filter. Inserts, updates and deletes go through the base class's
 * *InTransaction hooks and post a change notification when rows change. Queries are built with a
 * strict SQLiteQueryBuilder whose static projection maps limit the columns a caller may name. A
 * groups query that asks for member_count is answered by counting members per group in a separate
 * grouped query and merging the counts into a MatrixCursor. A query flagged with
 * address_book_index_extras also gets fast-scroll label and count extras.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Content provider for the "com.altania.egroups" authority. Group members are written to
 * egroups_members but read through view_egroups_members. BTRUNC_GROUPS_ID is matched only by
 * query; insert, update and delete reject it. Every entry point returns null or -1 when the helper
 * is null, which is logged as no user being online.
 */
public class EGroupsProvider extends SQLiteContentProvider {
    private static final String TAG = "EGroupsProvider";
    public static final int GROUPS = 1000;
    public static final int GROUPS_ID = 1001;
    public static final int GROUPSMEMBERS = 1002;
    public static final int GROUPSMEMBERS_ID = 1003;
    public static final int GROUPSPROPERTY = 1004;
    public static final int BTRUNC_GROUPS = 1005;
    public static final int BTRUNC_GROUPS_ID = 1006;
    public static final int GROUPSMEMBERS_NUMBER = 1007;
    public static final int GROUPS_NUMBER = 1008;
    public static final int BTRUNC_NAS_GROUPS = 1009;
    /**
     * Key read from the update ContentValues for the two /number URIs; its value "add" or "remove"
     * picks the bulk rewrite of every stored number.
     */
    private static final String IS_ADD_TEL = "isAddTel";
    /**
     * GROUP的projection map.
     */
    private static ProjectionMap mGroupsMap;

    /**
     * GROUPSMEMBERS的projection map.
     */
    private static ProjectionMap mGroupsMembersMap;
    
    /**
     * GROUPSPROPERTY的projection map.
     */
    private static ProjectionMap mGroupsProperty;
    
    /**
     * BTRUNC_GROUPS的projection map.
     */
    private static ProjectionMap mBtruncGroupsMap;
    
    /**
     * BTRUNC_NAS_GROUPS的projection map.
     */
    private static ProjectionMap mBtruncNASGroupsMap;

    /**
     * Uri matcher for the groups content provider.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String[] mSelectionArgs = new String[1];

    static {
        // The literal "number" segments cannot clash with the "#" patterns, because "#" matches
        // only digits, so "groups/number" resolves to GROUPS_NUMBER and not GROUPS_ID.
        mUriMatcher.addURI("com.altania.egroups", "groups", GROUPS);
        mUriMatcher.addURI("com.altania.egroups", "groups/#", GROUPS_ID);
        mUriMatcher.addURI("com.altania.egroups", "groupsmembers", GROUPSMEMBERS);
        mUriMatcher.addURI("com.altania.egroups", "groupsmembers/#", GROUPSMEMBERS_ID);
        mUriMatcher.addURI("com.altania.egroups", "groupsproperty", GROUPSPROPERTY);
        mUriMatcher.addURI("com.altania.egroups", "btruncgroups", BTRUNC_GROUPS);
        mUriMatcher.addURI("com.altania.egroups", "btruncgroups/#", BTRUNC_GROUPS_ID);
        mUriMatcher.addURI("com.altania.egroups", "groupsmembers/number", GROUPSMEMBERS_NUMBER);
        mUriMatcher.addURI("com.altania.egroups", "groups/number", GROUPS_NUMBER);
        mUriMatcher.addURI("com.altania.egroups", "btrunc_nas_groups", BTRUNC_NAS_GROUPS);
        // Each map lists the only column names a strict query may use for its table; a projection
        // naming anything else is rejected by the query builder.
        ProjectionMap.Builder groups = ProjectionMap.builder();
        groups.add("_id");
        groups.add("group_number");
        groups.add("group_name");
        groups.add("group_type");
        groups.add("group_version");
        groups.add("group_member_version");
        groups.add("scannable");
        groups.add("release_session_permission ");
        groups.add("group_owner_person_id");
        groups.add("group_owner_person_name");
        groups.add("scannable_dirty");
        groups.add("current_group");
        groups.add("current_dirty");
        groups.add("dataset1");
        groups.add("dataset2");
        // member_count is listed so callers may request it, but query() takes it out of the SQL
        // projection and fills it from a per-group count.
        groups.add("member_count");
        groups.add("place_holder");
        groups.add("group_owner");
        groups.add("group_member_opid");
        groups.add("ban_scan_edit");
        groups.add("group_priority");
        groups.add("owner");
        groups.add("protect_media");
        groups.add("protect_floor_control_signalling");
        groups.add("allow_MCPTT_emergency_call");
        groups.add("on_network_allow_getting_member_list");
        groups.add("supported_service_MCPTT");
        groups.add("supported_service_MCDATA");
        groups.add("supported_service_MCVIDEO");
        groups.add("group_etag");
        groups.add("gmetag");
        groups.add("gmetag_version");
        groups.add("last_scannable");
        mGroupsMap = groups.build();
        // Includes group-level columns such as group_name and scannable because member queries
        // read the joined view_egroups_members, not the raw member table.
        ProjectionMap.Builder groupsMembers = ProjectionMap.builder();
        groupsMembers.add("_id");
        groupsMembers.add("group_id");
        groupsMembers.add("member_name");
        groupsMembers.add("member_userid");
        groupsMembers.add("member_number");
        groupsMembers.add("sort_key");
        groupsMembers.add("sort_key_alt");
        groupsMembers.add("phonebook_label");
        groupsMembers.add("phonebook_bucket");
        groupsMembers.add("phonebook_label_alt");
        groupsMembers.add("phonebook_bucket_alt");
        groupsMembers.add("user_priority");
        groupsMembers.add("group_number");
        groupsMembers.add("group_name");
        groupsMembers.add("group_type");
        groupsMembers.add("scannable");
        groupsMembers.add("current_group");
        groupsMembers.add("group_owner");
        groupsMembers.add("group_member_version");
        groupsMembers.add("place_holder");
        groupsMembers.add("note_name");
        groupsMembers.add("note_name_sort_key");
        groupsMembers.add("note_name_sort_key_alt");
        groupsMembers.add("gmetag");
        groupsMembers.add("gmetag_version");
        groupsMembers.add("release_session_permission ");
        groupsMembers.add("group_owner_person_id");
        groupsMembers.add("group_owner_person_name");
        groupsMembers.add("group_member_person_id");
        groupsMembers.add("group_member_person_name");
        mGroupsMembersMap = groupsMembers.build();
        
        // Has no _id entry, so property queries cannot project _id.
        ProjectionMap.Builder groupsProperty = ProjectionMap.builder();
        groupsProperty.add("gproperty_key");
        groupsProperty.add("gproperty_value");
        groupsProperty.add("gproperty_scanning_switch_capability");
        groupsProperty.add("gproperty_dynamicgroup_auth_capability");
        groupsProperty.add("gproperty_pushopid_capability");
        groupsProperty.add("gproperty_group_delta_capability");
        groupsProperty.add("gproperty_group_member_delta_capability");
        groupsProperty.add("gproperty_getag");
        groupsProperty.add("gproperty_getag_push");
        groupsProperty.add("gproperty_uis_ip");
        groupsProperty.add("gproperty_current_group_upload_capability");
        mGroupsProperty = groupsProperty.build();
        
        ProjectionMap.Builder btruncGroups = ProjectionMap.builder();
        btruncGroups.add("_id");
        btruncGroups.add("group_number");
        btruncGroups.add("group_name");
        btruncGroups.add("group_type");
        btruncGroups.add("group_version");
        btruncGroups.add("group_member_version");
        btruncGroups.add("scannable");
        btruncGroups.add("scannable_dirty");
        btruncGroups.add("current_group");
        btruncGroups.add("current_dirty");
        btruncGroups.add("dataset1");
        btruncGroups.add("dataset2");
        btruncGroups.add("place_holder");
        btruncGroups.add("group_owner");
        btruncGroups.add("group_member_opid");
        btruncGroups.add("ban_scan_edit");
        btruncGroups.add("group_cornet_number");
        mBtruncGroupsMap = btruncGroups.build();
        
        // Narrow map for the NAS trunking table: id, number, name and cornet number only.
        ProjectionMap.Builder btrunc_nas_groups = ProjectionMap.builder();
        btrunc_nas_groups.add("_id");
        btrunc_nas_groups.add("group_number");
        btrunc_nas_groups.add("group_name");
        btrunc_nas_groups.add("group_cornet_number");
        mBtruncNASGroupsMap = btrunc_nas_groups.build();
    }

    /**
     * Every entry point checks this result for null and bails out with null or -1.
     */
    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        return EContactsDatabaseHelper.getDatabaseHelper(context);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        return true;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        // Matching happens before the helper check, so an unknown URI while no helper exists still
        // returns null rather than throwing.
        final int match = mUriMatcher.match(uri);
        EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper) getDatabaseHelper(getContext());
        if (dbHelper == null) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = 0;

        switch (match) {
            case GROUPS: {
                // Groups without a number are not inserted; the branch only logs, leaving rowId at
                // its initial 0.
                if (TextUtils.isEmpty(values.getAsString("group_number"))) {
                    ECLog.i(TAG, "group_number is empty" + " ## " + Utils.getLog(getContext()));
                    break;
                }
                rowId = db.insert("egroups", null, values);

                ECLog.i(TAG, "insert GROUPS group ## uri = " + Utils.getConfusedText(uri + "")
                        + " insert rowid = " + rowId + " ## " + Utils.getLog(getContext()));
                break;
            }
            case GROUPSMEMBERS: {
                // getAsInteger yields null both when group_id is absent and when its value cannot
                // be read as an integer, so either case throws here.
                Integer groupId = values.getAsInteger("group_id");
                if (groupId == null) {
                    throw new IllegalArgumentException("group_id" + "  is required");
                }
                String memberNumber = values.getAsString("member_number");
                String memberNumberWithoutPrefix = values.getAsString("member_number_without_prefix");
                // Fills the prefix-free number only when the caller did not supply one. Example:
                // member_number "tel:12345" stores member_number_without_prefix "12345"; "12345"
                // is copied unchanged. String.replace strips every "tel:" occurrence, not only a
                // leading one.
                if (TextUtils.isEmpty(memberNumberWithoutPrefix) && !TextUtils.isEmpty(memberNumber)) {
                    if (memberNumber.startsWith("tel:")){
                        values.put("member_number_without_prefix", memberNumber.replace("tel:", ""));
                    } else {
                        values.put("member_number_without_prefix", memberNumber);
                    }
                }
                rowId = db.insert("egroups_members", null, values);
                break;
            }
            case GROUPSPROPERTY: {
                rowId = db.insert("egroups_property", null, values);

                ECLog.i(TAG, "insert GROUPSPROPERTY  group ## uri = " + Utils.getConfusedText(uri + "")
                        + " insert rowid = " + rowId + " ## " + Utils.getLog(getContext()));
                break;
            }
            case BTRUNC_GROUPS: {
                rowId = db.insert("btrunc_egroups", null, values);

                ECLog.i(TAG, "insert BTRUNC_EGROUPS  group ## uri = " + Utils.getConfusedText(uri + "")
                        + " insert rowid = " + rowId + " ## " + Utils.getLog(getContext()));
                break;
            }
            case BTRUNC_NAS_GROUPS: {
                rowId = db.insert("btrunc_nas_egroups", null, values);

                ECLog.i(TAG, "insert BTRUNC_NAS_EGROUPS group ## uri = " + Utils.getConfusedText(uri + "")
                        + " insert rowid = " + rowId + " ## " + Utils.getLog(getContext()));
                break;
            }
            // Id URIs, the /number URIs and BTRUNC_GROUPS_ID are not insertable and land here.
            default:
                throw new UnsupportedOperationException(dbHelper.exceptionMessage(null, uri));
        }

        // SQLiteDatabase.insert returns -1 on failure; that case returns null and posts no
        // notification.
        if (rowId < 0) {
            ECLog.i(TAG, "insert rowid < 0");
            return null;
        }
        postNotifyUri(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final int match = mUriMatcher.match(uri);
        EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper) getDatabaseHelper(getContext());
        if (dbHelper == null) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        switch (match) {
            case GROUPS: {
                count = db.update("egroups", values, selection,
                        selectionArgs);
                break;
            }
            // For id URIs the caller's selection and arguments are ignored; only the row whose _id
            // equals the last path segment is updated.
            case GROUPS_ID: {
                long groupId = ContentUris.parseId(uri);
                count = db.update("egroups", values,
                        "_id=?", new String[]{String.valueOf(groupId)});
                break;
            }
            case GROUPSMEMBERS: {
                count = db.update("egroups_members", values,
                        selection, selectionArgs);
                break;
            }
            case GROUPSMEMBERS_ID: {
                long groupMemberId = ContentUris.parseId(uri);
                count = db.update("egroups_members", values,
                        "_id=?", new String[]{String.valueOf(groupMemberId)});
                break;
            }
            case GROUPSPROPERTY: {
                count = db.update("egroups_property", values,
                        selection, selectionArgs);
                break;
            }
            case BTRUNC_GROUPS: {
                count = db.update("btrunc_egroups", values,
                        selection, selectionArgs);
                break;
            }
            // Rewrites member_number on every row with raw SQL; execSQL reports no row count, so
            // count stays 0, no notification is posted and 0 is returned. A missing key gives the
            // string "null", which matches neither branch. Example: "add" turns "123" into
            // "tel:123"; "remove" turns "tel:123" back into "123".
            case GROUPSMEMBERS_NUMBER: {
                String isAddTel = String.valueOf(values.get(IS_ADD_TEL));
                ECLog.i(TAG, "GROUPSMEMBERS_NUMBER, IS_ADD_TEL update begin :" + isAddTel);
                if ("add".equals(isAddTel)) {
                    db.execSQL("update egroups_members set member_number ='tel:'||member_number");
                }
                if ("remove".equals(isAddTel)) {
                    db.execSQL("update egroups_members set member_number = replace(member_number,'tel:','')");
                }
                ECLog.i(TAG, "GROUPSMEMBERS_NUMBER, IS_ADD_TEL update end. ");
                break;
            }
            // Same bulk rewrite applied to group_number; unlike the member branch, null values or
            // a missing key fall to an empty string, so nothing runs.
            case GROUPS_NUMBER: {
                Object o = null;
                if (values != null) {
                    o = values.get(IS_ADD_TEL);
                }
                String isAddTel = o != null ? String.valueOf(o) : "";
                ECLog.i(TAG, "GROUPS_NUMBER, IS_ADD_TEL update begin :" + isAddTel);
                if ("add".equals(isAddTel)) {
                    db.execSQL("update egroups set group_number ='tel:'||group_number");
                }
                if ("remove".equals(isAddTel)) {
                    db.execSQL("update egroups set group_number = replace(group_number,'tel:','')");
                }
                ECLog.i(TAG, "GROUPS_NUMBER, IS_ADD_TEL update end. ");
                break;
            }
            case BTRUNC_NAS_GROUPS: {
                count = db.update("btrunc_nas_egroups", values,
                        selection, selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException(dbHelper.exceptionMessage(null, uri));
        }

        // Observers are notified only when the update touched at least one row.
        if (count > 0) {
            postNotifyUri(uri);
            
        }
        String path = uri.getPath();
        ECLog.i(TAG, "update group " + path + " ## uri = " + Utils.getConfusedText(uri + "")
                + " modified count = " + count + " ## " + Utils.getLog(getContext()));
        return count;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        final int match = mUriMatcher.match(uri);
        int count = 0;
        // Held as a plain SQLiteOpenHelper; it is cast to EContactsDatabaseHelper only to build
        // the exception message for an unmatched URI.
        SQLiteOpenHelper openHelper = getDatabaseHelper(getContext());
        if (openHelper == null) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (match) {
            case GROUPS: {
                count = db.delete("egroups", selection, selectionArgs);
                break;
            }
            // Like update, id deletes ignore the caller's selection and match _id from the URI.
            case GROUPS_ID: {
                long groupId = ContentUris.parseId(uri);
                count = db.delete("egroups", "_id=?",
                        new String[]{String.valueOf(groupId)});
                break;
            }
            case GROUPSMEMBERS: {
                count = db.delete("egroups_members", selection, selectionArgs);
                break;
            }
            case GROUPSMEMBERS_ID: {
                long groupMemberId = ContentUris.parseId(uri);
                count = db.delete("egroups_members", "_id=?",
                        new String[]{String.valueOf(groupMemberId)});
                break;
            }
            case GROUPSPROPERTY: {
                count = db.delete("egroups_property", selection,
                        selectionArgs);
                break;
            }
            case BTRUNC_GROUPS: {
                count = db.delete("btrunc_egroups", selection,
                        selectionArgs);
                break;
            }
            case BTRUNC_NAS_GROUPS: {
                count = db.delete("btrunc_nas_egroups", selection,
                        selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException(
                        ((EContactsDatabaseHelper) openHelper).exceptionMessage(null, uri));
        }
        
        // Logged before notifying, and logged even when nothing was deleted.
        String path = uri.getPath();
        ECLog.i(TAG, "delete group " + path + " ## uri = " + Utils.getConfusedText(uri + "")
                + " deleted = " + count + " ## " + Utils.getLog(getContext()));
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final int match = mUriMatcher.match(uri);
        boolean bCountMember = false;
        String[] newProjection = projection;
        String[] projection_ex = null;
        // Maps group _id to its number of members with a non-null number; filled only when
        // member_count is requested.
        HashMap<Long, Integer> groupList = null;
        // Index of member_count within the caller's projection, used to reinsert the count at the
        // same column position.
        int memberCountPos = -1;
        SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
        if (dbHelper == null) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (match) {
            case GROUPS: {
                // With no projection, every mapped column except member_count is returned, so
                // counts are computed only when asked for by name.
                if (projection == null) {
                    newProjection = Utils.removeColumn(mGroupsMap.getColumnNames(), "member_count");
                } else {
                    newProjection = projection;
                }
                // Example: projection ["_id","group_name","member_count"] gives memberCountPos 2
                // and projection_ex ["_id","group_name"], which is what the SQL actually selects.
                if (-1 != (memberCountPos = Utils.hasColumn(newProjection, "member_count"))) {
                    // 同时查询_id和member_count时，才增加添加成员数量
                    if (-1 != Utils.hasColumn(newProjection, "_id")) {
                        bCountMember = true;
                        projection_ex = Utils.removeColumn(newProjection, "member_count");
                        // getEGroupList reconfigures qb with its own tables and map, so the groups
                        // table and map must be set after it, as the next step does.
                        groupList = getEGroupList(db, qb);
                    } else {
                        ECLog.e(TAG, "column _id must in projection when it contains member_count.");
                        throw new UnsupportedOperationException(
                                ((EContactsDatabaseHelper) dbHelper).exceptionMessage(null, uri));
                    }
                }
                setTablesAndProjectionMapForGroups(qb);
                break;
            }
            case GROUPS_ID: {
                long groupId = ContentUris.parseId(uri);
                setTablesAndProjectionMapForGroups(qb);
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(groupId)};
                break;
            }
            case GROUPSMEMBERS: {
                setTablesAndProjectionMapForGroupMembers(qb);
                break;
            }
            // The id selection replaces any selection the caller passed.
            case GROUPSMEMBERS_ID: {
                setTablesAndProjectionMapForGroupMembers(qb);
                long groupMemberId = ContentUris.parseId(uri);
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(groupMemberId)};
                setTablesAndProjectionMapForGroupMembers(qb);
                break;
            }
            case GROUPSPROPERTY: {
                setTablesAndProjectionMapForGroupsProperty(qb);
                break;
            }
            case BTRUNC_GROUPS: {
                setTablesAndProjectionMapForBtruncGroups(qb);
                break;
            }
            // Id lookup for trunking groups exists only in query; the write paths reject this
            // code.
            case BTRUNC_GROUPS_ID: {
                long btruncgroupId = ContentUris.parseId(uri);
                setTablesAndProjectionMapForBtruncGroups(qb);
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(btruncgroupId)};
                break;
            }
            case BTRUNC_NAS_GROUPS: {
                setTablesAndProjectionMapForBtruncNASGroups(qb);
                break;
            }
            default:
                throw new UnsupportedOperationException(
                        ((EContactsDatabaseHelper) dbHelper).exceptionMessage(null, uri));
        }

        // The SQL cursor lacks member_count; its rows are copied into a new cursor with the count
        // added, then the SQL cursor is closed.
        if (bCountMember) {
            Cursor cursor = qb.query(db, projection_ex, selection, selectionArgs, null, null,
                    sortOrder, null, null);

            Cursor cursorEx = null;
            // Any exception while copying is logged and swallowed, leaving cursorEx null, which is
            // what the caller then receives.
            try {
                cursorEx = appendMemberCountToCursor(newProjection, cursor, memberCountPos, groupList);
            } catch (Exception e) {
                ECLog.e(TAG, "caught exception when query with member_count, is " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            int count = 0;
            if (cursorEx != null) {
                count = cursorEx.getCount();
            }
            ECLog.v(TAG, "query group ## uri = " + Utils.getConfusedText(uri + "")
            + " cursorEx.count = " + count + " ## " + Utils.getLog(getContext()));

            return cursorEx;
        } else {
        	// Timing spans the main query plus the optional index extras.
        	long startTime = System.currentTimeMillis();
            Cursor cursor = qb.query(db, newProjection, selection, selectionArgs, null, null, sortOrder,
                    null, null);
            
            ECLog.v(TAG, "query group ## uri = " + Utils.getConfusedText(uri + "")
                    + " cursor.count = " + cursor.getCount() + " ## "
                    + Utils.getLog(getContext()));

            // The index query reuses qb after the main query has run, replacing its projection
            // map; the null sort order makes it index by sort_key. A null bundle from an
            // unsupported sort key is still set as the extras.
            if (Utils.readBooleanQueryParameter(uri, "address_book_index_extras", false)) {
                Bundle b = getFastScrollingIndexExtras(uri, db, qb, selection, selectionArgs, null, null, null);
                ((AbstractCursor)cursor).setExtras(b);
            }
        	
        	long endTime = System.currentTimeMillis();
 	        long costTime = endTime - startTime;
 	        // Only queries taking one second or longer are logged.
 	        if (costTime >= 1000L) {
 	        	String path = uri.getPath();
 	    		ECLog.i(TAG, "query group " + path + " query time:" + costTime + " millisecond and uri = "
 					+ Utils.getConfusedText(uri + "")+ " " + Utils.getLog(getContext()));
 	        }
            return cursor;
        }
    }

    /**
     * Strict mode makes the builder enforce the projection map, so an unlisted column in the
     * projection throws instead of reaching SQL.
     */
    private void setTablesAndProjectionMapForGroups(SQLiteQueryBuilder qb) {
        qb.setTables("egroups");
        qb.setProjectionMap(mGroupsMap);
        qb.setStrict(true);
    }
    
    /**
     * Member reads go through the view while writes above target egroups_members directly.
     */
    private void setTablesAndProjectionMapForGroupMembers(SQLiteQueryBuilder qb) {
        qb.setTables("view_egroups_members");
        qb.setProjectionMap(mGroupsMembersMap);
        qb.setStrict(true);
    }
    
    private void setTablesAndProjectionMapForGroupsProperty(SQLiteQueryBuilder qb) {
        qb.setTables("egroups_property");
        qb.setProjectionMap(mGroupsProperty);
        qb.setStrict(true);
    }
    
    private void setTablesAndProjectionMapForBtruncGroups(SQLiteQueryBuilder qb) {
        qb.setTables("btrunc_egroups");
        qb.setProjectionMap(mBtruncGroupsMap);
        qb.setStrict(true);
    }
    
    private void setTablesAndProjectionMapForBtruncNASGroups(SQLiteQueryBuilder qb) {
        qb.setTables("btrunc_nas_egroups");
        qb.setProjectionMap(mBtruncNASGroupsMap);
        qb.setStrict(true);
    }

    /**
     * Runs SELECT group_id, COUNT(*) AS member_count over members with a number, grouped by group.
     * Example: group 3 with members numbered "a", "b" and one null number yields 3 -> 2. Groups
     * with no counted members are absent from the map; a read error is logged and whatever was
     * read so far is returned.
     */
    private HashMap<Long, Integer> getEGroupList(final SQLiteDatabase db, SQLiteQueryBuilder qb) {
        HashMap<Long, Integer> groupList = new HashMap<Long, Integer>();
        String[] groupsFields = {"group_id", "COUNT(*) AS member_count"};
        ProjectionMap gmMap = ProjectionMap.builder()
                .add("group_id")
                .add("COUNT(*) AS member_count")
                .build();

        // The subquery alias "a" lets the GROUP BY name a.group_id; rows whose member_number is
        // null are left out of the count.
        qb.setTables("(SELECT * FROM view_egroups_members WHERE member_number NOT NULL) a");
        qb.setProjectionMap(gmMap);
        qb.setStrict(true);
        Cursor cMember = qb.query(db, groupsFields, null, null, "a.group_id",
                null, null, null, null);

        try {
            if (cMember != null) {
                while (cMember.moveToNext()) {
                    groupList.put(cMember.getLong(0), cMember.getInt(1));
                }
            }
        } catch (Exception e) {
            ECLog.e(TAG, "getEGroupList caught exception, is " + e.toString());
        } finally {
            if (cMember != null) {
                cMember.close();
            }
        }

        return groupList;
    }

    /**
     * Rebuilds each row with the count spliced in at position; the source cursor has one column
     * fewer than projection. Example: projection ["_id","group_name","member_count","group_type"],
     * position 2, source row [7,"A",1] and count 4 become [7,"A",4,1].
     */
    private Cursor appendMemberCountToCursor(String[] projection, final Cursor cursor, final int position, final HashMap<Long, Integer> groupList) {
        MatrixCursor cursorEx = new MatrixCursor(projection);

        Object[] obj;
        Object countobj;
        // Column values are copied through UnifiedProvider.getCursorObject, and the new row array
        // is one wider than the source row.
        while (cursor.moveToNext()) {
            obj = new Object[cursor.getColumnCount() + 1];

            int i = 0;
            for (; i < position; i++) {
                obj[i] = UnifiedProvider.getCursorObject(cursor, i);
            }
            // _id is always present here, because query() throws before this point when
            // member_count is requested without _id.
            Long groupId = cursor.getLong(cursor.getColumnIndex("_id"));
            // A group missing from the count map gets 0.
            countobj = groupList.get(groupId) != null ? (Object)(groupList.get(groupId).intValue()) : 0;
            obj[i++] = countobj;
            // Columns after the inserted count are read one index lower in the source cursor.
            for (; i < cursor.getColumnCount() + 1; i++) {
                obj[i] = UnifiedProvider.getCursorObject(cursor, i-1);
            }
            cursorEx.addRow(obj);
        }

        return cursorEx;
    }

    /**
     * Aliases and column indices for the fast-scroll index query; the COLUMN_ indices follow the
     * order of COLUMNS.
     */
    private static final class AddressBookIndexQuery {

        public static final String NAME = "sort_key";
        public static final String BUCKET = "bucket";
        public static final String LABEL = "label";
        public static final String COUNT = "count";

        public static final String ORDER_BY = BUCKET + ", " + NAME + " COLLATE PHONEBOOK";

        public static final String GROUP_BY = BUCKET + ", " + LABEL;

        public static final String[] COLUMNS = { NAME, BUCKET, LABEL, COUNT };

        public static final int COLUMN_NAME = 0;
        public static final int COLUMN_BUCKET = 1;
        public static final int COLUMN_LABEL = 2;
        public static final int COLUMN_COUNT = 3;
    }

    /**
     * Builds fast-scroll extras: one label per phonebook bucket with the number of rows under it.
     * Returns null when the sort key is neither sort_key nor sort_key_alt.
     */
    private static Bundle getFastScrollingIndexExtras(
            Uri uri, SQLiteDatabase db, SQLiteQueryBuilder qb, String smartSelection,
            String[] smartSelectionArgs, String smartSortOrder, String sortKey,
            CancellationSignal cancellationSignal) {
        final String sortKeyValue;
        final String bucketKeyString;
        final String labelKeyString;
        final String sortOrderSuf;

        // Splits the sort order at its first space so a direction can be reapplied. Example:
        // "sort_key_alt DESC" gives key "sort_key_alt" and suffix " DESC", and the index order
        // becomes "bucket DESC, sort_key COLLATE PHONEBOOK DESC".
        if (smartSortOrder != null) {
            int IndexOfSpace = smartSortOrder.indexOf(' ');
            if (IndexOfSpace != -1) {
                sortKeyValue = smartSortOrder.substring(0, IndexOfSpace);
                sortOrderSuf = smartSortOrder.substring(IndexOfSpace);
            } else {
                sortKeyValue = smartSortOrder;
                sortOrderSuf = "";
            }
        } else {
            sortKeyValue = AddressBookIndexQuery.NAME;
            sortOrderSuf = "";
        }

        // Each sort key has its own bucket and label columns; the _alt key uses the _alt pair.
        if (TextUtils.equals(sortKeyValue, "sort_key")) {
            bucketKeyString = "phonebook_bucket";
            labelKeyString = "phonebook_label";
        } else if (TextUtils.equals(sortKeyValue, "sort_key_alt")) {
            bucketKeyString = "phonebook_bucket_alt";
            labelKeyString = "phonebook_label_alt";
        } else {
            return null;
        }

        // A plain map replaces the strict one on qb, aliasing the real columns to sort_key,
        // bucket, label and count.
        HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put(AddressBookIndexQuery.NAME, sortKeyValue + " AS "
                + AddressBookIndexQuery.NAME);
        projectionMap.put(AddressBookIndexQuery.BUCKET, bucketKeyString + " AS "
                + AddressBookIndexQuery.BUCKET);
        projectionMap.put(AddressBookIndexQuery.LABEL, labelKeyString + " AS "
                + AddressBookIndexQuery.LABEL);
        // With no sort key, COUNT(*) counts every row in a bucket.
        if (TextUtils.isEmpty(sortKey)) {
            sortKey = "*";
        }
        projectionMap.put(AddressBookIndexQuery.COUNT, "COUNT(" + sortKey + ") AS "
                + AddressBookIndexQuery.COUNT);

        qb.setProjectionMap(projectionMap);

        String sortOrder = AddressBookIndexQuery.BUCKET + sortOrderSuf + ", " + AddressBookIndexQuery.NAME + " COLLATE PHONEBOOK" + sortOrderSuf;

        // Grouping by bucket and label returns one row per label, in bucket order.
        final Cursor cursor = qb.query(db, AddressBookIndexQuery.COLUMNS, smartSelection,
                smartSelectionArgs, AddressBookIndexQuery.GROUP_BY, null, sortOrder, null, cancellationSignal);

        try {
            final int numLabels = cursor.getCount();
            final String labels[] = new String[numLabels];
            final int counts[] = new int[numLabels];
            int offset = 0;
            boolean isAt = false;
            for (int i = 0; i < numLabels; i++) {
                cursor.moveToNext();
                String label = cursor.getString(AddressBookIndexQuery.COLUMN_LABEL);
                final int count = cursor.getInt(AddressBookIndexQuery.COLUMN_COUNT);
                // An empty first label is shown as "#", and a "#" label right after it is merged
                // into that slot. Example: labels ["","#","A"] with counts [2,3,5] give "#" with
                // 5, then "A" with 5.
                if (i == 0 && TextUtils.isEmpty(label)) {
                    labels[i] = "#";
                    counts[i] = count;
                    isAt = true;
                } else if (isAt && "#".equals(label) && i == 1) {
                    offset = 1;
                    counts[i - offset] += count;
                } else {
                    labels[i - offset] = label;
                    counts[i - offset] = count;
                }
            }
            // The label and count arrays are handed to Utils.buildExtraBundle for the cursor
            // extras.
            return Utils.buildExtraBundle(labels, counts);
        } finally {
            // The index cursor is closed whether building the arrays succeeds or throws.
            cursor.close();
        }
    }
}
