/*
 * Handles the server's reply to an account-registration IQ sent by an XmppManager.RegisterTask. On
 * a RESULT reply it stores the new username and password on the manager and in its shared
 * preferences, then calls runTask on the manager. Error replies are only logged, and packets that
 * are not IQs are ignored.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.SharedPreferences;

import org.apache.cordova.LOG;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

class RegisterPacketListener implements PacketListener {
    private final String newUsername;
    private final String newPassword;

	/**
	 * Gives access to the owning XmppManager, whose credentials, preferences and task runner are
	 * updated when registration succeeds.
	 */
	final XmppManager.RegisterTask task;

	RegisterPacketListener(XmppManager.RegisterTask task, String newUsername, String newPassword) {
		this.task = task;
		this.newUsername = newUsername;
		this.newPassword = newPassword;
	}

	@Override
	public void processPacket(Packet packet) {
    	LOG.d("RegisterTask.PacketListener",  "processPacket().....");
	    LOG.d("RegisterTask.PacketListener",  "packet=" + packet.toXML());

        if (packet instanceof IQ) {
            IQ response = (IQ) packet;
            if (response.getType() == IQ.Type.ERROR) {
                // An error whose text contains "409" is skipped silently, and any other error is
                // logged with its condition; neither path calls runTask.
                if (!response.getError().toString().contains("409")) {
                	LOG.e(XmppManager.LOGTAG,  "Unknown error while registering XMPP account! "
                                    + response.getError().getCondition());
                }
            } else if (response.getType() == IQ.Type.RESULT) {
            	task.xmppManager.setUsername(newUsername);
				this.task.xmppManager.setPassword(newPassword);
				LOG.d(XmppManager.LOGTAG,  "username=" + newUsername);

                // The credentials are saved under XMPP_USERNAME and XMPP_PASSWORD, and commit
                // writes them synchronously, so they are stored before runTask is called.
                SharedPreferences.Editor editor = task.xmppManager.sharedPrefs.edit();
                editor.putString("XMPP_USERNAME",	newUsername);
                editor.putString("XMPP_PASSWORD", newPassword );
                editor.commit();

                LOG.i(XmppManager.LOGTAG,  "Account registered successfully");
                
                task.xmppManager.runTask();
            }
        }
    }
}
