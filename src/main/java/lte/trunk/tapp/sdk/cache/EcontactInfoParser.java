/*
 * Parses an XML contact list read from a stream and picks out the contact that matches a given
 * user number. parseToGetCloudNameByUserDN walks the pull parser once, building an EcontactInfo
 * for each contact element and collecting it on the closing tag. It then scans the list for a
 * number equal to the requested one, either as given or with its country code stripped. Stripping
 * relies on parseFullTeleNumber, which splits a "+"-prefixed number using a country-code string
 * array from the application resources, found by name at run time. The respond interface holds the
 * element names the parser compares against.
 */
package lte.trunk.tapp.sdk.cache;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.utils.CCUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser, use to parse the XML stream of the Contacts.
 * 
 */
public class EcontactInfoParser {

    private static final String TAG = "EcontactInfoParser";

    /**
     * Character encoding handed to the pull parser together with the stream.
     */
    private final String xmlencode = "UTF-8";

    /**
     * Returns null at once for an empty userDN, and also when no parsed contact matches. On a
     * match, it returns that contact with its userDn overwritten by the requested number. Parser
     * and I/O errors propagate to the caller.
     */
    public EcontactInfo parseToGetCloudNameByUserDN(InputStream inStream,
            String userDN) throws IOException, XmlPullParserException {
        EcontactInfo contact = null;
        ArrayList<EcontactInfo> contactList = null;
        if (TextUtils.isEmpty(userDN)) {
            return contact;
        }

        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inStream, xmlencode);
        // Each field branch below calls next() to step from the start tag onto its text, and the
        // loop's own next() at the bottom then moves past that text. This is why getText reads the
        // element's content.
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
                // The list only exists once START_DOCUMENT has been seen; if it is never seen, no
                // contacts are collected and the method returns null.
                contactList = new ArrayList<EcontactInfo>();
                break;

            case XmlPullParser.START_TAG:

                if (pullParser.getName().equals(respond.offset)) {
                    pullParser.next();
                } else if (pullParser.getName().equals(respond.count)) {
                    pullParser.next();
                } else if (pullParser.getName().equals(respond.totalCount)) {
                    pullParser.next();
                } else if (pullParser.getName().equals(
                        respond.initContactsModifyID)) {
                    pullParser.next();
                } else if (pullParser.getName().equals(respond.contact)) {
                    pullParser.next();
                    // A contact object is created only on a contact start tag. Field tags outside
                    // one find contact null and are ignored.
                    contact = new EcontactInfo();
                } else if (pullParser.getName().equals(respond.userDN)) {
                    pullParser.next();
                    if (contact != null) {
                        contact.setUserDn(pullParser.getText());
                    }
                } else if (pullParser.getName().equals(respond.userName)) {
                    pullParser.next();
                    if (contact != null) {
                        contact.setUserName(pullParser.getText());
                    }
                } else if (pullParser.getName().equals(respond.userCategory)) {
                    pullParser.next();
                    if (contact != null) {

                        final String userCategorry = pullParser.getText();
                        MyLog.i(TAG, "original userCategorry:" + userCategorry);
                        // Category text is reduced to its digits: "type12a" becomes "12" and is
                        // stored as 12, while empty text or text with no digits stores 0. A digit
                        // string beyond int range makes parseInt throw NumberFormatException.
                        if (TextUtils.isEmpty(userCategorry)) {
                            // userCategorry为空直接设置为0
                            contact.setUserCategory(0);
                        } else {
                            // 取userCategorry的数字部分
                            final String correctUserCategorry = getCorrectNumber(userCategorry);
                            if (TextUtils.isEmpty(correctUserCategorry)) {
                                // 没有数字设置为0
                                contact.setUserCategory(0);
                            } else {
                                // 有数字按照数字设置
                                contact.setUserCategory(Integer
                                        .parseInt(correctUserCategorry));
                            }
                        }
                    }
                } else if (pullParser.getName().equals(respond.department)) {
                    pullParser.next();
                    if (contact != null) {
                        contact.setDepartment(pullParser.getText());
                    }
                } else if (pullParser.getName().equals(respond.mobilePhone)) {
                    pullParser.next();
                    if (contact != null) {
                        contact.setMobilePhone(pullParser.getText());
                    }
                } else if (pullParser.getName().equals(respond.fixedNumber)) {
                    pullParser.next();
                    if (contact != null) {
                        contact.setFixedNumber(pullParser.getText());
                    }
                } else if (pullParser.getName().equals(respond.email)) {
                    pullParser.next();
                    if (contact != null) {
                        contact.setEmail(pullParser.getText());
                    }
                }

