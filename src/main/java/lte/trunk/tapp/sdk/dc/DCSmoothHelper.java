/*
 * Moves stored values once from the DC store (DataManager) into the SM data center
 * (SMDataCenterProxy), and afterwards tells callers which DC URIs map to SM keys. At startup, if
 * SM already reports the move done, the data-center-available broadcast goes out at once.
 * Otherwise the data is moved and SM is polled until it confirms. If the device service isn't
 * ready yet, DevReceiver is registered to run the same move when that service announces its start.
 * doSmooth copies each non-empty DC value to SM and deletes it from DC, with isSmoothDating set
 * while it runs. Per-user data moves later through loadUser.
 */
package lte.trunk.tapp.sdk.dc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.dc.SMDCConstants;
import lte.trunk.tms.api.dc.SMDataCenterProxy;
import lte.trunk.tms.api.sm.SMManager;

/**
 * dc数据平滑到sm的帮助类
 *
 */
public class DCSmoothHelper
{
    private static final String TAG = "DCSmoothHelper";
    /**
     * Set once SM confirms completion, after which getRedirectToSmUri skips the SM query; nothing
     * here sets it back to false.
     */
    private boolean isSmoothDone = false;//平滑完成
    /**
     * True only while doSmooth runs; during that time redirection is turned off, so reads and
     * writes keep going to DC.
     */
    private boolean isSmoothDating = false;//正在平滑

    /**
     * 在DCService启动时调用,用于判断是否需要平滑操作
     * @param context  上下文
     */
    public void doSmoothAndSendDCReadyBroadcast(final Context context)
    {
        boolean ready = SMManager.getDefaultManager().isDevReady();
        MyLog.i(TAG,"doSmooth  isDevReady=" + ready +"  SMDataCenterProxy=" + getSmData());
        // Without a ready device service or an SM binder, the move is put off until DevReceiver
        // sees the start broadcast.
        if (!ready || getSmData() == null)//判断环境是否支持平滑
        {
            registerReceiver(context);
            return;
        }
        //设置了平滑完成标记，直接发广播
        if (getSmData().isSmoothDone())
        {
            isSmoothDone = true;
            // Only receivers holding the DATACENTER_MANAGER permission get this broadcast.
            context.sendBroadcast(new Intent("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"),
                    "lte.trunk.permission.DATACENTER_MANAGER");
            return;
        }

        //未设置平滑完成,执行平滑操作
        synchronized (this)
        {
            // Non-user data is moved, the step is marked and the readiness check starts, all in
            // sequence under the helper's lock. Any later polling runs on the main looper outside
            // that lock.
            doSmooth(SMDCConstants.smoothList, false);//把需要平滑的数据,从dc数据库迁移到sm数据库
            //设置平滑完成标记
            getSmData().setSmoothStep(1);
            // setSmoothStep(1) is written first; the broadcast then waits on SM's isSmoothDone
            // rather than on that call.
            sendDCReadyBroadcast(context);
        }
    }

