/*
 * Routes video-call requests to the PrivateCallManager from the CallManager singleton and to the
 * static MediaOperation and UserSideOperation helpers. startVideoCall runs the own-number,
 * airplane-mode, permission and registration checks in that order. It returns the code of the
 * first check that fails before asking the manager to dial. Media, mute and recorder methods read
 * the current video call type from the manager and return early when it is -1, so they act only
 * while that type is set. Handler registration and cloud name setting pass straight to the
 * manager.
 */
package lte.trunk.ecomm.callservice.logic.engine;

import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.logic.callmanager.CallManager;
import lte.trunk.ecomm.callservice.logic.callmanager.PrivateCallManager;
import lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside.MicMuteHelper;
import lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside.UserSideOperation;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 可视电话引擎类，提供引擎入口
 *
 */
public class VideoEngine
{
    private static final String TAG = "VideoEngine";

    /**
     * Fetched once in the constructor from the CallManager singleton and used by the call-control
     * and media methods.
     */
    private PrivateCallManager mCallManager = null;

    public VideoEngine()
    {
        mCallManager = CallManager.getInstance().getPrivateCallManager();
    }

    /**
     * 启动视频通话
     *
     * @param dialNumber
     *            待呼叫用户
     * @param callType
     *            呼叫类型
     * @param cameraType
     *            摄像头类型
     * @return 呼叫结果码
     */
    public int startVideoCall(String dialNumber, int callType, int cameraType)
    {
        // The first failing check wins; for example, dialing one's own number in airplane mode
        // under Btrunc returns 1015, not 1021. Unlike the private engine's dial, this method makes
        // no call-type check and no camera-policy check.
        if (UserNumberUtil.isSameUser(dialNumber, EnableManager.getInstance().getUserNumber()))
        {
            return 1015;
        }
        if (EnableManager.getInstance().isAirPlaneMode() && SmeUtils.isWorkInBtrunc())
        {
            return 1021;
        }
     // 用户控制权限
        if (!EnableManager.getInstance().checkUdcPermission(callType))
        {
            MyLog.e(TAG, "startVideoCall checkUdcPermission,has not permission,callType=" + callType);
            return 1018;
        }
        if (!EnableManager.getInstance().hasRegister())
        {
            return 1007;
        }
        // The camera type is passed before the call type in this three-argument dial on the
        // manager.
        return mCallManager.dial(dialNumber, cameraType, callType);
    }

    /**
     * 接听
     *
     * @return
     */
    public int accept()
    {
        return mCallManager.accept();
    }

    /**
     * 拒接
     *
     * @return
     */
    public int reject()
    {
        return mCallManager.reject();
    }

    /**
     * 挂断
     *
     * @return
     */
    public int hangup()
    {
        // Passes 1 to hungup, where the private engine passes 0.
        return mCallManager.hungup(1);
    }
    
    /**
     * 设置本地麦克风静音
     *
     * @param muteFlag
     *            静音标记 true:本地麦静音 false：本地麦非静音
     */
    public void setMicroMute(boolean muteFlag)
    {
        // Looks up the video call type rather than the private call type; -1 leaves nothing to
        // mute.
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        UserSideOperation.setRecorderDiscardMute(callType, muteFlag,mCallManager.isAmrOverPdcpMode(callType));
    }
    
    public void setMicroMute(int callType, boolean muteFlag)
    {
        MyLog.i(TAG, "setMicroMute callType = " + callType + ", muteFlag = " + muteFlag);
        // With an explicit call type, the current session is looked up; if none exists, nothing is
        // recorded or muted.
        PrivateCallSession session = mCallManager.getCurSessionByCallType(callType);
        if (session == null)
        {
            MyLog.i(TAG, "setMicroMute error, no session exist, do nothing!");
            return;
        } else
        {
            // The choice is recorded against the call id before the mute is applied.
            MicMuteHelper.getInstance().recordMicMuteSet(session.getCallId(), muteFlag);
            UserSideOperation.setRecorderDiscardMute(callType, muteFlag,mCallManager.isAmrOverPdcpMode(callType));
        }
    }

    /**
     * 设置扬声器静音
     *
     * @param muteFalg
     *            静音标记 true:扬声器静音 false：扬声器非静音
     */
    public void setSpeakerMute(boolean muteFalg)
    {
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        // The call type and mute flag are stored in the manager before the player is muted, a step
        // the private engine's setSpeakerMute does not take.
        mCallManager.storeCallTypeAndMutes(callType, muteFalg);
        UserSideOperation.setPlayerAudioMute(callType, muteFalg,mCallManager.isAmrOverPdcpMode(callType));
    }

    /**
     * 带外发送视频监控PTZ命令
     *
     * @param PTZCommand
     *            当前对监控探头需要执行的动作
     */
    public void sendVideoSurveillancePTZ(int PTZCommand)
    {
        return;
    }

    /**
     * 设置对侧视频显示区
     *
     * @param remoteFace
     *            Surface 对象
     */
    public void setRemoteView(Surface remoteFace)
    {
        // In channel mode, a non-null surface restarts rendering on it and a null surface stops
        // rendering. In other modes, only a non-null surface replaces the display, and rendering
        // is left untouched.
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        if(PlatformOperator.isChannelMode())
        {
            if(null != remoteFace)
            {
                // Rendering is stopped, the surface replaced, then rendering restarted, so the
                // surface change happens while rendering is stopped.
                MediaOperation.stopRendering(callType);
                MediaOperation.resetDisplaySurface(callType,remoteFace);
                MediaOperation.startRendering(callType);
                
            }
            else
            {
                MediaOperation.stopRendering(callType);
            }
        }
        else
        {
            if(null != remoteFace)
            {
                MediaOperation.resetDisplaySurface(callType,remoteFace);
            }
        }

    }

