// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.WXVideoObject (no registry serves this
// SDK): a shared video, by URL.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;
}
