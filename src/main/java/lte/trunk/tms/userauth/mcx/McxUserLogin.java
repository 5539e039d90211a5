/*
 * Signs a user in to an identity server through an authorization-code exchange with PKCE, then
 * keeps the resulting tokens fresh and publishes login and profile broadcasts. Server endpoints,
 * client parameters and auxiliary server addresses come from an initial UE configuration XML read
 * through CMManager. Each HTTP step is a Volley GET or POST tagged by an integer type (7 auth
 * request, 13 login form, 8 credential post, 12 redirect follow, 14 authorize form, 9 token, 10
 * refresh, 11 init config). Its callbacks record the status code, cookies and redirect location
 * into shared fields that the matching response handler then reads. Each handler posts an event to
 * the inner McxAuthStateMachine, which moves through request, user-password and token states to
 * success or failure and issues the next request. Values learned along the way (token fields,
 * redirect query parameters, id_token claims, server addresses) accumulate in mUserRspMap, which
 * getUserRspValue and getUserLoginInfo expose.
 */
package lte.trunk.tms.userauth.mcx;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.sdk.log.LogUtils;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.utils.WbApi;
import lte.trunk.tms.common.utils.statemachine.State;
import lte.trunk.tms.common.utils.statemachine.StateMachine;
import lte.trunk.tms.common.volley.StringXmlRequest;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.common.xpath.XPathSelector;
import lte.trunk.tms.userauth.TDDevUserLogin;
import lte.trunk.tms.userauth.UserLogin;
import lte.trunk.tms.userauth.info.UserProfileXml;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends class UserLogin. It implements protocol and interface of
 * eps IdMS dock server
 */
public class McxUserLogin extends UserLogin {

    // xcap application usage
    private static final String CMS_XCAP_IDMS_AUTH_URI = "//idms-auth-endpoint/text()";

    /**
     * XPath for the token endpoint text; it is joined with the auth endpoint selector into one "|"
     * union, and the code takes the first selected value as the auth URI and the second as the
     * token URI.
     */
    private static final String CMS_XCAP_IDMS_TOKEN_URI = "//idms-token-endpoint/text()";

    /**
     * Read only in the offline branch of getIdmsAuthInfoFromInitCfg; when it yields a value,
     * getHttpServerUri(8) posts credentials there instead of to the action URL parsed from the
     * login form.
     */
    private static final String CMS_XCAP_IDMS_LOGIN_URI = "//idms-login-endpoint/text()";

    /**
     * This and the next three selectors are used only for the offline init config, where client
     * id, client secret, redirect URI and scope are read from the file instead of being set in
     * code.
     */
    private static final String CMS_XCAP_IDMS_CLIENT_ID_URI = "//client_id/text()";

    private static final String CMS_XCAP_IDMS_CLIENT_SECRET_URI = "//client_secret/text()";

    private static final String CMS_XCAP_IDMS_REDIRECT_URI = "//redirect_uri/text()";

    private static final String CMS_XCAP_IDMS_SCOPE_URI = "//scope/text()";

    /**
     * Selects the MrsServer address from the user profile XML; getUserProfileInfoFromCfg copies a
     * non-empty result into mUserRspMap under the key "MrsServer".
     */
    private static final String CMS_XCAP_MRS_SERVER_URI = "//MrsServer/text()";

    private static final String CMS_XCAP_HTTPPROXY_URI = "//http-proxy/text()";

    /**
     * Organization text from the user profile; when present it is wrapped in a Department element
     * and appended to the merged profile XML.
     */
    private static final String CMS_XCAP_DEPARTMENT_URI = "//MissionCriticalOrganization/text()";

    /**
     * GMS HTTP proxy address, handled like the CMS proxy but with a different QoS type and stored
     * as "gms_http_proxy".
     */
    private static final String GMS_XCAP_HTTPPROXY_URI = "//gms-http-proxy/text()";

    /**
     * Selects the private profile fragment that getWatermark rewrites into a ProfileRsp document;
     * without it getUserProfileInfoFromCfg fails.
     */
    private static final String CMS_XCAP_WATERMARK_URI = "mcptt-user-profile//privateprofile";

    /**
     * Selects the actions fragment that getPrivateAuthor cleans and that is spliced into the
     * ProfileRsp document just before its closing tag.
     */
    private static final String CMS_XCAP_PRIVATE_AUTHOR_URI = "mcptt-user-profile//actions";

    /**
     * Minimum number of values the six-part offline union selector must return (auth URI, token
     * URI, client id, secret, redirect URI, scope); fewer makes getIdmsAuthInfoFromInitCfg fail.
     */
    private static final int PLUGTEST_INIT_FILE_LENGTH = 6;

    /**
     * Kick-out codes received as a numeric string in handleKickout; each value selects the error
     * code stored on the user there and the label printed by getKickOutDescribe.
     */
    public static final int KICKOUT_TYPE_DUPLICATE_LOGIN = 0;

    public static final int KICKOUT_TYPE_PASSWORD_RESET = 1;

    public static final int KICKOUT_TYPE_LOCKED = 2;

    public static final int KICKOUT_TYPE_FORBIDDENED = 3;

    public static final int KICKOUT_TYPE_USER_DELETED = 4;

    public static final int KICKOUT_TYPE_DEVICE_DELETED = 5;

    public static final int KICKOUT_TYPE_OTHER = 6;

    /**
     * Absolute authorization endpoint; besides being the base of the auth request query built by
     * getUrl, it is the base against which relative redirect locations and form actions are
     * resolved, and it is the target of the authorize form post (type 14).
     */
    private String mIdmsAuthUri;

    private String mIdmsTokenUri;

    /**
     * Set only from the offline init config; when non-empty it wins over mLoginUri as the
     * credential post target.
     */
    private String mIdmsLoginUri;

    /**
     * When non-empty it is preferred over the SM server logout URL in getHttpServerUri(3).
     */
    private String mIdmsLogoutUri;

    /**
     * When non-empty it is preferred over the SM server modify-password URL in
     * getHttpServerUri(5).
     */
    private String mIdmsModPwdUri;

    /**
     * Host and port of the identity server; handleDeviceLoginResult replaces it with the AAS host
     * plus port 9013, and the online init-config branch builds redirect_uri from it.
     */
    private String mIdmsAddr = "192.168.2.10:9013";

    /**
     * Absolute URL of the login form action, resolved in responseMcxAuthRequest; second choice for
     * the credential post after mIdmsLoginUri.
     */
    private String mLoginUri;

    /**
     * Input names of the login form mapped to their page values; username and password entries are
     * kept empty here and filled from mUser only when getHttpParams(8) builds the post body.
     */
    private Map<String, String> mInputNameValueMap = new HashMap<String, String>();

    /**
     * Fields of the authorize confirmation form collected by response302GetCode and posted
     * unchanged by getHttpParams(14); cleared before each collection.
     */
    private Map<String, String> mInputAuthorizeMap = new HashMap<String, String>();

    /**
     * Eight random bytes per auth request; as hex they give the 16-character state value that must
     * come back in the redirect.
     */
    private byte[] randomBytes = new byte[8];

    /**
     * Default client id, overwritten by both branches of getIdmsAuthInfoFromInitCfg; sent in the
     * auth query, token and refresh bodies and in the Basic header.
     */
    private String client_id = "mcptt_client";

    /**
     * Joined with client_id as "client_id:client_mark" and Base64-encoded into the Basic
     * Authorization header of token and refresh requests.
     */
    private String client_mark; // client secret

    /**
     * Space-separated scope list; getParams1 encodes the spaces as %20 for the auth query, while
     * the token and refresh bodies send it as is.
     */
    private String scope = "openid 3gpp:mcptt:ptt_server 3gpp:mcptt:config_management_server";

    /**
     * Default redirect URI, replaced by the init config; it is sent in the auth query and again in
     * the token request body.
     */
    private String redirect_uri = "http://httpbin.org/get";

    /**
     * Authentication context value sent unchanged in every auth request query.
     */
    private String acr_values = "3gpp:acr:password";

    /**
     * Twenty-four random bytes per auth request; as hex they give a 48-character PKCE code
     * verifier.
     */
    private byte[] randomCodeVerifyBytes = new byte[24];

    /**
     * Regenerated by every getParams1 call; its SHA-256 challenge goes in the auth query and the
     * verifier itself in the token request, so the two must come from the same call.
     */
    private String code_verifier;

    /**
     * State sent in the auth request; parseCodeAndUpdateMachine accepts a returned code only when
     * the redirect's state matches it ignoring case.
     */
    private String request_state;

    /**
     * Authorization code taken from the redirect after state validation; getHttpServerUri(9)
     * refuses to build a token request while it is empty.
     */
    private String code_authentication;

    /**
     * Set by token and refresh responses and cleared on logout and kick-out; its emptiness decides
     * whether a refresh can be built, whether network connect starts a login and how
     * startLoginByDevLoginResult restarts.
     */
    private String access_token;

    /**
     * Starts at 1, so the refresh alarm computed from it is 1000 ms until a token response
     * supplies the real lifetime.
     */
    private long expires_in = 1; // token lifetime in seconds, used for the refresh timer

    private String id_token;

    /**
     * Parsed JSON payload of id_token, rebuilt by updateIdTokenFromIdms and null whenever there is
     * no id_token or its payload does not parse.
     */
    private JSONObject mJsonIdToken;

    /**
     * Sent back as the refresh_token parameter of the refresh request (type 10) and replaced by
     * each refresh response.
     */
    private String refresh_token;

    /**
     * Overwritten by every cookie callback except the one for the auth request, and set to null
     * when a GET request fails.
     */
    private String rawCookies; // a original cookies return by idms server

    /**
     * Cookie name=value pieces gathered during one auth flow, without duplicates;
     * getCookiesFromCache joins them for the credential post and the modify-password request, and
     * handleAuthRequest empties the list before each new flow.
     */
    private List<String> mAuthCookiesList;

    /**
     * Cookie from the auth request response, replayed when fetching the login form (type 13) so
     * both requests share a server session.
     */
    private String mAuthRequestCookie = null;

    /**
     * Redirect location of the auth request; responseMcxAuthRequest checks it for "error=" and
     * otherwise uses it as the login form URL.
     */
    private String mAuthRequestRedirectUri = null;

    /**
     * Most recent cookie from any request other than the auth request, replayed on the redirect
     * follow (12) and authorize form post (14).
     */
    private String mLoginFromCookie = null;

    /**
     * Redirect location of any request other than the auth request; parseCodeAndUpdateMachine
     * reads the code, state or RetCode from it, and it is the URL followed by type 12.
     */
    private String mRedirectUrl = null;

    /**
     * How long, in elapsedRealtime milliseconds, a fetched login form stays reusable by
     * handleManualLogin before a fresh auth request is forced.
     */
    private static final int REQ_TIME_OUT = 9 * 60 * 1000; // 9 minutes

    /**
     * HTTP status recorded by the request callbacks and read by the response handlers, where 301
     * or 302 selects the redirect path; reset to -1 before auth requests and credential posts.
     */
    private int mRetCode = -1;

    /**
     * Created and registered only when the flow is not against a third-party identity server;
     * onDestroy unregisters it only if it exists.
     */
    private BroadcastReceiver mUserProfileChangeReceiver;

    /**
     * When true, no profile receiver is registered, device parameters are left out of the auth
     * query, and a network connect without a token starts a login; handleDeviceLoginResult clears
     * it on a successful device login.
     */
    private boolean mUse3rdIdms = false;

    /**
     * Together with mUse3rdIdms it suppresses the Basic header; on its own it drops the PKCE
     * challenge from the auth query and the code_verifier from the token body.
     */
    private boolean mNoneClientSecret = false;

    private boolean mUseAuthRequestCookie = false;

    private boolean mUseUrlEncodeRedirectUri = true;

    private boolean mUseUrlEncodeScope = true;

    /**
     * Chooses the plugtest user profile and plugtest init config instead of the MCPTT ones.
     */
    private boolean mUseOfflineProfile = false;

    /**
     * Whether a stored profile was produced; set by onlineLoginDone and set to true by the first
     * profile-change broadcast.
     */
    private boolean mIsProfileExisted = false;

    /**
     * Set when a successful device login was put on hold because the crypto card check failed;
     * prepareUserInfoForLogin then resumes the login path and clears it.
     */
    private boolean isDeviceLoginResultSuspended = false;

    private int mRetryLoginCnt;

    private McxAuthStateMachine mStateMachine;

    private HashMap<String, String> mUserRspMap; // response map, such as RetCode

    /**
     * Flags are read from initCfg before the receiver registration and the state machine start,
     * because the receiver depends on mUse3rdIdms and the machine's handlers read the other flags.
     */
    public McxUserLogin(Context context, Bundle initCfg) {
        super(context);
        MyLog.i(getTag(), "McxUserLogin constructor, initCfg: " + initCfg);
        if (null != initCfg && !initCfg.isEmpty()) {
            for (String key : initCfg.keySet()) {
                // Keys match by substring and the first matching branch wins, so a key such as
                // "cfg_Use3rdIdms" sets mUse3rdIdms; a missing or non-boolean value reads as
                // false, which switches off the two encode flags that otherwise default to true.
                if (key.contains("Use3rdIdms")) {
                    mUse3rdIdms = initCfg.getBoolean(key, false);
                } else if (key.contains("UseOfflineProfile")) {
                    mUseOfflineProfile = initCfg.getBoolean(key, false);
                } else if (key.contains("EncodeScope")) {
                    mUseUrlEncodeScope = initCfg.getBoolean(key, false);
                } else if (key.contains("EncodeRedirectUri")) {
                    mUseUrlEncodeRedirectUri = initCfg.getBoolean(key, false);
                } else if (key.contains("NoneClientSecret")) {
                    mNoneClientSecret = initCfg.getBoolean(key, false);
                } else if (key.contains("AuthRequestCookie")) {
                    mUseAuthRequestCookie = initCfg.getBoolean(key, false);
                }
            }
        }
        MyLog.i(getTag(), "McxUserLogin constructor, initCfg: " + mUse3rdIdms + ", "
                + mUseOfflineProfile + ", " + mUseUrlEncodeScope + ", "
                + mUseUrlEncodeRedirectUri);

        // The profile-change receiver is needed only for the platform's own identity server, whose
        // profile arrives through CM broadcasts.
        if (!mUse3rdIdms) {
            registerUserProfileChange();
        }

        // The response map and cookie list are created before the state machine starts, since its
        // handlers and the request callbacks use them.
        mUserRspMap = new HashMap<>();
        mAuthCookiesList = new ArrayList<>();
        mStateMachine = new McxAuthStateMachine();
        mStateMachine.start();
        mUserRspMap.clear();
    }

    /**
     * Uses all flag defaults: own identity server, online profile, both URL encodings on, client
     * secret and PKCE in use.
     */
    public McxUserLogin(Context context) {
        this(context, null);
    }

