/*
 * Builds every content URI once, when the class loads, from a few provider authorities; the nested
 * classes group table paths under each authority, so callers pass for example Groups.CONTENT_URI
 * to a ContentResolver. Paths join with Uri.withAppendedPath, so Groups.CONTENT_URI ends in
 * /groups and GROUP_NUMBER_URI in /groups/number. The groups authority is private and reached only
 * through the nested classes.
 */
package lte.trunk.terminal.contacts.utils;

import android.net.Uri;

/**
 * Content URIs of the e-contacts provider app (com.altania.*), as its providers match them.
 */
public class EContactsContract {

    /** econtacts provider */
    public static final Uri ECONTACTSALL_AUTHORITY_URI = Uri.parse("content://com.altania.econtacts");

    /** econtacts lookup provider */
    public static final Uri ECONTACTS_LOOKUP_AUTHORITY_URI = Uri.parse("content://com.altania.econtacts.lookup");

    /** enterprise call log provider */
    public static final Uri CALLS_AUTHORITY_URI = Uri.parse("content://com.altania.ecalls");

    /** unified (native + enterprise) call log */
    public static final Uri UNIFIED_CALLOG_QUERY_AUTHORITY_URI = Uri.parse("content://com.altania.unicalls/unicalls");

    /** groups provider */
    private static final Uri EGROUPS_AUTHORITY_URI = Uri.parse("content://com.altania.egroups");

    /** cluster provider */
    public static final Uri ECLUSTER_AUTHORITY_URI = Uri.parse("content://com.altania.ecluster");

    /** cluster update status provider */
    public static final Uri ECLUSTER_UPDATE_STATUS_AUTHORITY_URI = Uri.parse("content://com.altania.ecluster.status");

    /** cluster update status */
    public static final Uri ECLUSTER_UPDATE_STATUS_URI = Uri.withAppendedPath(ECLUSTER_UPDATE_STATUS_AUTHORITY_URI,
            "updatestatus");

    /** Btrunc cluster update status provider */
    public static final Uri BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI = Uri
            .parse("content://com.altania.ecluster.btrunc.status");

    /**
     * Groups and GroupsMembers both hang off the private groups authority.
     */
    public static final class Groups {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "groups");

        /**
         * The extra /number segment makes this a different path from CONTENT_URI, so a URI matcher
         * treats the two separately.
         */
        public static final Uri GROUP_NUMBER_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "groups/number");
    }

    public static final class GroupsMembers {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "groupsmembers");

        public static final Uri MEMBER_NUMBER_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "groupsmembers/number");
    }

    /**
     * Group properties share the groups authority under /groupsproperty.
     */
    public static final class GroupsProperty {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "groupsproperty");
    }

    /**
     * These Btrunc group tables live under the groups authority, not the cluster one.
     */
    public static final class BtruncGroups {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "btruncgroups");

        public static final Uri NAS_GROUPS_CONTENT_URI = Uri.withAppendedPath(EGROUPS_AUTHORITY_URI, "btrunc_nas_groups");
    }

    /**
     * Cluster tables use the cluster authority, while their update status uses separate status
     * authorities.
     */
    public static final class ECluster {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ECLUSTER_AUTHORITY_URI, "ecluster");
    }

    public static final class EClusterMembers {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ECLUSTER_AUTHORITY_URI, "eclustermembers");

        /**
         * Adds /number after eclustermembers, in the same way as GroupsMembers.MEMBER_NUMBER_URI.
         */
        public static final Uri ECLUSTERMEMBERS_NUMBER = Uri.withAppendedPath(ECLUSTER_AUTHORITY_URI,
                "eclustermembers/number");
    }

    public static final class BtruncECluster {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ECLUSTER_AUTHORITY_URI, "btruncecluster");
    }

    /**
     * Declaration order matters here: CONTENT_URI_QUERY_TABLE is built from CONTENT_URI, so
     * CONTENT_URI must come first.
     */
    public static final class BtruncEClusterMembers {
        /**
         * The query variant below keeps this path and differs only by the query_table=true
         * parameter.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ECLUSTER_AUTHORITY_URI, "btrunceclustermembers");

        /** the members table itself rather than the joined view */
        public static final Uri CONTENT_URI_QUERY_TABLE = CONTENT_URI.buildUpon()
                .appendQueryParameter("query_table", "true").build();
    }

    /**
     * Same updatestatus path as ECLUSTER_UPDATE_STATUS_URI but under the Btrunc status authority,
     * so the two statuses stay apart.
     */
    public static final class BtruncEClusterUpdateStatus {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI,
                "updatestatus");
    }

    /**
     * Enterprise call log rows under /calls.
     */
    public static final class ECalls {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CALLS_AUTHORITY_URI, "calls");
    }

    /**
     * The two-segment path econtactsdata/phones is appended as is, slash included.
     */
    public static final class Phone {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ECONTACTSALL_AUTHORITY_URI, "econtactsdata/phones");
    }
}
