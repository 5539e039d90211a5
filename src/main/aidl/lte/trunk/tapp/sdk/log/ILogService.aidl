package lte.trunk.tapp.sdk.log;

import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * Log service "logsvc".
 */
interface ILogService
{
    IMessageManager getMessageMgr();

    int uploadSelection(boolean isAllow);
}
