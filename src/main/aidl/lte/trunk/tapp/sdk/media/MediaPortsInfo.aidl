package lte.trunk.tapp.sdk.media;

parcelable MediaPortsInfo;
