/*
 * Sends XCAP HTTP requests through a Volley queue, and finds and reads MCPTT profile XML files
 * stored on the device. sendXCAPRequest wraps an XCAPRequest in an XcapRequest subclass whose
 * hooks copy the status code, session id, time stamp and headers into this agent's fields. It then
 * blocks on a RequestFuture and packs those fields, plus the decoded body, into an
 * XCAPResponseImpl. getUEProfile picks either a fixed /data search or a per-user profile directory
 * by ProfileType, then reads the file as UTF-8. The agent also holds registered download callbacks
 * and plain state that other code sets and reads.
 */
package lte.trunk.tms.cm.xcap;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import lte.trunk.tms.api.cmc.IProfileDlCallback;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.cm.util.FileUtils;
import lte.trunk.tms.cm.util.URI;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.volley.VolleyManager;
import lte.trunk.tms.common.volley.XcapRequest;

public class XCAPAgent {
    private static final String TAG = XCAPAgent.class.getSimpleName();
    private static final String XCAP_TAG = "XCAP_REQUEST";
    /**
     * Maps each profile type to the XML file name to search for. The PLUGTEST and MCPTT variants
     * share the same four names, so PLUGTESTUSER and MCPTTUSER both look for user-profile.xml. A
     * type not put here yields a null name.
     */
    private static Map<ProfileType, String> profileMap = new HashMap<>();
    /**
     * Starts at -1. The request's onRetCodeObtained hook writes it during response parsing, and
     * sendXCAPRequest reads it once the future completes.
     */
    private int statusCode = -1;
    /**
     * sessionID, timeStamps and headersMap are filled the same way, by their own hooks, and read
     * at the same point.
     */
    private String sessionID;
    private String timeStamps;
    private Map<String, String> headersMap;
    private String mSipCallId;
    private String docCap;
    /**
     * Seconds that sendXCAPRequest blocks on the future before giving up with a null result.
     */
    private int REQUEST_TIMEOUT = 10;
    private List<IProfileDlCallback> mProfileDownloadCallbacks = new ArrayList<>();
    private List<String> mDirectCallIdList = new ArrayList<>();
    private final String PLUGTEST_UE_INIT_CONFIG_PROFILE_PATH = "/data";
    /**
     * True until setUserInit changes it; this class itself never reads it.
     */
    private boolean isUserInit = true;

    static {
        profileMap.put(ProfileType.PLUGTESTINIT, URI.MCPTT_UE_INIT_CONFIG);
        profileMap.put(ProfileType.PLUGTESTUE, URI.MCPTT_UE_CONFIG);
        profileMap.put(ProfileType.PLUGTESTUSER, URI.MCPTT_UE_USER_PROFILE);
        profileMap.put(ProfileType.PLUGTESTSERVICE, URI.MCPTT_UE_SERVICE_CONFIG);
        profileMap.put(ProfileType.MCPTTUEINIT, URI.MCPTT_UE_INIT_CONFIG);
        profileMap.put(ProfileType.MCPTTUE, URI.MCPTT_UE_CONFIG);
        profileMap.put(ProfileType.MCPTTUSER, URI.MCPTT_UE_USER_PROFILE);
        profileMap.put(ProfileType.MCPTTSERVICE, URI.MCPTT_UE_SERVICE_CONFIG);
    }

    /**
     * The JVM runs this holder's initializer once, on the first getInstace call. Instances made
     * through the public constructor are separate and share none of INSTANCE's fields.
     */
    private static class XCAPAgentHolder {
        private static final XCAPAgent INSTANCE = new XCAPAgent();
    }

    /**
     * 单例
     *
     * @return Object
     */
    public static final XCAPAgent getInstace() {
        return XCAPAgentHolder.INSTANCE;
    }

    public XCAPAgent() {
    }

    /**
     * Searches /data for the mapped file name of a PLUGTEST type and returns what
     * FileUtils.searchFile reports, possibly null or empty.
     */
    public String getUEInitConfigXmlPath(final Context context, final ProfileType profileType) {
        MyLog.i(TAG, "profileType = " + profileType);
        String configFileName;
        configFileName = FileUtils.searchFile(profileMap.get(profileType), PLUGTEST_UE_INIT_CONFIG_PROFILE_PATH);
        MyLog.i(TAG, "configFileName = " + SensitiveInfo.toSafeText(configFileName));
        return configFileName;
    }

