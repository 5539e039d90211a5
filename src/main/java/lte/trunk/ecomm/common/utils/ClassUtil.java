/*
 * Builds readable debug text from objects and writes it to the Android log, doing nothing unless
 * DebugSwitch.isDebugLog() is true. The log overloads all lead to log(String, String, Object).
 * That method turns the value into text with toString and splits it at the first newline into a
 * head line and a body entry. toString prints boxed primitives and strings directly. Other objects
 * are dumped field by field through reflection, walking superclasses and recursing into nested
 * fields, while Intents and Bundles are printed key by key. Integer values, and strings that parse
 * as integers, get a readable label from getExtra when their field or key name contains a known
 * word such as state or grouptype.
 */
package lte.trunk.ecomm.common.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.ecomm.common.constants.CallType;
import lte.trunk.ecomm.common.constants.DebugSwitch;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 日志精简，打印结构体，核心打印函数
 */
public class ClassUtil
{
    /**
     * Last value applied by openMyLog, or null when it has not run yet; it lets a repeated call
     * with the same value return early.
     */
    private static Boolean isMyLogOpen = null;

    /**
     * 日志打印接口
     * @param log
     */
    public static void log(Object log)
    {
        // Resolves to log(String, Object) with an empty tag, so the value ends up under the bare
        // ETCD1h_ tag with an empty message prefix.
        log("", log);
    }

    public static void log(String tag, Object log)
    {
        // The empty string literal makes the compiler pick the String overload, which gives an
        // empty List suffix.
        log("", tag, log);
    }

    /**
     * Only reached when the static type of the first argument is not String; a String argument
     * binds to the String overload and its text is used directly instead of the class name String.
     */
    public static void log(Object List, String tag, Object log)
    {
        if (List != null)
        {
            // A non-null List object contributes its simple class name as the tag suffix.
            log(List.getClass().getSimpleName(), tag, log);
        }
        else
        {
            // With no List, the suffix is dropped and the call restarts at log(String, Object),
            // which supplies an empty suffix.
            log(tag, log);
        }
    }

    public static void log(String List, String tag, Object log)
    {
        // When debug logging is off nothing is formatted at all, so callers pay only for the
        // switch check.
        if (DebugSwitch.isDebugLog())
        {
            String tmp = toString(log);
            String head = tmp;
            String body = "";
            // Splits on the first newline only, and pos > 0 keeps a text that starts with a
            // newline whole in head. For toString output of an object of class Foo, the head is
            // the Foo  value: line and the body is every field line after it.
            int pos = tmp.indexOf("\n");
            if (pos > 0)
            {
                head = tmp.substring(0, pos);
                body = tmp.substring(pos + 1, tmp.length());
            }

            try {
                // The head goes under ETCD1h_ plus the List suffix, with the tag and an arrow
                // before it; the multi-line body goes into one separate ETCD1b entry.
                Log.i("ETCD1h_" + List, tag + "------>" + head);
                if (body != null && body.length() > 0) {
                    Log.i("ETCD1b", body);
                }
            } catch (Exception e) {
                // If writing to the Android log throws, the full unsplit text is printed to
                // standard output instead.
                System.out.println(tag + "------out>" + tmp);
            }
        }
    }

    /**
     * set private variable by reflect
     *
     * @param isOpen
     * @throws Exception
     */
    private static void openMyLog(boolean isOpen) throws Exception
    {
        // Returns early when the requested state is already applied; the first call always
        // proceeds because the cache starts as null.
        if (isMyLogOpen != null && isMyLogOpen == isOpen)
        {
            return;
        }
        MyLog.i("ETCD_", "openMyLog------>" + isOpen);

        // Reaches MyLog's private mIsPrintFile field by reflection. setBoolean with a null
        // receiver only works on a static field, and the value written is the inverse of isOpen.
        Field f = MyLog.class.getDeclaredField("mIsPrintFile");
        f.setAccessible(true);
        f.setBoolean(null, !isOpen);
        isMyLogOpen = isOpen;
    }

