/*
 * Reads group, cluster, contact-name and terminal-type data from several content providers through
 * the application context's ContentResolver, fetched once in the constructor. Every public method
 * first passes its name and a permission string to smPermissionProcess, then builds a content URI,
 * runs one filtered query and reads only the first row. Several methods choose between two tables
 * by a B-trunk or TMO flag. Missing rows, a null cursor and most exceptions become null, false or
 * -1, and each cursor is closed after reading.
 */
package lte.trunk.ecomm.common.video.adapter.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.log.MyLog;

public class ContactProc
{
    private static final String TAG = "ContactProc";

    // common define
    private static final String DOMAIN_ECLUSTER = "com.altania.ecluster";

    private static final String DOMAIN_EGROUPS = "com.altania.egroups";

    private static final String RES_CLUSTERSUFFIX = "ecluster";

    // groups list table name for BTRUNC
    private static final String RES_BTRUNC_CLUSTERSUFFIX = "btruncecluster";

    /**
     * Taken from RuntimeEnv.appContext at construction, so that context has to be set before the
     * first ContactProc is built; two methods still check it for null before querying.
     */
    private ContentResolver resolver = null;

    public ContactProc()
    {
        resolver = RuntimeEnv.appContext.getContentResolver();
    }

    /**
     * Logs under the DC tag and passes the permission name and calling function to
     * RuntimeEnv.checkPermission; no result from that call is read here.
     */
    private void smPermissionProcess(String funcname, String PERMISSION)
    {

        MyLog.i("DC", "smPermissionProcess enterfuncname = " + funcname);

        RuntimeEnv.checkPermission("DC", RuntimeEnv.appContext,
                PERMISSION, funcname);
    }

