/*
 * Implemented by the app's Application so the plugin can fetch the shared push receiver.
 */
package plugins.com.zendetro.mobile.plugins.jpush;

public interface JpushApplication {
	
	public JpushReceiver getJpushReceiver();
}
