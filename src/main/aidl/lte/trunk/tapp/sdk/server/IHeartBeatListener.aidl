package lte.trunk.tapp.sdk.server;

interface IHeartBeatListener
{
    void timeout();
}
