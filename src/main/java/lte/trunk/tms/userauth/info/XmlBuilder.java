/*
 * Writes a user name and four given strings (IV, encrypted text, key and salt) into userinfo.xml
 * as one <user> element with five child elements in fixed order. The folder depends on whether
 * /permanent is a directory on the device. The file is replaced through AtomicFile, so a failed
 * write leaves the previous userinfo.xml in place.
 */
package lte.trunk.tms.userauth.info;

import android.util.AtomicFile;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lte.trunk.tms.api.log.MyLog;

import org.xmlpull.v1.XmlSerializer;

/**
 * 保存userinfo.xml文件
 */
public final class XmlBuilder {

    private static final String TAG_USER = "user";
    private static final String TAG_USER_NAME = "username";
    private static final String TAG_IV_RESULT = "ivresult";
    private static final String TAG_ENCRYPT_RESULT = "encryptresult";
    private static final String TAG_ENCRYPT_KEY = "encryptkey";
    private static final String TAG_ENCRYPT_SALT = "encryptsalt";

    private XmlBuilder() {
    }

    public static void saveUserInfo(String userName, String ivresult,
                                    String encryptText, String encryptKey, String encryptsalt) {
        String filePath;
        // /permanent being a directory selects the folder under it; otherwise /updatedl/user is
        // used.
        if ((new File("/permanent")).isDirectory()) {
            filePath = "/permanent/app/taac/user";
        } else {
            filePath = "/updatedl/user";
        }
        FileOutputStream fos = null;
        File dir = new File(filePath);
        // The result of mkdirs() is not checked. The isDirectory() test below covers both a folder
        // that already existed and one just made, and it returns without writing if there is
        // neither.
        dir.mkdirs();
        if (!dir.isDirectory()) {
            MyLog.d("SM", "create dir fail.");
            return;
        }
        AtomicFile file = new AtomicFile(new File(filePath
            + "/userinfo.xml"));
        try {
            // startWrite() opens a separate new file. finishWrite() replaces userinfo.xml with it,
            // and failWrite() discards it and keeps the old content.
            fos = file.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument(null, true);
            serializer.setFeature(
                "http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, TAG_USER);

            // The call order fixes the element order: username, ivresult, encryptresult,
            // encryptkey, encryptsalt.
            buildItem(serializer, TAG_USER_NAME, userName);
            buildItem(serializer, TAG_IV_RESULT, ivresult);
            buildItem(serializer, TAG_ENCRYPT_RESULT, encryptText);
            buildItem(serializer, TAG_ENCRYPT_KEY, encryptKey);
            buildItem(serializer, TAG_ENCRYPT_SALT, encryptsalt);

            serializer.endTag(null, TAG_USER);
            serializer.endDocument();
            file.finishWrite(fos);
        } catch (IOException ioe) {
            MyLog.e("SM", "Error writing user info \n" + ioe);
            file.failWrite(fos);
        }
    }

    /**
     * Writes one <nodeName>text</nodeName> element with the text escaped by the serializer; it
     * must be called while the enclosing <user> tag is open.
     */
    private static void buildItem(XmlSerializer serializer, String nodeName,
                                  String text) throws IOException {
        serializer.startTag(null, nodeName);
        serializer.text(text);
        serializer.endTag(null, nodeName);
    }
}
