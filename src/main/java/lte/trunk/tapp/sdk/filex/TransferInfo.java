package lte.trunk.tapp.sdk.filex;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * transfer information contains info of takes
 * 
 */
public class TransferInfo
{
    public final static String TAG = "HTTP";
    
    // down load type
    public final static int DOWNLOAD = 0;
    
    // upload type
    public final static int UPLOAD = 1;
    
    // task type
    private int type;

    // 是否为用户级资源
    private boolean isUesr = true;
    
    // 支持断点续传标志位
    private boolean supportBreakResume = true;
    
    // server URL
    private String serverUrl;

    // server local path
    private String localPath;

    // add tagName
    private String tagName;

    // if the transfer task is canceled
    private boolean isClose;

    // extra information of the task
    private String extra; 

    /**
     * Defaults to true, so a task counts as user level unless cleared.
     */
    public boolean isUesr() {
        return isUesr;
    }

    public void setUesr(boolean isUesr) {
        this.isUesr = isUesr;
    }

    /**
     * return type
     * @return int task type
     */
    public int getType()
    {
        return type;
    }

    /**
     * set type
     * @param type task type
     */
    public void setType(int type)
    {
        // Setting UPLOAD clears supportBreakResume, and setting DOWNLOAD later does not restore
        // it. Call setBreakResume after setType if a different value is wanted.
        this.type = type;
        // upload tasks do not support break resume
        if (type == UPLOAD) {
            supportBreakResume = false;
        }
    }

    /**
     * get server URL
     * @return String server URL
     */
    public String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * set server URL
     * @param serverUrl server URL
     */
    public void setServerUrl(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    /**
     * get local path
     * @return String local path
     */
    public String getLocalPath()
    {
        return localPath;
    }

    /**
     * set local path
     * @param localPath local path
     */
    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public TransferInfo()
    {
        // empty default constructor
    }

    /**
     * constructor
     * @param type task type
     * @param serverUrl server URL
     * @param localPath local path
     * @param tagName task label
     */
    public TransferInfo(int type, String serverUrl, String localPath, String tagName)
    {
        super();
        // The type is assigned directly, not through setType. So supportBreakResume keeps its
        // default of true even when the type is UPLOAD.
        this.type = type;
        this.serverUrl = serverUrl;
        this.localPath = localPath;
        this.tagName = tagName;
    }

    public boolean isSupportBreakResume()
    {
        return supportBreakResume;
    }

    public void setBreakResume(boolean supportBreakResume)
    {
        this.supportBreakResume = supportBreakResume;
    }

    public boolean isClose()
    {
        return isClose;
    }

    public void setClose(boolean isCloseFlag)
    {
        this.isClose = isCloseFlag;
    }

    public byte[] serialize()
    {
        MyLog.i(TAG, "serialize");
        return null;
    }

    public void deserialize(byte[] byteAttr)
    {
        MyLog.i(TAG, "deserialize");
    }

    /**
     * object input stream which only resolves white-listed classes
     *
     */
    public final class SecureObjectInputStream extends ObjectInputStream
    {
        /**
         * Holds exact, fully qualified class names as given by ObjectStreamClass.getName(). When
         * it is empty, every class is rejected.
         */
        private ArrayList<String> whiteClassNames = new ArrayList<String>();

        /**
         * constructor
         * @throws IOException <during writing>
         */
        public SecureObjectInputStream() throws IOException
        {
        }

        /**
         * constructor
         * @param in <Input Stream>
         * @param resolveClassNames <Class name>
         * @throws IOException <If transform is not successfully>
         */
        public SecureObjectInputStream(InputStream in, String... resolveClassNames) throws IOException
        {
            super(in);
            // A null varargs array throws NullPointerException here.
            for (String whiteName : resolveClassNames) {
                    whiteClassNames.add(whiteName);
            }
        }
        
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
        {
            // Any class not on the list fails with ClassNotFoundException before the default
            // lookup runs. Nested types, arrays and field types each need their own entry.
            if (!whiteClassNames.contains(desc.getName())) {
                throw new ClassNotFoundException(desc.getName() + " not find");
            }
            return super.resolveClass(desc);
        }
    }

}
