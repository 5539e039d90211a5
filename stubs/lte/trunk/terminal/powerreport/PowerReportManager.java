// Stand-in for the terminal's lte.trunk.terminal.powerreport.PowerReportManager, where services
// register their usage counters for the device power report.
package lte.trunk.terminal.powerreport;

/**
 * No power report runs on this machine: it reads as not started, and a registered counter is never
 * asked for its value.
 */
public class PowerReportManager {
    private static final PowerReportManager sInstance = new PowerReportManager();

    public static PowerReportManager getInstance() {
        return sInstance;
    }

    public boolean isPowerReportStarted() {
        return false;
    }

    public boolean listen(int type, PowerStatisticsListener listener) {
        return true;
    }
}
