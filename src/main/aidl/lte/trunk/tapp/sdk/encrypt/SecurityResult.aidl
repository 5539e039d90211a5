package lte.trunk.tapp.sdk.encrypt;

parcelable SecurityResult;
