/*
 * Downloads one profile document over XCAP for the current user and reports the outcome. It builds
 * an XcapDiff from the document's root, selector and etags, and compares it with the diff stored
 * under the profile tag. If they are equal, nothing is fetched: the task leaves the shared map and
 * callbacks get code 2. Otherwise the task is stamped with tag, diff and a downloaded flag.
 * doDownload then resolves the URL, sends a GET with a bearer token, writes the body to a profile
 * file and reports success or failure through the DownloadTaskCallback.
 */
package lte.trunk.tms.cm.cmc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.cm.cmc.bean.DocumentInfo;
import lte.trunk.tms.cm.cmc.listener.DownloadTaskCallback;
import lte.trunk.tms.cm.util.BroadcastSender;
import lte.trunk.tms.cm.util.FileUtils;
import lte.trunk.tms.cm.util.ProfileUtil;
import lte.trunk.tms.cm.util.ReflectUtils;
import lte.trunk.tms.cm.util.SpUtils;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.cm.xcap.XCAPRequestImpl;
import lte.trunk.tms.cm.xcap.XCAPResponse;
import lte.trunk.tms.cm.xcap.XcapDiff;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.xpath.XPathSelector;

public class DownloadProfileThread implements Runnable
{
    private static final String TAG = "TMS_CM";

    // download result codes passed to the task callback
    private static final int DOWNLOAD_TASK_SUCCESS = 0;

    private static final int DOWNLOAD_TASK_FAILED = 1;

    private static final int DOWNLOAD_TASK_NO_CHANGE = 2;

    // XCAP request method code
    private static final int GET = 0;

    private Context mContext;

    private DownloadTaskCallback mdlTaskCallback;

    private DownloadTask mDownloadTask;

    public DownloadProfileThread(Context cxt, DownloadTask downloadTask, DownloadTaskCallback taskCallback)
    {
        mContext = cxt;
        mDownloadTask = downloadTask;
        mdlTaskCallback = taskCallback;
    }

    @Override
    public void run()
    {
        MyLog.i(TAG, "DownloadProfileThread : start......................");

        String userDN = SMManager.getDefaultManager().getUserdn();
        if (TextUtils.isEmpty(userDN))
        {
            MyLog.e(TAG, "DownloadProfileThread userDN is empty.");
            // An empty user DN clears every pending task, not just this one, so the next
            // saveFullXml sees no old task for any tag and schedules fresh downloads; no callback
            // fires, so no retry is posted.
            CmcExecutor.getInstance().clearTask();
            return;
        }
        // Returns without a callback, so this task stays in the shared map and no retry is
        // scheduled; the same holds for the two early returns in downloadProfile.
        if (mDownloadTask.getDocumentInfo() == null)
        {
            MyLog.e(TAG, "DownloadProfileThread getDocumentInfo is empty.");
            return;
        }

        downloadProfile(mDownloadTask.getDocumentInfo(), userDN);
    }

    private void downloadProfile(DocumentInfo documentInfo, String userDN)
    {
        String xcapRoot = documentInfo.getXcapRoot();
        MyLog.w(TAG, "downloadProfile : xcapRoot " + xcapRoot);
        if (TextUtils.isEmpty(xcapRoot))
        {
            MyLog.e(TAG, "downloadProfile : xcapRoot isEmpty");
            return;
        }
        String sel = documentInfo.getDoucmentSel();
        if (TextUtils.isEmpty(sel))
        {
            MyLog.e(TAG, "downloadProfile : sel isEmpty");
            return;
        }
        // Runs before the comparison so the doc cap is stored even when nothing changed, because
        // doNoChange broadcasts it.
        initDocCap(documentInfo);

        XcapDiff xcapDiff = ProfileUtil.buildXdiff(xcapRoot, sel, documentInfo.getNewEtag(), documentInfo.getPreviousEtag());

        String tag = ProfileUtil.getProfileTag(sel, userDN);
        MyLog.w(TAG, "downloadProfile : tag = " + SensitiveInfo.toSafeText(tag));

        Object obj = SpUtils.getInstance(mContext).getObject(tag, new XcapDiff());
        // isDownloaded is true when ReflectUtils reports the stored object as non-empty, meaning a
        // diff was saved earlier for this tag.
        boolean isDownloaded = !ReflectUtils.isNullObject(obj, true);
        MyLog.w(TAG, "downloadProfile profile isDownloaded = " + isDownloaded);

        // Equal diffs mean the server document has not changed since the last successful save, so
        // the no-change path is taken.
        if (!xcapDiff.equals((XcapDiff)obj))
        {
            MyLog.w(TAG, "downloadProfile : xcapDiff not equal obj.");
            // Must precede doDownload, because the result callback reads the tag, diff and
            // downloaded flag from the task.
            initDownloadTask(tag, xcapDiff, isDownloaded);
            doDownload(tag, xcapDiff);
        }
        else
        {
            doNoChange(tag, isDownloaded);
        }
    }

