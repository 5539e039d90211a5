/*
 * Holds one map download record as a plain serializable bean: file identity (id, task id, names,
 * path), area code and description, version, total and completed size, progress, status and
 * install type. Every field starts at zero or an empty string, so getters never return null until
 * a setter stores one. convert2MapInfo copies these values into an SDK MapInfo, and toString gives
 * a short log line.
 */
package lte.trunk.tapp.lbs.map;

import java.io.Serializable;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.MapInfo;

public class DownLogInfo implements Serializable {
    /**
     * Fixed serial version, so instances written by Java serialization stay readable while the
     * field set stays compatible; changing it makes previously serialized records fail to load.
     */
    private static final long serialVersionUID = -4300014298021919247L;
    /**
     * Status value 0, which is also the default of downstatus, so a fresh record reads as this
     * status until setDownstatus changes it.
     */
    public static final int DOWNSTATUS_DOWNING = 0;

    private int downfileid = 0;
    private String taskId = "";
    private String downPath = "";
    private String filename = "";
    private String fullfilename = "";
    private String areacode = "";
    private String areadescription = "";// 地图区域描述
    private String fileversion = "";
    private long filesize = 0;// 地图大小
    private int progress = 0;
    private int downstatus = 0;
    private long currentsize = 0; // 真实的下载完成的大小
    private int installType = 0; // 地图安装类型

    public int getDownFileId() {
        return downfileid;
    }

    public void setDownFileId(int downfileid) {
        this.downfileid = downfileid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String name) {
        filename = name;
    }

    public String getFullFilename() {
        return fullfilename;
    }

    public void setFullFilename(String fullname) {
        fullfilename = fullname;
    }

    /**
     * @return the downPath
     */
    public String getDownPath() {
        return downPath;
    }

    /**
     * @param downPath
     *            the downPath to set
     */
    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    /**
     * @return the areacode
     */
    public String getAreacode() {
        return areacode;
    }

    /**
     * @param areacode
     *            the areacode to set
     */
    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    /**
     * @return the areadescription
     */
    public String getAreaDescription() {
        return areadescription;
    }

    /**
     * @param areadescription
     *            the areadescription to set
     */
    public void setAreaDescription(String areadescription) {
        this.areadescription = areadescription;
    }

    /**
     * @return the fileversion
     */
    public String getFileVersion() {
        return fileversion;
    }

    /**
     * @param fileversion
     *            the fileversion to set
     */
    public void setFileVersion(String fileversion) {
        this.fileversion = fileversion;
    }

    /**
     * @return the filesize
     */
    public long getFileSize() {
        return filesize;
    }

    /**
     * @param filesize
     *            the filesize to set
     */
    public void setFileSize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @param downlength
     *            the progress to set
     */
    public void setProgress(int downlength) {
        // Stored as given, with no clamping or range check.
        progress = downlength;
    }

    /**
     * @return the downstatus
     */
    public int getDownstatus() {
        return downstatus;
    }

    /**
     * @param downstatus
     *            the downstatus to set
     */
    public void setDownstatus(int downstatus) {
        this.downstatus = downstatus;
    }

    /**
     * 真实的下载完成的大小
     */
    public long getCurrentSize() {
        return currentsize;
    }

    public void setCurrentSize(long currentsize) {
        this.currentsize = currentsize;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int pinstallType) {
        installType = pinstallType;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // The text starts with a comma and leaves out the id, task id, names, path, current size
        // and install type; only the area description goes through Utils.toSafeText before
        // logging.
        StringBuffer sb = new StringBuffer();
        sb.append(",areacode=").append(areacode).append(",areadescription=")
                .append(Utils.toSafeText(areadescription)).append(",fileversion=")
                .append(fileversion).append(",filesize=").append(filesize).append(",progress=")
                .append(progress).append(",downstatus=").append(downstatus);
        return sb.toString();
    }

    /**
     * Name, area code, description, version and size go to the constructor, then full name,
     * status, progress, log id, install type and current size are set; task id and download path
     * are not carried over.
     */
    public MapInfo convert2MapInfo() {
        MapInfo mapInfo = new MapInfo(getFilename(), getAreacode(), getAreaDescription(),
                getFileVersion(), getFileSize());

        mapInfo.setFullFileName(getFullFilename());
        mapInfo.setStatus(getDownstatus());
        mapInfo.setProgress(getProgress());
        mapInfo.setmLogId(getDownFileId());
        mapInfo.setmInstallType(getInstallType());
        mapInfo.setCurrentSize(getCurrentSize());
        return mapInfo;

    }

}
