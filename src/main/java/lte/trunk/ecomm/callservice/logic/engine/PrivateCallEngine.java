/*
 * Routes private-call requests to the PrivateCallManager taken from the CallManager singleton when
 * the engine is built, and to the static MediaOperation and UserSideOperation helpers for media.
 * dial first runs a fixed chain of local checks: own number, airplane mode, call type, permission,
 * camera policy and registration. It returns the numeric result code of the first check that
 * fails, and only then delegates to the manager. Most media and mute methods read the current
 * private call type from the manager, return early (false or nothing) when it is -1, and otherwise
 * act on that call type. Listener registration methods pass handlers straight through to the
 * manager.
 */
package lte.trunk.ecomm.callservice.logic.engine;

import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.logic.callmanager.CallManager;
import lte.trunk.ecomm.callservice.logic.callmanager.PrivateCallManager;
import lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside.MicMuteHelper;
import lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside.UserSideOperation;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.callservice.logic.utils.DTMFCodeConvertUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.devicemanager.DevicePolicyManager;

public class PrivateCallEngine
{
    private static final String TAG = "PrivateCallEngine";

    /**
     * Fetched once in the constructor and kept for the engine's lifetime, so every later call
     * works on that same manager instance.
     */
    private PrivateCallManager mCallManager = null;

    /** Constructor. */
    public PrivateCallEngine()
    {
        mCallManager = CallManager.getInstance().getPrivateCallManager();
    }

    public int dial(String dialNumber, int callType)
    {
        // Short form dials with sub type 0 and sole speaker off.
        return dial(dialNumber, callType, 0, false);
    }

    public int dial(String dialNumber, int callType, int mCallSubType, boolean isSoleSpeaker)
    {
        // The number is passed through SecurityUtils.toSafeText before it is logged.
        MyLog.i(TAG, "dial: number = " + SecurityUtils.toSafeText(dialNumber) + " callType = " + callType);
        // The checks run in a fixed order and the first failure wins; for example, dialing one's
        // own number while also unregistered returns 1015, not 1007, because the same-user test
        // comes first.
        if (UserNumberUtil.isSameUser(dialNumber, EnableManager.getInstance().getUserNumber()))
        {
            return 1015;
        }
        // Airplane mode blocks the call only when working in Btrunc; in other modes this check
        // falls through.
        if (EnableManager.getInstance().isAirPlaneMode() && SmeUtils.isWorkInBtrunc())
        {
            return 1021;
        }

        // Call type 10 is refused with 1018 unless the terminal works in Btrunc or is in 3GPP
        // solution mode; the permission failure below returns the same code, so the code alone
        // does not say which check refused the call.
        if (callType == 10 && !SmeUtils.isWorkInBtrunc() && !PlatformOperator.is3GPPSolutionMode())
        {
            return 1018;
        }
        // 用户控制权限
        if (!EnableManager.getInstance().checkUdcPermission(callType))
        {
            MyLog.e(TAG, "dial checkUdcPermission,has not permission,callType=" + callType);
            return 1018;
        }

        // 检查是否设置了摄像头权限
        if (callType == 1 && Ability.isEnterpriseTerminal() && DevicePolicyManager.getInstance().getInternalCameraDisabled(null))
        {
            MyLog.i(TAG, "dial check internal camera permission, disabled");
            return 1019;
        }

        // Registration is checked last, so all the earlier refusals are reported even before the
        // terminal has registered.
        if (!EnableManager.getInstance().hasRegister())
        {
            return 1007;
        }
        // Reached only when every check above passed; the result code then comes from the manager.
        return mCallManager.dial(dialNumber, callType, mCallSubType, isSoleSpeaker);

    }

    public int accept()
    {
        return mCallManager.accept();
    }

    public int reject()
    {
        return mCallManager.reject();
    }

    public int hangup()
    {
        // Passes 0 to hungup, where the video engine passes 1 for the same action.
        return mCallManager.hungup(0);
    }

    /**
     * 查询当前是否存在半双工电话
     * 
     * @return true 表示存在，false 表示不存在
     */
    public boolean isExistHalfDuplexCall()
    {
        return mCallManager.isExistHalfDuplexCall();
    }

