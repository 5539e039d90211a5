/*
 * Builds the XML body for app registration and deregistration with the management server. The
 * constructor collects device and user identity: IMSI and IMEI, the user number (from SM, falling
 * back to DC storage), APK version, manufacturer, model and target URL. It also fetches an AAS
 * token, but only for a recent enough eApp version. Setters add app ID, interface ID, token or
 * user number; they must be called before genAppRegMsg or genAppDeRegMsg to appear in the output.
 * Both generators share genHttpXmlReport and differ only in the type attribute.
 */
package lte.trunk.tapp.om;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class OmAppRegMsg
{
    
    private static final String TAG = "OM";
    
    // 应用的ID 可以为空
    private String mAPPID = "";
    
    private String mAPPNAME = "";
    
    // 设备型号
    private String mDeviceType = "";
    
    // 设备IMEI号
    private String mIMEI = "";
    
    // SIM卡的IMSI号
    private String mIMSI = "";
    
    /**
     * Stays null unless setInterfacID is called. While null, the interfaceid element is left out
     * and toString omits it.
     */
    private String mInterfacID = null;
    
    // 制造厂商 可为空
    private String mManufacture = "";
    
    // 鉴权Token
    private String mTOKEN = "";
    
    // AAS鉴权Token
    private String mAasTOKEN = "";
    
    // 终端用户号码
    private String mTUSN = "";
    
    // 设备版本号(OS版本、软件版本号 可以为到内侧版本号)
    private String mVERSION = "";
    
    // 资源升级URl地址,注册、去注册用此地址
    private String mUrl = "";
    
    // 构造函数
    public OmAppRegMsg(Context context, String urlStr)
    {
        // 获取参数
        mIMSI = DeviceInfo.getSubscriberId(context);
        mIMEI = DeviceInfo.getDeviceId(context);
        
        // 优先从SM获取用户号码，失败时从DC读取
        Bundle bundle = SMManager.getDefaultManager().getUser();
        String tunUri;
        // A user bundle from SM takes priority. If the bundle lacks "userISDN", mTUSN becomes null
        // and DC is not consulted.
        if (bundle != null)
        {
            mTUSN = bundle.getString("userISDN", null);
            MyLog.i(TAG, "get tun from sm");
        }
        else
        {
            tunUri = DataManager.getUriFor("storedata", "KEY_TUN");
            mTUSN = DataManager.getDefaultManager().getString(tunUri, null);
            MyLog.i(TAG, "get tun from dc");
        }
        
        mVERSION = VersionUtil.getAPKVersionNum();
        
        // Terminals that DeviceInfo.isTDTerminal reports get a fixed manufacturer string; every
        // other device reports DeviceInfo.MANUFACTURER.
        mManufacture = DeviceInfo.isTDTerminal() ? "TD-TECH" : DeviceInfo.MANUFACTURER;
        mDeviceType = DeviceInfo.MODEL;
        mUrl = urlStr;
        
        VersionUtil.ProductVersion Ver = VersionUtil.getEAppVersion();
        MyLog.i(TAG, "eUDC Ver is " + Ver);
        // Both early returns leave mAasTOKEN empty, so the generated XML has no AASTOKEN element.
        if (Ver == null)
        {
            MyLog.e(TAG, "eUDC Ver is null!");
            return;
        }
        // The AAS token is fetched only when the eApp version compares at or above 400.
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
     * Produces a body such as <Register id="1" type="DeRegister"
     * PROTOVERSION="4.0"><Params><IMSI>…</IMSI>…</Params></Register>. The capability and
     * interfaceid elements sit inside Params, before its closing tag.
     */
    private HttpPostInfo genHttpXmlReport(boolean isRegister)
    {
        HttpPostInfo retHttpInfo = new HttpPostInfo();
        // Illegal XML characters are only logged. The message is still built and returned with
        // those characters unescaped.
        if (checkIllegalChar())
        {
            MyLog.i(TAG, "register info has illegal char");
        }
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
        // append a param
        buf.append("<Params>");
        {
            buf.append("<IMSI>");
            {
                // Only IMSI is mapped from null to empty. StringBuilder writes a null in any other
                // field as the text "null", for example a missing user number gives
                // <TUSN>null</TUSN>.
                buf.append(mIMSI == null ? "" : mIMSI);
            }
            buf.append("</IMSI>");
            
            buf.append("<IMEI>");
            {
                buf.append(mIMEI);
            }
            buf.append("</IMEI>");
            
            buf.append("<TUSN>");
            {
                buf.append(mTUSN);
            }
            buf.append("</TUSN>");
            
            buf.append("<APPID>");
            {
                buf.append(mAPPID);
            }
            buf.append("</APPID>");
            
            buf.append("<APPNAME>");
            {
                buf.append(mAPPNAME);
            }
            buf.append("</APPNAME>");
            
            buf.append("<VERSION>");
            {
                buf.append(mVERSION);
            }
            buf.append("</VERSION>");
            
            buf.append("<Manufacture>");
            {
                buf.append(mManufacture);
            }
            buf.append("</Manufacture>");
            
            buf.append("<DeviceType>");
            {
                buf.append(mDeviceType);
            }
            buf.append("</DeviceType>");
            
            buf.append("<TOKEN>");
            {
                buf.append(mTOKEN);
            }
            buf.append("</TOKEN>");
            
            // Empty unless the constructor's version check passed and SM returned a token, so
            // older eApp versions send no AASTOKEN.
            if (!TextUtils.isEmpty(mAasTOKEN))
            {
                buf.append("<AASTOKEN>");
                {
                    buf.append(mAasTOKEN);
                }
                buf.append("</AASTOKEN>");
            }
            
        } // end append a param
        // append interfaceid
        if (null != mInterfacID)
        {
            buf.append("<interfaceid>");
            buf.append(mInterfacID);
            buf.append("</interfaceid>");
        }
        
        // eUDC 统一能力类协议 start
        buf.append("<IsSupportDelVerTask>");
        buf.append("1");
        buf.append("</IsSupportDelVerTask>");
        buf.append("<IsSupportDelLogTask>");
        buf.append("1");
        buf.append("</IsSupportDelLogTask>");
        // These capability values are constant, so every registration and deregistration
        // advertises the same version-task and log-task deletion and theme-resource support.
        buf.append("<Capability>");
        buf.append("DelVerTask;DelLogTask;TappCustRes");
        buf.append("</Capability>");
        // eUDC 统一能力类协议 end
        buf.append("</Params>");
        buf.append("</Register>");
        // set post msg
        retHttpInfo.setBody(buf.toString());
        retHttpInfo.setUrl(mUrl);
        
        // Returns null when the transport agent cannot be set, so callers of both generators must
        // handle a null result.
        if (!OmCommonUtils.setPostTransInfoAgent(retHttpInfo))
        {
            MyLog.w(TAG, "retHttpInfo user agent set fail");
            return null;
        }
        return retHttpInfo;
    }
    
    /**
     * Also sets mAPPNAME to whatever APPID_NAME_MAP holds for this ID. There is no separate public
     * name setter, so the name always follows the ID.
     */
    public void setAPPID(String mAPPID)
    {
        this.mAPPID = mAPPID;
        setAPPNAME(OmCommonUtils.APPID_NAME_MAP.get(this.mAPPID));
    }
    
    private void setAPPNAME(String mAPPNAME)
    {
        this.mAPPNAME = mAPPNAME;
    }
    
    public void setInterfacID(String mInterfacID)
    {
        this.mInterfacID = mInterfacID;
    }
    
    public void setTOKEN(String mTOKEN)
    {
        this.mTOKEN = mTOKEN;
    }
    
    public void setTUSN(String mTUSN)
    {
        this.mTUSN = mTUSN;
    }
    
    @Override
    public String toString()
    {
        // Uses "&" between fields in a form-like layout. Identity values go through
        // LogUtils.toSafeText before logging, while the app ID, version and model are written as
        // they are.
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getName());
        buf.append("[");
        
        buf.append("mAPPID=" + mAPPID);
        buf.append("&mAPPNAME=" + mAPPNAME);
        buf.append("&mDeviceType=" + mDeviceType);
        {
            buf.append("&mIMEI=" + LogUtils.toSafeText(mIMEI));
            buf.append("&mIMSI=" + (mIMSI == null ? "" : LogUtils.toSafeText(mIMSI)));
            buf.append("&mManufacture=" + mManufacture);
            buf.append("&mTUSN=" + LogUtils.toSafeText(mTUSN));
        }
        
        buf.append("&mVERSION=" + mVERSION);
        
        buf.append("]");
        
        // The interface ID is appended after the closing bracket, outside the bracketed field
        // list.
        if (mInterfacID != null)
        {
            buf.append("&mInterfacID=" + mInterfacID);
        }
        
        return buf.toString();
    }
    
    private boolean checkIllegalChar()
    {
        // String concatenation turns null fields into "null", so a null interface ID or user
        // number is checked as that text.
        String msg = mIMSI + mIMEI + mTUSN + mAPPID + mAPPNAME + mVERSION + mManufacture + mDeviceType + mTOKEN + mAasTOKEN + mInterfacID;
        if (LogUtils.checkIllegalCharforXml(msg))
        {
            return true;
        }
        return false;
    }
}
