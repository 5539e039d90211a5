/*
 * Background service that deletes stored per-user data under a database directory, which it picks
 * by terminal type. Each intent runs on the IntentService worker thread. After a short pause it
 * reads the userISDN extra. For "all" it wipes the whole tree and recreates the root. Otherwise it
 * deletes the files in the subdirectory named by SHA256.Encrypt of the ISDN, then that
 * subdirectory. Intent redelivery is on, so an intent cut off by the process being killed is
 * delivered again.
 */
package com.altania.providers.econtacts;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.util.Stack;

/**
 * ClassName: ClearUserDataService
 * <p>
 * <p>
 * Description:Clear Oprator's data service.
 */
public class ClearUserDataService extends IntentService {

    private  static final String TAG = "ClearUserDataService";

    private  static final String ALL_USER = "all";

    private static final  int  PREPARE_TIME = 100;

    public ClearUserDataService() {
        super("ClearUserDataService");
        setIntentRedelivery(true);
    }

    /**
     * Lets a subclass name its worker thread differently; redelivery is turned on here as well.
     */
    public ClearUserDataService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    /**
     * @method : getDeleteDir
     * @description :Get the different diretory for Tdterminal or general terminal.
     */
    protected String getDeleteDir(){
        String deleteDir;
        // TD terminals take the path from UserInfo, and other terminals from UserInfoPublic with
        // this service as context; the same directory serves both delete modes.
        if(BuildUtil.isTdTerminal()){
            deleteDir = UserInfo.getInstance().getDBPath();
        }else{
            deleteDir = UserInfoPublic.getInstance().getDBPath(this);
        }
        ECLog.i(TAG, "DELETE_DIR is " + Utils.getConfusedText(deleteDir));

        return deleteDir;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String DELETE_DIR = getDeleteDir();
        long begin = SystemClock.elapsedRealtime();
        ECLog.i(TAG, "begin time is " + SystemClock.elapsedRealtime());

        try {
            // Waits PREPARE_TIME (100 ms) before any deletion; an interrupt is only logged and the
            // work goes on.
            Thread.sleep(PREPARE_TIME);
        }  catch (InterruptedException e) {
            e.printStackTrace();
            ECLog.e(TAG, "Thread.sleep InterruptedException");
        }
        String userISDN = null;
        // A failure reading the extra leaves userISDN null, and a null ISDN skips all deletion.
        try{
            userISDN = intent.getStringExtra("userISDN");
        }catch(Exception e){
            e.printStackTrace();
            ECLog.e(TAG, "intent.getStringExtra Exception");
        }
        ECLog.i(TAG, "remove " + Utils.getConfusedText(userISDN) + " 's directory");
        if(null != userISDN){
            if(userISDN.equals(ALL_USER)){
                // After the tree is removed, the root is created again if it no longer exists as a
                // directory, so the base path exists once more afterwards.
                File rootDirectory = new File(DELETE_DIR);
                deleteAllFiles(rootDirectory);
                File dirpublic = new File(DELETE_DIR);
                if(!dirpublic.isDirectory())
                {
                    dirpublic.mkdir();
                    ECLog.e(TAG, "dirpublic.mkdir()!");
                }
            }else{
                ECLog.i(TAG, "clear Service userISDN = "
                                    + Utils.getConfusedText(userISDN));
                String enryptedISDN = SHA256.Encrypt(userISDN);
                // If encryption yields null, the service returns without touching any files.
                if(null == enryptedISDN){
                    return ;
                }
                ECLog.i(TAG, "clear Service enryptedISDN = "
                        + Utils.getConfusedText(enryptedISDN));

                // Only remove the user directory once all of its files are deleted
                if (deleteCertainUserFiles(DELETE_DIR, enryptedISDN)) {
                    // File.delete removes only an empty directory, so this succeeds only when the
                    // loop above left nothing behind.
                    File tempDir = new File(DELETE_DIR + File.separator + enryptedISDN);
                    ECLog.i(TAG, "delete user directory");
                    if (tempDir.delete()) {
                        ECLog.i(TAG, "delete success!!!");
                    }
                }
            }
        }
        ECLog.i(TAG, "total time is " + (SystemClock.elapsedRealtime() - begin));
    }

    /**
     * @method : deleteCertainUserFiles
     * @description : to delete certain user's files
     * @param  : path is the files path
     */
    public boolean deleteCertainUserFiles(String path, String enryptedISDN){
        // Deletes only the direct entries of path/enryptedISDN and stops at the first one that
        // fails; a subdirectory with contents cannot be deleted and makes it return false. A
        // missing or unlistable directory also returns false, so the caller keeps it. An empty
        // directory returns true.
        String filePath = path +  File.separator + enryptedISDN;
        String filePathConfused = Utils.getConfusedText(path) + File.separator
                            + Utils.getConfusedText(enryptedISDN);
        ECLog.i(TAG, "filePath is " + filePathConfused);
        File file = new File(filePath);
        String[] tempList = file.list();
        if(null ==  tempList){
            ECLog.i(TAG, "no files at all");
            return false;
        }
        for(int i = 0; i < tempList.length; i++){
            ECLog.i(TAG, "tempList[" + i + "] = " + Utils.getConfusedText(tempList[i]));
            File tempFile = new File(filePath  + File.separator + tempList[i]);
            ECLog.i(TAG, "delete " + filePathConfused + File.separator +
                                     tempList[i]);
            if (!tempFile.delete()){
                ECLog.e(TAG, "clear user " + Utils.getConfusedText(enryptedISDN)
                                         + " 's personal contactsinfo failed !");
                return false;
            }
        }
        return true;
    }

    /**
     * @method : deleteAllFiles
     * @description : delete all the files,include the directories
     * @param :
     *     root is the deleted dir
     *
     * <p>
     * NOTE: Returns false if root is missing or if any file or directory
     * could not be deleted.
     * </p>
     *
     */
    public boolean deleteAllFiles(File root) {
        boolean result = true;
        if (root == null || !root.exists()) {
            ECLog.e(TAG, "deleteAllFiles function args is null");
            return false;
        }
        // Walks the tree without recursion. A non-empty directory is pushed back before its
        // children, so it is popped again only after they are handled, and is then deleted as
        // empty. Example: for root holding a.txt and sub/b.txt, root pushes itself, a.txt and sub;
        // sub pushes itself and b.txt; then b.txt, sub, a.txt and root are deleted in that order.
        Stack<File> tempFileStack = new Stack<File>();
        tempFileStack.push(root);

        try{
            while (!tempFileStack.isEmpty()) {
                File curFile = tempFileStack.pop();
                if (curFile == null) {
                    continue;
                }
                if (curFile.isFile()) {
                    if (!curFile.delete()) {
                        // A failed delete is recorded in result, but the walk continues with the
                        // remaining entries.
                        result = false;
                        ECLog.e(TAG, "one file is not deleted !");
                    }
                    continue;
                }
                File[] childFiles = curFile.listFiles();
                // 如果是空目录
                if (childFiles == null || childFiles.length == 0) {
                    if (!curFile.delete()) {
                        result = false;
                        ECLog.e(TAG, "one directory is not deleted !");
                    }
                    continue;
                }
                // 删除目录
                tempFileStack.push(curFile);
                // 删除子文件
                for (File item: childFiles) {
                    tempFileStack.push(item);
                }
            }
        }catch(Exception ex)
        {
            // Any exception ends the walk and reports false; entries already deleted stay deleted.
            ECLog.e(TAG, "some erro happened when delete some user's data");
            result = false;
        }

        return result;

    }

}
