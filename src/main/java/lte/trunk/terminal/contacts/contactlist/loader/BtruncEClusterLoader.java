/*
 * Loads ecluster rows from the BtruncECluster provider, leaving out rows whose dataset1 is 1,
 * sorted by ecluster_sort_flag ascending. The constructor sets the URI, projection, selection and
 * sort.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import lte.trunk.terminal.contacts.utils.EContactsContract;

public class BtruncEClusterLoader extends CursorLoader {

    public static final Uri CONTENT_URI = EContactsContract.BtruncECluster.CONTENT_URI;

    /**
     * The same column list as EClusterLoader.DEFAULT_PROJECTION, queried against the Btrunc table.
     */
    public static final String[] DEFAULT_PROJECTION = {
        "_id", "ecluster_dn", "ecluster_name",
        "current_ecluster", "current_egroup",
        "ecluster_modify_id", "ecluster_phonebook_bucket",
        "ecluster_phonebook_label", "ecluster_sort_key",
        "ecluster_sort_key_alt", "ecluster_sort_flag"
    };

    public BtruncEClusterLoader(Context context) {
        super(context);
        // Rows with a NULL dataset1 are also dropped, because != against NULL is never true in
        // SQL.
        final String selection = "dataset1 != 1";
        setSelection(selection);
        final String sortOrder = "ecluster_sort_flag ASC ";
        setSortOrder(sortOrder);
        setUri(CONTENT_URI);
        setProjection(DEFAULT_PROJECTION);
    }
}
