/*
 * Fills the sort-related columns of a group member's ContentValues, using the member user ID as
 * display name or, failing that, the member number. The name's style decides whether a
 * locale-specific sort key is derived from its first character. Android releases 4.1 and 4.2 use a
 * separate locale helper and get no phonebook bucket or label.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils;
import lte.trunk.terminal.contacts.utils.ContactLocaleUtils422;
import com.altania.providers.econtacts.EcontactNameSplitter;

/**
 * group member sort key auxiliary utils.
 * */
public class GroupMemberSortkeyUtils
{
    private static final String TAG = "GroupMemberSortkeyUtils";
    
    public static void updateMemberSortKey(ContentValues values)
    {
        String sortKeyPrimary = null;
        String phonebookLabelPrimary = "";
        int phonebookBucketPrimary = 0;
        // The values are modified in place and nothing is returned.
        String displayName = values.getAsString("member_userid");

        if (null == displayName)
        {
            ECLog.e(TAG, "updateMemberSortKey, MEMBER_USERID is null! ");

            // userid is null, try member_number.
            displayName = values.getAsString("member_number");

            // With neither key present the values are left unchanged.
            if (null == displayName)
            {
                ECLog.e(TAG, "updateMemberSortKey, MEMBER_NUMBER is null, exit. ");

                return;
            }
        }

        // An empty name also leaves the values unchanged, since the columns are written only
        // inside this block.
        if (!TextUtils.isEmpty(displayName))
        {
            // guess the language type of displayName
            int fullNameStyle = EcontactNameSplitter.guessFullNameStyle(displayName);
            fullNameStyle = EcontactNameSplitter.getAdjustedFullNameStyle(fullNameStyle);

            String androidVersion = android.os.Build.VERSION.RELEASE;

            if (null == androidVersion)
            {
                androidVersion = "";
            }

            // Release strings starting with "4.1" or "4.2" take the older helper; any other,
            // including an empty one, uses ContactLocaleUtils.
            if (androidVersion.startsWith("4.2") || androidVersion.startsWith("4.1"))
            {
                ContactLocaleUtils422 localeUtils = ContactLocaleUtils422.getIntance();

                // convert from name to sortkey
                if (fullNameStyle == 3 || fullNameStyle == 2)
                {
                    // Only style 2 or 3 names get a computed key, built from their first
                    // character; displayName is non-empty here, so substring(0, 1) cannot fail.
                    String key = displayName.substring(0, 1);
                    sortKeyPrimary = localeUtils.getSortKey(key, fullNameStyle);
                }

                // On this path the bucket stays 0 and the label stays "".
                if (sortKeyPrimary == null)
                {
                    // fall back to the display name
                    sortKeyPrimary = displayName;
                }
            }
            else
            {
                ContactLocaleUtils localeUtils = ContactLocaleUtils.getInstance();

                // convert from name to sortkey, phonebookLabel, phonebookBucket
                if (fullNameStyle == 3 || fullNameStyle == 2)
                {
                    String key = displayName.substring(0, 1);
                    sortKeyPrimary = localeUtils.getSortKey(key, fullNameStyle);
                }

                if (sortKeyPrimary == null)
                {
                    // fall back to the display name
                    sortKeyPrimary = displayName;
                }

                // The bucket index comes from the sort key, which may be the whole display name,
                // and the label comes from that index.
                phonebookBucketPrimary = localeUtils.getBucketIndex(sortKeyPrimary);
                phonebookLabelPrimary = localeUtils.getBucketLabel(phonebookBucketPrimary);
            }

            // sort_key_alt is always written empty, and the bucket is stored as a string, so
            // bucket 5 becomes "5".
            values.put("sort_key", sortKeyPrimary);
            values.put("sort_key_alt", "");
            values.put("phonebook_bucket", String.valueOf(phonebookBucketPrimary));
            values.put("phonebook_label", phonebookLabelPrimary);
        }
    }

}
