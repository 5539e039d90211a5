// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXVideoMessageData (no registry serves
// this SDK): a shared video, by URL.
package im.yixin.sdk.api;

public class YXVideoMessageData implements YXMessage.YXMessageData {
    public String videoUrl;
    public String videoLowBandUrl;
}
