/*
 * Strips non-numeric annotations from a phone number string. Bracketed parts that contain letters
 * or Chinese characters are removed, then the text is cut at the first remaining letter or Chinese
 * character.
 */
package lte.trunk.terminal.contacts.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 号码格式化类 <p>
 */
public class PhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    /**
     * 解析号码
     *
     * @param value 输入的号码
     * @return 处理后的号码
     */
    public static String parsePhoneNumber(String value) {
        if (value != null) {
            //去除()、[]、{}中含汉字或字母的括号及其内容
            String regexStr = "[\\(\\[\\{].*?[\\)\\]\\}]";
            Pattern p = Pattern.compile(regexStr);
            Matcher m = p.matcher(value);
            Pattern pr = Pattern.compile("[\u4e00-\u9fa5]|[a-z]|[A-Z]");
            // Example: "138(办公)0000 ext9" loses "(办公)" and is then cut at "e", leaving "1380000 "
            // with its trailing space. "(010)123" keeps its digit-only group.
            while (m.find()) {
                String result = m.group(0);
                Matcher mr = pr.matcher(result);
                if (mr.find()) {
                    value = value.replace(result, "");
                }
            }
            //去除从第一个汉字或字母开始其后面的所有字符
            Matcher mr = pr.matcher(value);
            if (mr.find()) {
                String result = mr.group(0);
                value = value.substring(0, value.indexOf(result));
            }
        }
        return value;
    }

}
