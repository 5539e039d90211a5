package lte.trunk.tapp.sdk.common;

import android.app.Notification;

import lte.trunk.tapp.sdk.sm.SMManager;

/**
 * Base of the status notifications: the public terminal's foreground notification and the text of
 * the TApp's state.
 */
public class NotificationHelper {

    /**
     * The foreground notification of a public terminal: the user's login status.
     */
    protected Notification getPubNotification() {
        return StatusUtils.getUserStatusNotify();
    }

    /**
     * The TApp's state by the user's login status: registered while online, disconnected while
     * offline, unregistered when logged out.
     */
    protected String getTAppStateText() {
        int status = SMManager.getDefaultManager().getLoginStatus();
        if (StatusUtils.ONLINE == status) {
            return ResourceUtil.getString(RuntimeEnv.frmContext, "state_registered", "Registered");
        } else if (StatusUtils.OFFLINE == status) {
            return ResourceUtil.getString(RuntimeEnv.frmContext, "state_disconnect", "Disconnected");
        }
        return ResourceUtil.getString(RuntimeEnv.frmContext, "state_unregistered", "Unregistered");
    }
}