    /**
     * 根据模式，获取当前激活的组号。
     * @param isBtruncMode true-当前为B25A模式
     * @return
     */
    public String getActiveGroupNumberFromDb(boolean isBtruncMode)
    {
        smPermissionProcess("queryActiveGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");

        MyLog.i(TAG, "getActiveGroupNumberFromDb()");

        Cursor cursor = null;

        Uri uriCluster;

        // The mode flag only switches the cluster table; the projection and filter that follow are
        // the same for both.
        if (isBtruncMode)
        {
            uriCluster = Uri.withAppendedPath(Uri.parse("content://"
                + DOMAIN_ECLUSTER), RES_BTRUNC_CLUSTERSUFFIX);
        }
        else
        {
            uriCluster = Uri.withAppendedPath(Uri.parse("content://"
                + DOMAIN_ECLUSTER), RES_CLUSTERSUFFIX);
        }

        try
        {
            String[] projection = new String[] {
                    "ecluster_dn",
                    "current_egroup",
                };
            String where;

            where = "current_ecluster" + " = ?";

            // Picks the cluster row whose current_ecluster is "1"; only the first match is read,
            // and its current_egroup column is returned as the active group number.
            String[] whereArgs = {"1"
            };

            cursor = resolver.query(uriCluster, // 要进行操作的URI
                    projection, // 要投影的列字段
                    where, // 过滤出需要的行
                    whereArgs, // 过滤出需要行具体封装到string[]
                    null); // 排序方式

            MyLog.i(TAG, "getCurrentGroupFromDb ");

            if (cursor != null && cursor.moveToFirst())
            {
                String ucurrentGroupDN = cursor
                        .getString(cursor
                                .getColumnIndex("current_egroup"));

                return ucurrentGroupDN;
            }
            else
            {
                // With no row or a null cursor the method falls through to the final return null
                // after the finally block closes the cursor.
                MyLog.i(TAG, "getCurrentGroupFromDb : cursor is null or size  is 0. retrun false");
            }
        }
        catch (Exception e)
        {
            MyLog.e(TAG,
                "exception caught in getCurrentGroupFromDb, is "
                    + Arrays.toString(e.getStackTrace()));

            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 获取组扫描模式是否打开
     */

    public boolean queryGroupsScanbleSwitch()
    {
        smPermissionProcess("queryGroupsScanbleSwitch",
            "lte.trunk.permission.DATACENTER_MANAGER");

        if (null == resolver)
        {
            MyLog.e(TAG, "queryGroupsScanbleSwitch, resolver is null, return false");
            return false;
        }

        Uri uri = Uri.withAppendedPath(Uri.parse("content://" + DOMAIN_EGROUPS), "groupsproperty");
        String[] projection = new String[] {
                "gproperty_value",
            };
        // Reads the one key-value row holding the scan switch from the groupsproperty table.
        String selection = "gproperty_key" + "= ?";
        String[] selectionArgs = new String[] {
                "scanswitch"
        };

        String scanbleSwitch;

        Cursor c = null;

        try
        {
            c = resolver.query(uri, projection, selection, selectionArgs, null);
            if (c != null && c.moveToFirst())
            {
                scanbleSwitch = c.getString(c
                        .getColumnIndex("gproperty_value"));

                // Only the exact, case-sensitive value ON turns scanning on; any other value, a
                // null value, no row or an exception gives false, so scanning counts as off by
                // default.
                return ("ON".equals(scanbleSwitch)) ? true : false;
            }
        }
        catch (Exception e)
        {
            MyLog.e(TAG, ":" + e.getClass().getName());

        }
        finally
        {
            if (null != c)
            {
                c.close();
            }
        }

        return false;
    }

    /**
     * 根据模式和组号，查询组信息。
     * @param isBtruncMode true-当前为B25A模式
     * @return
     */
    public GroupItem getGroupItemByGroupDn(boolean isBtruncMode, String groupDn)
    {
        smPermissionProcess("getGroupItemByGroupDn",
            "lte.trunk.permission.READ_EGROUPS");

        if (null == resolver)
        {
            MyLog.e(TAG, "getGroupItemByGroupDn, resolver is null, return false");
            return null;
        }

        Cursor cursor = null;

        Uri uriCluster;

        // The mode selects between the btruncgroups and groups tables, which both have to offer
        // the columns projected below.
        if (isBtruncMode)
        {
            uriCluster = Uri.withAppendedPath(Uri.parse("content://"
                + DOMAIN_EGROUPS), "btruncgroups");
        }
        else
        {
            uriCluster = Uri.withAppendedPath(Uri.parse("content://"
                + DOMAIN_EGROUPS), "groups");
        }

        // Created before the query but returned only when a row matches; otherwise the method
        // returns null.
        GroupItem group = new GroupItem();

        try
        {
            String[] projection = new String[] {
                    "group_number",
                    "group_name",
                    "scannable",
                    "dataset1"
                };
            String where;

            where = "group_number" + "=?";

            String[] whereArgs = {groupDn
            };

            cursor = resolver.query(uriCluster, // 要进行操作的URI
                    projection, // 要投影的列字段
                    where, // 过滤出需要的行
                    whereArgs, // 过滤出需要行具体封装到string[]
                    null); // 排序方式

            MyLog.i(TAG, "getGroupItemByGroupDn ");

            if (cursor != null && cursor.moveToFirst())
            {
                String groupNumber = cursor.getString(cursor
                        .getColumnIndex("group_number"));
                String groupName = cursor.getString(cursor
                        .getColumnIndex("group_name"));
                int scannable = cursor.getInt(cursor.getColumnIndex("scannable"));
                int dataset1 = cursor.getInt(cursor.getColumnIndex("dataset1"));

                group.setGroupNumber(groupNumber);
                group.setGroupName(groupName);
                // Only the integer 1 maps to true for either flag, so 0 or any other value gives
                // false; the dataset1 flag is what ContactManager treats as a global, invisible
                // group.
                group.setGroupScan((scannable == 1) ? true : false);
                group.setInvisiable((dataset1 == 1) ? true : false);

                return group;
            }
            else
            {
                MyLog.i(TAG, "getGroupItemByGroupDn : cursor is null or size  is 0. retrun false");
            }
        }
        catch (Exception e)
        {
            MyLog.e(TAG,
                "exception caught in getCurrentGroupFromDb, is "
                    + Arrays.toString(e.getStackTrace()));
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 根据号码从联系人获取名称
     *
     * @param phone_num
     */
    public String queryContactNameFormPhoneNUM(String phone_num, final boolean isTmo)
    {

        smPermissionProcess("queryContactNameFormPhoneNUM",
            "lte.trunk.permission.DATACENTER_MANAGER");

        if (TextUtils.isEmpty(phone_num))
        {
            return null;
        }

        String pathSegment;

        // TMO and non-TMO numbers are resolved through different lookup paths of the same
        // provider.
        if (isTmo)
        {
            pathSegment = "lookuptmo";
        }
        else
        {
            pathSegment = "lookuppub";
        }

        Uri myUri = Uri.withAppendedPath(Uri
                .parse("content://com.altania.econtacts.lookup"), pathSegment);

        // The number itself is passed as the selection string with no projection or arguments,
        // leaving its handling to the lookup provider; an exception thrown by this call is outside
        // the try block and reaches the caller.
        Cursor c = resolver.query(myUri, null, phone_num, null, null);

        if (c != null)
        {
            try
            {
                // On a fresh cursor moveToNext moves to the first row, so at most one match is
                // read; an exception while reading the name column is logged and null is returned.
                if (c.moveToNext())
                {
                    String name = c.getString(c.getColumnIndex("name"));
                    return name;
                }
            }
            catch (Exception e)
            {
                MyLog.e("DC", "contacts not ready:" + e.getClass().getSimpleName());
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        }

        return null;
    }

    /**
     * 获取终端分型号
     *
     * @param phone_num
     */
    public int queryContactUnTypeByNum(String phone_num)
    {

        smPermissionProcess("queryContactUnTypeByNum",
            "lte.trunk.permission.DATACENTER_MANAGER");

        if (TextUtils.isEmpty(phone_num))
        {
            MyLog.i(TAG, "-----queryContactUnTypeByNum phone_num is null");
            return -1;
        }

        // Stays -1 for an empty number, a null cursor or no matching row.
        int untype = -1;

        Uri myUri = Uri.parse("content://com.altania.unicontacts.data/data");

        // Matches data rows whose mimetype is the standard phone item type and whose data1 column
        // equals the given number.
        String where = "mimetype" + " = ? AND " + "data1" + " = ?";

        String[] phoneargs =
            {"vnd.android.cursor.item/phone_v2", phone_num
            };

        Cursor c = resolver.query(myUri, null, where, phoneargs, null);

        if (c != null)
        {
            // There is no catch, so a failed column read propagates, as does a failed query above;
            // ContactManager.queryContactUnTypeByNum catches it and returns -1.
            try
            {
                if (c.moveToNext())
                {
                    untype = c.getInt(c.getColumnIndex("uni_type"));
                }
            }
            finally
            {
                c.close();
            }
        }

        return untype;
    }
}
