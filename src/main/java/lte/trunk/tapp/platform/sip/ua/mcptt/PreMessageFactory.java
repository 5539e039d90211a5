package lte.trunk.tapp.platform.sip.ua.mcptt;

import android.text.TextUtils;

import java.util.Vector;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sip.sip.header.Header;

/**
 * @ingroup ua_comp 前摇消息工厂类,提供前摇消息的构造功能
 *
 *
 */
public class PreMessageFactory {
    /**
     * log TAG
     */
    private static final String TAG = "PreMessageFactory";

    /**
     * 背景呼-切换
     */
    public static final int TYPE_GROUP_SWITCH = 0;

    /**
     * 背景呼-加入
     */
    public static final int TYPE_GROUP_JOIN = 1;

    /**
     * 背景呼-释放
     */
    public static final int TYPE_GROUP_BYE = 2;

    /**
     * 背景呼-建立
     */
    private static final int TYPE_GROUP_ESTABLISH = -1;

    /**
     * 申请话权
     */
    public static final int TYPE_GROUP_TOKEN_REQUEST = 3;

    /**
     * 非法类型
     */
    private static final int TYPE_INVALID = -2;

    /**
     * 构造XML Message
     */
    private static final int TYPE_XML = 2;

    /**
     * ICSI
     */
    private static final String ICSI = "\"urn:urn-7:3gpp-service.ims.icsi.mcptt\"";

    private McpttUserAgent mUA = null;

    /**
     * At most one pre-built message is held. Each constructPreGpEsReferMessage call replaces it.
     */
    private PreGroupEstablishReferMessage mPreGpEsReferMessage = null;

    PreMessageFactory(McpttUserAgent UA) {
        mUA = UA;
        MyLog.i(TAG, "PreMessageFactory Create");
    }

    /**
     * @ingroup ua_comp 根据SIP信息预构造ReferMessage
     * @param sipInfo SIP信息
     * @param type 前摇消息类型
     */
    void constructPreGpEsReferMessage(SipInfo sipInfo, int type) {
        // Building calls into mUA for the target, headers, content id, type and body, so the
        // factory must have been created with a non-null UA.
        mPreGpEsReferMessage = new PreGroupEstablishReferMessage(sipInfo, type);
    }

    /**
     * @ingroup ua_comp 是否进行过PreGroupEstablishReferMessage的构造
     * @param sipInfo 进行ReferMessage发送需要的SIP相关信息
     * @param type 该ReferMessage的type
     * @return 是否构造过
     */
    boolean isPreGpEsReferMessageConstruct(SipInfo sipInfo, int type) {
        // Before the first construct there is nothing to match, so this returns false.
        if (null == mPreGpEsReferMessage) {
            return false;
        }
        return mPreGpEsReferMessage.isPreGpEsReferMessageConstruct(sipInfo, type);

    }

    /**
     * @ingroup ua_comp 获取PreGroupEstablishReferMessage对象
     * @return PreGroupEstablishReferMessage对象
     */
    PreGroupEstablishReferMessage getPreGpEsReferMessage() {
        return mPreGpEsReferMessage;
    }

    /**
     * @ingroup ua_comp 预构造的组呼建立refer消息
     * 
     */
    public class PreGroupEstablishReferMessage {

        /* 用户选择的MCPTT组ID */
        private String mConfigSelectGp;

        /* 请求MCPTT组呼话权的MCPTT会话ID */
        private String mMcpttSessionID;

        /* 预建立SIP信令CALLID */
        private String mSipPreEsCallId;

        /* 该refer消息type 建立Refer为-1*/
        private int mType;

        /**
         * Refer消息的target
         */
        private String urlTarget;

        /**
         * Refer消息的vec accept ,里面含contact和disp
         */
        private Vector<Header> vecAcceptHeaders;

        /**
         * ContentID
         */
        private String contentId;

        /**
         * Content Type
         */
        private String contentType;

        /**
         * 资源优先级头域
         */
        private Header resourcePriorityHeader;

        /**
         * Refer消息的body
         */
        private String body;
        
        /*
         *  加密header
         */
        private String encryptRequest;

        /**
         * @ingroup ua_comp 更新的refer消息，对象保存需要重发的Refer消息的信息
         * @param sipInfo 进行ReferMessage发送需要的SIP相关信息
         * @param type 该ReferMessage的type
         */
        PreGroupEstablishReferMessage(SipInfo sipInfo, int type) {
            MyLog.i(TAG, "Begin to pre construct Group Establish Refer Message");
            mConfigSelectGp = sipInfo.remoteNum;
            mSipPreEsCallId = sipInfo.callId;
            mMcpttSessionID = sipInfo.mMcpttSessionID;
            mType = type;
            encryptRequest = sipInfo.getKdcKeyRequst();
            MyLog.i(TAG, "PreGroupEstablishReferMessage\uff0cmConfigSelectGp = " + Utils.toSafeText(mConfigSelectGp)
                    + ", type = " + mType);
            // Every Refer part is computed once, here. The getters return the stored values, and
            // vecAcceptHeaders is the same Vector object, so a caller changing it changes later
            // reads too.
            urlTarget = mUA.updateReferToHeader(sipInfo.mMcpttSessionID, type);
            vecAcceptHeaders = mUA.getAcceptContactHeaders(ICSI);
            contentId = mUA.getExampleUrl();
            contentType = mUA.getContentTypeStringForRefer(TYPE_XML);
            // Never set anywhere in this class, so getResourcePriorityHeader always returns null.
            resourcePriorityHeader = null;
            body = mUA.getReferMessageBody(sipInfo, type, false, vecAcceptHeaders, sipInfo.mMcpttSessionID);
            MyLog.i(TAG, "GsEsReferMessageBody = " + Utils.toSafeText(body));
        }

        /**
         * @ingroup ua_comp 是否进行过PreGroupEstablishReferMessage的构造
         * @param sipInfo 进行ReferMessage发送需要的SIP相关信息
         * @param type 该ReferMessage的type
         * @return 是否构造过
         */
        boolean isPreGpEsReferMessageConstruct(SipInfo sipInfo, int type) {
            // Matches only for type -1, the value of TYPE_GROUP_ESTABLISH. A message built with
            // any other type never matches. The session id and encryptRequest are not compared, so
            // a change in only those still reuses the stored message.
            if ((-1 == type) && (TextUtils.equals(mConfigSelectGp, sipInfo.remoteNum))
                    && (TextUtils.equals(mSipPreEsCallId, sipInfo.callId)) && (mType == type)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * @Description Get get urlTarget
         * @return 返回 urlTarget
         */
        String getUrlTarget() {
            return urlTarget;
        }

        /**
         * @Description Get get vecAcceptHeaders
         * @return 返回 vecAcceptHeaders
         */
        Vector<Header> getVecAcceptHeaders() {
            return vecAcceptHeaders;
        }

        /**
         * @Description Get get contentId
         * @return 返回 contentId
         */
        String getContentId() {
            return contentId;
        }

        /**
         * @Description Get get contentType
         * @return 返回 contentType
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * @Description get resourcePriorityHeader
         * @return 返回 resourcePriorityHeader
         */
        Header getResourcePriorityHeader() {
            return resourcePriorityHeader;
        }

        /**
         * @Description Get get 返回 body
         * @return 返回 body
         */
        public String getbody() {
            return body;
        }

    }
}
