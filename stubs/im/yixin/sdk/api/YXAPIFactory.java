// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXAPIFactory (no registry serves
// this SDK): makes the link to the Yixin app for an app id; with no Yixin app installed every request is refused.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean sendRequest(SendMessageToYX.Req req) {
                return false;
            }
        };
    }
}
