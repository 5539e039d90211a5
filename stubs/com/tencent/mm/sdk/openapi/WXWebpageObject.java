// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.WXWebpageObject (no registry serves this
// SDK): a shared web page, by URL.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
