/*
 * Tells whether a number belongs to a group by querying a content provider's group-member table
 * with an SQL selection assembled from overridable hooks. isMemInGroup combines the group clause
 * from getGroupNumberSeletion with the member clause from get3GppMemberString and treats any
 * returned row as membership. Subclasses replace the URIs and the group clause.
 * ContactCompatibilityManagement decides whether numbers also get a tel URI form.
 */
package lte.trunk.tapp.sdk.sms.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.ContactCompatibilityManagement;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupMemQueryUtil
{
    private static final String TAG = "GroupMemQueryUtil";

    /**
     * Only this column is requested, since the query just checks whether a row exists.
     */
    protected static final String COLUNME_ID = "_id";

    public String Authorities = "com.altania.egroups";

    public String groupSuffix = "groups";

    public String groupMemberSuffix = "groupsmembers";

    /**
     * Set in the constructor, which needs RuntimeEnv.appContext to be initialised first;
     * isMemInGroup fetches its own resolver into a local of the same name instead of reading this
     * field.
     */
    public ContentResolver resolver = null;

    private ContactCompatibilityManagement mContactCompatibilityManagement;

    public GroupMemQueryUtil()
    {
        resolver = RuntimeEnv.appContext.getContentResolver();
        mContactCompatibilityManagement = new ContactCompatibilityManagement();
    }

    protected Uri getGroupUri()
    {
        Uri result = Uri.withAppendedPath(Uri.parse("content://"
                + Authorities), groupSuffix);
        return result;
    }

    protected Uri getGroupMemberUri()
    {
        Uri result = Uri.withAppendedPath(Uri.parse("content://"
                + Authorities), groupMemberSuffix);
        return result;
    }

    /**
     * Returns true when at least one member row matches both numbers; empty input, a null cursor
     * or any exception during the query yields false.
     */
    public boolean isMemInGroup(String member_number, String group_number)
    {
        boolean ret = false;
        MyLog.i(TAG, "check isMemInGroup group_number is "
                + Utils.toSafeText(group_number) + ", member_number is "
                + Utils.toSafeText(member_number));

        if (TextUtils.isEmpty(group_number) || TextUtils.isEmpty(member_number))
        {
            return ret;
        }

        ContentResolver resolver = RuntimeEnv.appContext
                .getContentResolver();
        if (resolver != null && group_number != null)
        {
            // The group number is converted to its tel URI form before the group clause is built,
            // so subclass hooks receive the converted number.
            if (mContactCompatibilityManagement.isSuprotTelUriFormat())
            {
                group_number = mContactCompatibilityManagement.addTelUri(group_number);
            }
            Uri myUri = getGroupMemberUri();

            Pair<String, String[]> selectionPair = getGroupNumberSeletion(group_number);

            Pair<String, String[]> selectionMemberPair = get3GppMemberString(member_number);

            // Parentheses are needed because AND binds tighter than OR; with the btrunc hook this
            // gives "(group_number = ? or group_number = ?) and (member_number = ? or
            // member_number = ?)".
            String selection = "(" + selectionPair.first + ") and (" + selectionMemberPair.first + ")";
            String[] selectionArgTmp = selectionPair.second;
            String[] selectionArgTmp1 = selectionMemberPair.second;
            // Arguments are copied group first, then member, matching the placeholder order; the
            // base hook gives 1 group arg plus 2 member args, so the array length is 3, and the
            // btrunc hook gives 4.
            String[] selectionArgs = new String[selectionArgTmp.length + selectionArgTmp1.length];

            for (int i = 0; i < selectionArgTmp.length; i++)
            {
                selectionArgs[i] = selectionArgTmp[i];
            }
            for (int i = 0; i < selectionArgTmp1.length; i++)
            {
                selectionArgs[i + selectionArgTmp.length] = selectionArgTmp1[i];
            }
            Cursor c = null;
            final String[] projection = {COLUNME_ID};
            try
            {
                c = resolver.query(myUri, projection, selection, selectionArgs, null);
                if (c == null)
                {
                    ret = false;
                }
                else
                {
                    // A successful first move means at least one row matched; the cursor is closed
                    // in finally on every path.
                    if (c.moveToNext() && c.getCount() > 0)
                    {
                        ret = true;
                    }
                }
            }
            catch (Exception ex)
            {
                // Logged under the tag "DC" rather than this class's TAG, and the failure is
                // reported as not a member.
                MyLog.e("DC", "contacts not ready", ex);
                ret = false;
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }
        MyLog.i(TAG, "check isMemInGroup result = " + ret);
        return ret;
    }

    /**
     * Yields two OR-ed member placeholders with the tel URI form and the stripped form; when tel
     * URI format is unsupported the first arg is the raw input, so a number stored either way
     * still matches.
     */
    protected Pair<String, String[]> get3GppMemberString(String groupMemberNumber)
    {
        String memberNumberWithTel = groupMemberNumber;
        if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        {
            memberNumberWithTel = mContactCompatibilityManagement.addTelUri(groupMemberNumber);
        }

        String memberNumberWithoutTel = mContactCompatibilityManagement.removeTelUri(groupMemberNumber);

        String groupNumBerSelection = "member_number = ? or member_number = ?";
        String[] groupNumberSelectionArg = { memberNumberWithTel, memberNumberWithoutTel };

        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerSelection, groupNumberSelectionArg);
        return result;
    }

    /**
     * Matches one exact group number; BtruncGroupMemQueryUtil overrides this to match with and
     * without a country code.
     */
    protected Pair<String, String[]> getGroupNumberSeletion(String inputGroupNumber)
    {
        String groupNumBerSelection = "group_number = ?";
        String[] groupNumberSelectionArg = { inputGroupNumber };

        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerSelection, groupNumberSelectionArg);
        return result;
    }

    protected Pair<String, String[]> getGroupNumberSeletionForMember(String inputGroupNumber)
    {
        String groupNumBerForMemberSelection = "group_number = ?";
        String[] groupNumberForMemberSelectionArg = { inputGroupNumber };

        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerForMemberSelection, groupNumberForMemberSelectionArg);
        return result;
    }
}
