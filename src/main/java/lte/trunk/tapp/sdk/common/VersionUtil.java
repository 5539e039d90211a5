/*
 * Reports version information for the running app and the systems it talks to. The APK version
 * name comes from PackageManager, the TApp product version from the DataManager "storedata" store,
 * and the EApp version from the "runtime" store. ProductVersion turns these strings into one
 * integer code, major*100 + minor*10 + patch, which callers compare with the VERSION_CODE
 * constants; for example, 5.1.0 becomes 510. The TApp version and APK values are cached in static
 * fields only after a non-null read, so a failed lookup is retried on the next call.
 */
package lte.trunk.tapp.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class VersionUtil {

    private static final String TAG = "VersionUtil";

    /**
     * These use the same encoding as ProductVersion.versionCode. For example, 4.0.1 becomes 401
     * and 5.1.0 becomes 510.
     */
    public static final int VERSION_CODE_2_0 = 200;
    public static final int VERSION_CODE_2_1 = 210;
    public static final int VERSION_CODE_3_0 = 300;
    public static final int VERSION_CODE_4_0 = 400;
    public static final int VERSION_CODE_4_0_1 = 401;
    public static final int VERSION_CODE_5_0 = 500;
    public static final int VERSION_CODE_5_1_0 = 510;

    private static ProductVersion sTappVersion = null;

    private static String sApkVersionName = null;
    private static String sApkVersionNum = null;

    public static String getApkVersionName() {
        // The lock is RuntimeEnv.class, which is a different monitor from the VersionUtil.class
        // lock taken by the synchronized getTAppVersion.
        synchronized (RuntimeEnv.class) {
            if (sApkVersionName != null) {
              return sApkVersionName;
            }
            // Without an application context, null is returned and nothing is cached, so a later
            // call can still succeed.
            if (RuntimeEnv.appContext == null) {
                return null;
            }
            Context appContext = RuntimeEnv.appContext;
            try {
                PackageInfo packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                sApkVersionName = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.e(TAG, "getApkVersionName exception", e);
            }
            return sApkVersionName;
        }
    }

    /**
     * 比较上层应用的版本
     *
     * 当上层应用的版本比需要比较的版本高时，返回大于0的数字
     * 当上层应用的版本比需要比较的版本低时，返回小于0的数字
     * 当上层应用的版本与需要比较的版本相同时，返回0
     *
     * @return 版本号之差
     */
    public static int compareTAppVersion(int verioncode) {
        ProductVersion tappVersion = getTAppVersion();
        if (tappVersion == null) {
            MyLog.e(TAG, "checkTAppVersion fail, tappVersion is null");

            // An unavailable TApp version is treated as an error rather than as "older". For
            // example, a TApp at 5.1 (510) compared with VERSION_CODE_5_0 returns 10.
            throw new RuntimeException("compareTAppVersion exception,tappVersion is null");
        } else {
            return tappVersion.compareVersion(verioncode);
        }
    }

    /**
     * 获取当前运行的上层版本信息
     */
    public static synchronized ProductVersion getTAppVersion() {
        if (sTappVersion != null) {
            return sTappVersion;
        }

        try {
            String versionUri = DataManager.getUriFor("storedata", "VERSION_NUM");

            // A missing entry returns null without caching, so every call queries DataManager
            // again until the value appears.
            String tappProductVer = DataManager.getDefaultManager().getString(versionUri, null);

            MyLog.d(TAG, "get TApp product version from dc:" + tappProductVer);

            if (tappProductVer == null) {
                return null;
            }
            // A malformed string makes the constructor throw, typically
            // StringIndexOutOfBoundsException or NumberFormatException. The first catch logs it,
            // sTappVersion stays null, and the method returns null.
            sTappVersion = new ProductVersion(tappProductVer);

            MyLog.i(TAG, "TApp product version" + sTappVersion);

        }  catch (RuntimeException e) {
            MyLog.e(TAG, "getTAppVersion RuntimeException", e);

        } catch (Exception e) {
            MyLog.e(TAG, "getTAppVersion exception", e);
        }

        return sTappVersion;
    }

    /**
     * 获取当前运行的上层版本信息
     */
    public static String getTAppProductVersion() {
        ProductVersion tappVersion = getTAppVersion();

        if (tappVersion != null) {
            return tappVersion.productVersion.trim();
        }

        return null;
    }

    /**
     * 获取当前运行的上层版本信息
     * @return e.g. 6.0
     */
    public static String getTAppShortVersion() {
        ProductVersion tappVersion = getTAppVersion();

        if (tappVersion != null) {
            // This is the "release.minor" pair built by the String constructor, for example "5.1".
            return tappVersion.shortVersion.trim();
        }

        return null;
    }

    /**
     * 获取当前运行的EApp版本信息
     */
    public static ProductVersion getEAppVersion() {
        String uriVersion = DataManager.getUriFor("runtime", "KEY_EAPP_VER");
        String strVer = DataManager.getDefaultManager().getString(uriVersion, null);
        if (strVer != null) {
        	ProductVersion version = new ProductVersion(); 
        	// Only the text after the last '/' is parsed. With no '/', lastIndexOf gives -1, so
        	// the whole string is used.
        	version.setShortVersion(strVer.substring(strVer.lastIndexOf("/") + 1));
            // A null argument gives -1 and negative parts make the sum negative; either case
            // returns null. A part that fails to parse leaves the partial sum: "5.x" keeps 500 and
            // logs the exception.
            if (version.versionCode < 0) {
                MyLog.w(TAG, "Illegal version code");
                return null;
            } else {
                return version;
            }
        } else {
        	return null;
        }
    }

    public static ProductVersion getNetworkVersion() {
        // This reads the same runtime key and parses it the same way as getEAppVersion, so both
        // return equal results.
        String uriVersion = DataManager.getUriFor("runtime", "KEY_EAPP_VER");
        String strVer = DataManager.getDefaultManager().getString(uriVersion, null);
        if (strVer != null) {
            ProductVersion version = new ProductVersion();
            version.setShortVersion(strVer.substring(strVer.lastIndexOf("/") + 1));
            if (version.versionCode < 0) {
                MyLog.w(TAG, "Illegal version code");
                return null;
            } else {
                return version;
            }
        } else {
            return null;
        }
    }
    public static String getAPKVersionNum(){
    	// This is the raw string that getTAppVersion parses, cached without locking. A null read
    	// is not cached.
    	if(sApkVersionNum==null){
    		String versionUri = DataManager.getUriFor("storedata", "VERSION_NUM");

            String tappProductVer = DataManager.getDefaultManager().getString(versionUri, null);

            sApkVersionNum=tappProductVer;
    	}
        return sApkVersionNum;
    }
    
    public static class ProductVersion {
    	public String productVersion;
        public String shortVersion;    // short version, x.x.x
        public int versionCode = -1;   // version code, unique number

        public ProductVersion() {
        	
        }
        
        /**
         * Fixed positions are read: characters 12-14 are the release number and 16-17 the minor
         * number. Digits "005" and "01" give shortVersion "5.1" and versionCode 510. A string
         * shorter than 18 characters, or non-digits at those positions, makes the constructor
         * throw.
         */
        public ProductVersion(String version) {
        	productVersion = version;
        	int r = Integer.parseInt(productVersion.substring(12, 15));
        	int c = Integer.parseInt(productVersion.substring(16, 18));
        	shortVersion = r + "." + c;
        	versionCode = r*100 + c*10;
        }

        /**
         * 设置改ShortVersion  X.X.X
         * @param shortVersion
         */
        public void setShortVersion(String shortVersion) {
            if (shortVersion == null) {
                this.shortVersion = null;
                this.versionCode = -1;
                MyLog.w(TAG, "setShortVersion with null!");
            } else {
                this.shortVersion = shortVersion;
                this.versionCode = 0;
                try {
                    // Parts are weighted 100, 10 and 1, and parts after the third are ignored. For
                    // example, "4.0.1" gives 401 and "5" gives 500.
                    String[] vers = shortVersion.split("\\.");
                    if (vers.length > 0) {
                        versionCode += Integer.parseInt(vers[0])*100;
                    }
                    if (vers.length > 1) {
                        versionCode += Integer.parseInt(vers[1])*10;
                    }
                    if (vers.length > 2) {
                        versionCode += Integer.parseInt(vers[2])*1;
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "setShortVersion exception,shortVersion = " + shortVersion , e);
                }
            }
        }

        /**
         * 比较上层应用的版本
         *
         * 当上层应用的版本比需要比较的版本高时，返回大于0的数字
         * 当上层应用的版本比需要比较的版本低时，返回小于0的数字
         * 当上层应用的版本与需要比较的版本相同时，返回0
         * 当且应用的版本没有设置的时候，抛出一个错误
         * @return 版本号之差
         */
        public int compareVersion(int versionCode) throws RuntimeException {
            // -1 marks a version that was never set, so such a version refuses to compare.
            if (this.versionCode < 0) {
                throw new RuntimeException("compareVersion exception,versionCode is empty");
            }

            return this.versionCode - versionCode;
        }

        @Override
        public String toString() {
            return "[productVersion=" + productVersion + ", shortVersion=" + shortVersion + ", versionCode=" + versionCode + "]";
        }
    }
    
    /**
     * Returns the display size in pixels as "width*height", for example "1080*1920".
     */
    public static String getScreenSize(Context context) {  
        DisplayMetrics dm = context.getResources().getDisplayMetrics();  
       
        int screenWidth = dm.widthPixels;  
        int screenHeight = dm.heightPixels; 
        
        String resolution = "" + screenWidth + "*" + screenHeight;
        return resolution;
    }  
}
