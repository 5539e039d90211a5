/*
 * Keeps an in-memory list of app entries, one ContentValues per package, built from an XML package
 * list and tracking update and download state. updateApkList parses the XML, adds the installed
 * version of each package from the previous list or from the PackageManager, and keeps old entries
 * the new file lacks. It then refreshes each entry's download fields from the "SW" download tasks
 * and from the files on disk. Public methods lock on this instance, except hasNewVersion, so the
 * list and its entries are read and changed under one monitor. Callers query entries, count
 * packages with an available update, or add installed packages by name.
 */
package lte.trunk.tapp.om.sw;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.om.common.OmCommonUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.filex.TransferTaskInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sw.SWManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SWApkList
{
    private static final String PACKAGE_NAME = "apk-type"; // APK类型

    private static final String VERSION = "version"; // 版本号

    private static final String MIN_VERSION = "min-version"; // 兼容版本

    private static final String MAX_VERSION = "max-version"; // 兼容版本

    private static final String SIZE = "size"; // apk大小

    private static final String FILE_NAME = "file-name"; // apk名称
    
    private static final String PKG = "package";
    
    private static final String VERSION_CODE = "version-code"; // 版本code
    
    private static final String MIN_VERSION_CODE = "min-version-code"; // 兼容版本code
    
    private static final String MAX_VERSION_CODE = "max-version-code"; // 兼容版本code
    
    private static final String SUPPORT_DEVICE = "support-device"; // 支持设备机型
    
    private static final String DIGEST = "digest"; // 摘要
    
    private static final String EXTRA_VER = "extra-version"; // 扩展版本字段
	
    private static final String DEVICE_PUB = "PUB"; // 标准通用机型

    /**
     * Live list shared with callers: queryApkList returns this object itself, so callers see later
     * merges and clears in place. Entries are looked up by their "packagename" value.
     */
    public List<ContentValues> mApkList =  new ArrayList<ContentValues>(); // 最新App列表
    
    private SWManager mSWManger = SWManager.getInstance();
    
    private Context mContext;
    
    private HttpFileTransfer mFileTransfer;
    
    /**
     * The context is used only for PackageManager lookups of installed versions. The transfer
     * object is queried for download tasks whenever download info is refreshed.
     */
    public SWApkList(Context context, HttpFileTransfer fileTransfer)
    {
    	mContext = context;
    	mFileTransfer = fileTransfer;
    }
    
    /**
     * With update true, the download fields of every entry are rewritten from the current transfer
     * tasks before the live list is returned. With update false, the entries come back as last
     * computed.
     */
    public synchronized List<ContentValues> queryApkList(boolean update)
    {
    	MyLog.i("SW", "queryApkList() update="+update);
    	if(update)
    	{
    		updateDownloadInfo();
    	}
    	return mApkList;
    }
    
    /**
     * Returns false and leaves the current list untouched if the file is missing, or if parsing
     * yields no entries, which also covers a parse error.
     */
    public synchronized boolean updateApkList(String filepath)
    {
    	MyLog.i("SW", "updateAPKList() "+Utils.toSafeText(filepath));
    	File f = new File(filepath);
        if (!f.exists())
        {
        	MyLog.w("SW", "Apk list not exist");
            return false;
        }
        List<ContentValues> apkList = parseApkList(filepath);
        if (apkList.isEmpty())
        {
        	MyLog.w("SW", "Apk list is empty");
        	return false;
        }
        
        // Installed version data is carried over from the matching old entry; only packages not
        // yet in the list cost a PackageManager scan. An entry without a package name matches
        // nothing and gets no version fields.
        for(int i=0; i <apkList.size(); i++)
        {
        	ContentValues newcv = apkList.get(i);
        	String pkg = newcv.getAsString("packagename");
        	ContentValues cv = getContentValues(mApkList, pkg);
        	if(cv != null)
        	{
        		newcv.put("version", cv.getAsString("version"));
        		newcv.put("versioncode", cv.getAsInteger("versioncode"));
        		MyLog.i("SW", "VERSION_CODE "+cv.getAsInteger("versioncode"));
        	}
        	else
        	{
        		Version version = getLocalVersion(pkg);
        		if(version != null)
        		{
        			newcv.put("version", version.name);
            		newcv.put("versioncode", version.code);
            		MyLog.i("SW", "getLocalVersion "+version.code);
        		}
        	}
        	// A changed non-empty digest cancels any running download of that package, because the
        	// partly fetched file belongs to the old build. For example, old digest "a1" and new
        	// "b2" cancels it; a new entry with no digest cancels nothing.
        	if(cv != null)
        	{
        		String newDigest = newcv.getAsString("digest");
            	String digest = cv.getAsString("digest");
            	if(!TextUtils.isEmpty(newDigest)&& !newDigest.equals(digest))
            	{
            		mSWManger.cancelDownload(pkg);
            	}
        	}
        }
        // Packages that are in the old list but absent from the new file are kept and marked
        // remote=false. This happens, for example, with entries added through addLocalApk, so a
        // list update never drops them.
        for(int i=0; i<mApkList.size(); i++)
        {
        	ContentValues cv = mApkList.get(i);
        	String pkg = cv.getAsString("packagename");
        	ContentValues newcv= getContentValues(apkList, pkg);
        	if(newcv == null)
        	{
        		cv.put("remote", false);
        		apkList.add(cv);
        	}
        }
        // Clearing and refilling the same list object, instead of replacing it, keeps references
        // handed out by queryApkList valid.
        mApkList.clear();
        mApkList.addAll(apkList);
        
        // Merged entries lack the old task fields, so download state is recomputed for the whole
        // new list.
        updateDownloadInfo();
        return true;
    }
    
    /**
     * Each package's download is cancelled before its entry is dropped, so no transfer is left
     * running for a package the list no longer tracks.
     */
    public void clearApkList()
    {
    	synchronized(this)
    	{
    		MyLog.i("SW", "clearApkList()");
    		for(int i=0; i<mApkList.size(); i++)
        	{
    			ContentValues cv = mApkList.get(i);
    			mSWManger.cancelDownload(cv.getAsString("packagename"));
        	}
    		mApkList.clear();
    	}
    }
    
    /**
     * Returns null for an empty name. An existing entry is returned unchanged, and its version is
     * not re-read. A new entry is marked remote=false and holds only a package name and, if
     * installed, version fields. It has no target version, so hasNewVersion is false for it.
     */
    public synchronized ContentValues addLocalApk(String pkg)
    {
    	MyLog.i("SW", "addLocalApk() pkg="+pkg);
    	if(TextUtils.isEmpty(pkg))
    	{
    		return null;
    	}
    	
    	ContentValues cv = getContentValues(pkg);
    	if(cv != null)
    	{
    		MyLog.w("SW", "package already exist.");
    		return cv;
    	}
    	
    	cv = new ContentValues();
    	cv.put("packagename", pkg);
    	cv.put("remote", false);
    	
    	Version version = getLocalVersion(pkg);
		if(version != null)
		{
			cv.put("version", version.name);
    		cv.put("versioncode", version.code);
		}
		
    	mApkList.add(cv);
    	return cv;
    }
    
    public synchronized ContentValues getContentValues(String pkg)
    {
    	return getContentValues(mApkList, pkg);
    }
    
    /**
     * Only entries whose file matched a transfer task in updateDownloadInfo carry a "task_id", so
     * other entries are never found here.
     */
    public synchronized ContentValues getContentValuesByTaskId(String taskId)
    {
    	if(TextUtils.isEmpty(taskId))
    	{
    		return null;
    	}
    	for(ContentValues cv : mApkList)
		{
			if(taskId.equals(cv.getAsString("task_id")))
			{
				return cv;
			}
		}
    	return null;
    }

    /**
     * "versioncode" is stored as an Integer and read back as a String for parsing. The remote
     * fields come from the XML, and a missing one makes compareVersion return false.
     */
    public boolean hasNewVersion(ContentValues cv)
    {
        String currVerCode = cv.getAsString("versioncode");
        String tarVerCode = cv.getAsString("newversioncode");
        String minVerCode = cv.getAsString("min-version-code");
        String maxVerCode = cv.getAsString("max-version-code");
        return compareVersion(currVerCode, tarVerCode, minVerCode, maxVerCode);
    }
    
    /**
     * Counts the same entries that getTAppDownloadList returns.
     */
    public synchronized int getNewVersionCount()
    {
    	int num = 0;
    	for(ContentValues cv : mApkList)
    	{
    		if(hasNewVersion(cv))
    		{
    			num++;
    		}
    	}
    	MyLog.i("SW", "getNewVersionCount num ="+num);
    	return num;
    }
    
    /**
     * The returned list is new, but its elements are the same ContentValues objects held in
     * mApkList, so changes to them show up in both.
     */
    public List<ContentValues> getTAppDownloadList()
    {
    	synchronized(this)
    	{
	    	List<ContentValues> list = new ArrayList<ContentValues>();
	    	for(int i=0; i<mApkList.size(); i++)
	    	{
	    		ContentValues cv = mApkList.get(i);
	    		if(hasNewVersion(cv))
		        {
		            list.add(cv);
		        }
	    	}
	    	MyLog.i("SW", "getTAppDownloadList() size="+list.size());
    	
    	return list;
    	}
    }

    /**
     * A package whose list has no support-device values is rejected. An exact model match is
     * accepted on any device. The "PUB" and "unspecified" wildcards are accepted only when the
     * device is not a TD terminal.
     */
    private boolean isDeviceSupported(List<String> supportedDevices)
    {
        if (supportedDevices == null || supportedDevices.isEmpty())
        {
            return false;
        }
        if (supportedDevices.contains(DeviceInfo.MODEL))
        {
            return true;
        }
		
        // 非TD终端且支持通用机型或未指定机型时也支持
        if (!DeviceInfo.isTDTerminal() && (supportedDevices.contains(DEVICE_PUB)
                || supportedDevices.contains("unspecified")))
        {
            return true;
        }
        return false;
    }

    /**
     * Streams the file with a pull parser and keeps three pieces of state across events. These are
     * the entry being built, its device list and a list-wide extra version. On an XML or I/O
     * error, the entries completed before the failure are still returned.
     */
    private List<ContentValues> parseApkList(String filepath)
    {	

        FileInputStream is = null;
        File xmlFile = new File(filepath);
        List<ContentValues> list = new ArrayList<ContentValues>();
        try
        {
            is = new FileInputStream(xmlFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            // Parsing starts at START_DOCUMENT; the loop advances with next() until END_DOCUMENT.
            int eventType = xmlParser.getEventType();

            ContentValues cv = null;
            String extraVersion = null;
            List<String> supportedDevices = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagName = xmlParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                    	// A list-wide version is taken only when the first attribute of the
                    	// packages element is named "version". It is then stored in every
                    	// supported entry as "extraversion".
                    	if("packages".equals(tagName) && (xmlParser.getAttributeCount() != 0) && VERSION.equals(xmlParser.getAttributeName(0)))
                    	{
                    		extraVersion = xmlParser.getAttributeValue(0);
                    		if(!TextUtils.isEmpty(extraVersion))
                    		{
                    			extraVersion = extraVersion.trim();
                    			MyLog.i("SW", "extraVersion="+extraVersion);
                    		}
                    	}
                        // Each package element starts a fresh entry and device list. Child
                        // elements seen while no entry is open are skipped because cv is null.
                        if (PKG.equals(tagName))
                        {
                            cv = new ContentValues();
                            supportedDevices = new ArrayList<String>();
                        }
                        else if (cv != null)
                        {

                            if (FILE_NAME.equals(tagName))
                            {
                            	// nextText() reads the element's text and leaves the parser on its
                            	// END_TAG, so the following next() moves past the element. Empty
                            	// text leaves the key unset instead of storing an empty value.
                            	String fileName = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(fileName))
                            	{
                                    cv.put("filename", fileName.trim());
                            	}
                            }
                            else if (PACKAGE_NAME.equals(tagName))
                            {
                            	String pkgName = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(pkgName))
                            	{
                            		cv.put("packagename", pkgName.trim());
                            	}
                            }
                            else if (VERSION_CODE.equals(tagName))
                            {
                                String verCode = xmlParser.nextText();
                                if(!TextUtils.isEmpty(verCode))
                                {
                                    // The XML version code is stored as "newversioncode", the
                                    // target that hasNewVersion compares against the installed
                                    // "versioncode".
                                    cv.put("newversioncode", verCode.trim());
                                }
                            }
                            else if(MIN_VERSION_CODE.equals(tagName))
                            {
                            	String minVerCode = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(minVerCode))
                            	{
                            		cv.put("min-version-code", minVerCode.trim());
                            	}
                            }
                            else if(MAX_VERSION_CODE.equals(tagName))
                            {
                            	String maxVerCode = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(maxVerCode))
                            	{
                            		cv.put("max-version-code", maxVerCode.trim());
                            	}
                            }
                            else if (VERSION.equals(tagName))
                            {
                            	String newVer = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(newVer))
                            	{
                                    cv.put("newversion", newVer.trim());
                            	}
                            }
                            else if (SIZE.equals(tagName))
                            {
                            	String size = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(size))
                            	{
                                    cv.put("newsize", size.trim());
                            	}
                            }
                            else if (SUPPORT_DEVICE.equals(tagName))
                            {
                                if (supportedDevices != null)
                                {
                                	// A package may list several support-device elements; each
                                	// non-empty one is added to the device list.
                                	String supportDev = xmlParser.nextText();
                                	if(!TextUtils.isEmpty(supportDev))
                                	{
                                		supportedDevices.add(supportDev.trim());
                                	}
                                }
                            }
                            else if (PACKAGE_NAME.equals(tagName))
                            {
                                xmlParser.nextText();
                            }
                            else if (MAX_VERSION.equals(tagName))
                            {
                            	String maxVer = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(maxVer))
                            	{
                            		cv.put("maxversion", maxVer.trim());
                            	}
                            }
                            else if (MIN_VERSION.equals(tagName))
                            {
                            	String minVer = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(minVer))
                            	{
                                    cv.put("minversion", minVer.trim());
                            	}
                            }
                            else if(EXTRA_VER.equals(tagName))
                            {
                            	// An extra version is kept only if none is set yet. Because
                            	// extraVersion is not reset between packages, the first non-empty
                            	// value applies to that package and to every later one.
                            	String extraVer = xmlParser.nextText();
                            	if(!TextUtils.isEmpty(extraVer))
                            	{
                            		if(extraVersion == null)
                            		{
                            			extraVersion = extraVer.trim();
                            		}
                            	}
                            }
                            else if (DIGEST.equalsIgnoreCase(tagName))
                            {
                            	// 摘要算法以属性名给出
                            	String seurityType = xmlParser.getAttributeCount() > 0 ? xmlParser.getAttributeName(0) : null;
                            	// The algorithm name is the first attribute's name, not its value.
                            	// It is read before nextText(), because nextText() moves the
                            	// parser off the start tag and its attributes.
                            	if(!TextUtils.isEmpty(seurityType))
                                {
                                	cv.put("algorithm", seurityType.trim());
                                }
                                String digest = xmlParser.nextText();
                                if(!TextUtils.isEmpty(digest))
                                {
                            		cv.put("digest", digest.trim());
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A closed package element is marked remote=true. It is kept only if the
                        // device supports it, so unsupported packages never enter the list.
                        if (PKG.equals(tagName) && cv != null)
                        {
                            cv.put("remote", true);
                            cv.put("extraversion", extraVersion);
                            boolean isSupported = isDeviceSupported(supportedDevices);
                            MyLog.i("SW", "device support:"+isSupported);
                            if (isSupported)
                            {
                            	MyLog.i("SW", "filename="+cv.getAsString("filename"));
                                list.add(cv);
                            }

                            // Resetting the state means tags between packages are ignored until
                            // the next package element opens.
                            cv = null;
                            supportedDevices = null;
                        }
                        break;
                   }
                   eventType = xmlParser.next();
               }
           }
           catch (XmlPullParserException e)
           {
               MyLog.e("SW", "", e);
           }
           catch (IOException e)
           {
               MyLog.e("SW", "", e);
           }
           finally
           {
               // The stream is closed on every path, including parse errors; a close failure is
               // only logged.
               if (is != null)
               {
                   try
                   {
                       is.close();
                   }
                   catch (IOException e)
                   {
                       MyLog.e("SW", "", e);
                   }
               }
           }
        return list;
    }
    
    /**
     * True only when cur < target and min <= cur <= max. For example, cur 5, target 7, min 3, max
     * 6 gives true. Cur 7 with target 7 gives false, and cur 8 with max 6 gives false. An empty
     * current code falls back to min, so an uninstalled package is checked as if at the minimum.
     * Any missing or non-numeric value throws NumberFormatException, which is logged, and the
     * result is false.
     */
    private boolean compareVersion(String curVersion, String tarVersion, String minVersion, String maxVersion)
    {
    	MyLog.i("SW", "curVersion="+curVersion+",min="+minVersion+",max="+maxVersion+",target="+tarVersion);
        if (TextUtils.isEmpty(curVersion))
        {
        	curVersion = minVersion;
        }

        try
        {
            int tarVer = Integer.parseInt(tarVersion);
            int curVer = Integer.parseInt(curVersion);
            int minVer = Integer.parseInt(minVersion);
            int maxVer = Integer.parseInt(maxVersion);
            if (curVer < tarVer && curVer >= minVer && curVer <= maxVer)
            {
            	MyLog.i("SW", "Version need update!");
                return true;
            }
        }
        catch (NumberFormatException e)
        {
        	MyLog.e("SW", "", e);
        }
        return false;
    }
    
  //更新下载信息
    private void updateDownloadInfo()
    {
    	MyLog.i("SW", "updateDownloadInfo()");
    	// The task list is fetched once and matched against every entry, so each refresh makes a
    	// single query whatever the list size.
    	List<TransferTaskInfo> list = mFileTransfer.queryDefaultDownloadTasks("SW");
    	for(int i=0; i<mApkList.size(); i++)
    	{
    		ContentValues cv = mApkList.get(i);
    		updateDownloadInfo(list, cv);

    	}
    }
    
    /**
     * With no matching task, the entry's state comes from the file on disk. A verified file sets
     * filestatus to 2, otherwise filestatus is removed. Any older task_id, dsize and tsize values
     * stay on the entry. A matching task overwrites the task id, the byte counts and filestatus
     * with the task's values.
     */
    private void updateDownloadInfo(List<TransferTaskInfo> list, ContentValues cv)
    {
		String filename = cv.getAsString("filename");
		TransferTaskInfo info = getTransferTaskInfo(list, filename);
		if(info == null)
		{
			if(isApkDownloaded(cv))
			{
				MyLog.i("SW", "updateDownloadInfo filename="+filename+" Downloaded");
				cv.put("filestatus", 2);
			}
			else
			{
				MyLog.i("SW", "updateDownloadInfo filename="+filename+" Not downloaded");
				cv.remove("filestatus");
			}
		}
		else
		{
			String taskId = info.getTaskid();
			long currentSize = info.getCurrentSize();
			long totalSize = info.getTotalSize();
			int status = info.getStatus();
			MyLog.i("SW", "updateDownloadInfo filename="+filename +"  status="+status);
			cv.put("task_id", taskId);
			cv.put("dsize", currentSize);
			cv.put("tsize", totalSize);
			cv.put("filestatus", status);
		}

    }
    
    /**
     * Treated as downloaded only if the file exists under SWService's full path and its SHA-2
     * check against the entry's digest passes. An entry with no digest is never reported as
     * downloaded.
     */
    private boolean isApkDownloaded(ContentValues cv)
    {
    	if(cv == null)
    	{
    		return false;
    	}
    	String fileName = cv.getAsString("filename");
    	MyLog.i("SW", "isApkDownloaded filename="+fileName);
    	if(TextUtils.isEmpty(fileName))
    	{
    		return false;
    	}
    	String fullname = SWService.getFullName(fileName);
    	File f = new File(fullname);
		if(!f.exists())
    	{
			MyLog.i("SW", "isApkDownloaded = false for not exist");
    		return false;
    	}
		String digest = cv.getAsString("digest");
		if(!TextUtils.isEmpty(digest) && OmCommonUtils.isSHA2ResultRight(f, digest))
		{
			return true;
		}
		MyLog.i("SW", "isApkDownloaded = false for sha check");
		return false;
    }
    
    @SuppressLint("DefaultLocale")
    private TransferTaskInfo getTransferTaskInfo(List<TransferTaskInfo> list, String filename)
    {
    	// Returns the first task whose local path ends with the file name, ignoring case. For
    	// example, ".../Files/App.APK" matches "app.apk". Tasks with an empty local path are
    	// skipped.
    	if(TextUtils.isEmpty(filename) || list == null)
    	{
    		return null;
    	}
		for (int i = 0; i < list.size(); i++)
		{
			TransferTaskInfo info = list.get(i);
			String filepath  = info.getTransInfo().getLocalPath();
			if(!TextUtils.isEmpty(filepath))
			{
				if(filepath.toLowerCase().endsWith(filename.toLowerCase()))
				{
					return info;
				}
			}
		}
    	return null;
    }
    
    /**
     * Linear search that returns the first entry with an exactly equal package name. An empty name
     * returns null without scanning.
     */
    private ContentValues getContentValues(List<ContentValues> list, String pkg)
    {
    	if(TextUtils.isEmpty(pkg))
    	{
    		return null;
    	}
    	for(ContentValues cv : list)
		{
			if(pkg.equals(cv.getAsString("packagename")))
			{
				return cv;
			}
		}
    	return null;
    }
    
    /**
     * Scans every installed package with no extra flags on each call and returns null when the
     * package is not installed.
     */
    private Version getLocalVersion(String pkg)
    {
    	if(TextUtils.isEmpty(pkg))
    	{
    		return null;
    	}
        List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(0);
        for(PackageInfo packageInfo : packageInfos)
        {
        	if(packageInfo.packageName.equals(pkg))
        	{
        		Version verion = new Version();
        		verion.code = packageInfo.versionCode;
        		verion.name = packageInfo.versionName;
        		return verion;
        	}
        }
        return null;
    }
    
    /**
     * Pairs an installed package's version code with its version name, as read from PackageInfo.
     */
    private class Version
    {
    	int code;
    	String name;
    }
}
