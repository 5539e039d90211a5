// Stand-in for the terminal's lte.trunk.terminal.powerreport.PowerStatisticsListener: a service's
// contribution to the device power report (usage counted between start and stop).
package lte.trunk.terminal.powerreport;

public abstract class PowerStatisticsListener {
    public abstract void start();

    public abstract void stop();

    public abstract void clear();

    public abstract long getValue();
}
