package lte.trunk.ecomm.api.media;

interface ISessionDataListener {
    void onPcmData(in byte[] srcData, long length, boolean isUplinkSound, int samplingRate, long sysTimeMs);
}
