/*
 * Checks that once JpushPlugin.init answers OK, a received-message broadcast becomes JavaScript
 * sent to the page, which CordovaHost records in order.
 */
package com.zendetro.mobile.plugins;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class JpushPluginTest {

    @Test
    public void pushEventsReachThePageAfterInit() throws Exception {
        CordovaHost host = new CordovaHost();
        PluginResult r = host.exec("JpushPlugin", "init",
                "[\"key\",\"com.zendetro.cloud.gsmanagement\",\"com.zendetro.cloud.gsmanagement.MainActivity\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());

        // The notification id and the message extras become the two arguments of the page
        // callback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, "7").putExtra(JPushInterface.EXTRA_MESSAGE, "it's here"));
        ShadowLooper.idleMainLooper();

        // The apostrophe is escaped with a backslash inside the single-quoted argument, so it's
        // here becomes it\'s here.
        assertEquals("jpushReceiverCallback('7','it\\'s here');", host.javascript.get(0));
    }
}
