package lte.trunk.tapp.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * BroadcastReceiver.peekService as Android does it: the binder of a service that is already
 * bound with an equal intent, else null (Robolectric always answers null). The tms client
 * managers (TmsIBinderAgent, CmIBinderAgent) reach their services only this way. Registered in
 * robolectric.properties.
 */
@Implements(BroadcastReceiver.class)
public class PeekService extends ShadowBroadcastReceiver
{
    @Implementation
    protected IBinder peekService(Context myContext, Intent service)
    {
        return Host.peekService(service);
    }
}
