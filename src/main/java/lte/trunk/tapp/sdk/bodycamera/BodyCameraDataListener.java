/*
 * Binder callback for body camera stream data whose onReceiveData ignores every packet it
 * receives.
 */
package lte.trunk.tapp.sdk.bodycamera;

public class BodyCameraDataListener extends IBodyCameraDataListener.Stub
{
    public BodyCameraDataListener()
    {

    }

    @Override
    public void onReceiveData(byte[] data, int length, boolean isRTP, boolean isAudio)
    {
    }
}
