/*
 * WeChat opens this activity to deliver the outcome of a request. Its intent goes to the shared
 * WeixinPlugin.api, which calls back onReq or onResp. onResp maps the error code onto the callback
 * saved by the last execute, then the activity closes.
 */
package com.zendetro.mobile.plugins.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.LOG;

public class WxEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = WxEntryActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //  处理请求
        WeixinPlugin.api.handleIntent(getIntent(), this);
    }

//  微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
    	LOG.e(TAG, String.valueOf(req.toString()));
    	finish();
    }

//  发送到微信请求的响应结果将回调到onResp方法
    @Override
    public void onResp(BaseResp resp) {
    	LOG.e(TAG, String.valueOf(resp.errCode));
    	// Only these five codes reach the callback; any other code leaves it unresolved, but the
    	// activity still finishes.
    	switch (resp.errCode) {
    	case -4:
    		WeixinPlugin.callbackContext.error("授权失败");
    		break;
    	case -3:
    		WeixinPlugin.callbackContext.error("发送失败");
    		break;
    	case -1:
    		WeixinPlugin.callbackContext.error("分享失败");
    		break;
    	case -2:
    		WeixinPlugin.callbackContext.error("用户取消");
    		break;
    	case 0:
    		WeixinPlugin.callbackContext.success("分享成功");
    		break;
    	}
    	finish();
    }
}
