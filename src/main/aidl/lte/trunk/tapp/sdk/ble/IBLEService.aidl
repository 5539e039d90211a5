package lte.trunk.tapp.sdk.ble;

import android.os.Bundle;
import lte.trunk.tapp.sdk.server.IMessageManager;

interface IBLEService {
    boolean isEnabled();
    boolean enable(boolean isEnable);
    void scan();
    boolean connect(String addr);
    void disconnect();
    Bundle getConnectDevice();
    IMessageManager getMessageMgr();
}
