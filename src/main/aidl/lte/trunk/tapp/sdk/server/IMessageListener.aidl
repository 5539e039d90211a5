package lte.trunk.tapp.sdk.server;

import lte.trunk.tapp.sdk.server.EMessage;

/**
 * Client callback: a service hands each EMessage it sends with sendMsg to every listener.
 */
interface IMessageListener
{
    void processMessage(in EMessage msg);
}
