/*
 * Forwards recorder controls from the client API to a recorder operation object held by a remote
 * media service. Every public method first calls getRecorderOperation, which walks from binder to
 * media service, then to the engine by type, then to the recorder operation. It does this anew on
 * each call, so only the proxy and engine type are kept between calls. When any link is missing,
 * or a RemoteException occurs, the call is logged and dropped: void methods return silently,
 * boolean ones return false and getMaxAmplitude returns -1. No order among the calls is enforced
 * here.
 */
package lte.trunk.ecomm.media.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.ecomm.media.api.IProxyRecorder;
import lte.trunk.ecomm.media.api.listener.IMediaListener;
import lte.trunk.ecomm.media.api.listener.OnRecorderErrorAdaptor;
import lte.trunk.ecomm.media.api.listener.OnRecorderInfoAdaptor;
import lte.trunk.ecomm.media.api.listener.SnapshotListenerAdapter;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IMediaEngineOperation;
import lte.trunk.tapp.sdk.media.IMediaService;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.itf.IRecorderOperation;

public class ProxyRecorder implements IProxyRecorder {
	private static final String TAG = "ProxyRecorder";
	
	/**
	 * Engine type handed to getEngineByType on each lookup; the -1 default is always replaced by
	 * the constructor.
	 */
	private int mEngineID = -1;
	
	/**
	 * Asked for its binder on every call rather than keeping the binder itself.
	 */
	private MediaServiceProxy mMediaServiceProxy = null;
	
	/**
	 * The proxy must be non-null, since every recorder call dereferences it; type is stored
	 * unchecked as the engine id.
	 */
	public ProxyRecorder(MediaServiceProxy proxy, int type) {
		mMediaServiceProxy = proxy;
		mEngineID = type;
	}

	/**
	 * Returns null at the first failed link, after logging which step failed, so callers need only
	 * one null check. A link fails when there is no binder, no service interface or no engine, or
	 * when a RemoteException is thrown while fetching the engine or the recorder.
	 */
	private IRecorderOperation getRecorderOperation() {
		// 获取底层MediaService
		IBinder service = mMediaServiceProxy.getService();
		if (null == service) {
			MyLog.e(TAG, "initMediaEngine, fail service null");
			return null;
		}
		// asInterface gives a local implementation when the binder lives in this process and a
		// remote proxy otherwise.
		IMediaService mediaService = IMediaService.Stub.asInterface(service);
		if (null == mediaService) {
			MyLog.e(TAG, "initMediaEngine, fail mediaService null");
			return null;
		}
		
		IMediaEngineOperation mediaEngine;
		try {
			// 按类型获取底层媒体引擎
			mediaEngine = mediaService.getEngineByType(mEngineID);
		} catch (RemoteException e) {
			MyLog.e(TAG, "initMediaEngine, fail RemoteException");
			return null;
		}
		if (null == mediaEngine) {
			MyLog.e(TAG, "getMediaEngine, ERR, engine is null, mEngineType:"
					+ mEngineID);
			return null;
		}
		
		IRecorderOperation recorder;
		try {
			// 获取视频音频录制与操作接口类
			recorder = mediaEngine.getRecorderOperation();
		} catch (RemoteException e) {
			MyLog.e(TAG, "initRecorderOperation, fail RemoteException");
			return null;
		}
		return recorder;
	}
	/**
	 * 功能描述:是否屏蔽上行音频
	 *
	 * @param isMute true，屏蔽；false，不屏蔽
	 */
	@Override
	public void setMute(boolean isMute) {
		MyLog.i(TAG, "setMute");
		
		// Resolved per call; a null means the service, engine or recorder is unreachable, and the
		// mute request is dropped with only a log line.
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setMute, fail recorderOperation null");
			return;
		}
		
