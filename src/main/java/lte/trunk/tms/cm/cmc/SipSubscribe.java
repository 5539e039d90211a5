/*
 * Handles SIP notifications that carry an xcap-diff body and routes each listed document to a full
 * or an incremental profile update. The body is parsed into DocumentInfo entries. In plug-test
 * direct mode, every document is saved through FullCmcUpdate, but only when the call id is in
 * XCAPAgent's direct list. Otherwise the call id must match the current subscription; documents
 * are then split, and a document is incremental only when the etag saved after the last update
 * equals its incoming previous etag. Full documents go to FullCmcUpdate, and incremental ones run
 * as an IncrementCmcUpdate on CmcExecutor with this object as callback, so failed documents come
 * back through onFullUpdate. Subscribe responses are forwarded to the listener.
 */
package lte.trunk.tms.cm.cmc;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.cm.cmc.bean.DocumentInfo;
import lte.trunk.tms.cm.cmc.listener.IncrmentUpdateCallback;
import lte.trunk.tms.cm.cmc.listener.SipStatusListener;
import lte.trunk.tms.cm.util.CmCommonUtils;
import lte.trunk.tms.cm.util.CollectionUtils;
import lte.trunk.tms.cm.util.ProfileUtil;
import lte.trunk.tms.cm.util.SpUtils;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.cm.xcap.XcapDiff;
import lte.trunk.tms.cm.xmlparser.XDiffParser;
import lte.trunk.tms.common.utils.SensitiveInfo;

/**
 * 完成sip信息更新
 */
public class SipSubscribe extends BaseSipProxy implements IncrmentUpdateCallback
{
    private static final String TAG = "TMS_CM";

    private Context mContext;

    private SipStatusListener mSipStatusListener;

    /**
     * Created once in init and shared by the full-update paths and onFullUpdate, which the
     * executor task calls from its own thread.
     */
    private FullCmcUpdate fullCmcUpdate;


    public SipSubscribe(Context mContext, SipStatusListener mSipStatusListener)
    {
        this.mContext = mContext;
        this.mSipStatusListener = mSipStatusListener;
        init();
    }

    private void init()
    {
        fullCmcUpdate = new FullCmcUpdate(mContext);
    }


    public void onUserLogout()
    {
        fullCmcUpdate.onCancelRetry();
    }

    @Override
    public void onDlgNotifyConfigFile(SipInfo sipInfo)
    {
        // The base handling runs first, even for notifications that are ignored below.
        super.onDlgNotifyConfigFile(sipInfo);

        String sipCallId = sipInfo.callId;
        String xcapdiffXml = sipInfo.body;

        if (TextUtils.isEmpty(sipCallId))
        {
            //断言，正常不会进入该分支
            MyLog.i(TAG, "sipCallId is empty.");
            return;
        }
        MyLog.i(TAG, "sipCallId = " + SensitiveInfo.toSafeText(sipCallId));
        //解析xml报文
        XDiffParser parser = new XDiffParser();
        List<DocumentInfo> documentInfoList = parser.parser(xcapdiffXml);
        if (CollectionUtils.isCollectEmpty(documentInfoList))
        {
            MyLog.e(TAG,"onDlgNotifyConfigFile no document");
            return;
        }
        MyLog.i(TAG, "documentinfolist size:" + documentInfoList.size());
        // The mode decides which call id list is accepted and whether incremental updates are
        // possible at all.
        if (CmCommonUtils.isPlugTestDirectMode(mContext))
        {
            updatePlugTestXml(sipCallId, documentInfoList);
        }
        else
        {
            updateCommonXml(sipCallId, documentInfoList);
        }
    }

    /**
     * 插测模式下更新xml
     */
    private void updatePlugTestXml(String sipCallId, List<DocumentInfo> documentInfoList)
    {
        List<String> directCallIdList = XCAPAgent.getInstace().getDirectCallIdList();
        if (directCallIdList == null)
        {
            MyLog.i(TAG, "directCallIdList == null.");
            return;
        }
        MyLog.i(TAG, "directCallIdList = " + directCallIdList.toString());
        // Notifications from call ids outside the direct list are ignored.
        if (!directCallIdList.contains(sipCallId))
        {
            return;
        }
        fullCmcUpdate.saveFullXml(documentInfoList);
    }


