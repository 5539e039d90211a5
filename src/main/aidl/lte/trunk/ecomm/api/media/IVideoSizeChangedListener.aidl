package lte.trunk.ecomm.api.media;

interface IVideoSizeChangedListener {
    void onSizeChanged(int width, int height);
}
