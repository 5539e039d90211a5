/*
 * Content URIs made of an authority with no path. Callers append paths to reach a table, as
 * FuzzySearchContactsProvider does with econtactsdata/phones under com.altania.econtacts.
 * CALLS_AUTHORITY_URI names the authority that ECallsProvider matches.
 */
package com.altania.providers.econtacts;

import android.net.Uri;

/**
 * Authority URIs of this app's providers, as the manifest declares them.
 */
public class EContactsContract {

    public static final Uri ECONTACTSALL_AUTHORITY_URI = Uri.parse("content://com.altania.econtacts");

    public static final Uri CALLS_AUTHORITY_URI = Uri.parse("content://com.altania.ecalls");

    public static final Uri ECLUSTER_AUTHORITY_URI = Uri.parse("content://com.altania.ecluster");

    public static final Uri ECLUSTER_UPDATE_STATUS_AUTHORITY_URI = Uri.parse("content://com.altania.ecluster.status");

    public static final Uri ECLUSTER_SYNC_STATUS_AUTHORITY_URI = Uri.parse("content://com.altania.ecluster.syncstatus");

    public static final Uri BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI = Uri
            .parse("content://com.altania.ecluster.btrunc.status");

    public static final Uri BTRUNC_EGROUP_AUTHORITY_URI = Uri.parse("content://com.altania.btrunc.egroup.lookup");
}
