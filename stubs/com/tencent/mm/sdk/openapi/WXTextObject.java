// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.WXTextObject (no registry serves this
// SDK): shared text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
