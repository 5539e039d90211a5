package lte.trunk.tapp.sdk.filex;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the provider authority, database name and column names of the file transfer task table.
 */
public class FileTransferMetaData
{
    /**
     * This is not final, but both content URIs are built from it once, when FileTaskMetaData is
     * initialized. Changing it afterwards does not change those URIs.
     */
    public static  String AUTHORITY =
            "lte.trunk.tapp.platform.file.FileTransferDBProvider";

    /**
     * Volatile, so a name set on one thread is seen by other threads.
     */
    public static volatile String FILETRANSFER_DB_NAME = "fileTask.db";

    public static int LBS_DB_VERSION = 1;

    public static final String FILETRANSFER_TABLE_NAME = "fileTransferTask";

    // private constructor forbidden to be instantiated
    private FileTransferMetaData() {
    }

    /**
     * FileTaskMetaData
     * 
     */
    public static final class FileTaskMetaData implements BaseColumns
    {
        public static final String CONTENT_FILETRANSFER_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.android.threads";

        /**
         * User and default tasks are reached through separate paths on the same authority.
         */
        public static final String USER_CONTENT_SUFFIX = "/fileTransferTask";

        public static final String DEFAULT_CONTENT_SUFFIX =
                "/defaultTransferTask";

        public static final String DEFAULT_SORT_ORDER = "modified ASC";

        /**
         * The content:// style URL for this table
         * 
         */
        public static final Uri USER_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + USER_CONTENT_SUFFIX);

        /**
         * Built the same way as USER_CONTENT_URI, so it depends on the value of AUTHORITY at class
         * initialization.
         */
        public static final Uri DEFAULT_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + DEFAULT_CONTENT_SUFFIX);

        /**
         * The task id column
         */
        public static final String COLUMN_FILETRANS_TASKID = "taskid";

        /**
         * The task type column
         */
        public static final String COLUMN_FILETRANSTASK_TYPE = "taskType";

        /**
         * The url column
         */
        public static final String COLUMN_FILETRANSTASK_URL = "url";
        
        /**
         * The header column
         */
        public static final String COLUMN_FILETRANSTASK_HEAD = "head";        

        /**
         * The file path column
         */
        public static final String COLUMN_FILETRANSTASK_FILEPATH = "filePath";

        /**
         * The tag name column
         */
        public static final String COLUMN_FILETRANSTASK_TAGNAME = "tagName";

        /**
         * The extra column
         */
        public static final String COLUMN_FILETRANSTASK_EXTRA = "extra";

        /**
         * The start time column
         */
        public static final String COLUMN_FILETRANSTASK_STARTTIME = "startTime";

        /**
         * The current size column
         */
        public static final String COLUMN_FILETRANSTASK_CURRENTSIZE =
                "currentSize";

        /**
         * The total size column
         */
        public static final String COLUMN_FILETRANSTASK_TOTALSIZE =
                "totalSize";

        /**
         * The status column
         */
        public static final String COLUMN_FILETRANSTASK_STATUS = "status";
    }
}
