/*
 * Helpers for a network client: closing streams while only logging failures, reading flat XML into
 * a Bundle, finding a cookie field, and masking text and stack traces before they are logged. The
 * masking overloads chain together: the List form converts to an array, and the array form masks
 * each element with the single-string form and joins the results in brackets.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IoUtils
{
    private static final String TAG = "IoUtils";

    /**
     * Convert byte type data to InputStream data    
     * @param in byte[] data   
     * @return InputStream data
     */
    public static InputStream byteTOInputStream(byte[] in)
    {
        ByteArrayInputStream is = new ByteArrayInputStream(in);
        return is;
    }

    /**
     * Close stream
     * @param is stream data
     */
    public static void closeStream(InputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException ioException)
            {
                // A failed close is only logged and never rethrown, so callers can close streams
                // in cleanup code without extra handling.
                ECLog.e(TAG, "close InputStream ioException = " + ioException.toString());
            }
        }
    }
    
    public static void closeStream(OutputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException ioException)
            {
                ECLog.e(TAG, "close OutputStream ioException = " + ioException.toString());
            }
        }
    }

    /**
     * Pull parsing of XML data, the XML data is: <tag>text data</tag>
     * 
     * @param is XML data
     * @return Bundle data
     * @throws XmlPullParserException
     */
    public static Bundle linearXmlParser(InputStream is) throws IOException, XmlPullParserException
    {
        Bundle bundle = new Bundle();
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput(is, "UTF-8");
        int eventType = xmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // Only the event right after a start tag is read as its value: for
                    // <a>1</a><b>2</b> this stores a="1" and b="2". A repeated tag overwrites the
                    // earlier value under the same key.
                    String tagName = xmlParser.getName().trim();
                    // This consumes the text event, so the next() at the end of the loop skips the
                    // event after it, normally the end tag.
                    eventType = xmlParser.next();
                    bundle.putCharSequence(tagName, xmlParser.getText());
                    break;

                default:
                    break;
            }
            eventType = xmlParser.next();
        }
        return bundle;
    }
    
    /**
     * Get a cookie field.
     *
     * @param cookie the cookie
     * @param fieldName the field name
     * @return the first cookie part starting with the field name, or null
     */
    public static String getCookieField(String cookie, String fieldName)
    {
        // Parts are not trimmed, so in "a=1; b=2" the second part is " b=2" and a search for "b"
        // returns null. Matching is by prefix, so "id" also matches "idx=5". A null cookie throws
        // NullPointerException.
        String[] array = cookie.split(";");

        for (String string : array)
        {
            if (string.startsWith(fieldName))
            {
                return string;
            }
        }
        return null;
    }
    
    /**
     * Get the confused text.
     *
     * @param orgText the original text
     * @return the result
     */
    public static String getConfusedText(String orgText)
    {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(orgText))
        {
            return orgText;
        }
        
        // The result is always eight characters long, whatever the input length, so the output
        // does not reveal how long the input was.
        StringBuffer buf = new StringBuffer("********");
        int len = orgText.length();
        if (len <= 0)
        {
        	return "";
        }
        
        switch(len)
        {
	        case 1:
		    {
				buf.setCharAt(0, orgText.charAt(0));
		    	break;
	        }
	        case 2:
	        {
				buf.setCharAt(0, orgText.charAt(0));
				break;
	        }
	        case 3:
	        {
				buf.setCharAt(0, orgText.charAt(0));
				// For length 3 the last character goes to index 7, so "abc" becomes "a******c".
				buf.setCharAt(len+4, orgText.charAt(len-1));
				break;
	        }
	        case 4:
	        {
				buf.setCharAt(0, orgText.charAt(0));
				// For length 4, the last two characters fill indexes 6 and 7: "abcd" becomes
				// "a*****cd".
				buf.setCharAt(len+2, orgText.charAt(len-2));
				buf.setCharAt(len+3, orgText.charAt(len-1));
				break;
	        }
	        default:
	        {
	        	// For five or more characters, the first two and last two are kept: "abcdef"
	        	// becomes "ab****ef".
	        	buf.setCharAt(0, orgText.charAt(0));
	        	buf.setCharAt(1, orgText.charAt(1));
				buf.setCharAt(6, orgText.charAt(len-2));
				buf.setCharAt(7, orgText.charAt(len-1));
				break;
	        }
        };
        
        return buf.toString();
    }
    
    /**
     * Get the confused text.
     *
     * @param textArr String[] type data
     * @return the confused text
     */
    public static String getConfusedText(String[] textArr)
    {
        StringBuffer sbConfused = new StringBuffer();
        // A null or empty array yields "" rather than "[]".
        if(textArr != null && textArr.length > 0)
        {
            for(int i = 0; i < textArr.length; i ++)
            {
                if(i == 0)
                {
                    sbConfused.append("[");
                }
                else
                {
                    sbConfused.append(", ");
                }
                
                String confusedText = IoUtils.getConfusedText(textArr[i]);
                // A null element masks to null and is written as an empty entry: {"abc", null}
                // gives "[a******c, ]".
                confusedText = confusedText != null ? confusedText : "";
                sbConfused.append(confusedText);
                
                if(i == textArr.length - 1)
                {
                    sbConfused.append("]");
                }
            }
        }
        return sbConfused.toString();
    }
    
    public static String getConfusedText(List<String> textList)
    {
        // A null list yields the text "null", while an empty list yields "".
        String confusedText = "null";
        if(textList != null)
        {
            String[] storeArr = new String[textList.size()];
            String[] textArr = textList.toArray(storeArr);
            confusedText = IoUtils.getConfusedText(textArr);
        }
        return confusedText;
    }
    
	public static String toSafeException(Exception e)
	{
		
		if (e == null)
		{
			return "";
		}
		
		final String regEx = "\\d";           
		
		final String EMPTY_RESULT = "";
		String result = Log.getStackTraceString(e);
		if (TextUtils.isEmpty(result))
		{
			return EMPTY_RESULT;
		}
		// Every digit in the stack trace is replaced, including source line numbers, so
		// "Foo.java:42" becomes "Foo.java:**".
		result = result.replaceAll(regEx, "*");
		if (TextUtils.isEmpty(result))
		{
			return EMPTY_RESULT;
		}
		return result;
	}
}
