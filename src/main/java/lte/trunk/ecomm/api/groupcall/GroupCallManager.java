/*
 * Lets callers run group-call operations such as joining a group, taking or releasing the floor,
 * muting, video rendering and recording, and registering listeners. A caller gets the single
 * manager through getInstance, and each operation then goes one of two ways. When
 * PlatformOperator.isWitenChannel() is true, a few operations go to one shared, lazily created
 * GroupCallChannel. Every other case goes to an IGroupCallInterface proxy that is fetched from
 * CallServiceManager on each call. On the proxy path a missing service or a RemoteException is
 * logged or printed and never thrown, so the caller only sees a fallback value of -1, false or
 * null.
 */
package lte.trunk.ecomm.api.groupcall;

import android.os.RemoteException;
import android.view.Surface;

import java.util.List;

import lte.trunk.ecomm.api.CallServiceManager;
import lte.trunk.ecomm.api.IDeathRecipient;
import lte.trunk.ecomm.api.internal.channelmachine.GroupCallChannel;
import lte.trunk.ecomm.api.media.OnSessionDataListener;
import lte.trunk.ecomm.api.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.PlatformOperator;

public class GroupCallManager {
    private static final String TAG = "eComm#API#GroupCallManager";

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed manager rather than a partly published reference.
     */
    private static volatile GroupCallManager groupCallManager = null;

    /**
     * Shared by all callers and used only on the isWitenChannel branches; it stays null until
     * getGroupCallChannel first runs.
     */
    private static volatile GroupCallChannel groupCallChannel = null;

    public static final int CALL_TYPE_VOICE_CALL = 5;
    public static final int CALL_TYPE_VIDEO_CALL = 9;

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private GroupCallManager() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static GroupCallManager getInstance() {

        if (null == groupCallManager) {
            synchronized (GroupCallManager.class) {
                if (null == groupCallManager) {
                    groupCallManager = new GroupCallManager();
                }
            }
        }

        return groupCallManager;
    }

    /**
     * Same double-checked pattern as getInstance, but it locks on GroupCallChannel.class, so
     * creating the channel never contends with creating the manager.
     */
    private static GroupCallChannel getGroupCallChannel() {

        if (null == groupCallChannel) {
            synchronized (GroupCallChannel.class) {
                if (null == groupCallChannel) {
                    groupCallChannel = new GroupCallChannel();
                }
            }
        }

        return groupCallChannel;
    }

    /**
     * 监听
     *
     * @param cluster     cluster
     * @param groupNumber 当前组号
     * @return 0 加入成功 -1 服务异常的或加入失败
     */
    public int joinGroup(String cluster, String groupNumber) {

        // 非Baseinfo/OpenAPI通道，则无需使用
        if (PlatformOperator.isWitenChannel()) {
            // This overload has no channel counterpart, so on that channel it reports failure at
            // once without contacting anything.
            return -1;
        }

        // If the proxy is null, a log line is written and the method falls through to -1. A
        // RemoteException is printed and also falls through to -1, so a caller cannot tell the two
        // failures apart from the result.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.joinGroup(cluster, groupNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "joinGroup fail, service is null!");
        }