                break;
            case XmlPullParser.END_TAG:
                // Closing a contact element moves the current object into the list and clears it,
                // so the next contact's fields cannot overwrite it.
                if (pullParser.getName().equals(respond.contact)
                        && contactList != null) {
                    contactList.add(contact);
                    contact = null;
                }
                break;
            default:
                break;
            }

            event = pullParser.next();
        }
        if (contactList != null) {
            MyLog.i(TAG, "contactsList.size=" + contactList.size());
            // Contacts are checked in document order and the first match wins, even if later
            // entries carry the same number.
            for (EcontactInfo cn : contactList) {
                final String tmpUserDn = cn.getUserDn();
                MyLog.i(TAG, "tmpUserDn = " + Utils.toSafeText(tmpUserDn));
                if (tmpUserDn != null) {
                    //取传入的userDN不带国家码的电话号码
                    String userDnWithoutCC = getNumberWithoutCountryCode(userDN);
                    MyLog.i(TAG, "userDnWithoutCC = " + Utils.toSafeText(userDnWithoutCC));
                    if (tmpUserDn.equals(userDN)
                            || tmpUserDn.equals(userDnWithoutCC)) {
                    	// 返回的时候，仍然返回带CC的原始号码。防止获取到的result有可能是不带CC的号码并且带CC的号码相同情况下找不到
                        cn.setUserDn(userDN);
                        return cn;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 取出字符串中的数字
     * @param str
     * @return   字符串中的数字
     */
    private String getCorrectNumber(String str) {
        String re = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.substring(i, i + 1).charAt(0);
            if (c >= '0' && c <= '9') {
                //只保留数字
            	re += c;
            }
        }
        return re;
	}

	/**
     * 返回不带国家码的电话号码
     * @param fullNumber  带国家码的电话号码
     * @return  不带国家码的电话号码
     */
    private String getNumberWithoutCountryCode(String fullNumber) {
    	Context context = RuntimeEnv.appContext;
    	if (TextUtils.isEmpty(fullNumber)) {
			return "";
		}
        CCUtils.UserNumber userNumber = getIdNumber(fullNumber, context);
        return userNumber.userNumber;
    }
    
    private CCUtils.UserNumber getIdNumber(String fullNumber, Context context)
    {
        // Without a number or a context there is nothing to parse, so the full number is wrapped
        // unchanged.
        if (TextUtils.isEmpty(fullNumber) || null == context)
        {
            return new CCUtils.UserNumber(fullNumber);
        }
        
        CCUtils.UserNumber ret = null;
        // Position of the number part in the <cc, code, number> array returned by
        // parseFullTeleNumber.
        int pureNumberIndex = 2;
        String[] parseRet = parseFullTeleNumber(fullNumber, context);
        if (null != parseRet && parseRet.length > pureNumberIndex)
        {
            ret = new CCUtils.UserNumber(parseRet[pureNumberIndex],
                    parseRet[0], parseRet[1]);
        }
        else
        {
            ret = new CCUtils.UserNumber(fullNumber);
        }
        
        return ret;
    }

    /**
     * Returns null for an empty number, for one not starting with "+", and when no entry matches.
     * Example: with an entry "12,XX", "+12345678" yields {"+12", "XX", "345678"}.
     */
    public static String[] parseFullTeleNumber(String fullNumber, Context context){ 
        String[] result = new String[3]; // <cc, code, number> 
        if(TextUtils.isEmpty(fullNumber) || !fullNumber.startsWith("+")) {
            MyLog.i(TAG,"parseFullTeleNumber ignore: "+Utils.toSafeText(fullNumber));
            return null; 
        } 
        // getIdentifier returns 0 when no array of that name exists, which triggers the fallback
        // to the second name. If neither exists, getStringArray throws
        // Resources.NotFoundException.
        int resId = getArrayId(context, "CountryCodes");
        MyLog.i(TAG,"parseFullTeleNumber enter: "+Utils.toSafeText(fullNumber) + ", resId: "+resId);
        if (resId <= 0) {
            resId = getArrayId(context, "CountryCodeString");
        }
        String rl[] = context.getResources().getStringArray(resId); 
        for(int i=0; i<rl.length; i++) { 
            String[] strSplt = rl[i].split(",");
            // Compares the entry's first comma-separated field with the text after the leading
            // "+". The first matching entry is used, so entry order decides between codes that
            // share a prefix.
            if(fullNumber.startsWith(strSplt[0],1)) { 
                result[0] = "+" + strSplt[0]; 
                result[1] = strSplt[1]; 
                // The number part starts right after "+" and the code, so its offset is the length
                // of result[0].
                int index =result[0].length();
                result[2] = fullNumber.substring(index);
                MyLog.i(TAG,"parse result: "+result[0]+", "+result[1]+", "+result[2]);
                return result; 
            } 
        }
        return null; 
    } 
    
    /**
     * Resolves an array resource by name within the context's own package.
     */
    public static int getArrayId(Context c, String resName) {
        Resources res = c.getResources();
        return res.getIdentifier(resName, "array", c.getPackageName());
    }
    
    /**
     * Element names compared case-sensitively against getName() in the parser.
     */
    public interface respond {

        String results = "results";

        String offset = "offset";

        String count = "count";

        String totalCount = "totalCount";

        String initContactsModifyID = "initContactsModifyID";

        String contactupdateid = "contactupdateid";

        String contact = "contact";

        String userDN = "UserDN";

        String userName = "UserName";

        String userCategory = "UserCategory";

        String department = "Department";

        String mobilePhone = "MobilePhone";

        String fixedNumber = "FixedNumber";

        String email = "E-mail";

    }
}
