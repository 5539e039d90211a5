/*
 * Keeps one process-wide "group call enabled" flag in step with a system setting. init stores the
 * context and listener, registers a content observer on the setting, then reads it once. Each
 * later change re-reads the setting, updates the flag, writes the disabled state to a DataManager
 * URI, and then calls the listener. When Capability reports the switch as unsupported, nothing is
 * registered or read, and isGroupCallEnabled returns true. The context, listener, observer and
 * flag are read and written under the instance monitor.
 */
package lte.trunk.tapp.poc.service.groupCallSwitch;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import lte.trunk.tapp.poc.base.Capability;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallSwitchManager {

    private static final String TAG = "GroupCallSwitchManager";

    /**
     * volatile is needed for the double-checked locking in getInstance, so that a thread reading a
     * non-null instance sees a fully constructed object.
     */
    private static volatile GroupCallSwitchManager instance = null;

    private static final String SETTING_KEY = "shut_down_group_call_switch";

    private static final String SWITCH_TYPE_URI = DataManager.getUriFor("storedata", "GROUP_CALL_SWITCH_TYPE");

    private GroupCallSwitchChangeListener switchListener = null;

    private Context mContext = null;

    private ContentObserver settingObserver = null;

    /**
     * Starts as true, so group calls count as enabled until the setting has been read or when the
     * context is missing.
     */
    private boolean enabled = true;

    /**
     * 禁止外部new
     */
    private GroupCallSwitchManager() {
        MyLog.i(TAG, "constructor");
    }

    public static GroupCallSwitchManager getInstance() {
        if (instance == null) {
            synchronized (GroupCallSwitchManager.class) {
                if (instance == null) {
                    instance = new GroupCallSwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回群呼是否可用
     */
    public boolean isGroupCallEnabled() {
        // The capability check comes first, so an unsupported switch ignores whatever value the
        // flag holds.
        if (!Capability.isSupportGroupCallSwitch()) {
            return true;
        }
        synchronized (this) {
            return enabled;
        }
    }

    /**
     * 修改禁用标志位
     */
    private void setEnabled(boolean on) {
        synchronized (this) {
            enabled = on;
        }
    }

    private Context getContext() {
        synchronized (this) {
            return mContext;
        }
    }

    private GroupCallSwitchChangeListener getSwitchListener() {
        synchronized (this) {
            return switchListener;
        }
    }

    /**
     * 初始化
     */
    public void init(Context context, GroupCallSwitchChangeListener SwitchListener) {
        synchronized (this) {
            mContext = context;
            switchListener = SwitchListener;
        }

        // init must set the context before this call, because both steps read it through
        // getContext and return early on null. Registering before the first read means a change
        // made between the two steps still reaches onChange.
        registerSettingObserver();

        //第一次初始化的时候，更新一次switch数据
        updateGroupCallSwitch();
    }

    /**
     * 获取setting的ContentObserver
     */
    private ContentObserver getSettingObserver() {
        synchronized (this) {
            if (settingObserver == null) {
                // The no-argument Handler binds to the Looper of the thread that first builds the
                // observer, so that thread (the one calling init) needs a Looper, and onChange
                // runs on it.
                settingObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        MyLog.i(TAG, "group switch change, selfChange:" + selfChange);

                        //更新一次switch开关
                        updateGroupCallSwitch();
                        //通过回调通知调用者
                        GroupCallSwitchChangeListener listener = getSwitchListener();
                        // updateGroupCallSwitch has already run, so a listener that calls
                        // isGroupCallEnabled sees the new value.
                        if (listener != null) {
                            listener.onSwitchChanged();
                        }
                    }
                };
            }
            return settingObserver;
        }
    }

    /**
     * 注册setting监听
     */
    private void registerSettingObserver() {
        MyLog.i(TAG, "pocAddSettingGroupCallSwitchListener");
        if (!Capability.isSupportGroupCallSwitch()) {
            return;
        }
        Context contextTmp = getContext();
        if (contextTmp == null) {
            MyLog.i(TAG, "pocAddSettingGroupCallSwitchListener: Context is null");
            return;
        }
        contextTmp.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SETTING_KEY), true, getSettingObserver());
    }

    /**
     * 更新群呼状态：禁用/启用
     */
    private void updateGroupCallSwitch() {
        //根据定制化开关判断，是否支持群呼开关
        if (!Capability.isSupportGroupCallSwitch()) {
            return;
        }

        Context contextTmp = getContext();
        if (contextTmp == null) {
            MyLog.i(TAG, "updateGroupCallSwitch：contextTmp is null");
            return;
        }

        //从setting中读取标志，判断当前群呼是启用还是禁用：
        // 1：禁用；0：启用, 获取该值
        int i = Settings.System.getInt(contextTmp.getContentResolver(), SETTING_KEY, 0);
        // 0 means enabled and any other value means disabled, for example 1 or 2. A missing key
        // defaults to 0 (enabled). With a value of 1, isEnable is false and the data store
        // receives true.
        boolean isEnable = (i == 0);

        //修改群组是否可用
        setEnabled(isEnable);
        //把禁用标志写入dc中
        DataManager.getDefaultManager().setBoolean(SWITCH_TYPE_URI, !isEnable);

        MyLog.i(TAG, "updateGroupCallSwitch, isEnable:" + isEnable);
    }

}
