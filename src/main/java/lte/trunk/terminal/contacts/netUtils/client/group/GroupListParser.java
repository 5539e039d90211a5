/*
 * Reads group records from an XML stream with a pull parser and writes group lists back out as an
 * XML string. parse makes one pass over the events. A GroupInfo start tag opens a new
 * GroupBasicInfo, and each recognised child tag steps onto its text and sets one field on the open
 * record. The matching end tag appends the record to the result and clears it, so child tags met
 * while no record is open are read but dropped. serialize uses its own element names
 * (groupInfoList, group, groupname and others), which differ from the tag names parse recognises.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 解析网络信息的xml类
 * 
 */
public class GroupListParser implements GroupInfoParser {
	private final static String TAG = "GroupListParser";

	private final String group = "GroupInfo";

	private final String groupid = "GroupDN";

	private final String groupname = "GroupName";
	
	private final String groupowner = "GroupOwner";

	private final String groupType = "GroupType";

	private final String groupinfoupdateid = "GroupAttrOPId";

	private final String groupmemberupdateid = "GroupMemberOPId";

	private final String extendinfo = "ExtendInfo";
	
	private final String xmlencode = "UTF-8";
	
	private final String gmeTag = "GMEtag";

	private final String opType = "OpType";
	/**
	 * Stored as the group type when the GroupType text is exactly "0".
	 */
	private final static int BROADCAST_GROUP_TYPE = 255;

    
    /**
     * Both single-letter tags carry comma-separated lists that are stored as string lists on the
     * open record.
     */
    private final String incrementClusterDnTag = "d";

    private final String incrementClusterSortTag = "s";

	/**
	 * 将接收的xml信息并解析，通过输入流获取
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public List<GroupBasicInfo> parse(InputStream is) throws IOException,
			XmlPullParserException {
		// Created on the START_DOCUMENT event, which getEventType reports before the first next(),
		// so the loop builds it on its first pass.
		List<GroupBasicInfo> GroupInfoList = null;
		GroupBasicInfo groupInfo = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, xmlencode);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			String text;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				GroupInfoList = new ArrayList<GroupBasicInfo>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(group)) {
					ECLog.i(TAG, "===>groupInfo begin<===");
					groupInfo = new GroupBasicInfo();
				} else if (parser.getName().equals(groupid)) {
					// Each child branch calls next() itself to reach the text event and reads
					// getText. The loop's trailing next() then moves past it. For an empty
					// element, next() lands on the END_TAG, getText gives null, and the loop skips
					// that end tag.
					eventType = parser.next();
					if (groupInfo != null) {
						
						String groupDN=parser.getText();
						ECLog.i(TAG, "groupDN is " + IoUtils.getConfusedText(groupDN));
						groupInfo.setGroupDN(parser.getText());
					}
				} else if (parser.getName().equals(groupname)) {
					eventType = parser.next();
					if (groupInfo != null) {
						String groupName=parser.getText();
						ECLog.i(TAG, "groupName is " + IoUtils.getConfusedText(groupName));
						groupInfo.setGroupName(groupName);
					}
				} else if (parser.getName().equals(groupType)) {
					eventType = parser.next();
					text = parser.getText();
					ECLog.i(TAG, "group type :"+text);
					if (groupInfo != null) {
					    // "0" becomes 255 and any other non-empty text is parsed as an int. For
					    // example, "3" gives 3, while "abc" logs the stack trace and stores 0.
					    // Null or empty text leaves the type unchanged.
					    if ("0".equals(text)) //类型0按广播组处理
					    {
					        groupInfo.setGroupType(BROADCAST_GROUP_TYPE);
					    }
					    else if (!TextUtils.isEmpty(text))
					    {
					        int type = 0;
					        try
					        {
					            type = Integer.parseInt(text);
					        }
					        catch (NumberFormatException e)
					        {
					            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
					        }
					        groupInfo.setGroupType(type);
					    }
					}
				} else if (parser.getName().equals(groupinfoupdateid)) {
					eventType = parser.next();
					if (groupInfo != null) {
						try {
							// Integer.parseInt throws NumberFormatException for both non-numeric
							// and null text. Either way the field keeps its previous value and
							// only a log line is written.
							groupInfo.setGroupAttrUpdateId(Integer
									.parseInt(parser.getText()));
						} catch (NumberFormatException e) {
							ECLog.e(TAG, "groupinfoupdateid NumberFormatException:"
									+ e.toString());
						}
					}
				} else if (parser.getName().equals(groupmemberupdateid)) {
					eventType = parser.next();
					if (groupInfo != null) {
						try {
							groupInfo.setGroupMemberUpdateId(Integer
									.parseInt(parser.getText()));
						} catch (NumberFormatException e) {
							ECLog.e(TAG, "groupmemberupdateid NumberFormatException:"
									+ e.toString());
						}
					}
				} else if (parser.getName().equals(extendinfo)) {
					eventType = parser.next();
					if (groupInfo != null) {
						try {
							// One integer packs three flags, each stored as 0 or 1. The lowest bit
							// (extInfo & 0b1) is the implicit-group flag, so 5 gives 1 and 4 gives
							// 0. The other two flags come from TDUtils.isIntNumberNBitONEInBinary
							// with positions 2 and 3.
							int extInfo = Integer.parseInt(parser.getText());
							ECLog.i(TAG, "extendInfo is " + extInfo);
							
							groupInfo.setIsImplicitgroup(extInfo & 0b1);
							int bit1 = TDUtils.isIntNumberNBitONEInBinary(extInfo, 2) ? 1 : 0;
							ECLog.i(TAG, "bit1 is " + IoUtils.getConfusedText(String.valueOf(bit1)));
							groupInfo.setIsBanScanEdit(bit1);
							int bit2 = TDUtils.isIntNumberNBitONEInBinary(extInfo, 3) ? 1 : 0;
							ECLog.i(TAG, "bit2 is " + IoUtils.getConfusedText(String.valueOf(bit2)));
							groupInfo.setIsReleaseSessionPermission(bit2);
						} catch (NumberFormatException e) {
							ECLog.e(TAG, "extendinfo NumberFormatException:"
									+ e.toString());
						}
					}
				}else if (parser.getName().equals(groupowner)) {
					eventType = parser.next();
					if (groupInfo != null) {
						groupInfo.setGroupOwner(parser.getText());
					}
				}
				else if (parser.getName().equals(opType)) {
					eventType = parser.next();
					if (groupInfo != null) {
						groupInfo.setOpType(parser.getText());
					}
				}else if (parser.getName().equals(gmeTag)) {
					eventType = parser.next();
					if (groupInfo != null) {
						groupInfo.setGMEtag(parser.getText());
					}
				}else if (parser.getName().equals(incrementClusterDnTag)) {
			          eventType = parser.next();
                    if (groupInfo != null)
                    {
                        String text1 = parser.getText();
                        if (!TextUtils.isEmpty(text1))
                        {
                            // String.split keeps the order but drops trailing empty pieces, so
                            // "a,b," yields [a, b]. Arrays.asList returns a fixed-size list backed
                            // by the array, so callers cannot add to or remove from it. Empty text
                            // leaves the record's list unset.
                            String[] split = text1.split(",");
                            List<String> asList = Arrays.asList(split);
                            groupInfo.setIncrementClusterDnList(asList);
                        }
                    }
		        }else if (parser.getName().equals(incrementClusterSortTag)) {
		          eventType = parser.next();
                    if (groupInfo != null)
                    {
                        String text1 = parser.getText();
                        if (!TextUtils.isEmpty(text1))
                        {
                            String[] split = text1.split(",");
                            List<String> asList = Arrays.asList(split);
                            groupInfo.setIncrementClusterSortList(asList);
                        }
                    }
		        }
				
				break;
			case XmlPullParser.END_TAG:
				// Clearing groupInfo after adding it means child tags outside a GroupInfo element
				// are ignored until the next GroupInfo start tag.
				if (parser.getName().equals(group) && GroupInfoList != null) {
					ECLog.i(TAG, "===>groupInfo end<===");
					GroupInfoList.add(groupInfo);
					groupInfo = null;
				}
				break;
			default:
				break;
			}
			// Advancing here, after the switch, also steps past the text events that the child
			// branches moved onto.
			eventType = parser.next();
		}
		return GroupInfoList;
	}

	/**
	 * 将组信息列表序列化为xml格式
	 * 
	 * @param groupInfoList
	 * @return
	 * @throws Exception
	 */
	public String serialize(List<GroupBasicInfo> groupInfoList)
			throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		// <?xml version="1.0" encoding="UTF-8"?>
		serializer.startDocument("UTF-8", true);

