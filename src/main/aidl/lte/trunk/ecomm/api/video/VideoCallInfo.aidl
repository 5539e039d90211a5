package lte.trunk.ecomm.api.video;

parcelable VideoCallInfo;
