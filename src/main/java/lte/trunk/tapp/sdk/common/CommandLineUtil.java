package lte.trunk.tapp.sdk.common;

import java.io.IOException;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Runs the file owner and mode commands of the system shell for a file of this app. The uid is
 * the app's own, so the commands run in this process's name.
 */
public class CommandLineUtil
{
    private static final String TAG = "CommandLineUtil";

    /**
     * chown owner:group filePath; true when the command succeeds.
     */
    public static boolean chown(String uid, String owner, String group, String filePath)
    {
        return exec(uid, new String[] {"chown", owner + ":" + group, filePath});
    }

    /**
     * chmod mode filePath; true when the command succeeds.
     */
    public static boolean chmod(String uid, String mode, String filePath)
    {
        return exec(uid, new String[] {"chmod", mode, filePath});
    }

    private static boolean exec(String uid, String[] cmd)
    {
        try
        {
            Process process = Runtime.getRuntime().exec(cmd);
            int code = process.waitFor();
            MyLog.i(TAG, cmd[0] + " by uid " + uid + " exit " + code);
            return code == 0;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, cmd[0] + " failed: " + e.toString());
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, cmd[0] + " interrupted");
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
