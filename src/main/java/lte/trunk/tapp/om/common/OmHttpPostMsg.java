/*
 * Builds a key=value&key=value body for OM HTTP posts and returns it, with the target URL, as an
 * HttpPostInfo. Device identity is captured at construction, and optional task, token, app-name
 * and file-type values are set afterwards. The object keeps its state between calls, so setter
 * values, and a PARAM cleared by generatePostMsg, stay in effect for later messages.
 */
package lte.trunk.tapp.om.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class OmHttpPostMsg {

    private static final String TAG = OmConstants.TAG_OM;

    private String mIMSI = "";
    private String mIMEI = "";
    private String mTUSN = "";
    private String mDEVTYPE = "";
    private String mSOFTVER = "";
    private String mPARAM = "";
    private String mTaskId = "";
    private String mTokenId = "";
    private String mAppName = "";
    private String mUrl = "";

    private String mFILETYPE = "";
    private String mFileType = "";

    public OmHttpPostMsg(Context context, String url) {
        mIMSI = DeviceInfo.getSubscriberId(context);
        mIMEI = DeviceInfo.getDeviceId(context);

        // Unlike OmAppRegMsg, this constructor has no stored fallback: with no user bundle, mTUSN
        // stays the empty string.
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (bundle == null) {
            MyLog.e(TAG, "SMManager.getDefaultManager().getUser() return null!");
        } else {
            mTUSN = bundle.getString("userISDN", null);
        }
        mDEVTYPE = DeviceInfo.MODEL;
        mSOFTVER = VersionUtil.getAPKVersionNum();
        mUrl = url;
    }

    /**
     * A type of 0 clears mPARAM on this object before building, so a later call with any type
     * sends an empty PARAM unless setPARAM is called again. The six fixed keys always appear, in
     * the order IMSI, IMEI, TUSN, DEVTYPE, SOFTVER, PARAM. The optional keys follow only when
     * non-empty; for example, with type 0 and only task id 12 set, the body ends
     * ...&PARAM=&TASKID=12.
     */
    public HttpPostInfo generatePostMsg(int type) {
        HttpPostInfo retHttpInfo = new HttpPostInfo();
        if (type == 0) {
            mPARAM = "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("IMSI=");
        sb.append(mIMSI == null ? "" : mIMSI);
        sb.append("&");

        sb.append("IMEI=");
        sb.append(mIMEI);
        sb.append("&");

        sb.append("TUSN=");
        sb.append(mTUSN);
        sb.append("&");

        sb.append("DEVTYPE=");
        sb.append(mDEVTYPE);
        sb.append("&");

        sb.append("SOFTVER=");
        sb.append(mSOFTVER);
        sb.append("&");

        sb.append("PARAM=");
        sb.append(mPARAM);

        if (!TextUtils.isEmpty(mTaskId)) {
            sb.append("&TASKID=");
            sb.append(mTaskId);
        }

        if (!TextUtils.isEmpty(mTokenId)) {
            sb.append("&TOKEN=");
            sb.append(mTokenId);
        }
        MyLog.d(TAG, "mAppName=" + mAppName);
        if (!TextUtils.isEmpty(mAppName)) {
            sb.append("&APPName=");
            sb.append(mAppName);
        }

        if (!TextUtils.isEmpty(mFileType)) {
            sb.append("&FILETYPE=");
            sb.append(mFileType);
        }

        retHttpInfo.setUrl(mUrl);
        retHttpInfo.setBody(sb.toString());

        // Returns null when the transport agent cannot be set, so callers must check the result
        // before sending.
        if (!OmCommonUtils.setPostTransInfoAgent(retHttpInfo)) {
            MyLog.w(TAG, "retHttpInfo user agent set fail");
            return null;
        }
        return retHttpInfo;
    }

    public void setAppName(String name) {
        mAppName = name;
    }

    public void setPARAM(String param) {
        mPARAM = param;
    }

    public void setSOFTVER(String softVer) {
        mSOFTVER = softVer;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public void setTokenId(String tokenId) {
        mTokenId = tokenId;
    }

    public void setFILETYPE(String FILETYPE) {
        mFILETYPE = FILETYPE;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append("[");
        sb.append("IMSI=");
        sb.append(mIMSI == null ? "" : Utils.toSafeText(mIMSI));
        sb.append("&");

        sb.append("IMEI=");
        sb.append(Utils.toSafeText(mIMEI));
        sb.append("&");

        sb.append("TUSN=");
        sb.append(Utils.toSafeText(mTUSN));
        sb.append("&");

        sb.append("DEVTYPE=");
        sb.append(mDEVTYPE);
        sb.append("&");

        sb.append("SOFTVER=");
        sb.append(mSOFTVER);
        sb.append("&");

        sb.append("PARAM=");
        sb.append(mPARAM);

        if (!TextUtils.isEmpty(mTaskId)) {
            sb.append("&TASKID=");
            sb.append(mTaskId);
        }

        if (!TextUtils.isEmpty(mAppName)) {
            sb.append("&APPName=");
            sb.append(mAppName);
        }

        if (!TextUtils.isEmpty(mFileType)) {
            sb.append("&FileType=");
            sb.append(mFileType);
        }

        sb.append("]");
        return sb.toString();
    }

}
