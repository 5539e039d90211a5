// Stand-in for the old WeChat share SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (no registry serves this
// SDK): makes the link to the WeChat app for an app id. The WeChat app is not installed here: sendReq is refused and no intent carries an answer from it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
