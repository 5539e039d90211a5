package lte.trunk.ecomm.api.video;

import lte.trunk.ecomm.api.video.VideoCallInfo;

interface IVideoCallStateListener {
    void onVideoCallInfoChanged(in VideoCallInfo callInfo);
    void onNotifyProcessEvent(int nf, int errcause);
}
