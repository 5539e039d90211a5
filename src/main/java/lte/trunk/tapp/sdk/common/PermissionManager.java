/*
 * Wraps Android runtime-permission handling in one shared instance. checkPermission finds which of
 * the requested permissions the app lacks and asks the Activity for only those. checkResult and
 * checkSelfPermissionResult test whether everything ended up granted. getNeverAskPermissionLabel
 * turns the permanently refused permissions into readable group names, and showNeverAskDialog
 * shows those names with a button that opens the system settings screen. The only instance state
 * is the last dialog shown, which its cancel button dismisses. The static checkPermission pair is
 * separate: it guards calls from other processes and throws SecurityException unless the caller
 * shares this process's uid or holds the permission.
 */
package lte.trunk.tapp.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lte.trunk.tapp.platform.ResourceUtil;
import lte.trunk.tapp.sdk.log.MyLog;

public class PermissionManager
{

    /**
     * 日志标识
     */
    private static final String TAG = PermissionManager.class.getSimpleName();

    /**
     * Most recently shown never-ask dialog; each showNeverAskDialog call replaces it, and a cancel
     * click dismisses whatever it refers to at click time.
     */
    private AlertDialog mDialog;

    /**
     * Holder class: the JVM initializes it, and so builds the single instance, only on the first
     * getInstance call, without explicit locking.
     */
    private static final class PermissionManagerCreator
    {
        private static final PermissionManager sPermissionManager = new PermissionManager();
    }

    private PermissionManager()
    {
    }

    public static final PermissionManager getInstance()
    {
        return PermissionManagerCreator.sPermissionManager;
    }

