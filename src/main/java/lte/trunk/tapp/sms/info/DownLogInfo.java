/*
 * Serializable holder for the state of one file download linked to a message thread and message
 * id: the target path, the file name, a progress value, a download status code, an encryption
 * status code and a task id. Every field has a declared default, so a new instance is already an
 * unstarted download, because downstatus starts at 0, which equals DOWNSTATUS_UNSTART. Getters and
 * setters read and write the fields with no checks, and toString reports the numeric fields only.
 */
package lte.trunk.tapp.sms.info;

import java.io.Serializable;

public class DownLogInfo implements Serializable
{
    /**
     * Kept fixed so that serialized instances still deserialize after the class changes; a new
     * value makes existing serialized forms fail to load.
     */
    private static final long serialVersionUID = -4300014298021919247L;
    
    public static final int UPSTATUS_FAIL = -1;
    
    public static final int UPSTATUS_SUCC = 1;
    
    public static final int UPSTATUS_ING = 2;
    
    /**
     * Download codes for downstatus use the same numbers as the upload codes above for fail (-1),
     * success (1) and in progress (2), and add unstarted (0) and paused (3).
     */
    public static final int DOWNSTATUS_FAIL = -1;
    
    public static final int DOWNSTATUS_UNSTART = 0;
    
    public static final int DOWNSTATUS_SUCC = 1;
    
    public static final int DOWNSTATUS_DOWNING = 2;
    
    public static final int DOWNSTATUS_PAUSE = 3;
    
    private String downPath = "";
    
    private String filename = "";
    
    private int threadid = 0;
    
    private int smsmmsid = 0;
    
    private int progress = 0;
    
    private int downstatus = 0;
    
    /**
     * Starts at -1, while every other int field starts at 0.
     */
    private int encryptstatus = -1;
    
    private String taskid = "";
    
    public String getFilename()
    {
        return this.filename;
    }
    
    public void setFilename(String mFilename)
    {
        this.filename = mFilename;
    }
    
    public String getDownPath()
    {
        return downPath;
    }
    
    public void setDownPath(String mDownPath)
    {
        downPath = mDownPath;
    }
    
    /**
     * Get threadid
     * 
     * @return threadid
     */
    public int getThreadid()
    {
        return threadid;
    }
    
    /**
     * Set threadid
     * 
     * @param threadid
     *            to set threadid
     */
    public void setThreadid(int threadid)
    {
        this.threadid = threadid;
    }
    
    /**
     * Get smsmmsid
     * 
     * @return smsmmsid
     */
    public int getSmsmmsid()
    {
        return smsmmsid;
    }
    
    /**
     * Set smsmmsid
     * 
     * @param smsmmsid
     *            to set smsmmsid
     */
    public void setSmsmmsid(int smsmmsid)
    {
        this.smsmmsid = smsmmsid;
    }
    
    public int getProgress()
    {
        return progress;
    }
    
    /**
     * The argument is stored in progress as given, with no range check.
     */
    public void setProgress(int downlength)
    {
        this.progress = downlength;
    }
    
    public int getDownstatus()
    {
        return downstatus;
    }
    
    public void setDownstatus(int downstatus)
    {
        this.downstatus = downstatus;
    }
    
    public int getEncryptstatus()
    {
        return encryptstatus;
    }
    
    public void setEncryptstatus(int encryptstatus)
    {
        this.encryptstatus = encryptstatus;
    }
    
    public String getTaskid()
    {
        return taskid;
    }
    
    public void setTaskid(String taskid)
    {
        this.taskid = taskid;
    }
    
    /**
     * Static accessor that returns the same serialization constant for every instance.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // The output starts with a comma and leaves out downPath, filename and taskid, so only the
        // five int fields appear, e.g.
        // ",threadid=3,smsmmsid=7,progress=50,downstatus=2,encryptstatus=-1".
        buffer.append(",threadid=").append(threadid).append(",smsmmsid=").append(smsmmsid).append(",progress=").append(progress).append(",downstatus=").append(downstatus).append(",encryptstatus=").append(encryptstatus);
        return buffer.toString();
    }
    
}
