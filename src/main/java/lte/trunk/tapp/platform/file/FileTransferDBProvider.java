/*
 * Provider that keeps all the base behaviour except where each user's database lives: the
 * directory is named by the AES-encrypted user identifier instead of the plain one.
 */
package lte.trunk.tapp.platform.file;

import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class FileTransferDBProvider extends BaseFileTransferDBProvider 
{
	private static String TAG = "FileTransfer";
    
    @Override
    protected void initAuthority()
    {
    	super.initAuthority();
    }
	
	@Override
    protected String getDirPath(String userName)
	{
		String enuserName= null;
		try 
		{
			enuserName = AES.encrypt(userName);
		} 
		catch (Exception e) 
		{
			MyLog.e(TAG, "userName encrypt Exception:", e);
		}
    	String path = RuntimeEnv.appContext.getFilesDir() + "/" + enuserName;
		return path;
	}

}
