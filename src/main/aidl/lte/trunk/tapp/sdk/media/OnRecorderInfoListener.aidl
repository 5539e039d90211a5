package lte.trunk.tapp.sdk.media;

interface OnRecorderInfoListener {
    void onInfo(int what, int extra);
}
