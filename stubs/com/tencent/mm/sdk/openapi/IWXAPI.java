// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.IWXAPI (no registry serves this
// SDK): the link to the WeChat app. The WeChat app is not installed here, so no request can be handed to it and no answer comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
