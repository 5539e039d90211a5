/*
 * Derives sort keys and a phonebook bucket index and label from one name held in a ContentValues
 * row, and writes the results back into that same row. Each of the three public methods picks its
 * own source name: user_id, note_name, or user_name with user_dn as a fallback. A locale-converted
 * sort key is computed only for names guessed as Chinese or CJK; any other name is used as its own
 * key. On releases whose version string starts with "4.1" or "4.2", a separate helper is used and
 * no bucket lookup happens, so the bucket is 0 and the label is empty.
 */
package lte.trunk.terminal.contacts.econtacts;

import android.content.ContentValues;
import android.os.Build;
import android.provider.ContactsContract.FullNameStyle;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils422;
import com.altania.providers.econtacts.EcontactNameSplitter;

public class EcontactsSortkeyUtil {

    private static final String TAG = "EcontactsSortkeyUtil";

    /**
     * Keys the row by user_id, not by the note name. The note-name sort keys are written here only
     * when note_name is empty; otherwise they are left for getNameSortKeyValue, which fills them
     * from the note name.
     */
    public static void getSortKeyValues(ContentValues values) {
        final String userId = values.getAsString("user_id");
        final String server_note_name = values
                .getAsString("note_name");
        String sortKeyPrimary = null;
        String displayName = userId;
        final String nameSortPrimary = displayName;
        final int fullNameStyle = EcontactNameSplitter
                .getAdjustedFullNameStyle(EcontactNameSplitter.guessFullNameStyle(nameSortPrimary));
        String suggestedPrimaryBucket = "";
        int suggestedIndex = 0;
        // The check is a plain string prefix test: "4.2.2" takes the legacy branch below, while
        // "5.1" or "10" takes this one.
        final String releaseVersion = Build.VERSION.RELEASE;
        if (!releaseVersion.startsWith("4.2") && !releaseVersion.startsWith("4.1"))
        {
            final ContactLocaleUtils localeUtils = ContactLocaleUtils.getInstance();
            // Only Chinese or CJK names get a converted key; a Latin name such as "Alice" falls
            // through and keeps "Alice" as its key.
            if ((fullNameStyle == FullNameStyle.CHINESE)
                    || (fullNameStyle == FullNameStyle.CJK)) {
                sortKeyPrimary = localeUtils.getSortKey(nameSortPrimary,
                        fullNameStyle);
            }
            // Covers non-CJK names and the case where getSortKey gave no key.
            if (sortKeyPrimary == null) {
                sortKeyPrimary = nameSortPrimary;
            }

            // Skipped only when the source name itself was null; the bucket then stays 0 with an
            // empty label.
            if (sortKeyPrimary != null) {
                // The whole key is passed, not just its first character, so the bucket comes from
                // the converted key when there is one.
                final String firstLetter = sortKeyPrimary;
                suggestedIndex = localeUtils.getBucketIndex(firstLetter);
                suggestedPrimaryBucket = localeUtils
                        .getBucketLabel(suggestedIndex);
            }
        } else {
            // Legacy path: it computes only the sort key, so phonebook_bucket is stored as "0" and
            // phonebook_label as "".
            final ContactLocaleUtils422 localeUtils = ContactLocaleUtils422.getIntance();
            if ((fullNameStyle == FullNameStyle.CHINESE)
                    || (fullNameStyle == FullNameStyle.CJK)) {
                sortKeyPrimary = localeUtils.getSortKey(nameSortPrimary,
                        fullNameStyle);
            }
            if (sortKeyPrimary == null) {
                sortKeyPrimary = nameSortPrimary;
            }
        }
        values.put("sort_key", sortKeyPrimary);
        values.put("sort_key_alt", "");
        // The bucket index is stored as its decimal string, for example 3 becomes "3".
        values.put("phonebook_bucket", String.valueOf(suggestedIndex));
        values.put("phonebook_label", suggestedPrimaryBucket);
        if (TextUtils.isEmpty(server_note_name)) {
            values.put("note_name_sort_key", sortKeyPrimary);
            values.put("note_name_sort_key_alt", "");
        }

    }

