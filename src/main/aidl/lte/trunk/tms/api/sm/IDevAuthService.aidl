package lte.trunk.tms.api.sm;

import android.os.Bundle;
import lte.trunk.tms.api.sm.IDataCenterBinder;

interface IDevAuthService {
    boolean setAAServerIP(String aasserverip);
    String queryAAServerIP();
    List<String> getAAServerList();
    String getNetworkVer();
    String getDeviceAASToken();
    Bundle getDeviceLoginInfo(int info_id);
    String getDeviceRspValue(String key);
    String getCcmdver();
    IDataCenterBinder getSMDataCenterBinder();
}
