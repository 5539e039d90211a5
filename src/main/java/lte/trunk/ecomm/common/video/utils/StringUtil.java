/*
 * Builds localized strings with positional %Ns placeholders and assembles "name=value" summaries
 * in a StringBuilder. The format step does plain text substitution, not java.util.Formatter. The
 * append overloads drop values that count as absent, such as false, a chosen invalid number that
 * defaults to zero, null, or empty text or lists. They send the rest to appendField, which inserts
 * ", " separators, and validFieldsToString then closes the builder with "}". Callers seed the
 * builder with text ending in "{", so the first field gets no separator.
 */
package lte.trunk.ecomm.common.video.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.Verifiable;

/**
 * 字符串相关工具类
 */
public class StringUtil {
    /**
     * Returns an empty string instead of throwing when the context is null or the resource id is
     * not found; otherwise the resource text is passed through format.
     */
    public static String getString(Context context, @StringRes int stringId, String... formatArgs) {
        if (context == null) {
            return "";
        }
        try {
            return format(context.getResources().getString(stringId), formatArgs);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * 格式化参数
     *
     * @param format
     *            格式化字符串
     * @param args
     *            格式化参数（位置参数），可以多个，从1开始，用%1s标识，保存类型统一是String类型
     * @return 格式化结果
     */
    public static String format(String format, String... args) {
        // With no arguments the format string comes back unchanged, even when it is null; an empty
        // or null format with arguments yields an empty string.
        if (ListUtil.isEmpty(args)) {
            return format;
        }

        if (TextUtils.isEmpty(format)) {
            return "";
        }

        String result = format;
        int index = 1;
        // Each argument replaces every occurrence of its marker, so format("%1s of %2s", "3", "5")
        // gives "3 of 5"; null arguments become empty text and quoteReplacement keeps '$' and '\'
        // in arguments literal.
        for (String str : args) {
            if (null == str) {
                str = "";
            }
            // Put 1s,2s,3s,4s ... ns to format string.
            result = result.replaceAll("%" + index + "s", Matcher.quoteReplacement(str));
            index++;
        }
        return result;
    }

    public static void append(StringBuilder stringBuilder, String propertyName, boolean value) {
        if (value) {
            appendField(stringBuilder, propertyName, "true");
        }
    }

    /**
     * Zero counts as absent here, so append(sb, "count", 0) adds nothing while 5 adds "count=5";
     * the four-argument overloads let callers choose another skipped value.
     */
    public static void append(StringBuilder stringBuilder, String propertyName, long value) {
        append(stringBuilder, propertyName, value, 0);
    }

    public static void append(StringBuilder stringBuilder, String propertyName, long value, long invalidValue) {
        if (value != invalidValue) {
            appendField(stringBuilder, propertyName, String.valueOf(value));
        }
    }

    /**
     * Like the int append, but the decimal text goes through SecurityUtils.toSafeText before it is
     * written.
     */
    public static void appendBySafe(StringBuilder stringBuilder, String propertyName, int value) {
        appendBySafe(stringBuilder, propertyName, value, 0);
    }

    public static void appendBySafe(StringBuilder stringBuilder, String propertyName, int value, int invalidValue) {
        if (value != invalidValue) {
            appendField(stringBuilder, propertyName, SecurityUtils.toSafeText(String.valueOf(value)));
        }
    }

    public static void append(StringBuilder stringBuilder, String propertyName, int value) {
        append(stringBuilder, propertyName, value, 0);
    }

    public static void append(StringBuilder stringBuilder, String propertyName, int value, int invalidValue) {
        if (value != invalidValue) {
            appendField(stringBuilder, propertyName, String.valueOf(value));
        }
    }

    /**
     * Empty text is skipped; otherwise the toSafeText result goes through the Object overload,
     * which quotes it when it is a String.
     */
    public static void appendBySafe(StringBuilder stringBuilder, String propertyName, String value) {
        if (!TextUtils.isEmpty(value)) {
            append(stringBuilder, propertyName, SecurityUtils.toSafeText(value));
        }
    }

    /**
     * Chooses the rendering by runtime type: strings become name='text', non-empty lists use
     * String.valueOf, Verifiable objects supply their own validFieldsToString text, and anything
     * else uses String.valueOf.
     */
    public static void append(StringBuilder stringBuilder, String propertyName, Object value) {
        if (value == null) {
            return;
        } else if (value instanceof String) {
            String stringValue = String.valueOf(value);
            if (!TextUtils.isEmpty(stringValue)) {
                appendField(stringBuilder, propertyName, "'" + stringValue + "'");
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            if (!list.isEmpty()) {
                appendField(stringBuilder, propertyName, String.valueOf(value));
            }
        } else if (value instanceof Verifiable) {
            Verifiable val = (Verifiable) value;
            // An empty result is dropped by appendField, so a nested object with no set fields
            // leaves no trace.
            appendField(stringBuilder, propertyName, val.validFieldsToString());
        } else {
            appendField(stringBuilder, propertyName, String.valueOf(value));
        }
    }

    public static void appendField(StringBuilder stringBuilder, String propertyName, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // A builder ending in "{" has no fields yet, so "Foo{" becomes "Foo{a=1" and then
        // "Foo{a=1, b=2".
        boolean hasParam = !stringBuilder.toString().endsWith("{");
        if (hasParam) {
            stringBuilder.append(", ");
        }
        stringBuilder.append(propertyName);
        stringBuilder.append("=");
        stringBuilder.append(value);
    }

    public static String validFieldsToString(StringBuilder stringBuilder) {
        // If nothing was appended after the opening "{", returns an empty string and leaves the
        // builder unclosed; otherwise "}" is appended to the builder itself, so a second call adds
        // another brace.
        boolean hasParam = !stringBuilder.toString().endsWith("{");
        if (!hasParam) {
            return "";
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public static String validFieldsToString(Verifiable object) {
        if (object == null) {
            return "null";
        }
        return object.validFieldsToString();
    }
}
