package lte.trunk.tapp.sdk.media;

interface LinkStateChangedListener {
    void onLinkStateChanged(int linkState, int value);
}
