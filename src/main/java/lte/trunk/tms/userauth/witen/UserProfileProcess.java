/*
 * Drives one user's profile exchange with a UIS server over HTTPS: it registers a session, pulls
 * the profile as XML, stores it and broadcasts whether it changed. Broadcasts caught by the inner
 * receiver set the current user and server and pick a start: login, push request, token update or
 * logout. Each step runs as a Handler message that starts a Volley request, whose callbacks queue
 * the next message. The request hooks feed the status code, cookie, timestamp and raw body into
 * fields that the response listeners then read. Failed or 503 replies reschedule a retry whose
 * delay doubles each time.
 */
package lte.trunk.tms.userauth.witen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.log.LogUtils;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.common.volley.XmlRequest;
import lte.trunk.tms.userauth.UserLogin;
import lte.trunk.tms.userauth.info.UserProfileXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends Handler so that every server step runs as a queued message, and retries can be delayed
 * or cancelled by message type.
 */
public class UserProfileProcess extends Handler
{
    private static final String TAG = "SM";
    private static final int EVENT_UIS_REGISTER = 1;
    private static final int EVENT_USERPROFILE_PULL = 2;
    private static final int EVENT_UIS_DEREGISTER = 3;
    private static final int EVENT_REPEAT = 4;
    
    /**
     * Last usable index of reRrgistPeriod, which has eight entries (0..7), so a clamped retry
     * count never runs past the table.
     */
    private static final int MAX_REGIST_COUNT = 7;
    /**
     * Retry delays in seconds, picked by mRepeatCount: the first retry waits 5 s, the second 10 s,
     * and every one from the eighth on waits 640 s.
     */
    private static final int[] reRrgistPeriod =
    { 5, 10, 20, 40, 80, 160, 320, 640 };
    /**
     * Push task identifiers from a PROFILE_REQUEST broadcast; repeatQuery sends them again while
     * fromPush is set.
     */
    private String mTokenid = null;
    private String mTaskid = null;
    private String mUisServer;
    Context mContext = null;
    /**
     * Session cookie returned by registration; while it is empty, postProfileQuery registers first
     * instead of pulling the profile.
     */
    private String mSessionId;
    /**
     * Held between the profile reply and parseProfile, and saved per user only after a successful
     * parse, so a failed save leaves the previous If-Modified-Since value in place.
     */
    private String mTimeStamp;//UIS返回的时间戳
    private int mHttpRetCode;// HTTP错误码
    private byte[] mXmlRspData;// xml消息内容
    /**
     * Mark whether the current query came from a login or from a push request; sendErrorBroadcast
     * clears them, and a non-zero login mode resets both.
     */
    private boolean fromLogin = false;
    private boolean fromPush = false;
    /**
     * Count of retries scheduled since the last non-503 profile reply; it selects the next delay
     * from reRrgistPeriod.
     */
    private int mRepeatCount = 0;
    private UserLogin mUserLogin = null;
    private UserLogin.PostUser mCurrUser = null;
    private UserProfileProcessReceiver mUserProfileProcessReceiver;

    /**
     * Set on the first unchanged notice; nothing in this class sets it back to false, so only one
     * PROFILE_UNCHANGED broadcast goes out per instance.
     */
    private boolean mIsNotifyProfileChange;

    /**
     * Registers the receiver right away, and only senders that hold READ_USER_STATE can reach it;
     * onDestroy must be called to unregister it.
     */
    public UserProfileProcess(Context context, UserLogin userLogin)
    {
        mContext = context;
        mUserLogin = userLogin;

        mUserProfileProcessReceiver = new UserProfileProcessReceiver();

        IntentFilter filter = new IntentFilter("lte.trunk.action.TOKEN_UPDATE");
        filter.addAction("lte.trunk.action.PROFILE_REQUEST");
        filter.addAction("lte.trunk.action.USER_LOGIN");
        filter.addAction("lte.trunk.action.USER_LOGOUT");

        mContext.registerReceiver(mUserProfileProcessReceiver, filter,
                "lte.trunk.permission.READ_USER_STATE", null);
    }

