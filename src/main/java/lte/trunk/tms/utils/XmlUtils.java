/*
 * Converts objects to and from XML with XStream using a UTF-8 DomDriver. The reading methods
 * restrict what XStream may instantiate to null, primitive types and the requested class
 * hierarchy. toBean also skips unknown elements and installs the nested converters, so unparsable
 * int, long, float and double values read as 0. The writing methods serialize through toXml, write
 * the string to a file (creating it if needed) and report success as a boolean. Each call builds
 * its own XStream, so no parser state is shared between calls.
 */
package lte.trunk.tms.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DoubleConverter;
import com.thoughtworks.xstream.converters.basic.FloatConverter;
import com.thoughtworks.xstream.converters.basic.IntConverter;
import com.thoughtworks.xstream.converters.basic.LongConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Description: 用于xml格式和bean之间的转换
 *
 */
public class XmlUtils {

    private final static String TAG = XmlUtils.class.getSimpleName();

    /**
     * 将xml流转换为bean
     *
     * @param cls the class type of object
     * @param child inputStream which contain xml content
     * @return java object,null if transform failure
     */
    public static <T> T toBean(Class<T> cls, InputStream child) {

        // Settings made here apply only to this parse. This path is lenient, skipping unknown
        // elements and zeroing bad numbers, while toBeanFromFile is strict.
        XStream xStream = new XStream(new DomDriver("UTF-8"));
        T t = null;
        xStream.ignoreUnknownElements();
        xStream.registerConverter(new MyIntConverter());
        xStream.registerConverter(new MyLongConverter());
        xStream.registerConverter(new MyFloatConverter());
        xStream.registerConverter(new MyDoubleConverter());
        xStream.processAnnotations(cls);
        // Adding NONE first clears XStream's permissions, so after this block only null, primitive
        // types and cls with its subtypes may be created from the XML.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypeHierarchy(cls);

        ByteArrayInputStream bais = null;

        try {
            // The whole stream is copied into memory before parsing. Any exception from reading or
            // parsing is logged and leaves t null, so callers see null rather than an exception.
            byte[] bytes = readInputStream(child);
            bais = new ByteArrayInputStream(bytes);
            Object obj = xStream.fromXML(bais);
            t = (T) obj;
        } catch (Exception e) {
            MyLog.e(TAG, "Resolve XML exception ：" + Arrays.toString(e.getStackTrace()));
        } finally {
            // readInputStream closes child only after a full read, so this close covers the case
            // where reading threw part way.
            if (null != child) {
                try {
                    child.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "close iostream exception：" + Arrays.toString(e.getStackTrace()));
                }
            }

            if (null != bais) {
                try {
                    bais.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "close bais exception：" + Arrays.toString(e.getStackTrace()));
                }
            }
        }

        return t;
    }

    /**
     * 将xml格式数据转换为bean
     *
     * @param cls  the class type of object
     * @param xmlData xml data
     * @return java object,null if transform failure
     */
    public static <T> T toBean(Class<T> cls, byte[] xmlData) {

        // A null array returns null at once; otherwise the data is parsed through the stream
        // overload, which closes the wrapping stream.
        if (null == xmlData) {
            return null;
        }

        return toBean(cls, new ByteArrayInputStream(xmlData));
    }

    /**
     * 将对象转换为xml格式
     */
    public static String toXml(Object object) {

        // Writing needs no security permissions or custom converters. The annotations of the
        // object's runtime class, not of a declared type, set the element names.
        XStream xStream = new XStream(new DomDriver("UTF-8"));
        xStream.processAnnotations(object.getClass()); // 通过注解方式的，一定要有这句话  
        String strXML = xStream.toXML(object);// 直接把javabean转化成XML格式了  

        return strXML;
    }

    /**
     * 将bean转换写入xml文件
     *
     * @param bean     bean参数，对应xml的实体对象
     * @param absPath  绝对路径
     * @param fileName 输出xml文件的文件名(包含扩展名xml)
     * @return true:成功，false:失败
     */
    public static boolean toXMLFile(Object bean, String absPath, String fileName) {

        String strXml = toXml(bean);

        // The path is joined by plain concatenation, so absPath must end with a separator:
        // "/data/cfg/" + "a.xml" gives "/data/cfg/a.xml", while "/data/cfg" gives
        // "/data/cfga.xml".
        String filePath = absPath + fileName;

        File file = new File(filePath);
        // createNewFile does not create parent directories, so a missing directory makes the
        // method return false here.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                MyLog.e(TAG, "create {" + LogUtils.toSafeText(filePath) + "} file failed!!!" + Arrays.toString(e.getStackTrace()));
                return false;
            }
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // FileOutputStream truncates any existing content, and getBytes uses the platform
            // default charset, not the UTF-8 named for the parser.
            os.write(strXml.getBytes());
            os.flush();
        } catch (Exception e) {
            MyLog.e(TAG, "write {" + LogUtils.toSafeText(filePath) + "} file failed!!!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "write {" + LogUtils.toSafeText(filePath) + "} file close stream exception!!!" + Arrays.toString(e.getStackTrace()));
                }
            }
        }
        return true;
    }

    /**
     * 读取xml文件转换为bean对象
     *
     * @param absPath  绝对路径
     * @param filename 输入文件的文件名(包含扩展名xml)
     * @param cls      类对象对应
     * @return 该xml文件对应的bean对象
     */
    public static <T> T toBeanFromFile(String absPath, String filename, Class<T> cls) throws Exception {

        // absPath and filename are concatenated the same way as in toXMLFile, so absPath needs a
        // trailing separator.
        String filePath = absPath + filename;

        InputStream ins = null;

        try {
            ins = new FileInputStream(new File(filePath));
        } catch (Exception e) {
            throw new Exception("read {" + LogUtils.toSafeText(filePath) + "} file failed！" + Arrays.toString(e.getStackTrace()));
        }

        // The permission limits match toBean, but ignoreUnknownElements and the lenient converters
        // are not set here. An unknown element or an unparsable number therefore throws during
        // parsing.
        XStream xstream = new XStream(new DomDriver("UTF-8"));

        xstream.processAnnotations(cls);
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypeHierarchy(cls);

        T t;
        try {
            t = (T) xstream.fromXML(ins);
        } catch (Exception e) {
            // Parse failures are rethrown as a plain Exception whose message holds the masked path
            // and the stack trace.
            throw new Exception("resolve {" + LogUtils.toSafeText(filePath) + "} file failed！" + Arrays.toString(e.getStackTrace()));
        }

        ins.close();

        return t;
    }

    /**
     * 将bean转换写入xml文件
     *
     * @param bean     bean参数,包含xml标注 
     * @param filePath 输出xml文件的文件路径(包含扩展名xml)
     * @return 返回写入文件的状态true:成功false:失败
     */
    public static boolean toXMLFile(Object bean, String filePath) {

        // Follows the same steps as the three-argument overload, but filePath is used whole and is
        // logged without LogUtils.toSafeText.
        String strXml = toXml(bean);

        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                MyLog.e(TAG, "create {" + filePath + "} file failed!!!" + Arrays.toString(e.getStackTrace()));
                return false;
            }
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(strXml.getBytes());
            os.flush();
        } catch (Exception e) {
            MyLog.e(TAG, "write {" + filePath + "} file failed!!!" + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "write {" + filePath + "} file close stream exception!!!" + Arrays.toString(e.getStackTrace()));
                }
            }
        }
        return true;
    }

    /**
     * Copies in BUFFER-sized chunks and then closes both streams, so the caller's stream cannot be
     * read again afterwards.
     */
    private static byte[] readInputStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    private static final int BUFFER = 1024;

    /*
     * 对于参数1：缺省值：解析失败默认值
     */
    private static class MyIntConverter extends IntConverter {

        /**
         * When IntConverter cannot parse the text, e.g. "abc", the field gets 0 instead of the
         * whole toBean call returning null. Valid text such as "42" passes through unchanged.
         */
        @Override
        public Object fromString(String str) {

            int defalut = 0;

            try {
                return super.fromString(str);
            } catch (Exception e) {
            }

            return defalut;
        }

        @Override
        public String toString(Object obj) {

            // Writing is left as the parent does it; only reading is made lenient.
            return super.toString(obj);
        }

    }

    /*
     * 对于参数1：缺省值：解析失败默认值
     */
    private static class MyLongConverter extends LongConverter {

        /**
         * Uses the same fallback as MyIntConverter and returns a Long 0 for text such as "1.5x".
         */
        @Override
        public Object fromString(String str) {
            long defalut = 0;
            try {
                return super.fromString(str);
            } catch (Exception e) {
            }
            return defalut;
        }

        @Override
        public String toString(Object obj) {

            return super.toString(obj);
        }

    }

    /*
     * 对于参数1：缺省值：解析失败默认值
     */
    private static class MyFloatConverter extends FloatConverter {

        /**
         * Returns a Float 0 when the parent rejects the text, e.g. "n/a", so the rest of the
         * document still loads.
         */
        @Override
        public Object fromString(String str) {
            float defalut = 0;
            try {
                return super.fromString(str);
            } catch (Exception e) {
            }
            return defalut;
        }

        @Override
        public String toString(Object obj) {

            return super.toString(obj);
        }

    }

    /*
     * 对于参数1：缺省值：解析失败默认值
     */
    private static class MyDoubleConverter extends DoubleConverter {

        /**
         * Returns a Double 0 on a parse failure, so one malformed value does not make toBean
         * return null.
         */
        @Override
        public Object fromString(String str) {
            double defalut = 0;
            try {
                return super.fromString(str);
            } catch (Exception e) {
            }
            return defalut;
        }

        @Override
        public String toString(Object obj) {

            return super.toString(obj);
        }

    }
}
