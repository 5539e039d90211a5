/*
 * Describes a video source announced for a group call: the group number, plus the source id and
 * name that AtVideoSourceInfo requires. The no-argument constructor sets all three strings to "",
 * and the three-argument one stores them as given. toString prints each string through
 * SecurityUtils.toSafeText.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.common.utils.SecurityUtils;

/**
 * 组呼视频源提示
 */
public class GrpCallVideoSourceInfo implements AtVideoSourceInfo {
    /**
     * Group number.
     */
    private String grpNum;

    /**
     * identification of the source.
     */
    private String videoSourceId;

    /**
     * 组号码
     * 默认值是 ""
     */
    public String getGrpNum() {
        return grpNum;
    }

    public void setGrpNum(String grpNum) {
        this.grpNum = grpNum;
    }

    /**
     * videoSourceId 视频源id
     * 默认值是 ""
     */
    @Override
    public String getVideoSourceId() {
        return videoSourceId;
    }

    @Override
    public void setVideoSourceId(String videoSourceId) {
        this.videoSourceId = videoSourceId;
    }

    /**
     * videoSourceName 视频源名称
     */
    @Override
    public String getVideoSourceName() {
        return videoSourceName;
    }

    @Override
    public void setVideoSourceName(String videoSourceName) {
        this.videoSourceName = videoSourceName;
    }

    /**
     * 视频源名称
     * 默认值是 ""
     */
    private String videoSourceName;

    public GrpCallVideoSourceInfo() {
        grpNum = "";
        videoSourceId = "";
        // Empty strings rather than null, so getters on a default object return "".
        videoSourceName= "";
    }

    public GrpCallVideoSourceInfo(String grpNum, String videoSourceId, String videoSourceName) {
        this.grpNum = grpNum;
        this.videoSourceId = videoSourceId;
        this.videoSourceName = videoSourceName;
    }

    @Override
    public GrpCallVideoSourceInfo clone() throws CloneNotSupportedException {
        // Object.clone copies the three String references. Strings are immutable, so changing one
        // copy through its setters leaves the other untouched.
        return (GrpCallVideoSourceInfo) super.clone();
    }

    @Override
    public String toString() {
        return "GrpCallVideoSourceInfo{" +
                "grpNum='" +  SecurityUtils.toSafeText(grpNum) + '\'' +
                ", videoSourceId='" + SecurityUtils.toSafeText(videoSourceId) + '\'' +
                ", videoSourceName='" + SecurityUtils.toSafeText(videoSourceName) + '\'' +
                '}';
    }
}