    @Override
    public void onDestroy() {
        if (null != mUserProfileChangeReceiver) {
            // Only registered when mUse3rdIdms was false at construction, hence the null check
            // before unregistering.
            mContext.unregisterReceiver(mUserProfileChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public String getTag() {
        return "McxUserLogin";
    }

    /**
     * Registers a receiver that, on a profile update or first profile initialization, rebuilds the
     * stored user profile from CM, compares it with the previous copy and tells listeners whether
     * it changed.
     */
    private void registerUserProfileChange() {
        // Register broadcast of user profile update.
        mUserProfileChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null == intent) {
                    MyLog.e(getTag(), "intent is null, undering a attack");
                    return;
                }

                String action = intent.getAction();
                MyLog.i(getTag(), "UserProfileChangeReceiver action is---------------" + action);
                // The previous profile must be loaded before getUserProfileInfoFromCfg runs,
                // because that call overwrites the stored profile under the same user name.
                if ("lte.trunk.action.USER_PROFILE_UPDATE".equals(action)
                        || "lte.trunk.action.USER_PROFILE_INITIALIZED".equals(action)) {
                    // Broadcast profile update.
                    /**
                     * send user profile broadcast when: 1. profile update. 2. first profile
                     * initialize.
                     */
                    Bundle oldUserProfile = new UserProfileXml()
                            .loadUserProfile(mContext, mUser.getUserName());

                    // When the new profile cannot be built (no profile XML, or no watermark or
                    // actions section) neither the update nor the unchanged broadcast is sent, but
                    // the stored time stamp is still cleared below.
                    if (true == getUserProfileInfoFromCfg()) {
                        Bundle newUserProfile = mUserLoginInfo.getUserProfile();

                        if (isUserProfileChange(newUserProfile, oldUserProfile)) {
                            MyLog.i(getTag(), "Profile of the user "
                                    + SensitiveInfo.toSafeText(mUser.getUserName()) + " update.");

                            Intent intent1 = new Intent("lte.trunk.action.PROFILE_UPDATE");
                            intent1.putExtra("userISDN", mUser.getUserName());

                            // Both branches send showWarning false; the else branch also records
                            // that a profile now exists, so later updates take the first branch.
                            if (true == mIsProfileExisted) {
                                // Profile updated.
                                intent1.putExtra("showWarning", false);
                            } else {
                                // First profile.
                                intent1.putExtra("showWarning", false);
                                mIsProfileExisted = true;
                            }

                            // Only receivers holding READ_USER_STATE get the broadcast.
                            mContext.sendBroadcast(intent1, "lte.trunk.permission.READ_USER_STATE");
                            checkCryptCardByProfile();
                        } else {
                            MyLog.i(getTag(), "Profile of the user "
                                    + SensitiveInfo.toSafeText(mUser.getUserName()) + " unchanged.");
                            // Broadcast profile unchanged.
                            Intent intent1 = new Intent("lte.trunk.action.PROFILE_UNCHANGED");
                            intent1.putExtra("userISDN", mUser.getUserName());
                            mContext.sendBroadcast(intent1, "lte.trunk.permission.READ_USER_STATE");
                        }
                    }

                    MyLog.i(getTag(), "delete user "
                            + SensitiveInfo.toSafeText(mUserLoginInfo.getUserIsdn())
                            + " time stamp.");

                    // Writing null to the per-ISDN time stamp key drops the stored value after
                    // every profile broadcast, changed or not.
                    DataStoreUtils.setString(
                            "STORE_USER_TIME_STAMP_" + mUserLoginInfo.getUserIsdn(),
                            null);
                }
            }
        };

        // register user profile receiver
        IntentFilter filter = new IntentFilter("lte.trunk.action.USER_PROFILE_UPDATE");

        filter.addAction("lte.trunk.action.USER_PROFILE_INITIALIZED");

        // Registered with the CM_SERVICE permission, so only senders holding that permission can
        // deliver these actions.
        mContext.registerReceiver(mUserProfileChangeReceiver, filter,
                "lte.trunk.permission.CM_SERVICE", null);
    }

    /**
     * Treats an empty or missing bundle on either side, a size difference, or any key whose old
     * string differs from the new one as a change; for example {a:1,b:2} against {a:1,b:3} differs
     * at b and returns true, while equal sizes and values return false.
     */
    private boolean isUserProfileChange(Bundle newProfile, Bundle oldProfile) {
        if (null == oldProfile || oldProfile.isEmpty()) {
            MyLog.i(getTag(), "isUserProfileChange oldProfile is empty");
            return true;
        }

        if (null == newProfile || newProfile.isEmpty()) {
            MyLog.i(getTag(), "isUserProfileChange newProfile is empty");
            return true;
        }

        if (newProfile.size() != oldProfile.size()) {
            MyLog.i(getTag(), "isUserProfileChange size changed");
            return true;
        }

        for (String oldKey : oldProfile.keySet()) {
            if (!oldProfile.getString(oldKey).equals(newProfile.getString(oldKey))) {
                MyLog.i(getTag(),
                        "isUserProfileChange old and new:" + oldKey + ", "
                                + oldProfile.getString(oldKey) + ", "
                                + newProfile.getString(oldKey));
                return true;
            }
        }

        return false;
    }

    /**
     * The response body is not used here; the init config bytes were already saved by
     * onXmlResponseDataObtained, and success and failure both continue with the login decision.
     */
    private void responseInitUeCfgGet(String response) {
        MyLog.i(getTag(), "responseInitUeCfgGet: " + SensitiveInfo.toSafeText(response));
        startLoginByDevLoginResult();
    }

