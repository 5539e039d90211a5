/*
 * Reaches contact import files through a content provider at a fixed authority: one method lists
 * file paths, one opens a named file and one deletes it. Each builds a URI under the contactsfile
 * path and goes through the context's ContentResolver. A null context, an empty name or any
 * exception is logged and turned into a null or false result instead of being thrown.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class ContactImportAPIHelper {
    private static final String TAG = "ContactImportAPIHelper";
    private static final String CM_FILEPROVIDER_URL = "content://lte.trunk.cm.FileProvider";

    public static Cursor queryFilePath(Context context) {
        Cursor cursor = null;
        if (context == null) {
            ECLog.i(TAG, "queryFilePath, context is null.");
            return cursor;
        }
        try {
            String[] projection = new String[]{"filepath"};
            String baseDocumentContentUri = CM_FILEPROVIDER_URL;
            String selection = null;
            String[] selectionArgs = null;
            // The listing URI has no file segment, and the cursor's only requested column is
            // filepath.
            String stringUri = baseDocumentContentUri + "/contactsfile";
            Uri uri = Uri.parse(stringUri);
            ContentResolver contentResolver = context.getContentResolver();
            String sortOrder = null;
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            ECLog.i(TAG, "queryFilePath, exception.");
        }
        // Null when the context is null, the query failed or the provider returned no cursor; a
        // non-null cursor must be closed by the caller.
        return cursor;
    }

    public static InputStream openFileInputStream(Context context, String fileName) {
        InputStream inputStream = null;
        if (context == null) {
            ECLog.i(TAG, "openFileInputStream, context is null.");
            return inputStream;
        }
        if (TextUtils.isEmpty(fileName)) {
            ECLog.i(TAG, "openFileInputStream, filePath is null or empty.");
            return inputStream;
        }
        try {
            String baseDocumentContentUri = CM_FILEPROVIDER_URL;
            // The name is appended as-is after contactsfile/, so the same name maps to the same
            // URI here and in deleteFile.
            String stringUri = baseDocumentContentUri + "/contactsfile/" + fileName;
            Uri uri = Uri.parse(stringUri);
            ContentResolver contentResolver = context.getContentResolver();
            inputStream = contentResolver.openInputStream(uri);
        } catch (Exception e) {
            ECLog.i(TAG, "openFileInputStream, exception.");
        }
        // Null on any failure; the caller owns the stream and must close it, as
        // loadContactFromFile does.
        return inputStream;
    }

    public static boolean deleteFile(Context context, String fileName) {
        boolean result = false;
        if (context == null) {
            ECLog.i(TAG, "deleteFile, context is null.");
        } else if (TextUtils.isEmpty(fileName)) {
            ECLog.i(TAG, "deleteFile, filePath is null or empty.");
        } else {
            try {
                String baseDocumentContentUri = CM_FILEPROVIDER_URL;
                String stringUri = baseDocumentContentUri + "/contactsfile/" + fileName;
                Uri uri = Uri.parse(stringUri);
                ECLog.i(TAG, "deleteFile, uri : " + IoUtils.getConfusedText(uri.toString()));
                ContentResolver contentResolver = context.getContentResolver();
                // Any count other than -1 counts as success, so a delete that removes zero rows
                // still returns true.
                result = (contentResolver.delete(uri, null, null) != -1);
            } catch (Exception e) {
                ECLog.i(TAG, "deleteFile, exception." + Arrays.toString(e.getStackTrace()));
            }
        }
        ECLog.i(TAG, "deleteFile, result : " + IoUtils.getConfusedText(String.valueOf(result)));
        return result;
    }

}
