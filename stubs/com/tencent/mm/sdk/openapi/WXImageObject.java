// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.WXImageObject (no registry serves this
// SDK): a shared image, by file path or URL.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
    public String imageUrl;
}