    public String getUEProfileXml(final Context context, final ProfileType profileType) {
        String path;
        // Service config and UE init config are looked up without a user. Every other type lives
        // under the current user's DN, so this returns null while SMManager has no DN.
        if (profileType != ProfileType.MCPTTSERVICE && profileType != ProfileType.MCPTTUEINIT) {
            String userDN = SMManager.getDefaultManager().getUserdn();
            if (TextUtils.isEmpty(userDN)) {
                MyLog.e(TAG, "getUEProfileXml userDN is empty.");
                return null;
            }
            path = FileUtils.getProfilePath(context, userDN);
        } else {
            path = FileUtils.getProfilePath(context, "");
        }

        String configFileName = FileUtils.searchFile(profileMap.get(profileType), path);
        MyLog.i(TAG, "path = " + SensitiveInfo.toSafeText(path) + " ,configFileName = " + SensitiveInfo.toSafeText(configFileName));
        return configFileName;
    }

    public String getUEProfile(final Context context, final ProfileType profileType) {
        String profilePath = "";
        // The four PLUGTEST types are read from /data; all other types come from the app's profile
        // directory.
        if (profileType == ProfileType.PLUGTESTINIT || profileType == ProfileType.PLUGTESTUE
                || profileType == ProfileType.PLUGTESTUSER || profileType == ProfileType.PLUGTESTSERVICE) {
            profilePath = getUEInitConfigXmlPath(context, profileType);
        } else {
            profilePath = getUEProfileXml(context, profileType);
        }

        // Each failure returns null: no path found, file absent, read failed, or UTF-8 decoding
        // failed. Otherwise the whole file comes back as text.
        if (TextUtils.isEmpty(profilePath)) {
            MyLog.e(TAG, "readUEProfile : profilePath isEmpty");
            return null;
        }

        File profile = new File(profilePath);
        if (!profile.exists()) {
            MyLog.e(TAG, "readUEProfile : profilePath is not exists");
            return null;
        }

        byte[] buffer = FileUtils.readAll(profile);
        if (buffer == null) {
            MyLog.e(TAG, "readUEProfile : readAll buffer == null");
            return null;
        }

        String profileStr;
        try {
            profileStr = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            profileStr = null;
            MyLog.e(TAG, "readUEProfile : UnsupportedEncodingException");
        }
        return profileStr;
    }

    /**
     * Sends one request and blocks the calling thread until it is answered, fails or times out.
     * Returns null on any failure, so callers must check before use.
     */
    public XCAPResponse sendXCAPRequest(Context context, final XCAPRequest request) {
        int DEFAULT_TIMEOUT_MS = 10000;
        int DEFAULT_MAX_RETRIES = 1;
        MyLog.i(TAG, "XCAP REQUEST, ------------------------------ Request Begin ------------------------------");
        MyLog.i(TAG, "XCAP REQUEST, METHOD: " + request.getMethod());
        MyLog.i(TAG, "XCAP REQUEST, CONTENT TYPE: " + request.getContentType());
        MyLog.i(TAG, "XCAP REQUEST, REQUEST BODY: " + request.getBody());
        MyLog.i(TAG, "XCAP REQUEST, ------------------------------ Request End ------------------------------");
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is passed as both success and error listener, so either outcome completes
        // future.get.
        XcapRequest mRequest = new XcapRequest(request.getMethod(), request.getURI(), request.getContentType(),
                request.getBody(), future, future) {
            @Override
            protected void onRetCodeObtained(int retCode) {
                super.onRetCodeObtained(retCode);
                statusCode = retCode;
            }

            @Override
            protected void onCookieObtained(String sessionId) {
                super.onCookieObtained(sessionId);
                sessionID = sessionId;
            }

            @Override
            protected void onTimestampObtained(String timeStamp) {
                super.onTimestampObtained(timeStamp);

                timeStamps = timeStamp;
            }

            @Override
            protected void onHeadersObtained(Map<String, String> headers) {
                super.onHeadersObtained(headers);
                headersMap = headers;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When the caller supplied a header map, the Accept-Encoding entry is written into
                // that same map, not a copy.
                Map<String, String> params = request.getHeaders();
                if (params == null) {
                    params = new HashMap<>();
                }
                MyLog.i(TAG, "sendXCAPRequest add gzip header Accept-Encoding:gzip,deflate");
                params.put("Accept-Encoding", "gzip,deflate");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // the base class hands status, cookie, time stamp and headers to the hooks above
                super.parseNetworkResponse(response);
                String str = null;
                try {
                    // The body is gunzipped only when some header value equals "gzip". Otherwise
                    // it is decoded with the request's params encoding.
                    boolean isGzip = isGizp(response.headers);
                    if (isGzip) {
                        str = uncompress(response.data);
                    } else {
                        str = new String(response.data, getParamsEncoding());
                    }
                } catch (UnsupportedEncodingException e) {
                    MyLog.e(TAG, "sendXCAPRequest , UnsupportedEncodingException : " + Arrays.toString(e.getStackTrace()));
                }
                // str stays null if decoding threw, so success can be delivered with a null body.
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // No caching. Each attempt has a 10000 ms timeout, with one retry and a backoff multiplier
        // of 1.0.
        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1.0f));
        mRequest.setTag(XCAP_TAG);
        // The tag lets queued XCAP requests be found or cancelled as a group.
        VolleyManager.getInstance(context).addToRequestQueue(mRequest);
        try {
            // The agent fields are read after get returns, which happens only after
            // parseNetworkResponse has run the hooks for this response.
            String response = future.get(REQUEST_TIMEOUT, TimeUnit.SECONDS);
            return new XCAPResponseImpl(statusCode, sessionID, timeStamps, headersMap, response);
        } catch (InterruptedException e) {
            MyLog.e(TAG, "sendXCAPRequest , InterruptedException : " + Arrays.toString(e.getStackTrace()));
        } catch (ExecutionException e) {
            MyLog.e(TAG, "sendXCAPRequest , ExecutionException : " + Arrays.toString(e.getStackTrace()));
        } catch (TimeoutException e) {
            MyLog.e(TAG, "sendXCAPRequest , TimeoutException : " + Arrays.toString(e.getStackTrace()));
        } catch (Exception e) {
            MyLog.e(TAG, "sendXCAPRequest:" + e.getMessage());
        }
        return null;
    }

