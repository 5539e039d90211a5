package lte.trunk.tms.api.cmc;

interface IBinderAgent {
    IBinder queryBinder(int code);
}
