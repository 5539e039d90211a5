package lte.trunk.tapp.sdk.server;

import android.content.ComponentName;

/**
 * The service registry held by TAppService ("tappsvc"): name to binder.
 */
interface IServiceManager
{
    IBinder getService(String name);

    void addService(String name, in ComponentName svcClsName, IBinder service);

    void startInnerService(String svcname);

    void stopInnerService(String svcname);

    void reStartTapp();
}
