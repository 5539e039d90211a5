/*
 * Checks that the two share plugins take their API objects from MainActivity, and that a
 * WeixinPlugin share is answered through WxEntryActivity.
 */
package com.zendetro.mobile.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;
import com.zendetro.mobile.plugins.weixin.WeixinPlugin;
import com.zendetro.mobile.plugins.weixin.WxEntryActivity;
import com.zendetro.mobile.plugins.yixin.YixinPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class WeixinPluginTest {

    @Test
    public void weixinShareIsAnsweredWhenWeixinCallsBack() throws Exception {
        // The static api is cleared first, so assertSame below shows that this call set it from
        // the activity.
        WeixinPlugin.api = null;
        CordovaHost host = new CordovaHost();
        // This uses call, not exec, because the reply comes later through the entry activity.
        String id = host.call("WeixinPlugin", "sendTxt", "[\"hello\",0]");
        assertSame(host.activity.getWXAPI(), WeixinPlugin.api);

        // The WeChat app answers through the entry activity; done is code 0.
        final PluginResult[] answer = new PluginResult[1];
        // Replacing the static callbackContext captures what onResp sends; it keeps the share
        // request's callback id.
        WeixinPlugin.callbackContext = new CallbackContext(id, host.webView) {
            @Override
            public void sendPluginResult(PluginResult r) {
                answer[0] = r;
            }
        };
        WxEntryActivity entry = Robolectric.buildActivity(WxEntryActivity.class).setup().get();
        // BaseResp is subclassed anonymously so that a response with errCode 0 can be built.
        BaseResp resp = new BaseResp() { };
        resp.errCode = 0;
        entry.onResp(resp);

        assertEquals("分享成功", answer[0].getStrMessage());
    }

    @Test
    public void yixinShareGoesToTheHostsYixinApi() throws Exception {
        // Cleared for the same reason as WeixinPlugin.api in the other test.
        YixinPlugin.api = null;
        CordovaHost host = new CordovaHost();

        // Yixin has no answer path: the request is only handed to the Yixin API.
        host.call("YixinPlugin", "sendTxt", "[\"hello\",0,\"note\"]");
        assertSame(host.activity.getYXAPI(), YixinPlugin.api);
    }
}
