package lte.trunk.tapp.sdk.audio;

parcelable CallRequestInfo;
