/*
 * Builds group queries against the Groups provider, and the constructor overload picks the filter.
 * The choices are: groups whose dataset1 is not 1; that same filter only on TD terminals;
 * group_number of scannable groups; or, for QUERY_CUSTOM_GROUP_CNT, groups that have an owner.
 * Every overload except the String one uses DEFAULT_PROJECTION, and none sets a sort order.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class EGroupLoader extends CursorLoader {

    /**
     * The only queryMsg value the int constructor treats specially.
     */
    public static final int QUERY_CUSTOM_GROUP_CNT = 1;

    public static final Uri CONTENT_URI = EContactsContract.Groups.CONTENT_URI;

    public static final String[] DEFAULT_PROJECTION = { "_id", "group_name",
        "group_number", "scannable", "group_type",
        "current_group", "dataset1", "member_count" };

    public EGroupLoader(Context context) {
        super(context);

        final String selection = "dataset1 != 1";
        setSelection(selection);

        setUri(CONTENT_URI);
        setProjection(DEFAULT_PROJECTION);
    }

    /**
     * Drops dataset1 = 1 rows only when BuildUtil.isTdTerminal() returns true. Otherwise every
     * group is returned.
     */
    public EGroupLoader(Context context, boolean boo){
    	super(context);
    	if(BuildUtil.isTdTerminal()){
        	 final String selection = "dataset1 != 1";
        	 setSelection(selection);
    	}
	   
	     setUri(CONTENT_URI);
	     setProjection(DEFAULT_PROJECTION);
    }
    
    /**
     * Returns a one-column cursor of group_number for scannable groups whose dataset1 is not 1.
     */
    public EGroupLoader(Context context, String str) {
        super(context);

        String[] projection = { "group_number" };
        final String selection = "((scannable = 1) AND (dataset1 != 1))";
        setSelection(selection);

        setUri(CONTENT_URI);
        setProjection(projection);
    }

    // Queries the custom groups, which have an owner
    public EGroupLoader(Context context, int queryMsg) {
        super(context);

        // Any other queryMsg leaves the selection unset, so all groups load.
        if (queryMsg == QUERY_CUSTOM_GROUP_CNT) {
            final String selection = "group_owner IS NOT NULL";
            setSelection(selection);
        }
        setUri(CONTENT_URI);
        setProjection(DEFAULT_PROJECTION);
    }
}
