package lte.trunk.ecomm.message;

parcelable EMsg;
