/*
 * Detects the vendor's terminals from the build manufacturer and model, enforces permissions on
 * the current Binder caller, and builds data paths inside the framework package. The path helpers
 * resolve the framework package by querying a resident service with a fixed action and category.
 * They then build a Context for that package, join the relative path onto its internal or external
 * files directory, and hand the result to FileUtility.mkdirs.
 */
package lte.trunk.tms.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import lte.trunk.tapp.platform.FileUtility;

/***
 *       Tms Utils
 * <br>
 ***/
public class TmsUtils{
    private static final String TAG = TmsUtils.class.getSimpleName();
    public static final String MODEL = Build.MODEL;
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String MANUFACTURER_TD = "TD-TECH";
    public static final String MODEL_ALKAID = "ALKAID";
    public static final String MODEL_EP630 = "EP630";
    public static final String MODEL_EP631S = "EP631S";
    public static final String MODEL_EP681 = "EP681";
    public static final String MODEL_EP720 = "EP720";
    public static final String MODEL_EP720D = "EP720D";
    public static final String MODEL_EV751 = "EV751";
    private static final String MODEL_SIRIUS = "SIRIUS";
    private static final String MODEL_EP821 = "EP821";
    public static final String MODEL_EP820 = "EP820";

    private static final String ACTION_TAPP_SERVICE = "lte.trunk.tapp.action.TAPP_SERVICE";
    private static final String CATEGORY_RESIDENT_SEVICE = "lte.trunk.tapp.category.RESIDENT_SERVICE";

    /**
     * Ten model names; matching against Build.MODEL is exact and case-sensitive.
     */
    private static ArrayList<String> modelList = new ArrayList<String>() {
        {
            add(MODEL_ALKAID);
            add(MODEL_EP630);
            add(MODEL_EP631S);
            add(MODEL_EP820);
            add(MODEL_EP681);
            add(MODEL_EP720);
            add(MODEL_EP720D);
            add(MODEL_EV751);
            add(MODEL_SIRIUS);
            add(MODEL_EP821);
        }
    };

    /**
     * check whether the device is a TD terminal
     *
     * @return boolean if is TD Terminal
     */
    public static boolean isTDTerminal() {
        // True when the manufacturer equals the manufacturer constant exactly or the model is in
        // modelList; either alone suffices.
        return MANUFACTURER.equals(MANUFACTURER_TD) || modelList.contains(MODEL);
    }

    /**check Permission.
     * @param contex context
     * @param permission permission
     * @param fun fun
     */
    public static void checkPermission(
    Context contex, String permission, String fun) {
        checkPermission(contex, TAG, permission, fun);
    }

    /**check Permission.
     * @param contex context
     * @param tag tag
     * @param permission permission
     * @param fun fun
     */
    public static void checkPermission(
    Context contex, String tag, String permission, String fun) {
        // Binder.getCallingPid and getCallingUid name the process of the incoming IPC call, or
        // this process when no call is being handled. A denial is logged and thrown as
        // SecurityException.
        if (contex.checkPermission(permission, Binder.getCallingPid(),
        Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
            String msg = "Permission Denial:" + fun + "() from pid = "
            + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
            + " requires " + permission;
            Log.e(tag, msg);
            throw new SecurityException(msg);
        }

    }

    /**get TappData Path.
     * @param context context
     * @param relativePath relativePath
     * @return String
     */
    public static String getTappDataPath(Context context, String relativePath) {
        // A null context makes createTappContext return null, so this returns null too.
        Context frmContext = createTappContext(context);
        return getDataAbsolutePath(frmContext, relativePath);
    }

    private static Context createTappContext(Context context) {
        if (context == null) {
            return null;
        }

        String myPackageName = context.getApplicationInfo().packageName;
        String frameworkPackageName = getTAppPackageName(context);
        // 如果没有Tapp,返回自身Context
        if (frameworkPackageName == null) {
            Log.i(TAG, "frameworkPackageName is null");
            return context;
        }
        Context frmContext = null;
        try {
            // Comparing package names avoids building a second context when the caller is the
            // framework package itself.
            if (myPackageName.equals(frameworkPackageName)) {
                frmContext = context;
            } else {
                frmContext = context.createPackageContext(frameworkPackageName,
                        Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When createPackageContext throws NameNotFoundException, null is returned, so
            // getTappDataPath yields null and getTAppPublicPath an empty string.
            Log.e(TAG, e.getMessage());
        }
        return frmContext;
    }

    /**getDataAbsolutePath.
     * @param context context
     * @param relativePath relativePath
     * @return String
     */
    public static String getDataAbsolutePath(Context context, String relativePath) {
        if (context == null) {
            Log.i(TAG, "getDataAbsolutePath context is null");
            return null;
        }
        // Example: files directory /data/data/pkg/files and relativePath logs give
        // /data/data/pkg/files/logs.
        String myPath = context.getFilesDir() + File.separator + relativePath;
        Log.i(TAG,
                "getDataAbsolutePath is null?:" + (context.getFilesDir() == null));
        FileUtility.mkdirs(myPath);
        return myPath;
    }

    /**getTAppPublicPath.
     * @param context context
     * @param relativePath relativePath
     * @return String
     */
    public static String getTAppPublicPath(Context context, String relativePath) {
        Context frmContext = createTappContext(context);
        // Unlike getDataAbsolutePath, failures here yield an empty string rather than null.
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (frmContext == null) {
            return "";
        }
        File f = frmContext.getExternalFilesDir(null);
        if (f == null) {
            return "";
        }
        String myPath = f.getPath() + File.separator + relativePath;
        FileUtility.mkdirs(myPath);
        Log.i(TAG, "getTAppPublicPath " + myPath);
        return myPath;
    }

    private static String getTAppPackageName(Context context) {
        Intent queryIntent = new Intent(ACTION_TAPP_SERVICE);
        // The service's intent filter must declare both the action and the category for it to
        // resolve.
        queryIntent.addCategory(CATEGORY_RESIDENT_SEVICE);
        ResolveInfo info = context.getPackageManager().resolveService(queryIntent,
                PackageManager.GET_RESOLVED_FILTER);
        if (info == null) {
            Log.e(TAG, "Cann't find TAppService by intent:"
                    + queryIntent);
            return null;
        }
        Log.i(TAG, "TAppService info:" + info);

        // Only the package name is used; the service itself is not started here.
        return info.serviceInfo.packageName;
    }
}
