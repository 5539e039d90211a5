/*
 * Loads ecluster member groups from the EClusterMembers provider in one of three ways, chosen by
 * the constructor. The first returns every row with the wide DEFAULT_PROJECTION and no filter. The
 * second returns the members of one ecluster minus implicit egroups. The third can also drop
 * groups that have an owner. Both filtered forms bind the ecluster id to the single ? and sort by
 * ecluster_member_sort_flag.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import lte.trunk.terminal.contacts.utils.EContactsContract;

public class EClusterMemberLoader extends CursorLoader {
    /**
     * Used only by the unfiltered constructor. It includes ecluster_id, implicit_egroup and
     * ecluster_name, which the per-ecluster projection lacks.
     */
    public static final String[] DEFAULT_PROJECTION = {
        "_id", "ecluster_id",
        "group_dn",
        "group_name", "scannable",
        "implicit_egroup", "ecluster_name",
        "current_ecluster", "current_egroup",
        "ecluster_dn"

    };


    /**
     * Projection for the two per-ecluster constructors. It adds group_type, the sort flag,
     * group_id, group_owner and ban_scan_edit.
     */
    public static final String[] ECLUSTER_MEMBER_PROJECTION = {
        "_id",
        "group_dn",
        "current_egroup", "current_ecluster",
        "group_name", "scannable",
        "group_type", "ecluster_dn",
        "ecluster_member_sort_flag", "group_id",
        "group_owner", "ban_scan_edit" };

    /**
     * Sets no selection or sort order, so the cursor holds every member row of every ecluster in
     * provider order.
     */
    public EClusterMemberLoader(Context context) {
        super(context);

        setUri(EContactsContract.EClusterMembers.CONTENT_URI);
        setProjection(DEFAULT_PROJECTION);
    }

    public EClusterMemberLoader(Context context, String eclusterId) {
        super(context);

        // Members of the given ecluster, without implicit egroups
        final String selection = "((ecluster_id = ?) AND (implicit_egroup != 1))";
        final String sortOrder = "ecluster_member_sort_flag ASC";

        setUri(EContactsContract.EClusterMembers.CONTENT_URI);
        setProjection(ECLUSTER_MEMBER_PROJECTION);
        setSelection(selection);
        setSortOrder(sortOrder);
        setSelectionArgs(new String[] { eclusterId });
    }

    /**
     * With isWithGroupOwner true this builds exactly the same query as the two-argument
     * constructor.
     */
    public EClusterMemberLoader(Context context, String eclusterId, boolean isWithGroupOwner) {
        super(context);

        // Without group owners only groups that have no owner are kept
        final String selection;
        if(isWithGroupOwner){
        	selection = "((ecluster_id = ?) AND (implicit_egroup != 1))";
        }else{
        	// IS NULL is needed here because group_owner = NULL never matches in SQL.
        	selection = "((ecluster_id = ?) AND (implicit_egroup != 1)) AND (group_owner IS NULL)";
        }
        final String sortOrder = "ecluster_member_sort_flag ASC";

        setUri(EContactsContract.EClusterMembers.CONTENT_URI);
        setProjection(ECLUSTER_MEMBER_PROJECTION);
        setSelection(selection);
        setSortOrder(sortOrder);
        setSelectionArgs(new String[] { eclusterId });
    }
}
