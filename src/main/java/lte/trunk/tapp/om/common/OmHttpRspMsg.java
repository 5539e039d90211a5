/*
 * Parses an OM server XML response once, at construction, into fields read back through getters.
 * It extracts the new-version flag, the version URL, the MD5 text, a parameter string,
 * resource-file parameters, a task id and a map of digests keyed by algorithm. Both constructors
 * go through parseHttpRspMsg; the String one wraps the string's bytes in a stream first. Parse
 * errors are logged and not rethrown, so any field not reached stays null and the digest map stays
 * empty.
 */
package lte.trunk.tapp.om.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OmHttpRspMsg {

    private static final String TAG = OmConstants.TAG_OM;

    private static final String XML_ATTR_DIGEST = "algorithm";
    private static final String XML_TAG_NEWVER = "newver";

    private static final String XML_TAG_NEWVERURL = "newverURL";

    private static final String XML_TAG_MD5 = "MD5";

    private static final String XML_TAG_PARAM = "Param";

    private static final String XML_TAG_DIGEST = "Digest";

    private static final String XML_TAG_RESFILE_PARA = "ResfilePara";

    private static final String XML_TAG_RESFILE_PARA_TYPE = "ResfileParaType";

    private static final String XML_TAG_TASKID = "TASKID";

    /**
     * Keyed by the algorithm attribute of each Digest element; when an algorithm repeats, the last
     * value wins.
     */
    private HashMap<String, String> mDigestList = new HashMap<String, String>();

    private String mIsNewVer;
    private String mVerUrl;
    private String mMD5Str;

    private String mParams;

    private String mResfilePara;
    private String mResfileParaType;

    private String mTaskID;

    public OmHttpRspMsg(InputStream inputStream) {
        parseHttpRspMsg(inputStream);
    }

    public OmHttpRspMsg(String response) {
        // getBytes uses the platform default charset while the parser is told UTF-8; on Android
        // the two agree, because the default there is UTF-8.
        InputStream inputStream = new ByteArrayInputStream(response.getBytes());
        parseHttpRspMsg(inputStream);
    }

    public String getVerUrl() {
        return mVerUrl;
    }

    public String getIsNewVer() {
        return mIsNewVer;
    }

    public String getMD5Str() {
        return mMD5Str;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getDigestList() {
        // Returns a shallow copy, so callers cannot add or remove entries in this object's own
        // map.
        return (HashMap<String, String>) mDigestList.clone();
    }

    public String getParams() {
        return mParams;
    }

    /**
     * Tags are matched by name, case-sensitively, wherever they occur in the tree, and a tag that
     * appears more than once keeps its last value. nextText reads an element's text and leaves the
     * parser on its end tag, so the following next() moves past that element. An element that
     * nests child tags makes nextText throw, which ends parsing with whatever fields were read so
     * far.
     */
    private void parseHttpRspMsg(InputStream inputStream) {

        XmlPullParserFactory mXmlPullFactory = null;
        XmlPullParser mXmlParser = null;
        int mXmlEventType = -1;
        String attr = null;

        try {
            mXmlPullFactory = XmlPullParserFactory.newInstance();
            mXmlParser = mXmlPullFactory.newPullParser();
            mXmlParser.setInput(inputStream, "UTF-8");

            mXmlEventType = mXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {

                if (mXmlEventType == XmlPullParser.START_TAG) {

                    attr = mXmlParser.getName();

                    if (XML_TAG_NEWVER.compareTo(attr) == 0) {
                        mIsNewVer = mXmlParser.nextText();
                        MyLog.d(TAG, "has new version---" + mIsNewVer);
                    } else if (XML_TAG_NEWVERURL.compareTo(attr) == 0) {
                        mVerUrl = mXmlParser.nextText();
                        MyLog.d(TAG,
                                "the new version url is---"
                                        + Utils.toSafeText(mVerUrl));
                    } else if (XML_TAG_MD5.compareTo(attr) == 0) {
                        mMD5Str = mXmlParser.nextText();
                    } else if (XML_TAG_PARAM.compareTo(attr) == 0) {
                        mParams = mXmlParser.nextText();
                        MyLog.d(TAG, "the param is ---" + mParams);
                    } else if (XML_TAG_DIGEST.compareTo(attr) == 0) {
                        // A Digest element without the algorithm attribute is stored under a null
                        // key, which HashMap accepts.
                        String digestName = mXmlParser.getAttributeValue(
                                null, XML_ATTR_DIGEST);
                        String digestStr = mXmlParser.nextText();
                        mDigestList.put(digestName, digestStr);
                    } else if (XML_TAG_RESFILE_PARA.compareTo(attr) == 0) {
                        mResfilePara = mXmlParser.nextText();
                    } else if (XML_TAG_RESFILE_PARA_TYPE.compareTo(attr) == 0) {
                        mResfileParaType = mXmlParser.nextText();
                    } else if (XML_TAG_TASKID.compareTo(attr) == 0) {
                        mTaskID = mXmlParser.nextText();
                    }
                }
                mXmlEventType = mXmlParser.next();
            }

        } catch (XmlPullParserException e) {
            MyLog.e(TAG, e.toString());
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
        }

    }

    public String getResfilePara() {
        return mResfilePara;
    }

    public String getResfileParaType() {
        return mResfileParaType;
    }

    public String getTaskID() {
        return mTaskID;
    }

}
