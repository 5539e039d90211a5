/*
 * Classifies the writing system of a person's name as a FullNameStyle value, and resolves vague
 * styles against the device's default language. guessFullNameStyle walks the name one code point
 * at a time. The first CJK ideograph hands the rest of the scan to guessCJKNameStyle, which looks
 * for kana or Hangul to narrow the result to Japanese or Korean. getAdjustedFullNameStyle later
 * turns UNDEFINED or CJK into a concrete style using the language of Locale.getDefault(). The only
 * shared state is three constant lowercase language codes.
 */
package com.altania.providers.econtacts;

import android.provider.ContactsContract.FullNameStyle;

import java.util.Locale;

public class EcontactNameSplitter {
    private static final String JAPANESE_LANGUAGE_STRING =
            Locale.JAPANESE.getLanguage().toLowerCase();
    private static final String KOREAN_LANGUAGE_STRING =
            Locale.KOREAN.getLanguage().toLowerCase();
    private static final String CHINESE_LANGUAGE_STRING =
            Locale.CHINESE.getLanguage().toLowerCase();

    /**
     * UNDEFINED becomes JAPANESE, KOREAN or CHINESE for a ja, ko or zh default language, and
     * WESTERN otherwise. CJK becomes JAPANESE or KOREAN for those languages and CHINESE for every
     * other language, English included. Any other style is returned unchanged. The locale is read
     * on each call, so a language change takes effect without any reset.
     */
    public static int getAdjustedFullNameStyle(int aFullNameStyle) {
        final String displayLang =
                Locale.getDefault().getLanguage().toLowerCase();
        if (aFullNameStyle == FullNameStyle.UNDEFINED) {
            if (JAPANESE_LANGUAGE_STRING.equals(displayLang)) {
                return FullNameStyle.JAPANESE;
            }
            if (KOREAN_LANGUAGE_STRING.equals(displayLang)) {
                return FullNameStyle.KOREAN;
            }
            if (CHINESE_LANGUAGE_STRING.equals(displayLang)) {
                return FullNameStyle.CHINESE;
            }
            return FullNameStyle.WESTERN;
        }
        if (aFullNameStyle == FullNameStyle.CJK) {
            if (JAPANESE_LANGUAGE_STRING.equals(displayLang)) {
                return FullNameStyle.JAPANESE;
            }
            if (KOREAN_LANGUAGE_STRING.equals(displayLang)) {
                return FullNameStyle.KOREAN;
            }
            return FullNameStyle.CHINESE;
        }
        return aFullNameStyle;
    }

    public static int guessFullNameStyle(String aName) {
        if (aName == null) {
            // A null name returns the literal 0 rather than a named FullNameStyle constant.
            return 0;
        }
        int tempNameStyle = FullNameStyle.UNDEFINED;
        int codePoint;
        int len = aName.length();
        // The loop advances by Character.charCount, so a supplementary character such as a CJK
        // Extension B ideograph is read as one code point and not as two surrogates.
        for (int offset = 0; offset < len; offset += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(aName, offset);
            // Digits, spaces and punctuation are skipped. A name with no letters at all stays
            // UNDEFINED.
            if (!Character.isLetter(codePoint)) {
                continue;
            }
            Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
            if (!isLatinUnicodeBlock(block)) {
                if (isCJKUnicodeBlock(block)) {
                    // The first ideograph decides the path, and the scan resumes just past it. For
                    // example, in "山田たろう" the hiragana after the ideographs makes the result
                    // JAPANESE.
                    return guessCJKNameStyle(aName, offset + Character.charCount(codePoint));
                }
                if (isJapanesePhoneticUnicodeBlock(block)) {
                    return FullNameStyle.JAPANESE;
                } else if (isKoreanUnicodeBlock(block)) {
                    return FullNameStyle.KOREAN;
                } else {
                    // Non-Latin letters outside the CJK, kana and Hangul blocks, such as Cyrillic,
                    // count as WESTERN. The loop keeps going, so a later kana, Hangul or ideograph
                    // still wins. For example, "Kim 김" is first set to WESTERN and then returns
                    // KOREAN at the Hangul syllable.
                    tempNameStyle = FullNameStyle.WESTERN;
                }
            } else {
                tempNameStyle = FullNameStyle.WESTERN;
            }
        }
        return tempNameStyle;
    }

    /**
     * The offset must point just past the first ideograph found by guessFullNameStyle. Any letters
     * before it have already been classified.
     */
    private static int guessCJKNameStyle(String aName, int offset) {
        int codePoint;
        int len = aName.length();
        for (; offset < len; offset += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(aName, offset);
            if (Character.isLetter(codePoint)) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
                if (isJapanesePhoneticUnicodeBlock(block)) {
                    return FullNameStyle.JAPANESE;
                }
                if (isKoreanUnicodeBlock(block)) {
                    return FullNameStyle.KOREAN;
                }
            }
        }
        // A name with ideographs but no kana or Hangul stays CJK, and getAdjustedFullNameStyle
        // resolves it using the locale.
        return FullNameStyle.CJK;
    }

    private static boolean isLatinUnicodeBlock(Character.UnicodeBlock ub) {
        return ub == Character.UnicodeBlock.BASIC_LATIN
                || ub == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                || ub == Character.UnicodeBlock.LATIN_EXTENDED_A
                || ub == Character.UnicodeBlock.LATIN_EXTENDED_B
                || ub == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL;
    }

    private static boolean isCJKUnicodeBlock(Character.UnicodeBlock unicodeBlock) {
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT;
    }

    private static boolean isKoreanUnicodeBlock(Character.UnicodeBlock block) {
        return block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HANGUL_JAMO
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
    }

    private static boolean isJapanesePhoneticUnicodeBlock(Character.UnicodeBlock block) {
        // The whole halfwidth/fullwidth block counts as Japanese, so fullwidth Latin letters and
        // halfwidth Hangul in that block also give JAPANESE.
        return block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HIRAGANA;
    }
}
