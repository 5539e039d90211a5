package lte.trunk.tapp.sdk.media.itf;

interface ICameraErrorListener {
    void onError(int cameraId, int error, String extra);
}
