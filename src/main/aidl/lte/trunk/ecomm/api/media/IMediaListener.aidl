package lte.trunk.ecomm.api.media;

interface IMediaListener {
    void onMediaCallback(in byte[] buffer, int arg1, int arg2, int arg3, int arg4);
}