    /**
     * 设置本端视频显示区
     *
     * @param localFace
     *            Surface 对象
     */
    public void setLocalView(Surface localFace)
    {
        // In channel mode, the surface is set and the recorder started, while a null surface stops
        // video sampling. In other modes, only a non-null surface is set and the recorder is not
        // started.
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        if(PlatformOperator.isChannelMode())
        {
            if(null != localFace)
            {
                MediaOperation.setRecorderSurface(callType,localFace);
                MediaOperation.startRecorder(callType);
            }
            else
            {
                MediaOperation.stopSamplingVideo(callType);
            }
        }
        else
        {
            MyLog.i(TAG, "not channelmode");
            if(null != localFace)
            {
               MediaOperation.setRecorderSurface(callType,localFace);
            }

        }
    }

    /**
     * 前后摄像头切换
     */
    public void switchCamera()
    {
        return;
    }

    public void startPlayer()
    {
        MyLog.i(TAG, "------startPlayer");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.startPlayer(callType);
    }

    /**
     * @param surface 界面上的显示Surface
     */
    public void resetDisplaySurface(Surface surface)
    {
        MyLog.i(TAG, "------resetDisplaySurface");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        // Replaces the display surface without stopping or restarting rendering; stopRendering and
        // startRendering are separate calls.
        MediaOperation.resetDisplaySurface(callType, surface);

    }

    public void stopRendering()
    {
        MyLog.i(TAG, "------stopRendering");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.stopRendering(callType);
    }

    public void startRendering()
    {
        MyLog.i(TAG, "------startRendering");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.startRendering(callType);
    }

    /**
     * registVideoCallUpdate
     * <p>
     *
     * @param handler
     * @param what
     * @param obj
     *            描述：客户端注册位接口<br>
     */
    public void registVideoCallUpdate(Handler handler, int what, Object obj)
    {
        mCallManager.registVideoCallUpdate(handler, what, obj);
    }

    /**
     * unRegistVideoCallUpdate
     *
     * @param handler
     *            描述：客户端注册位接口<br>
     */
    public void unRegistVideoCallUpdate(Handler handler)
    {
        mCallManager.unRegistVideoCallUpdate(handler);
    }

    /**
     * registVideoCallError
     * <p>
     *
     * @param handler
     * @param what
     * @param obj
     *            描述：客户端注册位接口<br>
     */
    public void registVideoCallError(Handler handler, int what, Object obj)
    {
        mCallManager.registVideoCallError(handler, what, obj);
    }

    /**
     * unRegistVideoCallError
     *
     * @param handler
     *            描述：客户端注册位接口<br>
     */
    public void unRegistVideoCallError(Handler handler)
    {
        mCallManager.unRegistVideoCallError(handler);
    }

    public void startRecoeder()
    {
        MyLog.i(TAG, "------startRecoeder");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        // Starts the recorder for the current video call type without setting a recorder surface.
        MediaOperation.startRecorder(callType);
    }

    public void startSampling()
    {
        MyLog.i(TAG, "------startSampling");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.startSamplingVideo(callType);
    }

    public void stopSampling()
    {
        MyLog.i(TAG, "------stopSampling");
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.stopSamplingVideo(callType);
    }

    public void setRcdVideoSize(int width, int height)
    {
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        // The current video call type's proxy recorder receives the size unchanged.
        MediaOperation.getProxyRecorder(callType).setVideoSize(width, height);
    }

    public void setVideoRecordDirection(int direction)
    {
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.getProxyRecorder(callType).setVideoRecordDirection(direction);
    }

    /**
     * @param enable
     *            要设置的值
     * @return true 设置成功 false 设置失败 描述：设置视频采集在后台标志位<br>
     */
    public boolean setRecordOnBackgroundFlag(boolean enable)
    {
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return false;
        }
        // False covers both the case with no video call type and a false result from the recorder.
        return MediaOperation.getProxyRecorder(callType).setRecordOnBackgroundFlag(enable);
    }

    public void stopIncomingRing()
    {
        // Unlike the private engine, the ring is stopped only while a video call type exists.
        int callType = mCallManager.getVideoCallType();
        if (callType == -1)
        {
            return;
        }
        mCallManager.getTAppAudioManager().stopIncomingRing();
    }

    public void resetAmba()
    {
        // Runs whether or not a video call type exists.
        MediaOperation.resetAmba();
    }

    /** 是否注册 **/
    public boolean hasRegister()
    {
        // Reads the same EnableManager registration state that startVideoCall checks before
        // dialing.
        return EnableManager.getInstance().hasRegister();
    }

    public void setMonitorCameraCallInfo(String pci, String chId)
    {
        // Both values are handed to the manager unchanged.
        mCallManager.setMonitorCameraCallInfo(pci, chId);

    }

    public void setCloudName(Bundle data)
    {
        MyLog.i(TAG, "setCloudName");
        mCallManager.setCloudName(data);
    }
}
