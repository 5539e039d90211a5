/*
 * Typed view over a camera-list push message: both constructors hand the parsed property map or an
 * existing PushMsg to the base class, and each getter reads one property by its key constant.
 */
package lte.trunk.tapp.video.camera;

import java.util.Map;

import lte.trunk.tms.api.push.PushMsg;

public class CameraListPushManager extends PushMsg {
    /**
     * 上报的属性信息Key：Etag
     */
    public static final String REPORT_PROPERTY_ETAG = "Etag";
    /**
     * 上报的属性信息Key：para
     */
    public static final String REPORT_PROPERTY_PARA = "para";
    /**
     * 上报的属性信息Key：pushmsgcmd
     */
    public static final String REPORT_PROPERTY_PUSHMSGCMD = "pushmsgcmd";
    /**
     * 上报的属性信息Key：taskid
     */
    public static final String REPORT_PROPERTY_TASKID = "taskid";
    /**
     * 上报的属性信息Key：url
     */
    public static final String REPORT_PROPERTY_URL = "url";

    public CameraListPushManager(
            Map<String, Object> parsedpushmsg) {
        super(parsedpushmsg);
    }

    public CameraListPushManager(PushMsg pushMsg) {
        super(pushMsg);
    }

    /**
     * If getProperty returns null the result is null, since casting null succeeds; a stored
     * non-String value makes the cast throw ClassCastException.
     */
    public String getPushMsgCmd() {
        return (String) getProperty(REPORT_PROPERTY_PUSHMSGCMD);
    }

    public String getPara() {
        return (String) getProperty(REPORT_PROPERTY_PARA);
    }

    public String getEtag() {
        return (String) getProperty(REPORT_PROPERTY_ETAG);
    }

    public String getTaskId() {
        return (String) getProperty(REPORT_PROPERTY_TASKID);
    }

    public String getUrl() {
        return (String) getProperty(REPORT_PROPERTY_URL);
    }
}