    /**
     * 发送DTMF
     */
    public void sendDTMF(int ch)
    {
        // A call type of -1 means there is no current private call, so no tone is sent.
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        // Out-of-band sending needs all of these: Btrunc mode, call type 4, a session for that
        // type, and an audio parameter in AMR-over-PDCP mode. The digit is then converted to a key
        // code before sendDTMFKey. If any condition fails, including a null session or a null
        // audio parameter, control falls through to in-band sending with the raw digit.
        if (SmeUtils.isWorkInBtrunc()
                && callType == 4)
        {
            PrivateCallSession privateCallSession = mCallManager.selectSessionByCalltype(callType);
            AudioParam audioParam = null;
            if (privateCallSession != null)
            {
                audioParam = privateCallSession.getAudioParam();
            }

            if (audioParam != null && audioParam.isAmrOverPdcp())
            {
                // 带外发
                mCallManager.sendDTMFKey(callType, DTMFCodeConvertUtils.convertNumberToCode(ch));
                return;
            }
        }
        // 带内发
        MediaOperation.dialDTMFCode(mCallManager.getPrivateCallType(), ch);
    }

    public void pauseVideoTransfer()
    {
        return;
    }

    public void resumeVideoTransfer()
    {
        return;
    }

    /**
     * Returns false when there is no current private call type, and true once the mute request has
     * been handed on; unlike the overload below, it records nothing in MicMuteHelper.
     */
    public boolean setMicroMute(boolean muteFlag)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return false;
        }
        // The AMR-over-PDCP flag for this call type is looked up from the manager and passed along
        // with the mute flag.
        UserSideOperation.setRecorderDiscardMute(callType, muteFlag,mCallManager.isAmrOverPdcpMode(callType));
        return true;
    }

    /**
     * Works on an explicit call type and looks up that type's current session; with no session it
     * logs and does nothing.
     */
    public void setMicroMute(int callType, boolean muteFlag)
    {
        MyLog.i(TAG, "setMicroMute callType = " + callType + ", muteFlag = " + muteFlag);
        PrivateCallSession session = mCallManager.getCurSessionByCallType(callType);
        if (session == null)
        {
            MyLog.i(TAG, "setMicroMute error, no session exist, do nothing!");
            return;
        } else
        {
            // The mute choice is recorded against the session's call id before it is applied.
            MicMuteHelper.getInstance().recordMicMuteSet(session.getCallId(), muteFlag);
            UserSideOperation.setRecorderDiscardMute(callType, muteFlag,mCallManager.isAmrOverPdcpMode(callType));
        }
    }

    /**
     * Same early return and mode lookup as setMicroMute, but applied to the player side.
     */
    public boolean setSpeakerMute(boolean muteFalg)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return false;
        }
        UserSideOperation.setPlayerAudioMute(callType, muteFalg,mCallManager.isAmrOverPdcpMode(callType));
        return true;
    }

    public void switchCamera()
    {
        return;
    }

    /**
     * In channel mode, a non-null surface restarts rendering on it and a null surface just stops
     * rendering. Outside channel mode, a null surface is ignored and a non-null one only replaces
     * the display surface without touching rendering.
     */
    public void setRemoteView(Surface remoteFace)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        if (PlatformOperator.isChannelMode())
        {
            if (null != remoteFace)
            {
                // Rendering is stopped before the surface is swapped and started again afterwards,
                // so the surface is replaced while rendering is stopped.
                MediaOperation.stopRendering(callType);
                MediaOperation.resetDisplaySurface(callType, remoteFace);
                MediaOperation.startRendering(callType);
                
            } else
            {
                MediaOperation.stopRendering(callType);
            }
        } else
        {
            if (null != remoteFace)
            {
                MediaOperation.resetDisplaySurface(callType, remoteFace);
            }
        }

    }

    /**
     * In channel mode, a non-null surface becomes the recorder surface and the recorder is
     * started, while a null surface stops video sampling. Outside channel mode, only a non-null
     * surface is set and the recorder is not started.
     */
    public void setLocalView(Surface localFace)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        if (PlatformOperator.isChannelMode())
        {
            if (null != localFace)
            {

                MediaOperation.setRecorderSurface(callType, localFace);
                MediaOperation.startRecorder(callType);
            } else
            {
                MediaOperation.stopSamplingVideo(callType);
            }
        } else
        {
            if (null != localFace)
            {
                MediaOperation.setRecorderSurface(callType, localFace);
            }
        }
    }

    public void setSpeakerStatus(boolean flag)
    {
        MyLog.i(TAG, "setSpeakerStatus , flag:" + flag);

        // Speaker routing goes through the manager's TApp audio manager, and no call type is
        // checked first.
        mCallManager.getTAppAudioManager().setSpeakerStatus(flag);
    }

    public boolean isBluetoothConnected()
    {
        return mCallManager.getTAppAudioManager().isBluetoothConnected();
    }

    public void registPrivateCallUpdate(Handler handler, int what, Object obj)
    {
        mCallManager.registPrivateCallUpdate(handler, what, obj);
    }

    public void registPrivateCallError(Handler handler, int what, Object obj)
    {
        mCallManager.registPrivateCallError(handler, what, obj);
    }

    public void unRegistPrivateCallUpdate(Handler handler)
    {
        mCallManager.unRegistPrivateCallUpdate(handler);
    }

    public void unRegistPrivateCallError(Handler handler)
    {
        mCallManager.unRegistPrivateCallError(handler);
    }

    public boolean setRecordOnBackgroundFlag(boolean flag)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return false;
        }
        // The result is whatever the call type's proxy recorder reports; false also comes back
        // when no private call type exists.
        return MediaOperation.getProxyRecorder(callType).setRecordOnBackgroundFlag(flag);
    }

    /**
     * startSamplingVideo 描述：使能视频采集
     * 
     * @return
     */
    public boolean startSamplingVideo()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return false;
        }
        return MediaOperation.getProxyRecorder(callType).startSamplingVideo();
    }

    /**
     * stopSamplingVideo 描述：停止视频采集
     * 
     * @return
     */
    public boolean stopSamplingVideo()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return false;
        }
        return MediaOperation.getProxyRecorder(callType).stopSamplingVideo();
    }

    public void setVideoRecordDirection(int flag)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.getProxyRecorder(callType).setVideoRecordDirection(flag);

    }

    public void setRcdVideoSize(int width, int height)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.getProxyRecorder(callType).setVideoSize(width, height);
    }

    public void resetDisplaySurface(Surface surface)
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.resetDisplaySurface(callType, surface);

    }

    /**
     * startRender 描述：开始渲染过程，私密电话适用
     */
    public void startRender()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.startRendering(callType);
    }

    /**
     * stopRender 描述：停止渲染过程，私密电话适用
     */
    public void stopRender()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.stopRendering(callType);
    }

    public void startPlayer()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.startPlayer(callType);
    }

    public void stopPlayer()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            return;
        }
        MediaOperation.stopPlayer(callType);
    }

    /**
     * Unlike its sibling methods, this one logs a missing call type instead of returning silently.
     */
    public void startRecorder()
    {
        int callType = mCallManager.getPrivateCallType();
        if (callType == -1)
        {
            MyLog.i(TAG, "startRecorder callType error");
        } else
        {
            MyLog.i(TAG, "startRecorder MediaOperation.startRecorder(callType)");
            MediaOperation.startRecorder(callType);
        }
    }

    /**
     * floorRequest 描述：请求发言权，私密电话半双工专用
     * 
     */
    public int floorRequest(int callType)
    {
        MyLog.i(TAG, "floorRequest: callType=" + callType);
        // Delegates to the two-argument form with floor priority 0.
        return floorRequest(callType, 0);

    }
    
    public int floorRequest(int callType, int floorPriority)
    {
        MyLog.i(TAG, "floorRequest: callType =" + callType + ", callMode =" + floorPriority);
        return mCallManager.floorRequestForHalf(callType, false);
    }

    /**
     * floorRelease 描述：释放发言权，私密电话半双工专用
     * 
     */
    public int floorRelease(int callType, int cause)
    {
        // The release cause is passed through unchanged.
        return mCallManager.floorReleaseForHalf(callType, cause);
    }

    /**
     * 关闭来电铃声
     */
    public void stopIncomingRing()
    {
        // Stops the ring without checking for a current call type.
        mCallManager.getTAppAudioManager().stopIncomingRing();
    }

    /**
     * 注册扬声器状态变化Handler接口
     * 
     * @param handler
     *            返回对象
     * @param what
     *            消息类型
     */
    public void registerSpeakerChange(Handler handler, int what)
    {
        mCallManager.registerSpeakerChange(handler, what);
    }

    /**
     * 注销扬声器状态变化Handler接口
     * 
     * @param handler
     *            返回对象
     */
    public void unRegisterSpeakerChange(Handler handler)
    {
        mCallManager.unRegisterSpeakerChange(handler);
    }

    /**
     * The bundle is handed to the manager unchanged.
     */
    public void setCloudName(Bundle data)
    {
        MyLog.i(TAG, "setCloudName");
        mCallManager.setCloudName(data);
    }
}
