/*
 * Adds typed getters to PushMsg for the OM push command, parameter, task id and URL properties.
 * Each getter casts the stored property to String, so a property stored as another type makes that
 * getter throw ClassCastException.
 */
package lte.trunk.tapp.om;

import java.util.Map;

import lte.trunk.tms.api.push.PushMsg;

public class OmPushMsg extends PushMsg
{
    /**
     * Property keys read by the getters below.
     */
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
