/*
 * Pulls single values and small records out of XML bodies. Most methods pass a body and tag names
 * from XmlConstant to one of two private getXmlValueByElement overloads, which run an
 * XmlPullParser over a StringReader and return the first text after the wanted start tag, or an
 * empty string on null input, no match or a parse error. Announcements are gathered by a separate
 * pull loop that tracks which child element it is inside. The affiliation and location bodies are
 * instead scanned line by line with Scanner and substring searches, so each tag they need must sit
 * on its own line.
 */
package lte.trunk.tapp.platform.sip.ua.mcptt;

import static lte.trunk.tapp.platform.sip.ua.mcptt.XmlConstant.*;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.AnnounceMentData;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    private static final String TAG = "XmlParse";

    /**
     * Uses the exact, case-sensitive lookup, so the tag must be spelled session-type exactly.
     */
    public static String parseSessionTypeFromMcpttInfo(String mcpttInfoStr) {
        return getXmlValueByElement(mcpttInfoStr, SESSION_TYPE);
    }

    /**
     * When the flag is true, the id is the mcpttURI text under mcptt-calling-group-id; otherwise
     * it is the mcpttURI text under mcptt-request-uri. Both names are matched without regard to
     * case.
     */
    static String parseGroupIdFromMcpttInfo(String mcpttInfoStr, boolean eappVersionIsBiggerThan510) {
        MyLog.i(TAG, "parseGroupIdFromMcpttInfo, eappVersionIsBiggerThan510 = " + eappVersionIsBiggerThan510);
        if (eappVersionIsBiggerThan510) {
            return getXmlValueByElement(mcpttInfoStr, MCPTT_CALLING_GROUP_ID, MCPTT_URI);
        }
        return getXmlValueByElement(mcpttInfoStr, MCPTT_REQUEST_URI, MCPTT_URI);
    }

    static String parseCallingUserIdFromMcpttInfo(String mcpttInfoStr) {
        return getXmlValueByElement(mcpttInfoStr, MCPTT_CALLING_USER_ID);
    }

    /**
     * indType names the parent element, and the result is the text of its mcpttBoolean child; for
     * example, <emergency-ind><mcpttBoolean>true</mcpttBoolean></emergency-ind> with emergency-ind
     * gives true, and an absent element gives an empty string.
     */
    static String parseIndFromMcpttInfo(String mcpttInfoStr, String indType) {
        return getXmlValueByElement(mcpttInfoStr, indType, MCPTT_BOOLEAN);
    }

    static String parsetemporaryIndFromPrivateInfo(String privateInfoStr) {
        return getXmlValueByElement(privateInfoStr, PRIVATE_TEMPORARY_IND, MCPTT_BOOLEAN);
    }

    /**
     * Builds one AnnounceMentData per closed announcement element from the text of its TMGI, QCI
     * and mbms-service-areas children. A missing child leaves an empty string, a null body gives
     * an empty list, and a parse error keeps the entries that were finished before it.
     */
    static ArrayList<AnnounceMentData> parseAnnouncementsFromMcpttMbmsUsageInfo(String mcpttMbmsUsageInfo) {
        ArrayList<AnnounceMentData> announcementList = new ArrayList<>();
        if (mcpttMbmsUsageInfo == null) {
            return announcementList;
        }
        StringReader xmlReader = null;
        try {
            xmlReader = new StringReader(mcpttMbmsUsageInfo);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(xmlReader);

            int eventType = parser.getEventType();

            // The flags record which child the current text belongs to, and the three values are
            // reset after each announcement so that nothing carries over into the next entry.
            boolean isAnnouncement = false;
            boolean isAnnouncementTmgi = false;
            String announcementTmgi = "";
            boolean isAnnouncementQci = false;
            String announcementQci = "";
            boolean isInSA = false;
            String announcmentSA = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String eName = parser.getName();
                    if (MCPTT_ANNOUNCEMENT.equalsIgnoreCase(eName)) {
                        isAnnouncement = true;
                    }
                    // Child tags count only inside an announcement, so a TMGI element elsewhere in
                    // the body is ignored.
                    if (isAnnouncement) {
                        if (MCPTT_TMGI.equalsIgnoreCase(eName)) {
                            isAnnouncementTmgi = true;
                        } else if (MCPTT_QCI.equalsIgnoreCase(eName)) {
                            isAnnouncementQci = true;
                        } else if (MCPTT_SA.equalsIgnoreCase(eName)) {
                            isInSA = true;
                        }
                    }
                }

                // Each text event overwrites the field it belongs to, so only the last text seen
                // inside a child is kept.
                if (eventType == XmlPullParser.TEXT && isAnnouncement) {
                    if (isAnnouncementTmgi) {
                        announcementTmgi = parser.getText();
                    } else if (isAnnouncementQci) {
                        announcementQci = parser.getText();
                    } else if (isInSA) {
                        announcmentSA = parser.getText();
                    }
                }

                if (eventType == XmlPullParser.END_TAG && isAnnouncement) {
                    String eName = parser.getName();
                    if (MCPTT_ANNOUNCEMENT.equalsIgnoreCase(eName)) {
                        isAnnouncement = false;
                        AnnounceMentData announceMentData = new AnnounceMentData();
                        // Only the TMGI, QCI and service-area values are supplied; the other three
                        // positions are passed null.
                        announceMentData.copyValue(announcementTmgi, null, announcementQci, announcmentSA, null, null);
                        announcementList.add(announceMentData);

                        announcementTmgi = "";
                        announcementQci = "";
                        announcmentSA = "";
                    } else if (MCPTT_TMGI.equalsIgnoreCase(eName)) {
                        isAnnouncementTmgi = false;
                    } else if (MCPTT_QCI.equalsIgnoreCase(eName)) {
                        isAnnouncementQci = false;
                    } else if (MCPTT_SA.equalsIgnoreCase(eName)) {
                        isInSA = false;
                    }
                }

                // Advances exactly one event per pass, so start, text and end events are each
                // handled in turn until END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            MyLog.i(TAG, "parseAnnouncementsFromMcpttMbmsUsageInfo with exception: " + e.getClass().getSimpleName());
        } finally {
            if (xmlReader != null) {
                xmlReader.close();
            }
        }
        return announcementList;
    }

    static String parseGpmsFromMcpttMbmsUsageInfo(String mcpttMbmsUsageInfo) {
        return getXmlValueByElement(mcpttMbmsUsageInfo, MCPTT_GPMS);
    }

    static String parseScopeFromMcpttMbmsUsageInfo(String mcpttMbmsUsageInfo) {
        return getXmlValueByElement(mcpttMbmsUsageInfo, MCPTT_SCOPE);
    }

    /**
     * Fills an AffiliatedGroupInfo by scanning line by line rather than parsing XML. The mcptt id
     * is the text between the first and last double quote on the tuple line, so <tuple
     * id="sip:a@b"> gives sip:a@b. A null body makes the Scanner constructor throw
     * NullPointerException.
     */
    static AffiliatedGroupInfo parseAffiliatedGroupInfoFromMcpttNotifyInfo(String affiliatedGroupInfo) {
        String mcpttId = "";
        HashMap<String, String> mAffiliatedGroup = new HashMap<>();
        String ueScanSwitch = null;
        Scanner scan = new Scanner(affiliatedGroupInfo);

        while (scan.hasNextLine()) {
            String text = scan.nextLine();
            if (text.contains("tuple id=")) {
                int firstIndex = text.indexOf("\"") + 1;
                int lastIndex = text.lastIndexOf("\"");
                // A line with fewer than two quotes leaves lastIndex at or below firstIndex, and
                // the id found so far is kept.
                if (lastIndex > firstIndex) {
                    mcpttId = text.substring(firstIndex, lastIndex);
                }
            } else if (text.contains("mcpttPI10:affiliation group=")) {
                // Splitting on quotes puts each attribute value right after the piece that holds
                // its name. For example, <mcpttPI10:affiliation group="g1" status="affiliated"/>
                // splits into five pieces, so group= is followed by g1 and status= by affiliated.
                String[] splitString = text.split("\"");
                String groupNum = "";
                String status = "";

                for (int i = 0; i < splitString.length; i++) {
                    String value = splitString[i];
                    // The last piece has nothing after it to read as a value, so the loop stops
                    // there.
                    if (i + 1 >= splitString.length) {
                        break;
                    }
                    if (value.contains("group=")) {
                        groupNum = splitString[i + 1];
                    } else if (value.contains("status=")) {
                        status = splitString[i + 1];
                    }
                }
                // An attribute missing from the line is stored as an empty string, and a group
                // that appears again overwrites its earlier status.
                mAffiliatedGroup.put(groupNum, status);
            } else if (text.contains("<UEScanningSwitch>")) {
                // Takes the text between the first > and the last <, so
                // <UEScanningSwitch>on</UEScanningSwitch> gives on; ueScanSwitch stays null when
                // the element never appears.
                int firstIndex = text.indexOf(">") + 1;
                int lastIndex = text.lastIndexOf("<");
                if (lastIndex > firstIndex) {
                    ueScanSwitch = text.substring(firstIndex, lastIndex);
                    MyLog.i(TAG, "UEScanningSwitch=" + ueScanSwitch);
                }
            }
        }
        return new AffiliatedGroupInfo(mcpttId, mAffiliatedGroup, ueScanSwitch);
    }

    /**
     * Each line inside a NonEmergencyLocationInformation block that names a known element sets
     * that report flag to 1, and a PeriodicReport line sets the period.
     */
    static LocationConfigInfo parseLocationInfoFromMcpttLocationUsageInfo(String mcpttLocationUsageInfo) {
        Scanner scan = new Scanner(mcpttLocationUsageInfo);
        LocationConfigInfo locationConfigInfo = new LocationConfigInfo();
        while (scan.hasNextLine()) {

            String text = scan.nextLine();
            if (text.contains("<NonEmergencyLocationInformation>")) {
                while (scan.hasNextLine()) {
                    String textConfig = scan.nextLine();
                    // Matching is by substring and the first match wins, so a line naming two of
                    // these elements sets only one flag. The inner loop ends at the closing tag or
                    // at the end of input.
                    if (textConfig.contains("ServingEcgi")) {
                        locationConfigInfo.setServingEcgiReport(1);
                    } else if (textConfig.contains("NeighbouringEcgi")) {
                        locationConfigInfo.setNeighbouringEcgiReport(1);
                    } else if (textConfig.contains("MbmsSaId")) {
                        locationConfigInfo.setMbmsSaIdReport(1);
                    } else if (textConfig.contains("MbsfnArea")) {
                        locationConfigInfo.setMbsfnAreaReport(1);
                    } else if (textConfig.contains("GeographicalCoordinate")) {
                        locationConfigInfo.setGeographicalCoordinateReport(1);
                    } else if (textConfig.contains("</NonEmergencyLocationInformation>")) {
                        break;
                    }
                }
            }

            // The inner loop has already consumed the lines of the block, so this test sees only
            // lines outside it. The text between the first > and the first </ is the period:
            // <PeriodicReport> 30 </PeriodicReport> gives 30 after trim.
            if (text.contains("PeriodicReport")) {
                int start = text.indexOf(">") + 1;
                int end = text.indexOf("</");
                // start > 0 means a > was found, and end >= start skips lines where </ is missing
                // or comes first, such as an opening or closing tag alone on its line.
                if (start > 0 && end >= start) {
                    try {
                        int periodic = Integer.valueOf(text.substring(start, end).trim());
                        locationConfigInfo.setLocationPeriodic(periodic);
                    } catch (NumberFormatException e) {
                        MyLog.i(TAG, "parseLocationInfoFromMcpttLocationUsageInfo with exception: "
                                + e.getClass().getSimpleName());
                    }
                }
            }

        }

        scan.close();
        return locationConfigInfo;
    }

    /**
     * The pr: prefix is part of the name being matched, because the factory's default parser is
     * not namespace-aware and getName() returns the prefixed tag name.
     */
    static String parseOrigPsi(String xml) {
        String value = getXmlValueByElement(xml, "pr:origPartPSI");
        MyLog.i(TAG, "parseOrigPsi value=" + Utils.toSafeText(value));
        return value;
    }

    static String parsePreestablishedPSI(String xml) {
        String value = getXmlValueByElement(xml, "pr:preestablishedPSI");
        MyLog.i(TAG, "parsePreestablishedPSI value=" + Utils.toSafeText(value));
        return value;
    }

    public static String parseSipCore(String xml) {
        return getXmlValueByElement(xml, "pr:sip-core");
    }

    /**
     * Returns the text of the first TEXT event after the first start tag whose name equals element
     * exactly. The element is expected to hold its text directly, since whatever text comes next
     * after its start tag is returned.
     */
    private static String getXmlValueByElement(String xml, String element) {
        String value = "";
        if (xml == null || element == null) {
            return value;
        }
        StringReader xmlReader = null;
        try {
            xmlReader = new StringReader(xml);

            // A new factory and parser are created on every call, so no parser state is shared
            // between calls.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(xmlReader);

            int eventType = parser.getEventType();
            boolean isElement = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String eName = parser.getName();
                    if (eName != null && eName.equals(element)) {
                        isElement = true;
                    }
                }

                if (eventType == XmlPullParser.TEXT && isElement) {
                    // Breaking here returns the first occurrence, so later elements with the same
                    // name are ignored.
                    value = parser.getText();
                    break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            MyLog.i(TAG, "getXmlValueByElement with exception: " + e.getClass().getSimpleName());
        } finally {
            if (xmlReader != null) {
                xmlReader.close();
            }
        }
        return value;
    }

    /**
     * Like the single-name lookup, but the element only counts after a start tag of parent, and
     * both names are compared without regard to case. For example,
     * <mcptt-request-uri><mcpttURI>sip:g@x</mcpttURI></mcptt-request-uri> with those two names
     * gives sip:g@x.
     */
    private static String getXmlValueByElement(String xml, String parent, String element) {
        String value = "";
        if (xml == null || parent == null || element == null) {
            return value;
        }
        StringReader xmlReader = null;
        try {
            xmlReader = new StringReader(xml);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(xmlReader);

            int eventType = parser.getEventType();
            boolean isParent = false;
            boolean isElement = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String eName = parser.getName();
                    // Calling equalsIgnoreCase on the non-null argument means a null name from
                    // getName() simply fails to match.
                    if (parent.equalsIgnoreCase(eName)) {
                        isParent = true;
                    }
                    if (isParent && element.equalsIgnoreCase(eName)) {
                        isElement = true;
                    }
                }

                // Text between the parent's start tag and the element's start tag is skipped
                // because isElement is still false.
                if (eventType == XmlPullParser.TEXT && isParent) {
                    if (isElement) {
                        value = parser.getText();
                        break;
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            MyLog.i(TAG, "getXmlValueByElement with exception: " + e.getClass().getSimpleName());
        } finally {
            if (xmlReader != null) {
                xmlReader.close();
            }
        }
        return value;
    }
}
