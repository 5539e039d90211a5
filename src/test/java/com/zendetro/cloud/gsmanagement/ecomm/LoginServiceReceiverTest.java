/*
 * Checks the toasts the app shows for platform login and logout broadcasts by sending each intent
 * and reading the latest toast.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zendetro.cloud.gsmanagement.ClientApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class LoginServiceReceiverTest {

    /**
     * Idling the main looper runs the receivers the broadcast queued on it. The returned text is
     * the most recent toast, which may come from an earlier call if this intent shows none.
     */
    private String toastAfter(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void platformLoginBroadcastsShowToasts() {
        assertEquals("设备登录成功", toastAfter(new Intent("lte.trunk.action.DEVICE_LOGIN_RESULT").putExtra("AasLoginResult", 0)));
        // A result without its extra counts as a failure.
        assertEquals("设备登录失败", toastAfter(new Intent("lte.trunk.action.DEVICE_LOGIN_RESULT")));
        // Logout code 105 adds the network-error toast after the code.
        toastAfter(new Intent("lte.trunk.action.tapp.USER_LOGOUT").putExtra("fail_reason", "105"));
        // Two toasts come from the two login results and two from the logout with code 105: first
        // its code toast, then the network-error one.
        assertEquals(2 + 2, ShadowToast.shownToastCount());
        assertEquals("login fail: network error.", ShadowToast.getTextOfLatestToast());
    }
}