    @Override
    public void handleMessage(Message msg)
    {

        // Each case runs one step of the flow: register, then pull, then the optional deregister,
        // with EVENT_REPEAT restarting the cycle after a delay.
        switch (msg.what)
        {
        case EVENT_UIS_REGISTER:
            MyLog.i(TAG, "handleMessage EVENT_UIS_REGISTER");
            String token = DataStoreUtils.getString("RUNTIME_PUSHTOKEN_ID", null);
            // Registration needs the push token, so this message re-posts itself every second
            // until the token has been stored.
            if (TextUtils.isEmpty(token))
            {
                sendEmptyMessageDelayed(EVENT_UIS_REGISTER, 1000);
                break;
            }
            volleyProcessRegisterUis();
            break;
        case EVENT_USERPROFILE_PULL:
            MyLog.i(TAG, "handleMessage EVENT_USERPROFILE_PULL");
            volleyProcessQueryProfile();
            break;
        case EVENT_UIS_DEREGISTER:
            MyLog.i(TAG, "handleMessage EVENT_UIS_DEREGISTER");
            volleyProcessDeRegisterUis();
            break;
        case EVENT_REPEAT:
            MyLog.i(TAG, "handleMessage EVENT_REPEAT");
            // Drops any other pending repeat first, so one repeatQuery call cannot be followed by
            // a second, queued one.
            removeMessages(EVENT_REPEAT);
            repeatQuery();
            break;
        default:
            break;

        }

        super.handleMessage(msg);
    }

    /**
     * Mode 0 means an online login, which starts a fresh registration; any other mode, including
     * the receiver's default of 1 when the extra is missing, clears the flags and session and
     * stops.
     */
    public void handleRegister(int mode)
    {
        if (mode != 0)
        {
            MyLog.i(TAG, "receive offline broadcast Login mode=" + mode);
            fromLogin = false;
            fromPush = false;
            mSessionId = null;
            return;
        }

        // With no suitable network nothing is sent and no retry is scheduled; the flow waits for
        // the next broadcast.
        if (!NetHelper.isNetworkMatchOrNewedV40())
        {
            return;
        }

        MyLog.i(TAG, "post request form login");
        fromLogin = true;
        mSessionId = null;
        postProfileQuery();
    }

    /**
     * Unregisters the receiver taken in the constructor; calling it twice makes unregisterReceiver
     * throw IllegalArgumentException.
     */
    public void onDestroy()
    {
        MyLog.i(TAG, "UserProfileProcess onDestroy");
        mContext.unregisterReceiver(mUserProfileProcessReceiver);
    }

    /**
     * Chooses the entry step from the session state: with no session id it registers first, and
     * registration then queues the profile pull itself.
     */
    private void postProfileQuery()
    {
        MyLog.i(TAG, "enter queryProfile");
        if (TextUtils.isEmpty(mSessionId))
        {
            sendEmptyMessage(EVENT_UIS_REGISTER);
        }
        else
        {
            sendEmptyMessage(EVENT_USERPROFILE_PULL);
        }

    }

    /**
     * Gives the If-Modified-Since value only when a saved profile for this user can be loaded, so
     * a missing profile file makes the server send the full profile again.
     */
    private String getTimeStamp()
    {
        UserProfileXml userProfileXml = new UserProfileXml();
        // Reads mCurrUser.userISDN, so the receiver must have set mCurrUser by a login or token
        // update before any profile request builds its headers.
        if (userProfileXml.loadUserProfile(mContext, mCurrUser.userISDN) == null)
        {
            return null;
        }

        String timeStampKey = "STORE_USER_TIME_STAMP_" + mCurrUser.userISDN;
        String timeStamp = DataStoreUtils.getString(timeStampKey, null);
        if (timeStamp == null)
        {
            MyLog.i(TAG, "timeStamp is null.");
        }

        return timeStamp;
    }

    /**
     * Ends a retry cycle: it resets the backoff to the first 5 s delay and cancels any pending
     * EVENT_REPEAT; it is called after every non-503 reply to the profile query.
     */
    private void sendResultBroadcast()
    {
        mRepeatCount = 0;
        removeMessages(EVENT_REPEAT);
    }

