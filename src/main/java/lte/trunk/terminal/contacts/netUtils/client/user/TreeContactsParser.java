/*
 * Reads a UTF-8 XML organisation-tree response with a pull parser and fills a TreeContactResponse.
 * Top-level elements set the paging counters, enterprise name, parents string and page info. Each
 * Node element starts a TreeContactNode, which its NodeType, NodeName and NodeDN children fill,
 * and which is added to the results at the closing Node tag. Numeric text goes through
 * tryParseInt, which turns bad text into 0. Progress and a masked summary are logged.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 树形组织架构查询解析类
 *
 */
public class TreeContactsParser {

    private static final String XML_ENCODE = "UTF-8";

    private static final String TAG = "TreeContactsParser";

    public interface respond {
        public static final String offset = "offset";

        public static final String count = "count";

        public static final String totalCount = "totalCount";

        public static final String enterpriseName = "EnterpriseName";

        public static final String results = "results";

        public static final String node = "Node";

        public static final String nodeType = "NodeType";

        public static final String nodeName = "NodeName";

        public static final String nodeDN = "NodeDN";

        public static final String parentsNode = "ParentsNode";

        public static final String pageInfo = "PageInfo";
    }

    public TreeContactsParser() {
    }

    /**
     * 解析组织架构树的XML内容
     */
    public TreeContactResponse parse(InputStream inputStream) throws IOException, XmlPullParserException {
        // The response starts with an empty results list, so nodes can be added without creating
        // one first.
        TreeContactResponse tcResponse = new TreeContactResponse();
        TreeContactNode tcNode = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, XML_ENCODE);
        int eventType = parser.getEventType();

        String parserName;

        ECLog.i(TAG, "TreeContactResponse parse begin");

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // The name is read before the switch for the current event; it is null for document
            // and text events, but only START_TAG and END_TAG branches use it.
            parserName = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:
                    if (parserName.equals(respond.offset)) {
                        // Steps to the element's text; an empty element leaves getText() null,
                        // which tryParseInt turns into 0.
                        eventType = parser.next();
                        tcResponse.setOffset(tryParseInt(parser.getText(), parserName));
                    } else if (parserName.equals(respond.count)) {
                        eventType = parser.next();
                        tcResponse.setCount(tryParseInt(parser.getText(), parserName));
                    } else if (parserName.equals(respond.totalCount)) {
                        eventType = parser.next();
                        tcResponse.setTotalCount(tryParseInt(parser.getText(), parserName));
                    } else if (parserName.equals(respond.results)) {
                        // The results element itself carries no value; this step only moves past
                        // it and logs the start.
                        eventType = parser.next();
                        ECLog.i(TAG, "parse " + parserName + " begin");
                    } else if (parserName.equals(respond.enterpriseName)) {
                        eventType = parser.next();
                        tcResponse.setEnterpriseName(parser.getText());
                    } else if (parserName.equals(respond.node)) {
                        // Unlike the other branches, this one does not call next(). The event
                        // after <Node>, often a child START_TAG, is therefore still handled by the
                        // switch on the next pass.
                        tcNode = new TreeContactNode();
                    } else if (parserName.equals(respond.nodeType)) {
                        eventType = parser.next();
                        // A null node means the field appeared outside a Node element, and its
                        // value is dropped.
                        if (tcNode != null) {
                            tcNode.setNodeType(parser.getText());
                        }
                    } else if (parserName.equals(respond.nodeName)) {
                        eventType = parser.next();
                        if (tcNode != null) {
                            tcNode.setNodeName(parser.getText());
                        }
                    } else if (parserName.equals(respond.nodeDN)) {
                        eventType = parser.next();
                        if (tcNode != null) {
                            tcNode.setNodeDN(parser.getText());
                        }
                    } else if (parserName.equals(respond.parentsNode)) {
                        eventType = parser.next();
                        // Setting the string also clears any cached parent-node list on the
                        // response.
                        tcResponse.setParentsNode(parser.getText());
                    } else if (parserName.equals(respond.pageInfo)) {
                        eventType = parser.next();
                        tcResponse.setPageInfo(parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Here the name is that of the closing tag, so only </Node> adds the current
                    // node.
                    if (parserName.equals(respond.node)) {
                        if (tcNode != null) {
                            ECLog.i(TAG, "parse " + parserName + " end, " + tcNode.logText());
                            // Guards against a results list that a caller set to null.
                            if (tcResponse.getResults() == null) {
                                tcResponse.setResults(new ArrayList<TreeContactNode>());
                            }
                            tcResponse.getResults().add(tcNode);
                            // Clearing the node makes field elements that follow a closed Node be
                            // ignored rather than overwrite the added node.
                            tcNode = null;
                        } else {
                            ECLog.i(TAG, "parse " + parserName + " end, but treeContactNode is null.");
                        }
                    } else if (parserName.equals(respond.results)) {
                        ECLog.i(TAG, "parse " + parserName + " end");
                    }
                    break;
                default:
                    break;
            }

            eventType = parser.next();
        }

        ECLog.i(TAG, "TreeContactResponse parse result: " + tcResponse.logText());
        return tcResponse;
    }

    /**
     * Returns the parsed int, or 0 for text that is null, empty, non-numeric such as "1.5", or out
     * of int range. The element name is passed only for the log line, and the text is masked
     * there.
     */
    private int tryParseInt(String text, String callMethod) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            value = 0;
            ECLog.e(TAG, "tryParseInt in " + callMethod + ", text : " + IoUtils.getConfusedText(text) + " NumberFormatException has been caught.");
        }

        return value;
    }
}
