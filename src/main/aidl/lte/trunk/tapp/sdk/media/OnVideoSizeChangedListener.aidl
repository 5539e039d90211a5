package lte.trunk.tapp.sdk.media;

interface OnVideoSizeChangedListener {
    void onSizeChanged(int width, int height);
}
