/*
 * Walks an XML document with a pull parser and turns each GroupAttrs element into a
 * GroupDetailInfo, collected in document order. A GroupAttrs start tag opens a new current record,
 * and the child tags GroupDN, GroupName, GroupAttrOPId, ExtendInfo and ExtendInfo2 fill it from
 * their text. The matching end tag appends the record and clears it. Child tags seen while no
 * record is open are read but dropped. Malformed numbers and owner strings are logged and skipped
 * rather than ending the parse, while parser errors propagate to the caller.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 组属性xml文件解析
 */
public class GroupAttrListParser {

    private static final String TAG = "GroupAttrListParser";

    private final String xmlencode = "UTF-8";

    private final String groupAttrs = "GroupAttrs";

    private final String groupDN = "GroupDN";

    private final String groupName = "GroupName";

    private final String groupAttrOPId = "GroupAttrOPId";

    private final String extendinfo = "ExtendInfo";

    private final String ExtendInfoForCloud = "ExtendInfo2";

    /**
     * The list is created on the START_DOCUMENT event, which is the parser's first event, so it
     * comes back empty rather than null when no GroupAttrs elements appear.
     */
    public List<GroupDetailInfo> parse(InputStream inputstream) throws Exception {
        List<GroupDetailInfo> GroupAttrList = null;
        GroupDetailInfo groupAttr = null;// 每个组的属性信息
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputstream, xmlencode);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    GroupAttrList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(groupAttrs)) {
                        ECLog.i(TAG, "===>groupAttr begin<===");
                        groupAttr = new GroupDetailInfo();
                    } else if (parser.getName().equals(groupDN)) {
                        // Each child branch advances once to reach the element's text, and the
                        // loop's own next() call then moves past it. For an empty element this
                        // step lands on its END_TAG, getText gives null, and the loop skips that
                        // end tag.
                        eventType = parser.next();
                        if (groupAttr != null) {
                            String groupDN = parser.getText();
                            ECLog.i(TAG, "groupDN is " + IoUtils.getConfusedText(groupDN));
                            groupAttr.setGroupDN(groupDN);
                        }
                    } else if (parser.getName().equals(groupName)) {
                        eventType = parser.next();
                        if (groupAttr != null) {
                            String groupName = parser.getText();
                            ECLog.i(TAG, "groupName is " + IoUtils.getConfusedText(groupName));
                            groupAttr.setGroupName(groupName);
                        }
                    } else if (parser.getName().equals(groupAttrOPId)) {
                        eventType = parser.next();
                        if (groupAttr != null) {
                            try {
                                // A missing or non-numeric value throws NumberFormatException, so
                                // the record keeps its default of 0.
                                groupAttr.setGroupAttrOPId(Integer.parseInt(parser.getText()));
                            } catch (NumberFormatException e) {
                                ECLog.e(TAG, "groupAttrOPId NumberFormatException:" + e.toString());
                            }
                        }
                    } else if (parser.getName().equals(extendinfo)) {
                        eventType = parser.next();
                        if (groupAttr != null) {
                            try {
                                int extendInfo = Integer.parseInt(parser.getText());
                                // Bit 0 is taken directly. For example, a value of 5 (binary 101)
                                // marks the group as implicit, while 4 leaves it 0.
                                groupAttr.setIsImplicitGroup((extendInfo & 1));
                                int bit1;
                                int bit2;
                                ECLog.i(TAG, "extendInfo is " + extendInfo);
                                // The ban-edit and release-session flags come from positions 2 and
                                // 3 as judged by the TDUtils helper, each stored as 1 or 0. A
                                // parse failure skips all three flags together.
                                if (TDUtils.isIntNumberNBitONEInBinary(extendInfo, 2)) {
                                    bit1 = 1;
                                } else {
                                    bit1 = 0;
                                }
                                ECLog.i(TAG,
                                        "bit1 is " + IoUtils.getConfusedText(String.valueOf(bit1)));
                                groupAttr.setIsBanEdit(bit1);

                                if (TDUtils.isIntNumberNBitONEInBinary(extendInfo, 3)) {
                                    bit2 = 1;
                                } else {
                                    bit2 = 0;
                                }
                                ECLog.i(TAG,
                                        "bit2 is " + IoUtils.getConfusedText(String.valueOf(bit2)));
                                groupAttr.setIsReleaseSessionPermission(bit2);

                            } catch (NumberFormatException e) {
                                ECLog.e(TAG, "NumberFormatException :" + e.toString());
                            }

                        }

                    }else if(parser.getName().equals(ExtendInfoForCloud)){
                        //解析“组拥有者”信息。
                        eventType = parser.next();
                        // Unlike the other branches, the text is read even when no record is open.
                        // It is expected as an owner ID and a name separated by a comma.
                        String sExternInfo = parser.getText();
                        if(!TextUtils.isEmpty(sExternInfo)){
                            try{
                                ECLog.i(TAG, "ExtendInfo2 is : " + sExternInfo);
                                String groupOwnerPersonID;
                                String groupOwnerPersonName;
                                String []externInfoArray = sExternInfo.split(",");
                                // Only the first two fields are used: "7,Alice" sets ID 7 and name
                                // Alice, and "7,Alice,x" ignores the third field. "7" alone logs
                                // and leaves the owner unset.
                                if(externInfoArray.length >= 2) {
                                    groupOwnerPersonID = externInfoArray[0];
                                    groupOwnerPersonName = externInfoArray[1];
                                } else {
                                    ECLog.i(TAG, " externInfoArray.length < 2");
                                    // This break leaves the whole START_TAG case, not just this
                                    // branch, so control goes straight to the loop's next().
                                    break;
                                }
                                if(groupAttr != null) {
                                    groupAttr.setGroupOwnerPersonID(groupOwnerPersonID);
                                    groupAttr.setGroupOwnerPersonName(groupOwnerPersonName);
                                }
                            }catch (Exception e){
                                ECLog.e(TAG, "ExtendInfo2 for Cloud in GroupAttr, format exception:" + e.getMessage());
                            }
                        }else{
                            ECLog.i(TAG, "ExtendInfo2 is null or empty");
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(groupAttrs)) {
                        if (GroupAttrList != null) {
                            ECLog.i(TAG, "===>groupAttr end<===");
                            // Clearing the current record after appending means child tags between
                            // records are ignored, and an appended object is not touched again by
                            // this parse.
                            GroupAttrList.add(groupAttr);
                            groupAttr = null;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        return GroupAttrList;
    }
}
