// Stand-in for the Yixin share SDK's im.yixin.sdk.api.SendMessageToYX (no registry serves
// this SDK): a share request: a message for a chat (scene 0) or the timeline.
package im.yixin.sdk.api;

public class SendMessageToYX {
    public static class Req {
        public String transaction;
        public YXMessage message;
        public int scene;
    }
}
