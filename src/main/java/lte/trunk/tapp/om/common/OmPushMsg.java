/*
 * Gives typed access to an OM push message. Both constructors pass their input to PushMsg, and
 * each getter reads one property key and casts the value to String. A value of another type under
 * any of these keys makes the getter throw ClassCastException.
 */
package lte.trunk.tapp.om.common;

import java.util.Map;

import lte.trunk.tms.api.push.PushMsg;

public class OmPushMsg extends PushMsg
{

    public static final String REPORT_PROPERTY_PUSHMSGCMD = "pushmsgcmd";

    public static final String REPORT_PROPERTY_PARA = "para";

    public static final String REPORT_PROPERTY_TASKID = "taskid";

    public static final String REPORT_PROPERTY_URL = "url";

    public OmPushMsg(Map<String, Object> parsedpushmsg)
    {
        super(parsedpushmsg);
    }

    public OmPushMsg(PushMsg pushMsg)
    {
        super(pushMsg);
    }

    public String getPushMsgCmd()
    {
        return (String) getProperty(REPORT_PROPERTY_PUSHMSGCMD);
    }

    public String getPara()
    {
        return (String) getProperty(REPORT_PROPERTY_PARA);
    }

    public String getTaskId()
    {
        return (String) getProperty(REPORT_PROPERTY_TASKID);
    }

    public String getUrl()
    {
        return (String) getProperty(REPORT_PROPERTY_URL);
    }

}
