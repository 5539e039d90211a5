package lte.trunk.tapp.sdk.media;

interface PocTBCPListener {
    void onPocTBCP(in byte[] buffer, int length);
}
