package lte.trunk.tapp.sdk.server;

import lte.trunk.tapp.sdk.server.IHeartBeatListener;

/**
 * The "heartbeat" service: calls the listener's timeout() once every period (ms).
 */
interface IHeartBeatService
{
    String registHeartbeat(IHeartBeatListener listener, long timeout);

    void unregistHeartBeat(String taskid);
}
