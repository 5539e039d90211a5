package lte.trunk.tapp.sdk.media;

interface AutoFocusCallback {
    void onAutoFocus(boolean focusFinished);
}
