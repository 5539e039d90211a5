// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXTextMessageData (no registry serves
// this SDK): shared text.
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {
    public String text;
}
