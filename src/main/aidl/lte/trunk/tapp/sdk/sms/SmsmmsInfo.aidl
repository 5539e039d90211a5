package lte.trunk.tapp.sdk.sms;

parcelable SmsmmsInfo;
