package lte.trunk.tms.common.db;

import android.provider.BaseColumns;

/**
 * Column definitions for the users table
 */
public final class UserData
{
    private UserData()
    {
    }
    
    /**
     * Users table
     */
    public static final class Data implements BaseColumns
    {
        /**
         * The table name
         */
        public static final String TABLE_NAME = "users";
        
        private Data()
        {
        }
        
        /**
         * USER_ID: user name
         */
        public static final String USER_ID = "username";
        
        /**
         * USER_PASSWD: userpassword
         */
        public static final String PASSWORD = "password";
        
        /**
         * USER_ISDN: userisdn
         */
        public static final String USER_ISDN = "tun";
        
        /**
         * BTRUNC_USERDN: trunc userisdn
         */
        public static final String BTRUNC_USERDN = "btrunc_userdn";

        /**
         * Country id
         */
        public static final String COUNTRY_ID = "country_id";
        
        /**
         * Cc code
         */
        public static final String CC_CODE = "cc_code";
        
        /**
         * 登录日期
         */
        public static final String LOGIN_DATE = "logintime";
        
        public static final String IS_DEFAULT = "is_default";
        
        public static final String AUTO_LOGIN = "auto_login";
        
        /**
         * Salt used to encrypt the data
         */
        public static final String ENCRYPT_SALT = "encrypt_salt";
        
        /**
         * IV used to encrypt the data
         */
        public static final String IV = "iv_result";
        
        /**
         * Key used to encrypt the data
         */
        public static final String ENCRYPT_KEY = "encrypt_key";
    }
    
    /**
     * 排序
     */
    public static final String DEFAULT_SORT_ORDER = Data.LOGIN_DATE + " DESC";
    
    /**
     * 排序
     */
    public static final String LOGIN_DATE_ASC = Data.LOGIN_DATE + " ASC";
    
}
