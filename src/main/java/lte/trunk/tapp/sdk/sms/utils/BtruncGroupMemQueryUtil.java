/*
 * Builds content-provider URIs and SQL selection pairs for group membership queries in btrunc
 * mode. It overrides the base GroupMemQueryUtil hooks that isMemInGroup calls. Group numbers are
 * matched in two forms, with and without a country code. The local country code comes from the
 * stored btrunc user number.
 */
package lte.trunk.tapp.sdk.sms.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tms.utils.CCUtils;

public class BtruncGroupMemQueryUtil extends GroupMemQueryUtil
{
    private static final String TAG = "BtruncGroupMemQueryUtil";

    /**
     * These public fields hide the base class fields of the same name rather than replacing them,
     * so both URI getters are overridden here to read them; the authority and member suffix equal
     * the base values and only groupSuffix differs.
     */
    public String Authorities = "com.altania.egroups";

    public String groupSuffix = "btruncgroups";

    public String groupMemberSuffix = "groupsmembers";

    @Override
    protected Uri getGroupUri()
    {
        Uri result = Uri.withAppendedPath(Uri.parse("content://"
                + Authorities), groupSuffix);
        return result;
    }

    @Override
    protected Uri getGroupMemberUri()
    {
        Uri result = Uri.withAppendedPath(Uri.parse("content://"
                + Authorities), groupMemberSuffix);
        return result;
    }

    @Override
    protected Pair<String, String[]> getGroupNumberSeletion(String inputGroupNumber)
    {
        // Both args start as the input and exactly one is rewritten below, so the pair always
        // holds a country-code form and a bare form.
        String groupNumberWithCC = inputGroupNumber;
        String groupNumberWithoutCC = inputGroupNumber;
        boolean inputNumberIsCCformate = CCUtils.isCCFormate(inputGroupNumber);
        if (!inputNumberIsCCformate)
        {
            String localCC = getLocalCC();
            groupNumberWithCC = CCUtils.contactCCodeAndNumber(localCC,
                    inputGroupNumber);
        }
        else
        {
            groupNumberWithoutCC = CCUtils.getNumberWithoutCountryCode(inputGroupNumber);
        }

        // The two placeholders are OR-ed; isMemInGroup puts this clause in parentheses before
        // ANDing the member clause.
        String groupNumBerSelection = "group_number = ? or group_number = ?";
        String[] groupNumberSelectionArg = { groupNumberWithCC, groupNumberWithoutCC };

        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerSelection, groupNumberSelectionArg);
        return result;
    }

    @Override
    protected Pair<String, String[]> getGroupNumberSeletionForMember(String inputGroupNumber)
    {
        String groupNumberWithoutCC = inputGroupNumber;
        String groupNumberWithCC = inputGroupNumber;
        boolean inputNumberIsCCformate = CCUtils.isCCFormate(inputGroupNumber);
        if (!inputNumberIsCCformate)
        {
            String localCC = getLocalCC();
            groupNumberWithCC = CCUtils.contactCCodeAndNumber(localCC,
                    inputGroupNumber);
        }
        else
        {
            groupNumberWithoutCC = CCUtils.getNumberWithoutCountryCode(inputGroupNumber);
        }

        String groupNumBerForMemberSelection = "group_number = ? or group_number = ?";
        // The argument order is reversed relative to getGroupNumberSeletion, which does not change
        // which rows match because the placeholders are OR-ed.
        String[] groupNumberForMemberSelectionArg = { groupNumberWithoutCC, groupNumberWithCC };

        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerForMemberSelection, groupNumberForMemberSelectionArg);
        return result;
    }

    private String getLocalCC()
    {
        // Reads the stored btrunc user number; when it is absent or empty, an empty country code
        // is returned and handed to CCUtils as is.
        String uriBtruncUserdn = DataManager.getUriFor("storedata", "BTRUNC_USERDN");
        String newBtruncUserdn = DataManager.getDefaultManager().getString(uriBtruncUserdn, null);
        if (!TextUtils.isEmpty(newBtruncUserdn))
        {
            return CCUtils.getCCCodeFromAddress(newBtruncUserdn);
        }
        return "";
    }
}
