package lte.trunk.tapp.sdk.encrypt;

parcelable SecurityInfo;
