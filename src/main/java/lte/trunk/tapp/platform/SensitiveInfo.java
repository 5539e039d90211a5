/*
 * Masks text so that it can be printed. The one-argument toSafeText replaces any non-empty string
 * with an eight-character mask that keeps at most the first two and last two characters. The
 * two-string forms also hide password keywords in a command name before joining it to its masked
 * value, and toSafeException replaces the digits in an exception message.
 */
package lte.trunk.tapp.platform;

import android.text.TextUtils;

public class SensitiveInfo {

    public SensitiveInfo() {
    }


    /**
     * 对输入的命令名和命令值，同时进行脱敏打印，并对命令名里面的pwd关键字，进行脱敏处理
     *
     * @param CmdString
     * @param ParamsString
     * @return
     */
    public static String toSafeText(String CmdString, String ParamsString) {
        return toSafeText(CmdString, ParamsString, ":");
    }

    /**
     * 对输入的命令名和命令值，同时进行脱敏打印，并对命令名里面的pwd关键字，进行脱敏处理
     *
     * @param CmdString
     * @param ParamsString
     * @param jionWord      连接关键字
     * @return
     */
    public static String toSafeText(String CmdString, String ParamsString, String jionWord) {
        // With no command name, only the masked value is returned, without the joiner; a null
        // joiner joins the parts with nothing.
        if (TextUtils.isEmpty(CmdString)) {
            return toSafeText(ParamsString);
        }
        if (jionWord == null) {
            jionWord = "";
        }

        //cmd
        CmdString = CmdString.replaceAll("(?i)pwd", "****");
        if (CmdString.toLowerCase().contains("pass") && CmdString.toLowerCase().contains("word")) {
            CmdString = CmdString.replaceAll("(?i)pass", "**");
            CmdString = CmdString.replaceAll("(?i)word", "**");
        }

        return CmdString + jionWord + toSafeText(ParamsString);
    }

    public static String toSafeText(String orgText) {
        
        if (TextUtils.isEmpty(orgText)) {
            return orgText;
        }

        // The output is always eight characters whatever the input length, so the length is
        // hidden, and only the kept positions are overwritten: ab gives a*******, abc gives
        // a******c, abcd gives a*****cd, secret gives se****et.
        StringBuffer buf = new StringBuffer("********");

        int len = orgText.length();

        if (len <= 0) {
            return "";
        }

        switch (len) {
            case 1:
            case 2:
                //xy=x*******
                buf.setCharAt(0, orgText.charAt(0));
                break;
            case 3:
                //abc=a******c
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(7, orgText.charAt(2));
                break;
            case 4:
                //abcd=a*****cd
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(6, orgText.charAt(len - 2));
                buf.setCharAt(7, orgText.charAt(len - 1));
                break;
            default:
                //abcdef=ab****ef
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(1, orgText.charAt(1));
                buf.setCharAt(6, orgText.charAt(len - 2));
                buf.setCharAt(7, orgText.charAt(len - 1));
                break;
        }

        return buf.toString();
    }


    public static String toSafeException(Exception e) {

        if (e == null) {
            return "";
        }
        String regEx = "\\d";// 表示数字
        String result = e.getMessage();
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        // Every digit becomes *, so "port 8080 refused" becomes "port **** refused"; a null
        // exception or an empty message gives an empty string.
        result = result.replaceAll(regEx, "*");
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

}