    /**
     * Runtime permissions, and the checkSelfPermission and requestPermissions calls used below,
     * exist from API 23 (M); callers can use this to skip checks on older systems.
     */
    public boolean needCheckPermission()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检查是否拥有某些权限，没有拥有则申请
     * @param context	页面
     * @param permission	权限列表
     * @param requestCode	申请权限的请求码
     * return true all the permission is granted or permission is null   false some permission is not granted
     */
    public boolean checkPermission(Context context, String[] permission, int requestCode)
    {

        // Null or empty input means there is nothing to request, so the method reports success.
        if (null == permission || 0 == permission.length)
        {
            MyLog.i(TAG, "checkPermission------permission is null");
            return true;
        }
        try
        {
            // Collects the missing permissions; the array grows by one slot per denied entry, so
            // for three inputs where only the second is denied it ends as a one-element array.
            String[] permissionTemp = new String[] {};
            int count = 0;
            for (int i = 0; i < permission.length; i++)
            {
                if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(permission[i]))
                {
                    if (permissionTemp.length <= count)
                    {
                        String[] arrayTemp = new String[permissionTemp.length + 1];
                        System.arraycopy(permissionTemp, 0, arrayTemp, 0, permissionTemp.length);
                        permissionTemp = arrayTemp;
                    }
                    permissionTemp[count++] = permission[i];
                }
            }
            // permissionTemp always has exactly count entries, so a length of zero means every
            // permission is already granted.
            if (0 == permissionTemp.length)
            {
                MyLog.i(TAG, "checkPermission------all the permission is granted");
                return true;
            }
            else
            {
                ((Activity) context).requestPermissions(permissionTemp, requestCode);
            }
        }
        catch (Exception e)
        {
            // When context is not an Activity the cast throws; the exception is caught here and
            // the method falls through to return false without having requested anything.
            MyLog.i(TAG, "checkPermission------catch exception : " + e);
        }
        MyLog.i(TAG, "checkPermission------some permission is denied");
        // A false result usually means a request is now pending; its outcome arrives in the
        // Activity's onRequestPermissionsResult with the same requestCode.
        return false;
    }

    /**
     * 检查权限申请结果是否都通过
     * @param grantResults
     */

    public boolean checkResult(int[] grantResults)
    {
        // An empty result array counts as not granted, unlike the empty-input case in
        // checkPermission.
        if (0 == grantResults.length)
        {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++)
        {
            if (PackageManager.PERMISSION_GRANTED != grantResults[i])
            {
                return false;
            }
        }
        return true;
    }

    public boolean checkSelfPermissionResult(Context context, String[] permission)
    {
        // Empty input returns false here, the opposite of checkPermission, which treats an empty
        // list as already granted.
        if (0 == permission.length)
        {
            return false;
        }
        for (int i = 0; i < permission.length; i++)
        {
            if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(permission[i]))
            {
                MyLog.i(TAG, "checkSelfPermissionResult-------" + "PackageManager.PERMISSION_DENIED");
                return false;
            }
        }
        return true;
    }

    /**
     * permission and grantResults must be parallel arrays, as delivered to
     * onRequestPermissionsResult; permission[i] is read for each index of grantResults.
     */
    public String getNeverAskPermissionLabel(Context context, String[] permission, int[] grantResults)
    {
        if (0 == grantResults.length)
        {
            return null;
        }

        String[] neverAskedPermissionsLabel = new String[] {};
        int count = 0;

        for (int i = 0; i < grantResults.length; i++)
        {
            if (PackageManager.PERMISSION_GRANTED != grantResults[i])
            {
                // A denied permission for which the Activity should not show a rationale is taken
                // as one the user will no longer be asked about; only those are collected.
                if (!((Activity) context).shouldShowRequestPermissionRationale(permission[i]))
                {
                    // Labels are per permission group, so two denied permissions from the same
                    // group add the same label twice. Entries without a group label are logged and
                    // skipped.
                    String permissionLabel = getPermissionGroupLabel(context, permission[i]);
                    if (!TextUtils.isEmpty(permissionLabel))
                    {
                        MyLog.i(TAG, "checkResult------the permission label is " + permissionLabel);
                        if (neverAskedPermissionsLabel.length <= count)
                        {
                            String[] arrayTemp = new String[neverAskedPermissionsLabel.length + 1];
                            System.arraycopy(neverAskedPermissionsLabel, 0, arrayTemp, 0,
                                    neverAskedPermissionsLabel.length);
                            neverAskedPermissionsLabel = arrayTemp;
                        }
                        neverAskedPermissionsLabel[count++] = permissionLabel;
                    }
                    else
                    {
                        MyLog.i(TAG, "checkResult------the permission is null");
                    }
                }
            }
        }

        if (0 == neverAskedPermissionsLabel.length)
        {
            return null;
        }

        // Joins the labels with ", ", so labels A and B give "A, B"; this string is what
        // showNeverAskDialog passes as the format argument of permission_denied_rationale.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < neverAskedPermissionsLabel.length; i++)
        {
            sb.append(neverAskedPermissionsLabel[i]);
            if (i != neverAskedPermissionsLabel.length - 1)
            {
                sb.append(", ");
            }
        }
        MyLog.i(TAG, "checkResult------we must need the permission : " + sb.toString());
        return sb.toString();
    }

    /**
     * Resolves the permission to its PermissionInfo and then to the group named in its group
     * field. Any lookup failure, including a permission with no group, is logged and yields null.
     */
    private String getPermissionGroupLabel(Context context, String permission)
    {

        PermissionGroupInfo permissionGroupInfo = null;
        try
        {
            PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(permission,
                    PackageManager.GET_META_DATA);
            permissionGroupInfo = context.getPackageManager().getPermissionGroupInfo(permissionInfo.group,
                    PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            MyLog.i(TAG, "getPermissionGroupLabel name not found exception : " + e);
        }
        catch (Exception e)
        {
            MyLog.i(TAG, "getPermissionGroupLabel exception : " + e);
        }

        if (null != permissionGroupInfo)
        {
            return String.valueOf(permissionGroupInfo.loadLabel(context.getPackageManager()));
        }

        return null;
    }

    public interface DialogListener
    {
        /**
         * 确认按钮点击事件
         */
        void onOKClick();

        /**
         * 取消按钮点击事件
         */
        void onCancelClick();
    }

    /**
     * Style, layout, view ids and strings are looked up by name through ResourceUtil, so they must
     * exist for the given context. The context must also be an Activity for the inflater cast.
     */
    public void showNeverAskDialog(Context context, String requestPermissionString, DialogListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                ResourceUtil.getStyleId(context, "Custom_Dialog"));
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "comm_dialog_ask"), null);

        TextView titleTxt = (TextView) view.findViewById(ResourceUtil.getId(context, "txt_title"));
        TextView contentTxt = (TextView) view.findViewById(ResourceUtil.getId(context, "txt_content"));
        Button okBtn = (Button) view.findViewById(ResourceUtil.getId(context, "btn_ok"));
        Button cancelBtn = (Button) view.findViewById(ResourceUtil.getId(context, "btn_cancel"));

        titleTxt.setText(context.getResources().getString(
                ResourceUtil.getStringId(context, "permission_dialog_title")));
        contentTxt.setText(context
                .getResources()
                .getString(ResourceUtil.getStringId(context, "permission_denied_rationale"),
                        requestPermissionString));
        okBtn.setText(context.getResources().getString(ResourceUtil.getStringId(context, "video_dialog_ok")));
        // OK opens the system settings screen and then notifies the listener; it does not dismiss
        // the dialog itself.
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("android.settings.SETTINGS");
                context.startActivity(intent);
                if (null != listener)
                {
                    listener.onOKClick();
                }
            }
        });
        cancelBtn.setText(context.getResources().getString(ResourceUtil.getStringId(context, "video_dialog_cancel")));
        // Cancel dismisses the dialog held in mDialog, then notifies the listener.
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mDialog)
                {
                    mDialog.dismiss();
                }
                if (null != listener)
                {
                    listener.onCancelClick();
                }
            }
        });
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user has to press one of the two buttons. show() builds and displays the dialog and
        // returns it, and it is kept so the cancel handler can dismiss it.
        builder.setView(view).setCancelable(false).create();
        mDialog = builder.show();
    }

	/*
     * 判断调用者是否拥有调用权限，没有则抛出SecurityException
	 *
	 * @param context 上下文
	 */

    public static void checkPermission(String tag, Context context, String permission, String fun)
    {
        // A null context is treated as a denial and also throws SecurityException, with the
        // caller's Binder pid and uid in the message.
        if (null == context)
        {
            String msg = "checkPermission fail,context is null:" + fun + "() from pid = " + Binder.getCallingPid()
                    + ", uid = " + Binder.getCallingUid() + " requires " + permission;
            Log.e(tag, msg);
            throw new SecurityException(msg);
        }
        // The method throws rather than returning a flag, so the caller's guarded code runs only
        // when the check passes.
        if (!checkCallingPermission(context, permission))
        {
            String msg = "Permission Denial:" + fun + "() from pid = " + Binder.getCallingPid() + ", uid = "
                    + Binder.getCallingUid() + " requires " + permission;

            MyLog.e(tag, msg);
            throw new SecurityException(msg);
        }
    }

    /**
     * 判断调用者是否拥有指定权限，同进程调用视为拥有
     *
     * @param context 上下文
     * @param permission Permission String
     * @return boolean
     */
    private static boolean checkCallingPermission(Context context, String permission)
    {
        // An empty permission name returns false, so the static checkPermission throws for it even
        // when the caller is in the same process.
        if (null == context || TextUtils.isEmpty(permission))
        {
            return false;
        }

        // Outside a Binder transaction getCallingUid returns this process's own uid, so local
        // calls pass here. A remote caller running under the same uid passes as well.
        if (Binder.getCallingUid() == Process.myUid())
        {
            return true;
        }

        // 检查调用方是否被授予该权限
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingPermission(permission))
        {
            return true;
        }

        return false;
    }
}