    /**
     * With an empty note_name, it clears both note-name keys and returns without touching
     * phonebook_bucket or phonebook_label. With a note name, it overwrites those two columns with
     * the note-name bucket. If both this method and getSortKeyValues run on one row, whichever
     * runs last sets the bucket.
     */
    public static void getNameSortKeyValue(ContentValues values) {
        final String server_note_name = values
                .getAsString("note_name");
        final String userId = values.getAsString("user_id");
        String sortKeyPrimary = null;
        if (TextUtils.isEmpty(server_note_name)) {
            values.put("note_name_sort_key", "");
            values.put("note_name_sort_key_alt", "");
            return;
        }

        String displayName = server_note_name;
        final String nameSortPrimary = displayName;
        final int fullNameStyle = EcontactNameSplitter
                .getAdjustedFullNameStyle(EcontactNameSplitter.guessFullNameStyle(nameSortPrimary));
        String suggestedPrimaryBucket = "";
        int suggestedIndex = 0;
        final String releaseVersion = Build.VERSION.RELEASE;
        ECLog.d(TAG, "Android releaseVersion" + releaseVersion);
        // Same release split as getSortKeyValues; the legacy branch again leaves bucket 0 and an
        // empty label.
        if (!releaseVersion.startsWith("4.2") && !releaseVersion.startsWith("4.1"))
        {
            final ContactLocaleUtils localeUtils = ContactLocaleUtils.getInstance();
            if ((fullNameStyle == FullNameStyle.CHINESE)
                    || (fullNameStyle == FullNameStyle.CJK)) {
                sortKeyPrimary = localeUtils.getSortKey(nameSortPrimary,
                        fullNameStyle);
            }
            if (sortKeyPrimary == null) {
                sortKeyPrimary = nameSortPrimary;
            }

            if (sortKeyPrimary != null) {
                final String firstLetter = sortKeyPrimary;
                suggestedIndex = localeUtils.getBucketIndex(firstLetter);
                suggestedPrimaryBucket = localeUtils
                        .getBucketLabel(suggestedIndex);
            }
        } else {
            ECLog.d(TAG, "Android releaseVersion is 4.1 or 4.2");
            final ContactLocaleUtils422 localeUtils = ContactLocaleUtils422.getIntance();
            if ((fullNameStyle == FullNameStyle.CHINESE)
                    || (fullNameStyle == FullNameStyle.CJK)) {
                sortKeyPrimary = localeUtils.getSortKey(nameSortPrimary,
                        fullNameStyle);
            }
            if (sortKeyPrimary == null) {
                sortKeyPrimary = nameSortPrimary;
            }
        }
        // Always true here, because the empty case returned early above.
        if (!(TextUtils.isEmpty(server_note_name))) {
            values.put("note_name_sort_key", sortKeyPrimary);
            values.put("note_name_sort_key_alt", "");
            values.put("phonebook_bucket",
                    String.valueOf(suggestedIndex));
            values.put("phonebook_label",
                    suggestedPrimaryBucket);
        }
    }

    /**
     * Builds keys for the downloaded directory rows; it writes sort_key, phonebook_bucket and
     * phonebook_label but no alternate key or note-name keys.
     */
    public static void getDCContactsSortKeyValues(ContentValues values) {
        final String DCUserName = values
                .getAsString("user_name");
        final String DCUserDN = values.getAsString("user_dn");
        // Falls back only when user_name is null: an empty user_name is kept, while a null one
        // with user_dn "u1" sorts as "u1".
        final String nameSortPrimary = DCUserName == null ? DCUserDN : DCUserName;
        String sortKeyPrimary = null;
        final int fullNameStyle = EcontactNameSplitter
                .getAdjustedFullNameStyle(EcontactNameSplitter.guessFullNameStyle(nameSortPrimary));
        String suggestedPrimaryBucket = "";
        int suggestedIndex = 0;
        final String releaseVersion = Build.VERSION.RELEASE;
        if (!releaseVersion.startsWith("4.2") && !releaseVersion.startsWith("4.1"))
        {
            final ContactLocaleUtils localeUtils = ContactLocaleUtils.getInstance();
            if ((fullNameStyle == FullNameStyle.CHINESE)
                    || (fullNameStyle == FullNameStyle.CJK)) {
                sortKeyPrimary = localeUtils.getSortKey(nameSortPrimary,
                        fullNameStyle);
            }
            if (sortKeyPrimary == null) {
                sortKeyPrimary = nameSortPrimary;
            }

            if (sortKeyPrimary != null) {
                final String firstLetter = sortKeyPrimary;
                suggestedIndex = localeUtils.getBucketIndex(firstLetter);
                suggestedPrimaryBucket = localeUtils
                        .getBucketLabel(suggestedIndex);
            }
        } else {
            final ContactLocaleUtils422 localeUtils = ContactLocaleUtils422.getIntance();
            if ((fullNameStyle == FullNameStyle.CHINESE)
                    || (fullNameStyle == FullNameStyle.CJK)) {
                sortKeyPrimary = localeUtils.getSortKey(nameSortPrimary,
                        fullNameStyle);
            }
            if (sortKeyPrimary == null) {
                sortKeyPrimary = nameSortPrimary;
            }
        }
        values.put("sort_key", sortKeyPrimary);
        values.put("phonebook_bucket", String.valueOf(suggestedIndex));
        values.put("phonebook_label", suggestedPrimaryBucket);
    }

}