    /**
     * 使用MyLog打印错误日志
     *
     * @param List
     * @param log
     */
    public static void logE(Object List, String tag, Object log)
    {
        // List is dereferenced here for its simple class name, so it must be non-null.
        logE(List.getClass().getSimpleName(), tag, log);
    }

    public static void logE(String List, String tag, Object log)
    {
        if (DebugSwitch.isDebugLog())
        {
            try
            {
                // Unlike log, the whole text goes into one MyLog.e entry under ETCD2_ plus the
                // List suffix, with no head and body split.
                MyLog.e("ETCD2_" + List, tag + "------>" + toString(log));
            }
            catch (Exception e)
            {
                // If MyLog.e throws, the text is formatted again and printed to standard output.
                System.out.println(tag + "------>" + toString(log));
            }
        }
    }

    /**
     * 核心的日志打印方法，打印所有默认的系统定义好的类包括intent和bundle
     *
     * @param obj
     * @return
     */
    public static String toString(Object obj)
    {
        // Each formatting entry point checks the switch itself, so a direct call still returns an
        // empty string when debug logging is off.
        if (!DebugSwitch.isDebugLog())
        {
            return "";
        }
        if (obj == null)
        {
            return "null";
        }
        // Only these six types are printed inline, for example Integer:5; Character, Byte, Short
        // and every other type go to the field dump.
        if (obj instanceof Integer
                || obj instanceof Double
                || obj instanceof Float
                || obj instanceof String
                || obj instanceof Boolean
                || obj instanceof Long)
        {
            return obj.getClass().getSimpleName() + ":" + obj;
        }
        // Other objects get their simple class name and a dump indented by five spaces. For
        // example, a Bundle prints as Bundle  value: followed by one line per key.
        return obj.getClass().getSimpleName() + "  value:\n" + toString(obj,
                "     ");
    }

