// Stand-in for the terminal's lte.trunk.terminal.tmo.TmoManager, the trunking (TMO) modem manager.
package lte.trunk.terminal.tmo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No SIM is read: identities read null. The service state is in service (1) only while the
 * trunking modem stand-in has a subscriber (the setting tapp.btrunc.user). No call is up, and no
 * cell, TUN or DFX report ever arrives. Dedicated PDP contexts are kept as the callers allocate,
 * define and delete them; one can be activated only in service.
 */
public class TmoManager {
    private static final int SERVICE_STATE_OUT_OF_SERVICE = 0;
    private static final int SERVICE_STATE_IN_SERVICE = 1;
    private static final int CALL_STATE_IDLE = 0;
    private static final TmoManager sInstance = new TmoManager();

    private final Map<Integer, PdpContext> mPdpContexts = new HashMap<Integer, PdpContext>();
    private int mNextCid = 1;

    private static class PdpContext {
        PDPTFTParams tft;
        PDPQOSParams qos;
        boolean active;
    }

    public static TmoManager getDefault() {
        return sInstance;
    }

    /** Nothing attached ever changes, so no listener is ever called. */
    public void listen(TmoPhoneStateListener listener, int events) {
    }

    public int getServiceState() {
        return System.getProperty("tapp.btrunc.user", "").isEmpty() ? SERVICE_STATE_OUT_OF_SERVICE
                : SERVICE_STATE_IN_SERVICE;
    }

    public String getDeviceId() {
        return null;
    }

    public String getSimSerialNumber() {
        return null;
    }

    public String getPlmnInfo() {
        return null;
    }

    public String getTUN() {
        return null;
    }

    public String getNetVersion() {
        return null;
    }

    public int getTrunkFailState() {
        return 0;
    }

    public int getPTTEmerStat() {
        return 0;
    }

    public TmoCallState getCurrentCallState() {
        return new TmoCallState(CALL_STATE_IDLE);
    }

    public String getLogicCellId() {
        return null;
    }

    public void setLogicCellIdObSwitch(boolean on) {
    }

    public void requestCellsInfo() {
    }

    public void setDfxRptSw(ArrayList<String> switchList) {
    }

    public List<String> getDfxInfo(ArrayList<String> switchIdList) {
        return null;
    }

    public void setFastPttMode(boolean on) {
    }

    public void setAudiomixMode(boolean on) {
    }

    public synchronized int allocatePDPContext() {
        int cid = mNextCid++;
        mPdpContexts.put(cid, new PdpContext());
        return cid;
    }

    public synchronized boolean definePDPContextTFT(int cid, PDPTFTParams tft) {
        PdpContext context = mPdpContexts.get(cid);
        if (context == null) {
            return false;
        }
        context.tft = tft;
        return true;
    }

    public synchronized boolean definePDPContextQOS(int cid, PDPQOSParams qos) {
        PdpContext context = mPdpContexts.get(cid);
        if (context == null) {
            return false;
        }
        context.qos = qos;
        return true;
    }

    /** Activation needs the network; deactivation of a known context always succeeds. */
    public synchronized boolean activePDPContext(int cid, boolean activate) {
        PdpContext context = mPdpContexts.get(cid);
        if (context == null || (activate && (getServiceState() != SERVICE_STATE_IN_SERVICE
                || context.tft == null || context.qos == null))) {
            return false;
        }
        context.active = activate;
        return true;
    }

    public synchronized boolean deletePDPContext(int cid) {
        return mPdpContexts.remove(cid) != null;
    }

    public synchronized Map<Integer, Boolean> queryPDPContextsState() {
        Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
        for (Map.Entry<Integer, PdpContext> entry : mPdpContexts.entrySet()) {
            states.put(entry.getKey(), entry.getValue().active);
        }
        return states;
    }
}
