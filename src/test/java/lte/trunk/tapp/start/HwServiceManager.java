package lte.trunk.tapp.start;

import android.os.HwBinder;
import android.os.IHwBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's HIDL service manager: Robolectric has none, so HwBinder.getService finds nothing.
 * Here it hands out the modem stand-in (stubs/vendor/...) registered for the lteradio interfaces.
 */
@Implements(HwBinder.class)
public class HwServiceManager
{
    @Implementation
    protected static IHwBinder getService(String iface, String serviceName, boolean retry)
    {
        if (iface.startsWith("vendor.tdtech.hardware.lteradio@"))
        {
            try
            {
                return vendor.tdtech.hardware.lteradio.V1_1.IRadio.getService(serviceName).asBinder();
            }
            catch (android.os.RemoteException e)
            {
                return null;
            }
        }
        return null;
    }

    @Implementation
    protected static IHwBinder getService(String iface, String serviceName)
    {
        return getService(iface, serviceName, false);
    }
}