    /**
     * Handles the page reached by following a redirect: a further 301/302 carries the code, an
     * authorize confirmation page is filled and posted back, and any other page counts as a failed
     * login.
     */
    private void response302GetCode(String response) {
        MyLog.e(getTag(), "response302GetCode: " + SensitiveInfo.toSafeText(response));
        if (mRetCode == 302 || mRetCode == 301) {
            MyLog.i(getTag(),
                    "response302GetCode recv RetCode: " + mRetCode + "(302 or 301 is success)");
            // get id_token and retrieve the user-profile
            parseCodeAndUpdateMachine();
        } else if (!TextUtils.isEmpty(response)
                && response.contains("input name=\"authorize\" value=\"Authorize\" type=\"submit\"")) {
            // if page  contains the input: Authorize
            MyLog.i(getTag(), "response302GetCode recv Authorize form,need click Authorize ");
            // Fields named with csrf, authorize or user_oauth_approval keep their page values,
            // checkboxes are submitted as "1", and other inputs are dropped; e.g. inputs csrf=t1,
            // scope_ok (checkbox) and a text field yield {csrf:t1, scope_ok:1}.
            mInputAuthorizeMap.clear();
            XPathSelector uriSelector = new XPathSelector("//input/@name");
            List<String> input = uriSelector.selectHtmlList(response);
            MyLog.i(getTag(), "input = " + input.toString());
            for (String name : input) {
                XPathSelector uriValueSelector = new XPathSelector(
                        "//input[@name='" + name + "']/@value");
                String value = uriValueSelector.selectHtml(response);
                XPathSelector uriTypeSelector = new XPathSelector(
                        "//input[@name='" + name + "']/@type");
                String type = uriTypeSelector.selectHtml(response);
                MyLog.i(getTag(), "response302GetCode name: " + name + " ,value: " + value);
                if (name.contains("csrf") || name.contains("authorize")
                        || name.contains("user_oauth_approval")) {
                    mInputAuthorizeMap.put(name, value);
                } else {
                    if (type.contains("checkbox")) {
                        mInputAuthorizeMap.put(name, "1");
                    }
                }

            }
            // post the authorize form
            volleyMcxAuthPostMsg(14);
        } else {
            // 200OK,not jump to Authorize page means loginfail ,send LOGIN_ERROR
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_ERR);
        }
    }

    /**
     * Result of posting the authorize form: a 301/302 carries the code to parse, any other result
     * is a failed login.
     */
    private void responseClickAuthorize(String response) {
        if (mRetCode == 302 || mRetCode == 301) {
            MyLog.i(getTag(),
                    "responseClickAuthorize recv RetCode: " + mRetCode + "(302 or 301 is success)");
            // get id_token and retrieve the user-profile
            parseCodeAndUpdateMachine();
        } else {
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_ERR);
        }
    }

    /**
     * True when the device's current AAS token equals the token recorded at the last online login,
     * meaning the device login result has not changed since.
     */
    private boolean isSameResult() {
        boolean result = false;

        String devAasToken = SMManager.getDefaultManager().getDeviceAASToken();
        if (null != devAasToken && devAasToken.equals(mCurrValidDevAasToken)) {
            MyLog.i(getTag(), "isSameResult:  true");
            result = true;
        }
        return result;
    }

    /**
     * Picks how to start a login after a device login or init config fetch: nothing is done for an
     * unchanged device token; otherwise a default user with a stored password, or an existing
     * access token, first forces the machine back to its default state before sending start login.
     */
    private void startLoginByDevLoginResult() {
        if (isSameResult()) {
            return;
        }

        if (mDevLoginResp.defaultSwitch && !TextUtils.isEmpty(mDevLoginResp.defaultUserISDN)) {
            UserInfo userInfo = mUserLoginInfo.getUserInfo(mDevLoginResp.defaultUserISDN);
            if (null != userInfo) {
                String password = decryptPassword(userInfo.password, userInfo.ivresult,
                        userInfo.encryptkey, userInfo.encryptsalt);
                if (!TextUtils.isEmpty(password)) {
                    MyLog.i(getTag(), "prepareUserInfoForLogin auto login is true");
                    mStateMachine.sendMessage(McxAuthStateMachine.EVENT_FORCE_TO_DEFAULT);
                    mStateMachine.sendMessage(McxAuthStateMachine.EVENT_START_LOGIN);
                    return;
                }
            }
        }

        // With no access token the machine is expected to be idle in DefaultState, so start login
        // alone suffices; with a token it may sit in AuthSuccState, where start login is not
        // handled, hence the reset first.
        if (TextUtils.isEmpty(access_token)) {
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_START_LOGIN);
        } else {
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_FORCE_TO_DEFAULT);
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_START_LOGIN);
        }
    }

    /**
     * Turns the private profile fragment into a ProfileRsp document: the "pr:" prefixes go, and
     * true and false element values become 1 and 0, so
     * "<pr:privateprofile><pr:x>true</pr:x></pr:privateprofile>" becomes
     * "<ProfileRsp><x>1</x></ProfileRsp>".
     */
    private String getWatermark(String profileXml) {
        XPathSelector uriSelector = new XPathSelector(CMS_XCAP_WATERMARK_URI);
        String tmp = uriSelector.select(profileXml);
        if (TextUtils.isEmpty(tmp)) {
            return null;
        }
        tmp = tmp.replaceAll("pr:", "").replaceAll(">true<", ">1<").replaceAll(">false<", ">0<")
                .replaceAll("privateprofile", "ProfileRsp");

        MyLog.e(getTag(), "getWatermark: " + tmp);
        return tmp;
    }

    /**
     * Cleans the actions fragment the same way, also stripping "cp:" prefixes, so it can be
     * spliced into the ProfileRsp document; returns null when the section is absent.
     */
    private String getPrivateAuthor(String profileXml) {
        XPathSelector uriSelector = new XPathSelector(CMS_XCAP_PRIVATE_AUTHOR_URI);
        String tmp = uriSelector.select(profileXml);
        if (TextUtils.isEmpty(tmp)) {
            return null;
        }
        tmp = tmp.replaceAll("pr:", "").replaceAll("cp:", "").replaceAll(">true<", ">1<")
                .replaceAll(">false<", ">0<");
        MyLog.e(getTag(), "getPrivateAuthor: " + tmp);
        return tmp;
    }

    /**
     * Builds the user profile from the CM profile XML, stores it for the current user and loads it
     * back as the parsed Bundle on mUserLoginInfo; returns false when the XML, watermark or
     * actions section is missing.
     */
    private boolean getUserProfileInfoFromCfg() {
        CMManager cmcMgr = CMManager.getDefaultManager();

        // read user profile from CM
        String profileXml = null;

        if (mUseOfflineProfile) {
            profileXml = cmcMgr.getUEProfile(ProfileType.PLUGTESTUSER);
        } else {
            profileXml = cmcMgr.getUEProfile(ProfileType.MCPTTUSER);
        }

        if (TextUtils.isEmpty(profileXml)) {
            MyLog.e(getTag(), "getUserProfileInfoFromCfg fail: cmcMgr.getUEProfile(MCPTTUSER) == null");
            return false;
        }

        // 1. MrsServer address.
        XPathSelector uriSelector = new XPathSelector(CMS_XCAP_MRS_SERVER_URI);
        String mrsServerAddr = uriSelector.select(profileXml);
        if (!TextUtils.isEmpty(mrsServerAddr)) {
            mUserRspMap.put("MrsServer", mrsServerAddr);
            MyLog.e(getTag(), "getUserProfileInfoFromCfg MrsServer: "
                    + SensitiveInfo.toSafeText(mrsServerAddr));
        }

        uriSelector = new XPathSelector(CMS_XCAP_DEPARTMENT_URI);
        String department = uriSelector.select(profileXml);
        String Department = "";
        if (!TextUtils.isEmpty(department)) {
            Department = "<Department>" + department + "</Department>";
        }
        String watermarkStr = getWatermark(profileXml);
        String privateAuthorStr = getPrivateAuthor(profileXml);
        if (TextUtils.isEmpty(privateAuthorStr) || TextUtils.isEmpty(watermarkStr)) {
            MyLog.e(getTag(), "privateAuthorStr or watermarkStr is null");
            return false;
        }
        // Splices actions and department just before the closing tag, e.g.
        // "<ProfileRsp><x>1</x></ProfileRsp>" with actions "<actions/>" gives
        // "<ProfileRsp><x>1</x><actions/></ProfileRsp>".
        int index = watermarkStr.indexOf("</ProfileRsp>");
        String tmp = watermarkStr.substring(0, index) + privateAuthorStr + Department
                + "</ProfileRsp>";

        UserProfileXml pt = new UserProfileXml();

        // Saving and then loading through UserProfileXml turns the XML into the key/value Bundle
        // the rest of the login code reads.
        pt.saveUserProfile(mContext, mUser.getUserName(), tmp.getBytes()); // save profile in db

        Bundle profile = pt.loadUserProfile(mContext, mUser.getUserName());
        mUserLoginInfo.setUserProfile(profile);
        return true;
    }

    /**
     * Pulls server addresses from the online init config: the td-private section is stored for the
     * user and its values copied into mUserRspMap, then the SIP core and both HTTP proxies are
     * added, and QoS is built for each proxy.
     */
    private void getUserServerFromInitCfg(String xml) {
        // extract the td-private section of the init config xml
        XPathSelector uriSelector = new XPathSelector(
                "mcptt-UE-initial-configuration//*:td-private");
        String serverXml = uriSelector.select(xml);
        if (TextUtils.isEmpty(serverXml)) {
            return;
        }
        serverXml = serverXml.replaceAll("pr:", "");
        Bundle bundle = null;
        UserProfileXml userProfileXml = new UserProfileXml();
        userProfileXml.saveTdPrivateInfo(mContext, mUser.getUserName(), serverXml.getBytes());
        bundle = userProfileXml.loadTdprivateInfo(mContext, mUser.getUserName());

        if (null == bundle || bundle.isEmpty()) {
            return;
        }

        // Every td-private entry is cast to String; the values loaded by UserProfileXml are taken
        // to be strings.
        for (String key : bundle.keySet()) {
            mUserRspMap.put(key, (String) bundle.get(key));
        }

        uriSelector = new XPathSelector("//*:sip-core/text()");
        String sipCoreServer = uriSelector.select(xml);
        if (!TextUtils.isEmpty(sipCoreServer)) {
            // 1. SIP Proxy server address.
            mUserRspMap.put("SIPCoreServer", sipCoreServer);
        }

        uriSelector = new XPathSelector(CMS_XCAP_HTTPPROXY_URI);
        String httpProxyAddr = uriSelector.select(xml);
        MyLog.i(getTag(),
                "getUserServerFromInitCfg cmsHttpProxy: " + SensitiveInfo.toSafeText(httpProxyAddr));
        if (!TextUtils.isEmpty(httpProxyAddr)) {
            // 1. buildQos for http-proxy.
            String cmsHttpProxy = null;
            if (httpProxyAddr.startsWith("https://")) {
                cmsHttpProxy = httpProxyAddr.substring(8);
            } else if (httpProxyAddr.startsWith("http://")) {
                cmsHttpProxy = httpProxyAddr.substring(7);
            }
            NetHelper.buildQoS(mContext, 5, cmsHttpProxy);

            mUserRspMap.put("cms_http_proxy", cmsHttpProxy);
        }

        uriSelector = new XPathSelector(GMS_XCAP_HTTPPROXY_URI);
        String gmsHttpProxyAddr = uriSelector.select(xml);
        MyLog.i(getTag(),
                "gmsHttpProxyAddr: " + SensitiveInfo.toSafeText(gmsHttpProxyAddr));
        if (!TextUtils.isEmpty(gmsHttpProxyAddr)) {
            // 1. buildQos for http-proxy.
            String gmsHttpProxy = null;
            // Same prefix stripping as for the CMS proxy, with QoS type 12 instead of 5.
            if (gmsHttpProxyAddr.startsWith("https://")) {
                gmsHttpProxy = gmsHttpProxyAddr.substring(8);
            } else if (gmsHttpProxyAddr.startsWith("http://")) {
                gmsHttpProxy = gmsHttpProxyAddr.substring(7);
            }
            NetHelper.buildQoS(mContext, 12, gmsHttpProxy);

            mUserRspMap.put("gms_http_proxy", gmsHttpProxy);
        }
    }

    /**
     * Fills the endpoint and client fields used by the auth flow; with an InitUECfgServer from SM
     * it reads the online init config and fixes client parameters in code, otherwise it reads
     * every value from the offline plugtest config.
     */
    private boolean getIdmsAuthInfoFromInitCfg() {
        CMManager cmcMgr = CMManager.getDefaultManager();
        if (null == cmcMgr) {
            MyLog.e(getTag(), "getIdmsAuthInfoFromInitCfg fail: CMManager.getDefaultManager() == null");
            return false;
        }

        String serverAddr = SMManager.getDefaultManager().getDeviceRspValue("InitUECfgServer");

        if (!TextUtils.isEmpty(serverAddr)) {
            MyLog.i(getTag(), "InitUECfgServer valid,use online initcfg");
            String initCfgXml = cmcMgr.getUEProfile(ProfileType.MCPTTUEINIT);
            if (TextUtils.isEmpty(initCfgXml)) {
                MyLog.e(getTag(),
                        "responseInitUeCfgGet fail: cmcMgr.getUEProfile(MCPTTUEINIT) == null");
                return false;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(CMS_XCAP_IDMS_AUTH_URI);
            sb.append("|");
            sb.append(CMS_XCAP_IDMS_TOKEN_URI);
            XPathSelector uriSelector = new XPathSelector(sb.toString());

            // result has only 2 elements
            List<String> values = uriSelector.selectList(initCfgXml);

            if (null == values) {
                MyLog.e(getTag(),
                        "responseInitUeCfgGet fail: selectList return null");
                return false;
            }

            // Values from the XML may carry surrounding whitespace and line breaks, which would
            // corrupt the URLs built from them.
            mIdmsAuthUri = values.get(0).trim().replaceAll("\n", "");
            mIdmsTokenUri = values.get(1).trim().replaceAll("\n", "");

            client_id = "CLIENT_ID_PLACEHOLDER";

            client_mark = new WbApi().get3gppLoginPara(mContext);

            // The online redirect URI points at the identity server's own authorization path on
            // mIdmsAddr, so it follows the address chosen by handleDeviceLoginResult.
            redirect_uri = "https://" + mIdmsAddr + "/idms/authorization";

            scope = "openid 3gpp:mc:ptt_service 3gpp:mc:ptt_key_management_service 3gpp:mc:ptt_config_management_service 3gpp:mc:ptt_group_management_service";

            //response InitUECfgGet also includes CMSServer and GmsServer addresses in online initcfg.
            getUserServerFromInitCfg(initCfgXml);
        } else {
            MyLog.i(getTag(), "InitUECfgServer invalid,use offline initcfg");
            String initCfgXml = cmcMgr.getUEProfile(ProfileType.PLUGTESTINIT);
            if (TextUtils.isEmpty(initCfgXml)) {
                MyLog.e(getTag(),
                        "getIdmsAuthInfoFromInitCfg fail: cmcMgr.getUEProfile(PLUGTESTINIT) == null");
                return false;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(CMS_XCAP_IDMS_AUTH_URI);
            sb.append("|");
            sb.append(CMS_XCAP_IDMS_TOKEN_URI);
            sb.append("|");
            sb.append(CMS_XCAP_IDMS_CLIENT_ID_URI);
            sb.append("|");
            sb.append(CMS_XCAP_IDMS_CLIENT_SECRET_URI);
            sb.append("|");
            sb.append(CMS_XCAP_IDMS_REDIRECT_URI);
            sb.append("|");
            sb.append(CMS_XCAP_IDMS_SCOPE_URI);
            XPathSelector uriSelector = new XPathSelector(sb.toString());

            List<String> values = uriSelector.selectList(initCfgXml);

            if (null == values) {
                MyLog.e(getTag(),
                        "getIdmsAuthInfoFromInitCfg fail: selectList return null");
                return false;
            }

            // A plugtest file missing any of the six elements is rejected, e.g. one without scope
            // yields five values and returns false.
            if (values.size() < PLUGTEST_INIT_FILE_LENGTH) {
                MyLog.e(getTag(), "plugtest file size not match");
                return false;
            }

            // Values are mapped by position, so they must come back in the order auth, token,
            // client id, secret, redirect URI, scope.
            mIdmsAuthUri = values.get(0);
            mIdmsTokenUri = values.get(1);
            client_id = values.get(2);
            client_mark = values.get(3);

            redirect_uri = values.get(4);

            scope = values.get(5);

            // get the plugtest login url for plugtest users
            XPathSelector loginSelector = new XPathSelector(CMS_XCAP_IDMS_LOGIN_URI);
            // The login endpoint is optional; when absent the credential post falls back to the
            // form action found on the login page.
            mIdmsLoginUri = loginSelector.select(initCfgXml);
            MyLog.e(getTag(), "loginUri: " + SensitiveInfo.toSafeText(mIdmsLoginUri));
        }

        MyLog.e(getTag(), "authUri: " + SensitiveInfo.toSafeText(mIdmsAuthUri));
        MyLog.e(getTag(), "tokenUri: " + SensitiveInfo.toSafeText(mIdmsTokenUri));
        MyLog.e(getTag(), "client_id: " + SensitiveInfo.toSafeText(client_id));
        MyLog.e(getTag(), "client_mark: " + SensitiveInfo.toSafeText(client_mark));
        MyLog.e(getTag(), "redirect_uri: " + SensitiveInfo.toSafeText(redirect_uri));
        MyLog.e(getTag(), "scope: " + SensitiveInfo.toSafeText(scope));
        return true;
    }

    /**
     * Drops empty pieces and exact duplicates, so repeated responses setting the same cookie do
     * not grow the header.
     */
    private void addCookisCache(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return;
        }

        // save to cookies cache
        for (String value : mAuthCookiesList) {
            if (cookie.equals(value)) {
                MyLog.e(getTag(), "addCookisCache ignore same in cache");
                return;
            }
        }
        mAuthCookiesList.add(cookie);
    }

    /**
     * Joins every cached piece followed by a space, e.g. ["A=1;","B=2;"] gives "A=1; B=2; "; null
     * when nothing is cached.
     */
    private String getCookiesFromCache() {
        if (mAuthCookiesList.isEmpty()) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (String value : mAuthCookiesList) {
            sb.append(value);
            sb.append(" ");
        }

        MyLog.e(getTag(), "getCookiesFromCache: " + SensitiveInfo.toSafeText(sb.toString()));
        return sb.toString();
    }

    /**
     * Sends one GET step of the flow and routes its result to the handler for that type; the
     * callbacks defined below record status, cookies, redirect and raw body into the shared fields
     * before the handler reads them.
     */
    private void volleyMcxAuthGetXml(final int type) {
        String uri = getHttpServerUri(type);
        if (TextUtils.isEmpty(uri)) {
            MyLog.e(getTag(),
                    "volleyMcxAuthGetXml fail: getHttpServerUri(" + type + ":"
                            + getTypeDescribe(type) + ") is null");
            // With no URL the handler the response would have reached is called with null, so the
            // flow still advances instead of stalling.
            if (type == 11) {
                responseInitUeCfgGet(null);
            } else if (type == 7 || type == 13) {
                responseMcxAuthRequest(null);
            } else if (type == 12) {
                response302GetCode(null);
            }
            return;
        }

        // 7: auth request
        if (7 == type) {
            // Clearing the status and redirect before a new auth request keeps a 302 or location
            // from an earlier request from being read as this one's result.
            mRetCode = -1;
            mRedirectUrl = null;
        }

        StringXmlRequest xmlRequest = new StringXmlRequest(Request.Method.GET,
                uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (type == 7 || type == 13) {
                    responseMcxAuthRequest(response);
                } else if (type == 11) {
                    responseInitUeCfgGet(response);
                } else if (type == 12) {
                    response302GetCode(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed GET the saved raw cookies are dropped; a failed redirect follow (12)
                // goes straight to a login error instead of through response302GetCode.
                rawCookies = null; // clear raw cookies

                if (null != error.networkResponse) {
                    MyLog.e(getTag(), "onErrorResponse : "
                            + error.networkResponse.statusCode + "(200 is success)");
                    if (null != error.networkResponse.data) {
                        MyLog.e(getTag(), "onErrorResponse : "
                                + LogUtils.toSafeException(error.networkResponse.data.toString()));
                    }
                } else {
                    MyLog.e(getTag(), "onErrorResponse : " + LogUtils.toSafeException(error));
                }

                if (type == 11) {
                    responseInitUeCfgGet(null);
                } else if (type == 7 || type == 13) {
                    responseMcxAuthRequest(null);
                } else if (type == 12) {
                    mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_ERR);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (DeviceHelper.isTDTerminal()) {
                    params.put("User-Agent", "UE/5.1.0(" + DeviceHelper.MODEL + ")");
                } else {
                    params.put("User-Agent", NetHelper.getUserAgent());
                }

                // 13: get login form
                if (type == 13) {
                    // Replaying the auth request's session cookie lets the server link the login
                    // form to the authorization request just made.
                    params.put("Cookie", mAuthRequestCookie);
                }
                // 12: follow 302 redirect to get the code
                if (type == 12) {
                    params.put("Cookie", mLoginFromCookie);
                }

                // 11: get initial UE configuration
                if (type == 11) {
                    // The init config request is authenticated by the device AAS token and carries
                    // the last stored Etag value.
                    params.put("DeviceToken",
                            SMManager.getDefaultManager().getDeviceAASToken());
                    params.put("Etag",
                            DataStoreUtils.getString("STORE_SM_INITUECFG_ETAG", null));
                }

                return params;
            }

            // set parameter encoding
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            protected void onCookieObtained(String sessionId) {
                MyLog.e("McxUserLogin", "type = " + type + ":" + getTypeDescribe(type) + ", onCookieObtained: "
                        + SensitiveInfo.toSafeText(sessionId));
                if (type == 7) {
                    mAuthRequestCookie = sessionId;
                } else {
                    rawCookies = sessionId;
                    mLoginFromCookie = sessionId;
                }
                int index = sessionId.indexOf(";");
                addCookisCache(sessionId.substring(0, index + 1));
            }

            @Override
            protected void onRetCodeObtained(int retCode) {
                MyLog.e("McxUserLogin", "type = " + type + ":" + getTypeDescribe(type) + ", onRetCodeObtained: "
                        + retCode + "(200 is success)");
                mRetCode = retCode;
            }

            @Override
            protected void onRedirectUrlObtained(String url) {
                MyLog.e("McxUserLogin", "type = " + type + ":" + getTypeDescribe(type) + ", onRedirectUrlObtained: "
                        + SensitiveInfo.toSafeText(url));
                String fullUrl = url;
                if (url.startsWith("/")) {
                    int startPath = mIdmsAuthUri.indexOf("/", 8);
                    fullUrl = mIdmsAuthUri.substring(0, startPath) + url;
                } else if (url.startsWith("./")) {
                    int endPath = mIdmsAuthUri.lastIndexOf("/");
                    fullUrl = mIdmsAuthUri.substring(0, endPath) + url.substring(1);
                }
                // The auth request's location is the login form URL and is kept apart from
                // mRedirectUrl, which later steps check for code or RetCode.
                if (7 == type) {
                    mAuthRequestRedirectUri = fullUrl;
                } else {
                    mRedirectUrl = fullUrl;
                }
            }

            @Override
            protected void onXmlResponseDataObtained(byte[] data) {
                try {
                    String str = new String(data, "UTF-8");
                    MyLog.e("McxUserLogin", "onXmlResponseDataObtained len: " + data.length);
                    MyLog.e("McxUserLogin", "onXmlResponseDataObtained str len: " + str.length());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // save initcfg file
                if (type == 11 && (null != data)) {
                    UserProfileXml userProfileXml = new UserProfileXml();
                    userProfileXml.saveInitUeCfg(mContext, data);
                }
                if (type == 12 && (null != data)) {
                    UserProfileXml userProfileXml = new UserProfileXml();
                    userProfileXml.saveTmpFormXml(mContext, data);
                }
                if (type == 13 && (null != data)) {
                    UserProfileXml userProfileXml = new UserProfileXml();
                    userProfileXml.saveLoginFormXml(mContext, data);
                }
            }
        };

        // Disabling the cache makes every step reach the server, since each response carries new
        // cookies, codes or redirects.
        xmlRequest.setShouldCache(false);

        if (type == 7 || type == 12) {
            VolleyManager.getInstance(mContext).addToRequestQueue(xmlRequest, false);
        } else {
            VolleyManager.getInstance(mContext).addToRequestQueue(xmlRequest);
        }
    }

    /**
     * Sends one POST step of the flow (credentials 8, token 9, refresh 10, authorize form 14); the
     * body comes from getHttpParams and the callbacks below fill the shared status, cookie and
     * redirect fields.
     */
    private void volleyMcxAuthPostMsg(final int type) {
        String uri = getHttpServerUri(type);
        if (TextUtils.isEmpty(uri)) {
            MyLog.e(getTag(),
                    "volleyMcxAuthPostMsg fail: getHttpServerUri(" + type + ":" + getTypeDescribe(type)
                            + ") is null");
            // With no URL the type's handler is called with null and treats it as a failure; type
            // 14 has no branch here.
            if (type == 8) {
                responseMcxUserAuthRequest(null);
            } else if (type == 9) {
                responseMcxTokenRequest(null);
            } else if (type == 10) {
                responseMcxTokenUpdate(null);
            }
            return;
        }

        // 8: user auth request
        if (8 == type) {
            // Same reset as for the auth request, so a stale 302 or location cannot be taken as
            // the credential post's result.
            mRetCode = -1;
            mRedirectUrl = null;
        }

        StringXmlRequest request = new StringXmlRequest(Request.Method.POST,
                uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.i(getTag(), "handleUserAuthRequest onResponse: "
                        + SensitiveInfo.toSafeText(response));
                if (type == 8) {
                    responseMcxUserAuthRequest(response);
                } else if (type == 9) {
                    responseMcxTokenRequest(response);
                } else if (type == 10) {
                    responseMcxTokenUpdate(response);
                } else if (type == 14) {
                    responseClickAuthorize(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (null != volleyError.networkResponse) {
                    MyLog.e(getTag(), "onErrorResponse : "
                            + volleyError.networkResponse.statusCode + "(200 is success)");
                    if (null != volleyError.networkResponse.data) {
                        MyLog.e(getTag(), "onErrorResponse : "
                                + LogUtils.toSafeException(volleyError.networkResponse.data.toString()));
                    }
                } else {
                    MyLog.e(getTag(), "onErrorResponse : " + LogUtils.toSafeException(volleyError));
                }

                if (type == 8) {
                    responseMcxUserAuthRequest(null);
                } else if (type == 9) {
                    responseMcxTokenRequest(null);
                } else if (type == 10) {
                    responseMcxTokenUpdate(null);
                } else if (type == 14) {
                    responseClickAuthorize(null);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getHttpParams(type);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                if (DeviceHelper.isTDTerminal()) {
                    params.put("User-Agent", "UE/5.1.0(" + Build.MODEL + ")");
                } else {
                    params.put("User-Agent", "UE/5.1.0");
                }
                MyLog.e("McxUserLogin", "####################getHeaders#################");
                if (type == 8) {
                    // The credential post carries every cookie gathered since the auth request,
                    // joined by getCookiesFromCache.
                    params.put("Cookie", getCookiesFromCache());
                }

                // 9: token request
                if (type == 9) {
                    // The Basic value is Base64 of "client_id:client_mark"; for "ab:cd" the
                    // URL-safe, unpadded form used here is "YWI6Y2Q", while the refresh request's
                    // default form is "YWI6Y2Q=" with its trailing line break removed by trim.
                    String basicValue = null;
                    try {
                        basicValue = Base64.encodeToString(
                                (client_id + ":" + client_mark).getBytes("UTF-8"),
                                Base64.URL_SAFE | Base64.NO_PADDING).trim();
                    } catch (UnsupportedEncodingException e) {
                        MyLog.e("McxUserLogin", "UnsupportedEncodingException");
                    }
                    String basicstr = "Basic " + basicValue;
                    // The header is left out only when both the third-party flag and the no-secret
                    // flag are set.
                    if (!mUse3rdIdms || !mNoneClientSecret) {
                        params.put("Authorization", basicstr);
                        MyLog.i("McxUserLogin",
                                "TYPE_MCX_TOKEN_REQUEST basic value:" + SensitiveInfo.toSafeText(basicstr));
                    }
                }
                // 10: token update
                if (type == 10) {
                    String basicValue = null;
                    try {
                        basicValue = Base64.encodeToString(
                                (client_id + ":" + client_mark).getBytes("UTF-8"),
                                Base64.DEFAULT).trim();
                    } catch (UnsupportedEncodingException e) {
                        MyLog.e("McxUserLogin", "UnsupportedEncodingException");
                    }
                    String basicstr = "Basic " + basicValue;
                    if (!mUse3rdIdms || !mNoneClientSecret) {
                        params.put("Authorization", basicstr);
                        MyLog.i("McxUserLogin",
                                "TYPE_MCX_TOKEN_UPDATE basic value:" + SensitiveInfo.toSafeText(basicstr));
                    }
                    return params;
                }
                // 14: post authorize form
                if (type == 14) {
                    params.put("Cookie", mLoginFromCookie);
                }
                return params;
            }

            // set parameter encoding
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            protected void onCookieObtained(String sessionId) {
                MyLog.e("McxUserLogin", "type = " + type + ", onCookieObtained: "
                        + SensitiveInfo.toSafeText(sessionId));
                rawCookies = sessionId;
                mLoginFromCookie = sessionId;
                int index = sessionId.indexOf(";");
                addCookisCache(sessionId.substring(0, index + 1));
            }

            @Override
            protected void onRedirectUrlObtained(String url) {
                MyLog.e("McxUserLogin", "type = " + type + ", onRedirectUrlObtained: "
                        + SensitiveInfo.toSafeText(url));
                String fullUrl = url;
                if (url.startsWith("/")) {
                    int startPath = mIdmsAuthUri.indexOf("/", 8);
                    fullUrl = mIdmsAuthUri.substring(0, startPath) + url;
                } else if (url.startsWith("./")) {
                    int endPath = mIdmsAuthUri.lastIndexOf("/");
                    fullUrl = mIdmsAuthUri.substring(0, endPath) + url.substring(1);
                }
                mRedirectUrl = fullUrl;
            }

            @Override
            protected void onRetCodeObtained(int retCode) {
                mRetCode = retCode;
                MyLog.e("McxUserLogin", "type = " + type + ", onRetCodeObtained: " + retCode
                        + "(200 is success)");
            }
        };

        request.setShouldCache(false);

        if (8 == type || 14 == type) {
            VolleyManager.getInstance(mContext).addToRequestQueue(request, false);
        } else {
            VolleyManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * Only the auth request and init config go out as GET here; the login form (13) and redirect
     * follow (12) call volleyMcxAuthGetXml directly, and the authorize post (14) calls
     * volleyMcxAuthPostMsg directly.
     */
    private void volleyMcxAuthInteraction(int type) {
        // auth request (7) and init UE config (11) are GET requests
        if (7 == type || 11 == type) {
            volleyMcxAuthGetXml(type);
        } else {
            volleyMcxAuthPostMsg(type);
        }
    }

    private String spliceUserLoginUri(String postfix) {
        if (TextUtils.isEmpty(postfix) || TextUtils.isEmpty(mIdmsAuthUri)) {
            MyLog.e(getTag(), "spliceUserLoginUri return null: action is empty or idmsAuthUri is null");
            return null;
        }
        String[] strs = mIdmsAuthUri.split("/");
        if (strs == null) {
            MyLog.i(getTag(), "strs == null ");
            return null;
        }

        String authPostfix = strs[strs.length - 1];
        String loginUri = mIdmsAuthUri.substring(0, mIdmsAuthUri.length() - authPostfix.length());
        loginUri = loginUri.concat(postfix);
        MyLog.i(getTag(), "spliceUserLoginUri is " + SensitiveInfo.toSafeText(loginUri));
        return loginUri;
    }

    /**
     * Reacts to the device login broadcast: on success with a network version of at least 510 it
     * adopts the AAS host as identity server, applies the default-user settings, checks the crypto
     * card and then fetches the init config or starts the login; failures only set error codes.
     */
    @Override
    public void handleDeviceLoginResult(Intent intent) {
        mDevLoginResp.result = intent.getIntExtra("AasLoginResult", -1);
        mDevLoginResp.networkVersion = intent.getStringExtra("Ver");
        mDevLoginResp.aasServer = intent.getStringExtra("AASAddr");

        int version = NetHelper.convertVersionToInt(mDevLoginResp.networkVersion);

        MyLog.i(getTag(), "handleDeviceLoginResult result: "
                + mDevLoginResp.result + "(0:success  3:failed  2:overtime), netVersion:"
                + mDevLoginResp.networkVersion);
        if (mDevLoginResp.result == 0
                && version >= 510) {
            // For device result is true, clear-up the old result
            mUse3rdIdms = false;
            // aasServer format is host:port
            String[] strs = mDevLoginResp.aasServer.split(":");
            mIdmsAddr = strs[0] + ":9013";
            // Modify SM server address
            mSMServer = mDevLoginResp.aasServer;
            boolean defaultSwitch = intent.getBooleanExtra("DefaultSwitch", false);
            // The old default flag is compared before being overwritten two lines below, so
            // switching default mode off logs out the user signed in through it.
            if (mDevLoginResp.defaultSwitch && !defaultSwitch) {
                logoutIfExist(false);
            }
            mDevLoginResp.defaultSwitch = intent.getBooleanExtra("DefaultSwitch", false);
            mDevLoginResp.defaultUserISDN = intent.getStringExtra("DefaultUserISDN");
            DataStoreUtils.setString("STORE_DEFALUT_TUN",
                    mDevLoginResp.defaultUserISDN);
            DataStoreUtils.setBoolean("STORE_SM_DEFAULT_SWITCH",
                    mDevLoginResp.defaultSwitch);
            // Default mode with no default user cannot log anyone in, so the current user is
            // logged out and the machine told the default user is missing.
            if (mDevLoginResp.defaultSwitch && TextUtils.isEmpty(mDevLoginResp.defaultUserISDN)) {
                logoutIfExist(false);
                mStateMachine.sendMessage(McxAuthStateMachine.EVENT_DEFAULT_USER_NULL);
                return;
            }
            cancelUserTime();
            NetHelper.buildQoS(mContext, 6, mIdmsAddr);

            // save to cache
            mUserRspMap.put("idms_server_address", mIdmsAddr);

            // An unauthorized card stops here with error 114 and marks the result suspended;
            // prepareUserInfoForLogin later resumes from the same point and clears the mark.
            if (!isCryptCardAuthorized()) {
                MyLog.i(getTag(), "handleDeviceLoginResult, TDDev has unauthorized card, just return!");
                isDeviceLoginResultSuspended = true;
                mUser.setErrorCode("114");
                mHandler.sendEmptyMessage(13);
                return;
            }
            isDeviceLoginResultSuspended = false;

            // Without an init config server the login starts directly; otherwise the config is
            // fetched first unless the device token is unchanged, in which case only the online
            // mode is restored.
            if (TextUtils.isEmpty(getHttpServerUri(11))) {
                startLoginByDevLoginResult();
            } else {
                if (!isSameResult()) {
                    // fetch the initial UE configuration
                    volleyMcxAuthInteraction(11);
                } else {
                    MyLog.i(getTag(), "Same result, give up.");
                    handleNetResume();
                }
            }
        } else if (3 == mDevLoginResp.result) {
            // Result 3 takes the error code from SM's device response; result 2, a device login
            // timeout, records 105.
            logoutIfExist(false); // maybe login fail by user,so do not clear user cache yet
            mUser.setErrorCode(SMManager.getDefaultManager().getDeviceRspValue("RetCode"));
        } else if (2 == mDevLoginResp.result) {
            mUser.setErrorCode("105");
        }
    }

    /**
     * Returns the URL for each request type, or null when the data it needs is missing; the
     * handler of that type then receives null and fails.
     */
    @Override
    public String getHttpServerUri(int type) {
        if (type == 7) {
            // Building the URL runs getParams1, which makes a new state and code verifier, so it
            // must be called exactly once per auth request or the state and verifier sent will not
            // match the ones kept.
            String newUrl = getUrl(mIdmsAuthUri);

            MyLog.i(getTag(), "AUTH_REQUEST uri is "
                    + SensitiveInfo.toSafeText(newUrl));
            return newUrl;
        }

        if (type == 8) {
            // The credential post needs both a user name and a plain password; the target is the
            // offline login URI if set, else the form action, else the null at the end of the
            // method.
            if (TextUtils.isEmpty(mUser.getUserName()) || TextUtils.isEmpty(mUser.getPlainPassword())) {
                MyLog.e(getTag(), "mUserName or mUserPswd is empty");
                return null;
            }

            if (!TextUtils.isEmpty(mIdmsLoginUri)) {
                MyLog.i(getTag(), "USER_AUTH uri is mIdmsLoginUri "
                        + SensitiveInfo.toSafeText(mIdmsLoginUri));
                return mIdmsLoginUri;
            }

            if (!TextUtils.isEmpty(mLoginUri)) {
                MyLog.i(getTag(), "USER_AUTH uri is mLoginUri "
                        + SensitiveInfo.toSafeText(mLoginUri));
                return mLoginUri;
            }

        } else if (type == 9) {
            // Without both the code and the code verifier the token exchange cannot be built.
            if (TextUtils.isEmpty(code_authentication) || TextUtils.isEmpty(code_verifier)) {
                MyLog.e(getTag(), "handleTokenRequest, code is null.");
                return null;
            }

            MyLog.i(getTag(), "TOKEN_REQUEST uri is "
                    + SensitiveInfo.toSafeText(mIdmsTokenUri));
            return mIdmsTokenUri;
        } else if (type == 10) {
            if (TextUtils.isEmpty(access_token)) {
                MyLog.e(getTag(), "handleTokenRefreshRequest, access_token is null.");
                return null;
            }

            MyLog.i(getTag(), "TOKEN_UPDATE uri is "
                    + SensitiveInfo.toSafeText(mIdmsTokenUri));
            return mIdmsTokenUri;
        } else if (type == 3) {
            // Logout target priority: explicit logout URI, then the SM server's logout path, then
            // the auth URI with its last segment replaced by "logout".
            if (!TextUtils.isEmpty(mIdmsLogoutUri)) {
                MyLog.i(getTag(), "USER_LOGOUT uri is mIdmsLogoutUri "
                        + SensitiveInfo.toSafeText(mIdmsLogoutUri));
                return mIdmsLogoutUri;
            } else if (!TextUtils.isEmpty(mSMServer)) {
                String udcLogoutUri = "https://" + mSMServer + "/user/1.0/logout";
                MyLog.i(getTag(), "USER_LOGOUT uri is  "
                        + SensitiveInfo.toSafeText(udcLogoutUri));
                return udcLogoutUri;
            } else {
                return spliceUserLoginUri("logout");
            }
        } else if (5 == type) {
            // Modify-password target: explicit URI, then the SM server path, otherwise null.
            if (!TextUtils.isEmpty(mIdmsModPwdUri)) {
                MyLog.i(getTag(), "USER_AUTH authUri is mIdmsModPwdUri "
                        + SensitiveInfo.toSafeText(mIdmsModPwdUri));
                return mIdmsModPwdUri;
            } else if (!TextUtils.isEmpty(mSMServer)) {
                String udcModPwdUri = "https://" + mSMServer + "/openapi/1.0/modify";
                MyLog.i(getTag(), "USER_MOD_PWD uri is  "
                        + SensitiveInfo.toSafeText(udcModPwdUri));
                return udcModPwdUri;
            }
        } else if (type == 11) {
            String serverAddr = SMManager.getDefaultManager().getDeviceRspValue("InitUECfgServer");

            if (TextUtils.isEmpty(serverAddr)) {
                MyLog.e(getTag(), "InitUECfgServer is null");
                return null;
            } else {
                return "https://" + serverAddr + "/idms/cms/1.0/initialueconfiguration";
            }
        } else if (type == 12) {
            MyLog.e(getTag(),
                    "TYPE_MCX_302_GET_CODE mRedirectUrl:"  + SensitiveInfo.toSafeText(mRedirectUrl));
            if (TextUtils.isEmpty(mRedirectUrl)) {
                return null;
            } else {
                return mRedirectUrl;
            }
        } else if (type == 13) {
            // Null until an auth request has returned a redirect location.
            MyLog.i(getTag(), "GET_LOGINFORM uri is "
                    + SensitiveInfo.toSafeText(mAuthRequestRedirectUri));
            return mAuthRequestRedirectUri;
        } else if (type  == 14) {
            MyLog.i(getTag(), "POST_Authorize uri is "
                    + SensitiveInfo.toSafeText(mIdmsAuthUri));
            return mIdmsAuthUri;
        }

        return null;
    }

    @Override
    public Map<String, String> getHttpHeaders(int type) {
        // 5: modify password
        if (5 == type) {
            // The modify-password request reuses the base headers and adds every cookie gathered
            // during the auth flow.
            Map<String, String> headers = super.getHttpHeaders(type);
            headers.put("Cookie", getCookiesFromCache());
            MyLog.i(getTag(), "getHttpHeaders cookie "
                    + SensitiveInfo.toSafeText(getCookiesFromCache()));
            return headers;
        }

        return super.getHttpHeaders(type);
    }

    /**
     * Builds the POST body for each type; types not handled here fall back to the base class.
     */
    @Override
    public Map<String, String> getHttpParams(int type) {
        Map<String, String> params = new HashMap<String, String>();
        if (8 == type) {
            //modify USER_AUTH params
            for (String nameKey : mInputNameValueMap.keySet()) {
                // Field names are matched by substring, so "j_username" gets the user name and
                // "login_password" the plain password, while hidden fields keep the values read
                // from the page.
                if (nameKey.contains("username")) {
                    params.put(nameKey, mUser.getUserName());
                } else if (nameKey.contains("password")) {
                    params.put(nameKey, mUser.getPlainPassword());
                } else {
                    params.put(nameKey, mInputNameValueMap.get(nameKey));
                }
            }

            //The parameter is contained in the login page system parameter
            String ext = super.getUserPolicyInfo();

            if (null != ext) {
                params.put("EXTERNS", ext);
            }
            return params;
        }

        if (9 == type) {
            params.put("grant_type", "authorization_code");
            params.put("code", code_authentication);
            params.put("client_id", client_id);
            params.put("redirect_uri", redirect_uri);
            // The verifier is sent only when the PKCE challenge was sent, which getParams1 also
            // skips under the no-secret flag.
            if (!mNoneClientSecret) {
                params.put("code_verifier", code_verifier);
            }
            params.put("scope", scope);
            return params;
        }

        if (10 == type) {
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", refresh_token);
            params.put("scope", scope);
            params.put("client_id", client_id);
            return params;
        }

        if (3 == type) {
            // The SSO token is the current user's AAS token, URL-encoded; without a current user
            // only USERNAME is sent.
            params.put("USERNAME", mUser.getLogoutName());
            if (null != mUserLoginInfo.getCurrentUser()) {
                try {
                    String enCodeToken = URLEncoder.encode(
                            mUserLoginInfo.getCurrentUser().aasToken, "utf-8");
                    params.put("SSOTOKEN", enCodeToken);
                } catch (UnsupportedEncodingException e) {
                    MyLog.e(getTag(), "UnsupportedEncodingException");
                }
            }
            return params;
        }

        if (5 == type) {
            params.put("OLDPWD", mPassword);
            params.put("NEWPWD", mNewPassword);
            params.put("CONFIRMPWD", mNewPassword);

            String enCodeToken = null;
            try {
                // ACCESSTOKEN is put even when no token exists, with a null value in that case.
                if (!TextUtils.isEmpty(access_token)) {
                    enCodeToken = URLEncoder.encode(access_token, "utf-8");
                }
                params.put("ACCESSTOKEN", enCodeToken);
            } catch (UnsupportedEncodingException e) {
                MyLog.e(getTag(), "UnsupportedEncodingException");
            }
            return params;
        }

        if(14 == type){
            for (String nameKey : mInputAuthorizeMap.keySet()) {
                // submit the collected authorize form fields
                params.put(nameKey, mInputAuthorizeMap.get(nameKey));
            }
            return params;
        }

        return super.getHttpParams(type);
    }

    /**
     * Appends the auth query to authUriStr, e.g. parameters {a:1,b:2} give "?a=1&b=2" after the
     * last '&' is cut; HashMap order decides the parameter order.
     */
    private String getUrl(String authUriStr) {

        StringBuffer sb = new StringBuffer();
        sb.append("?");
        Map<String, String> paras = getParams1();
        for (String s : paras.keySet()) {
            sb.append(s + "=" + paras.get(s));
            sb.append("&");
        }
        String url = sb.toString();

        String newurl = url.substring(0, url.length() - 1).trim();
        return authUriStr + newurl;

    }

    /**
     * response of authentication request message from server
     *
     * @param response server returned string
     */
    @Override
    public void responseMcxAuthRequest(String response) {
        MyLog.i(getTag(), "responseMcxAuthRequest: " + mRetCode + "(302 or 301 is success)");
        if (mRetCode == 302 || mRetCode == 301) {
            // Error redirects stop the flow: the user is no longer ready to log in, and the
            // redirect location is cleared so it is not reused.
            if (!TextUtils.isEmpty(mAuthRequestRedirectUri) && mAuthRequestRedirectUri.contains("error=")) {
                MyLog.i(getTag(), "responseMcxAuthRequest: "
                        + getValueFrom302Resp(mAuthRequestRedirectUri, "error="));
                mUser.setReadyToLogin(false);
                mStateMachine.sendMessage(McxAuthStateMachine.EVENT_AUTH_REQ_ERR);
                mAuthRequestRedirectUri = null;
            } else {
                // get the login form
                volleyMcxAuthGetXml(13);
            }
            return;
        }

        if (TextUtils.isEmpty(response)) {
            mUser.setReadyToLogin(false);
            mUser.setErrorCode("105");
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_ERR_TIMEOUT);
            return;
        }
        // The form action may be root-relative, dot-relative or absolute, and is resolved against
        // mIdmsAuthUri the same way as redirect locations.
        XPathSelector uriSelector = new XPathSelector("//form/@action");
        String actionUrl = uriSelector.selectHtml(response);
        if (actionUrl.startsWith("/")) {
            int startPath = mIdmsAuthUri.indexOf("/", 8);
            mLoginUri = mIdmsAuthUri.substring(0, startPath) + actionUrl;
        } else if (actionUrl.startsWith("./")) {
            int endPath = mIdmsAuthUri.lastIndexOf("/");
            mLoginUri = mIdmsAuthUri.substring(0, endPath) + actionUrl.substring(1);
        } else if (actionUrl.startsWith("http")) {
            mLoginUri = actionUrl;
        }

        // HTML-escaped ampersands are restored when the action carries a code, e.g.
        // "?code=1&amp;s=2" becomes "?code=1&s=2".
        if (mLoginUri != null && mLoginUri.contains("?code=")) {
            mLoginUri = mLoginUri.replaceAll("amp;", "");
        }
        mInputNameValueMap.clear();
        uriSelector = new XPathSelector("//input/@name");
        List<String> input = uriSelector.selectHtmlList(response);
        MyLog.i(getTag(), "input = " + SensitiveInfo.toSafeText(input.toString()));
        // Username and password entries are recorded with empty values so getHttpParams(8) can
        // fill them; other inputs are kept only when the page gives them a non-empty value.
        for (String name : input) {

            if (name.contains("username")) {
                mInputNameValueMap.put(name, "");
            } else if (name.contains("password")) {
                mInputNameValueMap.put(name, "");
            } else {
                XPathSelector uriValueSelector = new XPathSelector("//input[@name='" + name + "']/@value");
                String value = uriValueSelector.selectHtml(response);
                if (!TextUtils.isEmpty(value)) {
                    value = value.replaceAll("amp;", "");
                    mInputNameValueMap.put(name, value);
                }
            }

        }
        MyLog.i(getTag(), "responseMcxAuthRequest actionUrl:" + SensitiveInfo.toSafeText(actionUrl));
        MyLog.i(getTag(), "responseMcxAuthRequest mLoginUri:" + SensitiveInfo.toSafeText(mLoginUri));
        MyLog.i(getTag(), "input = " + SensitiveInfo.toSafeText(mInputNameValueMap.toString()));
        // Without a login URL no form event is sent, so the machine stays in RequestAuthState.
        if (!TextUtils.isEmpty(mLoginUri)) {
            // send message to process user query DB in state machine
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_FORM_RSP);
        }
        super.responseMcxAuthRequest(response);
    }

    /**
     * Returns the text after key up to the next '&' or the end, e.g. "cb?error=denied&state=x"
     * with "error=" gives "denied"; null when either argument is empty or key is absent.
     */
    private String getValueFrom302Resp(String redirectUri, String key) {
        if (TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(key)) {
            return null;
        }

        if (!redirectUri.contains(key)) {
            return null;
        }

        int start = redirectUri.indexOf(key) + key.length();
        int end = redirectUri.indexOf("&", start);

        String value = null;
        if (end == -1) {
            value = redirectUri.substring(start);
        } else {
            value = redirectUri.substring(start, end);
        }

        return value;
    }

    /**
     * Copies the query parameters of location into mUserRspMap after one URL decode, e.g.
     * "cb?code=X&state=Y" stores code=X and state=Y; a location without '?' is parsed whole, and
     * pieces that do not split into exactly two parts are skipped.
     */
    private void getUrlParams(String location) {

        if (TextUtils.isEmpty(location)) {
            return;
        }

        String url = location;
        url = url.substring(url.indexOf("?") + 1);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // IMPI is removed first, so a value from an earlier redirect does not survive when this
        // one lacks it.
        mUserRspMap.remove("IMPI");
        StringBuffer sb = new StringBuffer();
        String[] params = url.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] p = params[i].split("=");
            if (p != null && p.length == 2) {
                mUserRspMap.put(p[0], p[1]);
                sb.append(SensitiveInfo.toSafeText(p[0], p[1]) + "|");
            }
        }

        MyLog.i(getTag(), "getUrlParams = " + SensitiveInfo.toSafeText(sb.toString()));
    }

    /**
     * Reads the latest redirect location: a code with matching state moves on to the token
     * request, a RetCode marks failure or a forced password change, and any other location is
     * followed with another GET (type 12).
     */
    private void parseCodeAndUpdateMachine() {
        if (mRedirectUrl.contains("code=") && mRedirectUrl.contains("state=")) {
            getUrlParams(mRedirectUrl);
            String state = mUserRspMap.get("state");
            String code = mUserRspMap.get("code");

            // The code is accepted only if the returned state equals the value generated for this
            // auth request; a mismatch fails the login.
            if (request_state.equalsIgnoreCase(state)) {
                code_authentication = code;
                mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_SUCC);

            } else {
                mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_ERR);
            }

        } else if (mRedirectUrl.contains("RetCode")) {

            getUrlParams(mRedirectUrl);
            String retCode = mUserRspMap.get("RetCode");
            if (null != retCode) {
                mUser.setErrorCode(retCode);
                // RetCode 104 means the password must be changed: the password policy is saved for
                // the UI and the machine is told instead of failing.
                if ("104".equals(retCode)) {
                    MyLog.i(getTag(), "FORCE_MODPWD recv RetCode: " + retCode + "(104 is force modify pwd)");
                    String pwdPolicy = SMManager.getDefaultManager().getUserRspValue("PasswordPolicy");
                    DataStoreUtils.setString("RUNTIME_KEY_PWD_POLICY", pwdPolicy);
                    mStateMachine.sendMessage(McxAuthStateMachine.EVENT_FORCE_MODPWD_RSP);
                    return;
                }
            }

            String extern = mUserRspMap.get("EXTERNS");
            if (null != extern) {
                mUserLoginData.mExterns = extern;
            }

            String errString = mUserRspMap.get("error");
            MyLog.e(getTag(), "error: " + errString);

            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_ERR);

        } else {
            // follow the redirect to get the code
            volleyMcxAuthGetXml(12);
        }

    }

    /**
     * A redirect after the credential post carries the code; an empty body is a timeout (105); a
     * returned page means the credentials were rejected (101), and its EXTERNS field is kept for
     * the UI.
     */
    @Override
    public void responseMcxUserAuthRequest(String response) {
        if (mRetCode == 302 || mRetCode == 301) {
            MyLog.i(getTag(), "responseMcxUserAuthRequest recv RetCode: "
                    + mRetCode + "(302 or 301 is success)");
            // get id_token and retrieve the user-profile
            parseCodeAndUpdateMachine();
            return;
        }
        if (TextUtils.isEmpty(response)) {
            mUser.setErrorCode("105");
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_ERR_TIMEOUT);
            return;
        }
        XPathSelector uriValueSelector = new XPathSelector(
                "//input[@name='EXTERNS']/@value");
        mUserLoginData.mExterns = uriValueSelector.selectHtml(response);
        mUser.setErrorCode("101");
        mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_RSP_ERR);

        super.responseMcxUserAuthRequest(response);

    }

    /**
     * Stores access, id and refresh tokens and the lifetime from the JSON body, copies every field
     * into mUserRspMap and moves the machine to success; an empty body is a timeout, and a body
     * that does not parse sends no event.
     */
    @Override
    public void responseMcxTokenRequest(String response) {
        if (TextUtils.isEmpty(response)) {
            mUser.setErrorCode("105");
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_ERR_TIMEOUT);
            return;
        }
        JSONObject respEntity = NetHelper.getRespEntity(response);
        if (null != respEntity) {
            Iterator<String> it = respEntity.keys();
            StringBuffer sb = new StringBuffer();
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    String value = respEntity.getString(key);
                    if ("access_token".equals(key)) {
                        access_token = value;
                    } else if ("id_token".equals(key)) {
                        id_token = value;
                    } else if ("refresh_token".equals(key)) {
                        refresh_token = value;
                    } else if ("expires_in".equals(key)) {
                        // The lifetime arrives as a string of seconds, e.g. "3600", and sets the
                        // next refresh alarm.
                        expires_in = Integer.valueOf(value);
                    }

                    sb.append(key + ":" + SensitiveInfo.toSafeText(value) + "|");
                    mUserRspMap.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MyLog.i(getTag(), "responseMcxTokenRequest = " + sb.toString());

            mHandler.sendMessage(mHandler.obtainMessage(9, 0, 0));

            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_TOKEN_RSP_SUCC);
        }

        super.responseMcxTokenRequest(response);
    }

    /**
     * Applies a refresh response: the new tokens replace the old ones, the current user's AAS
     * token is updated, id_token claims are reloaded, and a TOKEN_UPDATE broadcast goes out; an
     * empty body becomes a refresh error.
     */
    @Override
    public void responseMcxTokenUpdate(String response) {
        if (TextUtils.isEmpty(response)) {
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_TOKEN_REFRESH_RSP_ERR);
            return;
        }

        JSONObject respEntity = NetHelper.getRespEntity(response);
        if (null != respEntity) {
            access_token = NetHelper.getStringFromJson(respEntity, "access_token");
            id_token = NetHelper.getStringFromJson(respEntity, "id_token");
            refresh_token = NetHelper.getStringFromJson(respEntity, "refresh_token");
            String expires = NetHelper.getStringFromJson(respEntity, "expires_in");
            expires_in = Integer.valueOf(expires);
            MyLog.i(getTag(), "access_token:" + SensitiveInfo.toSafeText(access_token) + ",id_token:"
                    + SensitiveInfo.toSafeText(id_token) + ",refresh_token:"
                    + SensitiveInfo.toSafeText(refresh_token)
                    + ",expires_in:" + expires_in);

            UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
            if (null != user) {
                user.aasToken = access_token;
                updateIdTokenFromIdms();
                mUserLoginInfo.setCurrentUser(user);

                // Send token update broadcast for current user.
                Intent intent = new Intent("lte.trunk.action.TOKEN_UPDATE");
                intent.putExtra("userISDN", user.userISDN);
                intent.putExtra("AASTokenType", "1");
                mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            }
        }

        // The success event is sent whenever the body is non-empty, and its handler re-arms the
        // refresh alarm from the current expires_in.
        mStateMachine.sendMessage(McxAuthStateMachine.EVENT_TOKEN_REFRESH_RSP_SUCC);

        super.responseMcxTokenUpdate(response);
    }

    @Override
    public void responseLogout(String response) {
        // Clearing the current user and token before the event means a later start login begins a
        // full flow.
        mUserLoginInfo.setCurrentUser(null);
        access_token = null;

        mStateMachine.sendMessage(McxAuthStateMachine.EVENT_LOGOUT_DONE);
        super.responseLogout(response);
    }

    /**
     * Applies the modify-password result: "000" adopts the new password and re-encrypts it; other
     * codes clear the forced-change flag, keep EXTERNS only for 103, and for 204 or 207 also clear
     * the forced-change UI flag.
     */
    @Override
    public void responseModifyPassword(String response) {
        JSONObject respEntity = NetHelper.getRespEntity(response);
        if (TextUtils.isEmpty(response) || (null == respEntity)) {
            MyLog.e(getTag(), "responseModPwd msg body or respEntity is null.");
            mNewPassword = null;
            mUser.setErrorCode(null);
            mUserLoginData.mExterns = null;
            mUser.setForceModPwd(false);
            super.responseModifyPassword(response);
            return;
        } else {
            MyLog.i(getTag(), "responseModifyPassword rsp");
        }

        String ret = NetHelper.getStringFromJson(respEntity, "RetCode");
        MyLog.i(getTag(), "Mod pwd  rsp, ret = " + ret + "(000 is success)");

        if ("000".equalsIgnoreCase(ret)) {
            // updateUserPassword encrypts mNewPassword, so it must run before mNewPassword is
            // cleared two lines below.
            mPassword = mNewPassword;
            mUser.setErrorCode(ret);
            mUserLoginData.mExterns = null;
            mUser.setPlainPassword(mPassword);
            updateUserPassword();
            mNewPassword = null; // clear new password value.
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_MODPWD_SUCC);
        } else {
            mUser.setForceModPwd(false);
            mUser.setErrorCode(ret);
            if ("103".equals(ret)) {
                mUserLoginData.mExterns = NetHelper.getStringFromJson(respEntity,
                        "EXTERNS");
                MyLog.i(getTag(), "modify pwd LoginLock, extern:"
                        + mUserLoginData.mExterns);
            } else {
                mUserLoginData.mExterns = null;
            }

            if ("204".equals(ret)) {
                mUser.setForceModPwdUI(false);
            } else if ("207".equals(ret)) {
                mUser.setForceModPwdUI(false);
            }
        }
        super.responseModifyPassword(response);
    }

    /**
     * Re-encrypts the new password and writes it both to the user database row and to the
     * in-memory current user; the salt goes to the database only on TD terminals, but to the
     * current user always.
     */
    private void updateUserPassword() {
        MyLog.i(getTag(), "updateUserPassword in UserManagerEx and Db");
        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        if (null != user) {
            ContentValues values = new ContentValues();
            // update password encrypted.
            mPasswordMap = encryptPassword(mNewPassword);
            if (null != mPasswordMap) {
                values.put("password", mPasswordMap.get("encryptresult"));
                values.put("iv_result", mPasswordMap.get("ivresult"));
                values.put("encrypt_key", mPasswordMap.get("encryptkey"));

                if (DeviceHelper.isTDTerminal()) {
                    values.put("encrypt_salt", mPasswordMap.get("encryptsalt"));
                    //save user name and password
                    TDDevUserLogin.saveUserNameAndPassword(user.userISDN, mPasswordMap);
                }
            }

            mUserLoginInfo.updateUserInfo(user.userISDN, values);

            if (null != mPasswordMap) {
                user.password = mPasswordMap.get("encryptresult");
                user.ivresult = mPasswordMap.get("ivresult");
                user.encryptkey = mPasswordMap.get("encryptkey");
                user.encryptsalt = mPasswordMap.get("encryptsalt");
            }

            mUserLoginInfo.setCurrentUser(user);
        }
    }

    @Override
    public void handleNetConnect() {
        MyLog.i(getTag(), "handleNetConnect enter mUse3rdIdms" + mUse3rdIdms + ", token:"
                + SensitiveInfo.toSafeText(access_token));
        // Only the third-party flow starts a login by itself on network connect; the platform flow
        // waits for the device login result.
        if (TextUtils.isEmpty(access_token) && mUse3rdIdms) {
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_START_LOGIN);
        }
        super.handleNetConnect();
    }

    @Override
    public void handleNetDisconnect() {
        MyLog.i(getTag(), "network disconnect");
        // Only an online user who came in through a completed device login is moved to offline
        // mode, and only then is the base class told.
        if (isDevLoginDone() && mDevLoginResp.result != -2) {
            UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
            // 0: online, 1: offline
            if (null != user && user.loginMode == 0) {
                user.loginMode = 1;
                MyLog.i(getTag(), "Change login mode to offline, user is "
                        + SensitiveInfo.toSafeText(user.userISDN));
                mUserLoginInfo.setCurrentUser(user);
                super.handleNetDisconnect();
            }
        }
    }

    @Override
    public void handleNetResume() {
        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        // Only a user previously switched to offline mode is restored to online; the base class is
        // told only in that case.
        if (null != user && user.loginMode == 1) {
            user.loginMode = 0;
            MyLog.i(getTag(), "Change login mode to online, user is "
                    + SensitiveInfo.toSafeText(user.userISDN));
            mUserLoginInfo.setCurrentUser(user);
            super.handleNetResume();
        }
    }

    @Override
    public void handleRefreshToken() {
        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        // Refresh is requested only for an online user; the event is handled in AuthSuccState
        // alone.
        if (null != user && 0 == user.loginMode) {
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_TOKEN_REFRESH_REQ);
        }
    }

    @Override
    public void handleRetry(int retryType) {
        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
        if (null == user) {
            MyLog.i(getTag(), "Has no login user, can not retry.");
            return;
        }

        // 15: retry user login
        if (retryType == 15) {
            MyLog.i(getTag(), "handleRetry RETRY_USER_LOGIN");
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_START_LOGIN);
        }
    }

    @Override
    public void userLoginStart(int loginMode) {
        // Mode 0 posts the credentials via the state machine; any other mode checks them locally
        // without the server.
        if (0 == loginMode) {
            // start user/password authentication in state machine
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_USER_AUTH_REQ);
        } else {
            handleLocalLogin(mUser);
        }
    }

    /**
     * Completes an online login: applies id_token claims, renames the user from SM values, updates
     * the database and current user, rebuilds the profile, broadcasts the login, and records the
     * device AAS token that isSameResult compares against.
     */
    @Override
    public void onlineLoginDone() {
        MyLog.i(getTag(), "online login done, isNewUser " + mUser.isNewUser());
        updateIdTokenFromIdms();

        String userISDN = SMManager.getDefaultManager().getUserRspValue("UserDN");
        String userId = SMManager.getDefaultManager().getUserRspValue("USERID");
        // The server-side user DN replaces the name the user typed, so the database, current user
        // and broadcast below all use it.
        if (!TextUtils.isEmpty(userISDN)) {
            mUser.setUserName(userISDN);
            mUserName = userISDN;
        }

        if (!TextUtils.isEmpty(userId)) {
            mUser.setUserAlias(userId);
        } else {
            mUser.setUserAlias(mUser.getUserName());
        }
        mUserLoginInfo.setAllowLogout(TDDevUserLogin.isAllowLogout());
        mUser.clearUserErrorLoginCount(mUser.getUserName());

        setLatestLoginUser(mUser.getUserName());

        updateUserInfoInDb(mUser.getUserName());
        updateUserInterface(0);
        // 1. update  policy parameter
        UserDataHelper userDataHelper = new UserDataHelper();
        String isdn = userDataHelper.getUserIsdnOrUserName(mUser.getUserName());
        updatePolicyKey(isdn);

        // 2. update user profile
        mIsProfileExisted = getUserProfileInfoFromCfg();

        String pwdPolicy = SMManager.getDefaultManager().getUserRspValue("PasswordPolicy");
        DataStoreUtils.setString("RUNTIME_KEY_PWD_POLICY", pwdPolicy);

        TDDevUserLogin.setKdcAgent2EncryptService(SMManager.getDefaultManager()
                .getUserRspValue("KdcAgentServer"));
        notifyMcxUserLogin(mUser.getUserName(),
                0, mUser.isNewUser());

        if (mUser.isNewUser()) { // if saved already, reset flag
            mUser.setNewUser(false);
        }

        mCurrValidDevAasToken = SMManager.getDefaultManager().getDeviceAASToken();
    }

    /**
     * Stores the entered credentials on mUser and either logs in offline or goes online, reusing a
     * login form fetched within REQ_TIME_OUT or otherwise restarting the auth request.
     */
    @Override
    public void handleManualLogin(String userId, String password, boolean autoLogin, int loginmode) {
        MyLog.i(getTag(), "handleManualLogin: " + SensitiveInfo.toSafeText(userId)
                + ", auto: " + autoLogin + ", mode: " + loginmode
                + "(0:online  1:offline)");

        if (mUserLoginInfo.isUserExistedInRecord(userId)) {
            mUser.setNewUser(false);
            mUser.setUserName(userId);
        } else {
            mUser.setNewUser(true);
            mUser.setUserName(userId);
        }

        // login with password
        mPassword = password;
        mUser.setPlainPassword(password);
        mUser.setAutoLogin(autoLogin);
        mUser.setLoginmode(loginmode);
        mUser.setReadyToLogin(true);
        mUser.setErrorCode(null);
        mUser.setClearData(false);

        // 1: offline login
        if (1 == loginmode) {
            // A successful local login resets the state machine so any half-finished online flow
            // is dropped.
            if (handleLocalLogin(mUser)) {
                MyLog.i(getTag(), "handleManualLogin handleLocalLogin is true");
                // EVENT_FORCE_TO_DEFAULT
                mStateMachine.sendMessage(McxAuthStateMachine.EVENT_FORCE_TO_DEFAULT);
            }
            return;
        }

        // check if the McxAuthRequest was done recently, then we do not need to do it again.
        long authReqDoneTime = mUser.getMcxAuthReqDoneTime();
        long currTime = SystemClock.elapsedRealtime();
        // 0 and -1 are never reused; e.g. a form fetched at 100000 ms and a login at 400000 ms
        // differ by 300000, under 540000, so the credentials go out with the existing form.
        if (authReqDoneTime > 0 && (currTime - authReqDoneTime < REQ_TIME_OUT)) {
            MyLog.i(getTag(), "handleManualLogin, auth req done ");
            super.handleManualLogin(mUser.getUserName(), password, autoLogin, loginmode);
        } else {
            MyLog.i(getTag(), "handleManualLogin, auth req timeout ");
            // TDDev: check authorized crypto card
            if (!isCryptCardAuthorized()) {
                MyLog.i(getTag(), "TDDev has unauthorized card, just return!");
                mUser.setErrorCode("113");
                // The unauthorized-card case returns with error 113 and does not start an auth
                // request.
                mHandler.sendEmptyMessage(13);
                return;
            }
            // send message to restart the auth request in state machine
            mStateMachine.sendMessage(McxAuthStateMachine.EVENT_AUTH_REQ_TIMEOUT);
        }
    }

    @Override
    public void handleLogout(boolean clearFlag) {
        MyLog.i(getTag(), "handleLogout clearFlag: " + clearFlag);
        logoutIfExist(clearFlag);
        super.handleLogout(clearFlag);
    }

    /**
     * Logs the user out after a server kick-out and records an error code derived from the
     * kick-out type, clearing user data only for type "4".
     */
    @Override
    public void handleKickout(String type) {
        try {
            // A non-numeric type leaves mKickOutType at its previous value.
            mKickOutType = Integer.valueOf(type);
        } catch (NumberFormatException ex) {
            MyLog.e(getTag(), "NumberFormatException " + ex.toString());
        }
        MyLog.i(getTag(), "Kickout type is " + mKickOutType + "  "
                + getKickOutDescribe(mKickOutType));

        if ("4".equals(type)) {
            mUser.setClearData(true);
        } else {
            mUser.setClearData(false);
        }

        // The type is copied before it may be set to -1 for a missing current user, so the error
        // code below still follows the received type.
        int tempKickOutType = mKickOutType;
        if (null == mUserLoginInfo.getCurrentUser()) {
            mKickOutType = -1; // get the invalid kickout type
        }

        logoutIfExist(mUser.isClearData());

        if ("2".equals(type)) {
            mUser.setActiveUserState(mUser.getLogoutName(), "207");
        }

        mUserName = mUser.getLogoutName();
        mUserLoginInfo.setCurrentUser(null); // update current user
        access_token = null;

        mStateMachine.sendMessage(McxAuthStateMachine.EVENT_LOGOUT_DONE);

        // Maps the kick-out type to a user error code, e.g. type 2 (locked) gives 110; a
        // device-deleted kick-out also changes the stored device login result.
        String ret = null;
        switch (tempKickOutType) {
            case KICKOUT_TYPE_DUPLICATE_LOGIN:
                ret = "109";
                break;

            case KICKOUT_TYPE_PASSWORD_RESET:
                ret = "106";
                break;

            case KICKOUT_TYPE_LOCKED:
                ret = "110";
                break;

            case KICKOUT_TYPE_FORBIDDENED:
                ret = "220";
                break;

            case KICKOUT_TYPE_USER_DELETED:
                ret = "225";
                break;

            case KICKOUT_TYPE_DEVICE_DELETED:
                ret = "226";
                mDevLoginResp.result = -100;
                break;

            case KICKOUT_TYPE_OTHER:
                ret = "unknown_kick_out_type";
                break;

            default:
                break;
        }
        mUser.setErrorCode(ret);
        super.handleKickout(type);
    }

    @Override
    public void handleModifyPassword(String userPwd, String newUserPwd) {
        MyLog.i(getTag(), "handleModifyPassword enter: ");

        // The passwords are stored before the event, since the handler path that eventually builds
        // the request reads mPassword and mNewPassword.
        mNewPassword = newUserPwd;
        mPassword = userPwd;

        // send message to process modify password in state machine
        mStateMachine.sendMessage(McxAuthStateMachine.EVENT_MODPWD);
    }

    /**
     * Chooses whom to log in with once a login form is available: a suspended device login is
     * resumed, a forced password change logs in again with the new password, and otherwise a user
     * with a usable stored password is made ready.
     */
    @Override
    public void prepareUserInfoForLogin() {
        MyLog.i(getTag(), "prepareUserInfoForLogin isDeviceLoginResultSuspended: "
                + isDeviceLoginResultSuspended);

        // Resumes the path handleDeviceLoginResult left after the crypto card check, after first
        // logging the latest user in locally.
        if (isDeviceLoginResultSuspended) {
            isDeviceLoginResultSuspended = false;
            localLoginLatestUser();
            // try to get initcfg
            if (TextUtils.isEmpty(getHttpServerUri(11))) {
                startLoginByDevLoginResult();
            } else {
                if (!isSameResult()) {
                    // fetch the initial UE configuration
                    volleyMcxAuthInteraction(11);
                } else {
                    MyLog.i(getTag(), "Same result, give up.");
                    handleNetResume();
                }
            }
            return;
        }

        // The force flag is set by a successful forced password change; it is cleared after the
        // base class has used it so the next call takes the normal path.
        if (mUser.isForceModPwd()) {
            // if force modify pwd, after modify pwd, trigger login with the new.
            MyLog.i(getTag(), "prepareUserInfoForLogin trigger by isForceModPwd(true)");
            mUser.setReadyToLogin(true);
            super.prepareUserInfoForLogin();
            mUser.setForceModPwd(false);
            return;
        }

        String userName = getValidUserForAuth();
        MyLog.i(getTag(), "prepareUserInfoForLogin userName: "
                + SensitiveInfo.toSafeText(userName));
        mUser.setReadyToLogin(false);
        if (!TextUtils.isEmpty(userName)) {
            mUser.setLoginmode(0); // the valid user we choose is for online
            mUser.setErrorCode(null);
            mUser.setClearData(false);

            // Check aas token and policy time again
            mUser.setUserName(userName);
            UserInfo userInfo = mUserLoginInfo.getUserInfo(userName);
            // An unknown user is marked new; a default user additionally gets error 302 so the
            // base class can report it.
            if (null == userInfo) {
                mUser.setNewUser(true);
                if (TDDevUserLogin.isDefaultUser()) {
                    // for default user
                    mUser.setErrorCode("302");
                }
                super.prepareUserInfoForLogin();
                return;
            }

            if (null != mUserLoginInfo.getCurrentUser()) {
                String password = decryptPassword(userInfo.password, userInfo.ivresult,
                        userInfo.encryptkey, userInfo.encryptsalt);
                String userPolicyTime = DataStoreUtils.getUserPolicyTime(userInfo.userISDN,
                        getBtruncCountryCode());
                MyLog.i(getTag(), "the current user not null ; userPolicyTime = " + userPolicyTime);
                // With a user already signed in, the stored password is reused unless the password
                // policy time is "00".
                if (!TextUtils.isEmpty(userInfo.password)
                        && !"00".equals(userPolicyTime)) {
                    mUser.setPlainPassword(password);
                    mUser.setNewUser(false);
                    mUser.setReadyToLogin(true);
                }
            } else {
                boolean defaultSwitch = DataStoreUtils.getBoolean(
                        "STORE_SM_DEFAULT_SWITCH", false);
                String userPolicyTime = DataStoreUtils.getUserPolicyTime(userInfo.userISDN,
                        getBtruncCountryCode());
                MyLog.i(getTag(), "prepareUserInfoForLogin defaultSwitch: " + defaultSwitch
                        + " ; userPolicyTime: " + userPolicyTime);
                // With nobody signed in, the stored password is used only for auto-login users,
                // default mode or a default user, and again not when the policy time is "00"; a
                // password that fails to decrypt leaves the user not ready.
                if ((mUserLoginInfo.isAutoLogin(userName)
                        || defaultSwitch || userInfo.isDefault)
                        && !"00".equals(userPolicyTime)) {
                    String password = decryptPassword(userInfo.password, userInfo.ivresult,
                            userInfo.encryptkey, userInfo.encryptsalt);
                    mUser.setPlainPassword(password);
                    mUser.setNewUser(false);
                    mUser.setAutoLogin(true);
                    if (!TextUtils.isEmpty(password)) {
                        mUser.setReadyToLogin(true);
                    }
                }
            }
        }
        super.prepareUserInfoForLogin();
    }

    @Override
    public Bundle getUser() {
        UserLogin.PostUser currentUser = mUserLoginInfo.getCurrentUser();
        if (null == currentUser) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("USER_NAME", currentUser.userID); // USER_NAME
        bundle.putString("userISDN", currentUser.userISDN);
        String decPassword = decryptPassword(currentUser.password, currentUser.ivresult,
                currentUser.encryptkey, currentUser.encryptsalt);
        bundle.putString("user_password", decPassword);
        bundle.putInt("loginMode", currentUser.loginMode);
        bundle.putString("network_version", "5.1.0");
        bundle.putString("sip_password", getUserRspValue("SIPPassword"));
        return bundle;
    }

    @Override
    public String getUserRspValue(String key) {
        // mcptt_id is looked up in the MCPTT init config first and falls back to the response map
        // only when the config lacks it.
        if (!TextUtils.isEmpty(key) && "mcptt_id".equals(key)) {
            // get init cfg file
            String initXml = CMManager.getDefaultManager().getUEProfile(ProfileType.MCPTTUEINIT);
            if (!TextUtils.isEmpty(initXml)) {
                XPathSelector uriSelector = new XPathSelector("//mcptt_client_id/text()");
                String mcptt_id = uriSelector.select(initXml);
                if (!TextUtils.isEmpty(mcptt_id)) {
                    return mcptt_id;
                }
            }
        }

        return mUserRspMap.get(key);
    }

    @Override
    public Bundle getUserLoginInfo() {
        // Copies the whole response map into a Bundle, or returns null while it is empty.
        if (mUserRspMap.isEmpty()) {
            return null;
        }

        Bundle bundle = new Bundle();
        for (String key : mUserRspMap.keySet()) {
            String value = mUserRspMap.get(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * Writes the login to the user database: new users are inserted with their encrypted password
     * after old or surplus rows are cleared, existing users are updated and re-encrypted only when
     * the typed password differs from the stored one.
     */
    private void updateUserInfoInDb(String userISDN) {
        ContentValues values = new ContentValues();
        if (TDDevUserLogin.isDefaultUser()) {
            values.put("is_default", 1);
        } else {
            values.put("is_default", 0);
        }
        values.put("auto_login", mUser.isAutoLogin() ? 1 : 0);
        values.put("logintime", System.currentTimeMillis());
        if (!TextUtils.isEmpty(mUser.getUserAlias())) {
            values.put("username", mUser.getUserAlias());
        }

        if (mUser.isNewUser()) { // for new user. insert into db
            deleteDirtyUser(userISDN);
            deleteUserIfLimitReached();

            values.put("tun", userISDN);
            mPasswordMap = encryptPassword(mUser.getPlainPassword());
            if (null != mPasswordMap) {
                values.put("password", mPasswordMap.get("encryptresult"));
                values.put("iv_result", mPasswordMap.get("ivresult"));
                values.put("encrypt_key", mPasswordMap.get("encryptkey"));
                if (DeviceHelper.isTDTerminal()) {
                    values.put("encrypt_salt", mPasswordMap.get("encryptsalt"));
                }
            }

            mUserLoginInfo.insertUserInfo(values);
        } else { // for existed user
            // if password changed, then update the encrypted password
            UserInfo userInfo = mUserLoginInfo.getUserInfo(userISDN);
            if (null != userInfo) {
                String decPassword = decryptPassword(userInfo.password, userInfo.ivresult,
                        userInfo.encryptkey, userInfo.encryptsalt);
                // The entered password is compared with the stored one after decryption, so an
                // unchanged password keeps its existing ciphertext.
                if (!mUser.getPlainPassword().equals(decPassword)) {
                    // if changed, update the new encrypted
                    mPasswordMap = encryptPassword(mPassword);
                    if (null != mPasswordMap) {
                        values.put("password", mPasswordMap.get("encryptresult"));
                        values.put("iv_result", mPasswordMap.get("ivresult"));
                        values.put("encrypt_key", mPasswordMap.get("encryptkey"));
                        if (DeviceHelper.isTDTerminal()) {
                            values.put("encrypt_salt", mPasswordMap.get("encryptsalt"));
                        }
                    }
                }
            }
            mUserLoginInfo.updateUserInfo(userISDN, values);
        }
    }

    /**
     * Rebuilds the current user from the database row plus the new access token and mode, so the
     * in-memory user matches what updateUserInfoInDb just wrote.
     */
    private void updateUserInterface(int loginMode) {
        UserLogin.PostUser user = new UserLogin.PostUser();
        UserInfo userInfo = mUserLoginInfo.getUserInfo(mUser.getUserName());
        if (null != userInfo) {
            user.userISDN = userInfo.userISDN; // postUser maybe null ,so get the user from db
            user.userID = userInfo.userID;
            user.password = userInfo.password;
            user.ivresult = userInfo.ivresult;
            user.encryptkey = userInfo.encryptkey;
            user.encryptsalt = userInfo.encryptsalt;
        }

        user.aasToken = access_token;
        user.loginMode = loginMode;

        mUserLoginInfo.setCurrentUser(user);
    }

    /**
     * Reads the JWT payload of id_token, the text between the first and last '.', e.g. "h.p.s"
     * gives "p", decodes it from Base64 and copies every claim into mUserRspMap; mJsonIdToken
     * stays null when there is no token or the payload does not parse.
     */
    private void updateIdTokenFromIdms(){
        mJsonIdToken = null;
        if (TextUtils.isEmpty(id_token)) {
            return;
        }
        // decode the payload part of the id_token
        String idToken = id_token.substring(id_token.indexOf(".") + 1, id_token.lastIndexOf("."));
        String decodeIdToken = new String(Base64.decode(idToken.getBytes(), Base64.DEFAULT));
        mJsonIdToken = NetHelper.getRespEntity(decodeIdToken);

        if (null == mJsonIdToken) {
            MyLog.i(getTag(), "McxTokenUpdate resp is null.");
            return;
        }

        Iterator<String> it = mJsonIdToken.keys();
        while (it.hasNext()) {
            try {
                String key = it.next();
                String value = mJsonIdToken.getString(key);
                mUserRspMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MyLog.i(getTag(), "mcptt_id: "
                + SensitiveInfo.toSafeText(SMManager.getDefaultManager().getUserRspValue("mcptt_id")));
    }

    /**
     * Broadcasts the login with user, mode, new-user flag and access token; on TD terminals the
     * same intent is sent again under the extended action and a second permission.
     */
    private void notifyMcxUserLogin(String userISDN, int loginMode, boolean isNewUser) {
        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.USER_LOGIN");
        // deliver to background receivers as well
        intent.addFlags(16777216);
        intent.putExtra("userISDN", userISDN);
        intent.putExtra("loginMode", loginMode);
        intent.putExtra("isNewUser", isNewUser);

        intent.putExtra("token", access_token);
        mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_STATE");

        // Send extra-version broadcast to platform.
        if (DeviceHelper.isTDTerminal()) {
            intent.setAction("lte.trunk.action.USER_LOGIN_EXT");
            mContext.sendBroadcast(intent, "lte.trunk.permission.READ_USER_PUBLIC_STATE");
        }
        MyLog.i(getTag(), "notifyUserLogin to platform and tapp(loginmode: " + loginMode + ")"
                + "(0:online  1:offline)");
    }

    /**
     * Builds the auth request parameters and, as a side effect, fresh state and code verifier
     * values, so each call invalidates those of the previous one.
     */
    private Map<String, String> getParams1() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("response_type", "code");
        params.put("client_id", client_id);
        if (mUseUrlEncodeScope) {
            try {
                // URLEncoder turns spaces into '+', which are then replaced with %20, e.g. "openid
                // a:b" becomes "openid%20a%3Ab"; without encoding only the spaces are replaced,
                // giving "openid%20a:b".
                String encodeScop = URLEncoder.encode(scope, "UTF-8").replaceAll("\\+", "%20");
                params.put("scope", encodeScop);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("scope", scope.replaceAll(" ", "%20"));
        }

        if (mUseUrlEncodeRedirectUri) {
            try {
                // When the encoding flag is off the redirect URI goes into the query unchanged.
                params.put("redirect_uri", URLEncoder.encode(redirect_uri, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("redirect_uri", redirect_uri);
        }

        params.put("acr_values", acr_values);
        SecureRandom random = new SecureRandom();
        random.nextBytes(randomBytes);
        request_state = NetHelper.toHexString(randomBytes);
        params.put("state", request_state);
        MyLog.i(getTag(), "state is "
                + SensitiveInfo.toSafeText(request_state));

        // PKCE code verifier and S256 challenge
        String code_challenge = null;
        random.nextBytes(randomCodeVerifyBytes);
        code_verifier = NetHelper.toHexString(randomCodeVerifyBytes);
        MyLog.i(getTag(), "code_verifier is "
                + SensitiveInfo.toSafeText(code_verifier));

        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.update(code_verifier.getBytes("UTF-8"));
            // The S256 challenge is the unpadded URL-safe Base64 of the SHA-256 digest of the
            // verifier text; the 32-byte digest gives 43 characters.
            code_challenge = Base64.encodeToString(digester.digest(),
                    Base64.URL_SAFE | Base64.NO_PADDING).trim();
            MyLog.i(getTag(), "code_challenge is "
                    + SensitiveInfo.toSafeText(code_challenge));
        } catch (NoSuchAlgorithmException e) {
            MyLog.i(getTag(), "getParams1 NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            MyLog.i(getTag(), "getParams1 UnsupportedEncodingException");
        }

        // Under the no-secret flag the challenge is left out here and the verifier is left out of
        // the token body, so the two stay consistent.
        if (!mNoneClientSecret) {
            params.put("code_challenge", code_challenge);
            params.put("code_challenge_method", "S256");
        }

        // Device type, version, device id and capabilities are added only for the platform's own
        // identity server; TD terminals advertise one extra capability.
        if (!mUse3rdIdms) {
            params.put("DEVTYPE", DeviceHelper.getDeviceType());
            params.put("Ver", "5.1.0");
            params.put("UID", DeviceHelper.getDeviceId(mContext));
            if (DeviceHelper.isTDTerminal()) {
                params.put("Capability",
                        "ISDNExpanding;SIPEncryption;QCIDivision;AppLayerAccountNew");
            } else {
                params.put("Capability", "ISDNExpanding;SIPEncryption;AppLayerAccountNew");
            }
        }
        return params;
    }

    /**
     * Label for log output only; any value outside the seven codes, including -1, prints "unKnow".
     */
    protected String getKickOutDescribe(int kickOut) {
        switch (kickOut) {
            case KICKOUT_TYPE_DUPLICATE_LOGIN:
                return "KICKOUT_TYPE_DUPLICATE_LOGIN";
            case KICKOUT_TYPE_PASSWORD_RESET:
                return "KICKOUT_TYPE_PASSWORD_RESET";
            case KICKOUT_TYPE_LOCKED:
                return "KICKOUT_TYPE_LOCKED";
            case KICKOUT_TYPE_FORBIDDENED:
                return "KICKOUT_TYPE_FORBIDDENED";
            case KICKOUT_TYPE_USER_DELETED:
                return "KICKOUT_TYPE_USER_DELETED";
            case KICKOUT_TYPE_DEVICE_DELETED:
                return "KICKOUT_TYPE_DEVICE_DELETED";
            case KICKOUT_TYPE_OTHER:
                return "KICKOUT_TYPE_OTHER";
            default:
                return "unKnow";
        }
    }

    /**
     * This is a state machine to handle authentication reply asynchronously
     */
    private class McxAuthStateMachine extends StateMachine {
        // CHECKSTYLE:OFF
        public static final int EVENT_START_LOGIN = 1;

        /**
         * Event codes sent as message what values; each state below handles only some of them.
         */
        public static final int EVENT_AUTH_REQ = 2;

        public static final int EVENT_USER_FORM_RSP = 3;

        public static final int EVENT_AUTH_REQ_ERR = 4;

        public static final int EVENT_USER_AUTH_REQ = 5;

        public static final int EVENT_USER_AUTH_RSP_SUCC = 6;

        public static final int EVENT_USER_AUTH_RSP_ERR = 7;

        public static final int EVENT_TOKEN_REQ = 8;

        public static final int EVENT_TOKEN_RSP_SUCC = 9;

        public static final int EVENT_TOKEN_RSP_ERR = 10;

        public static final int EVENT_TOKEN_REFRESH_REQ = 11;

        public static final int EVENT_TOKEN_REFRESH_RSP_SUCC = 12;

        public static final int EVENT_TOKEN_REFRESH_RSP_ERR = 13;

        public static final int EVENT_FORCE_TO_DEFAULT = 14;

        public static final int EVENT_LOGOUT_DONE = 15;

        public static final int EVENT_FORCE_MODPWD_RSP = 16;

        public static final int EVENT_MODPWD_SUCC = 17;

        public static final int EVENT_MODPWD = 18;

        public static final int EVENT_DEFAULT_USER_NULL = 19;

        public static final int EVENT_AUTH_REQ_TIMEOUT = 20;

        public static final int EVENT_USER_AUTH_RETRY = 21;

        public static final int EVENT_USER_AUTH_ERR_TIMEOUT = 22;

        public static final int EVENT_USER_AUTH_ERR_FAIL = 23;

        // CHECKSTYLE:ON

        private DefaultState mDefaultState = new DefaultState();

        /**
         * One instance per state; the constructor below arranges them into a hierarchy.
         */
        private AuthProcessingState mProcessingState = new AuthProcessingState();

        private AuthSuccState mSuccState = new AuthSuccState();

        private AuthFailState mFailState = new AuthFailState();

        private RequestAuthState mAuthRequestState = new RequestAuthState();

        private UserPasswordAuthState mUserAuthState = new UserPasswordAuthState();

        private RequestTokenState mTokenRequestState = new RequestTokenState();

        /**
         * DefaultState is the root; AuthProcessingState groups the three request states, while
         * success and failure states hang directly under DefaultState; states return false for
         * events they do not handle.
         */
        public McxAuthStateMachine() {
            super("McxAuthStateMachine");
            // State definite and hierarchy establish
            MyLog.i(getTag(), "McxAuthStateMachine init");
            addState(mDefaultState);
            addState(mProcessingState, mDefaultState);
            addState(mAuthRequestState, mProcessingState);
            addState(mUserAuthState, mProcessingState);
            addState(mTokenRequestState, mProcessingState);
            addState(mSuccState, mDefaultState);
            addState(mFailState, mDefaultState);
            // initial state
            setInitialState(mDefaultState);
        }

        /**
         * Idle state: entering it marks the user not ready and zeroes the auth done time, so the
         * next manual login starts a fresh auth request.
         */
        private class DefaultState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter DefaultState");
                mUser.setReadyToLogin(false);
                mUser.setMcxAuthReqDoneTime(0); // reset to 0, forced to send A1 message again
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_START_LOGIN: {
                        MyLog.i(getTag(), "[DefaultState] handle EVENT_START_LOGIN");
                        // A failed config read is only logged; the flow still proceeds, and an
                        // empty auth URI is then handled by volleyMcxAuthGetXml.
                        if (!getIdmsAuthInfoFromInitCfg()) {
                            MyLog.e(getTag(), "query init config fail!!");
                        }
                        transitionTo(mAuthRequestState);

                        // send A1 message to IdMS server
                        sendMessage(EVENT_AUTH_REQ);
                        break;
                    }
                    case EVENT_DEFAULT_USER_NULL: {
                        MyLog.i(getTag(),
                                "[DefaultState] handle EVENT_DEFAULT_USER_NULL");
                        logoutIfExist(false);
                        transitionTo(mDefaultState);
                    }
                    break;
                    // Setting -1 marks a user-initiated restart, so RequestAuthState posts the
                    // entered credentials through userLoginStart once the form arrives.
                    case EVENT_AUTH_REQ_TIMEOUT: {
                        MyLog.i(getTag(), "[DefaultState] handle EVENT_AUTH_REQ_TIMEOUT");
                        // change time stamp to -1 to triggle re-authorize to IdMS.
                        mUser.setMcxAuthReqDoneTime(-1);
                        if (!getIdmsAuthInfoFromInitCfg()) {
                            MyLog.e(getTag(), "query init config fail!!");
                        }
                        transitionTo(mAuthRequestState);

                        // send A1 request message to IdMS server
                        sendMessage(EVENT_AUTH_REQ);
                    }
                    break;
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Parent of the three request states; a start login arriving mid-flow is deferred rather
         * than starting a second flow.
         */
        private class AuthProcessingState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter AuthProcessingState");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_START_LOGIN: {
                        MyLog.i(getTag(), "[AuthProcessingState] handle EVENT_START_LOGIN");
                        // defer messages to the parent
                        deferMessage(msg);
                    }
                    break;
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Signed-in state: handles token refresh, password change requests, logout and forced
         * reset.
         */
        private class AuthSuccState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter AuthSuccState");
                cancelUserTime();
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_MODPWD_SUCC: {
                        // modify pwd success, login with the new pwd.
                        mHandler.sendEmptyMessage(14);
                    }
                    break;
                    case EVENT_MODPWD: {
                        MyLog.i(getTag(), "[AuthSuccState] handle EVENT_MODPWD");
                        mHandler.sendEmptyMessage(12);
                    }
                    break;
                    case EVENT_FORCE_TO_DEFAULT: {
                        MyLog.i(getTag(), "[AuthSuccState] handle EVENT_FORCE_TO_DEFAULT");
                        transitionTo(mDefaultState);
                    }
                    break;
                    case EVENT_LOGOUT_DONE: {
                        MyLog.i(getTag(), "[AuthSuccState] handle EVENT_LOGOUT_DONE");
                        transitionTo(mDefaultState);
                    }
                    break;
                    case EVENT_TOKEN_REFRESH_REQ: {
                        MyLog.i(getTag(), "[AuthSuccState] handle EVENT_TOKEN_REFRESH_REQ");
                        // send refresh_token update message to IdMS server
                        handleTokenRefreshRequest();
                        break;
                    }
                    case EVENT_TOKEN_REFRESH_RSP_SUCC: {
                        MyLog.i(getTag(), "[AuthSuccState] handle EVENT_TOKEN_REFRESH_RSP_SUCC");
                        // send another alarm to refresh token
                        setAlarm2RefreshToken();
                        cancelUserTime();
                        break;
                    }
                    // A failed refresh does not log the user out at once; the failure state
                    // retries with a local login.
                    case EVENT_TOKEN_REFRESH_RSP_ERR: {
                        MyLog.i(getTag(), "[AuthSuccState] handle EVENT_TOKEN_REFRESH_RSP_ERR");
                        transitionTo(mFailState);
                        sendMessage(EVENT_USER_AUTH_RETRY);
                        break;
                    }
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Entered after any failed step; like DefaultState it marks the user not ready and zeroes
         * the auth done time, and it either retries locally or logs out and notifies.
         */
        private class AuthFailState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter AuthFailState");
                mUser.setReadyToLogin(false);
                mUser.setMcxAuthReqDoneTime(0); // reset to 0, forced to do authorization
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_USER_AUTH_RETRY: {
                        MyLog.i(getTag(), "[AuthFailState] handle EVENT_USER_AUTH_RETRY");
                        localLoginForAASAuthError();
                        break;
                    }
                    case EVENT_USER_AUTH_ERR_FAIL: {
                        MyLog.i(getTag(), "[AuthFailState] handle EVENT_USER_AUTH_ERR_FAIL");
                        logoutIfExist(false);

                        mHandler.sendEmptyMessage(13);
                        break;
                    }
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Waits for the auth request result: a form leads to the user-password state, an error
         * leads to failure.
         */
        private class RequestAuthState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter RequestAuthState");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_AUTH_REQ: {
                        MyLog.i(getTag(), "[RequestAuthState] handle EVENT_AUTH_REQ");
                        // handle EVENT_START_LOGIN
                        handleAuthRequest();
                        break;
                    }
                    case EVENT_AUTH_REQ_ERR: {
                        MyLog.i(getTag(), "[RequestAuthState] handle EVENT_AUTH_REQ_ERR");
                        transitionTo(mFailState);
                        sendMessage(EVENT_USER_AUTH_ERR_FAIL);
                        break;
                    }
                    // If a user is still signed in the failure state retries locally; otherwise it
                    // reports a final failure.
                    case EVENT_USER_AUTH_ERR_TIMEOUT: {
                        MyLog.i(getTag(), "[RequestAuthState] handle EVENT_USER_AUTH_ERR_TIMEOUT");
                        // get current user status
                        UserLogin.PostUser user = mUserLoginInfo.getCurrentUser();
                        transitionTo(mFailState);
                        if (null != user) {
                            sendMessage(EVENT_USER_AUTH_RETRY);
                        } else {
                            sendMessage(EVENT_USER_AUTH_ERR_FAIL);
                        }
                    }
                    break;
                    case EVENT_USER_FORM_RSP: {
                        MyLog.i(getTag(), "[RequestAuthState] handle EVENT_USER_FORM_RSP");

                        // -1 comes from a manual login timeout and means credentials are already
                        // on mUser; otherwise prepareUserInfoForLogin chooses a stored user.
                        if (-1 == mUser.getMcxAuthReqDoneTime()) {
                            // query user db and transition to UserPasswordAuthState
                            transitionTo(mUserAuthState);
                            userLoginStart(mUser.getLoginmode());
                        } else {
                            // prepare user info for retry login and transition to UserPasswordAuthState
                            transitionTo(mUserAuthState);
                            prepareUserInfoForLogin();
                        }

                        // Recording the time after dispatch lets handleManualLogin reuse this form
                        // for REQ_TIME_OUT milliseconds.
                        mUser.setMcxAuthReqDoneTime(SystemClock.elapsedRealtime());
                        break;
                    }
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Handles the credential post and its outcome: success moves to the token request, a
         * forced password change prompts the user, errors lead to failure.
         */
        private class UserPasswordAuthState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter UserPasswordAuthState");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_USER_AUTH_REQ: {
                        MyLog.i(getTag(), "[UserPasswordAuthState] handle EVENT_USER_AUTH_REQ");
                        handleUserAuthRequest();
                        break;
                    }
                    case EVENT_USER_AUTH_RSP_SUCC: {
                        transitionTo(mTokenRequestState);
                        // handle EVENT_USER_AUTH_RSP_SUCC
                        sendMessage(EVENT_TOKEN_REQ);
                        break;
                    }
                    // The user stays in this state with error 104 while the UI asks for a new
                    // password; EVENT_MODPWD and EVENT_MODPWD_SUCC are handled here for that
                    // reason.
                    case EVENT_FORCE_MODPWD_RSP: {
                        MyLog.i(getTag(), "[UserPasswordAuthState] handle EVENT_FORCE_MODPWD_RSP");
                        mUser.setErrorCode("104");
                        mUser.setForceModPwdUI(true);
                        mUserLoginData.mExterns = null;
                        mHandler.sendEmptyMessage(14);
                        // logout current if exist
                        logoutIfExist(false);
                    }
                    break;
                    case EVENT_USER_AUTH_RSP_ERR: {
                        MyLog.i(getTag(), "[UserPasswordAuthState] handle EVENT_USER_AUTH_RSP_ERR");
                        transitionTo(mFailState);
                        sendMessage(EVENT_USER_AUTH_ERR_FAIL);
                        break;
                    }
                    case EVENT_USER_AUTH_ERR_TIMEOUT: {
                        MyLog.i(getTag(), "[UserPasswordAuthState] handle EVENT_USER_AUTH_ERR_TIMEOUT");
                        transitionTo(mFailState);
                        sendMessage(EVENT_USER_AUTH_RETRY);
                    }
                    break;
                    case EVENT_FORCE_TO_DEFAULT: {
                        MyLog.i(getTag(), "[UserPasswordAuthState] handle EVENT_FORCE_TO_DEFAULT");
                        transitionTo(mDefaultState);
                    }
                    break;
                    case EVENT_MODPWD_SUCC: {
                        MyLog.i(getTag(),
                                "[UserPasswordAuthState] handle EVENT_FORCE_MODPWD_SUCC");
                        // The force flag makes prepareUserInfoForLogin log in again with the new
                        // password after the restart below.
                        mUser.setForceModPwd(true);
                        mUser.setForceModPwdUI(false);
                        transitionTo(mDefaultState);
                        // modify pwd success, login with the new pwd.
                        sendMessage(EVENT_START_LOGIN);
                    }
                    break;
                    case EVENT_MODPWD: {
                        MyLog.i(getTag(), "[UserPasswordAuthState] handle EVENT_MODPWD");
                        mHandler.sendEmptyMessage(12);
                    }
                    break;
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Waits for the token exchange; success arms the refresh alarm and enters the success
         * state.
         */
        private class RequestTokenState extends State {
            @Override
            public void enter() {
                MyLog.i(getTag(), "enter RequestTokenState");
            }

            @Override
            public boolean processMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case EVENT_TOKEN_REQ: {
                        MyLog.i(getTag(), "[RequestTokenState] handle EVENT_TOKEN_REQ");
                        // send token message to IdMS server
                        handleTokenRequest();
                        break;
                    }
                    case EVENT_TOKEN_RSP_SUCC: {
                        MyLog.i(getTag(), "[RequestTokenState] handle EVENT_TOKEN_RSP_SUCC");
                        //Set Alarm again before token expired time.
                        setAlarm2RefreshToken();

                        // Queued and deferred start login events are dropped so that no second
                        // flow starts right after this one succeeded.
                        removeMessages(EVENT_START_LOGIN);

                        // drop deferred start-login requests
                        clearDefferMessage();
                        transitionTo(mSuccState);
                        break;
                    }
                    case EVENT_TOKEN_RSP_ERR: {
                        MyLog.i(getTag(), "[RequestTokenState] handle EVENT_TOKEN_RSP_ERR");
                        transitionTo(mFailState);
                        sendMessage(EVENT_USER_AUTH_ERR_FAIL);
                        break;
                    }
                    case EVENT_USER_AUTH_ERR_TIMEOUT: {
                        MyLog.i(getTag(), "[RequestTokenState] handle EVENT_USER_AUTH_ERR_TIMEOUT");
                        transitionTo(mFailState);
                        sendMessage(EVENT_USER_AUTH_RETRY);
                    }
                    break;
                    default: {
                        result = false;
                    }
                }
                return result;
            }
        }

        /**
         * Each auth request starts with an empty cookie cache, so cookies from an earlier flow are
         * never sent with the credential post.
         */
        private void handleAuthRequest() {
            // clear cookies cache
            mAuthCookiesList.clear();
            // send A1 request message to IdMS server
            volleyMcxAuthInteraction(7);
        }

        private void handleUserAuthRequest() {
            // send A2 request message to IdMS server
            volleyMcxAuthInteraction(8);
        }

        private void handleTokenRequest() {
            // send A3 request message to IdMS server
            volleyMcxAuthInteraction(9);
        }

        private void handleTokenRefreshRequest() {
            volleyMcxAuthInteraction(10);
        }

        /**
         * expires_in is in seconds and the timer takes milliseconds, e.g. 3600 gives 3600000.
         */
        private void setAlarm2RefreshToken() {
            MyLog.i(getTag(), "set alarm to refresh token");
            setTokenUpdateTimer("lte.trunk.action.USER_DELAY_TOKEN_OVERDUE", expires_in * 1000);
        }
    }
}
