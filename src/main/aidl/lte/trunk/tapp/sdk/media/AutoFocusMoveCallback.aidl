package lte.trunk.tapp.sdk.media;

interface AutoFocusMoveCallback {
    void onAutoFocusMoving(boolean start);
}
