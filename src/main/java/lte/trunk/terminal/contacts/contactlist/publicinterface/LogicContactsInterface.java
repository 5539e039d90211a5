/*
 * Opens the contact detail screen for callers outside this UI. It first tries the route registered
 * under page key 1 in the injection manager, which can point at an activity in another package. If
 * that route is absent, invalid or fails to start, it falls back to the built-in detail activity.
 * Each launch goes through a helper that catches ActivityNotFoundException and returns success as
 * a boolean instead of throwing, and a matching helper does the same for startActivityForResult.
 */
package lte.trunk.terminal.contacts.contactlist.publicinterface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.bean.PageRouteInjectionInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.PageRouteInjectionManager;

/**
 * 本页面为逻辑层提供的接口
 * 逻辑部需要拉起通信录UI页面时通过下述提供的接口进行拉起
 *
 */

public class LogicContactsInterface
{
    private static final String TAG = "LogicContactsInterface";

    /**
     * 通过Intent参数启动Activity，根据页面ID获取对方页面信息
     * 此处统一处理了逻辑页面被外部包替换的情况
     * @param context
     * @param pageKey 页面对应的唯一key
     * @param intent activity页面对应的intent跳转参数
     * @return activity是否成功拉起，true：成功拉起 false：未成功拉起
     */
    private static boolean startActivityPageByInjection(Context context, int pageKey, Intent intent) {
        // With no intent there is nothing to launch, so this returns false without consulting the
        // injection manager, the same result as having no registered page.
        if (intent == null) {
            return false;
        }
        boolean isStarted = false;
        PageRouteInjectionInfo pageInfo = PageRouteInjectionManager.getInstance().getPageInfo(pageKey);
        // Only a registered and valid entry redirects the intent, and setClassName replaces any
        // component the caller already put on it with the injected package and class.
        if (pageInfo != null && pageInfo.isValid()) {
            intent.setClassName(pageInfo.getPackageName(), pageInfo.getClassName());
            // This is false when the injected activity cannot be found, which tells the caller to
            // try its default page.
            isStarted = startActivityByIntent(context, intent);
            ECLog.i(TAG, "startActivityPageByInjection, pageInfo is " + pageInfo.toString());
            ECLog.i(TAG, "startActivityPageByInjection, has injection data, isStarted = " + isStarted);
        } else {
            ECLog.i(TAG, "startActivityPageByInjection, no injection data, isStarted = " + isStarted);
        }
        return isStarted;
    }

    /**
     * 启动联系人详细信息页面
     * @param context 当前的页面环境
     * @param intent 跳转参数，为空时新建
     */
    public static void startContactInfoActivity(Context context, Intent intent) {
        if (context == null) {
            ECLog.e(TAG, "startContactInfoActivity exception, context is null.");
            return;
        }
        if (intent == null) {
            intent = new Intent();
        }
        // The same intent object is reused below, so when key 1 has no usable route or its launch
        // fails it is simply retargeted to the local activity.
        boolean isStarted = startActivityPageByInjection(context, 1, intent);
        if (!isStarted) {
            // setClassName with a Context uses this app's own package and overwrites any injected
            // component from the first attempt. The fallback's result is ignored, so a failure
            // here is only logged.
            intent.setClassName(context, "lte.trunk.terminal.contacts.contactdetail.ContactInfoActivity");
            startActivityByIntent(context, intent);
        }
    }

    private static boolean startActivityByIntent(Context context, Intent intent) {
        if (context == null) {
            ECLog.e(TAG, "startActivityByIntent exception, context is null.");
            return false;
        }
        boolean isStarted;
        try {
            // Only ActivityNotFoundException is caught, so any other runtime exception from
            // startActivity reaches the caller.
            context.startActivity(intent);
            isStarted = true;
        } catch (ActivityNotFoundException e) {
            isStarted = false;
            ECLog.e(TAG, "ActivityNotFoundException:" + e.getMessage());
        }
        return isStarted;
    }

    private static boolean startActivityForResultByIntent(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            ECLog.e(TAG, "startActivityForResultByIntent exception, activity is null.");
            return false;
        }
        boolean isStarted;
        try {
            // The request code is passed through unchanged, and the result comes back to this
            // activity's onActivityResult.
            activity.startActivityForResult(intent, requestCode);
            isStarted = true;
        } catch (ActivityNotFoundException e) {
            isStarted = false;
            ECLog.e(TAG, "ActivityNotFoundException:" + e.getMessage());
        }
        return isStarted;
    }
}
