/*
 * Serves one SQLite table of file transfer tasks through a content provider and sends each URI to
 * either a per-user database or a shared default database. onCreate must run before anything else.
 * It builds the URI matcher from the authority declared in the package manifest, opens the default
 * helper and registers a receiver for the logout broadcast. The per-user helper is created lazily
 * on the first user-URI access, from the user identifier read at that moment. The logout receiver
 * discards it, so the next access reopens it for the then-current identifier. Query, insert,
 * delete and update all pick their database through getDbByUri.
 */
package lte.trunk.tapp.platform.file;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.filex.FileTransferMetaData;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class BaseFileTransferDBProvider extends ContentProvider
{

	/**
	 * A broadcaster must hold this permission for its intents to reach the logout receiver
	 * registered in onCreate.
	 */
	public static final String PERMISSION_SEND_BROADCAST = "lte.trunk.permission.SEND_TAPP_BROADCAST";
	private static String TAG = "FileTransfer";
	
	// uri id
	public static final int FILETRANSFER_URI_ID = 1;
	
	/**
	 * These codes come back from sUriMatcher: 1 for the "fileTransferTask" path (per-user
	 * database) and 2 for "defaultTransferTask" (default database).
	 */
	public static final int DEFAULT_FILETRANSFER_URI_ID = 2;
	
    /**
     * Static, so every provider instance in the process shares it. It stays null until the first
     * user-URI access, and the logout receiver sets it back to null.
     */
    private static FileTransferTaskOpenHelper fileDB;
    
    /**
     * Set in onCreate and read by getDefaultDb, which assumes onCreate has already run.
     */
    private static volatile FileTransferTaskOpenHelper defaultFileDB;

    /**
     * Each column maps to itself. A null projection selects every mapped column, while a requested
     * column missing from the map makes the query builder throw, which query turns into a null
     * result.
     */
    protected static HashMap<String, String> sFileTaskProjectionMap;

    private LoginBroadcast loginBroadcast;

    /**
     * Static context assigned in onCreate and used later by shutdown, initDBHelper and the
     * receiver registration.
     */
    protected static Context mcontext;
    
    // uri匹配器，区分用户数据库与默认数据库
    protected UriMatcher sUriMatcher;
    
    static
    {
        sFileTaskProjectionMap = new HashMap<String, String>();
        sFileTaskProjectionMap.put("_id", "_id");
        sFileTaskProjectionMap.put("taskid", "taskid");
        sFileTaskProjectionMap.put("tagName", "tagName");
        sFileTaskProjectionMap.put("taskType", "taskType");
        sFileTaskProjectionMap.put("url", "url");
        sFileTaskProjectionMap.put("filePath", "filePath");
        sFileTaskProjectionMap.put("status", "status");
        sFileTaskProjectionMap.put("startTime", "startTime");
        sFileTaskProjectionMap.put("totalSize", "totalSize");
        sFileTaskProjectionMap.put("currentSize", "currentSize");
        sFileTaskProjectionMap.put("head", "head");
        sFileTaskProjectionMap.put("extra", "extra");
    }


    /**
     * Unregisters the logout receiver that onCreate registered on the same context.
     */
    @Override
    public void shutdown()
    {
        mcontext.unregisterReceiver(loginBroadcast);
        super.shutdown();
    }

    @Override
    public boolean onCreate()
    {
        MyLog.i(TAG, "FileTransferDBProvider onCreate");
        // The matcher must exist before any call reaches getDbByUri, which matches every incoming
        // URI against it.
        initAuthority();
        defaultFileDB = FileTransferTaskOpenHelper.getDefaultInstance(getContext());
        mcontext = getContext();
        loginBroadcast = new LoginBroadcast();
		IntentFilter actionIntent = new IntentFilter();
		actionIntent.addAction("lte.trunk.action.tapp.USER_LOGOUT");
		// No handler is passed, so onReceive runs on the main thread, and only senders holding
		// PERMISSION_SEND_BROADCAST are delivered.
		mcontext.registerReceiver(loginBroadcast, actionIntent, PERMISSION_SEND_BROADCAST, null);
        return false;
    }
    
    /**
     * Registers both paths under one authority, so the path alone decides the database; subclasses
     * may override.
     */
    protected void initAuthority()
    {
    	String auth = getAuthority(getContext());
    	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	MyLog.i(TAG, "add default uri auth:" + auth);
    	sUriMatcher.addURI(auth, "defaultTransferTask", DEFAULT_FILETRANSFER_URI_ID);
    	sUriMatcher.addURI(auth, "fileTransferTask", FILETRANSFER_URI_ID);
    }
    
    /**
     * Scans the providers this package declares and returns the authority of the first one whose
     * class name contains the runtime simple class name. For example, an instance of
     * FileTransferDBProvider matches a declared
     * "lte.trunk.tapp.platform.file.FileTransferDBProvider". If there is no match, no provider
     * list, or the package lookup fails, it falls back to FileTransferMetaData.AUTHORITY.
     */
    private String getAuthority(Context context)
    {
        try
        {
            PackageInfo packageInfo = null;
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            MyLog.i(TAG, "providers "+(providers==null)+"-pacageName:"+context.getPackageName());
            if (providers != null)
            {
            	for (ProviderInfo providerInfo : providers)
            	{
            		MyLog.i(TAG, "name is " + providerInfo.name);
            		// 按类名匹配当前provider，返回其配置的authority
            		if (providerInfo.name.contains(getClass().getSimpleName()))
            		{
            			MyLog.i(TAG, "authority is " + providerInfo.authority);
            			return providerInfo.authority;
            		}
            	}
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	Log.d(TAG, "package not found");
        	e.printStackTrace();
        }
        return FileTransferMetaData.AUTHORITY;
    }

    /**
     * Returns null for a null URI, a null database, a null cursor or any exception thrown while
     * querying. An unknown URI still throws, because getDbByUri is called outside the try.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if ( null == uri)
        {
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("fileTransferTask");
        qb.setProjectionMap(sFileTaskProjectionMap);
        MyLog.i(TAG, "query uri=" + LogUtils.toSafeText(uri.toString()));
        SQLiteDatabase sdb = getDbByUri(uri, false);
        if ( null == sdb)
        {
        	MyLog.i(TAG, "sdb==null");
            return null;
        }

        Cursor c = null;
        try
        {
            c = qb.query(sdb, projection, selection, selectionArgs, null, null, sortOrder);
            if (c == null)
            {
                MyLog.i(TAG, "query result is null");
                return null;
            }

        }
        catch (Exception e)
        {
            MyLog.e(TAG, "query result Exception:", e);
            return null;
        }

        // Ties the cursor to this URI, so the notifyChange calls in insert, delete and update on
        // it reach the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    @Override
    public String getType(Uri uri)
    {
    	return null;
    }

    /**
     * Works on a copy of the caller's values, or on an empty set when values is null, so the
     * argument is left untouched.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        if ( null == uri)
        {
            return null;
        }

        ContentValues nValues = null;
        if (values != null)
        {
            nValues = new ContentValues(values);
        }
        else
        {
            nValues = new ContentValues();
        }

        long rowId = 0;

        SQLiteDatabase db = getDbByUri(uri, true);
        if ( null != db)
        {
            try
            {
                db.beginTransaction();
                // SQLiteDatabase.insert returns -1 on failure, and an exception leaves rowId at 0;
                // both cases reach the throw below.
                rowId = db.insert("fileTransferTask", "_id", nValues);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "Exception:", e);
            }
            finally
            {
                db.endTransaction();
            }
        }

        if (rowId <= 0)
        {
            throw new IllegalArgumentException("Fail to insert " + LogUtils.toSafeText(uri.toString()));
        }

        // On success the new id is appended to the request URI, e.g. row 5 on .../fileTransferTask
        // gives .../fileTransferTask/5, and observers are notified on that URI.
        Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(insertedUri, null);

        return insertedUri;

    }

    /**
     * Returns -1 for a null URI and otherwise the number of rows removed, which is 0 when the
     * database call throws. Observers are notified on the URI as given, not per row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if ( null == uri)
        {
            return -1;
        }

        int count = 0;
        
        SQLiteDatabase db = getDbByUri(uri, true);
        if ( null != db)
        {
            try
            {
                db.beginTransaction();
                count = db.delete("fileTransferTask", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "Exception:", e);
            }
            finally
            {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Same contract as delete: -1 for a null URI, otherwise the count of changed rows, or 0 after
     * an exception.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if ( null == uri)
        {
            return -1;
        }

        SQLiteDatabase db = getDbByUri(uri, false);
        int count = 0;
        if ( null != db)
        {
            try
            {
                db.beginTransaction();
                count = db.update("fileTransferTask", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "Exception:", e);
            }
            finally
            {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Maps the matcher code to the per-user or the default database. Any other URI throws
     * IllegalArgumentException, which callers do not catch.
     */
    protected SQLiteDatabase getDbByUri(Uri uri, boolean isWitable)
    {
        SQLiteDatabase db = null;
        MyLog.i(TAG, "getDbByUri uri=" + LogUtils.toSafeText(uri.toString()));
        switch (sUriMatcher.match(uri))
        {
        	case FILETRANSFER_URI_ID:
        		db = getUserDb(isWitable);
        		break;
        	case DEFAULT_FILETRANSFER_URI_ID:
        		db = getDefaultDb(isWitable);
        		break;
        	default:
        		throw new IllegalArgumentException("Unknown URI " + LogUtils.toSafeText(uri.toString()));
               
        }
        return db;
    }
    
    /**
     * Creates the per-user helper on first use or after logout, then opens it, throwing if no
     * database comes back.
     */
    private SQLiteDatabase getUserDb(boolean isWitable)
    {
		SQLiteDatabase db = null;
		
		if (fileDB == null)
		{
			initDBHelper();
		}
		
		if (isWitable)
		{
			db = fileDB.getWritableDatabase();
		}
		else
		{
			db = fileDB.getReadableDatabase();
		}

		if ( null == db)
		{
			throw new IllegalArgumentException("Fail to open database");
		}
        
		return db;
    }
    
    protected SQLiteDatabase getDefaultDb(boolean isWitable)
    {
    	 SQLiteDatabase db = null;
    	 if (isWitable)
 		{
 			db = defaultFileDB.getWritableDatabase();
 		}
 		else
 		{
 			db = defaultFileDB.getReadableDatabase();
 		}

 		if ( null == db)
 		{
 			throw new IllegalArgumentException("Fail to open database invalid URI");
 		}
         
    	return db;
    }
    
    /**
     * Reads the current user identifier from SMManager and builds the helper under a directory
     * derived from it. getUserInstance returns any existing helper, so a new directory only takes
     * effect once that slot is empty.
     */
    public void initDBHelper()
    {
    	MyLog.i(TAG, "init DB");
		String tun_str = SMManager.getDefaultManager().getUserdn();		
		fileDB = FileTransferTaskOpenHelper.getUserInstance(getDirPath(tun_str), mcontext);
    }

    /**
     * Example: files dir "/data/data/pkg/files" and user "u1" give "/data/data/pkg/files/u1"; the
     * subclass replaces the name part.
     */
    protected String getDirPath(String userName)
    {
    	return getContext().getFilesDir() + "/" + userName;
    }
	
	
    public void clearUserInstance()
    {
    	FileTransferTaskOpenHelper.clearUserInstance();
    }

    
	/**
	 * On logout it empties both the helper's singleton and this class's fileDB, so the next
	 * user-URI access goes through initDBHelper again.
	 */
	private class LoginBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action))
			{
				if (fileDB != null)
				{
					clearUserInstance();
				}
				
				fileDB = null;
				MyLog.i(TAG, "USER_LOGOUT !");
			}
		}
	}
}
