package lte.trunk.tapp.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

import lte.trunk.tapp.sdk.lbs.LbsStringUtil;

/**
 * Local map packages: where an installed package is kept, and the name and size of a package
 * offered for install by a content:// or file:// url.
 */
public class MapFileUtils
{
    /**
     * Name and size of a map package.
     */
    public static class FileInfo
    {
        private final String fileName;

        private final long fileSize;

        public FileInfo(String fileName, long fileSize)
        {
            this.fileName = fileName;
            this.fileSize = fileSize;
        }

        public String getFileName()
        {
            return fileName;
        }

        public long getFileSize()
        {
            return fileSize;
        }

        @Override
        public String toString()
        {
            return "FileInfo[fileName=" + fileName + ", fileSize=" + fileSize + "]";
        }
    }

    /**
     * The path an installed map package of that name is kept at, in the local maps directory.
     */
    public static String getSavedMapFilePath(String fileName)
    {
        return LbsStringUtil.getAndMakeLocalMapDir() + File.separator + fileName;
    }

    /**
     * Name and size of the package at url, or null when it cannot be found. A provider that
     * refuses the query throws SecurityException.
     */
    public static FileInfo parseFileInfo(Context context, String url)
    {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || "file".equals(uri.getScheme()))
        {
            File file = new File(uri.getPath());
            return file.isFile() ? new FileInfo(file.getName(), file.length()) : null;
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                return new FileInfo(cursor.getString(0), cursor.getLong(1));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }
}
