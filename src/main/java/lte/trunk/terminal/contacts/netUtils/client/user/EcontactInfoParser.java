/*
 * Reads a UTF-8 XML contact-list response with a pull parser and turns it into an
 * EcontactInfoReport. Paging counters and the modify ID are stored on the report. Each contact
 * element starts a fresh EcontactInfo, which its child elements fill. At the closing contact tag
 * that record is added to a local list, and the list is copied into the report once the document
 * ends. Field elements seen outside a contact are ignored, and numbers that fail to parse are
 * logged, leaving the previous value.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EcontactInfoParser {

    private final String xmlencode = "UTF-8";

    private static final String TAG = "EcontactInfoParser";

    /**
     * Element names that parse compares with equals, so matching is case-sensitive.
     */
    public interface respond {
        public static final String results = "results";

        public static final String offset = "offset";

        public static final String count = "count";

        public static final String totalCount = "totalCount";

        public static final String contact = "contact";

        public static final String initContactsModifyID = "initContactsModifyID";

        public static final String contactupdateid = "contactupdateid";

        public static final String userDN = "UserDN";

        public static final String userName = "UserName";

        public static final String userCategory = "UserCategory";

        public static final String department = "Department";

        public static final String mobilePhone = "MobilePhone";

        public static final String fixedNumber = "FixedNumber";

        public static final String email = "E-mail";

        public static final String fleetUserNumber = "FleetUserNumber";
    }

    public EcontactInfoParser() {
    }

    /**
     * Parser and stream errors are not caught and propagate to the caller; only
     * NumberFormatException on numeric fields is handled inside.
     */
    public EcontactInfoReport parse(InputStream InStream) throws IOException, XmlPullParserException {
        EcontactInfoReport EcontactInfoReport = new EcontactInfoReport();
        ArrayList<EcontactInfo> ContactList = null;
        EcontactInfo ContactInfo = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(InStream, xmlencode);
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The contact list exists only after START_DOCUMENT, which is why the END_TAG
                    // branch and the final copy both check it for null.
                    ContactList = new ArrayList<EcontactInfo>();
                    break;

                case XmlPullParser.START_TAG:

                    if (parser.getName().equals(respond.offset)) {
                        // Each field branch steps to the element's text with next() and reads
                        // getText(). On an empty element like <offset/> the step lands on END_TAG,
                        // getText() gives null, and Integer.parseInt(null) throws the
                        // NumberFormatException caught below.
                        eventType = parser.next();

                        try {
                            int intEventType = Integer.parseInt(parser.getText());
                            EcontactInfoReport.SetOffset(intEventType);
                        } catch (NumberFormatException e) {
                            ECLog.e(TAG, "offset NumberFormatException:" + e.toString());
                        }

                    } else if (parser.getName().equals(respond.count)) {
                        eventType = parser.next();

                        try {
                            int intEventType = Integer.parseInt(parser.getText());
                            EcontactInfoReport.SetCurCount(intEventType);
                        } catch (NumberFormatException e) {
                            ECLog.e(TAG, "count NumberFormatException:" + e.toString());
                        }

                    } else if (parser.getName().equals(respond.totalCount)) {
                        eventType = parser.next();

                        try {
                            int intEventType = Integer.parseInt(parser.getText());
                            EcontactInfoReport.SetTotalCount(intEventType);
                        } catch (NumberFormatException e) {
                            ECLog.e(TAG, "totalCount NumberFormatException:" + e.toString());
                        }

                    } else if (parser.getName().equals(respond.initContactsModifyID)) {
                        eventType = parser.next();
                        try {
                            int intEventType = Integer.parseInt(parser.getText());
                            EcontactInfoReport.setInitContactsModifyID(intEventType);
                        } catch (NumberFormatException e) {
                            ECLog.e(TAG, "initContactsModifyID NumberFormatException:" + e.toString());
                        }
                    } else if (parser.getName().equals(respond.contact)) {
                        eventType = parser.next();

                        // Creates a new record; the one for any earlier contact was already added
                        // and cleared at its closing tag.
                        ContactInfo = new EcontactInfo();

                    } else if (parser.getName().equals(respond.userDN)) {
                        eventType = parser.next();

                        // A null ContactInfo means the element lies outside a contact element, so
                        // its value is dropped.
                        if (ContactInfo != null) {
                            ContactInfo.setUserDn(parser.getText());
                        }

                    } else if (parser.getName().equals(respond.userName)) {
                        eventType = parser.next();

                        if (ContactInfo != null) {
                            ContactInfo.setUserName(parser.getText());
                        }
                    } else if (parser.getName().equals(respond.userCategory)) {
                        eventType = parser.next();

                        if (ContactInfo != null) {
                            String userCategorry = parser.getText();

                            // An empty category becomes 0. Otherwise only the digits are kept,
                            // e.g. "A12" gives "12" and so 12, while "abc" gives "" and so 0.
                            // Overlong digit runs such as "99999999999" overflow int, so only a
                            // log entry results and the category stays -1 on a new record.
                            if (TextUtils.isEmpty(userCategorry)) {
                                ContactInfo.setUserCategory(0);
                            } else {
                                userCategorry = getCorrectNumber(userCategorry);

                                if (TextUtils.isEmpty(userCategorry)) {
                                    ContactInfo.setUserCategory(0);
                                } else {
                                    try {
                                        int intEventType = Integer.parseInt(userCategorry);
                                        ContactInfo.setUserCategory(intEventType);
                                    } catch (NumberFormatException e) {
                                        ECLog.e(TAG, "userCategorry NumberFormatException:"
                                                + e.toString());
                                    }
                                }
                            }
                        }
                    } else if (parser.getName().equals(respond.department)) {
                        eventType = parser.next();

                        if (ContactInfo != null) {

                            ContactInfo.setDepartment(parser.getText());
                        }

                    } else if (parser.getName().equals(respond.mobilePhone)) {
                        eventType = parser.next();

                        if (ContactInfo != null) {

                            ContactInfo.setMobilePhone(parser.getText());
                        }

                    } else if (parser.getName().equals(respond.fixedNumber)) {
                        eventType = parser.next();

                        if (ContactInfo != null) {

                            ContactInfo.setFixedNumber(parser.getText());
                        }

                    } else if (parser.getName().equals(respond.email)) {
                        eventType = parser.next();

                        if (ContactInfo != null) {

                            ContactInfo.setEmail(parser.getText());
                        }
                    } else if (parser.getName().equals(respond.fleetUserNumber)) {
                        eventType = parser.next();
                        ECLog.i(TAG, "fleetUserNumber is " + parser.getText());
                        if (ContactInfo != null) {
                            ContactInfo.setFleetUserNumber(parser.getText());
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:

                    // Adds the finished record and clears it, so field elements after this tag are
                    // not written into an already-listed contact.
                    if (parser.getName().equals(respond.contact) && ContactList != null) {
                        ContactList.add(ContactInfo);
                        ContactInfo = null;
                    }
                    break;
            }

            // Advances once per loop pass, after any next() call made inside a branch.
            eventType = parser.next();

        }
        // The report keeps copies of the parsed records, not these instances.
        if (ContactList != null) {
            EcontactInfoReport.SetEcontactInfoList(ContactList);
        }
        return EcontactInfoReport;
    }

    /**
     * Keeps only ASCII digits, in order, and drops everything else, including a minus sign: "3a5"
     * gives "35" and "-4" gives "4". Input with no digits gives "".
     */
    private String getCorrectNumber(String str) {
        String number = "";
        char c;

        for (int i = 0; i < str.length(); i++) {
            c = str.substring(i, i + 1).charAt(0);
            if ((c >= '0') && (c <= '9')) {
                number += c;
            }
        }
        return number;
    }
}
