/*
 * Collects device and user identity when constructed, then lets callers set optional task, token,
 * app, file-type and cell fields before generatePostMsg turns everything into a body of key=value
 * pairs joined by "&", paired with the target URL. The identity values (IMSI, IMEI, TUSN, model,
 * APK version) are read once in the constructor and reused by every later call, so one instance
 * can emit several messages, and each setter changes what the next message carries. toString
 * builds the same layout for logs, passing IMSI, IMEI and TUSN through LogUtils.toSafeText and
 * leaving the token out.
 */
package lte.trunk.tapp.om;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Builds the HTTP post message sent to the OM platform
 */
public class OmHttpPostMsg
{
    private static final String TAG = "OM";

    private String mIMSI;
    private String mIMEI;
    private String mTUSN;
    private String mDEVTYPE;
    private String mSOFTVER;
    private String mPARAM;
    private String mTaskId;
    private String mTokenId;
    private String mAppName;
    private String mUrl;
    private String mFILETYPE;
    private String mFileType;
    private String mCellID;

    /**
     * @param context    context
     * @param urlStr  url for post to platform
     */
    public OmHttpPostMsg(Context context, String urlStr)
    {

        // Fields start empty so that the ones never assigned later, such as TUSN without a user
        // bundle and all the optional fields, give empty values; an empty optional field keeps its
        // key out of the body.
        mIMSI = "";
        mIMEI = "";
        mTUSN = "";
        mDEVTYPE = "";
        mSOFTVER = "";
        mPARAM = "";

        mTaskId = "";
        mTokenId = "";
        mAppName = "";

        mUrl = "";
        mFILETYPE = "";
        mFileType = "";
        mCellID = "";

        mIMSI = DeviceInfo.getSubscriberId(context);
        mIMEI = DeviceInfo.getDeviceId(context);

        // TUSN comes from the user bundle's "userISDN" entry. When no bundle is returned it stays
        // empty and only an error is logged; when the bundle lacks that key it becomes null.
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (null == bundle) 
        {
            MyLog.e(TAG, "SMManager.getDefaultManager().getUser() return null!");
        } 
        else 
        {
            mTUSN = bundle.getString("userISDN", null);
        }

        mDEVTYPE = DeviceInfo.MODEL;
        mSOFTVER = VersionUtil.getAPKVersionNum();
        mUrl = urlStr;
    }

    /**
     * @param msgType - 0 clears PARAM before the body is built
     * @return the post info, or null if the user agent could not be set
     */

    public HttpPostInfo generatePostMsg(int msgType)
    {
        HttpPostInfo retHttpInfo = new HttpPostInfo();

        // This clears the field itself, not just this body, so PARAM stays empty in later messages
        // of any type until setPARAM is called again.
        if (0 == msgType)
        {
            mPARAM = "";
        }

        // The fixed keys come first in this order, with each value appended as stored. Only IMSI
        // is null-checked; a null in another fixed field appears as the text null. Example with
        // PARAM set to x: "IMSI=i&IMEI=e&TUSN=t&DEVTYPE=d&SOFTVER=v&PARAM=x".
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


        // An optional key is added only when its value is non-empty. Each addition carries its own
        // leading "&", so the body never ends with a dangling separator.
        if (!TextUtils.isEmpty(mTaskId))
        {
            sb.append("&TASKID=");
            sb.append(mTaskId);
        }

        if (!TextUtils.isEmpty(mTokenId))
        {
            sb.append("&TOKEN=");
            sb.append(mTokenId);
        }

        MyLog.d(TAG, "mAppName=" + mAppName);
        if (!TextUtils.isEmpty(mAppName))
        {
            sb.append("&APPName=");
            sb.append(mAppName);
        }

        // The FILETYPE key takes its value from mFileType, which is set by setFileType.
        if (!TextUtils.isEmpty(mFileType))

        {
            sb.append("&FILETYPE=");
            sb.append(mFileType);
        }

        if (!TextUtils.isEmpty(mCellID))

        {
            sb.append("&CellID=");
            sb.append(mCellID);
        }

        retHttpInfo.setUrl(mUrl);
        retHttpInfo.setBody(sb.toString());

        // The URL and body are used only if OmCommonUtils.setPostTransInfoAgent reports success;
        // otherwise the caller receives null and must handle it.
        if(!OmCommonUtils.setPostTransInfoAgent(retHttpInfo))
        {
            MyLog.w(TAG,"retHttpInfo user agent set fail");
            return null;
        }

        return retHttpInfo;
    }

    /**
     * set mAppName
     * 
     * @param appName appName
     */
    public void setAppName(String appName)
    {
        mAppName = appName;
    }

    /**
     * set mPARAM to the new value
     * 
     * @param strParam strParam
     */
    public void setPARAM(final String strParam)
    {
        mPARAM = strParam;
    }

    /**
     * set mSOFTVER to the new value
     * 
     * @param strSOFTVER strSOFTVER
     */
    public void setSOFTVER(final String strSOFTVER)
    {
        mSOFTVER = strSOFTVER;
    }

    /**
     * set mTaskId
     * 
     * @param id id
     */
    public void setTaskId(String id)
    {
        mTaskId = id;
    }

    /**
     * set mTokenId
     * 
     * @param tokenId token
     */
    public void setTokenId(String tokenId)
    {
        mTokenId = tokenId;
    }

    /**
     * set mFILETYPE to the new value
     * 
     * @param strFILETYPE strFILETYPE
     */
    public void setFILETYPE(final String strFILETYPE)
    {
        mFILETYPE = strFILETYPE;
    }

    /**
     * set mFileType
     * 
     * @param fileType fileType
     */
    public void setFileType(String fileType)
    {
        mFileType = fileType;
    }

    
    /**
     * Mirrors generatePostMsg's layout, wrapped in the class name and brackets. IMSI, IMEI and
     * TUSN go through LogUtils.toSafeText, TOKEN is omitted, and the file-type key is spelled
     * FileType here.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append(getClass().getName());
        sb.append("[");
        sb.append("IMSI=");
        sb.append(mIMSI == null ? "" : LogUtils.toSafeText(mIMSI));
        sb.append("&");
        sb.append("IMEI=");
        sb.append(LogUtils.toSafeText(mIMEI));
        sb.append("&");
        sb.append("TUSN=");
        sb.append(LogUtils.toSafeText(mTUSN));
        sb.append("&");
        sb.append("DEVTYPE=");
        sb.append(mDEVTYPE);
        sb.append("&");
        sb.append("SOFTVER=");
        sb.append(mSOFTVER);
        sb.append("&");
        sb.append("PARAM=");
        sb.append(mPARAM);

        if (!TextUtils.isEmpty(mTaskId))
        {
            sb.append("&TASKID=");
            sb.append(mTaskId);
        }

        if (!TextUtils.isEmpty(mAppName))
        {
            sb.append("&APPName=");
            sb.append(mAppName);
        }

        if (!TextUtils.isEmpty(mFileType))

        {
            sb.append("&FileType=");
            sb.append(mFileType);
        }

        if (!TextUtils.isEmpty(mCellID))

        {
            sb.append("&CellID=");
            sb.append(mCellID);
        }

        sb.append("]");
        
        return sb.toString();
    }

    /**
     * set mCellID
     * 
     * @param cellid cellid
     */
    public void setCellID(String cellid)
    {
        mCellID = cellid;
    }
}
