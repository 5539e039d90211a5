/*
 * Callback contract for floor-control events decoded by PrivateCallThreadProcTbcp; each method
 * signals one received message subtype, and only the taken event carries the current speaker's
 * number and name.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.privatecall;

public interface IFloorControlListener {
    void onReceiveTBAck();

    void onReceiveTBConnect();

    void onReceiveTBDeny();

    void onReceiveTBDisconnect();

    void onReceiveTBGranted();

    void onReceiveTBIdle();

    void onReceiveTBPosition();

    void onReceiveTBQueued();

    void onReceiveTBRelease();

    void onReceiveTBRequest();

    void onReceiveTBRevoke();

    void onReceiveTBTaken(String number, String name);

    void onReceiveTBTakenAck();
}
