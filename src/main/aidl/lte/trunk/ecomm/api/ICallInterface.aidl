package lte.trunk.ecomm.api;

interface ICallInterface {
    IBinder getPrivateCallBinder();
    IBinder getGroupCallBinder();
    IBinder getVideoBinder();
}
