package lte.trunk.ecomm.api.internal.channelmachine;

parcelable ServiceState;
