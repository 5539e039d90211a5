/*
 * Receives floor-control events, one method per packet subtype, as dispatched by ThreadProcTbcp;
 * only onReceiveTBTaken carries data, the number and name of the current speaker.
 */
package lte.trunk.tapp.video.tbcp;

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

    void onReceiveTBTaken(String speechManNumber, String speechManName);

    void onReceiveTBTakenAck();
}
