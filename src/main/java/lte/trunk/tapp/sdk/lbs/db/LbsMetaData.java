/*
 * Names the lbs database, its version numbers, and the downlog table's columns and content URI.
 * The database, the content provider and their callers thereby share one set of names.
 */
package lte.trunk.tapp.sdk.lbs.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class LbsMetaData
{
    /**
     * 下载数据库的名字
     */
    public static volatile String LBS_DB_NAME = "lbs.db";
    
    public static final int LBS_DB_VERSION_10 = 1;
    
    /**
     * The current version is 2, between LBS_DB_VERSION_10 (1) and LBS_DB_VERSION_30 (3).
     */
    public static final int LBS_DB_VERSION = 2;
    
    public static final int LBS_DB_VERSION_30 = 3;
    
    /**
     * 表名
     */
    public static final String DOWNLOG_TABLE_NAME = "downlog";
    
    /**
     * Must match the authority the provider is registered under, since CONTENT_URI is built from
     * it.
     */
    public static final String AUTHORITY = "lte.trunk.tapp.lbs.database.LbsDBProvider";
    
    private LbsMetaData()
    {
    }
    
    public static final class DownlogTableMetaData implements BaseColumns
    {
        /**
         * Same value as LbsMetaData.DOWNLOG_TABLE_NAME; CONTENT_URI's path uses this copy.
         */
        public static final String DOWNLOG_TABLE_NAME = "downlog";
        
        /**
         * 内容uri
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + LbsMetaData.AUTHORITY + "/"
                + DOWNLOG_TABLE_NAME);
        
        /**
         * 任务ID
         */
        public static final String TASKID = "taskid";
        
        /**
         * 下载文件ID
         */
        public static final String DOWNFILEID = _ID;
        
        /**
         * 内容类型
         */
        public static final String CONTENT_DOWNLOG_ITEM_TYPE = "vnd.android.cursor.item/vnd.android.threads";
        
        /**
         * 排序
         */
        public static final String DEFAULT_SORT_ORDER = "modified ASC";
        
        /**
         * 文件名
         */
        public static final String FILENAME = "filename";
        
        /**
         * 文件地址全路径
         */
        public static final String FULLFILENAME = "fullfilename";
        
        /**
         * 县级地区编码
         */
        public static final String AREACODE = "areacode";
        
        /**
         * 地区描述
         */
        public static final String AREADESCRIPTION = "areadescription";
        
        /**
         * mAP文件版本
         */
        public static final String FILEVERSION = "fileversion";
        
        /**
         * 文件大小
         */
        public static final String FILESIZE = "filesize";
        
        /**
         *安装类型
         */
        public static final String INSTALLTYPE = "installtype";
        
        /**
         * 加密后的文件下载路径
         */
        public static final String DOWNPATH = "downpath";
        
        /**
         * 下载状态，发起下载的时候需要设置
         */
        public static final String DOWNSTATUS = "downstatus";
        
        /**
         * 加密状态，start：表示开始加密，stop：表示加密结束
         */
        public static final String ENCRYPTSTATUS = "encryptstatus";
        
        /**
         * 已下载的大小
         */
        public static final String CURRENTSIZE = "currentsize";
        
        /**
         * 下载进度
         */
        public static final String PROGRESS = "progress";
        
    }
}
