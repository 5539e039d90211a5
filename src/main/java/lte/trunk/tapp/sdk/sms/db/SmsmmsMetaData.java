package lte.trunk.tapp.sdk.sms.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class SmsmmsMetaData {
	
    /**
     * Not final and volatile, so a name assigned at run time is seen by other threads that read it
     * afterwards; it is the only string field in this class that can change.
     */
    public static volatile String SMSMMS_DB_NAME = "smsmms.db";
    public static final String DOWNLOG_TABLE_NAME = "downlog";
    public static final String INTEREST_TABLE_NAME = "interest";
    public static final String RECEIPT_TABLE_NAME = "receipt";
    public static final String SUBSMSMMS_TABLE_NAME = "subsmsmms";
    public static final String NONDISTURBUNREAD_TABLE_NAME = "view_unread_disturb";
    public static final String SMSMMS_TABLE_NAME = "smsmms";
    public static final String AUTHORITY = "lte.trunk.tapp.sms.database.SmsmmsDBProvider";
    
    /**
     * Highest version value here, 17; the stepped constants below run from 2 to 16 with no gaps.
     */
    public static final int SMSMMS_DB_VERSION = 17;
    public static final int SMSMMS_DB_VERSION_20 = 2;
    public static final int SMSMMS_DB_VERSION_30 = 3;
    /**
     * Unlike most of its neighbours, this step is not final (as are the 50 and 80 steps), so it is
     * a plain static field rather than a constant folded into callers, and readers see any
     * run-time assignment.
     */
    public static int SMSMMS_DB_VERSION_40 = 4;
    public static int SMSMMS_DB_VERSION_50 = 5;
    public static final int SMSMMS_DB_VERSION_60 = 6;
    public static final int SMSMMS_DB_VERSION_70 = 7;
    public static int SMSMMS_DB_VERSION_80 = 8;
    public static final int SMSMMS_DB_VERSION_90 = 9;
    public static final int SMSMMS_DB_VERSION_100 = 10;
    public static final int SMSMMS_DB_VERSIOIN_110 = 11;
    public static final int SMSMMS_DB_VERSION_120 = 12;
    public static final int SMSMMS_DB_VERSION_130 = 13;
    public static final int SMSMMS_DB_VERSION_140 = 14;
    public static final int SMSMMS_DB_VERSION_150 = 15;
    public static final int SMSMMS_DB_VERSION_160 = 16;

    /**
     * The private constructor blocks instantiation from outside the class; all members are static.
     */
    private SmsmmsMetaData() {
    }

    public static final String THREAD_TABLE_NAME = "threads";

    /**
     * Constants for the threads table. Its column values match ThreadTableField, which has no
     * CC_CODE, so a column renamed in one class must be renamed in the other.
     */
    public static final class ThreadTableMetaData implements BaseColumns {

        public static final String THREAD_TABLE_NAME = SmsmmsMetaData.THREAD_TABLE_NAME;

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + THREAD_TABLE_NAME);

        /**
         * Same base as CONTENT_URI with an extra segment, giving .../threads/disturb.
         */
        public static final Uri CONTENT_QUERY_ALL_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + THREAD_TABLE_NAME + "/disturb");
        
        /**
         * Its path is "IThreads" rather than the table name, so this URI differs from CONTENT_URI.
         */
        public static final Uri INSERT_CONTENT_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/IThreads");

        /**
         * Android MIME form for a cursor holding a single row ("vnd.android.cursor.item/...").
         */
        public static final String CONTENT_THREAD_ITEM_TYPE = "vnd.android.cursor.item/vnd.android.threads";

        /**
         * An SQL ORDER BY fragment sorting ascending on the "modified" column; the other table
         * classes repeat the same value.
         */
        public static final String DEFAULT_SORT_ORDER = "modified ASC";

        /**
         * column
         */
        
        public static final String TIME = "date";
        
        public static final String SNIPPET = "snippet";
        
        public static final String SNIPPETCS = "snippet_cs";
        
        public static final String RECIPIENT = "recipient";
        
        public static final String MSGCOUNT = "message_count";
        
        public static final String READ = "read";
        
        public static final String STATUS = "status";
        
        public static final String TYPE = "type";
        
        public static final String ERROR = "error";
        
        public static final String HASATTACH = "has_attachment";
        
        public static final String THREADTYPE = "thread_type";
        
        public static final String EXTERNSTHREADID = "extern_thread_id";
        
        public static final String RECIPIENTTYPE = "recipient_type";

        /**
         * Same column name as SmsmmsTableMetaData.ADDR_CC_CODE.
         */
        public static final String CC_CODE = "cc_code";
    }

    /**
     * Constants for the smsmms message table; the private constructor blocks instantiation.
     */
    public final static class SmsmmsTableMetaData implements BaseColumns {
        private SmsmmsTableMetaData() {
        }

        public static final String TABLE_NAME = "smsmms";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + TABLE_NAME);

        /**
         * Built from a string ending in "/#", the shape UriMatcher patterns use for one numeric
         * path segment.
         */
        public static final Uri CONTENT_URI_SINGLE = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + TABLE_NAME + "/#");

        /**
         * MIME form for a cursor of many rows ("dir"), paired with CONTENT_ITEM_TYPE for a single
         * row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.android.smsmms";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.android.smsmms";

        public static final String DEFAULT_SORT_ORDER = "modified ASC";
        
        /**
         * Its path, "nondisturbunread", matches no table name here, so it is a separate provider
         * path rather than a table URI.
         */
        public static final Uri UNREAD_NONDISTURB_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/nondisturbunread");

        /**
         * column
         */
        public static final String _ID = "_id";

        public static final String GROUP = "groupid";

        public static final String ADDRESS = "address";

        public static final String BODY = "body";

        public static final String SUBJECT = "subject";

        public static final String ATTACH = "attach";

        public static final String ATTACHTHUMB = "attachthumb";

        public static final String ATTACHENC = "attachenc";

        public static final String ONLYTHUMB = "onlythumb";

        public static final String ATTACHTIME = "attach_time";

        public static final String STATUS = "status";

        public static final String TYPE = "type";

        public static final String READ = "read";

        public static final String DIRECTION = "direction";

        public static final String SEEN = "seen";

        public static final String MSGSIZE = "msgsize";

        public static final String SDSIP = "sdsip";

        public static final String NAS_TID = "nas_tid";

        public static final String THREAD_ID = "thread_id";

        public static final String MSGKEY = "msgkey";

        public static final String ENCRYPTSTATUS = "encryptstatus";

        /**
         * 地址备注名
         */
        public static final String ADDR_NOTE = "addr_note";

        /**
         * CC code
         */
        public static final String ADDR_CC_CODE = "cc_code";
        
        /**
         * Audio Information about the message
         */
        public static final String AUDIOINFO = "audioinfo";
        
        /**
         * Column "time"; by contrast, the threads table's TIME constant holds "date", so the two
         * are not interchangeable.
         */
        public static final String HAP_TIME = "time";
        
        public static final String LATITUDE = "latitude";
        
        public static final String LONGITUDE = "longitude";
        
        public static final String ALTITUDE = "altitude";
    }
    
    /**
     * Constants for the subsmsmms table. Its column names are "address", "attach_time" and
     * "status", all shared with the smsmms table, plus "time", which matches
     * SmsmmsTableMetaData.HAP_TIME.
     */
    public final static class SubsmsmmsTableMetaData implements BaseColumns {
        private SubsmsmmsTableMetaData() {
        }

        public static final String TABLE_NAME = "subsmsmms";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + TABLE_NAME);

        public static final String DEFAULT_SORT_ORDER = "modified ASC";

        /**
         * column
         */
        public static final String TIME = "time";

        public static final String ADDRESS = "address";

        public static final String ATTACHTIME = "attach_time";

        public static final String STATUS = "status";
    }

    /**
     * Constants for the interest table. Its name field is called DOWNLOG_TABLE_NAME but holds
     * "interest", so CONTENT_URI ends in /interest.
     */
    public static final class InterestTableMetaData implements BaseColumns {

        public static final String DOWNLOG_TABLE_NAME = "interest";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + DOWNLOG_TABLE_NAME);

        /**
         * columns
         */
        public static final String _ID = "_id";

        public static final String ADDRESS = "address";

        public static final String THREADTYPE = "thread_type";
        
        public static final String DISTURB = "disturb";
    }

    public static final class ReceiptTableMetaData implements
            BaseColumns {

        public static final String RECEIPT_TABLE_NAME = "receipt";

        public static final Uri CONTENT_URI = Uri
                .parse("content://" + SmsmmsMetaData.AUTHORITY + "/"
                        + RECEIPT_TABLE_NAME);

        /**
         * column
         */

        public static final String ADDRESS = "address";

        public static final String GROUPID = "groupid";

        public static final String PACKETID = "packetid";

        public static final String STATUS = "status";
    }

    /**
     * Constants for the downlog table. Its id columns are spelled "threadid" and "smsmmsid",
     * unlike "thread_id" in smsmms, so each table must be queried with its own constant.
     */
    public static final class DownlogTableMetaData implements BaseColumns {

        public static final String DOWNLOG_TABLE_NAME = "downlog";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + SmsmmsMetaData.AUTHORITY + "/" + DOWNLOG_TABLE_NAME);

        public static final String CONTENT_DOWNLOG_ITEM_TYPE = "vnd.android.cursor.item/vnd.android.threads";

        public static final String DEFAULT_SORT_ORDER = "modified ASC";

        /**
         * column
         */
        public static final String THREADID = "threadid";

        public static final String SMSMMSID = "smsmmsid";

        public static final String TASKID = "taskid";

        public static final String PROGRESS = "progress";

        public static final String DOWNPATH = "downpath";

        public static final String DOWNSTATUS = "downstatus";

        public static final String UPSTATUS = "upstatus";

        public static final String ENCRYPTSTATUS = "encryptstatus";

        public static final String FILENAME = "filename";
    }

    /**
     * Change DB type
     */
    public static final class DBChangeMsgType {

        /**
         * DB Operation TYPE
         */
        public static final String KEY_TYPE = "CHANGE_TYPE";
        public static final String KEY_PRIV_KEYS = "CHANGE_PRIV_KEYS";
        /**
         * The four VALUE_TYPE codes, 0 to 3, are distinct, so a receiver can switch on the int
         * stored under KEY_TYPE.
         */
        public static final int VALUE_TYPE_UPDATE = 0;
        public static final int VALUE_TYPE_DELETE = 1;
        public static final int VALUE_TYPE_INSERT = 2;
        public static final int VALUE_TYPE_TABLE_WHOLE_CHANGE = 3;
    }

    /**
     * URIs and columns for a different provider from AUTHORITY. Both authority constants hold the
     * same string, so the BTRUNC and 3GPP_AND_WITTEN URIs differ only in their paths.
     */
    public static final class GroupScanMetaData implements BaseColumns {

        public static final String AUTHORITY_3GPP_AND_WITTEN = "com.altania.ecluster";
        public static final String AUTHORITY_BTRUNC = "com.altania.ecluster";

        public static final Uri CONTENT_URI_BTRUNC_CURRENT_GROUP = Uri
                .parse("content://" + AUTHORITY_BTRUNC + "/btruncecluster");

        public static final Uri CONTENT_URI_BTRUNC = Uri.parse("content://"
                + AUTHORITY_BTRUNC + "/btrunceclustermembers");

        public static final Uri CONTENT_URI_3GPP_AND_WITTEN = Uri
                .parse("content://" + AUTHORITY_3GPP_AND_WITTEN
                        + "/eclustermembers");

        public static final Uri CONTENT_URI_3GPP_AND_WITTEN_CURRENT_GROUP = Uri
                .parse("content://" + AUTHORITY_3GPP_AND_WITTEN + "/ecluster");

        /**
         * Each BTRUNC column constant below holds the same string as its 3GPP_AND_WITTEN
         * counterpart, so both variants name identical columns.
         */
        public static final String GROUP_NUMBER_3GPP_AND_WITTEN = "group_dn";

        public static final String GROUP_TYPE_3GPP_AND_WITTEN = "group_type";

        public static final String GROUP_SCANNABLE_3GPP_AND_WITTEN = "scannable";

        public static final String CURRENT_GROUP_3GPP_AND_WITTEN = "current_egroup";

        public static final String GROUP_NUMBER_BTRUNC = "group_dn";

        public static final String GROUP_TYPE_BTRUNC = "group_type";

        public static final String GROUP_SCANNABLE_BTRUNC = "scannable";

        public static final String CURRENT_GROUP_BTRUNC = "current_egroup";

        public static final String CURRENT_GROUP_ECLUSTER = "current_ecluster";

        /**
         * Held as the String "1", whereas GROUP_SCAN is the int 1; where types are compared, the
         * two do not match.
         */
        public static final String GROUP_CURRENT = "1";

        public static final int GROUP_SCAN = 1;

        public static final int GROUP_DYNAMIC = 3;
    }
}
