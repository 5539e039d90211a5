package lte.trunk.terminal.contacts.netUtils.client.group;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GroupEtagParser: reads the group list ETag (GEtag) of a group list response.
 */
public class GroupEtagParser {

    private final String xmlencode = "UTF-8";

    private final String gEtag = "GEtag";

    /**
     * @return the text of the first GEtag element, or null when the response has none
     */
    public String parse(InputStream is) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, xmlencode);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && gEtag.equals(parser.getName())) {
                return parser.nextText();
            }
            eventType = parser.next();
        }
        return null;
    }
}
