// Stand-in for the terminal's lte.trunk.pdp.PDPManager, which opens a dedicated bearer with a QoS
// class for one server address. No network is attached, so no bearer can be opened.
package lte.trunk.pdp;

public class PDPManager {
    private static final PDPManager sInstance = new PDPManager();

    public static PDPManager getInstance() {
        return sInstance;
    }

    public boolean openQoS(int type, String ip, String port, int qci, boolean isTcp) {
        return false;
    }

    public void closeQoS(int type) {
    }
}
