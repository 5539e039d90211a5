package lte.trunk.tapp.sdk.sip;

parcelable SubscribeInfo;
