/*
 * Reads an XML reply with a pull parser once, at construction, and stores the text of recognised
 * elements in fields that the getters return. Every element is visited in document order
 * regardless of nesting. An element whose name exactly and case-sensitively equals one of the tag
 * constants has its text captured, and all others are passed over. Parse and I/O errors are logged
 * rather than thrown, so a malformed or truncated reply yields an object holding whatever was read
 * before the failure and null for everything else.
 */
package lte.trunk.tapp.om;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.log.MyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsed XML response from the OM platform
*/
public class OmHttpRspMsg
{
    private static final String TAG = "OM";

    private static final String XML_TAG_NEWVER = "newver";
    private static final String XML_TAG_NEWVERURL = "newverURL";
    private static final String XML_TAG_MD5 = "MD5";
    private static final String XML_TAG_PARAM = "Param";
    private static final String XML_TAG_DIGEST = "Digest";
    private static final String XML_ATTR_DIGEST = "algorithm";
    private static final String XML_TAG_RESFILE_PARA = "ResfilePara";
    private static final String XML_TAG_RESFILE_PARA_TYPE = "ResfileParaType";
    private static final String XML_TAG_TASKID = "TASKID";
    private static final String XML_TAG_TASKSTATUS = "TaskStatus";

    private String mIsNewVer;
    private String mVerUrl;
    private String mMD5Str;
    private String mParams;
    /**
     * Digest values are keyed by each Digest element's algorithm attribute. A repeated algorithm
     * keeps the last value, and a Digest without that attribute is stored under a null key.
     */
    private HashMap<String, String> mDigestList = new HashMap<String, String>();
    private String mResfilePara;
    private String mResfileParaType;
    private String mTaskID;
    private String mTaskStatus;

    /**
     * @param respStream response content
     */
    public OmHttpRspMsg(InputStream respStream) 
    {
        parseHttpRspMsg(respStream);
        return;
    }

    /**
     * The string is turned into bytes with the platform default charset through getBytes, then
     * parsed exactly like a stream.
     */
    public OmHttpRspMsg(String response) 
    {
        parseHttpRspMsg(new ByteArrayInputStream(response.getBytes()));
        return;
    }

    /**
     * @return the mVerUrl
     */
    public String getVerUrl() 
    {
        return mVerUrl;
    }

    /**
     * @return the mIsNewVer
     */
    public String getIsNewVer()
    {
        return mIsNewVer;
    }

    /**
     * @return the mMD5Str
     */
    public String getMD5Str()
    {
        return mMD5Str;
    }
    
    /**
     * @return the mDigestList
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getDigestList()
    {
        // Returns a shallow copy, so callers can add or remove entries without changing this
        // object's map.
        return (HashMap<String, String>)mDigestList.clone();
    }

    /**
     * @return the mParams
     */
    public String getParams() 
    {
        return mParams;
    }

    /**
     * parse response content
     * 
     * @param respStream   response content
     */
    private void parseHttpRspMsg(InputStream respStream) 
    {
        XmlPullParser  myXmlParser = null;
        int             mXmlEventType;
        String          attr;
        XmlPullParserFactory xmlPullFactory = null;
        String          digestName = null;
        String          digestStr = null;

        try 
        {    
            xmlPullFactory = XmlPullParserFactory.newInstance();
            myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(respStream, "UTF-8");
            // The loop starts at the first event after the document start and advances one event
            // per pass until END_DOCUMENT.
            mXmlEventType = myXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT)
            {
                 if (XmlPullParser.START_TAG == mXmlEventType) 
                 {
                     // Each matching branch reads the element's text with nextText, which leaves
                     // the parser on that element's end tag, so the next() at the bottom moves
                     // past it. If a matched element contains child elements, nextText throws and
                     // parsing stops in the catch. A tag that appears more than once overwrites
                     // its earlier value.
                     attr = myXmlParser.getName();
                     if (0 == XML_TAG_NEWVER.compareTo(attr))
                     {
                         mIsNewVer = myXmlParser.nextText();
                         MyLog.d(TAG, "has new version---" + mIsNewVer);
                     }
                     else if (0 == XML_TAG_NEWVERURL.compareTo(attr))
                     {
                          mVerUrl = myXmlParser.nextText();
                          MyLog.d(TAG, "the new version url is---" + LogUtils.toSafeText(mVerUrl));
                     } 
                     else if (0 == XML_TAG_MD5.compareTo(attr))
                     {
                         mMD5Str = myXmlParser.nextText();
                     }
                     else if (0 == XML_TAG_PARAM.compareTo(attr))
                     {
                         mParams = myXmlParser.nextText();
                         MyLog.d(TAG, "the param is ---" + mParams);
                     }
                     else if (0 == XML_TAG_DIGEST.compareTo(attr))
                     {
                         // getAttributeValue with a null namespace returns null when the attribute
                         // is absent; the text is still read and stored.
                         digestName = myXmlParser.getAttributeValue(null, XML_ATTR_DIGEST);
                         digestStr  = myXmlParser.nextText();
                         mDigestList.put(digestName, digestStr);
                     }
                     else if (0 == XML_TAG_RESFILE_PARA.compareTo(attr))
                     {
                         mResfilePara = myXmlParser.nextText();
                     }
                     else if (0 == XML_TAG_RESFILE_PARA_TYPE.compareTo(attr))
                     {
                         mResfileParaType = myXmlParser.nextText();
                     }
                     else if (0 == XML_TAG_TASKID.compareTo(attr))
                     {
                         mTaskID = myXmlParser.nextText();
                     }
                     else if (0 == XML_TAG_TASKSTATUS.compareTo(attr))
                     {
                         mTaskStatus = myXmlParser.nextText();
                     }
                 }
                 
                 mXmlEventType = myXmlParser.next();
            }
        }
        
        catch (XmlPullParserException e) 
        {
            // No exception leaves the constructor, so callers have to null-check each getter's
            // result instead of catching an error.
            MyLog.e(TAG, e.toString());
        }
        catch (IOException e) 
        {
            MyLog.e(TAG, e.toString());
        }
    }

    /**
     * @return the mResfilePara
     */
    public String getResfilePara() 
    {
        return mResfilePara;
    }

    /**
     * @return the mResfileParaType
     */
    public String getResfileParaType() 
    {
        return mResfileParaType;
    }

    /**
     * @return the mTaskID
     */
    public String getTaskID()
    {
        return mTaskID;
    }

    /**
     * @return the mTaskStatus
     */
    public String getTaskStatus()
    {
        return mTaskStatus;
    }
}
