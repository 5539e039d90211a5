// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXWebPageMessageData (no registry serves
// this SDK): a shared web page, by URL.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;
}
