package lte.trunk.ecomm.api.media;

interface ILinkStateChangedListener {
    void onLinkStateChanged(int linkStateEvent, int extra);
}
