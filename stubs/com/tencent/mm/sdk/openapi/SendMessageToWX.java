// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (no registry serves this
// SDK): a share request: a message for a chat (scene 0) or the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
