package lte.trunk.tms.devauth;

import android.content.Context;
import android.os.Handler;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.TdDiagnose;
import lte.trunk.tms.common.utils.DataStoreUtils;

/**
 * TD使用的设备鉴权流程 (the device twin of userauth.TDDevUserLogin): diagnosis, the device
 * assigned password and the end of the store data smoothing.
 */
public class TDDeviceLogin {

    private static TdDiagnose mTdDiagnose;

    /** 保存实例 */
    private static TDDeviceLogin mInstance = null;

    private final Context mContext;

    private final Handler mHandler;

    public TDDeviceLogin(Context context, Handler loginProcessEvent) {
        this.mContext = context;
        this.mHandler = loginProcessEvent;

        mTdDiagnose = new TdDiagnose();
        mTdDiagnose.initDiagnose(context);

        mInstance = this;
    }

    public static TDDeviceLogin getInstance() {
        return mInstance;
    }

    public static TdDiagnose getDiagnose() {
        return mTdDiagnose;
    }

    /**
     * The DC data is smoothed into SM by the DC side (DCSmoothHelper); LoginProcess waits here
     * until it has told the data center, then the DC counts as ready.
     */
    public void handleSmoothStoreDataFromDC() {
        MyLog.i("SM", "handleSmoothStoreDataFromDC done");
        mHandler.sendEmptyMessage(LoginProcess.EVENT_DONE_SMOOTH_STOREDATA);
    }

    public String getDevAssignedPwd() {
        return DataStoreUtils.getDevAssignedPwd();
    }

    public void saveDevAssignedPwd(String password) {
        DataStoreUtils.setString("STORESEC_DEV_ASSIGNED_PASSWORD ", password);
    }
}