    /**
     * 打印bundle核心方法
     *
     * @param obj
     * @param pad
     * @return
     */
    static String toString(Object obj, String pad)
    {
        if (!DebugSwitch.isDebugLog())
        {
            return "";
        }
        if (obj == null)
        {
            return pad + "null";
        }

        // An Intent is printed only through its extras; getExtras can return null, which getBundle
        // turns into an empty string.
        if (obj instanceof Intent)
        {
            return getBundle(pad, ((Intent) obj).getExtras());
        }
        if (obj instanceof Bundle)
        {
            return getBundle(pad, (Bundle) obj);
        }

        StringBuffer sb = new StringBuffer();
        // 包含父类
        try
        {
            // Collects declared fields from the runtime class upward, subclass fields first. It
            // stops at Object or at the first superclass whose name lacks lte.trunk., so fields of
            // framework or library superclasses are never listed.
            Class<?> cls = obj.getClass();
            ArrayList<Field> fields = new ArrayList<Field>();
            while (cls != Object.class && cls.getName().contains( "lte.trunk.")) {
                Field[] tmp = cls.getDeclaredFields();
                fields.addAll(Arrays.asList(tmp));
                cls = cls.getSuperclass();
            }
            for (int i = 0; i < fields.size(); i++) {
                Field field = (Field) fields.get(i);
                // Saves the field's accessibility before setAccessible(true) opens private fields
                // for reading.
                boolean isAccessible = field.isAccessible();
                field.setAccessible(true);
                // A class type prints as class java.lang.String, which becomes java.lang.String
                // after removing class and trimming; a primitive prints as plain int.
                String type = field.getGenericType().toString().replace("class", "");
                type = type.trim();
                String[] tmp = type.split("\\.");
                // typeName is the last dot-separated part, so java.lang.Integer becomes Integer
                // and int stays int.
                String typeName = tmp[tmp.length - 1];
                // Final fields, including static constants, are skipped; static non-final fields
                // are still read, because Field.get ignores the object argument for them.
                if (!Modifier.isFinal(field.getModifiers()))
                {
                    if (type.equalsIgnoreCase(String.class.getName()))
                    {
                        // String fields also pass through getExtra, so a numeric string in a field
                        // named like mCallState gets a label appended.
                        sb.append(pad + typeName + " " + field.getName() + " = " + field.get(obj) + getExtra(field.getName(), field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase(Boolean.class.getName()))
                    {
                        Boolean tmpBool = (Boolean) field.get(obj);
                        // Boolean and boolean fields appear only when true; false and null values
                        // produce no line at all.
                        if (tmpBool != null && tmpBool == true)
                        {
                            sb.append(pad + typeName + " " + field.getName() + " = true \n");
                        }
                    } else if (type.equalsIgnoreCase("boolean"))
                    {
                        if (field.getBoolean(obj))
                        {
                            sb.append(pad + typeName + " " + field.getName() + " = true \n");
                        }
                    } else if (type.equalsIgnoreCase(Integer.class.getName()))
                    {
                        // Integer and int share one format: getIntLog pads the name and value to a
                        // fixed column so the getExtra label lines up.
                        sb.append(pad + getIntLog(typeName, field.getName(), ((Integer) field.get(obj))) + getExtra(field.getName(), field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase("int"))
                    {
                        // Field.get boxes the int value, so the same Integer cast and getIntLog
                        // call as the boxed branch apply.
                        sb.append(pad + getIntLog(typeName, field.getName(), ((Integer) field.get(obj))) + getExtra(field.getName(), field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase(Double.class.getName()))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + ((Double) field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase("double"))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + field.getDouble(obj) + " \n");
                    } else if (type.equalsIgnoreCase(Float.class.getName()))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + ((Float) field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase("float"))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + field.getFloat(obj) + " \n");
                    } else if (type.equalsIgnoreCase(Long.class.getName()))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + ((Long) field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase("long"))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + field.getLong(obj) + " \n");
                    } else if (type.equalsIgnoreCase(Character.class.getName()))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + ((Character) field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase("char"))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + field.getChar(obj) + " \n");
                    } else if (type.equalsIgnoreCase(Byte.class.getName()))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + ((Byte) field.get(obj)) + " \n");
                    } else if (type.equalsIgnoreCase("byte"))
                    {
                        sb.append(pad + typeName + " " + field.getName() + " = " + field.getByte(obj) + " \n");
                    } else if (type.equalsIgnoreCase(Intent.class.getName()))
                    {
                        // An Intent field prints its extras inline after the field name, each key
                        // on its own line as laid out by getBundle.
                        sb.append(pad + typeName + " " + field.getName() + " = " + getBundle(pad, ((Intent) field.get(obj)).getExtras()) + " \n");

                    }
                    else
                    {
                        // Fields whose type lies in the container package are queried
                        // reflectively. If hasValue is false the field is omitted; otherwise its
                        // getExtraPrintString text replaces a field dump.
                        if (type.contains("lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field"))
                        {
                            //容器类字段，无值则不打印
                            try
                            {
                                Object tmpBT = field.get(obj);
                                Boolean isBT = (Boolean) tmpBT.getClass().getMethod("hasValue").invoke(tmpBT);
                                if (!isBT)
                                {
                                    continue;
                                }
                                String logBT = (String) tmpBT.getClass().getMethod("getExtraPrintString").invoke(tmpBT);
                                sb.append(pad + logBT + "\n");
                                continue;
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        // Reached for every remaining type, including container fields whose
                        // reflective calls threw, since that catch block is empty.
                        if (type.startsWith("java.util."))
                        {
                            // Collections and other java.util types are not expanded; only a
                            // placeholder line with the field name is written.
                            sb.append(pad + "java.util. " + field.getName() + " to be deal\n");
                        }
                        // Project types are dumped recursively with five more spaces of
                        // indentation; types outside lte.trunk. and java.util., such as arrays or
                        // android classes, produce no line.
                        if (type.startsWith( "lte.trunk."))
                        {
                            if (field.get(obj) == null)
                            {
                                sb.append(pad + typeName + " " + field.getName() + " = null\n");
                            } else
                            {
                                sb.append(pad + typeName + " " + field.getName() + " \n" + toString(field.get(obj), pad + "     "));
                            }
                        }
                    }
                }
                // Restores the accessibility flag saved before the field was read.
                field.setAccessible(isAccessible);
            }
        }
        catch (Exception e)
        {
            // A reflection failure ends the walk for this object, and the lines built so far are
            // still returned after the stack trace.
            e.printStackTrace();
        }
        return sb.toString();
    }

    static String getIntLog(String typeName, String name, int value)
    {
        String tmp = typeName + " " + name + " = " + value;
        // Pads short entries to a 25-character column. int a = 5 has 9 characters, gets 18 spaces
        // and is cut to 25; entries of 23 characters or more keep their length plus two spaces.
        if (tmp.length() < 23)
        {
            return (tmp + "                  ").substring(0, 25);
        }
        else
        {
            return (tmp + "  ");
        }
    }

    static String getBundle(String pad, Bundle bundle)
    {
        StringBuffer sb = new StringBuffer();
        if (bundle != null)
        {
            // Writes one line per key, indented by pad plus fifteen spaces, as key:value followed
            // by any getExtra label; a null Bundle yields an empty string.
            for (String key : bundle.keySet())
            {
                sb.append(pad + "               " + key + ":" + bundle.get(key) + getExtra(key, bundle.get(key)) + "\n");
            }
        }
        return sb.toString();
    }

    static String getExtra(String key, Object extra)
    {
        String errorString = "";

        // Only Integer values and strings that parse as an int can get a label. Key state with
        // value 2 gives the same label as the text 2; null, other types and non-numeric strings
        // give an empty string.
        if (extra == null)
        {
        }
        else if (extra instanceof Integer)
        {
            errorString = getExtra(key, ((Integer) extra).intValue());
        }
        else if (extra instanceof String)
        {
            try
            {
                // A parse failure is ignored, leaving the result empty.
                errorString = getExtra(key, Integer.parseInt((String) extra));
            }
            catch (Exception e)
            {
            }
        }

        return errorString;
    }

    /**
     * 业务指定，点型，type，state等接口，日志，直接打印现成枚举字段，方便可读性
     *
     * @param extra
     * @return
     */
    static String getExtra(String key, int extra)
    {
        // With a null or empty key no name can match, so no label is added.
        if (key == null || key.length() <= 0)
        {
            return "";
        }
        // Keys are tested by lowercase substring in a fixed order and the first match wins.
        // mCallType hits calltype and is labelled through CallType.getName, callState hits state,
        // and mGroupType skips state and hits grouptype.
        if (key.toLowerCase().contains("calltype"))
        {
            return "(" + CallType.getName(extra) + ")";
        }
        // Once a key matches a word, a value outside that word's cases returns (unknow) and does
        // not fall through to later words; key callState with value 9 gives (unknow).
        if (key.toLowerCase().contains("state"))
        {
            // Each state value is shown with three labels side by side, one for each state family
            // named in the text.
            switch (extra)
            {
                case 0:
                {
                    return "(点:IDLE|话:IDLE|组:NO_GROUP)";
                }
                case 1:
                {
                    return "(点:DIALING|话:LISTENING|组:GROUP_IDLE)";
                }
                case 2:
                {
                    return "(点:RINGING|话:TALKING|组:GROUP_ACTIVE)";
                }
                case 3:
                {
                    return "(点:OFFHOOK|话:REQUEST_WAITING|组:无)";
                }
                case 4:
                {
                    return "(点:DISCONNECTING|话:REQUESTING|组:无)";
                }
                case 5:
                {
                    return "(点:PROCEEDING|话:RELEASING|组:无)";
                }
                case 6:
                {
                    return "(点:ALERTINGING|话:无|组:无)";

                }
                case 7:
                {
                    return "(点:DISCONNECTED|话:无|组:无)";
                }
                default:
                    return "(unknow)";
            }
        }
        if (key.toLowerCase().contains("grouptype"))
        {
            switch (extra)
            {
                case 0:
                {
                    return "(全网广播组)";
                }
                case 1:
                {
                    return "(普通组)";
                }
                case 2:
                {
                    return "(区域广播组)";
                }
                case 3:
                {
                    return "(动态组)";
                }
                case 4:
                {
                    return "(pis组)";
                }
                default:
                    return "(unknow)";
            }
        }
        // Each word has its own value table, so one number maps differently by key: 2001 gives a
        // frame label under framerate but (4.75Kbps) under bitrate.
        if (key.toLowerCase().contains("resolutionratio")) {
            switch (extra) {
                case 3001: {
                    return "(QVGA)";
                }
                case 3002: {
                    return "(VGA)";
                }
                case 3003: {
                    return "(CIF)";
                }
                case 3004: {
                    return "(QCIF)";
                }
                case 3005: {
                    return "(SVGA)";
                }
                case 3006: {
                    return "(XGA)";
                }
                case 3007: {
                    return "(720P)";
                }
                case 3008: {
                    return "(1080P)";
                }
                case 3009: {
                    return "(D1)";
                }
                case 3010: {
                    return "(4CIF)";
                }
                case 3011: {
                    return "(2k)";
                }
                case 3012: {
                    return "(4k)";
                }
                case 3013: {
                    return "(8k)";
                }
                default:
                    return "(unknow)";
            }
        }
        if (key.toLowerCase().contains("framerate")) {
            switch (extra) {
                case 2001: {
                    return "(15帧)";
                }
                case 2002: {
                    return "(20帧)";
                }
                case 2003: {
                    return "(25帧)";
                }
                case 2004: {
                    return "(30帧)";
                }
                case 2005: {
                    return "(60帧)";
                }
                case 2006: {
                    return "(120帧)";
                }
                default:
                    return "(unknow)";
            }
        }
        if (key.toLowerCase().contains("codecmode")) {
            switch (extra) {
                case 1001: {
                    return "(视:H263|音:AMR_NB)";
                }
                case 1002: {
                    return "(视:H264|音:NVOC)";
                }
                case 1003: {
                    return "(视:H265|音:AMR_WB)";
                }
                case 1004: {
                    return "(视:MPEG4|音:)";
                }
                case 1005: {
                    return "(视:VP8|音:)";
                }
                default:
                    return "(unknow)";
            }
        }
        if (key.toLowerCase().contains("bitrate"))
        {
            switch (extra)
            {
                case 2001:
                {
                    return "(4.75Kbps)";
                }
                case 2002:
                {
                    return "(12.2Kbps)";
                }
                default:
                    return "(unknow)";
            }
        }
        // mptime, mpayloadformat and mcalldirect are matched with their leading m, so a key such
        // as ptime gets no label.
        if (key.toLowerCase().contains("mptime"))
        {
            switch (extra)
            {
                case 4001:
                {
                    return "(20ms发包间隔)";
                }
                case 4002:
                {
                    return "(40ms发包间隔)";
                }
                case 4003:
                {
                    return "(60ms发包间隔)";
                }
                case 4004:
                {
                    return "(80ms发包间隔)";
                }
                default:
                    return "(unknow)";
            }
        }
        if (key.toLowerCase().contains("mpayloadformat"))
        {
            switch (extra)
            {
                case 3001:
                {
                    return "(字节对齐)";
                }
                case 3002:
                {
                    return "(节省带宽)";
                }
                default:
                    return "(unknow)";
            }
        }
        if (key.toLowerCase().contains("mcalldirect"))
        {
            switch (extra)
            {
                case 0:
                {
                    return "(来电)";
                }
                case 1:
                {
                    return "(去电)";
                }
                default:
                    return "(unknow)";
            }
        }
        // Keys matching none of the words get no label, so unrelated integer fields print without
        // a suffix.
        return "";
    }
}
