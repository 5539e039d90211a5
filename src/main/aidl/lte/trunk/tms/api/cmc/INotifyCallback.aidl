package lte.trunk.tms.api.cmc;

interface INotifyCallback {
}
