/*
 * Process-wide singleton holding a Context, through which callers classify the runtime
 * environment, check which of the lte.trunk.tmscore and lte.trunk.tapp packages are installed, and
 * start every service that answers the start action. initInstance must run before getInstance,
 * which otherwise returns null. Every other method returns a fallback (TYPE_UNKNOWN or false)
 * while the context is null. The package checks all go through checkApkExist, which asks the
 * package manager for application info.
 */
package lte.trunk.tms.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TMSCore.
 * <br>
 */
public class TMSCore {

    private static final String ACTION_START_SERVICE = "lte.trunk.tmscore.action.START_SERVICE";

    /**
     *  运行环境，3层架构中的TSMCORE层.
     */
    public final static int TYPE_IN_PLT_TMSCORE = 1;

    /**
     * 运行环境，3层架构中的APP层.
     */
    public final static int TYPE_IN_PLT_APP = 2;

    /**
     * 运行环境，3层架构中的TAPP层.
     */
    public final static int TYPE_IN_PLT_TAPP = 3;

    public final static int TYPE_IN_PUB_TAPPSDK = 4;

    public final static int TYPE_IN_PUB_TMSSDK = 5;

    public final static int TYPE_IN_PUB_TAPP = 6;

    /**
     * 未知运行环境.
     */
    public final static int TYPE_UNKNOWN = -1;

    public static String TAG = "TMSCORE";

    /**
     * mLock
     **/
    private static final Object mLock = new Object();

    /**
     * mInstance
     **/
    private static volatile TMSCore mInstance = null;

    /**
     * The constructor sets this to the application context, but setContext stores whatever context
     * it is given unchanged.
     */
    private Context mContext;

    /**
     * 构造函数，保存应用上下文
     *
     * @param context Context
     */
    private TMSCore(Context context) {
        mContext = context.getApplicationContext();
    }

    // 私有构造函数
    private TMSCore() {
    }

