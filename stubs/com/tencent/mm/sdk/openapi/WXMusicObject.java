// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.WXMusicObject (no registry serves this
// SDK): shared music, by its page and stream URLs.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;
    public String musicDataUrl;
    public String musicLowBandDataUrl;
}