		// <groupInfoList>
		serializer.startTag("", "groupInfoList");

		// Each record becomes one group element, with the DN as an attribute and its fields as
		// child elements.
		for (GroupBasicInfo groupInfo : groupInfoList) {

			// <group groupid="group00001">
			serializer.startTag("", "group");
			// String concatenation turns a null DN into the text "null". The same applies to the
			// update ids and gmetag below, while groupname is passed to text() unchanged.
			serializer.attribute("", "groupid", "" + groupInfo.getGroupDN());

			// <groupname>组名称1</groupname>
			serializer.startTag("", "groupname");
			serializer.text(groupInfo.getGroupName());
			serializer.endTag("", "groupname");

			// <groupinfoupdateid>1</groupinfoupdateid>
			serializer.startTag("", "groupinfoupdateid");
			serializer.text("" + groupInfo.getGroupAttrUpdateId());
			serializer.endTag("", "groupinfoupdateid");

			// <groupmemberupdateid>2</groupmemberupdateid>
			serializer.startTag("", "groupmemberupdateid");
			serializer.text("" + groupInfo.getGroupMemberUpdateId());
			serializer.endTag("", "groupmemberupdateid");
			
			// <gmetag>GMETag</gmetag>
			serializer.startTag("", "gmetag");
			serializer.text("" + groupInfo.getGMEtag());
			serializer.endTag("", "gmetag");

			// <optype>add</optype>
			if (!TextUtils.isEmpty(groupInfo.getOpType())) {
				serializer.startTag("", "optype");
				serializer.text("" + groupInfo.getOpType());
				serializer.endTag("", "optype");
			}
		
			// </group>
			serializer.endTag("", "group");
		}

		// </groupInfoList>
		serializer.endTag("", "groupInfoList");
		// endDocument closes any open tags and flushes the serializer, so the StringWriter holds
		// the full document only after this call.
		serializer.endDocument();
		return writer.toString();
	}

}
