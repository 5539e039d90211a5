// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.BaseResp (no registry serves this
// SDK): the WeChat app's answer to a request (errCode 0 = done).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
}
