/*
 * Parses user profile XML into a Bundle of tag-name-to-text pairs, and saves and deletes the XML
 * files behind it in the app's private files directory. Profile and td-private files live in a
 * per-user folder named by the userISDN under getFilesDir(), which getPrivateFile builds. The
 * init-config, authorize and login files sit directly in getFilesDir(). Loading reads a saved file
 * into bytes, hands them to a pull parser and passes each start tag to readValue. parseXml does a
 * similar walk over a parser the caller supplies, but it returns nothing unless a UserDN entry is
 * present. Each save goes through saveFile, which overwrites its target, and deleteUserProfile
 * removes the whole per-user folder.
 */
package lte.trunk.tms.userauth.info;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.SensitiveInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserProfileXml {
    private static final String TAG = "SM";
    /**
     * Tag names checked by readValue; parseXml uses the static copies further down instead.
     */
    private final String RET_CODE = "return_code";
    private final String RET_MESSAGE = "return_message";
    private final String TAG_PROFILE_RSP = "ProfileRsp";
    private final String TAG_PROFILE_RSP_3GPP = "privateprofile";
    private final String TAG_TDPRIVATE = "td-private";
    private final String TAG_USERDN = "UserDN";
    private final String TAG_USERNAME = "UserName";
    /**
     * Reused by every parseXml call, which clears it first, so a Bundle returned earlier is
     * emptied and refilled by the next call on the same instance.
     */
    private Bundle bundle = new Bundle();
    private static final String PROFILERSP = "ProfileRsp";
    private static final String USERDN = "UserDN";
    private static final String USERNAME = "UserName";

    /**
     * 解析xml文档，得到userprofile信息
     *
     * @param parser xml解析器
     * @return bundle
     */
    public Bundle parseXml(XmlPullParser parser) {
        MyLog.i(TAG, "enter parseXml");
        if (parser == null) {
            MyLog.e(TAG, "parseProfile: response is null!");
            return null;
        }
        int mXmlEventType;
        try {
            mXmlEventType = parser.getEventType();
            MyLog.i(TAG, "Begin parse profileRsp");

            // Clearing drops keys left by an earlier parse, so only this document's tags reach the
            // UserDN check at the end.
            bundle.clear();
            String parseAttr;
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                parseAttr = parser.getName();

                if (mXmlEventType == XmlPullParser.START_TAG) {
                    // The ProfileRsp root holds child tags rather than text, so it is stepped over
                    // with next(); nextText() on it would throw and end the walk.
                    if (PROFILERSP.equalsIgnoreCase(parseAttr)) {
                        MyLog.i(TAG, "parse profileRsp find <ProfileRsp>");
                        mXmlEventType = parser.next();
                        continue;
                    }
                    // nextText() returns the element's text, or an empty string for an empty
                    // element, and leaves the parser on its end tag, so the next() at the bottom
                    // moves on to the following element.
                    String temp = parser.nextText();
                    // Only the values "0" and "1" are logged, and they are masked through
                    // SensitiveInfo; every value is stored, whatever it is.
                    if ("0".equals(temp)) {
                        MyLog.i(TAG, "profile key = "
                            + SensitiveInfo.toSafeText(parseAttr)
                            + ",value = "
                            + SensitiveInfo.toSafeText(temp));
                    } else if ("1".equals(temp)) {
                        MyLog.i(TAG, "profile key = "
                            + SensitiveInfo.toSafeText(parseAttr)
                            + ",value = "
                            + SensitiveInfo.toSafeText(temp));
                    }
                    bundle.putString(parseAttr, temp);
                }
                mXmlEventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error ends the walk but keeps the entries read so far; the result then
            // depends only on whether UserDN was among them.
            MyLog.e(TAG, e.toString());
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
        }

        // Without UserDN the profile is treated as unusable and null is returned instead of the
        // partial Bundle; for <ProfileRsp><UserDN>x</UserDN></ProfileRsp> the result holds
        // UserDN=x.
        if (bundle.getString(USERDN) == null) {
            MyLog.e(TAG, "parse profileRsp miss UserDN");
            return null;
        }
        return bundle;
    }

    /**
     * 解析xml文档，得到userprofile信息
     *
     * @param data xml内容
     * @return bundle
     */
    private Bundle parseUserProfile(byte[] data) {
        // Wraps the raw bytes so the pull parser can read them, decoded as UTF-8.
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(data));
        XmlPullParserFactory pullParserFactory;
        XmlPullParser parser;
        Bundle bundle = null;
        try {
            // Created before the parser is built, so a parser or read error still returns the
            // entries gathered so far, possibly none, rather than null.
            bundle = new Bundle();
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();
            parser.setInput(bis, "UTF-8");
            int type;
            // Only START_TAG events are acted on; readValue reads the text itself and advances the
            // parser by one event.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        readValue(parser, bundle);
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            MyLog.e(TAG, e.toString());
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
        }
        return bundle;
    }

    private void readValue(XmlPullParser parser, Bundle bundle)
        throws XmlPullParserException, IOException {
        String key = parser.getName();
        // Container elements are skipped before the parser moves. readValue consumes the event
        // after a start tag, so advancing past a container such as <privateprofile><UserDN>… with
        // no whitespace between the tags would swallow the child's start tag and lose that child.
        if (TAG_TDPRIVATE.equals(key) ||
            TAG_PROFILE_RSP_3GPP.equals(key) ||
            TAG_PROFILE_RSP.equals(key) ||
            RET_CODE.equals(key) ||
            RET_MESSAGE.equals(key)) {
            return;
        }

        // These two elements get no entry; the outer loop still visits any child elements they
        // hold.
        if ("actions".equals(key) || "VideoWatermark".equals(key)) {
            return;
        }

        // Only the event right after the start tag is examined. For <UserName>abc</UserName> it is
        // TEXT "abc", stored under UserName. An empty element yields END_TAG and no entry.
        // Whitespace before a child tag is itself stored under the parent's name.
        int type = parser.next();
        if (type == XmlPullParser.TEXT) {
            String value = parser.getText();
            bundle.putString(key, value);
            if (TAG_USERDN.equals(key) || TAG_USERNAME.equals(key)) {
                return;
            }
        }
        return;
    }

    /**
     * Size of the byte buffer that loadXmlFile fills from the file and hands whole to
     * parseUserProfile.
     */
    private final int BUFFER_SIZE = 4096;

    /**
     * 加载用户信息文档，解析得到UserProfile信息
     *
     * @param context context
     * @param userISDN userISDN
     * @return bundle
     */
    public Bundle loadUserProfile(Context context, String userISDN) {
        // getPrivateFile also creates the per-user folder if it is missing.
        File file = getPrivateFile(context, userISDN, "profile_user.xml");
        return loadXmlFile(file);
    }

    private Bundle loadXmlFile(File dataFile) {
        // Stays null when the file cannot be opened or read; otherwise it holds whatever
        // parseUserProfile collects.
        Bundle bundleRet = null;
        InputStream in = null;
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            in = new FileInputStream(dataFile);
            in.read(buf);
            bundleRet = parseUserProfile(buf);
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, "exception is java.io.FileNotFoundException.");
        } catch (IOException e) {
            MyLog.e(TAG, "exception is " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // close failure is ignored
                }
            }
        }
        return bundleRet;
    }

    /**
     * 加载td-private内容文档，解析得到td-private信息
     *
     * @param context context
     * @param userISDN userISDN
     * @return bundle
     */
    public Bundle loadTdprivateInfo(Context context, String userISDN) {
        File file = getPrivateFile(context, userISDN, "tdprivate_user.xml");
        return loadXmlFile(file);
    }

    /**
     * 保存mcptt-ue-init-config.xml
     *
     * @param context context
     * @param data 要保存的数据
     * @return true/false
     */
    public boolean saveInitUeCfg(Context context, byte[] data) {
        // Concatenating with "" turns the File from getFilesDir() into its path string.
        String pathDir = "" + context.getFilesDir();
        File pathFolder = new File(pathDir);
        if (!pathFolder.exists()) {
            // mkdirs() runs only when the folder is missing, and a failure returns before anything
            // is written.
            if (!pathFolder.mkdirs()) {
                MyLog.e(TAG, "saveInitUeCfg error:file path not exist");
                return false;
            }
        }
        // Placed directly in the files directory, not under a userISDN folder, so
        // deleteUserProfile leaves it alone.
        File file = new File(pathDir, "mcptt-ue-init-config.xml");

        return saveFile(file, data);
    }

    /**
     * 保存mcptt-authorize.xml
     *
     * @param context context
     * @param data 要保存的数据
     * @return true/false
     */
    public boolean saveTmpFormXml(Context context, byte[] data) {
        String pathDir = "" + context.getFilesDir();
        File pathFolder = new File(pathDir);
        if (!pathFolder.exists()) {
            if (!pathFolder.mkdirs()) {
                MyLog.e(TAG, "saveTmpFormXml error:file path not exist");
                return false;
            }
        }

        // Same directory handling as saveInitUeCfg; only the file name differs.
        File file = new File(pathDir, "mcptt-authorize.xml");

        return saveFile(file, data);
    }

    /**
     * 保存login.xml
     *
     * @param context context
     * @param data 要保存的数据
     * @return true/false
     */
    public boolean saveLoginFormXml(Context context, byte[] data) {
        String pathDir = "" + context.getFilesDir();
        File pathFolder = new File(pathDir);
        if (!pathFolder.exists()) {
            if (!pathFolder.mkdirs()) {
                MyLog.e(TAG, "saveLoginFormXml error:file path not exist");
                return false;
            }
        }
        // Same directory handling again, writing login.xml.
        File file = new File(pathDir, "login.xml");

        return saveFile(file, data);
    }

    /**
     * 保存UserProfile文件
     *
     * @param context context
     * @param userISDN userISDN
     * @param data 要保存的数据
     * @return true/false
     */
    public boolean saveUserProfile(Context context, String userISDN, byte[] data) {
        // Written into the per-user folder that loadUserProfile reads and deleteUserProfile
        // removes.
        File file = getPrivateFile(context, userISDN, "profile_user.xml");

        return saveFile(file, data);
    }

    /**
     * 保存TDprivateinfo信息
     *
     * @param context context
     * @param userISDN userISDN
     * @param data data
     * @return rt
     */
    public boolean saveTdPrivateInfo(Context context, String userISDN, byte[] data) {
        // Shares the per-user folder with the profile file; loadTdprivateInfo reads it back.
        File file = getPrivateFile(context, userISDN, "tdprivate_user.xml");

        return saveFile(file, data);
    }

    /**
     * 保存文件信息
     *
     * @param file file
     * @param data 要保存的数据
     * @return true/false
     */
    private boolean saveFile(File file, byte[] data) {
        // Stays false unless both write and flush succeed; a later close failure is only logged
        // and does not change it.
        boolean rt = false;
        BufferedOutputStream bos = null;
        try {
            // append=false truncates any existing file, so each save replaces the whole content.
            // data must be non-null, because data.length on null throws a NullPointerException
            // that no catch here handles.
            bos = new BufferedOutputStream(new FileOutputStream(file, false));
            bos.write(data, 0, data.length);
            bos.flush();
            rt = true;
        } catch (IOException e) {
            MyLog.e(TAG, e.toString());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    MyLog.e(TAG, e.toString());
                }
            }
        }
        return rt;
    }

    /**
     * 删除UserProfile文件
     *
     * @param context  context
     * @param userISDN userISDN
     * @return true/false
     */
    public boolean deleteUserProfile(Context context, String userISDN) {
        // Targets the per-user folder, so profile_user.xml and tdprivate_user.xml are removed
        // together with it.
        String filePath = getUserProfilePath(context, userISDN);
        return delFiles(filePath);
    }

    private boolean delFiles(String filePath) {
        // A null path and a missing path both count as already deleted and return true.
        if (filePath == null) {
            MyLog.i(TAG, "delFiles filePath is null.");
            return true;
        }
        MyLog.d(TAG, "the file path  will be deleted");
        File srcFile = new File(filePath);
        if (!srcFile.exists()) {
            MyLog.i(TAG, "delete files successfully.");
            return true;
        }
        // A plain file is deleted directly, and a failure returns false at once.
        if (srcFile.isFile() && !srcFile.delete()) {
            MyLog.e(TAG, "delete file failed:filePath ");
            return false;
        }
        // 有可能只是个目录,是目录的话再列举下一级文件
        if (srcFile.isDirectory() && srcFile.listFiles() != null) {
            for (File tmpFile : srcFile.listFiles()) {
                if (tmpFile != null) {
                    try {
                        // getCanonicalPath() can throw IOException, which is reported as a failed
                        // delete.
                        if (!delFiles(tmpFile.getCanonicalPath())) {
                            MyLog.e(TAG, "delete file failed:filePath ");
                            return false;
                        }
                    } catch (IOException e) {
                        MyLog.e(TAG, "An exception occurred: " + e.toString());
                        return false;
                    }
                }
            }
            if (!srcFile.delete()) {
                MyLog.e(TAG, "delete file failed:filePath ");
                return false;
            }
        }
        MyLog.i(TAG, "delete files successfully.");
        return true;
    }

    private String getUserProfilePath(Context context, String userISDN) {
        // Same folder path that getPrivateFile builds, so deleting it covers every file saved per
        // user.
        return context.getFilesDir()
            + "/"
            + userISDN;
    }

    private File getPrivateFile(Context context, String userISDN, String fileName) {
        String path = context.getFilesDir()
            + "/"
            + userISDN;
        // Creates the per-user folder on first use and returns null if it cannot be created,
        // leaving callers with a null File.
        File tmpFile = new File(path);
        if (!tmpFile.exists()) {
            if (!tmpFile.mkdirs()) {
                MyLog.e(TAG, "getTdPrivateFile error");
                return null;
            }
        }
        return new File(path, fileName);
    }
}
