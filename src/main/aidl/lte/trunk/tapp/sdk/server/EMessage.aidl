package lte.trunk.tapp.sdk.server;

parcelable EMessage;
