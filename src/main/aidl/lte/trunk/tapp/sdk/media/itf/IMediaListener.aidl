package lte.trunk.tapp.sdk.media.itf;

interface IMediaListener {
    void onMediaCallback(in byte[] data, int offset, int size, int pts, int flags);
    void onMediaCallbackByKey(int listenerKey, in byte[] data, int offset, int size, int pts, int flags);
}
