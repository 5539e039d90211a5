/*
 * Declares the controls for a body camera: enabling it, registering status and data listeners,
 * reading its info and setting parameters as Bundles, resetting it, setting video and audio RTP
 * and RTCP destination ports, and starting or stopping the stream.
 */
package lte.trunk.tapp.bodycamera.bodyCameraMgr;

import android.os.Bundle;

import lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener;

public interface IBodyCameraMgr {
    
    void setEnable(boolean enable);

    void setBodyCameraListener(IBodyCameraListener bodyCameraListener);

    void setBodyCameraDataListener(IBodyCameraDataListener bodyCameraDataListener);
    
    Bundle getBodyCameraInfo();
    
    void setParameters(Bundle bundle);
    
    void resetBodyCamera();
    
    void setVideoDstPorts(int videoRTP, int videoRTCP);
    
    void setAudioDstPorts(int audioRTP, int audioRTCP);
    
    void startStream();
    
    void stopStream();
}
