package lte.trunk.ecomm.api.privatecall;

import android.os.Bundle;
import android.view.Surface;
import lte.trunk.ecomm.api.media.ILinkStateChangedListener;
import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.api.privatecall.IPrivateCallStateListener;

interface IPrivteCallInterface {
    int dial(String number, int callType, int emergency, boolean isPriorityCalling);
    int floorRequest(int callType);
    int floorRelease(int callType);
    int accept();
    int reject();
    int hangup();
    void sendDTMF(int sendDTMF);
    void pauseVideoTransfer();
    void resumeVideoTransfer();
    boolean setMute(boolean mute);
    boolean setMicroMute(int streamType, boolean mute);
    boolean setSpeakerMute(boolean mute);
    void switchCamera();
    void setRemoteSurface(in Surface remoteSurface);
    void setLocalSurface(in Surface localSurface);
    boolean setSpeakerStatus(boolean isSpeakerOn);
    void registerListener(IPrivateCallStateListener linstener);
    void unRegisterListener(IPrivateCallStateListener linstener);
    boolean setRecordOnBackgroundFlag(boolean backgroundFlag);
    boolean startSamplingVideo();
    boolean stopSamplingVideo();
    void setVideoRecordDirection(int direction);
    void setRcdVideoSize(int width, int height);
    void resetDisplaySurface(in Surface surface);
    void startRender();
    void stopRender();
    void startPlayer();
    void stopPlayer();
    void startRecorder();
    void registerVideoSizeChangedListener(IVideoSizeChangedListener listener);
    void unRegisterVideoSizeChangedListener(IVideoSizeChangedListener listener);
    void registerLinkStateChangedListener(ILinkStateChangedListener listener);
    void unRegisterLinkStateChangedListener(ILinkStateChangedListener listener);
    void stopIncomingRing();
    boolean isBluetoothConnected();
    void registerSessionDataListener(int type, ISessionDataListener listener);
    void unregisterSessionDataListener(int type);
    void setCloudName(in Bundle args);
}
