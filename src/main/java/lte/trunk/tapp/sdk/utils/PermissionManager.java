/*
 * Wraps Android runtime permission checks and requests for a calling Activity, plus a dialog that
 * sends the user to system Settings for permissions denied with "don't ask again". A typical flow
 * calls checkPermission or checkSinglePermission to request what is missing, then checkResult on
 * the values passed back to the Activity's result callback. getNeverAskPermissionLabel then names
 * the groups that can no longer be requested, and showNeverAskDialog shows them. One shared
 * instance holds the last shown dialog, which the button handlers dismiss, and the methods that
 * request permissions or show UI cast the Context to Activity.
 */
package lte.trunk.tapp.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.log.MyLog;

public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Set only by showNeverAskDialog and read by its click handlers when a button is clicked, so a
     * handler dismisses whichever dialog the field holds at that moment.
     */
    private AlertDialog dialog;

    private PermissionManager(){};

    /**
     * 获取唯一实例对象
     * @return
     */
    public static final PermissionManager getInstance(){
        // The holder class is initialised on first access, so the instance is created lazily and
        // only once, with JVM class initialisation providing the thread safety.
        return PermissionManagerCreator.sPermissionManager;
    }

    /**
     * 是否需要检查权限
     * @return
     */
    public boolean needCheckPermission() {
        // Runtime permissions, and the Context.checkSelfPermission and Activity.requestPermissions
        // calls used below, exist only from API level M. The other methods call them without
        // checking the version themselves.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 查看权限，未授权时发起权限申请
     * @param permission
     * @return
     */
    public boolean checkSinglePermission(Context context, String permission, int requestCode) {
        // A null permission counts as granted.
        if (permission == null) {
            MyLog.i(TAG,"checkSinglePermission------permission is null");
            return true;
        }
        try {
            // When the permission is not granted, the request is started and false is returned at
            // once; the outcome arrives later through the Activity's result callback with
            // requestCode. A non-Activity context makes the cast throw, which is caught and logged
            // and also returns false.
            int permissionType = context.checkSelfPermission(permission);
            if (permissionType == PackageManager.PERMISSION_GRANTED) {
                MyLog.i(TAG,"checkSinglePermission------ the permission is granted");
                return true;

            }
            ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
        } catch (Exception e) {
            MyLog.i(TAG,"checkSinglePermission------catch exception : " + e);
        }
        MyLog.i(TAG,"checkSinglePermission------ permission is denied");
        return false;
    }

    /**
     * 查看权限组，requestCode不小于0时为未授权的权限发起申请
     * @param permission
     * @return
     */
    public boolean checkPermission(Context context, String[] permission, int requestCode) {
        if (permission == null || permission.length == 0) {
            MyLog.i(TAG,"checkPermission------permission is null");
            return true;
        }

        try {
            // Grows by one slot per denied permission, so its length always equals count. For
            // example, [A, B, C] with B and C denied gives [B, C], and duplicates in the input are
            // kept.
            String[] newPermissions = new String[0];
            // 权限队列
            int count = 0;
            for(int i = 0; i < permission.length; ++i) {

                int type = context.checkSelfPermission(permission[i]);

                if (type != PackageManager.PERMISSION_GRANTED) {

                    if (newPermissions.length <= count) {
                        String[] newArray = new String[newPermissions.length + 1];
                        System.arraycopy(newPermissions, 0, newArray, 0, newPermissions.length);
                        newPermissions = newArray;
                    }

                    newPermissions[count++] = permission[i];
                }
            }

            if (newPermissions.length == 0) {
                MyLog.i(TAG,"checkPermission------all the permission is granted");
                return true;

            }

            // A negative requestCode makes this a pure check that returns false without prompting.
            if (requestCode >= 0) {
                ((Activity) context).requestPermissions(newPermissions, requestCode);
            }
        } catch (Exception e) {
            MyLog.i(TAG,"checkPermission------catch exception : " + e);
        }

        MyLog.i(TAG,"checkPermission------some permission is denied");
        return false;
    }



    /**
     * 查看权限检查的结果
     * @param grantResults PackageManager.PERMISSION_GRANTED
     * @return
     */
    public boolean checkResult(int[] grantResults) {
        // An empty array counts as not granted; otherwise every entry must be PERMISSION_GRANTED.
        if (grantResults.length == 0) {
            return false;
        }
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 通过checkSelfPermission查看权限是否都已授权
     * @param permission
     * @return
     */
    public boolean checkSelfPermissionResult(Context context, String[] permission) {
        // Unlike checkPermission, an empty array returns false here. Nothing is requested, and the
        // first denied entry ends the loop.
        if (permission.length == 0) {
            return false;
        }
        for (int i = 0; i < permission.length; ++i) {
            if (context.checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                MyLog.i(TAG, "checkSelfPermissionResult-------PackageManager.PERMISSION_DENIED");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取被拒绝且不再询问的权限所属权限组名称，以", "拼接
     * @param grantResults PackageManager.PERMISSION_GRANTED
     * @return
     */
    public String getNeverAskPermissionLabel(Context context, String[] permissions, int[] grantResults) {
        // permissions and grantResults are read as parallel arrays with matching indexes, as the
        // request result callback delivers them.
        if (grantResults.length == 0) {
            return null;
        }

        String [] neverAskedPermissionsLabel = null;
        int count = 0;
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denied permission with no rationale to show is treated as "never ask again",
                // and each one adds its group label. Two such permissions in one group therefore
                // add the label twice, giving e.g. "Camera, Camera".
                if (!((Activity) context).shouldShowRequestPermissionRationale(permissions[i])) {
                    String permissionLabel = getPermissionGroupLabel(context, permissions[i]);
                    if (!TextUtils.isEmpty(permissionLabel)) {
                        MyLog.i(TAG,"checkResult------the permission label is " + permissionLabel);

                        if (neverAskedPermissionsLabel == null) {
                            neverAskedPermissionsLabel = new String[0];
                        }

                        if (neverAskedPermissionsLabel.length <= count) {
                            String[] newArray = new String[neverAskedPermissionsLabel.length + 1];
                            System.arraycopy(neverAskedPermissionsLabel, 0, newArray, 0, neverAskedPermissionsLabel.length);
                            neverAskedPermissionsLabel = newArray;
                        }

                        neverAskedPermissionsLabel[count++] = permissionLabel;

                    } else {
                        MyLog.i(TAG,"checkResult------the permission is null");
                    }

                }
            }
        }

        // null means no group label was collected; otherwise the labels are joined with ", ", e.g.
        // "Location, Camera".
        if (neverAskedPermissionsLabel == null || neverAskedPermissionsLabel.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < neverAskedPermissionsLabel.length; ++i) {
            sb.append(neverAskedPermissionsLabel[i]);
            if(i != neverAskedPermissionsLabel.length - 1) {
                sb.append(", ");
            }
        }
        MyLog.i(TAG, "checkResult------we must need the permission : " + sb.toString() );
        return sb.toString();
    }

    /**
     * 获取权限的Label
     * @param permission
     * @return
     */
    private String getPermissionGroupLabel(Context context, String permission) {
        PermissionGroupInfo permissionGroupInfo = null;

        try {
            // Two lookups: the permission's PermissionInfo supplies a group name, which then gives
            // the PermissionGroupInfo. If either lookup throws, the method returns null.
            PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    permissionGroupInfo = context.getPackageManager().getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            MyLog.i(TAG,"getPermissionGroupLabel name not found exception : " + e);
        } catch (Exception e) {
            MyLog.i(TAG,"getPermissionGroupLabel exception : " + e);
        }

        if (permissionGroupInfo != null) {
            return String.valueOf(permissionGroupInfo.loadLabel(context.getPackageManager()));
        } else {
            return null;
        }
    }

    /**
     * 提示用户从设置里面打开权限
     * @param requestPermissionString
     */
    public void showNeverAskDialog(final Context context, String requestPermissionString, final DialogListener listener) {
        // The layout, view ids, style and strings are looked up by name through ResourceUtil, so
        // they must exist in the calling app's resources. The permission_denied_rationale string
        // is formatted with requestPermissionString as its argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceUtil.getStyleId(context, "Custom_Dialog"));
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(ResourceUtil.getLayoutId(context, "comm_dialog_ask"), null);
        TextView txt_title = (TextView) dialogView.findViewById(ResourceUtil.getId(context, "txt_title"));
        TextView txt_content = (TextView) dialogView.findViewById(ResourceUtil.getId(context, "txt_content"));
        Button btn_ok = (Button) dialogView.findViewById(ResourceUtil.getId(context, "btn_ok"));
        Button btn_cancel = (Button) dialogView.findViewById(ResourceUtil.getId(context, "btn_cancel"));

        txt_title.setText(context.getResources().getString(ResourceUtil.getStringId(context, "permission_dialog_title")));
        txt_content.setText(context.getResources().getString(ResourceUtil.getStringId(context, "permission_denied_rationale"), requestPermissionString));

        btn_ok.setText(context.getResources().getString(ResourceUtil.getStringId(context, "video_dialog_ok")));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

				Intent intent = new Intent();

				// Launches the system Settings activity by explicit component. The listener runs
				// after the launch and before the dialog is dismissed.
				ComponentName cm = new ComponentName("com.android.settings",
						"com.android.settings.Settings");
				intent.setComponent(cm);
				intent.setAction("android.intent.action.VIEW");
                context.startActivity(intent);
                if (listener != null) {
                    listener.onOKClick();
                }

                dialog.dismiss();
            }
        });

        btn_cancel.setText(context.getResources().getString(ResourceUtil.getStringId(context, "video_dialog_cancel")));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
                dialog.dismiss();
            }
        });

        // The dialog is not cancellable, so only the two buttons close it. builder.show() builds
        // and shows a new dialog, but that step is skipped while the stored dialog is still
        // showing, so a second call then shows nothing new.
        builder.setView(dialogView).setCancelable(false).create();
        if(dialog == null || !dialog.isShowing()){
            dialog = builder.show();
        }
    }

    private static final class PermissionManagerCreator {

        private static final PermissionManager sPermissionManager = new PermissionManager();
    }

    /** 定义回调函数 **/
    public interface DialogListener {
        /**
         * Called after Settings has been launched and before the dialog closes.
         */
        public void onOKClick();
        /**
         * Called before the dialog closes.
         */
        public void onCancelClick();
    }

}
