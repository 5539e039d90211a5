/*
 * Holds one immutable ICU alphabetic index, built for a locale and shared through a synchronized
 * singleton. getSortKey does not use the index: it only reshapes Chinese or CJK names with tokens
 * from HanziToPinyin, while getBucketIndex and getBucketLabel map a name to a bucket number and a
 * number back to its label.
 */
package lte.trunk.terminal.contacts.utils;

import android.icu.text.AlphabeticIndex;
import android.provider.ContactsContract.FullNameStyle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sort keys and phonebook buckets (index letters) of contact names for the current locale. A
 * Chinese name sorts by its pinyin, each syllable followed by its character.
 */
public class ContactLocaleUtils {

    /**
     * Built lazily from the default locale; setLocale replaces it outright, so a caller that kept
     * the old instance keeps the old index.
     */
    private static ContactLocaleUtils sSingleton;

    private final AlphabeticIndex.ImmutableIndex mAlphabeticIndex;

    private ContactLocaleUtils(Locale locale) {
        // English labels are added alongside the locale's own, giving Latin-script names letter
        // buckets in every locale.
        mAlphabeticIndex = new AlphabeticIndex(locale).addLabels(Locale.ENGLISH).buildImmutableIndex();
    }

    public static synchronized ContactLocaleUtils getInstance() {
        if (sSingleton == null) {
            sSingleton = new ContactLocaleUtils(Locale.getDefault());
        }
        return sSingleton;
    }

    public static synchronized void setLocale(Locale locale) {
        sSingleton = new ContactLocaleUtils(locale);
    }

    public String getSortKey(String name, int nameStyle) {
        if (TextUtils.isEmpty(name)
                || (nameStyle != FullNameStyle.CHINESE && nameStyle != FullNameStyle.CJK)) {
            // Null or empty names, and names of any other style, come back unchanged.
            return name;
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
        if (tokens.isEmpty()) {
            return name;
        }
        // If the tokens are PINYIN(李, LI) and PINYIN(明, MING), the builder goes "LI 李", then "LI 李
        // MING 明"; a non-PINYIN token adds only its source text.
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (token.typeValue == HanziToPinyin.Token.PINYIN) {
                sb.append(token.targetString).append(' ');
            }
            sb.append(token.sourceString);
        }
        return sb.toString();
    }

    public int getBucketIndex(String name) {
        // Null is indexed as the empty string so the ICU call always receives a string.
        return mAlphabeticIndex.getBucketIndex(name == null ? "" : name);
    }

    public String getBucketLabel(int bucketIndex) {
        // Negative or too-large indexes give an empty label instead of an exception.
        if (bucketIndex < 0 || bucketIndex >= mAlphabeticIndex.getBucketCount()) {
            return "";
        }
        return mAlphabeticIndex.getBucket(bucketIndex).getLabel();
    }
}
