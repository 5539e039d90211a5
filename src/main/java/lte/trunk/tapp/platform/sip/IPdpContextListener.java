/*
 * Callback invoked once PDP context establishment has finished.
 */
package lte.trunk.tapp.platform.sip;

public interface IPdpContextListener {
    void onPdpEstablishFinished();
}