    /**
     * setContext
     *
     * @param context context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 获取上下文
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * initInstance
     *
     * @param context Context
     * @return TMSCore
     */
    public static TMSCore initInstance(Context context) {

        // Only the first call creates the instance; later calls return it and ignore their context
        // argument.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new TMSCore(context);
            }
            return mInstance;
        }
    }

    /**
     * getInstance
     *
     * @return TMSCore
     */
    public static TMSCore getInstance() {

        // Does not create the instance: callers get null and a warning until initInstance has run.
        synchronized (mLock) {
            if (mInstance == null) {
                Log.w(TAG, "getInstance fail,please call TMSCore.initInstance(getApplicationContext()) first!");
            }
            return mInstance;
        }
    }

    /**
     * 判断APK是否存在
     *
     * @param context Context
     * @param pkgName pkgName
     * @return apk是否存在
     */
    private boolean checkApkExist(Context context, String pkgName) {

        if (null == pkgName || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            // The lookup throws NameNotFoundException when the package is not installed, and that
            // is turned into false.
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取当前运行环境.
     *
     * @return int类型的环境值
     */
    public int getRuntimeEnvType() {

        if (null == mContext) {
            return TYPE_UNKNOWN;
        }
        String packageName = mContext.getPackageName();

        boolean isTSDKServiceExist = false;

        // 判断是否存在tsdkservice，是否为运行在第三方App
        try {
            // Class.forName either returns a class or throws, so the flag is true exactly when
            // that SDK class can be loaded.
            isTSDKServiceExist = Class.forName("lte.trunk.tapp.sdk.log.MyLog") != null;
        } catch (ClassNotFoundException e) {
            // 类不存在时不记录日志
        }

        // Trace: on a terminal, package lte.trunk.tmscore gives 1, any package containing
        // lte.trunk.tapp gives 3, and others give 2. Elsewhere a tapp package gives 6, then the
        // SDK class decides between 4 and 5. The tapp test is a substring match, so
        // lte.trunk.tapp.demo counts.
        if (TmsUtils.isTDTerminal()) {
            if ("lte.trunk.tmscore".equals(packageName)) {
                return TYPE_IN_PLT_TMSCORE;
            } else if (packageName.contains("lte.trunk.tapp")) {
                return TYPE_IN_PLT_TAPP;
            } else {
                return TYPE_IN_PLT_APP;
            }
        } else {
            if (packageName.contains("lte.trunk.tapp")) {
                return TYPE_IN_PUB_TAPP;
            }
            if (isTSDKServiceExist) {
                return TYPE_IN_PUB_TAPPSDK;
            } else {
                return TYPE_IN_PUB_TMSSDK;
            }
        }
    }

    /**
     * 检查TMSCore是否存在.
     *
     * @return true表示存在，false表示不存在
     */
    public boolean checkTMSCoreExist() {

        if (null == mContext) {
            Log.e(TAG, "checkTMSCoreExist false, mContext is null.");
            return false;
        }
        boolean isTappExist = checkApkExist(mContext, "lte.trunk.tapp");
        boolean isCoreExist = checkApkExist(mContext, "lte.trunk.tmscore");

        // True only when the core package is installed and the tapp package is not;
        // checkOnlyTmsCoreExist returns the same expression.
        return isCoreExist && !isTappExist;
    }

    /**
     * 检查TAppFramework是否存在.
     *
     * @return true表示存在，false表示不存在
     */
    public boolean checkTAppFrameworkExist() {

        if (null == mContext) {
            Log.e(TAG, "checkTMSCoreExist false, mContext is null.");
            return false;
        }
        return checkApkExist(mContext, "lte.trunk.tapp");
    }

    /**
     * checkOnlyTAppFrameworkExist. <br>
     * 
     * 检查是否只存在TAppFramework
     * 
     * @return true表示存在，false表示不存在
     */
    public boolean checkOnlyTAppFrameworkExist() {
        if (null == mContext) {
            Log.e(TAG, "checkOnlyTAppFrameworkExist false, mContext is null.");
            return false;
        }
        boolean isTappExist = checkApkExist(mContext, "lte.trunk.tapp");
        boolean isCoreExist = checkApkExist(mContext, "lte.trunk.tmscore");
        // The mirror of the core check: true only with tapp installed and core absent.
        return (!isCoreExist && isTappExist);
    }

    /**
     * 检查是否CORE环境.
     *
     * @return true表示是CORE环境，false表示不存在
     */
    public boolean checkOnlyTmsCoreExist() {
        if (null == mContext) {
            Log.e(TAG, "checkOnlyTAppFrameworkExist false, mContext is null.");
            return false;
        }
        boolean isTappExist = checkApkExist(mContext, "lte.trunk.tapp");
        boolean isCoreExist = checkApkExist(mContext, "lte.trunk.tmscore");
        return (isCoreExist && !isTappExist);
    }

    /**
     * 初始化TMSCore服务.
     *
     */
    public boolean initTMSCoreServices() {
        if (null == mContext) {
            Log.e(TAG, "initTMSCoreServices false, mContext is null.");
            return false;
        }
        Log.i(TAG, "load all tmscore services ");
        // Components are gathered first and started in a second pass. If nothing answers the
        // action, the loop does nothing and the method still returns true.
        List<ComponentName> residentSvcList = Collections.synchronizedList(new ArrayList<ComponentName>());

        Intent intent = new Intent(ACTION_START_SERVICE);
        List<ResolveInfo> svcinfos = mContext.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo svcinfo : svcinfos) {
            Log.i(TAG, "add core service: " + svcinfo);
            residentSvcList.add(new ComponentName(svcinfo.serviceInfo.packageName, svcinfo.serviceInfo.name));
        }
        Log.i(TAG, "start all tmscore services ");
        // start all services
        for (ComponentName component : residentSvcList) {
            // The same intent is reused with its component replaced on each pass, so every start
            // is explicit while keeping the start action.
            intent.setComponent(component);
            mContext.startService(intent);
        }

        return true;
    }

}
