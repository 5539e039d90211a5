// Stand-in for the terminal's lte.trunk.light.LightManagerEx, which drives the coloured LED for
// call events (LED event type, started or ended). This machine has no such LED.
package lte.trunk.light;

public class LightManagerEx {
    private static final LightManagerEx sInstance = new LightManagerEx();

    public static LightManagerEx getInstance() {
        return sInstance;
    }

    public void notify(int ledEventType, boolean started) {
    }
}
