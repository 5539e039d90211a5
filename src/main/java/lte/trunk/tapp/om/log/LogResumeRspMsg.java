/*
 * Parses a resume-query XML response from a stream with a pull parser. It keeps the text of
 * TaskStatus, UploadedLength, TASKID and URL elements, matched by exact case-sensitive name at any
 * depth; a repeated element overwrites the earlier value. Fields keep their defaults until a
 * matching element is read: status NonExistent, length -1, and null ID and URL. Any parse, I/O or
 * number error is logged and ends parsing, keeping the values read so far.
 */
package lte.trunk.tapp.om.log;

import java.io.IOException;
import java.io.InputStream;

import lte.trunk.tapp.sdk.log.MyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LogResumeRspMsg {
    private static final String TAG = "OM";

    private static final String XML_TAG_TASKSTATUS = "TaskStatus";

    private static final String XML_TAG_UPLOADEDLENGTH = "UploadedLength";

    private static final String XML_TAG_TASKID = "TASKID";

    private static final String XML_TAG_URL = "URL";

    public static final String LOG_TASKSTATUS_NONEXISTENT = "NonExistent";

    public static final String LOG_TASKSTATUS_ONGOING = "Ongoing";

    private String mTaskStatus = LOG_TASKSTATUS_NONEXISTENT;

    private String mTaskId;

    private String mUrl;

    private int mUploadedLength = -1;

    public String getTaskStatus() {
        return mTaskStatus;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * A null stream leaves every field unchanged. The stream is never closed here, so the caller
     * keeps ownership of it.
     */
    public void parseResponse(InputStream respStream) {
        if (respStream == null) {
            return;
        }

        try {

            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            // UTF-8 is forced, whatever encoding the XML declaration names.
            myXmlParser.setInput(respStream, "UTF-8");
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {

                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (XML_TAG_TASKSTATUS.compareTo(attr) == 0) {
                        // nextText returns the element's text and moves the parser to its end tag,
                        // so the following next() continues after the element.
                        mTaskStatus = myXmlParser.nextText();
                    } else if (XML_TAG_UPLOADEDLENGTH.compareTo(attr) == 0) {
                        // A non-numeric length throws NumberFormatException, which stops the loop;
                        // later elements such as TASKID or URL are then never read.
                        mUploadedLength = Integer.parseInt(myXmlParser.nextText());
                    } else if (XML_TAG_TASKID.compareTo(attr) == 0) {
                        mTaskId = myXmlParser.nextText();
                    } else if (XML_TAG_URL.compareTo(attr) == 0) {
                        mUrl = myXmlParser.nextText();
                    }

                }

                mXmlEventType = myXmlParser.next();

            }
        } catch (XmlPullParserException ex) {
            MyLog.e(TAG, ex.toString());
        } catch (IOException ex) {
            MyLog.e(TAG, ex.toString());
        } catch (NumberFormatException ex) {
            MyLog.e(TAG, ex.toString());
        } catch (Exception ex) {
            MyLog.e(TAG, ex.toString());
        }

    }

    @Override
    public String toString() {
        return "LogResumeRspMsg{" + "mTaskStatus='" + mTaskStatus + '\'' + ", mUploadedLength="
                + mUploadedLength + '}';
    }

}
