package lte.trunk.ecomm.api.groupcall;

import android.view.Surface;
import lte.trunk.ecomm.api.groupcall.GroupInfo;
import lte.trunk.ecomm.api.groupcall.IGroupCallStateListener;
import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;

interface IGroupCallInterface {
    int joinGroup(String clusterId, String groupId);
    List<GroupInfo> getGroups();
    void setAffilicatedGroups(in List<String> groups);
    List<String> getAffilicatedGroups();
    String getJoinedGroup();
    int floorRequest(int floorType);
    int floorRelease(int floorType);
    int closeGroup();
    boolean closeHotMic();
    void setRemoteView(in Surface remoteFace);
    void setLocalView(in Surface localFace);
    boolean setMute(boolean bMute);
    void switchCamera();
    void registerListener(IGroupCallStateListener listener);
    void unRegisterListener(IGroupCallStateListener listener);
    boolean setRecordOnBackgroundFlag(boolean recordOnBackground);
    boolean startSamplingVideo();
    boolean stopSamplingVideo();
    void setVideoRecordDirection(int video_direction);
    void setRcdVideoSize(int width, int height);
    void resetDisplaySurface(in Surface playSurface);
    void startRender();
    void stopRender();
    void stopPlayer();
    void startRecorder();
    void stopRecorder();
    void registerVideoSizeChangedListener(int callType, IVideoSizeChangedListener listener);
    void unRegisterVideoSizeChangedListener(int callType, IVideoSizeChangedListener listener);
    boolean setVideoPlayerMute(boolean bMute);
    void registerSessionDataListener(ISessionDataListener listener);
    void unregisterSessionDataListener();
}
