/*
 * Retries the XMPP connection in a loop until the thread is interrupted or the manager is shut
 * down, sleeping between tries with a delay that grows with the number of rounds. It calls connect
 * only when there is no connection, or it is not connected or not authenticated. An interrupt is
 * reported to the connection listener through the manager's handler.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.util.Log;

public class XmppReconnectionThread extends Thread {

    private static final String LOGTAG = XmppReconnectionThread.class
            .getCanonicalName();
    
    private final XmppManager xmppManager;
    /**
     * Counts loop rounds, including rounds where no connect was needed; it selects the delay and
     * is never reset here.
     */
    private int waiting;

    XmppReconnectionThread(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
    }
   
    @Override
    public void run() {
        try {
			while (!isInterrupted() && !xmppManager.isShutdown) {
	            Log.d(LOGTAG, "Trying to reconnect in " + waiting()
	                    + " seconds");
	            Thread.sleep(waiting() * 1000L);
	            if (xmppManager.getConnection() == null || !xmppManager.getConnection().isConnected() || !xmppManager.getConnection().isAuthenticated()) {
	            	xmppManager.connect();
	            }
	            waiting++;
        	}
        } catch (InterruptedException e) {
            xmppManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                	xmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }

    // Delay in seconds before the next attempt, growing with the number of attempts
    private int waiting() {
        // Rounds 0 to 7 wait 10 s, 8 to 13 wait 20 s, 14 to 20 wait 30 s, and later rounds 60 s;
        // e.g. the ninth round (waiting 8) waits 20 s.
        if (waiting > 20) {
            return 60;
        } else if (waiting > 13) {
            return 30;
        } else if (waiting > 7) {
            return 20;
        } else {
        	return 10;
        }
    }
    
   
}