    /**
     * Schedules one retry and advances the backoff; for example, a count of 3 waits 40 s and
     * leaves 4, and a count of 9 is clamped to 7 and waits 640 s.
     */
    private void sendRepeatMsg()
    {
        MyLog.i(TAG, "sendRepeatMsg");
        if (mRepeatCount > MAX_REGIST_COUNT)
        {
            mRepeatCount = MAX_REGIST_COUNT;
        }
        sendEmptyMessageDelayed(EVENT_REPEAT, reRrgistPeriod[mRepeatCount] * 1000);
        mRepeatCount++;
    }

    /**
     * Clears whichever origin flag is set and logs the failure; the last line is logged for every
     * failure, whatever started it.
     */
    private void sendErrorBroadcast()
    {
        if (fromPush)
        {
            fromPush = false;
            MyLog.e(TAG, "UIS update error.");
        }

        if (fromLogin)
        {
            fromLogin = false;
            MyLog.e(TAG, "sendErrorBroadcast ------UIS has error.");
        }
        MyLog.e(TAG, "sendErrorBroadcast ------TOKEN_UPDATE regist has error.");
    }

    /**
     * Retries by sending a PROFILE_REQUEST broadcast, the action this class's receiver listens
     * for, instead of calling postProfileQuery directly.
     */
    private void repeatQuery()
    {
        // Retries only for an online user (login mode 0); otherwise the backoff is reset and the
        // retry chain ends here.
        if (null != mCurrUser && mCurrUser.loginMode == 0)
        {
            String iPaddress = NetHelper.getActiveIp(mContext);
            if (!TextUtils.isEmpty(iPaddress))
            {
                MyLog.i(TAG, "repeatQuery");
                Intent intent = new Intent("lte.trunk.action.PROFILE_REQUEST");
                // The push ids are added only for push-started queries, so when the receiver reads
                // them back, a login-started retry gets null for both.
                if (fromPush)
                {
                    intent.putExtra("tokenid", mTokenid);
                    intent.putExtra("taskid", mTaskid);
                }
                mContext.sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
            }
            else
            {
                MyLog.e(TAG, "Network error, query failed!");
                // With no active IP the chain stops and the backoff resets, so a later trigger
                // starts again from 5 s.
                mRepeatCount = 0;
            }

        }
        else
        {
            MyLog.i(TAG, "user is not online, cancel repeat query");
            mRepeatCount = 0;
        }

    }

    /**
     * Sent when the server answers 304 to the If-Modified-Since request.
     */
    private void notifyProfileUnchanged()
    {
        if (!mIsNotifyProfileChange)
        {
            mIsNotifyProfileChange = true;
            MyLog.i(TAG, "Profile of the user " + SensitiveInfo.toSafeText(mCurrUser.userISDN) + " unchanged.");
            Intent intent = new Intent("lte.trunk.action.PROFILE_UNCHANGED");
            intent.putExtra("userISDN", mCurrUser.userISDN);
            mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
        }
    }

    /**
     * Sent after the new profile has been saved and set on the login info; showWarning is always
     * false here.
     */
    private void notifyProfileUpdate()
    {
        MyLog.i(TAG, "Profile of the user " + SensitiveInfo.toSafeText(mCurrUser.userISDN) + " update.");
        Intent intent = new Intent("lte.trunk.action.PROFILE_UPDATE");
        intent.putExtra("userISDN", mCurrUser.userISDN);
        intent.putExtra("showWarning", false);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");
    }

