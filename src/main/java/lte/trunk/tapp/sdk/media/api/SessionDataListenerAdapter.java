package lte.trunk.tapp.sdk.media.api;

import android.os.RemoteException;

/**
 * 会话数据监听器。
 *
 */
public abstract class SessionDataListenerAdapter extends SessionDataListener.Stub {


	/**
	 * 回调上行或者下行的PCM数据。
	 * 
	 * @param pcmData
	 *            PCM数据
	 * @param sessionId
	 *            会话ID
	 * @param uplink
	 *            是否是上行数据
	 * @param sampleRate
	 *            采样率
	 * @param timeStampMS
	 *            时间戳，单位毫秒
	 */

	public abstract void onPcmData(byte[] pcmData, long sessionId, boolean uplink, int sampleRate, long timeStampMS)
			throws RemoteException;

}
