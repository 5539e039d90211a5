package lte.trunk.tapp.sdk.media;

interface SnapshotListener {
    void onCompleted(String imagePath);
    void onError(String errorMessage);
}
