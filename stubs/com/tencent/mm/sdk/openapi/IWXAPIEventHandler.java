// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (no registry serves this
// SDK): receives the requests and answers that the WeChat app sends back.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
