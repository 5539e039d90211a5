/*
 * Keeps a single shared record of which user is logged in, and hands out a database helper for
 * that user's file at <user directory>/<user>/econtacts.db. setNewUser raises a change flag, and
 * getCurrentUserDatabaseHelper consumes it by building a new helper, then returns the cached one
 * until the next change. All access goes through the static syncObject.
 */
package com.altania.providers.econtacts;

import android.content.Context;
import android.os.SystemClock;

import lte.trunk.tapp.sdk.common.RuntimeEnv;

public class UserInfo
{
    private String currentUser = null;
    private static UserInfo mInstance;
    private EContactsDatabaseHelper mOpenHelper;
    private static final String TAG = "UserInfo";
    private boolean userChangeFlag = false;//is there a user change? NULL to NULL Aa to NULL NULL to Aa Aa to Bb Aa to Aa
    private boolean isTApp=false;
    private final static Object syncObject = new Object();
    
    
    /**
     * isTApp picks the package name whose user directory getDBPath resolves.
     */
    private UserInfo()
    {
        isTApp = "lte.trunk.tapp".equalsIgnoreCase(RuntimeEnv.getDynamicPackageName());
    }
    /**
     * Created lazily under the lock, so concurrent first callers still share one instance.
     */
    public static UserInfo getInstance()
    {
        synchronized( syncObject ) {
            if(mInstance == null)
            {
                mInstance = new UserInfo();
            }
            return mInstance;
        }
    }
    /**
     * Returns null while no user is set, without using the flag. After a change, for example from
     * A to B, the next call builds a helper for .../B/econtacts.db and clears the flag. Later
     * calls return that same helper. The nested getCurrentUser call takes syncObject again, which
     * works because Java monitors are reentrant.
     */
    public EContactsDatabaseHelper getCurrentUserDatabaseHelper( Context context )
    {
        synchronized( syncObject ) {
            if( getCurrentUser() == null ) //no one online
            {
                ECLog.i(TAG,"get NULL "+"EContactsDatabaseHelper");
                return null;
            }
            if( userChangeFlag ) //A to B we need update
            {
                String dbPath = getDBPath();
                mOpenHelper = new EContactsDatabaseHelper( context, dbPath + "/"
                        + getCurrentUser() + "/econtacts.db" );
                userChangeFlag = false; //do once is enough
                ECLog.i(TAG, "newUser newDB");
            }
            return mOpenHelper;
       }
    }

    public String getDBPath()
    {
        String dbPathDefault = null;
        String packageName = isTApp ? "lte.trunk.tapp" : "com.altania.providers.econtacts";
        dbPathDefault =Utils.getUserDirectoryPath(packageName);
        ECLog.i( TAG,"dbPath is " + Utils.getConfusedText(dbPathDefault));
        return dbPathDefault;
    }

    /**
     * Only null to null and a repeat of the same name leave the flag untouched. A to null also
     * sets it, but the getter returns null before using it, so the helper is rebuilt at the next
     * login.
     */
    public void setNewUser( String newUser )
    {
        synchronized( syncObject ) {
            if(  newUser == null && currentUser == null )
            {
                ECLog.i(TAG, "logout to logout");
            }
            else if( newUser != null && currentUser != null && newUser.equals( currentUser ) )
            {
                ECLog.i(TAG, "login to login " + Utils.getConfusedText(newUser));
            }
            else
            {
                userChangeFlag = true;
                ECLog.i(TAG, "we have a new guy login "+ Utils.getConfusedText(newUser));
            }
            currentUser = newUser;
            if( newUser == null && null != mOpenHelper )
            {
                final long begin = SystemClock.elapsedRealtime();
                ECLog.i(TAG, "lasttime  = " + (SystemClock.elapsedRealtime() - begin));
                ECLog.i(TAG, "new guy login so last guy's DB close!");
            }
        }
    }
    public String getCurrentUser()
    {
        synchronized( syncObject ) {
            return currentUser;
       }
    }
}
