/*
 * Answers queries on a unified data URI by reading native Android contact data, enterprise contact
 * data, or both, and returning one combined cursor. queryUnified maps the URI to a merge mode and
 * rewrites the projection and selection into enterprise column names using the two index-aligned
 * column arrays. It then runs the source queries and hands the cursors to the inherited
 * unifiedMerge. The init and getter overrides give the base class its URIs, column tables,
 * authority, root path, matcher, and a static lock and flag shared by all instances.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

/**
 * This UnifiedContactsDataProvider inherited from UnifiedProvider received the query requested from
 * data view and merge the query results into one cursor object, then return to the dataprovider and 
 * send as the query results
 * queryUnified() is overridden, others just leave it as default
 */
public class UnifiedContactsDataProvider extends UnifiedProvider{
	/**
	 * log tag
	 */
	private static final String TAG = "UnifiedContactsDataProvider";

	/**
	 * UriMatcher 
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Evaluates to 1415, so it stays distinct from the literal codes 1400 to 1404 that
	 * queryUnified also switches on.
	 */
	private static final int URI_MATCHER_DATA_PHONES = 1400 + 15;

	static {
		// Runs once when the class loads, so every instance shares this mapping on the static
		// matcher.
		mUriMatcher.addURI("com.altania.unicontacts.data", "data/phones", URI_MATCHER_DATA_PHONES);
	}
	
	/** init status flag lock */
	private static final Object initflagLock = new Object();

	/** init status flag */
	private static boolean initflag = true;

	/**
	 * enterprise column names, index-aligned with
	 * UNICONTACTS_DATA_REPLACE_NATIVE_COLUMN
	 */
	protected String[] UNICONTACTS_DATA_REPLACE_ENTERPRISE_COLUMN = {
			"econtact_id", "user_id",
			"user_id", "dataset1",
			"dataset2", "dataset3",
			"dataset4", "dataset8",
			"dataset9", "dataset10",
			/* native columns which the enterprise data does not provide */
			"place_holder", "place_holder",
			"place_holder", "place_holder",
			"place_holder", "place_holder", 
			"place_holder", "place_holder" };

	/**
	 * native column names, index-aligned with
	 * UNICONTACTS_DATA_REPLACE_ENTERPRISE_COLUMN
	 */
	protected String[] UNICONTACTS_DATA_REPLACE_NATIVE_COLUMN = {
			ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME_PRIMARY,
			ContactsContract.Data.DISPLAY_NAME_ALTERNATIVE, ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
			ContactsContract.Data.DATA4,
			ContactsContract.Data.TIMES_CONTACTED,
			ContactsContract.Data.PHONETIC_NAME,
			ContactsContract.Data.DATA_VERSION,
			ContactsContract.Data.PHOTO_ID,
			ContactsContract.Data.PHOTO_THUMBNAIL_URI,
			ContactsContract.Data.LOOKUP_KEY,
			ContactsContract.Data.IS_PRIMARY,
			"company", ContactsContract.Data.PHOTO_URI,
			ContactsContract.Data.DATA10, ContactsContract.Data.DATA11
			};

