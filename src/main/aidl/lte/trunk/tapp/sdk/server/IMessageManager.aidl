package lte.trunk.tapp.sdk.server;

import lte.trunk.tapp.sdk.server.IMessageListener;

/**
 * Message bus of a service: addMessageListener returns the client id (0 for a null listener).
 */
interface IMessageManager
{
    int addMessageListener(IMessageListener listener);

    void removeMessageListener(IMessageListener listener);
}
