/*
 * Hands out files from the app's private files directory as read-only descriptors. openFile
 * appends the URI path to that directory, resolves it through sanitzeUriPath, which rejects any
 * canonical path outside the directory, and opens it read-only whatever mode is asked for. The
 * other provider methods return null, zero or false and touch no data.
 */
package lte.trunk.tapp.sms.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens files under the app's files directory read-only.
 */
public class SmsmmsFileProvider extends ContentProvider
{

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        String path = uri.getPath();
        path = sanitzeUriPath(path);
        File file = new File(path);
        if (!file.exists())
        {
            throw new FileNotFoundException(uri.getPath());
        }
        // The requested mode is ignored, so write modes also get a read-only descriptor.
        int fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file, fileMode);
    }

    private String sanitzeUriPath(String uriPath)
    {
        File baseDir = getContext().getFilesDir();
        File file = new File(baseDir + uriPath);

        // If resolving throws, canonicalBase stays empty and the check below rejects the path.
        String canonicalPath = "";
        String canonicalBase = "";
        try
        {
            canonicalPath = file.getCanonicalPath();
            canonicalBase = baseDir.getCanonicalPath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The separator check rejects siblings that share the prefix: with base /x/files,
        // /x/files2/a starts with the base but not with /x/files/.
        if (canonicalBase.isEmpty()
                || !(canonicalPath.equals(canonicalBase)
                        || canonicalPath.startsWith(canonicalBase + File.separator)))
        {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        return canonicalPath;
    }

    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

   
}
