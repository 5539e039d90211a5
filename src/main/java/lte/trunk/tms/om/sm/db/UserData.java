/*
 * Column names and sort orders for the users table; UserOpenHelper creates and migrates that table
 * from these names, and Data inherits _ID from BaseColumns.
 */
package lte.trunk.tms.om.sm.db;

import android.provider.BaseColumns;

/**
 * User database contract
 */
public final class UserData
{

    private UserData(){}

    /**
     * Lists the newest login first; LOGIN_DATE_ASC below lists the oldest login first.
     */
    public static final String DEFAULT_SORT_ORDER = "logintime DESC";

    public static final String LOGIN_DATE_ASC = "logintime ASC";

    public static final class Data implements BaseColumns
    {
        private Data(){}

        public static final String TABLE_NAME = "users";

        /** table column: user id */
        public static final String USER_ID = "username";

        /** table column: userISDN */
        public static final String USER_ISDN = "tun";

        /** table column: logintime  */
        public static final String LOGIN_DATE = "logintime";
        
        /**
         * This and the five columns below are not in the first table layout; the version 4 upgrade
         * adds them.
         */
        public static final String AUTO_LOGIN = "auto_login";
        
        public static final String IS_DEFAULT = "is_default";
        
        public static final String PASSWORD = "password";
        
        public static final String ENCRYPT_KEY = "encrypt_key";
        
        public static final String ENCRYPT_SALT = "encrypt_salt";
        
        public static final String IV = "iv_result";
    }
}
