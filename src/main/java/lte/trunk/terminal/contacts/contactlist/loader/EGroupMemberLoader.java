/*
 * Loads every group member row from the GroupsMembers provider, with its user id, name, number and
 * owning group_id. No filter or sort is set, so callers get all members of all groups in provider
 * order.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import lte.trunk.terminal.contacts.utils.EContactsContract;

public class EGroupMemberLoader extends CursorLoader {

    public static final String[] DEFAULT_PROJECTION = { "_id", "member_userid",
            "member_name", "member_number", "group_id" };

    public EGroupMemberLoader(Context context) {
        super(context);

        final Uri uri = EContactsContract.GroupsMembers.CONTENT_URI;

        setUri(uri);
        setProjection(DEFAULT_PROJECTION);
    }
}
