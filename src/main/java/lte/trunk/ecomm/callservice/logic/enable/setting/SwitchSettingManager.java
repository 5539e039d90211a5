/*
 * Keeps a cached group-call enabled flag in step with a system setting. init stores the listener,
 * registers a ContentObserver on the setting and reads its current value. Each change re-reads the
 * value, mirrors it into the data center and notifies the listener. When Ability reports no switch
 * support, init returns at once and isGroupCallEnabled always returns true.
 */
package lte.trunk.ecomm.callservice.logic.enable.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Switch Setting管理类
 * 
 * 主要维护与设备设置有关的属性，目前只处理组呼开关相关内容
 */
public class SwitchSettingManager {
    /**
    * 日志标记
    */
    private static final String TAG = "SwitchSettingManager";

    /**
     * 本类实例
     */
    private static volatile SwitchSettingManager mManager = null;

    /**
     * 组呼开关 URI
     */
    private static final String URI_PLT_GROUP_CALL_SWITCH = "shut_down_group_call_switch";

    /**
     * 组呼开关 URI for DC
     */
    private static final String URI_DC_GROUP_CALL_SWITCH = DataManager.getUriFor(
        "storedata", "GROUP_CALL_SWITCH_TYPE");
    /**
     * 组呼开关回调
     */
    private GroupCallSwitchListener mSwitchListener = null;

    /**
     * 组呼能力是否可用
     */
    private boolean mIsGroupCallEnabled = true;

    /**
     * 申请的Context
     */
    private Context mContext = RuntimeEnv.appContext;

    /**
     * 是否支持SWITCH
     */
    private boolean mIsSupportGroupCallSwitch = Ability.isSupportGroupCallSwitch();

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static SwitchSettingManager getInstance() {
        if (mManager == null) {
            synchronized (SwitchSettingManager.class) {
                if (mManager == null) {
                    mManager = new SwitchSettingManager();
                }
            }
        }
        return mManager;
    }

    private SwitchSettingManager() {
        MyLog.i(TAG, "SwitchSettingManager" + ",mIsSupportGroupCallSwitch="
                + mIsSupportGroupCallSwitch);
    }

    /**
     * With switch support, this returns the cached flag, which starts as true until
     * updateGroupCallSwitch has run.
     */
    public boolean isGroupCallEnabled() {
        if (!mIsSupportGroupCallSwitch) {
            return true;
        }
        return mIsGroupCallEnabled;
    }

    private void setGroupCallEnabled(boolean enable) {
        mIsGroupCallEnabled = enable;
    }

    /**
     * Changes are only tracked after this call, and each call registers a further observer.
     */
    public void init(GroupCallSwitchListener signalListener) {
        if (!mIsSupportGroupCallSwitch) {
            return;
        }

        mSwitchListener = signalListener;
        registerGroupCallSwitchListener();
        updateGroupCallSwitch();
    }

    private void registerGroupCallSwitchListener() {
        if (!mIsSupportGroupCallSwitch) {
            return;
        }

        MyLog.i(TAG, "registerGroupCallSwitchListener");
        ContentResolver cr = mContext.getContentResolver();

        // new Handler() binds to the calling thread's Looper, so onChange runs on that thread, and
        // init needs to be called on a thread that has a Looper.
        cr.registerContentObserver(Settings.System.getUriFor(URI_PLT_GROUP_CALL_SWITCH),
                true, new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        MyLog.i(TAG, "group switch change, selfChange:" + selfChange);
                        updateGroupCallSwitch();
                        if (mSwitchListener != null) {
                            mSwitchListener.onSwitchChanged();
                        }
                    }
                });
    }

    private void updateGroupCallSwitch() {
        if (!mIsSupportGroupCallSwitch) {
            return;
        }

        // A setting that is absent reads as 0. Example: 0 means enabled, while 1 or any other
        // nonzero value disables group calls.
        int switchState = android.provider.Settings.System.getInt(
            mContext.getContentResolver(),
                 URI_PLT_GROUP_CALL_SWITCH, 0);
        boolean isEnable = false;
        if (switchState == 0) {
            isEnable = true;
        } else {
            isEnable = false;
        }

        setGroupCallEnabled(isEnable);
        // The data center stores the inverse: true means the group call switch is shut down.
        DataManager.getDefaultManager().setBoolean(URI_DC_GROUP_CALL_SWITCH, !isEnable);
        MyLog.i(TAG, "updateGroupCallSwitch, isEnable:" + isEnable);
    }

    /**
     *  datacenter ready时处理
     */
    public void porcessDataCenterReady() {
        // Re-reads the setting and writes it to the data center again, then notifies the listener
        // whether or not the value changed.
        updateGroupCallSwitch();
        if (null != mSwitchListener) {
            mSwitchListener.onSwitchChanged();
        }
    }

    /**
     * Switch回调
     */
    public interface GroupCallSwitchListener {
        /**
         * Swtich改变接口
         */
        void onSwitchChanged();
    }
}
