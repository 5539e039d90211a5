/*
 * Manages installing map files from a local source: starting a transfer, tracking it in the
 * download-log table, reporting results to clients, and cancelling or deleting installs.
 * startInstallLocalMap parses the input URL, starts a transfer through LocalFileTransfer with a
 * new MapInstallListener, replaces any log rows for the same file name, and inserts a fresh row
 * with status 0. The listener writes progress to the table, limits progress messages to one per
 * second, and passes each final result to dealLocalInstallResultcode, which updates or deletes the
 * row and reports the outcome. Every client-facing message goes through sendInstallInfo as
 * EMessage 1003 with downloadType 1 in its bundle.
 */
package lte.trunk.tapp.lbs.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.lbs.database.DownlogTableProcessor;
import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.filex.IExTransferListenter;
import lte.trunk.tapp.sdk.lbs.MapInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.utils.MapFileUtils;

/** 
 * 本地地图安装管理类 
 * 
 */
public class MapLocalManager
{
    private static final String TAG = "MapLocalManager";

    /**
     * Serves as the Context for table access and also sends messages and broadcasts.
     */
    private LbsService mService;

    private LocalFileTransfer mLocalFileTransfer = null;

    public static final String TAGNAME = "LBS";

    
    /**
     * A single LocalFileTransfer is created here and is used by start, cancel and delete alike.
     */
    public MapLocalManager(LbsService service)
    {
        MyLog.i(TAG, "GisEmgStatus");
        mService = service;
        mLocalFileTransfer = new LocalFileTransfer(mService);

    }

    /**
     * 获取本地安装的信息
     * 
     * @return 本地地图信息
     */
    public List<MapInfo> getLocalInstallMapListInfo()
    {
        MyLog.i(TAG, "enter getLocalInstallMapListInfo");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "getLocalInstallMapListInfo");

        List<MapInfo> mapInfos = new ArrayList<MapInfo>();

        ArrayList<DownLogInfo> infos = DownlogTableProcessor.getLocalInstallLog(null, null, mService);
        // A null result from the table returns null to the caller, while a table with no rows
        // gives an empty list.
        if (null == infos)
        {
            MyLog.i(TAG, "DownlogTableProcessor.getLocalInstallMapListInfo , infos is null");
            return null;
        }
        MyLog.i(TAG, "DownlogTableProcessor.getLocalInstallMapListInfo , infos size is " + infos.size());

        for (int i = 0; i < infos.size(); i++)
        {
            DownLogInfo info = infos.get(i);

            String taskId = info.getTaskId();

            String fullfilename = info.getFullFilename();

            int logId = info.getDownFileId();

            long fileSize = info.getFileSize();

            int status = info.getDownstatus();

            MapInfo mapInfo = info.convert2MapInfo();

            // Status 2 marks a finished install. If such a row has a file path set but the file no
            // longer exists, the row is deleted from the table and left out of the result. An
            // empty path skips the file check, and the row is kept.
            if (status == 2)
            {
                if (!TextUtils.isEmpty(fullfilename))
                {
                    File file = new File(fullfilename);
                    if (!file.exists())
                    {
                        DownlogTableProcessor.deleteDownlogById(logId, mService);
                        MyLog.i(TAG, "getLocalInstallMapListInfo, file is not exist, logId = " + logId
                                + " , fullfilename:" + Utils.toSafeText(fullfilename));
                        continue;
                    }
                }

                // A finished row reports its full file size as the current size; for example, a
                // 2048-byte map reports 2048 of 2048.
                mapInfo.setCurrentSize(fileSize);
                mapInfos.add(mapInfo);
                MyLog.i(TAG, "getLocalInstallMapListInfo, task have been finished, mapInfo:"
                        + mapInfo + "taskId:" + Utils.toSafeText(taskId));
            }
            else
            {
                // Rows in any other status are returned as converted, without a file check.
                mapInfos.add(mapInfo);
            }
        }

