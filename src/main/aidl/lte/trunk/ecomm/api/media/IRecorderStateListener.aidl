package lte.trunk.ecomm.api.media;

interface IRecorderStateListener {
    void onError(int what, int taskId);
    void onInfo(int what, int taskId);
}
