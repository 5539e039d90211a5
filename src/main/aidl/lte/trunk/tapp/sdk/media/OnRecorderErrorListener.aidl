package lte.trunk.tapp.sdk.media;

interface OnRecorderErrorListener {
    void onError(int what, int extra);
}
