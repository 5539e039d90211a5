// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.BaseReq (no registry serves this
// SDK): a request to the WeChat app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
