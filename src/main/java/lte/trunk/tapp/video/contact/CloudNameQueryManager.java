/*
 * Looks up a caller's name through the SDK's cloud name engine and passes the result to
 * VideoEngine along with a call sid. The constructor gets the engine singleton and builds a single
 * listener that every query reuses. queryCloudName stores the sid in a field and then starts the
 * lookup. When an answer arrives, the listener reads that field, so each result goes out with the
 * sid of the most recent queryCloudName call.
 */
package lte.trunk.tapp.video.contact;

import lte.trunk.tapp.sdk.cache.CloudNameQueryEngine;
import lte.trunk.tapp.sdk.cache.EcontactInfo;
import lte.trunk.tapp.sdk.cache.IQueryListener;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.video.service.VideoEngine;

public class CloudNameQueryManager {
    // 日志标签
    private static final String TAG = "CloudNameQueryManager";
    // 云端查询engine
    CloudNameQueryEngine engine = null;
    // 云端查询回调
    private IQueryListener queryListener = null;

    /**
     * Holds the sid from the latest queryCloudName call, and stays -1 until the first call.
     */
    private int callSid = -1;

    public CloudNameQueryManager() {
        engine = CloudNameQueryEngine.getInstance(RuntimeEnv.appContext);
        queryListener = new IQueryListener() {
            @Override
            public void onQuerySuccess(String userNumber, EcontactInfo info) {
                // A null result or error code "101" ends the callback quietly, so VideoEngine
                // hears nothing for that lookup.
                if (info == null) {
                    MyLog.i(TAG, "CloudNameQueryManager-------info is null , return");
                    return;
                }
                if ("101".equals(info.getErrcode())) {
                    MyLog.i(TAG, "CloudNameQueryManager-------info error code is 101 , return");
                    return;
                }
                String us = info.getUserName(); // 姓名
                String dn = info.getUserDn(); // 调度号码
                String mobile = info.getMobilePhone(); // 手机号码
                String fix = info.getFixedNumber(); // 固定号码
                MyLog.i(TAG, "CloudNameQueryManager-------onQuerySuccess userNumber: "
                        + Utils.toSafeText(userNumber) + ",userName: " + Utils.toSafeText(us) + " , userDN:"
                        + Utils.toSafeText(dn) + " , mobilePhone:" + Utils.toSafeText(mobile) + " , fixedNumber:"
                        + Utils.toSafeText(fix) + ",mCallSid: " + callSid);
                
                // Passes on name, dispatch number, mobile and fixed number exactly as received,
                // together with the stored sid.
                VideoEngine.getInstance().queryCloudNameSuccess(
                        userNumber, us, dn, mobile, fix, callSid);
            }
        };
    }

    public void queryCloudName(String userNum, int callSid) {

        MyLog.i(TAG, "CloudNameQueryManager------queryCloudName userNum: "
                + Utils.toSafeText(userNum)
                + ",callSid: "
                + callSid);
        // Without an engine the query is skipped and callSid keeps its previous value.
        if (engine == null) {

            MyLog.i(TAG, "CloudNameQueryManager------queryCloudName mCloudNameQueryEngine is null");
            return;
        }

        // Stored before the lookup starts, so the sid is already in place whenever the listener
        // runs.
        this.callSid = callSid;
        engine.queryNameFromCloud(userNum, queryListener);
    }

}