		try {
			recorder.setMute(isMute);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setMute, fail RemoteException");
		}
	}

	/**
	 * 功能描述:是否丢弃音频数据
	 *
	 * @param isDiscard true，丢弃；false，不丢弃
	 */
	@Override
	public void discardAudio(boolean isDiscard) {
        MyLog.i(TAG , "discardAudio:"+isDiscard);
        IRecorderOperation recorder = getRecorderOperation();

        if (null == recorder) {
            MyLog.e(TAG, "discardAudio, fail recorderOperation null");
            return;
        }

        try {
            // Any RemoteException is swallowed after logging, so the caller never learns whether
            // discarding took effect.
            recorder.discardAudio(isDiscard);
        } catch (RemoteException e) {
            MyLog.e(TAG, "discardAudio, fail RemoteException");
        }
	}

	/**
	 * 功能描述:设置预览的surface
	 *
	 * @param surface 用于显示的Surface
	 */
	@Override
	public void setPreviewSurface(Surface surface) {
		MyLog.i(TAG, "setPreviewSurface");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setPreviewSurface, fail recorderOperation null");
			return;
		}
		
		try {
			// The surface goes to the remote resetPreviewSurface; a null surface is passed through
			// unchecked.
			recorder.resetPreviewSurface(surface);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setPreviewSurface, fail RemoteException");
		}
	}

	/**
	 * 功能描述:进入后台录像设置
	 *
	 * @param flag true:后台录像
	 * @return 设置成功返回true，失败返回false
	 */
	@Override
	public boolean setRecordOnBackgroundFlag(boolean flag) {
		MyLog.i(TAG, "setRecordOnBackgroundFlag");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "recordOnBackground, fail recorderOperation null");
			return false;
		}
		
		try {
			// The remote result is returned as is. False is also returned when the recorder is
			// unreachable or the call throws, so callers cannot tell a refusal from a failure.
			return recorder.setRecordOnBackgroundFlag(flag);
		} catch (RemoteException e) {
			MyLog.e(TAG, "recordOnBackground, fail RemoteException");
		}
		return false;
	}

	/**
	 * 功能描述:打开摄像头
	 *
	 * @return 开启成功返回true，失败返回false
	 */
	@Override
	public boolean startSamplingVideo() {
		MyLog.i(TAG, "startSamplingVideo");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "startSamplingVideo, fail recorderOperation null");
			return false;
		}
		
		try {
			// Starting maps to the remote restartSamplingVideo rather than a separate start call;
			// its boolean result is returned unchanged.
			return recorder.restartSamplingVideo();
		} catch (RemoteException e) {
			MyLog.e(TAG, "startSamplingVideo, fail RemoteException");
		}
		return false;
	}

	/**
	 * 功能描述:关闭摄像头
	 *
	 * @return 关闭成功返回true，失败返回false
	 */
	@Override
	public boolean stopSamplingVideo() {
		MyLog.i(TAG, "stopSamplingVideo");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "stopSamplingVideo, fail recorderOperation null");
			return false;
		}
		
		try {
			// Same false-on-failure convention as startSamplingVideo.
			return recorder.stopSamplingVideo();
		} catch (RemoteException e) {
			MyLog.e(TAG, "stopSamplingVideo, fail RemoteException");
		}
		return false;
	}

	/**
	 * 功能描述:设置视频宽高的值
	 *
	 * @param videoWidth  视频宽度
	 * @param videoHeight 视频高度
	 */
	@Override
	public void setVideoSize(int videoWidth, int videoHeight) {
		MyLog.i(TAG, "setVideoSize");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setVideoSize, fail recorderOperation null");
			return;
		}
		
		try {
			// Width and height are forwarded without range checks here.
			recorder.setVideoSize(videoWidth, videoHeight);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setVideoSize, fail RemoteException");
		}
	}

	/**
	 * 功能描述:设置摄像头旋转角度值
	 *
	 * @param rotation 旋转角度
	 */
	@Override
	@Deprecated
	public void setVideoRecordDirection(int rotation) {
		MyLog.i(TAG, "setVideoDirection, " + rotation);
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setVideoDirection, fail recorderOperation null");
			return;
		}
		
		try {
			// Still forwarded despite being deprecated; rotation is passed unchanged.
			recorder.setVideoRecordDirection(rotation);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setVideoDirection, fail RemoteException");
		}
	}

	/**
	 * 功能描述:捕获当前照片
	 *
	 * @param path     照片保存路径
	 * @param listener 照片Listener
	 */
	@Override
	public void takeSnapshot(String path, SnapshotListenerAdapter listener) {
		MyLog.i(TAG, "takeSnapshot");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "takeSnapshot, fail recorderOperation null");
			return;
		}
		
		try {
			// path and listener go to the remote recorder unchecked; this method returns nothing,
			// so any result must come through the listener.
			recorder.takeSnapshot(path, listener);
		} catch (RemoteException e) {
			MyLog.e(TAG, "takeSnapshot, fail RemoteException");
		}
	}


	/**
	 * 功能描述:设置录音振幅开关
	 *
	 */
	@Override
	public void setAmplitudeSwitch(boolean isOn) {
		// Unlike most methods here, no entry log is written; only failures are logged.
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setAmplitudeSwitch, fail recorderOperation null");
			return;
		}
		
		try {
			recorder.setAmplitudeSwitch(isOn);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setAmplitudeSwitch, fail RemoteException");
		}
	}

	/**
	 * 功能描述:获取录音振幅
	 *
	 * @return 振幅大小，失败则返回-1
	 */
	@Override
	public int getMaxAmplitude() {
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "getMaxAmplitude, fail recorderOperation null");
			// -1 marks failure, here and after a RemoteException below, matching the documented
			// return.
			return -1;
		}
		
		try {
			return recorder.getMaxAmplitude();
		} catch (RemoteException e) {
			MyLog.e(TAG, "getMaxAmplitude, fail RemoteException");
		}
		return -1;
	}

	/**
	 * 功能描述:暂停录制
	 */
	@Override
	public void pause() {
		MyLog.i(TAG, "pause");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "pause, fail recorderOperation null");
			return;
		}
		
		try {
			recorder.pause();
		} catch (RemoteException e) {
			MyLog.e(TAG, "pause, fail RemoteException");
		}
	}

	/**
	 * 功能描述:恢复录制
	 */
	@Override
	public void resume() {
		MyLog.i(TAG, "resume");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "resume, fail recorderOperation null");
			return;
		}
		
		try {
			// pause and resume are independent forwards; nothing here tracks whether recording is
			// paused.
			recorder.resume();
		} catch (RemoteException e) {
			MyLog.e(TAG, "resume, fail RemoteException");
		}
	}

	/**
	 * 功能描述:设置录像机参数
	 *
	 * @param param 参数Bundle
	 */
	@Override
	public void setParameters(Bundle param) {
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setParameters, fail recorderOperation null");
			return;
		}
		
		try {
			// The Bundle is forwarded as is; its keys are not inspected here.
			recorder.setParameters(param);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setParameters, fail RemoteException");
		}
	}

	/**
	 * 功能描述:设置Listener
	 *
	 * @param type      监听器类型
	 * @param listener  IMediaListener
	 */
	@Override
	public void setListener(int type, IMediaListener listener) {
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setListener, fail recorderOperation null");
			return;
		}
		
		try {
			// type is passed through without interpretation.
			recorder.setListener(type, listener);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setListener, fail RemoteException");
		}
	}


	/**
	 * 功能描述: 设置错误监听器
	 * @param  listener OnRecorderErrorAdaptor
	 */
	@Override
	public void setOnErrorListener(OnRecorderErrorAdaptor listener) {
		MyLog.i(TAG, "setOnErrorListener");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setOnErrorListener, fail recorderOperation null");
			return;
		}
		
		try {
			recorder.setOnErrorListener(listener);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setOnErrorListener, fail RemoteException");
		}
	}


	/**
	 * 功能描述: 设置信息监听器
	 * @param  listener OnRecorderInfoAdaptor
	 */
	@Override
	public void setOnInfoListener(OnRecorderInfoAdaptor listener) {
		MyLog.i(TAG, "setOnInfoListener");
		
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setOnInfoListener, fail recorderOperation null");
			return;
		}
		
		try {
			// When the recorder is unreachable the listener is never registered, and the caller is
			// not told.
			recorder.setOnInfoListener(listener);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setOnInfoListener, fail RemoteException");
		}
	}

	/**
	 * 功能描述: 设置预览数据前的额外字节数
	 *
	 * @param  size 字节数
	 */
	@Override
	public void setExtraBytesNumBeforePreviewData(int size){
		IRecorderOperation recorder = getRecorderOperation();
		
		if (null == recorder) {
			MyLog.e(TAG, "setExtraBytesNumBeforePreviewData, fail recorderOperation null");
			return;
		}
		
		try {
			// size is forwarded unchanged, with no check that it is non-negative.
			recorder.setExtraBytesNumBeforePreviewData(size);
		} catch (RemoteException e) {
			MyLog.e(TAG, "setExtraBytesNumBeforePreviewData, fail RemoteException");
		}
	}

	/**
	 * 功能描述: 发送DTMF码
	 * @param code dtmf
	 */
	@Override
	public void dialDTMFCode(int code) {
		IRecorderOperation recorder = getRecorderOperation();
		if (null == recorder) {
			MyLog.e(TAG, "dialDTMFCode, fail recorderOperation null");
			return;
		}
		try {
			// The code is forwarded unchanged, with no range check.
			recorder.dialDTMFCode(code);
		} catch (RemoteException e) {
			MyLog.e(TAG, "dialDTMFCode, fail RemoteException");
		}
	}
}
