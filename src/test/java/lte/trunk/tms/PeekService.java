package lte.trunk.tms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.start.Host;

/**
 * BroadcastReceiver.peekService as Android does it: the binder of a service that is already
 * bound with an equal intent, else null (Robolectric always answers null). The tms client
 * managers (TmsIBinderAgent, CmIBinderAgent) reach their services only this way.
 */
@Implements(BroadcastReceiver.class)
public class PeekService extends ShadowBroadcastReceiver
{
    @Implementation
    protected IBinder peekService(Context myContext, Intent service)
    {
        Map<Intent.FilterComparison, IBinder> binders = ReflectionHelpers.getStaticField(Host.class, "binders");
        return binders.get(new Intent.FilterComparison(service));
    }
}
