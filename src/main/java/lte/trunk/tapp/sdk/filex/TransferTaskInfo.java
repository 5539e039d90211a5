/*
 * Holds one transfer task's id, status, byte counts, start time and its TransferInfo. The
 * TransferInfo constructor sets a new task's identity: a random UUID id, USER_HEAD-prefixed when
 * the transfer isUesr(), plus the current time as start time. The no-argument constructor with
 * setters rebuilds a task from stored values.
 */
package lte.trunk.tapp.sdk.filex;

import java.util.UUID;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Trans task header info
 * 
 */
public class TransferTaskInfo {

    /**
     * TransferTaskDBManager routes id-based calls to the user table when an id starts with this
     * prefix.
     */
    public static final String USER_HEAD = "USER_";

    /**
     * Task's status : Ongoing
     */
    public static final int STATUS_ONGOING = 0;

    /**
     * Task's status : Paused by user
     */
    public static final int STATUS_PAUSED = 1;

    /**
     * Task's status : Completed
     */
    public static final int STATUS_COMPLETED = 2;

    /**
     * Task's status : occur error
     */
    public static final int STATUS_ERROR = 3;

    private String taskid;

    private int status;

    /**
     * Sizes start at zero until set from the transfer or the stored row.
     */
    private long totalSize = 0;

    private long currentSize = 0;

    private long startTime;

    private TransferInfo transInfo;

    /**
     * constructor function
     */
    public TransferTaskInfo() {

    }

    /**
     * constructor function
     * @param transInfo transInfo
     */
    public TransferTaskInfo(TransferInfo transInfo) {
        this.transInfo = transInfo;
        // Wall-clock milliseconds; TransferTaskDBManager orders query results by this value.
        this.startTime = System.currentTimeMillis();

        // The prefix is added only when transInfo.isUesr() is true, e.g. "USER_" followed by the
        // UUID; a null transInfo throws here.
        taskid = UUID.randomUUID().toString();
        if (transInfo.isUesr()) {
            this.taskid = USER_HEAD + this.taskid;
        }
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getTaskid() {
        return this.taskid;
    }

    public void setStatus(int status) {
        // Logs both the old and the new status, so even a change to the same value shows in the
        // log.
        MyLog.i("FTTask", "Task status change[" + this.status + "]>>>[" + status
                + "] Task onging(0)/paused(1)/complete(2)/error(3)");
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public TransferInfo getTransInfo() {
        return transInfo;
    }

    public void setTransInfo(TransferInfo transInfo) {
        this.transInfo = transInfo;
    }
}