    /**
     * Checks every header value, not one named header, and needs an exact case-insensitive match.
     * For example, Content-Encoding: GZIP gives true, but a value of "gzip, deflate" gives false.
     */
    private boolean isGizp(Map<String, String> headrs) {
        boolean isGzip = false;
        if (headrs == null) {
            MyLog.i(TAG, "header is null");
            return isGzip;
        }
        for (String headerValue : headrs.values()) {
            if ("gzip".equalsIgnoreCase(headerValue)) {
                isGzip = true;
                break;
            }
        }
        MyLog.i(TAG, "isGizp " + isGzip);
        return isGzip;
    }

    /**
     * Reads the gzip stream one byte at a time and decodes the result as UTF-8.
     */
    private String uncompress(byte[] compressedBytes) {
        MyLog.i(TAG, "uncompress");
        String body = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(compressedBytes);
        GZIPInputStream gis;
        try {
            gis = new GZIPInputStream(bais);
            int b;
            while ((b = gis.read()) != -1) {
                baos.write((byte) b);
            }
            MyLog.i(TAG, "uncompress success");
            // body is set only after the full read, so any failure, such as corrupt or truncated
            // data, returns "" rather than partial text.
            body = new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            MyLog.e(TAG, "uncompress:" + e.getMessage());
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                MyLog.e(TAG, "uncompress:" + e.getMessage());
            }
        }
        return body;
    }

    /**
     * Null is ignored, but duplicates are not filtered, so a callback added twice is notified
     * twice.
     */
    public void registerProfileDlCallback(final IProfileDlCallback cb) {
        if (null == cb) {
            return;
        }

        mProfileDownloadCallbacks.add(cb);
    }

    public void unRegisterProfileDlCallback(final IProfileDlCallback cb) {
        if (null == cb) {
            return;
        }

        // Removes only the first matching entry.
        mProfileDownloadCallbacks.remove(cb);
    }

    /**
     * A RemoteException from one callback is logged, and the remaining callbacks are still
     * notified.
     */
    public void notifyProfileDlCallback(final ProfileType profileType, final int result, final boolean isDownloaded) {
        for (IProfileDlCallback cb : mProfileDownloadCallbacks) {
            try {
                MyLog.i(TAG, "notifyProfileDlCallback : " + "profileType = " + profileType + ", result = " + result
                        + ", isDownloaded = " + isDownloaded);
                cb.profileDownloadResult(profileType, result, isDownloaded);
            } catch (RemoteException e) {
                MyLog.e(TAG, "notifyProfileDlCallback : RemoteException");
            }
        }
    }

    public void setSipCallId(final String callId) {
        mSipCallId = callId;
    }

    public String getSipCallId() {
        return mSipCallId;
    }

    /**
     * Keeps the list passed in as is, so the caller and getDirectCallIdList share one list object.
     */
    public void setDirectCallIdList(final List<String> directCallIdList) {
        mDirectCallIdList = directCallIdList;
    }

    public List<String> getDirectCallIdList() {
        return mDirectCallIdList;
    }

    public boolean isUserInit() {
        return isUserInit;
    }

    public void setUserInit(boolean isUserInit) {
        this.isUserInit = isUserInit;
    }

    public String getDocCap() {
        return docCap;
    }

    public void setDocCap(String docCap) {
        this.docCap = docCap;
    }
}
