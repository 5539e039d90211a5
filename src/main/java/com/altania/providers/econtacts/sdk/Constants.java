/*
 * Broadcast action name and extra keys that a machine-user login intent carries to the login
 * receiver.
 */
package com.altania.providers.econtacts.sdk;

public class Constants {
    public static final String ACTION_MACHINE_USER_LOGIN = "lte.trunk.action.machine.USER_LOGIN";
    public static final String PARAMETER_MACHINE_USER_LOGIN_USERISDN = "userISDN";
    public static final String PARAMETER_MACHINE_USER_LOGIN_LOGINMODE = "loginMode";
}
