package lte.trunk.ecomm.api.media;

/* Declared for import only: its Java stands hand-written in src/main/java. */ interface ISessionDataListener {
    void onPcmData(in byte[] srcData, long length, boolean isUplinkSound, int samplingRate, long sysTimeMs);
}
