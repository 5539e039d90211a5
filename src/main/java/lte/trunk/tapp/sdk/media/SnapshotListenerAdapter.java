/*
 * Gives empty bodies for both snapshot callbacks, completion with an image path and failure with a
 * message, so subclasses can override either one.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

// 抓图监听实现类
// 回调接口：用于抓图行为的回调，完成时回调文件名，失败时回调错误提示。
public class SnapshotListenerAdapter extends SnapshotListener.Stub {

	@Override
	public void onCompleted(String imagePath) throws RemoteException {
		// 抓图完成回调
	}

	@Override
	public void onError(String errorMessage) throws RemoteException {
		// 抓图失败回调
	}
}
