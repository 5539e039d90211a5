package lte.trunk.tms.api.cm;

interface INotifyCallback {
}
