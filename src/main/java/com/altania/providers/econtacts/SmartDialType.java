/*
 * Holds fixed column indexes and query projections for smart-dial lookups, along with static index
 * slots that other code fills in at runtime. A static initializer chooses
 * PROJECTION_DATA_SMART_DIAL_PRIVATE from BuildUtil.isTdTerminal and isPrivacyFeatureEnabled, and
 * getProjection repeats that choice and returns a copy. The mark, subscription and times-contacted
 * indexes are mutable statics shared by every caller with no synchronization. They read as 0 until
 * their setter has been called, so the setters must run before the getters are relied on.
 */
package com.altania.providers.econtacts;

/**
 * This class represents a SmartDialType object. A SmartDialType object contains
 * the information used to display and manage SmartDial Types. This class also
 * includes a set of index and constant values.
 */
public class SmartDialType
{

    /**
     * Positions 0 to 11 for cursor columns; they form a separate numbering from DATA_ID through
     * TIMES_CONTACTED below, which also starts at 0.
     */
    public static final int COLUMN_ID = 0;

    public static final int COLUMN_NUMBER = 1;

    public static final int COLUMN_DATE = 2;

    public static final int COLUMN_DURATION = 3;

    public static final int COLUMN_CALL_TYPE = 4;

    public static final int COLUMN_COUNTRY_ISO = 5;

    public static final int COLUMN_VOICEMAIL_URI = 6;

    public static final int COLUMN_GEOCODED_LOCATION = 7;

    public static final int COLUMN_CACHED_NAME = 8;

    public static final int COLUMN_CACHED_FORMATTED_NUMBER = 9;

    public static final int COLUMN_CACHED_LOOKUP_URI = 10;

    public static final int COLUMN_NUMBER_PRESENTATION = 11;

    /**
     * Not final and never initialized here, so getSubscriptionColumnIndex returns 0 (the same
     * value as COLUMN_ID) until setSubscriptionColumnIndex is called.
     */
    private static int COLUMN_SUBSCRIPTION;

    private static int COLUMN_TIMES_CONTACTED;

    public static final int DEFAULT = -1;

    public static final int NUMBER = 0;

    /*
     * SmartDial Types
     */
    public static final int TYPE_PREDEFINED_CONTACT_NAME_INITIALS = -1;

    /**
     * The predefined smart-dial types are negative (-1 to -3), so they never collide with the
     * positive NAME_* display styles 1 to 4.
     */
    public static final int TYPE_PREDEFINED_CONTACT_NAME_CONTINUOUS = -2;

    public static final int TYPE_PREDEFINED_CONTACT_NUMBER = -3;

    /**
     * The expected show name String type: 1-Initials - 1234567
     */
    public static final int NAME_INITIALS = 1;

    /**
     * The expected show name String type: 3-Initials theContinuingName - 1234567
     */
    public static final int NAME_INITIALS_INBETWEEN = 3;

    /**
     * The expected show name String type: 2-Initials theContinuingName - thenumber
     */
    public static final int NAME_CONTINOUS = 2;

    /**
     * The expected show name String type: 4-Customized
     */
    public static final int NAME_DYNAMIC = 4;

    /**
     * The expected show company String colomn
     */
    public static final int COMPANY = 13;

    /**
     * The trailing numbers are the cursor positions read through DATA_ID through TIMES_CONTACTED,
     * plus COMPANY at 13, giving 14 columns in all.
     */
    static final String[] PROJECTION_DATA_SMART_DIAL = {
            "_id", // 0
            "display_name", // 1
            "sort_key", // 2
            "photo_id", // 3
            "photo_uri", // 4
            "data1", // 5
            "data2", // 6
            "data3", // 7
            "data10", // 8
            "data11", // 9
            "contact_id", // 10
            "lookup", // 11
            "times_contacted", // 12
            ExtendedContactColumns.COMPANY // 13
    };

    /**
     * Same first 13 columns but without company, so index 13 (COMPANY) is past the end of a cursor
     * built from this projection.
     */
    static final String[] PROJECTION_DATA_SMART_DIAL_PUBLIC = {
            "_id", // 0
            "display_name", // 1
            "sort_key", // 2
            "photo_id", // 3
            "photo_uri", // 4
            "data1", // 5
            "data2", // 6
            "data3", // 7
            "data10", // 8
            "data11", // 9
            "contact_id", // 10
            "lookup", // 11
            "times_contacted", // 12
    };

    /**
     * Assigned only in the static initializer, sometimes to one of the two arrays above rather
     * than to a copy of it.
     */
    static String[] PROJECTION_DATA_SMART_DIAL_PRIVATE;

    /**
     * QUERY type index
     */
    public static final int DATA_ID = 0;

    public static final int DISPLAY_NAME = 1;

    public static final int SORT_KEY = 2;

    public static final int PHOTO_ID = 3;

    public static final int PHOTO_URI = 4;

    public static final int PHONE_NUMBER = 5;

    public static final int PHONE_TYPE = 6;

    public static final int PHONE_LABEL = 7;

    public static final int PHONE_DATA10 = 8;

    public static final int PHONE_DATA11 = 9;

    public static final int CONTACT_ID = 10;

    public static final int LOOKUP_KEY = 11;

    public static final int TIMES_CONTACTED = 12;

    /**
     * Yellow page query index
     */
    public static final int YELLOW_PAGE_PHONE_ID = 0;

    public static final int YELLOW_PAGE_PHONE_NAME = 1;

    public static final int YELLOW_PAGE_PHONE_NUMBER = 2;

    public static final int YELLOW_PAGE_PHOTO = 3;

    public static final int YELLOW_PAGE_PHONE_DIAL_MAP = 6;

    private static int MARK_TYPE;