    private void initDocCap(DocumentInfo documentInfo)
    {
        if (XCAPAgent.getInstace().isUserInit())
        {
            // 保存doccap
            XCAPAgent.getInstace().setDocCap(documentInfo.getCap());
        }
    }

    private void doDownload(String tag, XcapDiff xcapDiff)
    {
        MyLog.i(TAG, "DownloadProfileThread : getTag = " + SensitiveInfo.toSafeText(tag) + " retryCount = "
                + mDownloadTask.getRetryCount());
        MyLog.i(TAG, "DownloadProfileThread : xcapDiff = " + SensitiveInfo.toSafeText(xcapDiff.toString()));
        String sel = xcapDiff.getSel();
        if (TextUtils.isEmpty(sel))
        {
            MyLog.e(TAG, "DownloadProfileThread : sel is empty.");
            mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_FAILED);
            return;
        }

        // The tag is parsed as a URI: its first path segment selects the content type and file
        // name from the ProfileUtil maps, and the second names the save directory.
        Uri uri = Uri.parse(tag);
        List<String> segments = uri.getPathSegments();
        if (null == segments)
        {
            MyLog.e(TAG, "DownloadProfileThread : run segments == null.");
            mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_FAILED);
            return;
        }

        // The proxy address comes from the http-proxy element of the MCPTTUEINIT profile and is
        // only needed for relative URLs.
        String ueInitXml = XCAPAgent.getInstace().getUEProfile(mContext, ProfileType.MCPTTUEINIT);

        XPathSelector httpProxySelector = new XPathSelector("//App-Server-Info/http-proxy/text()");
        String httpProxy = httpProxySelector.select(ueInitXml);

        String targetUrl;
        String url = xcapDiff.getUrl();
        // This return sends no callback, so the task stays in the map and no retry is posted.
        if (TextUtils.isEmpty(url))
        {
            MyLog.e(TAG, "DownloadProfileThread : url is empty.");
            return;
        }
        // Absolute http or https URLs are joined with the selector directly; any other URL is
        // resolved through the proxy, and a missing proxy is reported as a failure.
        if(url.startsWith("http://") || url.startsWith("https://"))
        {
            targetUrl = ProfileUtil.getHttpUrl(url, sel);
        }
        else
        {
            if (TextUtils.isEmpty(httpProxy))
            {
                MyLog.e(TAG, "DownloadProfileThread : httpProxy is empty.");
                // notify runnable callback
                mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_FAILED);
                return;
            }
            targetUrl = ProfileUtil.getHttpProxyUrl(httpProxy, url, sel);
        }
        MyLog.i(TAG, "DownloadProfileThread : targetUrl = " + SensitiveInfo.toSafeText(targetUrl));

        // Map.get yields null when the first segment is not a known key, and the request is then
        // sent with a null content type.
        String contentType = ProfileUtil.getContentTypeMap().get(segments.get(0));
        MyLog.i(TAG, "DownloadProfileThread : contentType = " + contentType);

        Map<String, String> headers = new HashMap<>();
        String token = SMManager.getDefaultManager().getUserAASToken();
        String basicstr = "Bearer " + token;
        headers.put("Authorization", basicstr);
        // A GET carries no body, hence the null last argument.
        XCAPRequestImpl xcapRequest = new XCAPRequestImpl(GET, targetUrl, headers, contentType, null);
        XCAPResponse xcapResponse = XCAPAgent.getInstace().sendXCAPRequest(mContext, xcapRequest);
        // A null response is reported as a failure, which in FullCmcUpdate schedules a delayed
        // retry.
        if (xcapResponse == null)
        {
            MyLog.e(TAG, "DownloadProfileThread : xcapResponse == null, download [" + SensitiveInfo.toSafeText(targetUrl) + "] failed.");
            mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_FAILED);
            return;
        }

        String body = xcapResponse.getBody();
        if (TextUtils.isEmpty(body))
        {
            MyLog.e(TAG, "DownloadProfileThread : xcapResponse.getBody is empty.");
            mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_FAILED);
            return;
        }

        String path;
        // The service-config document is saved directly under the profile root; every other
        // document goes into a subdirectory named by the second path segment.
        if ("org.3gpp.mcptt.service-config".equals(segments.get(0)))
        {
            path = FileUtils.getProfilePath(mContext, "") + ProfileUtil.getProfileMap().get(segments.get(0));
        }
        else
        {
            String dirSegment = segments.get(1);
            // The segment is checked first because it becomes part of a file path, and separators
            // or dot names could point outside the profile directory.
            if (!isPlainSegment(dirSegment))
            {
                MyLog.e(TAG, "DownloadProfileThread : invalid path segment.");
                mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_FAILED);
                return;
            }
            path = FileUtils.getProfilePath(mContext, dirSegment) + File.separator + ProfileUtil.getProfileMap().get(segments.get(0));
        }
        MyLog.i(TAG, "DownloadProfileThread : save path = " + SensitiveInfo.toSafeText(path));

        // String.getBytes() encodes with the platform default charset.
        FileUtils.writeFileByByte(path, body.getBytes(), false);

        MyLog.i(TAG, "DownloadProfileThread : size = " + body.length());
        // Success is reported only after the write call returns, so the stored diff is saved only
        // for a written file.
        mdlTaskCallback.downloadTaskResult(mDownloadTask, DOWNLOAD_TASK_SUCCESS);

        MyLog.i(TAG, "DownloadProfileThread : end......................");
    }

    /**
     * Accepts only non-empty names other than "." and ".." that contain no slash, backslash or
     * NUL; for example "alice" passes and "../x" fails.
     */
    private static boolean isPlainSegment(String segment)
    {
        return !TextUtils.isEmpty(segment) && !".".equals(segment) && !"..".equals(segment)
                && segment.indexOf('/') < 0 && segment.indexOf('\\') < 0 && segment.indexOf('\0') < 0;
    }

    private void initDownloadTask(String tag, XcapDiff xdiff, boolean isDownload)
    {
        mDownloadTask.setTag(tag);
        mDownloadTask.setXcapDiff(xdiff);
        mDownloadTask.setDownloaded(isDownload);
    }

    /**
     * Skips the task callback, so no diff is written and no retry is posted; it only clears the
     * task, broadcasts profile init for user-profile tags when the user is initialised, and
     * notifies the registered callbacks with NO_CHANGE.
     */
    private void doNoChange(String tag, boolean isDownloaded)
    {
        String auid = ProfileUtil.getAuidFromTag(tag);
        MyLog.w(TAG, "doNoChange : auid is " + auid);

        // Removing the entry lets a later saveFullXml for this tag start a new task rather than
        // only refreshing etags.
        CmcExecutor.getInstance().getDownTaskMap().remove(tag);
        if (ProfileUtil.isUserProfileAuid(tag))
        {
            if (XCAPAgent.getInstace().isUserInit())
            {
                MyLog.w(TAG, "downloadProfile : lte.trunk.action.USER_PROFILE_INITIALIZED");
                BroadcastSender.sendUserProfileInitBroadcast(mContext, XCAPAgent.getInstace().getDocCap());
            }
            else
            {
                MyLog.w(TAG, "downloadProfile : ...");
            }
        }
        XCAPAgent.getInstace().notifyProfileDlCallback(ProfileUtil.getProfileTypeMap().get(auid),
                DOWNLOAD_TASK_NO_CHANGE, isDownloaded);
    }
}
