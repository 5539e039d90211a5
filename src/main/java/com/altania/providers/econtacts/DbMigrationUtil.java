/*
 * Copies a directory tree from the provider package's data paths to tapp's and checks the copy,
 * keeping progress as an int in a private preferences file so a later start can tell whether to
 * run again. launchDbMoveEnable decides whether a move is still needed. copyFolder and checkFolder
 * do the work and return false at the first failure. setDBTaskState records the step reached, and
 * no method here changes the state by itself. The src and dest getters pair up by kind: users
 * directory with users directory, preferences directory with preferences directory.
 */
package com.altania.providers.econtacts;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lte.trunk.tapp.sdk.common.RuntimeEnv;

/**
 * Moves the users' databases and shared preferences of the stand-alone provider app
 * (com.altania.providers.econtacts) to the tapp package, which hosts the providers now. The task
 * state is kept in tapp's shared preferences, so a finished move is not run again.
 */
public class DbMigrationUtil
{
    private static final String TAG = "DbMigrationUtil";

    /**
     * The preferences file that holds the task state, opened in the hosting app's context
     * (RuntimeEnv.appContext), not in the provider package whose data is being moved.
     */
    private static final String PREFS_NAME = "econtacts_db_migration";

    private static final String KEY_STATE = "db_task_state";

    /**
     * A missing key reads as STATE_COPY_FOLDER, so a device that has never run the task starts at
     * the copy step.
     */
    private static final int STATE_COPY_FOLDER = 0;

    private static final int STATE_CHECK_FOLDER = 1;

    /**
     * Only this value makes launchDbMoveEnable return false while the source directory exists;
     * STATE_FAIL and STATE_CHECK_FOLDER both leave the move enabled.
     */
    private static final int STATE_END = 3;

    private static final int STATE_FAIL = -1;

    /**
     * Looked up on every call instead of cached; every read and write of the state goes through
     * here, so they all use the same file.
     */
    private static SharedPreferences getPrefs()
    {
        return RuntimeEnv.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true when the old users directory exists and its move has not ended yet
     */
    public static boolean launchDbMoveEnable()
    {
        boolean srcExists = new File(getUserDirectorySrc()).isDirectory();
        // Example: source directory present and nothing stored yet gives state 0 and a result of
        // true; after setDBTaskState(STATE_END) the result is false even if the source directory
        // is still there.
        int state = getPrefs().getInt(KEY_STATE, STATE_COPY_FOLDER);
        ECLog.i(TAG, "launchDbMoveEnable, srcExists = " + srcExists + ", " + stateToString(state));
        return srcExists && state != STATE_END;
    }

    public static void setDBTaskState(int state)
    {
        // commit writes synchronously, so the step is on disk before this returns and survives the
        // process dying right after it.
        getPrefs().edit().putInt(KEY_STATE, state).commit();
    }

    public static String getUserDirectorySrc()
    {
        return Utils.getUserDirectoryPath(Utils.CONTACT_PROVIDER_PACKAGE_NAME);
    }

    public static String getUserDirectoryDest()
    {
        return Utils.getUserDirectoryPath(Utils.TAPP_PACKAGE_NAME);
    }

    public static String getSharePrefsDirectorySrc()
    {
        return Utils.getSharedPrefsDirectoryPath(Utils.CONTACT_PROVIDER_PACKAGE_NAME);
    }

    public static String getSharePrefsDirectoryDest()
    {
        return Utils.getSharedPrefsDirectoryPath(Utils.TAPP_PACKAGE_NAME);
    }

    /**
     * Copies every file under src into dest, keeping the tree. A missing src has nothing to copy.
     */
    public static boolean copyFolder(String src, String dest)
    {
        File srcDir = new File(src);
        // A missing source counts as success, so a tree with nothing to move does not block the
        // task.
        if (!srcDir.exists())
        {
            return true;
        }
        File destDir = new File(dest);
        // mkdirs also creates missing parents. An existing dest is copied into, and files of the
        // same name are overwritten.
        if (!destDir.isDirectory() && !destDir.mkdirs())
        {
            ECLog.e(TAG, "copyFolder, cannot create " + Utils.getConfusedText(dest));
            return false;
        }
        File[] files = srcDir.listFiles();
        // listFiles gives null when src is not a directory or cannot be listed; both cases fail
        // the copy.
        if (files == null)
        {
            return false;
        }
        for (File file : files)
        {
            File target = new File(destDir, file.getName());
            // Subdirectories recurse, so the whole tree is copied depth first. The first failure
            // stops the loop and leaves the files already copied in place.
            boolean ok = file.isDirectory() ? copyFolder(file.getPath(), target.getPath())
                    : copyFile(file, target);
            if (!ok)
            {
                return false;
            }
        }
        return true;
    }

    private static boolean copyFile(File src, File dest)
    {
        // try-with-resources closes both streams on every path; opening the output creates dest or
        // truncates it.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
        {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in chunks of up to 8192 bytes until read reports the end of the stream.
            while ((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
            return true;
        }
        catch (IOException e)
        {
            ECLog.e(TAG, "copyFile, " + e.getMessage());
            // The error is logged and reported as false; a partly written dest file is left
            // behind.
            return false;
        }
    }

    /**
     * @return true when every file under src is under dest with the same length
     */
    public static boolean checkFolder(String src, String dest)
    {
        File srcDir = new File(src);
        File[] files = srcDir.listFiles();
        if (files == null)
        {
            // A null listing passes only when src does not exist (nothing to check). An unreadable
            // source, or one that is a plain file, fails.
            return !srcDir.exists();
        }
        for (File file : files)
        {
            File target = new File(dest, file.getName());
            boolean ok = file.isDirectory() ? checkFolder(file.getPath(), target.getPath())
                    : target.isFile() && target.length() == file.length();
            if (!ok)
            {
                return false;
            }
        }
        return true;
    }

    public static String stateToString(int state)
    {
        switch (state)
        {
        case STATE_COPY_FOLDER:
            return "state: STATE_COPY_FOLDER";
        case STATE_CHECK_FOLDER:
            return "state: STATE_CHECK_FOLDER";
        case STATE_END:
            return "state: STATE_END";
        case STATE_FAIL:
            return "state: STATE_FAIL";
        default:
            // Values without a constant, such as 2, print as the bare number, e.g. "state: 2".
            return "state: " + state;
        }
    }
}
