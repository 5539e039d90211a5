package lte.trunk.tapp.sdk.media;

interface ShutterCallback {
    void onShutter();
}
