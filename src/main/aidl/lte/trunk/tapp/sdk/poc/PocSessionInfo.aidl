package lte.trunk.tapp.sdk.poc;

parcelable PocSessionInfo;
