package lte.trunk.ecomm.api.groupcall;

parcelable GroupInfo;
