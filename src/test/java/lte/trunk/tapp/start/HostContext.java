package lte.trunk.tapp.start;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric only records startService and hands bindService a preset binder. While the Host
 * has booted, this shadow gives both to the Host, which runs the manifest's services for real.
 * Tests that start the app use @Config(shadows = HostContext.class).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContext extends ShadowContextImpl
{
    @Implementation
    @Override
    protected ComponentName startService(Intent service)
    {
        ComponentName cn = Host.startService(service);
        return cn != null ? cn : super.startService(service);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags)
    {
        return Host.bindService(service, conn) || super.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn)
    {
        if (!Host.unbindService(conn))
        {
            super.unbindService(conn);
        }
    }
}