	/**
	 * receives a query from caller, then queries the native contacts and
	 * enterprise contacts, merges the query results and returns them to caller.
	 */
	@Override
	public Cursor queryUnified(Uri uriUnify, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// record the start time
		long startTime = System.currentTimeMillis();

		// redirect uri
		Uri nativerePresentationUri = URI_ANDROID_NATIVE;
		// These base URIs are replaced below by copies carrying the index-extras parameter when
		// the caller asks for it.
		Uri enterpriseRepresentationUri = URI_ENTERPRISE;

		// Starting at null lets the finally block close only the cursors that were actually
		// opened, and makes the method return null if merging never ran.
		Cursor cNative = null;
		Cursor c= null;
		Cursor cMerge = null;

		String[] projection2;
		String selection2;

		// An unregistered URI yields UriMatcher.NO_MATCH (-1), which falls to the default branch
		// and is rejected.
		int match = mUriMatcher.match(uriUnify);

		///< uri and selection are obfuscated before logging
		ECLog.i(TAG, " querydata uri = " + Utils.getConfusedText(uriUnify.toString())
				+ " selection = " + Utils.getConfusedText(selection)
				+ " match = " + match + " (enumeration URI_MATCHER_DATA_PHONES is "
				+ URI_MATCHER_DATA_PHONES + "");


		// Mode 0 queries native data only, mode 1 enterprise data only, and mode 2 both sources.
		int mergeType = 0;
		switch (match) {
		///< phones
		case URI_MATCHER_DATA_PHONES:
			mergeType = 2;
			break;

		case 1400:
			mergeType = 2;
			break;

		///< originUri
		case 1401:
			mergeType = 0;
			break;

		///< unifiedUri
		case 1402:
			mergeType = 1;
			break;

		// Adds an _ID = ? filter whose argument is the URI's trailing numeric segment; for
		// example, a URI ending in /42 appends the argument "42" to any existing arguments.
		case 1403:
			// add the contact id filter in selection
			selection = Utils.appendSelection(selection, BaseColumns._ID + " = ?");
			selectionArgs = Utils.appendSelectionArgs(selectionArgs,
					new String[] { String.valueOf(ContentUris.parseId(uriUnify)) });
			mergeType = 0;
			break;
		case 1404:
			// add the contact id filter in selection
			selection = Utils.appendSelection(selection, BaseColumns._ID + " = ?");
			selectionArgs = Utils.appendSelectionArgs(selectionArgs,
					new String[] { String.valueOf(ContentUris.parseId(uriUnify)) });
			mergeType = 1;
			break;

			///< default not support
		default:
			throw new UnsupportedOperationException(exceptionMessage(null,
					uriUnify));
		}

		// Forwards the index-extras request to both sources so their extras bundles can be merged
		// and reattached to the result.
		if (Utils.readBooleanQueryParameter(uriUnify, "address_book_index_extras", false)) {
			nativerePresentationUri = URI_ANDROID_NATIVE
					.buildUpon()
					.appendQueryParameter(
							"address_book_index_extras", "true")
							.build();

			enterpriseRepresentationUri = URI_ENTERPRISE
					.buildUpon()
					.appendQueryParameter(
							"address_book_index_extras", "true")
							.build();
		}

		// A null projection stays null for the enterprise query; otherwise each native name with a
		// mapping is swapped, for example DISPLAY_NAME_PRIMARY becomes user_id, and is_private is
		// dropped.
		projection2 = null;
		if (projection != null) {
			projection2 = new String[projection.length];
			for (int i = 0; i < projection.length; i++) {
				projection2[i] = getReplacedEnterpriseColumnNameIfExist(projection[i]);
			}
			projection2 = Utils.removeColumn(projection2, "is_private");
		}

		// The enterprise query uses the rewritten selection, while the native query below keeps
		// the caller's original column names.
		selection2 = getReplacedEnterpriseSelection(selection);

		// The native query is limited to rows whose account type and data set mention sim or
		// phone.
		String selectionNative =  Utils.appendSelection(selection,"((account_type_and_data_set LIKE '%sim%') OR (account_type_and_data_set LIKE '%phone%'))");

		try {
		  switch (mergeType) {
		    case 0:
		      cNative = queryIgnoreException(nativerePresentationUri, projection, selectionNative,
		        selectionArgs, sortOrder);
		      break;
		    case 1:
		      // In enterprise-only mode, the sort key is passed without column-name replacement.
		      String primarySortKey = Utils.getPrimarySortKey(sortOrder);
		      c = queryIgnoreException(enterpriseRepresentationUri, projection2, selection2, selectionArgs, primarySortKey);
		      break;
		    case 2:
		    default:
		      if (match == URI_MATCHER_DATA_PHONES) {
		        cNative = queryIgnoreException(getNativeDataPhonesUri(uriUnify), projection, selectionNative,
		          selectionArgs, sortOrder);
		        
		        // This call is not wrapped by queryIgnoreException, so a failure here jumps to the
		        // catch block, leaving cMerge null while the native cursor is still closed in
		        // finally.
		        c = getContext().getContentResolver().query(
		          getEcontactDataPhonesUri(uriUnify), projection2, selection2, selectionArgs, getReplacedEnterpriseColumnNameIfExist(Utils.getPrimarySortKey(sortOrder)));
		      } else {
		        cNative = queryIgnoreException(nativerePresentationUri, projection, selectionNative, selectionArgs,
		          sortOrder);
		        c = queryIgnoreException(enterpriseRepresentationUri, projection2, selection2, selectionArgs,
		        		getReplacedEnterpriseColumnNameIfExist(Utils.getPrimarySortKey(sortOrder)));
		      }
		      break;
		    }

		  Bundle bundle;

		  // Extras come from both cursors when both exist, otherwise from whichever one is
		  // present.
		  if (c != null && cNative != null) {
		    Bundle bundleMergeA = cNative.getExtras();
		    Bundle bundleMergeB = c.getExtras();
		    bundle = mergeBundle(bundleMergeA, bundleMergeB);
		  }  else if (cNative != null) {
		    bundle = cNative.getExtras();
		  }  else if (c != null) {
		    bundle = c.getExtras();
		  }  else {
		    bundle = null;
		  }

		  // With no projection, column names are taken from the native cursor first. If neither
		  // cursor exists, the method returns null.
		  if (projection == null) {
		    if (cNative != null) {
		      projection = cNative.getColumnNames();
		    } else if (c != null) {
		      projection = c.getColumnNames();
		    } else {
		      return null;
		    }
		  }

		  // The first unified extra column is always added to the output projection.
		  projection = Utils.appendColumn(projection, UNIFY_ADDITIONAL_COLUMN[0]);

		  // A sorted merge needs both cursors. If only the enterprise cursor exists, the method
		  // logs and returns null.
		  if (c != null && sortOrder != null) {
		    if (cNative == null) {
		      ECLog.e(TAG, "internal error, cNative should not be NULL, cNative is null");
		      return null;
		    }
		    sortOrder = Utils.getPrimarySortKey(sortOrder);

		    cMerge = unifiedMerge(projection, c, cNative, sortOrder);
		  } else {
		    // Without a sort order, or without an enterprise cursor, the merge uses mode value 2.
		    cMerge = unifiedMerge(projection, c, cNative, 2);
		  }

		  // The cast requires unifiedMerge to return an AbstractCursor, because extras can only be
		  // set there.
		  if (Utils.readBooleanQueryParameter(uriUnify, "address_book_index_extras", false)) {
		    ((AbstractCursor) cMerge).setExtras(bundle); }

		}
		catch (Exception e) {
		      // Any exception is logged rather than thrown, so callers receive null when it
		      // happens before cMerge is assigned.
		      ECLog.e(TAG, "exception caught in queryUnified, exception = " + e.toString());
		}
		finally { if (c != null) {
		      // Both source cursors are closed on every path, including a successful merge, so the
		      // returned cursor outlives its inputs.
		      c.close();
		    }  if (cNative != null) {
		      cNative.close();
		    } }

		// Elapsed time covers the matching, the queries and the merge.
		long endTime = System.currentTimeMillis();
		long costTime = endTime - startTime;
		ECLog.i(TAG, "query time:" + costTime + " milliseconds and uri = "
				+ Utils.getConfusedText(uriUnify + "") + " ");

		// return unified cursor
		return cMerge;
	}

