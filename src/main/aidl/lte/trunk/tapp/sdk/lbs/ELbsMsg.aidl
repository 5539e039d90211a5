package lte.trunk.tapp.sdk.lbs;

parcelable ELbsMsg;
