package lte.trunk.tapp.sms.service;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Data-center agent of the message service: user number, eAPP message server version, login
 * state and the message authorities of the user profile.
 */
public class SmsDataCenterAgent
{
    private static final String TAG = "SmsDataCenterAgent";

    private static String username = null;

    private static String eappVersion = null;

    private static String eappVersionUri = null;

    private Handler handler = null;

    private SmsService mService = null;

    private String sdsAuthor = "1";

    private String multimediaMessageAuthor = "1";

    private String audioMessageAuthor = "1";

    public SmsDataCenterAgent(Handler handler, SmsService service)
    {
        this.handler = handler;
        this.mService = service;
    }

    /**
     * Reads the keys once the data center is available: the user number and the eAPP message
     * server version the XMPP receiver stores.
     */
    public void initUri()
    {
        eappVersionUri = DataManager.getUriFor("runtime", "KEY_EAPP_SMS_VER");
        String ver = DataManager.getDefaultManager().getString(eappVersionUri, null);
        if (!TextUtils.isEmpty(ver))
        {
            eappVersion = ver;
        }
        updateUsername();
        MyLog.i(TAG, "initUri, eappVersion=" + eappVersion);
    }

    private void updateUsername()
    {
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (null == bundle)
        {
            MyLog.e(TAG, "updateUsername, bundle is null");
            return;
        }
        String tun = bundle.getString("userISDN", null);
        if (!TextUtils.isEmpty(tun))
        {
            username = tun;
        }
        MyLog.i(TAG, "updateUsername, username=" + Utils.toSafeText(username));
    }

    /**
     * TApp login state changed: on login the user is refreshed and the connection is asked for
     * (1007), on logout the disconnection (1010).
     */
    public void updateIsTappAvailable(boolean flag)
    {
        if (flag)
        {
            updateUsername();
            handler.sendEmptyMessage(SmsService.SmsServiceHandler.WHAT_XMPP_NEED_CONNECT);
        }
        else
        {
            handler.sendEmptyMessage(SmsService.SmsServiceHandler.WHAT_XMPP_NEED_DISCONNECT);
        }
        MyLog.i(TAG, "updateIsTappAvailable, flag=" + flag);
    }

    public void setSDSAuthor(String author)
    {
        sdsAuthor = author;
    }

    public void setMultimediaMessageAuthor(String author)
    {
        multimediaMessageAuthor = author;
    }

    public void setAudioMessageAuthor(String author)
    {
        audioMessageAuthor = author;
    }

    public static String getUsername()
    {
        if (TextUtils.isEmpty(username))
        {
            Bundle bundle = SMManager.getDefaultManager().getUser();
            if (null != bundle)
            {
                username = bundle.getString("userISDN", null);
            }
        }
        return username;
    }

    /**
     * Only login status 0 counts as logged in.
     */
    public static boolean isTappLoginSucc()
    {
        return 0 == SMManager.getDefaultManager().getLoginStatus();
    }

    public static String getEappVersion()
    {
        return eappVersion;
    }

    public static void setEappVersion(String version)
    {
        eappVersion = version;
    }

    private static int getMajorVersion()
    {
        if (TextUtils.isEmpty(eappVersion))
        {
            return -1;
        }
        String major = eappVersion.trim().split("\\.")[0];
        try
        {
            return Integer.parseInt(major);
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "eappVersion=" + eappVersion, e);
            return -1;
        }
    }

    /** The 2.x message server. */
    public static boolean isEappVer2x()
    {
        return 2 == getMajorVersion();
    }

    /** A 3.0 or later message server. */
    public static boolean isEappVerGT3()
    {
        return getMajorVersion() >= 3;
    }

    /** A 4.0 or later message server. */
    public static boolean isEappVerGT4()
    {
        return getMajorVersion() >= 4;
    }
}