	@Override
	public boolean onCreate() {
		return super.onCreate();
	}

	@Override
	protected Uri initNativeUri() {
		// Native data comes from the platform contacts Data table.
		return ContactsContract.Data.CONTENT_URI;
	}

	@Override
	protected Uri initEnterpriseUri() {
		// Enterprise data lives under the econtactsdata path of the enterprise authority.
		return Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI, "econtactsdata");
	}

	@Override
	protected String[] initNativeReplacedColumns() {
		// Returned as the same array instance, so index alignment with the enterprise table must
		// be kept when editing either one.
		return UNICONTACTS_DATA_REPLACE_NATIVE_COLUMN;
	}

	@Override
	protected String[] initEnterpriseReplacedColumns() {
		return UNICONTACTS_DATA_REPLACE_ENTERPRISE_COLUMN;
	}

	@Override
	protected Object getSyncLock() {
		// A static lock, so initialization is serialized across every instance of this provider.
		return initflagLock;
	}

	@Override
	protected boolean getInitFlag() {
		// Starts true and is shared by all instances through the static field.
		return initflag;
	}

	@Override
	protected void setInitFlag(boolean flag) {
		initflag = flag;
	}

	@Override
	protected String initUriAuthority() {
		// Must match the authority registered on the matcher, or the phones URI never matches.
		return "com.altania.unicontacts.data";
	}

	@Override
	protected String initUriRootPath() {
		return "data";
	}

	@Override
	protected UriMatcher getUriMatcher() {
		return mUriMatcher;
	}
	/**
	 * Appends "phones" to the native base URI and forwards the duplicate-removal flag only when
	 * the incoming URI sets it true; for example, base/phones?remove_duplicate_entries=true.
	 */
	private Uri getNativeDataPhonesUri(Uri uriUnify) {
		Uri nativeRepresentationUri = null;
		if (Utils.readBooleanQueryParameter(uriUnify,
				ContactsContract.REMOVE_DUPLICATE_ENTRIES, false)) {
			
				nativeRepresentationUri = URI_ANDROID_NATIVE
						.buildUpon()
						.appendPath("phones")
						.appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, "true")
						.build();
		} else {
			nativeRepresentationUri = URI_ANDROID_NATIVE
					.buildUpon()
					.appendPath("phones")
					.build();
		}

		ECLog.i(TAG, "getNativeDataPhonesUri(), uri = " + Utils.getConfusedText(nativeRepresentationUri.toString()));
		return nativeRepresentationUri;
	}

	/**
	 * Mirrors the native builder for the enterprise base URI, giving both phone queries the same
	 * path and duplicate-removal setting.
	 */
	private Uri getEcontactDataPhonesUri(Uri uriUnify) {
		Uri enterpriseRepresentationUri = null;
		if (Utils.readBooleanQueryParameter(uriUnify,
				ContactsContract.REMOVE_DUPLICATE_ENTRIES, false)) {
			enterpriseRepresentationUri = URI_ENTERPRISE
					.buildUpon()
					.appendPath("phones")
					.appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, "true")
					.build();
		} else {
			enterpriseRepresentationUri = URI_ENTERPRISE
					.buildUpon()
					.appendPath("phones")
					.build();
		}

		ECLog.i(TAG, "getEcontactDataPhonesUri(), uri = " + Utils.getConfusedText(enterpriseRepresentationUri.toString()));
		return enterpriseRepresentationUri;
	}
}