    private static int MARK_CONTENT;

    private static int IS_CLOUD_MARK;

    private static int MARK_COUNT;

    static
    {
        // TD terminals build on the 14-column projection that includes company; other builds use
        // the 13-column public one.
        if (BuildUtil.isTdTerminal())
        {
            if(isPrivacyFeatureEnabled()) {
                // Append the private flag column to the full projection
                PROJECTION_DATA_SMART_DIAL_PRIVATE = new String[PROJECTION_DATA_SMART_DIAL.length + 1];
                // Copies all 14 columns and then places is_private at index 14, giving 15 columns.
                System.arraycopy(PROJECTION_DATA_SMART_DIAL, 0, PROJECTION_DATA_SMART_DIAL_PRIVATE, 0, PROJECTION_DATA_SMART_DIAL.length);
                PROJECTION_DATA_SMART_DIAL_PRIVATE[PROJECTION_DATA_SMART_DIAL.length] = ExtendedContactTableColumns.PRIVATE_CONTACT;
            } else {
                // Shares the same array object; getProjection copies before returning, so callers
                // never hold this shared array.
                PROJECTION_DATA_SMART_DIAL_PRIVATE = PROJECTION_DATA_SMART_DIAL;
            }
        }
        else
        {
            if(isPrivacyFeatureEnabled()) {
                // Same length as the public projection, so no private column is appended on this
                // path.
                PROJECTION_DATA_SMART_DIAL_PRIVATE = new String[PROJECTION_DATA_SMART_DIAL_PUBLIC.length];
                System.arraycopy(PROJECTION_DATA_SMART_DIAL_PUBLIC, 0, PROJECTION_DATA_SMART_DIAL_PRIVATE, 0, PROJECTION_DATA_SMART_DIAL_PUBLIC.length);
            } else {
                PROJECTION_DATA_SMART_DIAL_PRIVATE = PROJECTION_DATA_SMART_DIAL_PUBLIC;
            }
        }
    }

    /**
     * These six getters return whatever the matching setter last stored, or 0 if none has been
     * called.
     */
    public static int getMarkTypeColumnIndex()
    {
        return MARK_TYPE;
    }

    public static int getMarkContentColumnIndex()
    {
        return MARK_CONTENT;
    }

    public static int getIsCloudMarkColumnIndex()
    {
        return IS_CLOUD_MARK;
    }

    public static int getMarkCountColumnIndex()
    {
        return MARK_COUNT;
    }

    public static int getSubscriptionColumnIndex()
    {
        return COLUMN_SUBSCRIPTION;
    }

    public static int getTimesContactedColumnIndex()
    {
        return COLUMN_TIMES_CONTACTED;
    }

    public static void setMarkTypeColumnIndex(int typeColumnIndex)
    {
        MARK_TYPE = typeColumnIndex;
    }

    public static void setMarkContentColumnIndex(int contentColumnIndex)
    {
        MARK_CONTENT = contentColumnIndex;
    }

    public static void setIsCloudMarkColumnIndex(int isCloudMarkColumnIndex)
    {
        IS_CLOUD_MARK = isCloudMarkColumnIndex;
    }

    public static void setMarkCountColumnIndex(int countColumnIndex)
    {
        MARK_COUNT = countColumnIndex;
    }

    public static void setSubscriptionColumnIndex(int subscriptionColumnIndex)
    {
        COLUMN_SUBSCRIPTION = subscriptionColumnIndex;
    }

    public static void setTimesContactedColumnIndex(int timesContactedColumnIndex)
    {
        COLUMN_TIMES_CONTACTED = timesContactedColumnIndex;
    }

    /**
     * Makes the same choice as the static initializer on every call, then returns a fresh copy, so
     * a caller editing the result cannot alter the static projections. For example, on a non-TD
     * build with the privacy check false, it returns a new 13-element array equal to
     * PROJECTION_DATA_SMART_DIAL_PUBLIC.
     */
    public static String[] getProjection()
    {
        String[] ret = null;
        boolean privacyFeatureEnabled = isPrivacyFeatureEnabled();
        if (BuildUtil.isTdTerminal())
        {
            ret = privacyFeatureEnabled ? PROJECTION_DATA_SMART_DIAL_PRIVATE
                    : PROJECTION_DATA_SMART_DIAL;
        }
        else
        {
            ret = privacyFeatureEnabled ? PROJECTION_DATA_SMART_DIAL_PRIVATE
                    : PROJECTION_DATA_SMART_DIAL_PUBLIC;
        }
        String[] strs = new String[ret.length];
        System.arraycopy(ret, 0, strs, 0, ret.length);
        return strs;
    }

    /**
     * Returns false, so every branch that tests it takes the non-private path: the static
     * initializer aliases the base projection, and getProjection selects the full projection on TD
     * or the public one otherwise.
     */
    private static boolean isPrivacyFeatureEnabled() {
        return false;
    }

    /**
     * Returns the position just past the last projected column: 14 on TD, where the full
     * projection spans indexes 0 to 13, and 13 otherwise, where the public projection spans 0 to
     * 12.
     */
    public static int getUniTypeIndex() {
        return BuildUtil.isTdTerminal() ? 14 : 13;
    }

    /**
     * Constants for ExtendedContactTableColumns.
     */
    public interface ExtendedContactTableColumns
    {
        /**
         * Is Private Contact
         */
        public static final String PRIVATE_CONTACT = "is_private";
    }

    /**
     * Constants for ExtendedContactColumns.
     */
    public interface ExtendedContactColumns
    {
        /**
         * The title of a phone contact.
         */
        public static final String TITLE = "title";

        /**
         * The company of a phone contact.
         */
        public static final String COMPANY = "company";
    }
}
