// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXMusicMessageData (no registry serves
// this SDK): shared music, by its page and stream URLs.
package im.yixin.sdk.api;

public class YXMusicMessageData implements YXMessage.YXMessageData {
    public String musicUrl;
    public String musicLowBandUrl;
    public String musicDataUrl;
    public String musicLowBandDataUrl;
}
