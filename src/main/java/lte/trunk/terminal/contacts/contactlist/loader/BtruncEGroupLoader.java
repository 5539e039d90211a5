/*
 * Loads only the group_number column of scannable groups from the BtruncGroups provider, leaving
 * out rows whose dataset1 is 1. No sort order is set, so rows come in the provider's default
 * order.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import lte.trunk.terminal.contacts.utils.EContactsContract;

public class BtruncEGroupLoader extends CursorLoader {

    public static final int QUERY_CUSTOM_GROUP_CNT = 1;

    public static final Uri CONTENT_URI = EContactsContract.BtruncGroups.CONTENT_URI;

    public static final String[] DEFAULT_PROJECTION = { "_id", "group_name",
        "group_number", "scannable", "group_type",
        "current_group", "dataset1", "group_cornet_number"
    };

    public BtruncEGroupLoader(Context context) {
        super(context);

        // The cursor has this single column.
        String[] mProjection = { "group_number" };
        final String selection = "((scannable = 1) AND (dataset1 != 1))";
        setSelection(selection);

        setUri(CONTENT_URI);
        setProjection(mProjection);
    }
}