        MyLog.i(TAG, "finish getLocalInstallMapListInfo ");
        return mapInfos;
    }
    
    /**
     * 判断文件名是否已经存在，同时存在数据库和存储中才可以，否则可以再次安装
     * @param fileName
     * @param isInstallComplete 是否只查找安装完成的
     * @return
     */
    public boolean checkLocalInstallMapFileNameAlreadyExist(String fileName, boolean isInstallComplete) {
        // Returns true only when a table row matches and the file is present at its saved path.
        // For example, a finished row whose file was deleted gives false, so the map can be
        // installed again.
        boolean result = true;
        MyLog.i(TAG, "check local map name is exsit fileName " + Utils.toSafeText(fileName) + " is installComplete " + isInstallComplete);
        StringBuffer selectionBuffer = new StringBuffer();
        // The name is escaped and then bound as a selection argument. A null fileName fails inside
        // the escaping call.
        String fileNameAfterEscaping = specialCharacterEscaping(fileName);
        String[] selectionArgs = { fileNameAfterEscaping };
        selectionBuffer.append("filename =  ?  and ");
        // The status clause keeps either only finished rows (status 2) or rows in every other
        // status.
        if(isInstallComplete) {
            selectionBuffer.append("downstatus = 2");
        }
        else{
            selectionBuffer.append("downstatus <> 2");
        }
        String selectionString = selectionBuffer.toString();
        ArrayList<DownLogInfo> logInfos = DownlogTableProcessor.getLocalInstallLog(selectionString, selectionArgs, mService);
        boolean dbExist = false;
        if(logInfos != null && logInfos.size() > 0) {
            dbExist = true;
        }
        MyLog.i(TAG, " db exsit " + dbExist);
        // The path is derived from the file name alone, not read from the matching row's stored
        // full path.
        String filePath = MapFileUtils.getSavedMapFilePath(fileName);
        File localFile = new File(filePath);
        boolean fileExist = localFile.exists();
        MyLog.i(TAG, " file exsit " + fileExist);
        if(!fileExist || !dbExist) {
            result = false;
        }
        return result;
    }
    
    
    /**
     * 开始安装
     * 
     * @param inputUrl 安装地址
     */
    public void startInstallLocalMap(String inputUrl)
    {
        MyLog.i(TAG, " input URL is " + Utils.toSafeText(inputUrl));
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "downloadMap");
        MapFileUtils.FileInfo fileInfo = null;
        // An empty URL reports result 2 at once and starts nothing.
        if(TextUtils.isEmpty(inputUrl)) {
            MyLog.e(TAG, "downloadMap, url is empty");
            sendInstallInfo(2, "", 0);
            return;
        }
        // A SecurityException while parsing is logged and leaves fileInfo null, which leads to the
        // failure branch below.
        try {
            fileInfo = MapFileUtils.parseFileInfo(mService, inputUrl);
        }
        catch (SecurityException e)
        {
            MyLog.e(TAG, "MapFileUtils.parseFileInfo " + e.getMessage());
        }

        // 解析url，并传递给安装模块,保存到下载表里
        if (fileInfo != null)
        {
            MyLog.i(TAG, "parsed fileInfo is " + fileInfo);
            String fileName = fileInfo.getFileName();
            long totalSize = fileInfo.getFileSize();
            String saveFile = MapFileUtils.getSavedMapFilePath(fileName);
            LocalFileTransferInfo localFileTransferInfo = new LocalFileTransferInfo(inputUrl,fileName,totalSize,saveFile);
            // A new listener is created for each install, and its throttle clock starts at this
            // moment.
            String taskId = mLocalFileTransfer.startTransfer(localFileTransferInfo, new MapInstallListener());
            
            // An empty task id reports failure and returns before anything is written to the
            // table.
            if (TextUtils.isEmpty(taskId))
            {
                MyLog.e(TAG, "taskId is empty");
                // 发送失败的消息
                sendInstallInfo(2, "", 0);
                return;
            }
            // Runs only once the transfer has a task id. Every existing row with this file name is
            // deleted, whatever its status, so the new row becomes the only one for that name.
            deleteLocalMapInfoByFileName(mService, fileName);
            // 插入downlog表
            DownLogInfo dInfo = new DownLogInfo();
            dInfo.setTaskId(taskId);
            dInfo.setDownPath(inputUrl);
            dInfo.setFilename(fileName);
            dInfo.setFullFilename(saveFile);
            dInfo.setAreacode("");
            dInfo.setAreaDescription("");
            dInfo.setFileVersion("");
            dInfo.setFileSize(totalSize);
            // The new row starts at status 0 with zero progress, zero current size and install
            // type 1, and its areacode, description and version are empty.
            dInfo.setProgress(0);
            dInfo.setDownstatus(0);
            dInfo.setInstallType(1);
            dInfo.setCurrentSize(0L);
            // Result 1 is sent only after the row has been written.
            DownlogTableProcessor.insertAndUpdateDownlogTable(dInfo, mService);
            // 走到这里，才算启动成功
            sendInstallInfo(1, "", 0);
        }
        else
        {
            MyLog.e(TAG, "file info is null");
            // 发送失败的消息
            sendInstallInfo(2, "", 0);
            return;
        }
    }
    
    
    
    /**
     * 删除本地表中指定filename的地图信息
     * @param fileName
     */
    private void deleteLocalMapInfoByFileName(Context context, String fileName) {
        MyLog.i(TAG, "deleteLocalMapInfoByFileName ");
        // An empty name deletes nothing.
        if(!TextUtils.isEmpty(fileName)) {
            String fileNameAfterEscaping = specialCharacterEscaping(fileName);
            String[] selectArgs = { fileNameAfterEscaping };
            String selection = "filename = ? ";
            List<DownLogInfo> logInfos = DownlogTableProcessor.getLocalInstallLog(selection, selectArgs, context);
            if(logInfos != null && !logInfos.isEmpty()) {
                for(DownLogInfo downLogInfo : logInfos) {
                    if(downLogInfo != null) {
                        int logId = downLogInfo.getDownFileId();
                        DownlogTableProcessor.deleteDownlogById(logId, context);
                        MyLog.i(TAG, "delete downlog log id is " + logId);
                    }
                }
            }
        }
    }
    

    /**
     * 取消安装
     * @param mLogId 下载记录id
     * @return 取消结果
     */
    public boolean cancelInstallLocalMap(int mLogId)
    {
        MyLog.i(TAG, "enter cancelInstall");
        // A missing row returns false before the permission check runs.
        DownLogInfo downLogInfo = DownlogTableProcessor.getLocalInstallMapInfoById(mLogId, mService);
        if (downLogInfo == null)
        {
            MyLog.e(TAG, " log id " + mLogId + " is not exist in db, can not cancel");
            return false;
        }

        // 通过downLOg信息获取taskId
        String taskId = downLogInfo.getTaskId();

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS", "cancelDownload");

        if (TextUtils.isEmpty(taskId))
        {
            MyLog.e(TAG, "cancelInstall, taskId is null");
            return false;
        }

        // The cancel result is kept and returned at the end. The row and file are removed whether
        // or not the cancel succeeded.
        Boolean canceled = mLocalFileTransfer.cancelTransfer(taskId);
        MyLog.i(TAG, "cancelInstall,  taskId=" + Utils.toSafeText(taskId));
        // 删除本地表中信息
        DownlogTableProcessor.deleteDownlogById(mLogId, mService);

        //删除sdcard中文件
        String fullFileName = downLogInfo.getFullFilename();
        if(!TextUtils.isEmpty(fullFileName)) {
            File file = new File(fullFileName);
            if(file.exists()) {
                // If the file cannot be deleted, false is returned after the row is already gone,
                // and neither the delete broadcast nor the result message is sent.
                if(!file.delete()) {
                    MyLog.e(TAG, "deleteDownloadCompleteLocalFile, file.delete() return false, logId = " + mLogId + " , fullFileName:" + Utils.toSafeText(fullFileName));
                    return false;
                }
            }
        }
        // 广播通知删除
        Intent intent = new Intent("lte.trunk.action.ACTION_MAP_DELETE_SUCC");
        // Only receivers holding the given permission get this broadcast.
        mService.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        
        sendInstallInfo(1, "", 0);
        return canceled;
    }


    /**
     * 通过dbId获取地图信息
     * @param logId 下载记录id
     * @return map信息
     */
    public MapInfo getLocalInstallMapByDownloadLogId(int logId)
    {
        DownLogInfo info = DownlogTableProcessor.getLocalInstallMapInfoById(logId, mService);
        if (info == null)
        {
            MyLog.e(TAG, "dealDownloadResultcode getDownloadMapInfoByTaskid =null ");
            return null;
        }
        MapInfo mapInfo = info.convert2MapInfo();
        return mapInfo;
}
    
    
	/**
	 * 删除本地安装文件
	 */
	public boolean deleteLocalFile(int logId)
	{
		RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.LBS",
				"deleteLocalFile");
		// If there is no row for the id, the method treats it as already deleted and returns true.
		DownLogInfo info = DownlogTableProcessor
				.getLocalInstallMapInfoById(logId, mService);
		if (info == null)
		{
			MyLog.i(TAG,
					"deleteDownloadingLocalFile, info is null, logId = " + logId);
			return true;
		}
		// Status 2 deletes the file, status 0 only cancels the transfer and leaves any partial
		// file in place, and any other status deletes the file.
		int status = info.getDownstatus();
		// 如果任务完成，则删除本地文件 
		if (status == 2)
		{
			//删除sdcard中文件
			String fullFileName = info.getFullFilename();
			if(!TextUtils.isEmpty(fullFileName)) {
				File file = new File(fullFileName);
				if(file.exists()) {
					if(!file.delete()) {
						MyLog.e(TAG, "deleteDownloadCompleteLocalFile, file.delete() return false, logId = " + logId + " , fullFileName:" + Utils.toSafeText(fullFileName));
						return false;
					}
				}
			}
		}
		else if(status == 0) {
			//如果任务在下载中,先cancel然后删除
			String taskId = info.getTaskId();
			if(taskId != null) {
				mLocalFileTransfer.cancelTransfer(taskId);
				MyLog.i(TAG, "deleteDownloadingLocalFile, cancel task first, logId = " + logId + ", info.getDownstatus()" + info.getDownstatus());
			}
		} 
		else {
			//其他异常情况
			String fullFileName = info.getFullFilename();
			MyLog.i(TAG, "deleteDownloadingLocalFile,  deleteLocalFile start!, logId = " + logId + " fullFileName " + Utils.toSafeText(fullFileName));
			if(!TextUtils.isEmpty(fullFileName)) {
				File file = new File(fullFileName);
				if(file.exists()) {
					if(!file.delete()) {
						MyLog.e(TAG, "deleteDownloadCompleteLocalFile, file.delete() return false, logId = " + logId + " , fullFileName:" + Utils.toSafeText(fullFileName));
						return false;
					}
				}
			}
		}
		//删除downlog表中信息
		DownlogTableProcessor.deleteDownlogById(logId, mService);
		
		// 广播通知删除
        Intent intent = new Intent("lte.trunk.action.ACTION_MAP_DELETE_SUCC");
        // Reached only when no file deletion failed. The row has just been removed, whatever the
        // status was.
        mService.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
		
		MyLog.i(TAG, "deleteDownloadingLocalFile,  deleteLocalFile success!, logId = " + logId);
		return true;
	}
    
   

    /**
     * 向外发送安装信息
     * 
     * @param resultCode 返回结果值
     * @param areacode 地图信息地址
     * @param process 下载进度
     */
    public void sendInstallInfo(int resultCode, String areacode, int process)
    {
        // Packs result, areacode and progress into a bundle marked downloadType 1 and sends it to
        // clients through the service as EMessage 1003.
        MyLog.i(TAG, "send info process is " + process + " resultcode is " + resultCode);
        Bundle bundle = new Bundle();
        bundle.putInt("result", resultCode);
        bundle.putString("areacode", areacode);
        bundle.putInt("process", process);
        bundle.putInt("downloadType", 1);
        
        EMessage eMessage = new EMessage(1003, "", bundle);
        mService.sendMsg(eMessage);
    }
    
    /**
     * 获取安装返回码，并处理
     * @param resultCode 返回码
     * @param taskId 任务id
     */
    private void dealLocalInstallResultcode(int resultCode ,String taskId)
    {
        MyLog.i(TAG, "dealDownloadResultcode, args: retCode="+resultCode+",taskId="+Utils.toSafeText(taskId));
        // Maps the transfer result to the code sent to clients and updates the table to match. 3
        // gives 0, marks the row finished and sends a success broadcast. 2 gives 3 and 1 gives 4,
        // and both set status 3. 4 gives 2 and deletes the row. Any other code sends -1 and leaves
        // the row unchanged.
        int outPutResultCode = -1;
        DownLogInfo info = DownlogTableProcessor.getLocalInstallMapInfoByTaskId(taskId, mService);
        // An unknown task id is ignored, and nothing is sent.
        if (info ==null)
        {
            MyLog.e(TAG, "dealDownloadResultcode getDownloadMapInfoByTaskid =null ,taskId = " + Utils.toSafeText(taskId));
            return;
        }
        
        if (resultCode == 3){
            outPutResultCode = 0;
            DownlogTableProcessor.updateDownlogDownstatusSucess(taskId, mService);
            
            //有了新地图，通知刷新获取数据
            Intent intent = new Intent("lte.trunk.action.ACTION_DOWNLOAD_SUCC");
            mService.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }
        else if(resultCode == 2) {
            outPutResultCode = 3;
            DownlogTableProcessor.updateDownlogDownstatus(3, taskId, mService);
        }
        else if(resultCode == 1) {
            outPutResultCode = 4;
            DownlogTableProcessor.updateDownlogDownstatus(3, taskId, mService);
        }
        else if(resultCode == 4) {
            outPutResultCode = 2;
            DownlogTableProcessor.deleteDownlogByTaskId(taskId, mService);
        }
        // The areacode comes from the row read before any update, so it is still available after
        // the delete done for code 4.
        sendInstallInfo(outPutResultCode,info.getAreacode(),0);
        
        MyLog.i(TAG, "dealDownloadResultcode, taskId=" + Utils.toSafeText(taskId) + ", areacode=" + info.getAreacode() + ", resultCode:" + resultCode);
    }
    
    /**
     * Doubles each single quote; for example, it's.map becomes it''s.map. The result is used as a
     * bound selection argument.
     */
    private String specialCharacterEscaping(String string){
        String escapeString = string.replace("'", "''");
        return escapeString;
    }
    
    /**
     * 安装回调
     * 
     *
     */
    private class MapInstallListener implements IExTransferListenter
    {
        /**
         * Minimum gap, in milliseconds, between progress messages sent to clients.
         */
        public static final int TIME_INTERVAL = 1000;
        /**
         * Time of the last progress message. It starts when the listener is created, so progress
         * reported during the first second is stored in the table but not sent.
         */
        private long mIntervalTime = System.currentTimeMillis();

        @Override
        public void onResult(String taskid, Object result) {
            // A null result or one that is not an Integer is handled as result code 2.
            if (result != null && result instanceof Integer) {
                int resultCode =(Integer)result;
                dealLocalInstallResultcode(resultCode,taskid);
            }
            else {
                // 结果无效，按失败处理
                MyLog.i(TAG, "MapHttpDownloadListener taskID=" + Utils.toSafeText(taskid) + ",result is wrong.");
                dealLocalInstallResultcode(2, taskid);
            }
        }
        
        /**
         * Percentage-only progress is ignored; progress is taken from the byte-count overload
         * below.
         */
        @Override
        public void onProgress(String taskid, int progress) {
        }
        
		@Override
		public void onProgress(String taskID, long downloadSize, long totalSize)
		{
			int progress = 0;

			// A non-positive total leaves progress at 0. Otherwise, for example, 512 of 2048 bytes
			// gives (512*100)/2048 = 25, with any fraction truncated.
			if (totalSize > 0)
			{
				progress = (int) ((downloadSize * 100) / totalSize);
			}

			MyLog.i(TAG, "MmsHttpDownloadListener taskID=" + Utils.toSafeText(taskID)
					+ ",downloadSize=" + downloadSize + ",totalSize="
					+ totalSize + ",progress=" + progress);
			// The table is updated on every progress call, while clients get at most one message
			// per TIME_INTERVAL.
			DownlogTableProcessor.updateDownlogProgress(progress, downloadSize, taskID,
					mService);
			
            DownLogInfo info = DownlogTableProcessor.getLocalInstallMapInfoByTaskId(taskID, mService);
            
            // The row is read again to get its areacode. If the row is gone, no message is sent.
            if (info != null)
            {
            	long currentTime = System.currentTimeMillis();
            	if((currentTime - mIntervalTime) >= TIME_INTERVAL)
            	{
                    sendInstallInfo(1, info.getAreacode(), progress);
                    mIntervalTime = currentTime;
            	}
            }
				
		}
    }
    
}
