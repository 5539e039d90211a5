package lte.trunk.ecomm.api.video;

import android.os.Bundle;
import android.view.Surface;
import lte.trunk.ecomm.api.media.ILinkStateChangedListener;
import lte.trunk.ecomm.api.media.IMediaListener;
import lte.trunk.ecomm.api.media.IRecorderStateListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.api.video.IVideoCallStateListener;

interface IVideoInterface {
    int startVideoCall(String number, int vdoType, int funcCallFlag);
    int accept();
    int reject();
    int hangup();
    boolean setMute(boolean isMute);
    boolean setMicroMute(int callType, boolean isMute);
    void setSpeakerMute(boolean isSpeakerOn);
    void registerDfxListener(int vdoType, IMediaListener listener);
    void unRegisterDfxListener(int vdoType, IMediaListener listener);
    void registerVideoSizeChangedListener(IVideoSizeChangedListener listener, int callType);
    void unRegisterVideoSizeChangedListener(IVideoSizeChangedListener listener, int callType);
    void registerRecoderStateListener(IRecorderStateListener listener, int callType);
    void unRegisterRecoderStateListener(IRecorderStateListener listener, int callType);
    void registerLinkStateChangedListener(ILinkStateChangedListener listener, int callType);
    void unRegisterLinkStateChangedListener(ILinkStateChangedListener listener, int callType);
    void sendVideoSurveillancePTZ(int cmdID);
    void setRemoteView(in Surface remoteFace);
    void setLocalView(in Surface localFace);
    void switchCamera();
    void registerListener(int callType, IVideoCallStateListener listener);
    void unRegisterListener(int callType, IVideoCallStateListener listener);
    void resetDisplaySurface(in Surface remoteFace);
    void stopRendering();
    void startRendering();
    void startPlayer();
    void startRecorder();
    boolean startSamplingVideo();
    boolean stopSamplingVideo();
    void setRcdVideoSize(int width, int height);
    void setVideoRecordDirection(int direction);
    boolean setRecordOnBackgroundFlag(boolean isRecord);
    void stopIncomingRing();
    void resetAmba();
    boolean hasRegister();
    void setMonitorCameraCallInfo(String localNo, String monitorNo);
    void setCloudName(in Bundle bundle);
}
