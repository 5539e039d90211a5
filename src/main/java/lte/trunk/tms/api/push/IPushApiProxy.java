/*
 * Declares the push client operations: connecting to and disconnecting from a server, requesting
 * and releasing tokens, registering actions and callbacks, setting and triggering heartbeats, and
 * returning the service binder.
 */
package lte.trunk.tms.api.push;

import android.os.Bundle;
import android.os.IBinder;

public interface IPushApiProxy {	
	public void connectToServer(Bundle param);
	public boolean isConnected();
	public void disConnectToServer();	
	public int requestToken(String name);
	public int releaseToken(Token token);
	public int addAction(String action, String pkgName);
	public void setHeartbeatMode(int strategy);
	public int trigleHeartbeat();
	public int addCallback(String action, PushCallback callback);
	/**
     * 获取Service主动调用
     * @return:Service、null
     */
    public IBinder getService();
}
