package lte.trunk.tapp.sdk.encrypt.pub;

parcelable AuthReqMsgInfo;
