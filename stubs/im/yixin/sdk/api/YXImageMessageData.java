// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXImageMessageData (no registry serves
// this SDK): a shared image, by file path or URL.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public String imagePath;
    public String imageUrl;
}
