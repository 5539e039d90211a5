package lte.trunk.terminal.contacts.utils;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Every reading of the Chinese characters, most of them surnames, that have more than one. A
 * character that is not here has the single reading HanziToPinyin gives.
 */
public class MultiPinyin {

    public static final HashMap<Character, byte[][]> mMultiPinyin = new HashMap<Character, byte[][]>();

    static {
        put('单', "SHAN", "DAN");
        put('曾', "ZENG", "CENG");
        put('解', "XIE", "JIE");
        put('区', "OU", "QU");
        put('仇', "QIU", "CHOU");
        put('朴', "PIAO", "PU");
        put('查', "ZHA", "CHA");
        put('乐', "YUE", "LE");
        put('长', "ZHANG", "CHANG");
        put('重', "ZHONG", "CHONG");
        put('沈', "SHEN", "CHEN");
        put('覃', "QIN", "TAN");
        put('缪', "MIAO", "MOU");
        put('尉', "YU", "WEI");
        put('盖', "GE", "GAI");
        put('翟', "ZHAI", "DI");
        put('行', "XING", "HANG");
        put('员', "YUAN", "YUN");
        put('万', "WAN", "MO");
        put('秘', "BI", "MI");
    }

    private static void put(char ch, String... readings) {
        byte[][] values = new byte[readings.length][];
        for (int i = 0; i < readings.length; i++) {
            values[i] = readings[i].getBytes(Charset.defaultCharset());
        }
        mMultiPinyin.put(ch, values);
    }
}