        return -1;
    }

    /**
     * 监听
     *
     * @param groupNumber 当前组号
     * @return 0 加入成功 -1 服务异常的或加入失败
     */
    public int joinGroup(String groupNumber) {

        // Unlike the two-argument overload, this one does work on the channel, returning the
        // channel's result directly. Otherwise it reuses the two-argument remote join and passes
        // an empty cluster string.
        if (PlatformOperator.isWitenChannel()) {
            return getGroupCallChannel().joinGroup(groupNumber);
        } else {
            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf != null) {
                try {
                    return itf.joinGroup("", groupNumber);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                MyLog.i(TAG, "joinGroup fail, service is null!");
            }
        }
        return -1;
    }

    /**
     * 获取UE下所有组
     *
     * @return 所有组信息
     */
    public List<GroupInfo> getGroups() {

        // No channel branch here, so this always asks the remote proxy even when isWitenChannel is
        // true. On failure it returns null, not an empty list, so callers must null-check before
        // iterating.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.getGroups();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "getGroups fail, service is null!");
        }

        return null;
    }

    /**
     * 设置用户当前所归属的组
     *
     * @param affilicatedGroups 所有归属组信息
     */
    public void setAffilicatedGroups(List<String> affilicatedGroups) {

        // Gives no result; a missing service only shows in the log, and a RemoteException only
        // shows in the printed stack trace.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                itf.setAffilicatedGroups(affilicatedGroups);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "setAffilicatedGroups fail, service is null!");
        }

    }

    /**
     * 获取用户已归属组信息
     *
     * @return 归属组号
     */
    public List<String> getAffilicatedGroups() {

        // Returns null both when the service is missing and when the remote call throws.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.getAffilicatedGroups();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "getAffilicatedGroups fail, service is null!");
        }

        return null;
    }

    /**
     * 获取加入的组号
     *
     * @return 当前加入的组号
     */
    public String getJoinedGroup() {

        // Null on any failure, as in getAffilicatedGroups, so null does not by itself mean that no
        // group is joined.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.getJoinedGroup();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "getJoinedGroup fail, service is null!");
        }

        return null;
    }

    /**
     * 请求话权
     *
     * @return 0 请求话权发送成功 -1服务异常
     */
    public int floorRequest(int type) {

        // The type value is passed unchanged to whichever side handles it, and that side's return
        // value is handed straight back.
        if (PlatformOperator.isWitenChannel()) {
            return getGroupCallChannel().floorRequest(type);
        } else {
            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf != null) {
                try {
                    return itf.floorRequest(type);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                MyLog.i(TAG, "floorRequest fail, service is null!");
            }

            // Reached only on the remote path after a null proxy or a RemoteException; the channel
            // path has already returned.
            return -1;
        }

    }

    /**
     * 释放话权
     *
     * @return 0 释放话权发送成功 -1服务异常
     */
    public int floorRelease(int type) {

        // Same routing as floorRequest: the channel result comes back directly, while remote
        // failures become -1.
        if (PlatformOperator.isWitenChannel()) {
            return getGroupCallChannel().floorRelease(type);
        } else {
            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf != null) {
                try {
                    return itf.floorRelease(type);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                MyLog.i(TAG, "floorRelease fail, service is null!");
            }

            return -1;
        }

    }

    /**
     * 关闭组呼会议
     *
     * @return 0 发送成功 -1服务异常或关闭失败
     */
    public int closeGroup() {

        // Same routing as floorRequest; the channel's closeGroup result is returned without being
        // mapped.
        if (PlatformOperator.isWitenChannel()) {
            return getGroupCallChannel().closeGroup();
        } else {
            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf != null) {
                try {
                    return itf.closeGroup();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                MyLog.i(TAG, "closeGroup fail, service is null!");
            }

            return -1;
        }
    }

    /**
     * 关闭热麦
     *
     * @return true 发送成功 false服务异常或关闭失败
     */
    public boolean closeHotMic() {

        if (PlatformOperator.isWitenChannel()) {
            // The channel gives an int, which is mapped to a boolean here: 0 or any value other
            // than -1 gives true, and -1 falls through to the final false.
            if (getGroupCallChannel().closeHotMic() != -1) {
                return true;
            }
        } else {

            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf != null) {
                try {
                    return itf.closeHotMic();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                MyLog.i(TAG, "closeGroup fail, service is null!");
            }

            return false;
        }

        // Only the channel path gets here, and only when the channel returned -1.
        return false;
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {

        // Proxy only, even when isWitenChannel is true; this method has no channel branch.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                itf.switchCamera();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "closeGroup fail, service is null!");
        }
    }

    /**
     * 静音与关闭静音
     *
     * @param param 是否静音
     * @return 返回结果
     */
    public boolean setMute(boolean param) {

        // False is returned both on failure and when the remote call itself answers false, so
        // false alone does not show which happened.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.setMute(param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "closeGroup fail, service is null!");
        }

        return false;
    }

    /**
     * 音视频组呼设置播放器是否静音
     *
     * @param isNtf 是否静音
     * @return 返回结果
     */
    public boolean setVideoGroupMute(boolean isNtf) {

        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                // Forwards to the remote setVideoPlayerMute, passing isNtf as the mute flag.
                return itf.setVideoPlayerMute(isNtf);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "closeGroup fail, service is null!");
        }

        return false;
    }

    /**
     * @param surfaceView 通话远端视频图像
     */
    public void setRemoteSurface(Surface surfaceView) {

        IGroupCallInterface itf = getIGroupCallInterface();
        // Unlike most methods here, a missing service returns silently with no log line.
        if (itf == null) {
            return;
        }

        try {
            itf.setRemoteView(surfaceView);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param surfaceView 通话本地视频图像
     */
    public void setLocalSurface(Surface surfaceView) {

        IGroupCallInterface itf = getIGroupCallInterface();
        // As in setRemoteSurface, a missing service is silent; a RemoteException is only printed.
        if (itf == null) {
            return;
        }

        try {
            itf.setLocalView(surfaceView);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册监听
     *
     * @param listener 监听者
     * @return true 注册成功 false服务异常或注册失败
     */
    public boolean registerListener(GroupCallStateListener listener) {

        // On the channel the listener is handed over as given, null included, and true is returned
        // whatever the channel does with it.
        if (PlatformOperator.isWitenChannel()) {
            getGroupCallChannel().setStateListener(listener);
            return true;
        } else {
            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf == null) {
                MyLog.e(TAG, "call fail, service is null!");
                return false;
            }

            // The null check runs only on the remote path, after the proxy check, because
            // getStateListener would otherwise throw a NullPointerException.
            if (null == listener) {
                MyLog.e(TAG, "call fail, listener is null!");
                return false;
            }

            try {
                MyLog.e(TAG, "call register " + listener.getStateListener());
                // What the service receives is the listener's binder stub, not the listener. That
                // stub is a final field, so a later unRegisterListener with the same listener
                // passes the identical object.
                itf.registerListener(listener.getStateListener());
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                return false;
            }
            return false;
        }

    }

    /**
     * 注销监听者
     *
     * @param listener 目标监听者
     */
    public void unRegisterListener(GroupCallStateListener listener) {

        if (PlatformOperator.isWitenChannel()) {
            // The channel is cleared with null whichever listener was passed, so the argument does
            // not matter on this path.
            getGroupCallChannel().setStateListener(null);
        } else {
            IGroupCallInterface itf = getIGroupCallInterface();
            if (itf == null) {
                MyLog.e(TAG, "call fail, service is null!");
                return;
            }

            if (null == listener) {
                MyLog.e(TAG, "call fail, listener is null!");
                return;
            }

            try {
                // Passes the same stub object that registerListener sent, which is what lets the
                // service match the registration.
                itf.unRegisterListener(listener.getStateListener());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 开启/关闭后台录音功能
     *
     * @param param 是否开启
     * @return true-设置成功，false-设置失败
     */
    public boolean setRecordOnBackgroundFlag(boolean param) {

        // No channel branch. False covers a missing service, a RemoteException, or a false answer
        // from the service.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.setRecordOnBackgroundFlag(param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "setMute fail, service is null!");
        }

        return false;
    }

    /**
     * 开启视频采样
     *
     * @return true-成功，false-失败
     */
    public boolean startSamplingVideo() {

        // Proxy only, with false on any failure, so a true result comes only from the remote call.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.startSamplingVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "startSamplingVideo fail, service is null!");
        }

        return false;
    }

    /**
     * 停止视频采样
     *
     * @return true-成功，false-失败
     */
    public boolean stopSamplingVideo() {

        // Same handling as startSamplingVideo: false on a missing service or a RemoteException.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                return itf.stopSamplingVideo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "startSamplingVideo fail, service is null!");
        }

        return false;
    }

    /**
     * 设置组呼录像时摄像头选择参数
     *
     * @param direction 摄像头方向
     */
    public void setVideoRecordDirection(int direction) {

        // The direction value is passed unchecked; this class does no range validation.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                itf.setVideoRecordDirection(direction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "setVideoRecordDirection fail, service is null!");
        }

    }

    /**
     * 设置组呼录像时视频分辨率
     *
     * @param x 视频宽
     * @param y 视频高
     */
    public void setRcdVideoSize(int x, int y) {

        // Width x and height y are forwarded unchecked, so zero or negative sizes reach the
        // service as given.
        IGroupCallInterface itf = getIGroupCallInterface();
        if (itf != null) {
            try {
                itf.setRcdVideoSize(x, y);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG, "setRcdVideoSize fail, service is null!");
        }

    }

    /**
     * 重新设置视频播放窗口
     *
     * @param surfaceView 播放窗口
     */
    public void resetDisplaySurface(Surface surfaceView) {

        // Proxy only; a missing service is logged at error level and the call is dropped.
        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------resetDisplaySurface fail, service error");
            return;
        }

        try {
            itf.resetDisplaySurface(surfaceView);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 组呼开始渲染
     */
    public void startRender() {

        // The render and player controls below are all fire-and-forget remote calls with no
        // channel path and no result.
        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------startRender fail, service error");
            return;
        }

        try {
            itf.startRender();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 组呼停止渲染
     */
    public void stopRender() {

        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------stopRender fail, service error");
            return;
        }

        try {
            itf.stopRender();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 组呼停止播放
     */
    public void stopPlayer() {

        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------stopPlayer fail, service error");
            return;
        }

        try {
            itf.stopPlayer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the remote service to start recording. It returns nothing, so a caller can only learn
     * of failure from the log or the printed stack trace.
     */
    public void startRecorder() {

        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------startRecorder fail, service error");
            return;
        }

        try {
            itf.startRecorder();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of startRecorder, with the same silent failure handling.
     */
    public void stopRecorder() {

        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------startRecorder fail, service error");
            return;
        }

        try {
            itf.stopRecorder();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册视频分辨率变化监听者
     *
     * @param type     组呼类型
     * @param listener 监听者
     */
    public void registerVideoSizeChangedListner(int type, OnVideoSizeChangedListener listener) {

        // Both checks must pass before the listener's binder object, from getListner, is sent
        // together with the type.
        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------registerVideoSizeChangedListner fail, service error");
            return;
        }

        if (null == listener) {
            MyLog.e(TAG, "------registerVideoSizeChangedListner fail, listener is null");
            return;
        }

        try {
            itf.registerVideoSizeChangedListener(type, listener.getListner());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 注销视频分辨率变化监听者
     *
     * @param type     组呼类型
     * @param listener 监听者
     */
    public void unRegisterVideoSizeChangedListner(int type, OnVideoSizeChangedListener listener) {

        // Must be given the same type and listener as the matching register call, because both of
        // them are what the service receives.
        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------unRegisterVideoSizeChangedListner fail, service error");
            return;
        }

        if (null == listener) {
            MyLog.e(TAG, "------unRegisterVideoSizeChangedListner fail, listener is null");
            return;
        }

        try {
            itf.unRegisterVideoSizeChangedListener(type, listener.getListner());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looked up on every use and never stored in this class, so each operation works with whatever
     * proxy CallServiceManager holds at that moment.
     */
    private IGroupCallInterface getIGroupCallInterface() {
        return CallServiceManager.getInstance().getServiceProxy().getGroupCallProxy();
    }

    /**
     * CallService死亡监听注册接口
     *
     * @param deathRecipient 死亡监听类
     */
    public void registCallServiceDiedLinstener(IDeathRecipient deathRecipient) {

        // 非Baseinfo/OpenAPI通道，则无需使用
        if (PlatformOperator.isWitenChannel()) {
            // Also ignored when deathRecipient is null, with no log and no error.
            return;
        }

        if (null == deathRecipient) {
            return;
        }
        // The registration is kept by CallServiceManager rather than by the group-call proxy.
        CallServiceManager.getInstance().registCallServiceDiedLinstener(deathRecipient);

    }

    /**
     * CallService死亡监听解注册接口
     *
     * @param deathRecipient 死亡监听类
     */
    public void unRegistCallServiceDiedLinstener(IDeathRecipient deathRecipient) {

        // 非Baseinfo/OpenAPI通道，则无需使用
        if (PlatformOperator.isWitenChannel()) {
            return;
        }

        if (null == deathRecipient) {
            return;
        }
        // Delegates removal to CallServiceManager, the same place the registration was made.
        CallServiceManager.getInstance().unRegistCallServiceDiedLinstener(deathRecipient);
    }

    /**
     * 注册组呼发送数据监听器
     *
     * @param listener 监听者
     */
    public void registerSessionDataListner(OnSessionDataListener listener) {

        // 非Baseinfo/OpenAPI通道，则无需使用
        if (PlatformOperator.isWitenChannel()) {
            // The method is skipped on the channel path, and a missing service or a null listener
            // is logged.
            return;
        }

        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------registerSessionDataListner fail, service error");
            return;
        }

        if (null == listener) {
            MyLog.e(TAG, "------registerSessionDataListner fail, listener is null");
            return;
        }

        try {
            itf.registerSessionDataListener(listener.getListener());
        } catch (RemoteException e) {
            // Unlike most methods here, a RemoteException is logged through MyLog instead of
            // having its stack trace printed.
            MyLog.e(TAG, "------registerSessionDataListner exception");
        }
    }

    /**
     * 解注册组呼发送数据监听器
     */
    public void unregisterSessionDataListener() {

        // 非Baseinfo/OpenAPI通道，则无需使用
        if (PlatformOperator.isWitenChannel()) {
            return;
        }

        // No listener argument is taken, so nothing identifying a particular listener is sent to
        // the service.
        final IGroupCallInterface itf = getIGroupCallInterface();
        if (itf == null) {
            MyLog.e(TAG, "------unregisterSessionDataListener fail, service error");
            return;
        }

        try {
            itf.unregisterSessionDataListener();
        } catch (RemoteException e) {
            MyLog.e(TAG, "------unregisterSessionDataListener exception");
        }
    }
}
