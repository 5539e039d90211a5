/*
 * Gathers device and subscriber details when constructed and serializes them into an XML Register
 * or DeRegister body inside an HttpPostInfo aimed at the given URL. The constructor reads IMSI,
 * IMEI, the user ISDN from the SM manager's user bundle, the build's incremental version,
 * manufacturer and model. It fetches an AAS token only when the network version is at least 400.
 * App ID and token start empty, so callers set them through the setters before calling
 * genAppRegMsg or genAppDeRegMsg.
 */
package lte.trunk.tapp.om.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class OmPlatformRegMsg
{
    private static final String TAG = "OM";

    private String mAPPID = "";
    private String mAPPNAME = "";
    private String mDeviceType = "";
    private String mIMEI = "";
    private String mIMSI = "";
    private String mInterfacID = null;
    private String mManufacture = "";
    private String mTOKEN = "";
    private String mAasTOKEN = "";
    private String mTUSN = "";
    private String mVERSION = "";
    private String mUrl = "";

    public OmPlatformRegMsg(Context context, String urlStr)
    {
        mIMSI = DeviceInfo.getSubscriberId(context);

        mIMEI = DeviceInfo.getDeviceId(context);

        Bundle bundle = SMManager.getDefaultManager().getUser();

        if (bundle == null)
        {
            MyLog.e(TAG, "SMManager.getDefaultManager().getUser() return null!");
        }
        else
        {
            // A null bundle leaves mTUSN at its empty default, but a bundle without the userISDN
            // key sets it to null.
            mTUSN = bundle.getString("userISDN", null);
        }

        mVERSION = Build.VERSION.INCREMENTAL;
        // TD terminals report a fixed manufacturer string, and all other devices report
        // DeviceInfo.MANUFACTURER.
        mManufacture = DeviceInfo.isTDTerminal()
                ? "TD-TECH"
                : DeviceInfo.MANUFACTURER;
        mDeviceType = DeviceInfo.MODEL;
        mUrl = urlStr;
        VersionUtil.ProductVersion Ver = VersionUtil.getNetworkVersion();
        MyLog.i(TAG, "eUDC Ver is " + Ver);
        // Both early returns leave mAasTOKEN empty, so the generated body then has no AASTOKEN
        // element.
        if (Ver == null)
        {
            MyLog.e(TAG, "eUDC Ver is null!");
            return;
        }

        // A negative compareVersion(400) result means the network version is below 400, which is
        // too old for the AAS token.
        if (Ver.compareVersion(400) < 0)
        {
            MyLog.e(TAG, "eUDC versionCode is not 4.0!");
            return;
        }

        mAasTOKEN = SMManager.getDefaultManager().getDeviceAASToken();
    }

    public HttpPostInfo genAppDeRegMsg()
    {
        return genHttpXmlReport(false);
    }

    public HttpPostInfo genAppRegMsg()
    {
        return genHttpXmlReport(true);
    }

    /**
     * Both request kinds share this builder; only the type attribute differs, and the root element
     * is named Register either way. Field values are appended as they are, with no XML escaping.
     * The method returns null when the user agent cannot be set, so callers must check for null.
     */
    private HttpPostInfo genHttpXmlReport(boolean isRegister)
    {
        HttpPostInfo retHttpInfo = new HttpPostInfo();

        String typeStr;

        if (isRegister)
        {
            typeStr = "Register";
        }
        else
        {
            typeStr = "DeRegister";
        }

        StringBuilder buf = new StringBuilder();

        buf.append("<");
        buf.append("Register");
        buf.append(" id=\"1\"");
        buf.append(" type=");
        buf.append("\"");
        buf.append(typeStr);
        buf.append("\"");
        buf.append(" PROTOVERSION=\"4.0\"");
        buf.append(">");

        buf.append("<Params>");

        buf.append("<IMSI>");
        // IMSI is the only field guarded against null here; the others are appended directly.
        buf.append(mIMSI == null ? "" : mIMSI);
        buf.append("</IMSI>");

        buf.append("<IMEI>");
        buf.append(mIMEI);
        buf.append("</IMEI>");

        buf.append("<TUSN>");
        buf.append(mTUSN);
        buf.append("</TUSN>");

        buf.append("<APPID>");
        buf.append(mAPPID);
        buf.append("</APPID>");

        buf.append("<APPNAME>");
        buf.append(mAPPNAME);
        buf.append("</APPNAME>");

        buf.append("<VERSION>");
        buf.append(mVERSION);
        buf.append("</VERSION>");

        buf.append("<Manufacture>");
        buf.append(mManufacture);
        buf.append("</Manufacture>");

        buf.append("<DeviceType>");
        buf.append(mDeviceType);
        buf.append("</DeviceType>");

        buf.append("<TOKEN>");
        buf.append(mTOKEN);
        buf.append("</TOKEN>");

        // The element appears only when the constructor obtained a token, which needs network
        // version 400 or higher.
        if (!TextUtils.isEmpty(mAasTOKEN))
        {
            buf.append("<AASTOKEN>");
            buf.append(mAasTOKEN);
            buf.append("</AASTOKEN>");
        }

        // The capability flags and the Capability list are fixed constants and do not depend on
        // device state.
        buf.append("<IsSupportDelVerTask>");
        buf.append("1");
        buf.append("</IsSupportDelVerTask>");

        buf.append("<IsSupportDelLogTask>");
        buf.append("1");
        buf.append("</IsSupportDelLogTask>");

        buf.append("<Capability>");
        buf.append("DelVerTask;DelLogTask;MultiApkDownload");
        buf.append("</Capability>");

        buf.append("</Params>");

        buf.append("</");
        buf.append("Register");
        buf.append(">");

        retHttpInfo.setBody(buf.toString());
        retHttpInfo.setUrl(mUrl);

        // If setting the user agent fails, the whole prepared body is discarded and null is
        // returned.
        if (!OmCommonUtils.setPostTransInfoAgent(retHttpInfo))
        {
            MyLog.w(TAG, "retHttpInfo user agent set fail");
            return null;
        }
        return retHttpInfo;
    }

    /**
     * The lookup overwrites any name set earlier, so a custom name must be set with setAPPNAME
     * after this call.
     */
    public void setAPPID(String mAPPID)
    {
        this.mAPPID = mAPPID;
        setAPPNAME(OmCommonUtils.APPID_NAME_MAP.get(this.mAPPID));
    }

    public void setAPPNAME(String mAPPNAME)
    {
        this.mAPPNAME = mAPPNAME;
    }

    public void setDeviceType(String mDeviceType)
    {
        this.mDeviceType = mDeviceType;
    }

    public void setIMEI(String mIMEI)
    {
        this.mIMEI = mIMEI;
    }

    public void setIMSI(String mIMSI)
    {
        this.mIMSI = mIMSI;
    }

    public void setInterfacID(String mInterfacID)
    {
        this.mInterfacID = mInterfacID;
    }

    public void setManufacture(String mManufacture)
    {
        this.mManufacture = mManufacture;
    }

    public void setTOKEN(String mTOKEN)
    {
        this.mTOKEN = mTOKEN;
    }

    public void setTUSN(String mTUSN)
    {
        this.mTUSN = mTUSN;
    }

    public void setmVERSION(String mVERSION)
    {
        this.mVERSION = mVERSION;
    }

    /**
     * Token fields are left out, and IMEI, IMSI and TUSN go through Utils.toSafeText before being
     * logged.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getName());
        buf.append("[");
        buf.append("mAPPID=" + mAPPID);
        buf.append("&mAPPNAME=" + mAPPNAME);
        buf.append("&mDeviceType=" + mDeviceType);
        buf.append("&mIMEI=" + Utils.toSafeText(mIMEI));
        buf.append("&mIMSI=" + (mIMSI == null ? "" : Utils.toSafeText(mIMSI)));
        buf.append("&mManufacture=" + mManufacture);
        buf.append("&mTUSN=" + Utils.toSafeText(mTUSN));
        buf.append("&mVERSION=" + mVERSION);
        buf.append("]");
        return buf.toString();
    }

}
