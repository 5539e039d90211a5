package lte.trunk.tapp.sdk.sms;

parcelable PubMmsLoadInfo;
