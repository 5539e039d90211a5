package lte.trunk.tapp.sdk.server;

import android.os.Bundle;

interface ICameraStateCallback
{
    void onStateChanged(int errCode, in Bundle cameraState);

    void onCameraStatusAbilityChanged(boolean isSupport);
}
