/*
 * Turns XML replies from a map server into response objects by walking an XmlPullParser one event
 * at a time. parseGetMapListRspMsg collects the result RetCode, the Message text and one MapInfo
 * per mapfile element into a GetMapListRspMsg. It keeps each entry's fields in locals, which are
 * reset when a mapfile starts and turned into a MapInfo at its end tag. parseMapDownloadRspMsg
 * fills a MapDownloadRspMsg the same way, then replaces any nonzero code with a fixed code chosen
 * from the message text. The two methods share only the tag-name constants and hold no state
 * between calls.
 */
package lte.trunk.tapp.lbs.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.MapInfo;
import lte.trunk.tapp.sdk.log.MyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LbsXmlParse {

    private static final String TAG = "LbsXmlParse";

    private static final String XML_TAG_RESULT = "result";

    private static final String XML_TAG_RETCODE = "RetCode";

    private static final String XML_TAG_MESSAGE = "Message";

    private static final String XML_TAG_MAPFILE = "mapfile";

    private static final String XML_TAG_AREACODE = "AreaCode";

    private static final String XML_TAG_AREADESCRIPTION = "AreaDescription";

    private static final String XML_TAG_FILEVERSION = "Fileversion";

    private static final String XML_TAG_FILESIZE = "FileSize";

    private static final String XML_TAG_FILENAME = "FileName";


    /**
     * Sample list reply with four mapfile entries; fed to parseGetMapListRspMsg it yields codes
     * sh, bj, sz and gz with versions "1" to "4" and sizes 100 to 400. The debug strings below are
     * sample download replies, one for each branch of parseMapDownloadRspMsg.
     */
    public static final String debugGetMapListXML =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><result RetCode=\"0\"><Message>ok</Message><mapfile AreaCode=\"sh\"><AreaDescription>shanghai</AreaDescription><Fileversion>1</Fileversion><FileSize>100</FileSize><FileName >shanghai_.tpk</FileName> </mapfile><mapfile AreaCode=\"bj\"><AreaDescription>beijing</AreaDescription><Fileversion>2</Fileversion ><FileSize>200</FileSize><FileName >beijing_.tpk</FileName ></mapfile><mapfile AreaCode=\"sz\"><AreaDescription>shenzhen</AreaDescription><Fileversion>3</Fileversion ><FileSize>300</FileSize><FileName >shenzhen_.tpk</FileName ></mapfile><mapfile AreaCode=\"gz\"><AreaDescription>guangzhou</AreaDescription><Fileversion>4</Fileversion ><FileSize>400</FileSize><FileName >guangzhou_.tpk</FileName ></mapfile></result>";
    
    //Server returns success;
    public static final String debugDownloadXML_Sucess =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><result RetCode=\"0\"></result>";

    // Unknown Error;
    public static final String debugDownloadXML_UNKNOWN_ERR =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><result RetCode=\"1\"><Message>unknown error</Message></result>";

    //file version is not match
    public static final String debugDownloadXML_VERSION_ERR =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><result RetCode=\"1\"><Message>file version is not match</Message><Fileversion>9</Fileversion><FileSize>90</FileSize></result>";

    //file does not exist
    public static final String debugDownloadXML_FILE_ERR =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><result RetCode=\"1\"><Message>file is not exist</Message></result>";

    /**
     * parse xml string to GetMapListRspMsg.
     * 
     * @param strResponse
     *            xml which contains map list
     * @return GetMapListRspMsg which contains list of MapInfo
     */
    public static GetMapListRspMsg parseGetMapListRspMsg(String strResponse) {

        GetMapListRspMsg rspMsg = new GetMapListRspMsg();
        // The list is created before parsing, so a parse error still returns an object with a
        // usable (possibly partial) list.
        rspMsg.mapList = new ArrayList<MapInfo>();
        // Per-entry values for the mapfile element being read; they carry over between events
        // until the closing mapfile tag consumes them.
        String fileName = null;
        String areacode = null;
        String areaDescription = null;
        String fileversion = null;
        long fileSize = 0;

        try {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();

            // A null input returns null, not an empty message, so callers must check for both.
            if(strResponse == null){
                MyLog.e(TAG, "parseGetMapListRspMsg strResponse is null");
                return null;
            }

            myXmlParser.setInput(new StringReader(strResponse));

            int mXmlEventType = myXmlParser.next();

            // getName is only compared inside the START_TAG and END_TAG branches, where it is
            // non-null; for text events it would be null and compareTo would throw.
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                String attr = myXmlParser.getName();

                if (mXmlEventType == XmlPullParser.START_TAG) {
                    if (XML_TAG_RESULT.compareTo(attr) == 0) {

                        // A missing or non-numeric RetCode makes parseInt throw
                        // NumberFormatException, which neither catch below handles, so it reaches
                        // the caller.
                        rspMsg.retCode =
                                Integer.parseInt(myXmlParser.getAttributeValue(null, XML_TAG_RETCODE));
                        MyLog.d(TAG, "has retCode---" + rspMsg.retCode);

                    } else if (XML_TAG_MESSAGE.compareTo(attr) == 0) {
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag, so the loop's next() moves past it and the end tag is
                        // never seen as a separate event here.
                        rspMsg.message = myXmlParser.nextText();

                        MyLog.d(TAG, "the new message is---" + Utils.toSafeText(rspMsg.message));
                    } else if (XML_TAG_MAPFILE.compareTo(attr) == 0) {
                        // Starting a new entry clears the fields of the previous one, so an entry
                        // missing a child element gets null or 0 instead of the last entry's
                        // value.
                        areacode = myXmlParser.getAttributeValue(null, XML_TAG_AREACODE);
                        fileName = areaDescription = fileversion = null;
                        fileSize = 0;

                        MyLog.d(TAG, "has new areacode---" + areacode);

                    }    else if (XML_TAG_AREADESCRIPTION.compareTo(attr) == 0) {
                        areaDescription = myXmlParser.nextText();
                        MyLog.d(TAG, "the new areaDescription is---" + Utils.toSafeText(areaDescription));
                    }    else if (XML_TAG_FILEVERSION.compareTo(attr) == 0) {
                        fileversion = myXmlParser.nextText();
                        MyLog.d(TAG, "the new fileversion is---" + fileversion);
                    }    else if (XML_TAG_FILESIZE.compareTo(attr) == 0) {
                        // FileSize must be a decimal long; other text throws NumberFormatException
                        // from this method.
                        fileSize = Long.parseLong(myXmlParser.nextText());
                        MyLog.d(TAG, "the new fileSize is---" + fileSize);
                    }    else if (XML_TAG_FILENAME.compareTo(attr) == 0) {
                        fileName = myXmlParser.nextText();
                        MyLog.d(TAG, "the new fileName is---" + Utils.toSafeText(fileName));
                    }
                } else if (mXmlEventType == XmlPullParser.END_TAG) {
                    // Only the closing mapfile tag builds a MapInfo, so child elements outside any
                    // mapfile still set the locals but are never added to the list.
                    if (XML_TAG_MAPFILE.compareTo(attr) == 0) {
                        MapInfo mapInfo = new MapInfo(fileName, areacode, areaDescription, fileversion, fileSize);
                        rspMsg.mapList.add(mapInfo);
                        MyLog.i(TAG, "parseGetMapListRspMsg, mapInfo.getFileName()=" + mapInfo.toString());
                    }

                }
                mXmlEventType = myXmlParser.next();
            }
        } catch (XmlPullParserException e) {
            MyLog.e(TAG, e.toString());
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
        }
        MyLog.i(TAG, "parseGetMapListRspMsg, return sucess! rspMsg.mapList.size()=" + rspMsg.mapList.size());
        return rspMsg;
    }
    
    /**
     * parse map download result
     *  
     * @param strResponse
     *            xml result
     * @return MapDownloadRspMsg download result
     */
    public static MapDownloadRspMsg parseMapDownloadRspMsg(String strResponse) {
        // retCode starts at -1 from the MapDownloadRspMsg field default, so a reply without a
        // result element falls into the error mapping below.
        MapDownloadRspMsg rspMsg = new MapDownloadRspMsg();
        
        // Empty or null input skips parsing and is reported with code 2, the same code used for an
        // unrecognised error message.
        if(TextUtils.isEmpty(strResponse)){
            rspMsg.retCode = 2;
            return rspMsg;
        }

        try {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(new StringReader(strResponse));
            int mXmlEventType = myXmlParser.next();
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                String attr = myXmlParser.getName();
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    if (XML_TAG_RESULT.compareTo(attr) == 0) {
                        rspMsg.retCode =
                                Integer.parseInt(myXmlParser.getAttributeValue(null, XML_TAG_RETCODE));
                        MyLog.i(TAG, "has retCode---" + rspMsg.retCode);
                    } else if (XML_TAG_MESSAGE.compareTo(attr) == 0) {
                        rspMsg.message = myXmlParser.nextText();
                        MyLog.i(TAG, "the new message is---" + Utils.toSafeText(rspMsg.message));
                    } else if (XML_TAG_FILEVERSION.compareTo(attr) == 0) {
                        rspMsg.fileVersion = myXmlParser.nextText();
                        MyLog.i(TAG, "the new fileversion is---" + rspMsg.fileVersion);
                    } else if (XML_TAG_FILESIZE.compareTo(attr) == 0) {
                        // Only RetCode, Message, Fileversion and FileSize are read; mapInfo in the
                        // response is never filled here.
                        rspMsg.fileSize = Long.parseLong(myXmlParser.nextText());
                        MyLog.i(TAG, "the new fileSize is---" + rspMsg.fileSize);
                    }
                }
                mXmlEventType = myXmlParser.next();
            }

        } catch (XmlPullParserException e) {
            MyLog.e(TAG, e.toString());
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
        }
        
        //RetCode == 0: success
        if (rspMsg.retCode == 0) {
            return rspMsg;
        }
        
        //RetCode != 0: map the message to an error code
        if ("file version is not match".equals(rspMsg.message)) {
            // Trace: the version-mismatch sample parses RetCode 1, message "file version is not
            // match", fileVersion "9" and fileSize 90, then leaves here with retCode 5. The
            // missing-file sample gives 4, and the unknown-error sample falls through to 2.
            rspMsg.retCode = 5;
        } else if ("file is not exist".equals(rspMsg.message)) {
            rspMsg.retCode = 4;
        }else {
            rspMsg.retCode = 2;
        }

        return rspMsg;
    }
}
