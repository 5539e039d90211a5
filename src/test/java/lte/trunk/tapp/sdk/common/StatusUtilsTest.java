/*
 * Checks the user-status notification that StatusUtils builds when the booted app has no logged-in
 * user. It must be an ongoing notification whose layout shows the not-logged-in text and hides the
 * status view.
 */
package lte.trunk.tapp.sdk.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.R;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class StatusUtilsTest
{
    @Test
    public void loggedOutUserSeesTheNotLoggedInStatus()
    {
        Application app = Host.boot();

        Notification notification = StatusUtils.getUserStatusNotify();
        // The RemoteViews are applied against the application to get real views whose text and
        // visibility can be read.
        View view = notification.contentView.apply(app, null);

        // Comparing with equality means FLAG_ONGOING_EVENT is the only flag set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
        assertEquals(app.getString(R.string.user_status_not_login),
                ((TextView) view.findViewById(R.id_2.tv_name)).getText().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id_2.tv_status).getVisibility());
    }
}
