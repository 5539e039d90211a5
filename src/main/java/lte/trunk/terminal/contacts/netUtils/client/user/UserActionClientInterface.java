/*
 * Declares the login and logout calls, each taking an intent and a server type and returning an
 * int status.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.content.Intent;

/**
 * interface for user operation 
 */
public interface UserActionClientInterface {
    public int userLogIn(final Intent loginData, final int appserverType);

    public int userLogOut(final Intent logoutData, final int appserverType);
}
