/*
 * Defines the XMPP IQ packet that carries a token command as a "query" child element, plus a
 * provider that rebuilds the same packet from a server reply. The namespace is a static value
 * shared by every instance, and the constructor captures it when each packet is built.
 * setNamespace must therefore run before any EappToken is created for the value to appear on it.
 * Only non-null fields are serialized, and parsing fills only the tags it recognizes.
 */
package lte.trunk.tms.push;

import android.text.TextUtils;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.SensitiveInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于客户端向SDK发起注册
 */
public class EappToken extends IQ {

    private static final String TAG = "PUSH";

    /**
     * 元素名
     */
    public static final String ELEMENT = "query";

    /**
     * Static and empty until setNamespace is called; changing it later does not affect packets
     * that were already built.
     */
    private static String namespace = "";

    /**
     * 协议号
     */
    private String protoversion;

    /**
     * 接口名
     */
    private String cmdname;

    /**
     * 设备Id
     */
    private String devid;

    /**
     * 应用Id
     */
    private String appid;

    /**
     * 令牌
     */
    private String token;

    /**
     * 预留字段
     */
    private String externs;

    /**
     * Protected, so instances are created inside this package, for example by
     * ETokenMsg.toEappToken and by the provider below.
     */
    protected EappToken() {
        super(ELEMENT, namespace);
    }

    public String getProtoversion() {
        return protoversion;
    }

    public void setProtoversion(String protoversion) {
        this.protoversion = protoversion;
    }

    public String getCmdname() {
        return cmdname;
    }

    public void setCmdname(String cmdname) {
        this.cmdname = cmdname;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExterns() {
        return externs;
    }

    public void setExterns(String externs) {
        this.externs = externs;
    }

    /**
     * 获取IQ报文节点下的元素（element）
     * 
     * @param xml StringBuilder
     * @return IQChildElementXmlStringBuilder
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        StringBuilder buf = new StringBuilder();
        // The leading ">" closes the opening query tag before the child elements are written. Each
        // element is added only when its field is non-null, so an unset token produces no token
        // tag at all.
        buf.append(">");
        if (protoversion != null) {
            buf.append("<protoversion>").append(protoversion).append("</protoversion>");
        }
        if (cmdname != null) {
            buf.append("<cmdname>").append(cmdname).append("</cmdname>");
        }
        if (devid != null) {
            buf.append("<devid>").append(devid).append("</devid>");
        }
        if (appid != null) {
            buf.append("<appid>").append(appid).append("</appid>");
        }
        if (token != null) {
            buf.append("<token>").append(token).append("</token>");
        }
        if (externs != null) {
            buf.append("<externs>").append(externs).append("</externs>");
        }
        xml.append(buf);
        return xml;
    }

    public static String getNamespace() {
        // An empty namespace is only logged; the empty value is still returned.
        if(TextUtils.isEmpty(namespace)) {
            MyLog.i(TAG, "getNamespace failed ");
        }
        return namespace;
    }

    public static void setNamespace(String ns) {
        namespace = ns;
        MyLog.i(TAG, "setNamespace  "+ SensitiveInfo.toSafeText(namespace));
    }

    /**
     * 处理服务器返回的IQ（response）
     */
    public static class TokenIQProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            EappToken token = new EappToken();
            boolean isEnd = false;
            // Reads events until the closing query tag, or until the parser climbs above the depth
            // where it started.
            while (!isEnd && (parser.getDepth() >= initialDepth)) {
                int eventType = parser.next();
                String tagName = parser.getName();
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    // nextText consumes the text and the matching end tag, so the loop never sees
                    // a recognized element's END_TAG. Unrecognized tags are read the same way and
                    // dropped.
                    String tagValue = parser.nextText();
                    if (tagName.equals("protoversion")) {
                        token.protoversion = tagValue;
                    } else if (tagName.equals("cmdname")) {
                        token.cmdname = tagValue;
                    } else if (tagName.equals("devid")) {
                        token.devid = tagValue;
                    } else if (tagName.equals("appid")) {
                        token.appid = tagValue;
                    } else if (tagName.equals("token")) {
                        token.token = tagValue;
                    } else if (tagName.equals("externs")) {
                        token.externs = tagValue;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only the end of the query element stops the loop; other end tags are
                    // skipped.
                    if (parser.getName().equals(ELEMENT)) {
                        isEnd = true;
                    }
                    break;
                }
            }
            // The returned packet's namespace is whatever the static field held when the packet
            // was constructed above.
            return token;

        }
        
    }

}
