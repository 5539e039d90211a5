package lte.trunk.tapp.platform;

import android.app.Application;

import lte.trunk.tapp.sdk.TAppFramework;

/**
 * Application of the platform app: sets up the framework (runtime environment, log, crash
 * handler) and starts TAppService, which starts the resident services.
 */
public class TAppApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        TAppFramework.initApplication(this);
    }
}
