/*
 * Tokenizes a string in one left-to-right pass: whitespace flushes the current run, each Han
 * character becomes its own token carrying an ICU transliteration, and other characters accumulate
 * in a buffer typed LATIN or UNKNOWN. A lazily made singleton owns the transliterator; if ICU
 * cannot build it, every Han character becomes an UNKNOWN token.
 */
package lte.trunk.terminal.contacts.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits a string into tokens: runs of Latin letters, single Chinese characters with their
 * upper-case pinyin, and runs of anything else.
 */
public class HanziToPinyin {

    /**
     * Created on first getInstance call, under that method's lock.
     */
    private static HanziToPinyin sInstance;

    private final Transliterator mPinyinTransliterator;

    public static class Token {
        public static final int LATIN = 1;

        public static final int PINYIN = 2;

        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN or UNKNOWN */
        public int typeValue;

        /** the original text of the token */
        public String sourceString;

        /** pinyin for PINYIN tokens, else the source itself */
        public String targetString;

        public Token(int type, String source, String target) {
            typeValue = type;
            sourceString = source;
            targetString = target;
        }
    }

    private HanziToPinyin() {
        Transliterator t = null;
        try {
            // If ICU rejects the transform ID, the field stays null and get() falls back to
            // UNKNOWN tokens rather than failing.
            t = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
        } catch (IllegalArgumentException e) {
            t = null;
        }
        mPinyinTransliterator = t;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder sb = new StringBuilder();
        int type = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (Character.isWhitespace(ch)) {
                // Whitespace never enters a token; it only flushes the buffer, and type carries
                // over to the next run.
                addToken(sb, tokens, type);
            } else if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
                // Flush pending text first so tokens keep the input's order.
                addToken(sb, tokens, type);
                String pinyin = mPinyinTransliterator == null ? null
                        : mPinyinTransliterator.transliterate(String.valueOf(ch));
                // A null, empty or unchanged transliteration means no reading was found, so the
                // character is kept as an UNKNOWN token.
                if (TextUtils.isEmpty(pinyin) || pinyin.equals(String.valueOf(ch))) {
                    tokens.add(new Token(Token.UNKNOWN, String.valueOf(ch), String.valueOf(ch)));
                } else {
                    tokens.add(new Token(Token.PINYIN, String.valueOf(ch), pinyin));
                }
            } else {
                // Characters below 256 count as LATIN, others as UNKNOWN; for "aж", 'a' starts a
                // LATIN run, then 'ж' differs in type, so "a" is flushed and "ж" ends as an
                // UNKNOWN token.
                int chType = ch < 256 ? Token.LATIN : Token.UNKNOWN;
                // Flush on a type change only when the buffer has text, so switching type at the
                // start of a run adds no empty token.
                if (type != chType && sb.length() > 0) {
                    addToken(sb, tokens, type);
                }
                type = chType;
                sb.append(ch);
            }
        }
        // Flush whatever run is left after the last character.
        addToken(sb, tokens, type);
        return tokens;
    }

    private void addToken(StringBuilder sb, ArrayList<Token> tokens, int type) {
        // An empty buffer adds nothing, so consecutive separators or a Han character at the start
        // produce no empty tokens.
        if (sb.length() == 0) {
            return;
        }
        String str = sb.toString();
        tokens.add(new Token(type, str, str));
        sb.setLength(0);
    }
}