    /**
     * 普通模式下更新xml
     */
    private void updateCommonXml(String sipCallId, List<DocumentInfo> documentInfoList)
    {
        String callId = XCAPAgent.getInstace().getSipCallId();
        MyLog.i(TAG, "current sipCallId = " + SensitiveInfo.toSafeText(callId));
        // sipCallId is known to be non-empty here, so the comparison works even when no current
        // call id is set; notifications for any other call id are dropped.
        if (!sipCallId.equals(callId))
        {
            MyLog.i(TAG,"updateCommonXml callId not equals");
            return;
        }
        List<DocumentInfo> fullUpdateList = new ArrayList<>();
        List<DocumentInfo> incremntList = new ArrayList<>();
        for (DocumentInfo documentInfo : documentInfoList)
        {
            if (isIncremntUpdate(documentInfo))
            {
                incremntList.add(documentInfo);
            }
            else
            {
                fullUpdateList.add(documentInfo);
            }
        }
        //更新满量包
        doFullUpdate(fullUpdateList);
        //更新增量
        doIncrementUpdate(incremntList);


    }

    /**
     * 判断是否可以做增量更新
     * 1.上次的新tag和这次的旧tag相同
     * 2.不能为全量更新
     */
    private boolean isIncremntUpdate(DocumentInfo documentInfo)
    {
        // Example: if the stored newTag is "B", an incoming diff from "B" to "C" is applied
        // incrementally, while one from "A" to "C" goes to full update; after a successful
        // increment, "C" is stored.
        MyLog.i(TAG, "isIncremntUpdate");
        String userDN = SMManager.getDefaultManager().getUserdn();
        if (documentInfo.isFullUpdate() || TextUtils.isEmpty(userDN))
        {
            MyLog.i(TAG, "isIncremntUpdate false");
            return false;
        }
        MyLog.i(TAG, "isIncremntUpdate new previousTag:" + documentInfo.getPreviousEtag() + "-newTtag:" + documentInfo.getNewEtag());

        String tag = ProfileUtil.getProfileTag(documentInfo.getDoucmentSel(), userDN);
        MyLog.w(TAG, "isIncremntUpdate : tag = " + SensitiveInfo.toSafeText(tag));
        // The key matches the one IncrementCmcUpdate.saveDiffInfo writes, so a document with
        // nothing saved cannot pass the checks below unless the default passes them.
        Object obj = SpUtils.getInstance(mContext).getObject(tag, new XcapDiff());
        if (!(obj instanceof XcapDiff))
        {
            MyLog.e(TAG, "isIncremntUpdate not XcapDiff");
            return false;
        }

        XcapDiff xcapDiff = (XcapDiff) obj;
        MyLog.i(TAG, "isIncremntUpdate old saved previousTag:" + xcapDiff.getPreviousEtag() + "-newTtag:" + xcapDiff.getNewTag());

        if (TextUtils.isEmpty(xcapDiff
                .getNewTag()))
        {
            MyLog.e(TAG, "isIncremntUpdate newTag null");
            return false;
        }
        if (!xcapDiff.getNewTag().equals(documentInfo.getPreviousEtag()))
        {
            MyLog.e(TAG, "isIncremntUpdate tag not equalus old newTag:" + xcapDiff.getNewTag() + "-previous" + documentInfo.getPreviousEtag());
            return false;
        }
        MyLog.i(TAG, "isIncremntUpdate true");
        return true;

    }


    private void doFullUpdate(List<DocumentInfo> fullUpdateList)
    {
        fullCmcUpdate.saveFullXml(fullUpdateList);

    }

    private void doIncrementUpdate(List<DocumentInfo> incremntList)
    {
        if (CollectionUtils.isCollectEmpty(incremntList))
        {
            MyLog.e(TAG,"doIncrementUpdate false");
            return;
        }
        // userDN is read again because the task needs it to build profile paths and tags.
        String userDN = SMManager.getDefaultManager().getUserdn();
        if (TextUtils.isEmpty(userDN))
        {
            MyLog.e(TAG, "doIncrementUpdate userDN is null");
            return;
        }
        IncrementCmcUpdate incrementCmcUpdate = new IncrementCmcUpdate(mContext, incremntList, this, userDN);
        // The update runs asynchronously, and documents that fail come back later through
        // onFullUpdate.
        CmcExecutor.getInstance().execute(incrementCmcUpdate);
    }


    /**
     * 上报订阅回调
     */
    @Override
    public void onSubscribeConfigFileResponse(String callId, int reason, int expires)
    {
        MyLog.i(TAG, "onSubscribeConfigFileResponse callId = " + SensitiveInfo.toSafeText(callId) + "  reason = " + reason);
        // The listener is optional; without it, the response is only logged.
        if(mSipStatusListener != null)
        {
            mSipStatusListener.onSubscribeConfigFileResponse(callId, reason, expires);
        }
    }


    /**
     * 全量更新回调
     */
    @Override
    public void onFullUpdate(List<DocumentInfo> documentInfoList)
    {
        MyLog.i(TAG, "incupdate after onFullUpdate");
        // Documents that failed their incremental update re-enter the full-update path.
        fullCmcUpdate.saveFullXml(documentInfoList);
    }
}
