/*
 * Loads the member groups of one ecluster from the BtruncEClusterMembers provider, skipping
 * implicit egroups and sorting by ecluster_member_sort_flag. The caller's ecluster id is bound to
 * the single ? in the selection.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import lte.trunk.terminal.contacts.utils.EContactsContract;

public class BtruncEClusterMemberLoader extends CursorLoader {
    /**
     * The same columns as EClusterMemberLoader.ECLUSTER_MEMBER_PROJECTION, plus
     * group_cornet_number.
     */
    public static final String[] BTRUNC_ECLUSTER_MEMBER_PROJECTION = {
        "_id",
        "group_dn",
        "current_egroup", "current_ecluster",
        "group_name", "scannable",
        "group_type", "ecluster_dn",
        "ecluster_member_sort_flag", "group_id",
        "group_owner", "ban_scan_edit",
        "group_cornet_number" };

    public BtruncEClusterMemberLoader(Context context, String eclusterId) {
        super(context);

        // Members of the given ecluster, without implicit egroups
        final String selection = "((ecluster_id = ?) AND (implicit_egroup != 1))";
        final String sortOrder = "ecluster_member_sort_flag ASC";

        setUri(EContactsContract.BtruncEClusterMembers.CONTENT_URI);
        setProjection(BTRUNC_ECLUSTER_MEMBER_PROJECTION);
        setSelection(selection);
        setSortOrder(sortOrder);
        // The id is bound as an argument rather than spliced into the SQL, so this one-element
        // array must match the one placeholder above.
        setSelectionArgs(new String[] { eclusterId });

    }
}
