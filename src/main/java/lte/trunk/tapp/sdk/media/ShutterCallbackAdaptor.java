package lte.trunk.tapp.sdk.media;

/**
 * Empty implementation of {@link ShutterCallback}.
 */
public class ShutterCallbackAdaptor extends ShutterCallback.Stub {

    /**
     * Callers override onShutter only when needed; by default the event is ignored.
     */
    @Override
    public void onShutter() {

    }

}