    /**
     * 发广播
     * @param context  上下文
     */
    private void sendDCReadyBroadcast(final Context context)
    {
        if (getSmData().isSmoothDone())//检测平滑是否完成
        {
            // Caching the flag here lets getRedirectToSmUri redirect without asking SM again.
            isSmoothDone = true;
            //dc需要确认getSm有数据才发送广播
            context.sendBroadcast(new Intent("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"),
                    "lte.trunk.permission.DATACENTER_MANAGER");
        }
        else//未完成等待100毫秒后重检测
        {
            // Re-checks every 100 ms on the main looper with no limit on attempts, so the
            // broadcast goes out only once SM reports done.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    sendDCReadyBroadcast(context);
                }
            }, 100);
        }
    }


    /**
     * 获取读写操作时,判断这个uri，应该重定向到sm
     * @param uri  传入的参数
     * @param valueType  传入的参数
     * @return 空字符串 不需要转发,其他值 需要转发
     */
    public String getRedirectToSmUri(String uri, Class<?> valueType)
    {
        // An empty string means no redirect, so callers stay on DC while a move is in progress.
        if (isSmoothDating)
        {
            return "";
        }

        if (isSmoothDone)//设置了平滑完成标记，直接转发操作
        {
            return getRedirectToSmUriWithoutCheck(uri, valueType);
        }

        //未设置平滑完成
        boolean ready = SMManager.getDefaultManager().isDevReady();
        if ( !ready || getSmData() == null)//判断环境是否支持平滑
        {
            MyLog.i(TAG,"isRedirectToSm  isDevReady=" + ready +"  SMDataCenterProxy=" + getSmData());
            return "";
        }
        if ( !getSmData().isSmoothDone())//经确认未平滑完成不继续往下
        {
            return "";
        }

        //用户确认数据平滑到sm db则把后续操作转发到sm db
        isSmoothDone = true;
        // Once SM confirms, the flag is cached so later calls go straight to the mapping.
        return getRedirectToSmUriWithoutCheck(uri, valueType);
    }

    /**
     * DC数据格式转换为sm数据格式(已判断过数据库) 不需要转发返回空字符串
     */
    public String getRedirectToSmUriWithoutCheck(String uri, Class<?> valueType)
    {
        // The first matching entry wins. For join-key entries the URI's last path segment is the
        // DC key plus a suffix. For example, DC key "K" and segment "K42" give the SM key with
        // "42" appended. replace removes every occurrence of the DC key, not just the leading one.
        for (SMDCConstants.SmoothInfo item : SMDCConstants.smoothList)
        {
            if (item.isEqual(uri, valueType))
            {
                if (item.isJoinKey)
                {
                    String address = Uri.parse(uri).getLastPathSegment();
                    String joinKey = address.replace(item.getDCKey(), "");
                    return item.getSMkey() + joinKey;
                }
                return item.getSMkey();
            }
        }
        // No entry matches, so the URI stays on DC.
        return "";
    }

    /**
     * 在sm中加载用户,并平滑该用户的数据
     * @param userName 用户名
     * @return 始终返回true
     */
    public boolean loadUser(String userName)
    {
        // The user is loaded in SM before userdata and mdcconfig entries are moved; the startup
        // pass skips those two types.
        getSmData().loadUser(userName);
        doSmooth(SMDCConstants.smoothList, true);
        return  true;
    }

    /**
     * 登出清除数据,转发到sm
     * @param userName 用户名
     */
    public void clearUserDataCache(String userName)
    {
        getSmData().clearUserDataCache(userName);
    }


    /**
     * Bundle转换成字符串
     * @param values Bundle值
     * @return string字符串
     */
    private String toString(Bundle values)
    {
        // Example: a Bundle of a="1" and b="2" becomes "a|1~b|2", in keySet order. The trailing
        // "~" is trimmed, values that are not strings read as "", and a null or empty Bundle gives
        // "".
        StringBuffer sb = new StringBuffer();
        if (values != null)
        {
            for (String key : values.keySet())
            {
                String value = values.getString(key, "");
                sb.append(key + "|" + value + "~");
            }
            if (sb.length() > 0 && "~".equals(sb.substring(sb.length() - 1, sb.length())))
            {
                sb.delete(sb.length() - 1, sb.length());
            }
        }
        return sb.toString();
    }

    /**
     * Two kinds of pass: with iscurUserData false every type except userdata and mdcconfig is
     * moved, and with true only those two. For fixed-type entries and matching join-key entries,
     * the DC value is deleted even when it was empty and not copied.
     */
    void doSmooth( ArrayList<SMDCConstants.SmoothInfo> smoothInfos, boolean iscurUserData)
    {
        isSmoothDating = true;
        for (SMDCConstants.SmoothInfo item : smoothInfos)
        {
            if (iscurUserData)//是否平滑usedata表
            {
                if ( !("userdata".equals(item.type) || "mdcconfig".equals(item.type)))
                {
                    continue;
                }
            }
            else
            {
                if ("userdata".equals(item.type) || "mdcconfig".equals(item.type))
                {
                    continue;
                }
            }

            String dcuri = "";//dc系统地址
            if (item.isSec)
            {
                dcuri = DataManager.getUriForSec(item.type, item.getDCKey());
            }
            else
            {
                dcuri = DataManager.getUriFor(item.type, item.getDCKey());
            }
            if (item.isJoinKey)
            {
                //map类型
                Bundle valuesMap = getDm().getValuesByPart(DataManager.getUriFor(item.type));
                // Join-key entries read the whole section for their type; if it can't be read, the
                // entry is skipped and nothing is deleted.
                if(valuesMap == null)
                    continue;
                for (String key : valuesMap.keySet())
                {
                    if (key.startsWith(item.getDCKey()))
                    {
                        String value = valuesMap.getString(key, "");
                        String skey = "";
                        // Each key starting with the DC key keeps its full name plus a prefix. For
                        // example, type "runtime" and key "abc1" become "RUNTIME_abc1", and any
                        // other type uses "STORE_".
                        if (item.type.equals("runtime"))
                        {
                            skey = "RUNTIME_" + key;
                        }
                        else
                        {
                            skey = "STORE_" + key;
                        }
                        // Empty values are not written to SM, but the DC entry below is still
                        // removed.
                        if ( !TextUtils.isEmpty(value))
                        {
                            getSmData().setString(skey, value);
                        }
                        if (item.isSec)
                        {
                            getDm().deleteValue(DataManager.getUriForSec(item.type, key));
                        }
                        else
                        {
                            getDm().deleteValue(DataManager.getUriFor(item.type, key));
                        }
                    }
                }
            }
            else
            {
                //单个字段类型 int boolean Bundle String
                if (item.valueType == int.class)
                {
                    // Emptiness is tested on the string form; the int is then read separately,
                    // with -1 as the default.
                    String s = getDm().getString(dcuri, "");
                    if ( !TextUtils.isEmpty(s))
                    {
                        getSmData().setInt(item.getSMkey(), getDm().getInt(dcuri, -1));
                    }
                    getDm().deleteValue(dcuri);

                }
                else if (item.valueType == boolean.class)
                {
                    String s = getDm().getString(dcuri, "");
                    if ( !TextUtils.isEmpty(s))
                    {
                        getSmData().setBoolean(item.getSMkey(), getDm().getBoolean(dcuri, false));
                    }
                    getDm().deleteValue(dcuri);
                }
                else if (item.valueType == String.class)
                {
                    String s = getDm().getString(dcuri, "");
                    if ( !TextUtils.isEmpty(s))
                    {
                        getSmData().setString(item.getSMkey(), s);
                    }
                    getDm().deleteValue(dcuri);
                }
                else if (item.valueType == Bundle.class)
                {
                    Bundle s = getDm().getValuesByPart(dcuri);
                    // A Bundle is copied only when it has at least one key, merged with isDel
                    // false, and then the whole DC section is removed.
                    if (s != null && s.keySet().size() > 0)
                    {
                        getSmData().setValuesByPart(item.getSMkey(), s, false);
                    }
                    getDm().deleteValuesByPart(dcuri);
                }
                else
                {
                    // An entry whose value type matches none of the four is logged and left in DC.
                    MyLog.i(TAG, "failed not match " + dcuri);
                }
            }
        }
        // Cleared after the loop, which lets getRedirectToSmUri redirect again.
        isSmoothDating = false;
    }

    /**
     * JOIN 的key转换成DC的key值
     * @param smKey sm 的key
     * @return key值
     */
    public String formatToDCKey(String smKey)
    {
        return SMDCConstants.formatToDCKey(smKey);
    }

    /**
     * 获取DataMange
     * @return DataMange
     */
    private DataManager getDm()
    {
        return DataManager.getDefaultManager();
    }

    /**
     * 获取SMDataCenterProxy
     * @return SMDataCenterProxy
     */
    private SMDataCenterProxy getSmData()
    {
        return SMManager.getDefaultManager().getSMDataCenterBinder();
    }

    /**
     * 广播注册
     * @param context 上下文
     */
    private void registerReceiver(final Context context)
    {
        // At most one receiver is registered; a second deferred start reuses the existing one.
        if (dcReceiver != null)
        {
            MyLog.e(TAG, "have registerReceiver");
            return;
        }
        MyLog.i(TAG, "registerReceiver ");
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.DEV_SERVICE_STARTED");
        dcReceiver = new DevReceiver();
        // Only senders holding SEND_TAPP_BROADCAST can deliver the start action to this receiver.
        context.registerReceiver(dcReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * 广播解除注册
     * @param context 上下文
     */
    private void unregisterReceiver(final Context context)
    {
        if (dcReceiver != null)
        {
            MyLog.i(TAG, "unregisterReceiver ");
            context.unregisterReceiver(dcReceiver);
            dcReceiver = null;
        }
    }

    /**
     * Non-null exactly while DevReceiver is registered.
     */
    private DevReceiver dcReceiver;

    /**
     * DevService广播接收
     */
    class DevReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MyLog.i(TAG, "DataCenterReceiver," + "receive action = " + intent.getAction());
            if ("lte.trunk.action.DEV_SERVICE_STARTED".equals(intent.getAction()))
            {
                // Unregistering first means a repeated start broadcast doesn't run the move a
                // second time.
                unregisterReceiver(context);//解除广播注册
                synchronized (this)
                {
                    //数据平滑操作
                    doSmooth(SMDCConstants.smoothList, false);
                    //设置平滑完成标记
                    getSmData().setSmoothStep(1);
                    // Same sequence as the direct startup path: non-user data is moved, step 1 is
                    // marked, then the broadcast is polled for.
                    sendDCReadyBroadcast(context);
                }
            }
        }
    }
}