    @SuppressWarnings("unused")
    private void showProfileChangeWarningDialog()
    {
        if (TextUtils.isEmpty(getTimeStamp()))
        {
            MyLog.i(TAG, "old user profile not exist, don't need to notify user.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("lte.trunk.terminal.taac.SHOW_PROFILE_CHANGE_UI");
        mContext.sendBroadcast(intent, "lte.trunk.permission.UPDATE_UI");

        if (!DeviceHelper.isTDTerminal())
        {
            Intent updateIntent = new Intent("lte.trunk.action.PROFILE_UPDATE");
            mContext.sendBroadcast(updateIntent, "lte.trunk.permission.SECURITY_MANAGER");
        }
        MyLog.i(TAG, "profileDownload show warning dialog.");
    }

    /**
     * volley向UIS服务器提交注册消息
     */
    private void volleyProcessRegisterUis()
    {
        // The URL is built from mUisServer, which is only set on a USER_LOGIN broadcast; a token
        // update that comes first would build it from null.
        String url = "https://" + mUisServer + "/userinfo/1.0/" + "login";
        XmlRequest mRegisterUisRequest =
                new XmlRequest(Request.Method.POST, url, new Response.Listener<XmlPullParser>()
                {
                    @Override
                    public void onResponse(XmlPullParser response)
                    {

                        // The status is not read from the parser; it comes from mHttpRetCode,
                        // which this request's onRetCodeObtained override stores.
                        if (mHttpRetCode == HttpURLConnection.HTTP_OK)
                        {
                            // 0 queues the profile pull and 1 (session illegal or expired) clears
                            // the session and registers again after 3 s; results 2 and 3 end the
                            // flow with no retry.
                            int ret = parseRegRspMsg(response);
                            if (0 == ret)
                            {
                                sendEmptyMessage(EVENT_USERPROFILE_PULL);
                            }
                            else if (1 == ret)
                            {
                                MyLog.i(TAG, "onResponse SESSIONID_INVALID, retry register uis");
                                mSessionId = null;
                                // 延时3秒注册uis
                                sendEmptyMessageDelayed(EVENT_UIS_REGISTER, 3000);
                            }
                        }
                        else
                            if (mHttpRetCode == HttpURLConnection.HTTP_UNAVAILABLE)
                            {
                                // A 503 on registration keeps the backoff growing, since
                                // sendResultBroadcast is not called on this path.
                                MyLog.i(TAG, "onResponse RegisterUis eUDC return 503");
                                sendRepeatMsg();
                                sendErrorBroadcast();
                                return;
                            }

                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The session is dropped, so the retry that follows goes through
                        // registration again.
                        mSessionId = null;
                        sendRepeatMsg();

                        sendErrorBroadcast();
                        MyLog.e(TAG, "onErrorResponse volleyProcessRegisterUis: " + LogUtils.toSafeException(error));

                    }
                })
                {
                    @Override
                    public byte[] getBody() throws AuthFailureError
                    {
                        // Builds the login XML from the current user's number and AAS token, the
                        // stored push token and the fixed application id 2003; getBytes uses the
                        // platform default charset, UTF-8 on Android.
                        StringBuffer sb = new StringBuffer();
                        String pushtoken =
                                DataStoreUtils.getString("RUNTIME_PUSHTOKEN_ID", null);
                        MyLog.i(TAG, "userprofile register pushtoken: " + SensitiveInfo.toSafeText(pushtoken));

                        sb.append("<Login>");

                        sb.append("<UserDN>");
                        sb.append(mCurrUser.userISDN);
                        sb.append("</UserDN>");
                        sb.append("<aasToken>");
                        sb.append(mCurrUser.aasToken);
                        sb.append("</aasToken>");
                        sb.append("<pushToken>");
                        sb.append(pushtoken);
                        sb.append("</pushToken>");
                        sb.append("<APPID>");
                        sb.append("2003");
                        sb.append("</APPID>");
                        sb.append("</Login>");
                        return sb.toString().getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        Map<String, String> headers = new HashMap<String, String>();

                        // TD terminals send a fixed UE/4.0 agent with the device model; other
                        // devices use the shared agent string.
                        if (DeviceHelper.isTDTerminal())
                        {
                            headers.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
                        }
                        else
                        {
                            headers.put("User-Agent", NetHelper.getUserAgent());
                        }

                        return headers;
                    }

                    // Keeps the cookie from the login reply as the session id that later Cookie
                    // headers send.
                    @Override
                    protected void onCookieObtained(String sessionId)
                    {
                        MyLog.e(TAG, "onCookieObtained: " + SensitiveInfo.toSafeText(sessionId));
                        mSessionId = sessionId;
                    }

                    @Override
                    protected void onRetCodeObtained(int retCode)
                    {
                        MyLog.e(TAG, "onRetCodeObtained: " + retCode);
                        mHttpRetCode = retCode;
                    }

                };
        // 设置cookies默认策略，禁止保存cookies到本地
        CookieHandler.setDefault(null);
        // Setting the default CookieHandler to null just before queueing means the session is
        // carried only through mSessionId and explicit Cookie headers.
        VolleyManager.getInstance(mContext).addToRequestQueue(mRegisterUisRequest);
    }

    /**
     * volley向UIS服务器注销注册消息
     */
    private void volleyProcessDeRegisterUis()
    {
        // Logging out ends the session whatever the server replies, so both callbacks clear
        // mSessionId.
        String url = "https://" + mUisServer + "/userinfo/1.0/" + "logout";
        XmlRequest volleyProcessDeRegisterUisRequest =
                new XmlRequest(Request.Method.POST, url, new Response.Listener<XmlPullParser>()
                {
                    @Override
                    public void onResponse(XmlPullParser response)
                    {
                        MyLog.i(TAG, "onResponse volleyProcessDeRegisterUis enter! " + response.toString());
                        mSessionId = null;
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        MyLog.e(TAG, "onErrorResponse volleyProcessDeRegisterUis: " + LogUtils.toSafeException(error));
                        mSessionId = null;

                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        Map<String, String> headers = new HashMap<String, String>();
                        // Sends the stored session id as the whole Cookie header value.
                        headers.put("Cookie", mSessionId);
                        return headers;
                    }

                };
        VolleyManager.getInstance(mContext).addToRequestQueue(volleyProcessDeRegisterUisRequest);
    }

    /**
     * volley 向UIS查询用户profile
     */
    private void volleyProcessQueryProfile()
    {
        // The pull needs a session from registration; postProfileQuery and the register listener
        // are the only paths shown that queue it.
        String url = "https://" + mUisServer + "/userinfo/1.0/" + "Profile";
        XmlRequest volleyProcessQueryProfileRequest =
                new XmlRequest(Request.Method.POST, url, new Response.Listener<XmlPullParser>()
                {
                    @Override
                    public void onResponse(XmlPullParser response)
                    {
                        MyLog.i(TAG, "onResponse volleyProcessQueryProfile enter! " + mHttpRetCode);
                        // On 200, the same parser is checked for a return code first and then
                        // handed to parseProfile, so the pull is only parsed as a profile after
                        // code 000.
                        if (mHttpRetCode == HttpURLConnection.HTTP_OK)
                        {
                            int ret = parseRegRspMsg(response);
                            if (0 == ret)
                            {
                                parseProfile(response);
                            }
                            else if (1 == ret)
                            {
                                MyLog.i(TAG, "parseProfile fail, set RESPONSE_TIME_STAMP to DC");
                                mSessionId = null;
                                sendEmptyMessageDelayed(EVENT_UIS_REGISTER, 3000);
                            }

                        }
                        else if (mHttpRetCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                        {
                            // The server reports no change since the If-Modified-Since time, so
                            // nothing is saved and the stored timestamp stays as it is.
                            MyLog.i(TAG, "eUDC return RESPONSE_NO_UPDATE");
                            notifyProfileUnchanged();
                        }
                        else
                            if (mHttpRetCode == HttpURLConnection.HTTP_UNAVAILABLE)
                            {
                                MyLog.i(TAG, "onResponse QueryProfile eUDC return 503");
                                sendRepeatMsg();
                                sendErrorBroadcast();
                                return;
                            }
                        // Every non-503 reply, including codes 2 and 3 and unmatched statuses,
                        // ends the retry cycle.
                        sendResultBroadcast();
                    }
                }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        MyLog.e(TAG, "onErrorResponse volleyProcessQueryProfile: " + LogUtils.toSafeException(error));
                        MyLog.e(TAG, "onErrorResponse statusCode: " + mHttpRetCode);

                        // A network error or a failing status from Volley retries with backoff but
                        // keeps the session, so the retry goes straight to the pull.
                        sendRepeatMsg();
                        sendErrorBroadcast();
                    }
                })
                {
                    @Override
                    public byte[] getBody() throws AuthFailureError
                    {
                        // The body names only the user; the session and the conditional time
                        // travel in the headers.
                        StringBuffer sb = new StringBuffer();
                        sb.append("<Request>");

                        sb.append("<UserDN>");
                        sb.append(mCurrUser.userISDN);
                        sb.append("</UserDN>");
                        sb.append("</Request>");
                        return sb.toString().getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", mSessionId);
                        // The request is sent as POST, and this header asks the server to treat it
                        // as a GET.
                        headers.put("X-HTTP-Method-Override", "GET");
                        // A conditional pull only when a saved profile and a timestamp exist,
                        // which lets the server answer 304.
                        String localtime = getTimeStamp();
                        if (!TextUtils.isEmpty(localtime))
                        {
                            headers.put("If-Modified-Since", localtime);

                        }
                        if (DeviceHelper.isTDTerminal())
                        {
                            headers.put("User-Agent", "UE/4.0(" + DeviceHelper.MODEL + ")");
                        }
                        else
                        {
                            headers.put("User-Agent", NetHelper.getUserAgent());
                        }
                        return headers;
                    }

                    @Override
                    protected void onRetCodeObtained(int retCode)
                    {
                        mHttpRetCode = retCode;
                    }

                    @Override
                    protected void onTimestampObtained(String timestamp)
                    {
                        mTimeStamp = timestamp;
                    }

                    @Override
                    protected void onXmlResponseDataObtained(byte[] xmlResponseData)
                    {
                        mXmlRspData = xmlResponseData.clone();

                    }

                };
        // Caching is turned off so that each pull reaches the server and a 304 means the server
        // judged the profile unchanged.
        volleyProcessQueryProfileRequest.setShouldCache(false);
        VolleyManager.getInstance(mContext).addToRequestQueue(volleyProcessQueryProfileRequest);
    }
    
    /**
     * parseRegRspMsg
     * 
     * @param xmlResp
     *            xmlpull
     * @return ret
     *         <ul>
     *         <li>success 0
     *         <li>session id invalid 1
     *         <li>parse error or AAS token invalid 2
     *         <li>other return code 3
     *         </ul>
     */

    private int parseRegRspMsg(XmlPullParser xmlResp)
    {
        // Walks the events to the first return_code tag and maps its text to a result; for
        // example, a reply holding <return_code>103</return_code> returns 1.
        MyLog.i(TAG, "enter parseRegRspMsg()");
        if (null == xmlResp)
        {
            MyLog.e(TAG, "response body is null");
            return 2;
        }
        try
        {
            int mXmlEventType = xmlResp.getEventType();
            String attr;
            // Tag names match in any case, but codes must match exactly; text events have a null
            // name and never match.
            while (mXmlEventType != XmlResourceParser.END_DOCUMENT)
            {
                attr = xmlResp.getName();
                MyLog.i(TAG, "attr = " + attr);
                if (mXmlEventType == XmlResourceParser.START_TAG)
                {
                    if ("return_code".equalsIgnoreCase(attr))
                    {
                        MyLog.i(TAG, "parse profileRsp find <return_code>");
                        String res = xmlResp.nextText();// 捕获标签内容
                        // Only the first return_code tag counts, since every branch below returns
                        // at once.
                        if ("000".equals(res))// 000 query profile success.
                        {
                            MyLog.i(TAG, "parseRegRspMsg successfully!");
                            return 0;
                        }
                        else if ("100".equals(res))
                        {// 100 AAStoken invalid
                            // Code 100 asks for a new AAS token; a later TOKEN_UPDATE broadcast
                            // with type 1 starts registration again.
                            MyLog.i(TAG, "aastoken need update");
                        
                            Intent intent = new Intent("lte.trunk.action.TOKEN_OVERDUE");
                            intent.putExtra("AASTokenType", "1");
                            intent.putExtra("ModuleType", "UIS");
                            mContext.sendBroadcast(intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
                            return 2;
                        }
                        else if ("102".equals(res))// illegal sessionid
                        {
                            MyLog.i(TAG, "sessionId is illegal");
                            return 1;
                        }
                        else if ("103".equals(res))// sessionid overdued
                        {
                            MyLog.i(TAG, "sessionId is overdue");
                            return 1;
                        }
                        else
                        {
                            // Any other code, such as "101" or an empty text, is reported as 3.
                            MyLog.i(TAG, "<return_code> = " + res);// Request
                                                                   // Error
                            return 3;
                        }
                    }
                }
                mXmlEventType = xmlResp.next();
            }
        } catch (XmlPullParserException ex)
        {
            MyLog.e(TAG, ex.toString());
        } catch (IOException exIo)
        {
            MyLog.e(TAG, exIo.toString());
        }
        // Reached when no return_code tag is found or the XML cannot be read; callers treat 2 as a
        // stop with no retry.
        return 2;
    }

    /**
     * parseProfile
     * 
     * @param response
     *            response
     * @return valid
     *         <ul>
     *         <li>有效 true
     *         <li>无效 false
     *         </ul>
     */
    private boolean parseProfile(XmlPullParser response)
    {
        // Parses the pull reply into a bundle, saves the raw reply bytes under the user's number,
        // publishes the bundle to the login info, then notifies and stores the timestamp; callers
        // ignore the result.
        MyLog.i(TAG, "enter parseProfile");
        UserProfileXml userProfileXml = new UserProfileXml();
        Bundle profileBundle = userProfileXml.parseXml(response);

        if (null == profileBundle)
        {
            MyLog.e(TAG, "parseProfile: parseXml msg error!");
            return false;
        }
        else
        {
            MyLog.i(TAG, "parseProfile: update userprofile to file!");
            // 保存原始xml文件到本地
            boolean save = userProfileXml.saveUserProfile(mContext, mCurrUser.userISDN, mXmlRspData);
            // The bundle is set before the save result is checked, so the in-memory profile
            // changes even when writing the file fails.
            mUserLogin.mUserLoginInfo.setUserProfile(profileBundle);
            // A failed save returns before the update broadcast, the crypt card check and the
            // timestamp store, so the next pull is not made conditional on this reply.
            if (!save)
            {
                MyLog.e(TAG, "parseProfile: update userprofile to file fail!");
                return false;
            }
        }

        // Only after a save that succeeded are listeners told, and the crypt card check then runs
        // against the new profile.
        notifyProfileUpdate();

        mUserLogin.checkCryptCardByProfile();

        MyLog.i(TAG, "parseProfile success!");
        // 成功后存储时间戳
        String timeStampKey = "STORE_USER_TIME_STAMP_" + mCurrUser.userISDN;
        // The per-user key matches the one getTimeStamp reads for the next If-Modified-Since
        // header.
        DataStoreUtils.setString(timeStampKey, mTimeStamp);

        return true;
    }

    /**
     * Turns the four registered broadcasts into state changes and queued steps on the outer
     * handler.
     */
    private class UserProfileProcessReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null intent gets no action; it only logs and reports a failure.
            if (intent == null)
            {
                MyLog.e(TAG, "undering a attack");
                sendErrorBroadcast();
                return;
            }
            else
            {
                String action = intent.getAction();
                MyLog.i(TAG,
                        "UserProfileProcessReceiver action is---------------"
                                + action);

                if ("lte.trunk.action.TOKEN_UPDATE".equals(action))
                {
                    String tokenOverdueType =
                            intent.getStringExtra("AASTokenType");// 获取token类型

                    // Only AAS token updates (type 1) restart registration; the current user is
                    // re-read first so that the new token goes into the login body.
                    if ("1".equals(tokenOverdueType))
                    {// AASTOKEN
                        MyLog.i(TAG, "update token form push");
                        mCurrUser =
                                mUserLogin.mUserLoginInfo.getCurrentUser();
                        sendEmptyMessage(EVENT_UIS_REGISTER);
                    }
                }
                else if ("lte.trunk.action.PROFILE_REQUEST".equals(action))
                {
                    MyLog.i(TAG, "post request form push");
                    // Push requests, and retries from repeatQuery, keep the current session if one
                    // exists and go straight to the pull.
                    fromPush = true;
                    mTokenid = intent.getStringExtra("tokenid");
                    mTaskid = intent.getStringExtra("taskid");
                    postProfileQuery();
                }
                else if ("lte.trunk.action.USER_LOGIN".equals(action))// 用户登录
                {
                    // Login sets the user and server address that every later request uses, then
                    // hands the mode to handleRegister.
                    int loginMode =
                            intent.getIntExtra("loginMode", 1);
                    mCurrUser =
                            mUserLogin.mUserLoginInfo.getCurrentUser();
                    mUisServer =
                            SMManager.getDefaultManager().getUserRspValue("UserServer");
                    handleRegister(loginMode);
                }
                // User logout 清除session Id
                else if ("lte.trunk.action.USER_LOGOUT".equals(action))
                {
                    MyLog.i(TAG, "user logout, clear session Id.");
                    // Clearing the session means the next query registers again, and no deregister
                    // request is sent from here.
                    mSessionId = null;
                }

            }

        }

    }
}
